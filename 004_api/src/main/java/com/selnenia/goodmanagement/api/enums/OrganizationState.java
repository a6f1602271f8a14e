/*
 * An organization is either active or archived, with no other state.
 */
package com.selnenia.goodmanagement.api.enums;

public enum OrganizationState {
    Active,
    Archived
}
