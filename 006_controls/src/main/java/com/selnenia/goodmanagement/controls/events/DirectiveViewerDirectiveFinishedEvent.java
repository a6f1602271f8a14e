/*
 * Tells handlers that the given DirectiveViewModel was finished in the directive viewer; the
 * directive is fixed at construction.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class DirectiveViewerDirectiveFinishedEvent extends Event {

    private final DirectiveViewModel directive;

    /**
     * Built once at class load under Event.ANY, whose handlers also receive it.
     */
    public static final EventType<DirectiveViewerDirectiveFinishedEvent> DIRECTIVE_VIEWER_DIRECTIVE_FINISHED_EVENT_TYPE = new EventType<>(ANY, "DIRECTIVE_VIEWER_DIRECTIVE_FINISHED");

    public DirectiveViewerDirectiveFinishedEvent(final DirectiveViewModel directive) {
        super(DIRECTIVE_VIEWER_DIRECTIVE_FINISHED_EVENT_TYPE);
        this.directive = directive;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }
}
