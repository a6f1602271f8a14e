/*
 * A payload-free JavaFX event that signals a wizard has finished.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class WizardFinishedEvent extends Event {

    //#region Static fields
    public static final EventType<WizardFinishedEvent> WIZARD_FINISHED_EVENT_TYPE =
            new EventType(ANY, "WIZARD_FINISHED");
    //#endregion

    //#region Constructors
    public WizardFinishedEvent() {
        // Only the type matters to handlers, since there is no data to read.
        super(WIZARD_FINISHED_EVENT_TYPE);
    }
    //#endregion
}
