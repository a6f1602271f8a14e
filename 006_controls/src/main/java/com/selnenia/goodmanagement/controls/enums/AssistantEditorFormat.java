/*
 * Four editor formats; each constant's name returns it through valueOf.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum AssistantEditorFormat {
    Objective, PersonalObjective, Communication, Group
}
