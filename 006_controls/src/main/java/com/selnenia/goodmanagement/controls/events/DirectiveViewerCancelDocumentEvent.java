/*
 * Asks handlers to cancel the given DirectiveViewModel from the directive viewer; the directive is
 * kept in a final field.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class DirectiveViewerCancelDocumentEvent extends Event {

    private final DirectiveViewModel directive;

    /**
     * The name must stay unique under Event.ANY, or creating this type throws.
     */
    public static final EventType<DirectiveViewerCancelDocumentEvent> DIRECTIVE_VIEWER_CANCEL_DOCUMENT_EVENT_TYPE = new EventType<>(ANY, "DIRECTIVE_VIEWER_CANCEL_DOCUMENT");

    public DirectiveViewerCancelDocumentEvent(final DirectiveViewModel directive) {
        super(DIRECTIVE_VIEWER_CANCEL_DOCUMENT_EVENT_TYPE);
        this.directive = directive;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }
}
