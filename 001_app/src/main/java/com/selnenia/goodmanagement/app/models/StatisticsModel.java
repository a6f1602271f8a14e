/*
 * Holds the state of the statistics screen as JavaFX properties: the terminal and organization
 * lists and selections, the shown section, the statistics lists, the chosen and the compared
 * statistic, a pair of LocalDate values, the organization settings and an error text. Each value
 * has a plain getter that reads at once, a property accessor for binding or listening, and a
 * setter that hands the change to Platform.runLater. Writes made through a setter from any thread
 * therefore reach listeners on the JavaFX Application Thread. Only the constructor writes
 * synchronously, filling the user terminals, selected terminal and selected organization.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.app.views.StatisticsView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import java.time.LocalDate;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class StatisticsModel implements IModel {

    /**
     * List-valued properties start with an empty observable list rather than null, so a view can
     * bind to them before any data arrives. Setters later swap the whole list object, so listeners
     * should watch the property and not only the first list.
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Selections start as null, meaning nothing is chosen until the constructor or a setter fills
     * them.
     */
    private final Property<ApplicationTerminal> selectedTerminal =
            new SimpleObjectProperty<>(null);
    private final Property<OrganizationViewModel> selectedOrganization =
            new SimpleObjectProperty<>(null);
    private final Property<ObservableList<OrganizationViewModel>> organizations =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * The section starts at StatisticsView.StatisticsSection.ICO, the only property here with a
     * default that is neither null nor a list.
     */
    private final Property<StatisticsView.StatisticsSection> section =
            new SimpleObjectProperty<>(StatisticsView.StatisticsSection.ICO);
    /**
     * Error text for the view to show; it is null until set.
     */
    private final StringProperty exceptionMessage =
            new SimpleStringProperty();
    private final Property<OrganizationSettingsViewModel> organizationSettings =
            new SimpleObjectProperty<>();
    private final Property<ObservableList<StatisticViewModel>> statistics =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<StatisticViewModel> selectedStatistic =
            new SimpleObjectProperty<>();
    /**
     * Kept apart from selectedStatistic; each is set on its own and either may be null.
     */
    private final Property<StatisticViewModel> selectedComparedStatistic =
            new SimpleObjectProperty<>();
    /**
     * Both dates are null until set; nothing in this class relates firstWeekend to lastWeekend.
     */
    private final Property<LocalDate> firstWeekend =
            new SimpleObjectProperty<>();
    private final Property<LocalDate> lastWeekend =
            new SimpleObjectProperty<>();
    private final Property<ObservableList<TerminalViewModel>> terminals =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<OrganizationViewModel>> holdingOrganizations =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Writes the three values directly instead of through the runLater setters, so they can be
     * read at once after construction, before the JavaFX thread has run anything. Passing null for
     * the list replaces the default empty list with null.
     */
    public StatisticsModel(ObservableList<ApplicationTerminal> userTerminals,
                           ApplicationTerminal selectedTerminal,
                           OrganizationViewModel selectedOrganization) {
        this.userTerminals.setValue(userTerminals);
        this.selectedTerminal.setValue(selectedTerminal);
        this.selectedOrganization.setValue(selectedOrganization);
    }

    /**
     * Reads the current value immediately; a value passed to a setter a moment earlier may not be
     * visible yet.
     */
    public ObservableList<ApplicationTerminal> getUserTerminals() {
        return userTerminals.getValue();
    }

    /**
     * Exposed so views can bind to the property; a bidirectional binding lets the view write
     * without going through the deferred setter.
     */
    public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty() {
        return userTerminals;
    }

    /**
     * Posts the change to the JavaFX Application Thread. Runnables run in the order posted, so
     * setUserTerminals followed by setSelectedTerminal is applied in that order. Platform.runLater
     * throws IllegalStateException if the JavaFX toolkit is not running.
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

    public void setSelectedTerminal(ApplicationTerminal selectedTerminal) {
        Platform.runLater(() -> this.selectedTerminal.setValue(selectedTerminal));
    }

    public OrganizationViewModel getSelectedOrganization() {
        return selectedOrganization.getValue();
    }

    public Property<OrganizationViewModel> selectedOrganizationProperty() {
        return selectedOrganization;
    }

    public void setSelectedOrganization(OrganizationViewModel selectedOrganization) {
        Platform.runLater(() -> this.selectedOrganization.setValue(selectedOrganization));
    }

    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }

    public void setOrganizations(ObservableList<OrganizationViewModel> organizations) {
        Platform.runLater(() -> this.organizations.setValue(organizations));
    }

    public StatisticsView.StatisticsSection getSection() {
        return section.getValue();
    }

    public Property<StatisticsView.StatisticsSection> sectionProperty() {
        return section;
    }

    /**
     * Setting the same enum constant again notifies no listener, because the property fires only
     * when the stored reference changes.
     */
    public void setSection(StatisticsView.StatisticsSection section) {
        Platform.runLater(() -> this.section.setValue(section));
    }

    public String getExceptionMessage() {
        return exceptionMessage.getValue();
    }

    public StringProperty exceptionMessageProperty() {
        return exceptionMessage;
    }

    /**
     * Because the write is deferred, calling getExceptionMessage right after this returns the old
     * text until the posted task has run.
     */
    public void setExceptionMessage(String exceptionMessage) {
        Platform.runLater(() -> this.exceptionMessage.setValue(exceptionMessage));
    }

    public OrganizationSettingsViewModel getOrganizationSettings() {
        return organizationSettings.getValue();
    }

    public Property<OrganizationSettingsViewModel> organizationSettingsProperty() {
        return organizationSettings;
    }

    public void setOrganizationSettings(OrganizationSettingsViewModel organizationSettings) {
        Platform.runLater(() -> this.organizationSettings.setValue(organizationSettings));
    }

    public ObservableList<StatisticViewModel> getStatistics() {
        return statistics.getValue();
    }

    public Property<ObservableList<StatisticViewModel>> statisticsProperty() {
        return statistics;
    }

    /**
     * Replaces the whole list; an empty list clears what is shown, and listeners registered only
     * on the old list object see no change.
     */
    public void setStatistics(ObservableList<StatisticViewModel> statistics) {
        Platform.runLater(() -> this.statistics.setValue(statistics));
    }

    public StatisticViewModel getSelectedStatistic() {
        return selectedStatistic.getValue();
    }

    public Property<StatisticViewModel> selectedStatisticProperty() {
        return selectedStatistic;
    }

    public void setSelectedStatistic(StatisticViewModel selectedStatistic) {
        Platform.runLater(() -> this.selectedStatistic.setValue(selectedStatistic));
    }

    public StatisticViewModel getSelectedComparedStatistic() {
        return selectedComparedStatistic.getValue();
    }

    public Property<StatisticViewModel> selectedComparedStatisticProperty() {
        return selectedComparedStatistic;
    }

    public void setSelectedComparedStatistic(StatisticViewModel selectedComparedStatistic) {
        Platform.runLater(() -> this.selectedComparedStatistic.setValue(selectedComparedStatistic));
    }

    public LocalDate getFirstWeekend() {
        return firstWeekend.getValue();
    }

    public Property<LocalDate> firstWeekendProperty() {
        return firstWeekend;
    }

    public void setFirstWeekend(LocalDate firstWeekend) {
        Platform.runLater(() -> this.firstWeekend.setValue(firstWeekend));
    }

    public LocalDate getLastWeekend() {
        return lastWeekend.getValue();
    }

    public Property<LocalDate> lastWeekendProperty() {
        return lastWeekend;
    }

    public void setLastWeekend(LocalDate lastWeekend) {
        Platform.runLater(() -> this.lastWeekend.setValue(lastWeekend));
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public void setTerminals(ObservableList<TerminalViewModel> terminals) {
        Platform.runLater(() -> this.terminals.setValue(terminals));
    }

    public ObservableList<OrganizationViewModel> getHoldingOrganizations() {
        return holdingOrganizations.getValue();
    }

    /**
     * Property accessor for holdingOrganizations; unlike the others its name has no Property
     * suffix, so binding code must call holdingOrganizations().
     */
    public Property<ObservableList<OrganizationViewModel>> holdingOrganizations() {
        return holdingOrganizations;
    }

    public void setHoldingOrganizations(ObservableList<OrganizationViewModel> holdingOrganizations) {
        Platform.runLater(() -> this.holdingOrganizations.setValue(holdingOrganizations));
    }
}
