/*
 * Stores a terminal's permissions in three maps split by value type (hierarchy access, boolean and
 * confidentiality level) and checks whether a terminal meets a required level. Each typed getter
 * returns null for a key whose related class differs from its map's type; otherwise it creates a
 * default entry on first access. Each setter creates the entry if needed and then overwrites its
 * value. The static checkPermission picks the typed check from the permission's related class and
 * reads the terminal's value through those getters.
 */
package com.selnenia.goodmanagement.classes.models.permissions;

import com.selnenia.goodmanagement.api.enums.ConfidentialityLevel;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class PermissionsViewModel {
    private final Property<Map<Permission, PermissionViewModel<HierarchyAccess>>> hierarchyPermissions = new SimpleObjectProperty<>(new HashMap<>());
    private final Property<Map<Permission, PermissionViewModel<Boolean>>> booleanPermissions = new SimpleObjectProperty<>(new HashMap<>());
    private final Property<Map<Permission, PermissionViewModel<ConfidentialityLevel>>> confidentialityPermissions = new SimpleObjectProperty<>(new HashMap<>());

    public Property<Map<Permission, PermissionViewModel<HierarchyAccess>>> hierarchyPermissionsProperty() {
        return hierarchyPermissions;
    }

    public Map<Permission, PermissionViewModel<HierarchyAccess>> getHierarchyPermissions() {
        return hierarchyPermissionsProperty().getValue();
    }

    public Property<Map<Permission, PermissionViewModel<Boolean>>> booleanPermissionsProperty() {
        return booleanPermissions;
    }

    public Map<Permission, PermissionViewModel<Boolean>> getBooleanPermissions() {
        return booleanPermissionsProperty().getValue();
    }

    public Property<Map<Permission, PermissionViewModel<ConfidentialityLevel>>> confidentialityPermissionsProperty() {
        return confidentialityPermissions;
    }

    public Map<Permission, PermissionViewModel<ConfidentialityLevel>> getConfidentialityPermissions() {
        return confidentialityPermissionsProperty().getValue();
    }

    public PermissionViewModel<HierarchyAccess> getHierarchyPermission(Permission key) {
        // A key typed for another map yields null here rather than an entry, so callers must match
        // the getter to the key's related class. The static checks do this by dispatching on that
        // class first.
        if (key.getRelatedClass() != HierarchyAccess.class) return null;

        if (!this.hierarchyPermissions.getValue().containsKey(key)) {
            this.createHierarchyPermission(key);
        }
        return this.hierarchyPermissions.getValue().get(key);
    }

    /**
     * Any key is accepted here, because the related-class check exists only in the getters. A key
     * whose related class is not HierarchyAccess can be stored, but getHierarchyPermission still
     * returns null for it.
     */
    public void setHierarchyPermission(Permission key, HierarchyAccess value) {
        if (!this.hierarchyPermissions.getValue().containsKey(key)) {
            this.createHierarchyPermission(key);
        }
        this.hierarchyPermissions.getValue().get(key).setValue(value);
    }

    public PermissionViewModel<Boolean> getBooleanPermission(Permission key) {
        if (key.getRelatedClass() != Boolean.class) return null;

        if (!this.booleanPermissions.getValue().containsKey(key)) {
            this.createBooleanPermission(key);
        }
        return this.booleanPermissions.getValue().get(key);
    }

    public void setBooleanPermission(Permission key, boolean value) {
        if (!this.booleanPermissions.getValue().containsKey(key)) {
            this.createBooleanPermission(key);
        }
        this.booleanPermissions.getValue().get(key).setValue(value);
    }

    public PermissionViewModel<ConfidentialityLevel> getConfidentialityPermission(Permission key) {
        if (key.getRelatedClass() != ConfidentialityLevel.class) return null;

        if (!this.confidentialityPermissions.getValue().containsKey(key)) {
            this.createConfidentialityPermission(key);
        }
        return this.confidentialityPermissions.getValue().get(key);
    }

    public void setConfidentialityPermission(Permission key, ConfidentialityLevel value) {
        if (!this.confidentialityPermissions.getValue().containsKey(key)) {
            this.createConfidentialityPermission(key);
        }
        this.confidentialityPermissions.getValue().get(key).setValue(value);
    }

    /**
     * The three create methods differ only in the starting value: None for hierarchy access, false
     * for booleans and ForEverybody for confidentiality. An untouched permission therefore reads
     * as its default rather than null.
     */
    private void createHierarchyPermission(Permission key) {
        PermissionViewModel<HierarchyAccess> newPermission = new PermissionViewModel<>();
        newPermission.setPermission(key);
        newPermission.setValue(HierarchyAccess.None);
        this.hierarchyPermissions.getValue().put(key, newPermission);
    }

    private void createBooleanPermission(Permission key) {
        PermissionViewModel<Boolean> newPermission = new PermissionViewModel<>();
        newPermission.setPermission(key);
        newPermission.setValue(false);
        this.booleanPermissions.getValue().put(key, newPermission);
    }

    private void createConfidentialityPermission(Permission key) {
        PermissionViewModel<ConfidentialityLevel> newPermission = new PermissionViewModel<>();
        newPermission.setPermission(key);
        newPermission.setValue(ConfidentialityLevel.ForEverybody);
        this.confidentialityPermissions.getValue().put(key, newPermission);
    }

    /**
     * Returns false for a null terminal or permission, and for a permission whose related class is
     * none of the three handled types. The requirement must be an instance of that related class,
     * because each typed check casts it directly and any other type raises ClassCastException.
     */
    public static boolean checkPermission(ApplicationTerminal model, Permission permission, Object requirement) {
        if (model == null || permission == null) return false;
        if (permission.getRelatedClass() == HierarchyAccess.class) {
            return PermissionsViewModel.checkHierarchyPermission(model, permission, requirement);
        } else if (permission.getRelatedClass() == ConfidentialityLevel.class) {
            return PermissionsViewModel.checkConfidentialityPermission(model, permission, requirement);
        } else if (permission.getRelatedClass() == Boolean.class) {
            return PermissionsViewModel.checkBooleanPermission(model, permission, requirement);
        }
        return false;
    }

    /**
     * checkPermission routes only HierarchyAccess permissions here, so the getter's class check
     * passes. The answer comes from HierarchyAccess.isHigherThan, with the terminal's held value
     * first and the required value second.
     */
    private static boolean checkHierarchyPermission(ApplicationTerminal model, Permission permission, Object requirement) {
        HierarchyAccess value = (HierarchyAccess) requirement;
        return HierarchyAccess.isHigherThan(model.getPermissions().getHierarchyPermission(permission).getValue(), value);
    }

    /**
     * Follows the hierarchy check, using ConfidentialityLevel.isHigherThan with the held value
     * first and the required value second.
     */
    private static boolean checkConfidentialityPermission(ApplicationTerminal model, Permission permission, Object requirement) {
        ConfidentialityLevel value = (ConfidentialityLevel) requirement;
        return ConfidentialityLevel.isHigherThan(model.getPermissions().getConfidentialityPermission(permission).getValue(), value);
    }

    /**
     * A false requirement returns false at once, so checkPermission(t, p, false) fails even for a
     * terminal that holds p. With true, the result is the terminal's stored boolean. The
     * requirement must be a non-null Boolean, because it is unboxed.
     */
    private static boolean checkBooleanPermission(ApplicationTerminal model, Permission permission, Object requirement) {
        boolean value = (Boolean) requirement;
        if (!value) return false;
        return model.getPermissions().getBooleanPermission(permission).getValue();
    }
}
