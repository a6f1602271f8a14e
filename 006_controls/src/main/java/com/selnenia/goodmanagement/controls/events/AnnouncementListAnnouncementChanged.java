/*
 * JavaFX event carrying one AnnouncementViewModel. The constructor fixes the event type and sets
 * the final field, so getAnnouncement always returns the reference passed in.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class AnnouncementListAnnouncementChanged extends Event {
    //#region Fields
    private final AnnouncementViewModel announcement;


    /**
     * Its parent is Event.ANY, so handlers can subscribe to this type alone or catch it through
     * Event.ANY.
     */
    public static final EventType<AnnouncementListAnnouncementChanged> ANNOUNCEMENT_LIST_ANNOUNCEMENT_CHANGED_EVENT_TYPE = new EventType<>(Event.ANY, "ANNOUNCEMENT_LIST_ANNOUNCEMENT_CHANGED");
    //#endregion

    //#region Constructors
    public AnnouncementListAnnouncementChanged(AnnouncementViewModel announcement) {
        super(ANNOUNCEMENT_LIST_ANNOUNCEMENT_CHANGED_EVENT_TYPE);
        this.announcement = announcement;
    }
    //#endregion

    //#region Properties
    public AnnouncementViewModel getAnnouncement() {
        return announcement;
    }
    //#endregion
}
