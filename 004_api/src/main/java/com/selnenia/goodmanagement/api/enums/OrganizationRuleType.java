/*
 * Whether a rule covers all organizations or only selected ones.
 */
package com.selnenia.goodmanagement.api.enums;

public enum OrganizationRuleType {
    All,
    Selected
}
