package com.selnenia.goodmanagement.server.state;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * The week plan (battle plan) of a terminal, or of an organisation (organization true, ownerId
 * the organisation's id), for the week from Monday to Sunday: its main terminal with statistics
 * and the extra terminals shown beside it, in order.
 */
public class WeekPlan extends Entity {
    public boolean organization;
    public int ownerId;
    public LocalDate from;
    public LocalDate to;
    public int responsibleId;
    public List<Integer> statistics = new ArrayList<>();
    public List<Child> children = new ArrayList<>();

    public static class Child {
        public int terminalId;
        public List<Integer> statistics = new ArrayList<>();
        public int order;
    }
}
