/*
 * Annotation kept at runtime so reflection can read it, carrying a name (empty by default) and a
 * scalable flag (false by default).
 */
package com.eldenia.utils.attributes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AttrImport {
    String name() default "";
    boolean scalable() default false;
}
