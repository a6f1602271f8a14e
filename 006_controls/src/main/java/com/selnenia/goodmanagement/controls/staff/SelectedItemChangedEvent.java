/*
 * Event that carries a list view of users together with the user item passed in as newly selected,
 * so that handlers can read both the sender and the item.
 */
package com.selnenia.goodmanagement.controls.staff;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.event.Event;
import javafx.event.EventType;

class SelectedItemChangedEvent extends Event {
  private final MFXListView<UserViewModel> sender;
  private final UserViewModel item;
  /**
   * A subtype of Event.ANY, so handlers for Event.ANY also receive it.
   */
  public static final EventType<SelectedItemChangedEvent> STAFF_SELECTED_ITEM_CHANGED_EVENT_TYPE = new EventType<>(
    Event.ANY,
    "STAFF_SELECTED_ITEM_CHANGED");

  public SelectedItemChangedEvent(MFXListView<UserViewModel> sender, UserViewModel item) {
    super(STAFF_SELECTED_ITEM_CHANGED_EVENT_TYPE);
    this.sender = sender;
    this.item = item;
  }

  public MFXListView<UserViewModel> getSender() {
    return this.sender;
  }

  public UserViewModel getItem() {
    return this.item;
  }
}
