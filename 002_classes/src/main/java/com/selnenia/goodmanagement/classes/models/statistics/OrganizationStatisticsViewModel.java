/*
 * Groups the statistics of one organization: an organization property and an observable list of
 * StatisticViewModel entries that starts empty, each with plain get and set methods and an
 * accessor for binding.
 */
package com.selnenia.goodmanagement.classes.models.statistics;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class OrganizationStatisticsViewModel {

    private final Property<OrganizationViewModel> organization =
            new SimpleObjectProperty<>();
    private final Property<ObservableList<StatisticViewModel>> statistics =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public OrganizationViewModel getOrganization() {
        return organization.getValue();
    }

    public Property<OrganizationViewModel> organizationProperty() {
        return organization;
    }

    /**
     * The parameter shadows the field, so this. is what makes the call reach the property and not
     * the argument.
     */
    public void setOrganization(OrganizationViewModel organization) {
        this.organization.setValue(organization);
    }

    public ObservableList<StatisticViewModel> getStatistics() {
        return statistics.getValue();
    }

    public Property<ObservableList<StatisticViewModel>> statisticsProperty() {
        return statistics;
    }

    /**
     * Replaces the list object; listeners attached to the previous list no longer see changes
     * after this call.
     */
    public void setStatistics(ObservableList<StatisticViewModel> statistics) {
        this.statistics.setValue(statistics);
    }

}
