/*
 * Carries a search query string and the assistant control that fired it in one JavaFX event for a
 * handler to read.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.GMAssistant;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantSearchContactsEvent extends Event {

    private final String searchQuery;
    private final GMAssistant sender;

    public String getSearchQuery() {
        return searchQuery;
    }

    public GMAssistant getSender() {
        return sender;
    }

    /**
     * Arguments come query first, then sender, unlike the other events here; the query may be null
     * or empty and is passed on unchanged.
     */
    public AssistantSearchContactsEvent(String searchQuery, GMAssistant sender) {
        super(ASSISTANT_SEARCH_CONTACTS_EVENT_TYPE);
        this.searchQuery = searchQuery;
        this.sender = sender;
    }

    public static final EventType<AssistantSearchContactsEvent> ASSISTANT_SEARCH_CONTACTS_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_SEARCH_CONTACTS");
}
