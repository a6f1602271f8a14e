/*
 * Asks handlers to open the given DirectiveViewModel from the directive viewer; the reference is
 * stored as passed.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class DirectiveViewerOpenDirectiveEvent extends Event {

    private final DirectiveViewModel directive;

    public static final EventType<DirectiveViewerOpenDirectiveEvent> DIRECTIVE_VIEWER_OPEN_DIRECTIVE_EVENT_TYPE = new EventType<>(ANY, "DIRECTIVE_VIEWER_OPEN_DIRECTIVE");

    public DirectiveViewerOpenDirectiveEvent(final DirectiveViewModel directive) {
        // No source or target is set here; firing the event fills them in.
        super(DIRECTIVE_VIEWER_OPEN_DIRECTIVE_EVENT_TYPE);
        this.directive = directive;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }
}
