/*
 * An event that carries a statistic selected in an MFXListView together with that list view, so a
 * handler learns both which item was chosen and which list raised it.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.event.Event;
import javafx.event.EventType;

class SelectedItemChangedEvent extends Event {

    private final MFXListView<StatisticViewModel> sender;
    private final StatisticViewModel item;

    /**
     * The event type's supertype is Event.ANY, so handlers registered for any event also receive
     * this one.
     */
    public static final EventType<SelectedItemChangedEvent> STATISTIC_SELECTED_ITEM_CHANGED_EVENT_TYPE = new EventType<>(Event.ANY, "STATISTIC_SELECTED_ITEM_CHANGED");

    public SelectedItemChangedEvent(MFXListView<StatisticViewModel> sender, StatisticViewModel item) {
        super(STATISTIC_SELECTED_ITEM_CHANGED_EVENT_TYPE);
        this.sender = sender;
        this.item = item;
    }

    public MFXListView<StatisticViewModel> getSender() {
        return sender;
    }

    public StatisticViewModel getItem() {
        return item;
    }
}
