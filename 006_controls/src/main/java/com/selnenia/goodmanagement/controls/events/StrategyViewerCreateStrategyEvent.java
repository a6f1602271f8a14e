/*
 * A JavaFX event that a strategy viewer fires to ask for a strategy to be created, carrying the
 * StrategyViewModel involved. Handlers match it by its static type.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class StrategyViewerCreateStrategyEvent extends Event {

    //#region Static fields
    public static final EventType<StrategyViewerCreateStrategyEvent>
            STRATEGY_VIEWER_CREATE_STRATEGY_EVENT_TYPE = new EventType(ANY, "STRATEGY_VIEWER_CREATE_STRATEGY");
    //#endregion

    //#region Fields
    private StrategyViewModel value;
    //#endregion

    //#region Properties
    public StrategyViewModel getValue() {
        return value;
    }
    //#endregion

    //#region Constructors
    public StrategyViewerCreateStrategyEvent(StrategyViewModel value) {
        super(STRATEGY_VIEWER_CREATE_STRATEGY_EVENT_TYPE);

        // The field is not final, but nothing here reassigns it, so the value stays fixed after
        // construction. Null is accepted and returned unchanged.
        this.value = value;
    }
    //#endregion
}
