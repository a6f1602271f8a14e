/*
 * Delivers a list of block view models with the strategy page that owns them, so a handler
 * registered for the type below gets both.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.controls.assistant.pages.strategy.GMAssistantStrategy;

import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantStrategySaveEvent extends Event {

    private final GMAssistantStrategy sender;
    /**
     * Kept by reference, not copied; an empty list passes through as is, and edits made after
     * firing show in the handler.
     */
    private final List<BlockViewModel> strategy;

    public GMAssistantStrategy getSender() {
        return sender;
    }

    public List<BlockViewModel> getStrategy() {
        return strategy;
    }

    public AssistantStrategySaveEvent(GMAssistantStrategy sender, List<BlockViewModel> strategy) {
        super(ASSISTANT_STRATEGY_SAVE_EVENT_TYPE);
        this.sender = sender;
        this.strategy = strategy;
    }

    public static final EventType<AssistantStrategySaveEvent> ASSISTANT_STRATEGY_SAVE_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_STRATEGY_SAVE");
}
