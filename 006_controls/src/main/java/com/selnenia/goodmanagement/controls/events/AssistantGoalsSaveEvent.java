/*
 * Hands a list of block view models, together with the goals page that owns them, to listeners as
 * one JavaFX event.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.controls.assistant.pages.goals.GMAssistantGoals;

import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantGoalsSaveEvent extends Event {

    private final GMAssistantGoals sender;
    /**
     * The list is kept as passed, not copied, so edits made to it after firing are visible to the
     * handler; an empty list passes through as is.
     */
    private final List<BlockViewModel> goals;

    public GMAssistantGoals getSender() {
        return sender;
    }

    public List<BlockViewModel> getGoals() {
        return goals;
    }

    public AssistantGoalsSaveEvent(GMAssistantGoals sender, List<BlockViewModel> goals) {
        super(ASSISTANT_GOALS_SAVE_EVENT_TYPE);
        this.sender = sender;
        this.goals = goals;
    }

    public static final EventType<AssistantGoalsSaveEvent> ASSISTANT_GOALS_SAVE_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_GOALS_SAVE");
}
