/*
 * Observable model of the terminal a user acts as, which ApplicationPropertiesHelper returns as
 * the selected role. Each value lives in a JavaFX property, and the getters and setters go through
 * those properties, so anything bound to or listening on them sees every change. toModel copies
 * the identity into a plain TerminalViewModel, and toString returns the name, so any control or
 * log that calls toString shows the name.
 */
package com.selnenia.goodmanagement.classes.application;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionsViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionsViewModel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ApplicationTerminal {
    /**
     * The properties start at 0, an empty name and false, so a fresh terminal reads as unnamed
     * with no messages until its setters run.
     */
    private final IntegerProperty id = new SimpleIntegerProperty(0);
    public IntegerProperty idProperty() { return id; }
    public int getId() { return id.get(); }
    public void setId(int value) { idProperty().setValue(value); }

    private final StringProperty name = new SimpleStringProperty("");
    public StringProperty nameProperty() { return name; }
    public String getName() { return name.get(); }
    public void setName(String value) { nameProperty().setValue(value); }

    private final BooleanProperty hasMessages = new SimpleBooleanProperty(false);
    public BooleanProperty hasMessagesProperty() { return hasMessages; }
    public boolean hasMessages() { return hasMessages.get(); }
    public void setHasMessages(boolean value) { hasMessagesProperty().set(value); }

    /**
     * Starts with its own new PermissionsViewModel, so getPermissions is not null unless
     * setPermissions(null) is called; a listener on this property fires only when the whole model
     * object is replaced.
     */
    private final Property<PermissionsViewModel> permissions = new SimpleObjectProperty<>(new PermissionsViewModel());
    public Property<PermissionsViewModel> permissionsProperty() { return permissions; }
    public PermissionsViewModel getPermissions() { return permissions.getValue(); }
    public void setPermissions(PermissionsViewModel value) { permissionsProperty().setValue(value); }

    /**
     * Same pattern as permissions: it is non-null from construction, and replacing the object, not
     * changing its contents, notifies listeners.
     */
    private final Property<HoldingPermissionsViewModel> holdingPermissions = new SimpleObjectProperty<>(new HoldingPermissionsViewModel());
    public Property<HoldingPermissionsViewModel> holdingPermissionsProperty() { return holdingPermissions; }
    public HoldingPermissionsViewModel getHoldingPermissions() { return holdingPermissions.getValue(); }
    public void setHoldingPermissions(HoldingPermissionsViewModel value) { holdingPermissionsProperty().setValue(value); }

    /**
     * A new terminal view model with this terminal's id and name, e.g. as the sender of a document
     * built locally.
     */
    public TerminalViewModel toModel() {
        // Only id and name carry over; the message flag and both permission models stay behind,
        // and the new model is detached from these properties.
        TerminalViewModel model = new TerminalViewModel();
        model.setId(getId());
        model.setName(getName());
        return model;
    }

    /**
     * Returns the current name, which is an empty string on a terminal whose name was never set.
     */
    @Override
    public String toString() {
        return name.get();
    }
}
