/*
 * Describes one terminal rule as JavaFX properties: a rule type, two flags for including ancestors
 * and descendants, string include and exclude lists, and a list of integer targets. Each getter,
 * property accessor and setter works on one property. Nothing here ties the fields to each other
 * or checks them against the type. A new instance has a null type, both flags false and three
 * empty lists.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.TerminalRuleType;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class TerminalRuleViewModel {
    private final Property<TerminalRuleType> type = new SimpleObjectProperty<>();
    private final BooleanProperty includeAncestor = new SimpleBooleanProperty(false);
    private final BooleanProperty includeDescendants = new SimpleBooleanProperty(false);
    /**
     * These three lists are plain ArrayLists wrapped in object properties, not observable lists.
     * Adding to a list returned by getIncludes, getExcludes or getTargets changes the stored data
     * but fires no event, so a bound view updates only when a setter installs a different list.
     */
    private final Property<List<String>> includes = new SimpleObjectProperty<>(new ArrayList<>());
    private final Property<List<String>> excludes = new SimpleObjectProperty<>(new ArrayList<>());
    private final Property<List<Integer>> targets = new SimpleObjectProperty<>(new ArrayList<>());

    public TerminalRuleType getType() {
        return type.getValue();
    }

    public Property<TerminalRuleType> typeProperty() {
        return type;
    }

    public void setType(TerminalRuleType value) {
        this.typeProperty().setValue(value);
    }

    public boolean isIncludeAncestor() {
        return includeAncestor.getValue();
    }

    public BooleanProperty includeAncestorProperty() {
        return includeAncestor;
    }

    public void setIncludeAncestor(boolean value) {
        this.includeAncestorProperty().setValue(value);
    }

    public boolean isIncludeDescendants() {
        return includeDescendants.getValue();
    }

    public BooleanProperty includeDescendantsProperty() {
        return includeDescendants;
    }

    public void setIncludeDescendants(boolean value) {
        this.includeDescendantsProperty().setValue(value);
    }

    public List<String> getIncludes() {
        return includes.getValue();
    }

    public Property<List<String>> includesProperty() {
        return includes;
    }

    /**
     * Stores the given list by reference, so later changes to the caller's list show up here.
     * Passing the list already held fires no change event, because the property sees the same
     * reference.
     */
    public void setIncludes(List<String> value) {
        this.includesProperty().setValue(value);
    }

    public List<String> getExcludes() {
        return excludes.getValue();
    }

    public Property<List<String>> excludesProperty() {
        return excludes;
    }

    public void setExcludes(List<String> value) {
        this.excludesProperty().setValue(value);
    }

    public List<Integer> getTargets() {
        return targets.getValue();
    }

    public Property<List<Integer>> targetsProperty() {
        return targets;
    }

    public void setTargets(List<Integer> value) {
        this.targetsProperty().setValue(value);
    }
}
