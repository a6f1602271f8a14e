/*
 * JavaFX event pairing the AnnouncementListItem that raised it with that item's
 * AnnouncementViewModel. Both are set in the constructor and are only read back through getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.controls.AnnouncementListItem;

import javafx.event.Event;
import javafx.event.EventType;

public class AnnouncementListItemOpenedEvent extends Event {
    //#region Fields
    private AnnouncementListItem sender;
    private AnnouncementViewModel announcement;


    /**
     * Handlers registered for this type object get the event, and Event.ANY handlers also receive
     * it because it is the parent.
     */
    public static final EventType<AnnouncementListItemOpenedEvent> ANNOUNCEMENT_LIST_ITEM_OPENED_EVENT_TYPE = new EventType<>(ANY, "ANNOUNCEMENT_LIST_ITEM_OPENED");
    //#endregion

    //#region Constructors
    public AnnouncementListItemOpenedEvent(AnnouncementListItem sender, AnnouncementViewModel announcement) {
        super(ANNOUNCEMENT_LIST_ITEM_OPENED_EVENT_TYPE);
        this.sender = sender;
        this.announcement = announcement;
    }
    //#endregion

    //#region Properties
    public AnnouncementListItem getSender() {
        // Returns the item given to the constructor, which is kept apart from Event.getSource; the
        // latter is assigned when the event is fired.
        return sender;
    }

    public AnnouncementViewModel getAnnouncement() {
        return announcement;
    }
    //#endregion
}
