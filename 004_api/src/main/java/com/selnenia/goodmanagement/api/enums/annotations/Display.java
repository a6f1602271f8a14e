/*
 * Attaches a display name and genitive form to enum constants, retained at runtime so reflection
 * can read them.
 */
package com.selnenia.goodmanagement.api.enums.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Display {

    String name() default "";
    String genitive() default "";
}
