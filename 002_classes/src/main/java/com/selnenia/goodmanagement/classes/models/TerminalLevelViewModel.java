/*
 * Holds one terminal level as JavaFX properties: id, order, name, owning organization id, three
 * display flags and two permission objects. Each permission property starts with a fresh default
 * object, so getPermissions and getHoldingPermissions return non-null values on a new instance
 * until a setter replaces them with null. Getters, setters and property accessors all act on the
 * same property, so bound controls see every setter change.
 */
package com.selnenia.goodmanagement.classes.models;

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

public class TerminalLevelViewModel
{
    private final IntegerProperty id = new SimpleIntegerProperty();
    private final IntegerProperty order = new SimpleIntegerProperty();
    private final StringProperty name = new SimpleStringProperty();
    /**
     * The organization id starts at 0 explicitly, and an IntegerProperty cannot hold null, so a
     * new level reports 0 until setOrganizationId is called.
     */
    private final IntegerProperty organizationId = new SimpleIntegerProperty(0);
    /**
     * The three boolean flags start false, so a new level has all of them off.
     */
    private final BooleanProperty showPerfectPicture = new SimpleBooleanProperty(false);
    private final BooleanProperty showCKP = new SimpleBooleanProperty(false);
    /**
     * Each instance builds its own PermissionsViewModel and HoldingPermissionsViewModel when it is
     * created, so editing one level's permission object leaves other levels untouched unless a
     * setter gives them the same object.
     */
    private final Property<PermissionsViewModel> permissions = new SimpleObjectProperty<>(new PermissionsViewModel());
    private final Property<HoldingPermissionsViewModel> holdingPermissions = new SimpleObjectProperty<>(new HoldingPermissionsViewModel());
    private final BooleanProperty chartAlignTerminals = new SimpleBooleanProperty(false);
    
    
    public int getId()
    {
        return id.get();
    }
    public IntegerProperty idProperty()
    {
        return id;
    }
    public void setId(int value)
    {
        id.set(value);
    }
    
    public int getOrder()
    {
        return order.get();
    }
    public IntegerProperty orderProperty()
    {
        return order;
    }
    public void setOrder(int value)
    {
        this.order.set(value);
    }
    
    public String getName()
    {
        return name.get();
    }
    public StringProperty nameProperty()
    {
        return name;
    }
    public void setName(String value)
    {
        this.name.set(value);
    }
    
    public int getOrganizationId()
    {
        return organizationId.get();
    }
    public IntegerProperty organizationIdProperty()
    {
        return organizationId;
    }
    public void setOrganizationId(int value)
    {
        this.organizationId.set(value);
    }
    
    public boolean getShowPerfectPicture()
    {
        return showPerfectPicture.get();
    }
    public BooleanProperty showPerfectPictureProperty()
    {
        return showPerfectPicture;
    }
    public void setShowPerfectPicture(boolean value)
    {
        showPerfectPicture.setValue(value);
    }
    
    public boolean getShowCKP()
    {
        return showCKP.get();
    }
    public BooleanProperty showCKPProperty()
    {
        return showCKP;
    }
    public void setShowCKP(boolean value)
    {
        showCKP.setValue(value);
    }
    
    public PermissionsViewModel getPermissions()
    {
        return permissions.getValue();
    }
    public Property<PermissionsViewModel> permissionsProperty()
    {
        return permissions;
    }
    /**
     * Stores the given object by reference, so later edits through that reference show up here;
     * only replacing the object fires a change on permissionsProperty.
     */
    public void setPermissions(PermissionsViewModel value)
    {
        permissions.setValue(value);
    }
    
    public HoldingPermissionsViewModel getHoldingPermissions()
    {
        return holdingPermissions.getValue();
    }
    public Property<HoldingPermissionsViewModel> holdingPermissionsProperty()
    {
        return holdingPermissions;
    }
    public void setHoldingPermissions(HoldingPermissionsViewModel value)
    {
        holdingPermissions.setValue(value);
    }
    
    public boolean getChartAlignTerminals()
    {
        return chartAlignTerminals.get();
    }
    public BooleanProperty chartAlignTerminalsProperty()
    {
        return chartAlignTerminals;
    }
    public void setChartAlignTerminals(boolean value)
    {
        chartAlignTerminals.setValue(value);
    }
    
    /**
     * Returns the name, so any text display that relies on toString shows the level name, or null
     * before setName is called.
     */
    @Override
    public String toString()
    {
        return this.name.get();
    }
}
