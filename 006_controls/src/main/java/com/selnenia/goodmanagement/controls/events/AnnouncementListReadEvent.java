/*
 * JavaFX event carrying one AnnouncementViewModel in a final field, which the constructor sets and
 * getAnnouncement returns.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class AnnouncementListReadEvent extends Event {
    //#region Fields
    private final AnnouncementViewModel announcement;


    /**
     * Distinct type object with Event.ANY as parent, so handlers can register for this event
     * alone.
     */
    public static final EventType<AnnouncementListReadEvent> ANNOUNCEMENT_LIST_READ_EVENT_TYPE = new EventType<>(ANY, "ANNOUNCEMENT_LIST_READ");
    //#endregion

    //#region Constructors
    public AnnouncementListReadEvent(AnnouncementViewModel announcement) {
        super(ANNOUNCEMENT_LIST_READ_EVENT_TYPE);
        this.announcement = announcement;
    }
    //#endregion

    //#region Properties
    public AnnouncementViewModel getAnnouncement() {
        return announcement;
    }
    //#endregion
}
