/*
 * Asks handlers to save the given DirectiveViewModel from the directive viewer; the reference is
 * fixed at construction.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class DirectiveViewerSaveDocumentEvent extends Event {

    private final DirectiveViewModel directive;

    public static final EventType<DirectiveViewerSaveDocumentEvent> DIRECTIVE_VIEWER_SAVE_DOCUMENT_EVENT_TYPE = new EventType<>(ANY, "DIRECTIVE_VIEWER_SAVE_DOCUMENT");

    public DirectiveViewerSaveDocumentEvent(final DirectiveViewModel directive) {
        // Source and target stay unset until the event is fired.
        super(DIRECTIVE_VIEWER_SAVE_DOCUMENT_EVENT_TYPE);
        this.directive = directive;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }
}
