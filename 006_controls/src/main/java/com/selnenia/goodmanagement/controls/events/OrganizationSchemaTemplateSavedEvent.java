/*
 * Reports that a template was saved, and carries both the saved OrgschemeTemplateViewModel and the
 * TemplateSchema control that raised the event.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.controls.organizationstructure.templateschema.TemplateSchema;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaTemplateSavedEvent extends Event {
    /**
     * This field is kept apart from Event's source, which dispatch sets to whichever node's
     * handler is running. Handlers that need the originating control should read getSender rather
     * than getSource.
     */
    private final TemplateSchema sender;
    private final OrgschemeTemplateViewModel template;

    public static final EventType<OrganizationSchemaTemplateSavedEvent>
            ORGANIZATION_SCHEMA_TEMPLATE_SAVED_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_SCHEMA_TEMPLATE_SAVED");

    public OrganizationSchemaTemplateSavedEvent(TemplateSchema sender, OrgschemeTemplateViewModel template) {
        super(ORGANIZATION_SCHEMA_TEMPLATE_SAVED_EVENT_TYPE);
        this.sender = sender;
        this.template = template;
    }

    public TemplateSchema getSender() {
        return sender;
    }

    public OrgschemeTemplateViewModel getTemplate() {
        return template;
    }
}
