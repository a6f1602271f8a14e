package com.selnenia.goodmanagement.controls.enums;

/**
 * Five sections of organization scheme details, STATISTICS through PERFECT_PICTURE.
 */
public enum OrganizationSchemeDetailsSection {
    STATISTICS,
    BATTLE_PLAN,
    PERSONAL_FOLDER,
    VALUABLE_END_PRODUCT,
    PERFECT_PICTURE
}
