/*
 * Groups two rule objects, one for organizations and one for terminals, each in its own JavaFX
 * object property so views can bind to them.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class DistributionRulesViewModel {
    /**
     * Both properties start null and nothing here creates them, so callers must set them before
     * reading their fields.
     */
    private final Property<OrganizationRuleViewModel> organizations = new SimpleObjectProperty<>();

    public OrganizationRuleViewModel getOrganizations() {
        return this.organizationsProperty().getValue();
    }

    public Property<OrganizationRuleViewModel> organizationsProperty() {
        return this.organizations;
    }

    public void setOrganizations(OrganizationRuleViewModel value) {
        this.organizationsProperty().setValue(value);
    }

    private final Property<TerminalRuleViewModel> terminals = new SimpleObjectProperty<>();

    public TerminalRuleViewModel getTerminals() {
        return this.terminalsProperty().getValue();
    }

    public Property<TerminalRuleViewModel> terminalsProperty() {
        return this.terminals;
    }

    public void setTerminals(TerminalRuleViewModel value) {
        this.terminalsProperty().setValue(value);
    }
}
