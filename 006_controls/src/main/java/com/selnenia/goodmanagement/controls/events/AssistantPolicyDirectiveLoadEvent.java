/*
 * Bundles a directive view model with the policy page that fired it into one JavaFX event, so a
 * handler can act on that directive.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.controls.assistant.pages.policy.GMAssistantPolicy;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantPolicyDirectiveLoadEvent extends Event {

    private final GMAssistantPolicy sender;
    private final DirectiveViewModel directive;

    public GMAssistantPolicy getSender() {
        return sender;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }

    /**
     * Both values are stored unchecked; a null directive reaches handlers as null.
     */
    public AssistantPolicyDirectiveLoadEvent(GMAssistantPolicy sender, DirectiveViewModel directive) {
        super(ASSISTANT_POLICY_DIRECTIVE_LOAD_EVENT_TYPE);
        this.sender = sender;
        this.directive = directive;
    }

    /**
     * Parented on Event.ANY and named uniquely, as JavaFX rejects a second type with this name
     * under the same parent.
     */
    public static final EventType<AssistantPolicyDirectiveLoadEvent> ASSISTANT_POLICY_DIRECTIVE_LOAD_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_POLICY_DIRECTIVE_LOAD");
}
