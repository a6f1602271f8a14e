package com.selnenia.goodmanagement.server.state;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A strategy of an organisation: at most one is open (not archived) at a time. Its description
 * and the blocks of its idea are PlanningBlock rows; its programs are PlanningObjective rows.
 */
public class Strategy extends Entity {
    public int organizationId;
    public LocalDate opened;
    public LocalDate closed;
    public boolean archived;
    public String situation;
    public String why;
    public List<String> minuses = new ArrayList<>();
    public List<Area> areas = new ArrayList<>();

    public static class Area {
        public String name;
        public List<String> minuses = new ArrayList<>();
    }
}
