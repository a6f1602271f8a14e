/*
 * Topics under which help articles are grouped, General through Policy.
 */
package com.selnenia.goodmanagement.api.enums;

public enum HelpArticleType {
    General,
    Communication,
    Planning,
    Schema,
    Statistics,
    Staff,
    Policy
}
