/*
 * Annotation kept at runtime so reflection can read its settings. The defaults are an empty name,
 * points of 3, nestedArray and scalable false, and enabled true.
 */
package com.eldenia.utils.attributes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AttrExport {
    String name() default "";
    int points() default 3;

    boolean nestedArray() default false;

    boolean scalable() default false;

    boolean enabled() default true;
}
