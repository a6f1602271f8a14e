/*
 * Asks handlers to publish the given DirectiveViewModel from the directive viewer; the directive
 * is set once and only read afterwards.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class DirectiveViewerPublishDocumentEvent extends Event {

    private final DirectiveViewModel directive;

    /**
     * Handlers registered for Event.ANY also receive this type.
     */
    public static final EventType<DirectiveViewerPublishDocumentEvent> DIRECTIVE_VIEWER_PUBLISH_DOCUMENT_EVENT_TYPE = new EventType<>(ANY, "DIRECTIVE_VIEWER_PUBLISH_DOCUMENT");

    public DirectiveViewerPublishDocumentEvent(final DirectiveViewModel directive) {
        super(DIRECTIVE_VIEWER_PUBLISH_DOCUMENT_EVENT_TYPE);
        this.directive = directive;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }
}
