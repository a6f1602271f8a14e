/*
 * Event that carries the directive list view that raised it and the directive just selected,
 * letting handlers react to a selection change. Its type is a subtype of Event.ANY named
 * DIRECTIVE_SELECTED_ITEM_CHANGED, and both values are fixed at construction.
 */
package com.selnenia.goodmanagement.controls.organizationalpolicy;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.event.Event;
import javafx.event.EventType;

class SelectedItemChangedEvent extends Event {
    private final MFXListView<DirectiveViewModel> sender;
    private final DirectiveViewModel item;

    public static final EventType<SelectedItemChangedEvent> DIRECTIVE_SELECTED_ITEM_CHANGED_EVENT_TYPE
            = new EventType<>(ANY, "DIRECTIVE_SELECTED_ITEM_CHANGED");

    public SelectedItemChangedEvent(MFXListView<DirectiveViewModel> sender, DirectiveViewModel item) {
        super(DIRECTIVE_SELECTED_ITEM_CHANGED_EVENT_TYPE);

        this.sender = sender;
        this.item = item;
    }

    public MFXListView<DirectiveViewModel> getSender() {
        return sender;
    }

    public DirectiveViewModel getItem() {
        return item;
    }
}
