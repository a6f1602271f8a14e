/*
 * Wraps one permission entry whose value type T varies, so one class serves permissions valued by
 * hierarchy access, a boolean or a confidentiality level. The permission key, an override flag and
 * the value are held as JavaFX properties with pass-through accessors. On a bare instance the key
 * and value are null and the flag is false.
 */
package com.selnenia.goodmanagement.classes.models.permissions;

import com.selnenia.goodmanagement.api.enums.Permission;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class PermissionViewModel<T> {
    private final Property<Permission> permission = new SimpleObjectProperty<>(null);
    private final BooleanProperty override = new SimpleBooleanProperty(false);
    /**
     * Null until set. The create methods in PermissionsViewModel assign a non-null default right
     * after construction.
     */
    private final Property<T> value = new SimpleObjectProperty<>(null);

    public Permission getPermission() {
        return permission.getValue();
    }

    public Property<Permission> permissionProperty() {
        return permission;
    }

    public void setPermission(Permission value) {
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

    public T getValue() {
        return value.getValue();
    }

    public Property<T> valueProperty() {
        return value;
    }

    public void setValue(T value) {
        this.valueProperty().setValue(value);
    }
}
