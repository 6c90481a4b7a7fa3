package com.dorvitec.webcomponent;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// The around closure that NavigateClickForwarder.onClick hands to ClickAspect: it runs the original click body.
public class NavigateClickForwarder$AjcClosure1 extends AroundClosure {
    public NavigateClickForwarder$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        NavigateClickForwarder.onClick_aroundBody0((NavigateClickForwarder) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
