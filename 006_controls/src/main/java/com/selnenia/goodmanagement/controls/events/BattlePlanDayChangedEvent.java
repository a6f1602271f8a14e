/*
 * JavaFX event carrying a LocalDate, set by the constructor and returned by getDay. No setter is
 * shown that changes it.
 */
package com.selnenia.goodmanagement.controls.events;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class BattlePlanDayChangedEvent extends Event {
    //#region Fields
    private LocalDate day;


    /**
     * Handlers match on this constant object, not on its name string, because EventType compares
     * by identity.
     */
    public static final EventType<BattlePlanDayChangedEvent> BATTLE_PLAN_DAY_CHANGED_EVENT_TYPE = new EventType<>(ANY, "BATTLE_DAY_WEEK_CHANGED");
    //#endregion

    //#region Constructors
    public BattlePlanDayChangedEvent(LocalDate newDay) {
        super(BATTLE_PLAN_DAY_CHANGED_EVENT_TYPE);
        this.day = newDay;
    }
    //#endregion

    //#region Properties
    public LocalDate getDay() {
        return day;
    }
    //#endregion
}
