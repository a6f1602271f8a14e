/*
 * Holds the organizational policy screen's state as JavaFX properties that views can bind to or
 * observe. The constructor fills the terminal list, the selected terminal and the selected
 * organization at once on the calling thread. Every setter instead hands its write to
 * Platform.runLater, so changes reach listeners on the JavaFX application thread in the order they
 * were requested. Getters read the property straight away, so a value set moments earlier may not
 * be visible yet. Each list sits as a whole inside a property, and its setter replaces it rather
 * than editing it in place.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyUserProgressDto;
import com.selnenia.goodmanagement.app.views.OrganizationalPolicyView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class OrganizationalPolicyModel implements IModel {

    /**
     * Every list-valued property starts with its own empty observable list rather than null, so
     * getters can be iterated before any data arrives; later setters swap in the caller's list
     * instance.
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Selection properties start at null until the constructor or a setter provides a value.
     */
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
    private final Property<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * The screen starts on the LIBRARY section unless setSection is called, and that change, like
     * the others, applies only once the FX thread runs it.
     */
    private final Property<OrganizationalPolicyView.OrganizationalPolicySection> section = new SimpleObjectProperty<>(OrganizationalPolicyView.OrganizationalPolicySection.LIBRARY);
    /**
     * Starts as null, since a SimpleStringProperty built without an argument holds no string.
     */
    private final StringProperty exceptionMessage = new SimpleStringProperty();
    private final Property<ObservableList<DirectiveViewModel>> draftDirectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<DirectiveViewModel>> externalDirectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<DirectiveViewModel>> localDirectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<DirectiveViewModel> selectedDirective = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<TerminalViewModel>> distributionCodeTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<DistributionCodeViewModel>> distributionCodes = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<OrgpolicyCollectionViewModel>> series = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<OrgpolicyCollectionViewModel>> compilations = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<PolicyUserProgressDto>> userProgress = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<OrganizationViewModel>> holdingOrganizations = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Writes directly rather than through runLater, so these three values can be read right after
     * construction on whatever thread builds the model; listeners attached later see them as
     * initial values, not as changes.
     */
    public OrganizationalPolicyModel(
            final ObservableList<ApplicationTerminal> userTerminals,
            final ApplicationTerminal selectedTerminal,
            final OrganizationViewModel organization
    ) {
        this.userTerminals.setValue(userTerminals);
        this.selectedTerminal.setValue(selectedTerminal);
        this.selectedOrganization.setValue(organization);
    }

    public ObservableList<ApplicationTerminal> getUserTerminals() {
        return userTerminals.getValue();
    }

    /**
     * Exposes the property itself so the view can bind or listen. A listener here fires when the
     * whole list is replaced, while item changes inside the list need a ListChangeListener on the
     * list that getUserTerminals returns.
     */
    public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty() {
        return userTerminals;
    }

    /**
     * The swap is deferred to the FX application thread, so getUserTerminals still returns the old
     * list until that runnable runs; passing the same list instance again fires no change, because
     * the property compares values by reference.
     */
    public void setUserTerminals(ObservableList<ApplicationTerminal> userTerminals) {
        Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
    }

    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.getValue();
    }

    public Property<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }

    /**
     * Calling this and then getSelectedTerminal on the same thread returns the previous terminal;
     * code that needs the new value should read it in a listener on selectedTerminalProperty.
     */
    public void setSelectedTerminal(ApplicationTerminal value) {
        Platform.runLater(() -> selectedTerminal.setValue(value));
    }

    public OrganizationViewModel getSelectedOrganization() {
        return selectedOrganization.getValue();
    }

    public Property<OrganizationViewModel> selectedOrganizationProperty() {
        return selectedOrganization;
    }

    /**
     * Null is accepted and clears the selection once the runnable runs.
     */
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
        Platform.runLater(() -> organizations.setValue(value));
    }

    public OrganizationalPolicyView.OrganizationalPolicySection getSection() {
        return section.getValue();
    }

    public Property<OrganizationalPolicyView.OrganizationalPolicySection> sectionProperty() {
        return section;
    }

    /**
     * Runnables from Platform.runLater run in submission order, so calling setSection(A) and then
     * setSection(B) leaves B as the final section.
     */
    public void setSection(OrganizationalPolicyView.OrganizationalPolicySection value) {
        Platform.runLater(() -> section.setValue(value));
    }

    public String getExceptionMessage() {
        return exceptionMessage.getValue();
    }

    public StringProperty exceptionMessageProperty() {
        return exceptionMessage;
    }

    /**
     * Deferring keeps listeners, which may update bound controls, on the JavaFX application thread
     * even when this is called from a background task.
     */
    public void setExceptionMessage(String value) {
        Platform.runLater(() -> exceptionMessage.setValue(value));
    }

    public ObservableList<DirectiveViewModel> getDraftDirectives() {
        return draftDirectives.getValue();
    }

    public Property<ObservableList<DirectiveViewModel>> draftDirectivesProperty() {
        return draftDirectives;
    }

    /**
     * If this property has been bound, setValue throws inside the runnable on the FX thread, not
     * in the code that called this setter.
     */
    public void setDraftDirectives(ObservableList<DirectiveViewModel> value) {
        Platform.runLater(() -> draftDirectives.setValue(value));
    }

    public ObservableList<DirectiveViewModel> getExternalDirectives() {
        return externalDirectives.getValue();
    }

    public Property<ObservableList<DirectiveViewModel>> externalDirectivesProperty() {
        return externalDirectives;
    }

    public void setExternalDirectives(ObservableList<DirectiveViewModel> value) {
        Platform.runLater(() -> externalDirectives.setValue(value));
    }

    public ObservableList<DirectiveViewModel> getLocalDirectives() {
        return localDirectives.getValue();
    }

    public Property<ObservableList<DirectiveViewModel>> localDirectivesProperty() {
        return localDirectives;
    }

    public void setLocalDirectives(ObservableList<DirectiveViewModel> value) {
        Platform.runLater(() -> localDirectives.setValue(value));
    }

    public DirectiveViewModel getSelectedDirective() {
        return selectedDirective.getValue();
    }

    public Property<DirectiveViewModel> selectedDirectiveProperty() {
        return selectedDirective;
    }

    /**
     * The selection is independent of the three directive lists: replacing a list neither clears
     * nor re-checks it, so it can still refer to a directive that is in no current list.
     */
    public void setSelectedDirective(DirectiveViewModel value) {
        Platform.runLater(() -> selectedDirective.setValue(value));
    }

    public ObservableList<TerminalViewModel> getDistributionCodeTerminals() {
        return distributionCodeTerminals.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> distributionCodeTerminalsProperty() {
        return distributionCodeTerminals;
    }

    /**
     * Holds TerminalViewModel items, a different type from the ApplicationTerminal items in
     * userTerminals, so the two lists are not interchangeable.
     */
    public void setDistributionCodeTerminals(ObservableList<TerminalViewModel> value) {
        Platform.runLater(() -> distributionCodeTerminals.setValue(value));
    }

    public ObservableList<DistributionCodeViewModel> getDistributionCodes() {
        return distributionCodes.getValue();
    }

    public Property<ObservableList<DistributionCodeViewModel>> distributionCodesProperty() {
        return distributionCodes;
    }

    public void setDistributionCodes(ObservableList<DistributionCodeViewModel> value) {
        Platform.runLater(() -> distributionCodes.setValue(value));
    }

    public ObservableList<OrgpolicyCollectionViewModel> getSeries() {
        return series.getValue();
    }

    public Property<ObservableList<OrgpolicyCollectionViewModel>> seriesProperty() {
        return series;
    }

    public void setSeries(ObservableList<OrgpolicyCollectionViewModel> value) {
        Platform.runLater(() -> series.setValue(value));
    }

    public ObservableList<OrgpolicyCollectionViewModel> getCompilations() {
        return compilations.getValue();
    }

    public Property<ObservableList<OrgpolicyCollectionViewModel>> compilationsProperty() {
        return compilations;
    }

    public void setCompilations(ObservableList<OrgpolicyCollectionViewModel> value) {
        Platform.runLater(() -> compilations.setValue(value));
    }

    /**
     * Unlike the other lists, this one holds PolicyUserProgressDto objects from the API package
     * directly rather than view models.
     */
    public ObservableList<PolicyUserProgressDto> getUserProgress() {
        return userProgress.getValue();
    }

    public Property<ObservableList<PolicyUserProgressDto>> userProgressProperty() {
        return userProgress;
    }

    public void setUserProgress(ObservableList<PolicyUserProgressDto> value) {
        Platform.runLater(() -> userProgress.setValue(value));
    }

    public ObservableList<OrganizationViewModel> getHoldingOrganizations() {
        return holdingOrganizations.getValue();
    }

    /**
     * Returns the property object, the same role the methods ending in Property play for the other
     * fields, so bindings and listeners attach here.
     */
    public Property<ObservableList<OrganizationViewModel>> holdingOrganizations() {
        return holdingOrganizations;
    }

    /**
     * Like the other setters, it replaces the whole list on the FX thread; listeners added to the
     * previous list instance will not see later data.
     */
    public void setHoldingOrganizations(ObservableList<OrganizationViewModel> value) {
        Platform.runLater(() -> holdingOrganizations.setValue(value));
    }
}
