package com.selnenia.goodmanagement.controls.enums;

/**
 * Two ways a terminal can be displayed in the organization structure viewer.
 */
public enum OrganizationStructureViewerTerminalDisplayType {
    SHORT,
    DETAILED,
}
