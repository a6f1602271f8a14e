package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.api.enums.ProgramTaskType;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * An objective: a personal or regular task, a program of a strategy, or a task of a program
 * (parentId = the program). Terminal ids are positions. A program's tasks stay Draft, seen by
 * nobody but the program's people, until the program is published.
 */
public class PlanningObjective extends Entity {
    public static final Set<TaskStatus> ACTIVE = EnumSet.of(TaskStatus.Published, TaskStatus.AwaitingConfirmation, TaskStatus.NeedsWork);

    public int tenantId;
    public Integer strategyId;
    public Integer parentId;
    public int creatorId;
    public Integer performerId;
    public String name;
    public int number;
    public String description;
    public String goal;
    public LocalDate startline;
    public LocalDate deadline;
    public LocalDate created;
    public TaskLevel level;
    public TaskStatus status;
    public ProgramTaskType type;

    public boolean isActive() {
        return status != null && ACTIVE.contains(status);
    }

    /** First day the objective is worked on: its startline, else its deadline. */
    public LocalDate firstDay() {
        return startline != null ? startline : deadline;
    }

    /** True when [firstDay, deadline] meets [from, to]; a null bound is open. */
    public boolean overlaps(LocalDate from, LocalDate to) {
        if (deadline == null) {
            return false;
        }
        return (from == null || !deadline.isBefore(from)) && (to == null || !firstDay().isAfter(to));
    }

    public static Table<PlanningObjective> table() {
        return Store.table(PlanningObjective.class);
    }

    public static List<PlanningObjective> children(int parentId) {
        return table().where(o -> o.parentId != null && o.parentId == parentId);
    }
}
