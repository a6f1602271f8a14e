/*
 * Observable bean for a communication channel: id, name, owning organization id, an archive flag
 * and the distribution rules, each in a JavaFX property for binding. The ids start at 0, the flag
 * at false and the name at null. Each channel creates its own DistributionRulesViewModel, so two
 * new channels never share one rules object.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionRulesViewModel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A communication channel: its name, owning organization, archive flag and the distribution rules
 * that pick its members.
 */
public class ChannelViewModel {
    private final IntegerProperty id = new SimpleIntegerProperty();
    public int getId() {return id.get();}
    public IntegerProperty idProperty() {return id;}
    public void setId(int value) {id.set(value);}

    private final StringProperty name = new SimpleStringProperty();
    public String getName() {return name.get();}
    public StringProperty nameProperty() {return name;}
    public void setName(String value) {name.set(value);}

    private final IntegerProperty organizationId = new SimpleIntegerProperty();
    public int getOrganizationId() {return organizationId.get();}
    public IntegerProperty organizationIdProperty() {return organizationId;}
    public void setOrganizationId(int value) {organizationId.set(value);}

    /**
     * Starts false, so a new channel counts as active until marked archived.
     */
    private final BooleanProperty archived = new SimpleBooleanProperty(false);
    public boolean isArchived() {return archived.get();}
    public BooleanProperty archivedProperty() {return archived;}
    public void setArchived(boolean value) {archived.set(value);}

    /**
     * Starts with empty rules, so a new channel can be edited without setting them first.
     */
    private final Property<DistributionRulesViewModel> rules = new SimpleObjectProperty<>(new DistributionRulesViewModel());
    public DistributionRulesViewModel getRules() {return rules.getValue();}
    public Property<DistributionRulesViewModel> rulesProperty() {return rules;}
    /**
     * Also accepts null, after which getRules returns null.
     */
    public void setRules(DistributionRulesViewModel value) {rules.setValue(value);}
}
