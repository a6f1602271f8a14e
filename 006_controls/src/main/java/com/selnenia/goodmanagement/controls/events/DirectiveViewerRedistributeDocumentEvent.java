/*
 * Asks handlers to redistribute the given DirectiveViewModel from the directive viewer; the
 * directive is held in a final field.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class DirectiveViewerRedistributeDocumentEvent extends Event {

    private final DirectiveViewModel directive;

    /**
     * Created once when the class loads; a second type with this name under Event.ANY would throw.
     */
    public static final EventType<DirectiveViewerRedistributeDocumentEvent> DIRECTIVE_VIEWER_REDISTRIBUTE_DOCUMENT_EVENT_TYPE = new EventType<>(ANY, "DIRECTIVE_VIEWER_REDISTRIBUTE_DOCUMENT");

    public DirectiveViewerRedistributeDocumentEvent(final DirectiveViewModel directive) {
        super(DIRECTIVE_VIEWER_REDISTRIBUTE_DOCUMENT_EVENT_TYPE);
        this.directive = directive;
    }

    public DirectiveViewModel getDirective() {
        return directive;
    }
}
