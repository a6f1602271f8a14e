/*
 * Event that carries the list view whose selection changed together with the newly selected
 * objective, which may be null.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.event.Event;
import javafx.event.EventType;

class SelectedItemChangedEvent extends Event {

    /**
     * Registered directly under Event.ANY. Handlers must listen for this exact type or for
     * Event.ANY.
     */
    public static final EventType<SelectedItemChangedEvent> PROGRAM_SELECTED_ITEM_CHANGED_EVENT_TYPE
            = new EventType<>(Event.ANY, "PROGRAM_SELECTED_ITEM_CHANGED");

    private final MFXListView<ObjectiveViewModel> sender;

    private final ObjectiveViewModel item;

    public SelectedItemChangedEvent(MFXListView<ObjectiveViewModel> sender,
                                    ObjectiveViewModel item) {
        super(PROGRAM_SELECTED_ITEM_CHANGED_EVENT_TYPE);
        this.sender = sender;
        this.item = item;
    }

    public MFXListView<ObjectiveViewModel> getSender() {
        return this.sender;
    }

    public ObjectiveViewModel getItem() {
        return item;
    }
}
