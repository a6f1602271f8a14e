package com.selnenia.goodmanagement.controls.enums;

/**
 * Four order kinds used to tell battle plan list items apart.
 */
public enum BattlePlanListItemType {
    SelfOrder,
    DefaultOrder,
    ProgramOrder,
    DirectiveOrder,
}
