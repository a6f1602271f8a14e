/*
 * A JavaFX event that carries one DirectiveViewModel. Its single static event type has Event.ANY
 * as its supertype, so handlers registered for ANY also receive it.
 */
package com.selnenia.goodmanagement.app.events;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class DirectiveEditingFinishedEvent extends Event
{
	private final DirectiveViewModel directive;
	public static final EventType<DirectiveEditingFinishedEvent> DIRECTIVE_EDITING_FINISHED_EVENT_TYPE = new EventType<>(Event.ANY, "DIRECTIVE_EDITING_FINISHED");

	public DirectiveViewModel getDirective() {
		return directive;
	}

	public DirectiveEditingFinishedEvent(DirectiveViewModel directive) {
		// Passing the shared static type lets dispatch match handlers registered for
		// DIRECTIVE_EDITING_FINISHED_EVENT_TYPE.
		super(DIRECTIVE_EDITING_FINISHED_EVENT_TYPE);
		this.directive = directive;
	}
}
