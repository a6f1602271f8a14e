/*
 * Holds one holding-level permission entry as JavaFX properties: which permission it is, an
 * override flag, a set of permission values and a list of organization ids. The value is an
 * EnumSet, so one entry can carry several values at once. Nothing here checks the set against the
 * permission or the organization list.
 */
package com.selnenia.goodmanagement.classes.models.permissions;

import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.HoldingPermissionValues;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class HoldingPermissionViewModel {
    private final Property<HoldingPermission> permission = new SimpleObjectProperty<>(null);
    private final BooleanProperty override = new SimpleBooleanProperty(false);
    /**
     * Starts null on a bare instance, but entries created by HoldingPermissionsViewModel start
     * with a set holding only None. Adding to the returned EnumSet in place fires no property
     * event; only setValue with a different set does.
     */
    private final Property<EnumSet<HoldingPermissionValues>> value = new SimpleObjectProperty<>(null);
    private final Property<List<Integer>> organizations = new SimpleObjectProperty<>(new ArrayList<>());

    public HoldingPermission getPermission() {
        return permission.getValue();
    }

    public Property<HoldingPermission> permissionProperty() {
        return permission;
    }

    public void setPermission(HoldingPermission value) {
        this.permissionProperty().setValue(value);
    }

    public boolean isOverride() {
        return override.getValue();
    }

    public BooleanProperty overrideProperty() {
        return override;
    }

    public void setOverride(boolean value) {
        this.overrideProperty().set(value);
    }

    public EnumSet<HoldingPermissionValues> getValue() {
        return value.getValue();
    }

    public Property<EnumSet<HoldingPermissionValues>> valueProperty() {
        return value;
    }

    public void setValue(EnumSet<HoldingPermissionValues> value) {
        this.valueProperty().setValue(value);
    }

    public List<Integer> getOrganizations() {
        return organizations.getValue();
    }

    public Property<List<Integer>> organizationsProperty() {
        return organizations;
    }

    public void setOrganizations(List<Integer> value) {
        this.organizationsProperty().setValue(value);
    }
}
