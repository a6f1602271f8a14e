/*
 * Announces that a template was selected, and carries the OrgschemeTemplateViewModel exactly as
 * given to the constructor.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaTemplateSelectedEvent extends Event {

    private final OrgschemeTemplateViewModel template;

    /**
     * This name must stay unique among Event.ANY subtypes, because JavaFX throws when a second
     * event type with the same name is registered under one supertype.
     */
    public static final EventType<OrganizationSchemaTemplateSelectedEvent>
            ORGANIZATION_SCHEMA_TEMPLATE_SELECTED_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_SCHEMA_TEMPLATE_SELECTED");

    public OrganizationSchemaTemplateSelectedEvent(OrgschemeTemplateViewModel template) {
        super(ORGANIZATION_SCHEMA_TEMPLATE_SELECTED_EVENT_TYPE);
        this.template = template;
    }

    public OrgschemeTemplateViewModel getTemplate() {
        return template;
    }
}
