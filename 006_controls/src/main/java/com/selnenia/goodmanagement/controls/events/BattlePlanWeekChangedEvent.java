/*
 * JavaFX event carrying a LocalDate in a final field, which the constructor sets and getWeek
 * returns unchanged.
 */
package com.selnenia.goodmanagement.controls.events;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class BattlePlanWeekChangedEvent extends Event {
    //#region Fields
    private final LocalDate week;


    /**
     * Distinct from the day-changed type, so handlers of one do not receive the other.
     */
    public static final EventType<BattlePlanWeekChangedEvent> BATTLE_PLAN_WEEK_CHANGED_EVENT_TYPE = new EventType<>(ANY, "BATTLE_PLAN_WEEK_CHANGED");
    //#endregion

    //#region Constructors
    public BattlePlanWeekChangedEvent(LocalDate newWeek) {
        super(BATTLE_PLAN_WEEK_CHANGED_EVENT_TYPE);
        this.week = newWeek;
    }
    //#endregion

    //#region Properties
    public LocalDate getWeek() {
        return week;
    }
    //#endregion
}
