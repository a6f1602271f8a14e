/*
 * Lists the kinds of content block, from Note to Idea.
 */
package com.selnenia.goodmanagement.api.enums;

public enum BlockType {
    Note,
    BriefGoal,
    ArchitecturalGoal,
    StrategyDescription,
    Idea
}
