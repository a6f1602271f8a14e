/*
 * Describes a named distribution code tied to an organization by its int id. It carries a
 * DistributionRulesViewModel, which in turn holds one organization rule and one terminal rule.
 * DirectiveViewModel points at one of these through its distributionCode property.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DistributionCodeViewModel {
    /**
     * id and organizationId start at 0, and name starts null, until their setters run.
     */
    private final IntegerProperty id = new SimpleIntegerProperty();

    public int getId() {
        return this.idProperty().getValue();
    }

    public IntegerProperty idProperty() {
        return this.id;
    }

    public void setId(int value) {
        this.idProperty().setValue(value);
    }

    private final StringProperty name = new SimpleStringProperty();

    public String getName() {
        return this.nameProperty().getValue();
    }

    public StringProperty nameProperty() {
        return this.name;
    }

    public void setName(String value) {
        this.nameProperty().setValue(value);
    }

    /**
     * Keeps only the organization's int id rather than an OrganizationViewModel reference. Code
     * needing the organization's other fields has to look it up by this number.
     */
    private final IntegerProperty organizationId = new SimpleIntegerProperty();

    public int getOrganizationId() {
        return this.organizationIdProperty().getValue();
    }

    public IntegerProperty organizationIdProperty() {
        return this.organizationId;
    }

    public void setOrganizationId(int value) {
        this.organizationIdProperty().setValue(value);
    }

    /**
     * Starts null and nothing here creates it. On a fresh object, getRules().getOrganizations()
     * throws NullPointerException.
     */
    private final Property<DistributionRulesViewModel> rules = new SimpleObjectProperty<>();

    public DistributionRulesViewModel getRules() {
        return this.rulesProperty().getValue();
    }

    public Property<DistributionRulesViewModel> rulesProperty() {
        return this.rules;
    }

    public void setRules(DistributionRulesViewModel value) {
        this.rulesProperty().setValue(value);
    }
}
