package com.selnenia.goodmanagement.server.state;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * Base of every in-memory record: an int id given by its Table.
 */
public abstract class Entity {
    public int id;
}
