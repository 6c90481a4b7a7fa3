// Stand-in for the maker's page-tracking annotation (com.nip.a.BotFragment), which no registry serves.
// It marks a fragment class as one whose pages are traced; nothing reads it here.
package com.nip.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface BotFragment {
}
