/*
 * Links a chosen template with the terminal it is to be attached under. Both are stored once at
 * construction and exposed through getters to handlers of
 * ORGANIZATION_SCHEMA_TEMPLATE_ATTACHED_EVENT_TYPE.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaTemplateAttachedEvent extends Event {
    private final OrgschemeTemplateViewModel template;
    private final TerminalViewModel parent;

    public static final EventType<OrganizationSchemaTemplateAttachedEvent>
            ORGANIZATION_SCHEMA_TEMPLATE_ATTACHED_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_SCHEMA_TEMPLATE_ATTACHED");

    public OrganizationSchemaTemplateAttachedEvent(OrgschemeTemplateViewModel template, TerminalViewModel parent) {
        super(ORGANIZATION_SCHEMA_TEMPLATE_ATTACHED_EVENT_TYPE);
        this.template = template;
        this.parent = parent;
    }

    public OrgschemeTemplateViewModel getTemplate() {
        return template;
    }

    /**
     * Returns the terminal payload. It is unrelated to any scene-graph parent, since Event defines
     * no getParent.
     */
    public TerminalViewModel getParent() {
        return parent;
    }
}
