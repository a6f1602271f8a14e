/*
 * Describes one tracked statistic for a JavaFX UI: its identity and text, its responsible and
 * creator terminals, its organization, dates, status, the maxOy and minOy values and the weekly
 * entries that carry its numbers. Each field is an observable property with a getter, a setter and
 * an accessor for binding, so controls and listeners see every change. The weekly list starts
 * empty and holds WeeklyStatisticsViewModel objects, which can point back here and hold daily
 * entries. Unset values follow the JavaFX defaults: null for objects, text and dates, 0 or 0.0 for
 * numbers and false for flags.
 */
package com.selnenia.goodmanagement.classes.models.statistics;

import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.StatisticType;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class StatisticViewModel {

    private final IntegerProperty id =
            new SimpleIntegerProperty();
    private final StringProperty name =
            new SimpleStringProperty();
    private final Property<StatisticType> type =
            new SimpleObjectProperty<>();
    private final StringProperty description =
            new SimpleStringProperty();
    private final BooleanProperty reversed =
            new SimpleBooleanProperty();
    private final BooleanProperty responsibleCanEditQuota =
            new SimpleBooleanProperty();
    /**
     * Responsible and creator both hold TerminalViewModel references; nothing here stops them from
     * pointing to the same object or staying null.
     */
    private final Property<TerminalViewModel> responsible =
            new SimpleObjectProperty<>();
    private final Property<TerminalViewModel> creator =
            new SimpleObjectProperty<>();
    /**
     * Adding entries to this list does not set the back-reference held by each weekly entry; the
     * two links are set separately.
     */
    private final Property<ObservableList<WeeklyStatisticsViewModel>> weekly =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<LocalDate> created =
            new SimpleObjectProperty<>();
    private final Property<OrganizationViewModel> organization =
            new SimpleObjectProperty<>();
    /**
     * maxOy and minOy are independent properties; nothing here keeps the minimum at or below the
     * maximum.
     */
    private final DoubleProperty maxOy =
            new SimpleDoubleProperty();
    private final DoubleProperty minOy =
            new SimpleDoubleProperty();
    /**
     * Starts false explicitly, the same value SimpleBooleanProperty would give; icoOrdinal below
     * starts at 0.
     */
    private final BooleanProperty ico =
            new SimpleBooleanProperty(false);
    private final IntegerProperty icoOrdinal =
            new SimpleIntegerProperty();
    /**
     * firstWeekend and lastWeekend are separate LocalDate properties with no ordering check
     * between them.
     */
    private final Property<LocalDate> firstWeekend =
            new SimpleObjectProperty<>();
    private final Property<LocalDate> lastWeekend =
            new SimpleObjectProperty<>();
    private final Property<StatisticStatus> status =
            new SimpleObjectProperty<>();

    public int getId() {
        return id.get();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public void setId(int value) {
        id.set(value);
    }

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String value) {
        name.set(value);
    }

    public StatisticType getType() {
        return type.getValue();
    }

    public Property<StatisticType> typeProperty() {
        return type;
    }

    public void setType(StatisticType value) {
        typeProperty().setValue(value);
    }

    public String getDescription() {
        return description.get();
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public void setDescription(String value) {
        description.set(value);
    }

    public boolean isReversed() {
        return reversed.get();
    }

    public BooleanProperty reversedProperty() {
        return reversed;
    }

    public void setReversed(boolean value) {
        reversedProperty().set(value);
    }

    public boolean isResponsibleCanEditQuota() {
        return responsibleCanEditQuota.get();
    }

    public BooleanProperty responsibleCanEditQuotaProperty() {
        return responsibleCanEditQuota;
    }

    public void setResponsibleCanEditQuota(boolean value) {
        responsibleCanEditQuotaProperty().set(value);
    }

    public TerminalViewModel getResponsible() {
        return responsible.getValue();
    }

    public Property<TerminalViewModel> responsibleProperty() {
        return responsible;
    }

    public void setResponsible(TerminalViewModel value) {
        responsibleProperty().setValue(value);
    }

    public TerminalViewModel getCreator() {
        return creator.getValue();
    }

    public Property<TerminalViewModel> creatorProperty() {
        return creator;
    }

    public void setCreator(TerminalViewModel value) {
        creator.setValue(value);
    }

    public ObservableList<WeeklyStatisticsViewModel> getWeekly() {
        return weekly.getValue();
    }

    public Property<ObservableList<WeeklyStatisticsViewModel>> weeklyProperty() {
        return weekly;
    }

    public void setWeekly(ObservableList<WeeklyStatisticsViewModel> value) {
        // Replaces the list object, so listeners attached to the old list miss later edits.
        weekly.setValue(value);
    }

    public LocalDate getCreated() {
        return created.getValue();
    }

    public Property<LocalDate> createdProperty() {
        return created;
    }

    public void setCreated(LocalDate value) {
        created.setValue(value);
    }

    public OrganizationViewModel getOrganization() {
        return organization.getValue();
    }

    public Property<OrganizationViewModel> organizationProperty() {
        return organization;
    }

    public void setOrganization(OrganizationViewModel value) {
        this.organization.setValue(value);
    }

    public Double getMaxOy() {
        // getValue boxes the stored double, so this never returns null; with no prior call to
        // setMaxOy it returns 0.0.
        return maxOy.getValue();
    }

    public DoubleProperty maxOyProperty() {
        return maxOy;
    }

    /**
     * Because this goes through setValue and not set, a null argument is stored as 0.0 instead of
     * throwing NullPointerException; for example setMaxOy(null) followed by getMaxOy() returns
     * 0.0.
     */
    public void setMaxOy(Double value) {
        maxOy.setValue(value);
    }

    public Double getMinOy() {
        return minOy.getValue();
    }

    public DoubleProperty minOyProperty() {
        return minOy;
    }

    /**
     * Same null handling as setMaxOy: a null argument becomes 0.0.
     */
    public void setMinOy(Double value) {
        minOy.setValue(value);
    }

    public boolean isIco() {
        return ico.get();
    }

    public BooleanProperty icoProperty() {
        return ico;
    }

    public void setIco(boolean value) {
        ico.set(value);
    }

    public int getIcoOrdinal() {
        return icoOrdinal.get();
    }

    public IntegerProperty icoOrdinalProperty() {
        return icoOrdinal;
    }

    public void setIcoOrdinal(int value) {
        icoOrdinalProperty().set(value);
    }

    public LocalDate getFirstWeekend() {
        return firstWeekend.getValue();
    }

    public Property<LocalDate> firstWeekendProperty() {
        return firstWeekend;
    }

    public void setFirstWeekend(LocalDate value) {
        firstWeekendProperty().setValue(value);
    }

    public LocalDate getLastWeekend() {
        return lastWeekend.getValue();
    }

    public Property<LocalDate> lastWeekendProperty() {
        return lastWeekend;
    }

    public void setLastWeekend(LocalDate value) {
        lastWeekendProperty().setValue(value);
    }

    public StatisticStatus getStatus() {
        return status.getValue();
    }

    public Property<StatisticStatus> statusProperty() {
        return status;
    }

    public void setStatus(StatisticStatus value) {
        statusProperty().setValue(value);
    }

    /**
     * Returns the current value of the name property as the text form of this statistic.
     */
    @Override
    public String toString() {
        return getName();
    }
}
