/*
 * Kinds of option value: an access level or a boolean.
 */
package com.selnenia.goodmanagement.api.enums;

public enum OptionClass {
    AccessLevel,
    Boolean
}
