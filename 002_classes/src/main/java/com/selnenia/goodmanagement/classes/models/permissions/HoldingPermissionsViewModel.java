/*
 * Keeps a map from each holding permission to its HoldingPermissionViewModel and creates an entry
 * on first use. getPermission and both setPermission overloads check the map first and call
 * createPermission when the key is absent, so a missing key never yields null. A new entry carries
 * its key and a value set of only None. The map is a plain HashMap inside an object property, so
 * puts fire no property event.
 */
package com.selnenia.goodmanagement.classes.models.permissions;

import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.HoldingPermissionValues;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public class HoldingPermissionsViewModel {
    private final Property<Map<HoldingPermission, HoldingPermissionViewModel>> permissions = new SimpleObjectProperty<>(new HashMap<>());

    public Property<Map<HoldingPermission, HoldingPermissionViewModel>> permissionsProperty() {
        return permissions;
    }

    public Map<HoldingPermission, HoldingPermissionViewModel> getPermissions() {
        return permissionsProperty().getValue();
    }

    public HoldingPermissionViewModel getPermission(HoldingPermission key) {
        if (!this.permissions.getValue().containsKey(key)) {
            this.createPermission(key);
        }
        return this.permissions.getValue().get(key);
    }

    public void setPermission(HoldingPermission key, EnumSet<HoldingPermissionValues> value, List<Integer> organizations) {
        if (!this.permissions.getValue().containsKey(key)) {
            this.createPermission(key);
        }
        this.permissions.getValue().get(key).setValue(value);
        this.permissions.getValue().get(key).setOrganizations(organizations);
    }

    /**
     * Changes only the value set, leaving organizations as they were, which for a freshly created
     * entry is an empty list. Example: on an empty map, setPermission(k, s) creates k with {None}
     * and then replaces that set with s.
     */
    public void setPermission(HoldingPermission key, EnumSet<HoldingPermissionValues> value) {
        if (!this.permissions.getValue().containsKey(key)) {
            this.createPermission(key);
        }
        this.permissions.getValue().get(key).setValue(value);
    }

    private void createPermission(HoldingPermission key) {
        HoldingPermissionViewModel newPermission = new HoldingPermissionViewModel();
        newPermission.setPermission(key);
        newPermission.setValue(EnumSet.of(HoldingPermissionValues.None));
        this.permissions.getValue().put(key, newPermission);
    }
}
