/*
 * Asks a handler to show a directive, pairing the DirectiveViewModel with the ApplicationTerminal
 * that was selected at the time. Both references are stored as given, with no null check, and are
 * read back by the two getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaShowDirectiveEvent extends Event {
    private final DirectiveViewModel directive;
    /**
     * This field is typed as ApplicationTerminal rather than TerminalViewModel, so handlers work
     * with that type's API.
     */
    private final ApplicationTerminal selectedTerminal;

    public static final EventType<OrganizationSchemaShowDirectiveEvent> ORGANIZATION_SCHEMA_SHOW_DIRECTIVE_EVENT_TYPE =
            new EventType<>(Event.ANY, "ORGANIZATION_SCHEMA_SHOW_DIRECTIVE");

    public OrganizationSchemaShowDirectiveEvent(DirectiveViewModel directive, ApplicationTerminal selectedTerminal) {
        super(ORGANIZATION_SCHEMA_SHOW_DIRECTIVE_EVENT_TYPE);
        this.directive = directive;
        this.selectedTerminal = selectedTerminal;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }

    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal;
    }
}
