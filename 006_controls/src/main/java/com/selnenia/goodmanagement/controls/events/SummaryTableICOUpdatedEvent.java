/*
 * A JavaFX event from a summary table that pairs a StatisticViewModel with a boolean new value. A
 * handler updates its own state for that statistic from the two getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class SummaryTableICOUpdatedEvent extends Event {

    //#region Static fields
    public static final EventType<SummaryTableICOUpdatedEvent>
            SUMMARY_TABLE_ICO_UPDATED_EVENT_TYPE = new EventType(ANY, "SUMMARY_TABLE_ICO_UPDATED");
    //#endregion

    //#region Fields
    private StatisticViewModel sender;
    private boolean newValue;
    //#endregion

    //#region Properties
    public StatisticViewModel getSender() {
        return sender;
    }

    /**
     * This is only the value after the change. The event does not keep the old value, so a handler
     * that needs it must remember it itself.
     */
    public boolean getNewValue() {
        return newValue;
    }
    //#endregion

    //#region Constructors
    public SummaryTableICOUpdatedEvent(StatisticViewModel sender, boolean newValue) {
        super(SUMMARY_TABLE_ICO_UPDATED_EVENT_TYPE);

        this.sender = sender;
        this.newValue = newValue;
    }
    //#endregion
}
