/*
 * A JavaFX event from a strategy viewer reporting a selection, carrying an ObjectiveViewModel as
 * its value. It has no other state.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class StrategyViewerProgramSelectedEvent extends Event {

    //#region Static fields
    public static final EventType<StrategyViewerProgramSelectedEvent>
            STRATEGY_VIEWER_PROGRAM_SELECTED_EVENT_TYPE = new EventType(ANY, "STRATEGY_VIEWER_PROGRAM_SELECTED");
    //#endregion

    //#region Fields
    private ObjectiveViewModel value;
    //#endregion

    //#region Properties
    public ObjectiveViewModel getValue() {
        return value;
    }
    //#endregion

    //#region Constructors
    public StrategyViewerProgramSelectedEvent(ObjectiveViewModel value) {
        super(STRATEGY_VIEWER_PROGRAM_SELECTED_EVENT_TYPE);

        // The field is stored once and never reassigned here. Handlers get exactly the instance
        // that was passed in, including null.
        this.value = value;
    }
    //#endregion
}
