// Stand-in for the maker's click-tracking aspect (com.nip.j.ClickAspect), which no registry serves: it tracks nothing and runs the click.
package com.nip.j;

import org.aspectj.lang.ProceedingJoinPoint;

public final class ClickAspect {
    private static final ClickAspect INSTANCE = new ClickAspect();

    public static ClickAspect aspectOf() {
        return INSTANCE;
    }

    public void aspectViewOnClick(ProceedingJoinPoint joinPoint) {
        try {
            joinPoint.proceed();
        } catch (Throwable t) {
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        }
    }
}
