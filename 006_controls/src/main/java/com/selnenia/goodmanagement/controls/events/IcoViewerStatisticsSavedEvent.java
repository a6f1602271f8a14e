/*
 * Reports that an IcoViewer saved its statistics, carrying only that viewer as sender.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.statistics.IcoViewer;

import javafx.event.Event;
import javafx.event.EventType;

public class IcoViewerStatisticsSavedEvent extends Event {
    /**
     * Kept apart from Event.getSource, so the handler can reach this viewer whatever source
     * dispatch assigns.
     */
    private final IcoViewer sender;

    public static final EventType<IcoViewerStatisticsSavedEvent> ICO_VIEWER_STATISTICS_SAVED_EVENT_TYPE =
            new EventType<IcoViewerStatisticsSavedEvent>(ANY, "ICO_VIEWER_STATISTICS_SAVED");

    public IcoViewerStatisticsSavedEvent(IcoViewer sender) {
        super(ICO_VIEWER_STATISTICS_SAVED_EVENT_TYPE);

        this.sender = sender;
    }

    public IcoViewer getSender() {
        return sender;
    }
}
