/*
 * Carries one DirectiveViewModel through JavaFX dispatch: the constructor tags the event with its
 * static type and stores the directive, and handlers registered for that type read it back with
 * getDirective.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class PolicyWidgetDirectiveOpenedEvent extends Event {
    private final DirectiveViewModel directive;

    public static final EventType<PolicyWidgetDirectiveOpenedEvent> POLICY_WIDGET_DIRECTIVE_OPENED_EVENT_TYPE =
            new EventType<>(Event.ANY, "POLICY_WIDGET_DIRECTIVE_OPENED");

    /**
     * No null check is made on the directive.
     */
    public PolicyWidgetDirectiveOpenedEvent(DirectiveViewModel directive) {
        super(POLICY_WIDGET_DIRECTIVE_OPENED_EVENT_TYPE);
        this.directive = directive;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }
}
