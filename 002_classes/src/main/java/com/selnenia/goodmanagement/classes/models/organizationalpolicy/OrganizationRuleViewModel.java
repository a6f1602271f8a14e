/*
 * Pairs an OrganizationRuleType with a list of integer targets, each in a JavaFX object property.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.OrganizationRuleType;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class OrganizationRuleViewModel {
    /**
     * Starts null until setType is called.
     */
    private final Property<OrganizationRuleType> type = new SimpleObjectProperty<>();

    public OrganizationRuleType getType() {
        return this.typeProperty().getValue();
    }

    public Property<OrganizationRuleType> typeProperty() {
        return this.type;
    }

    public void setType(OrganizationRuleType value) {
        this.typeProperty().setValue(value);
    }

    /**
     * Starts with its own empty ArrayList, which is a plain list, so adding or removing targets
     * fires no JavaFX event. getTargets returns that stored list itself, so edits through it
     * change this model directly, while only setTargets notifies listeners of targetsProperty().
     */
    private final Property<List<Integer>> targets = new SimpleObjectProperty<>(new ArrayList<>());

    public List<Integer> getTargets() {
        return this.targetsProperty().getValue();
    }

    public Property<List<Integer>> targetsProperty() {
        return this.targets;
    }

    public void setTargets(List<Integer> value) {
        this.targetsProperty().setValue(value);
    }
}
