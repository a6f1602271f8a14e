/*
 * Runtime-retained field tag carrying an OptionClass; the type element has no default, so each use
 * must name one.
 */
package com.selnenia.goodmanagement.api.enums.annotations;

import com.selnenia.goodmanagement.api.enums.OptionClass;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface OptionType {
    OptionClass type();
}
