/*
 * Asks handlers to show information about the given DirectiveViewModel from the directive viewer;
 * the directive is stored as passed.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class DirectiveViewerShowInformationEvent extends Event {

    private final DirectiveViewModel directive;

    /**
     * The name must stay unique under Event.ANY, or creating this type throws.
     */
    public static final EventType<DirectiveViewerShowInformationEvent> DIRECTIVE_VIEWER_SHOW_INFORMATION_EVENT_TYPE = new EventType<>(ANY, "DIRECTIVE_VIEWER_SHOW_INFORMATION");

    public DirectiveViewerShowInformationEvent(final DirectiveViewModel directive) {
        super(DIRECTIVE_VIEWER_SHOW_INFORMATION_EVENT_TYPE);
        this.directive = directive;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }
}
