package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.api.enums.BlockType;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A text block: an organisation's goal or note (strategyId null), a strategy's description, or a
 * block of a strategy's idea (idea true).
 */
public class PlanningBlock extends Entity {
    public int organizationId;
    public Integer strategyId;
    public boolean idea;
    public String title;
    public String description;
    public BlockType type;
    public Integer order;
}
