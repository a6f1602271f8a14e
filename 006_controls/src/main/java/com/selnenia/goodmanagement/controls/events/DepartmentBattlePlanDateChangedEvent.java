/*
 * Tells handlers the department battle plan date changed, passing the new LocalDate as given.
 */
package com.selnenia.goodmanagement.controls.events;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class DepartmentBattlePlanDateChangedEvent extends Event {
    private final LocalDate date;

    public static final EventType<DepartmentBattlePlanDateChangedEvent> DEPARTMENT_BATTLE_PLAN_DATE_CHANGED_EVENT_TYPE = new EventType<>(ANY, "DEPARTMENT_BATTLE_PLAN_DATE_CHANGED");

    public DepartmentBattlePlanDateChangedEvent(LocalDate date) {
        // Source and target stay unset until the event is fired.
        super(DEPARTMENT_BATTLE_PLAN_DATE_CHANGED_EVENT_TYPE);
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }
}
