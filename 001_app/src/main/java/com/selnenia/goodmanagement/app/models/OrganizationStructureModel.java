/*
 * Holds the organization-structure screen's state as JavaFX properties. That state covers the
 * user's terminals, the selected organization and terminal, the active section, a holding
 * organization with its member organizations, networks, a schema terminal, levels, templates and
 * users. The constructor writes the terminals, selected terminal and organization directly, so
 * they are readable at once. Every setter queues its write with Platform.runLater, so updates
 * reach getters and bound views only after the JavaFX application thread runs them, in posting
 * order. List properties start as empty observable lists, and single-object properties start as
 * null except section.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.app.views.OrganizationStructureView.OrganizationStructureSection;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class OrganizationStructureModel implements IModel {
    /**
     * Starts empty but is replaced by the constructor argument. A null argument leaves the
     * property holding null.
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
    private final Property<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    /**
     * Defaults to ORGANIZATION, so a view bound to this property opens on that section until
     * setSection is applied.
     */
    private final Property<OrganizationStructureSection> section = new SimpleObjectProperty<>(
            OrganizationStructureSection.ORGANIZATION);
    private final StringProperty exceptionMessage = new SimpleStringProperty();
    /**
     * Null until setHolding runs, so code reading getHolding must allow for no holding being set.
     */
    private final Property<OrganizationViewModel> holding = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<NetworkViewModel>> networks = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    /**
     * Holds a single TerminalViewModel rather than a list. It stays null until setSchema has been
     * applied on the FX thread.
     */
    private final Property<TerminalViewModel> schema = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<TerminalLevelViewModel>> levels = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    private final Property<ObservableList<OrgschemeTemplateViewModel>> templates = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    private final Property<ObservableList<UserViewModel>> users = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    /**
     * Kept as a separate property from organizations, so replacing one list does not notify
     * listeners of the other.
     */
    private final Property<ObservableList<OrganizationViewModel>> holdingOrganizations = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());

    public OrganizationStructureModel(ObservableList<ApplicationTerminal> userTerminals,
                                      ApplicationTerminal selectedTerminal, OrganizationViewModel organization) {
        // These writes happen on the constructing thread, not through Platform.runLater, so the
        // values are readable as soon as the constructor returns.
        this.userTerminals.setValue(userTerminals);
        this.selectedTerminal.setValue(selectedTerminal);
        this.selectedOrganization.setValue(organization);
    }

    public ObservableList<ApplicationTerminal> getUserTerminals() {
        return userTerminals.getValue();
    }

    public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty() {
        return userTerminals;
    }

    public void setUserTerminals(ObservableList<ApplicationTerminal> userTerminals) {
        Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
    }

    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.getValue();
    }

    public Property<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }

    public void setSelectedTerminal(ApplicationTerminal value) {
        Platform.runLater(() -> selectedTerminal.setValue(value));
    }

    public OrganizationViewModel getSelectedOrganization() {
        return selectedOrganization.getValue();
    }

    public Property<OrganizationViewModel> selectedOrganizationProperty() {
        return selectedOrganization;
    }

    public void setSelectedOrganization(OrganizationViewModel value) {
        Platform.runLater(() -> selectedOrganization.setValue(value));
    }

    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }

    public void setOrganizations(ObservableList<OrganizationViewModel> value) {
        Platform.runLater(() -> this.organizations.setValue(value));
    }

    /**
     * Returns the current section. Right after a setSection call this may still be the earlier
     * value, since that write is queued.
     */
    public OrganizationStructureSection getSection() {
        return section.getValue();
    }

    public Property<OrganizationStructureSection> sectionProperty() {
        return section;
    }

    public void setSection(OrganizationStructureSection value) {
        // Deferred to the FX thread. Calling setSection twice in a row leaves the section at the
        // second value, because queued tasks run in the order posted.
        Platform.runLater(() -> this.section.setValue(value));
    }

    public String getExceptionMessage() {
        return exceptionMessage.getValue();
    }

    public StringProperty exceptionMessageProperty() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String value) {
        Platform.runLater(() -> exceptionMessage.setValue(value));
    }

    public OrganizationViewModel getHolding() {
        return holding.getValue();
    }

    public Property<OrganizationViewModel> holdingProperty() {
        return holding;
    }

    public void setHolding(OrganizationViewModel value) {
        // Queued write. Listeners on holdingProperty run on the FX thread, not on the thread
        // calling this.
        Platform.runLater(() -> this.holding.setValue(value));
    }

    public ObservableList<NetworkViewModel> getNetworks() {
        return networks.getValue();
    }

    public Property<ObservableList<NetworkViewModel>> networksProperty() {
        return networks;
    }

    public void setNetworks(ObservableList<NetworkViewModel> value) {
        Platform.runLater(() -> this.networks.setValue(value));
    }

    public TerminalViewModel getSchema() {
        return schema.getValue();
    }

    public Property<TerminalViewModel> schemaProperty() {
        return schema;
    }

    public void setSchema(TerminalViewModel value) {
        // The schema is replaced as a whole reference. Setting the same instance again fires no
        // change event.
        Platform.runLater(() -> schema.setValue(value));
    }

    public ObservableList<TerminalLevelViewModel> getLevels() {
        return levels.getValue();
    }

    public Property<ObservableList<TerminalLevelViewModel>> levelsProperty() {
        return levels;
    }

    public void setLevels(ObservableList<TerminalLevelViewModel> value) {
        // Replaces the whole levels list. Listeners attached to the old list instance keep
        // watching that list and do not see the new one.
        Platform.runLater(() -> this.levels.setValue(value));
    }

    public ObservableList<OrgschemeTemplateViewModel> getTemplates() {
        return templates.getValue();
    }

    public Property<ObservableList<OrgschemeTemplateViewModel>> templatesProperty() {
        return templates;
    }

    public void setTemplates(ObservableList<OrgschemeTemplateViewModel> value) {
        Platform.runLater(() -> this.templates.setValue(value));
    }

    public ObservableList<UserViewModel> getUsers() {
        return users.getValue();
    }

    public Property<ObservableList<UserViewModel>> usersProperty() {
        return users;
    }

    public void setUsers(ObservableList<UserViewModel> value) {
        Platform.runLater(() -> this.users.setValue(value));
    }

    public ObservableList<OrganizationViewModel> getHoldingOrganizations() {
        return holdingOrganizations.getValue();
    }

    /**
     * Returns the property itself, not its list. Use getHoldingOrganizations to read the list.
     */
    public Property<ObservableList<OrganizationViewModel>> holdingOrganizations() {
        return holdingOrganizations;
    }

    public void setHoldingOrganizations(ObservableList<OrganizationViewModel> value) {
        // Queued like every setter here. Passing null stores null, after which
        // getHoldingOrganizations returns null instead of an empty list.
        Platform.runLater(() -> this.holdingOrganizations.setValue(value));
    }
}
