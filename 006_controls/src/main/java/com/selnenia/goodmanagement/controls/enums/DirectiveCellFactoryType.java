/*
 * Four variants of a directive cell factory, with DASHBOARD declared last.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum DirectiveCellFactoryType {
    NO_HEADER,
    NUMBER_ONLY,
    NUMBER_AND_ORGANIZATION,

    DASHBOARD
}
