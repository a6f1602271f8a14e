/*
 * Tells handlers that a user was opened in the communication widget, passing that UserViewModel;
 * the user is stored as given.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class CommunicationWidgetUserOpenedEvent extends Event {

    private final UserViewModel user;

    /**
     * Created once at class load under Event.ANY.
     */
    public static final EventType<CommunicationWidgetUserOpenedEvent> COMMUNICATION_WIDGET_USER_OPENED_EVENT_TYPE = new EventType<>(ANY, "COMMUNICATION_WIDGET_USER_OPENED");

    public CommunicationWidgetUserOpenedEvent(UserViewModel user) {
        super(COMMUNICATION_WIDGET_USER_OPENED_EVENT_TYPE);
        this.user = user;
    }

    public UserViewModel getUser() {
        return user;
    }
}
