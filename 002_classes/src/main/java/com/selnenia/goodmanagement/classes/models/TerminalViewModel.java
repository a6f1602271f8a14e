/*
 * Holds one terminal of an organizational tree as a set of JavaFX properties, so views can bind to
 * each value and hear when it changes. For each value, the getter, the setter and the property
 * accessor all reach the same backing property object. Terminals link upward through a parent
 * property and downward through a children list, and the class keeps the two apart: setting a
 * parent does not add to that parent's children, and adding a child does not set its parent.
 * convertToList walks the children downward to give a flat, name-sorted list of a subtree.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.api.enums.DisplayRelationships;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionsViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionsViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;

/**
 * Several properties start with a default instead of null, noted where each is declared, so a
 * freshly built instance can be shown before any setter runs.
 */
public class TerminalViewModel {

    //region Поля и свойства

    private final IntegerProperty id = new SimpleIntegerProperty();

    public final int getId() {
        return id.get();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public final void setId(int value) {
        id.set(value);
    }

    /**
     * Full name, used by toString, as the fallback of getDisplayName and as the sort key in
     * convertToList.
     */
    private final StringProperty name = new SimpleStringProperty();

    public final String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public final void setName(String value) {
        name.set(value);
    }

    /**
     * Optional shorter label that getDisplayName prefers over name whenever it holds non-blank
     * text.
     */
    private final StringProperty shortName = new SimpleStringProperty();

    public final String getShortName() {
        return shortName.get();
    }

    public StringProperty shortNameProperty() {
        return shortName;
    }

    public final void setShortName(String value) {
        shortName.set(value);
    }

    private final StringProperty subUnitName = new SimpleStringProperty();

    public final String getSubUnitName() {
        return subUnitName.get();
    }

    public StringProperty subUnitNameProperty() {
        return subUnitName;
    }

    public final void setSubUnitName(String value) {
        subUnitName.set(value);
    }

    private final StringProperty shortSubUnitName = new SimpleStringProperty();

    public final String getShortSubUnitName() {
        return shortSubUnitName.get();
    }

    public StringProperty shortSubUnitNameProperty() {
        return shortSubUnitName;
    }

    public final void setShortSubUnitName(String value) {
        shortSubUnitName.set(value);
    }

    private final Property<UserViewModel> user = new SimpleObjectProperty<>();

    public final UserViewModel getUser() {
        return user.getValue();
    }

    public Property<UserViewModel> userProperty() {
        return user;
    }

    public final void setUser(UserViewModel value) {
        user.setValue(value);
    }

    /**
     * Upward link, starting null. It is not tied to the parent's children list, so both sides must
     * be set by the caller for the tree to stay consistent.
     */
    private final Property<TerminalViewModel> parent = new SimpleObjectProperty<>();

    public final TerminalViewModel getParent() {
        return parent.getValue();
    }

    public Property<TerminalViewModel> parentProperty() {
        return parent;
    }

    public final void setParent(TerminalViewModel value) {
        parentProperty().setValue(value);
    }

    /**
     * Starts with its own new PermissionsViewModel, so getPermissions returns an object without
     * any setup, unless setPermissions(null) is called later.
     */
    private final Property<PermissionsViewModel> permissions = new SimpleObjectProperty<PermissionsViewModel>(new PermissionsViewModel());

    public final PermissionsViewModel getPermissions() {
        return permissions.getValue();
    }

    public Property<PermissionsViewModel> permissionsProperty() {
        return permissions;
    }

    public final void setPermissions(PermissionsViewModel value) {
        permissions.setValue(value);
    }

    /**
     * Starts with its own new HoldingPermissionsViewModel for the same reason as permissions.
     */
    private final Property<HoldingPermissionsViewModel> holdingPermissions = new SimpleObjectProperty<HoldingPermissionsViewModel>(new HoldingPermissionsViewModel());

    public final HoldingPermissionsViewModel getHoldingPermissions() {
        return holdingPermissions.getValue();
    }

    public Property<HoldingPermissionsViewModel> holdingPermissionsProperty() {
        return holdingPermissions;
    }

    public final void setHoldingPermissions(HoldingPermissionsViewModel value) {
        holdingPermissions.setValue(value);
    }

    /**
     * Starts null, so readers of getColor must handle the unset case.
     */
    private final Property<Color> color = new SimpleObjectProperty<>(null);

    public final Color getColor() {
        return color.getValue();
    }

    public Property<Color> colorProperty() {
        return color;
    }

    public final void setColor(Color value) {
        color.setValue(value);
    }

    /**
     * Defaults to true, alongside subjectPosition defaulting to Vertical.
     */
    private final BooleanProperty showSubjects = new SimpleBooleanProperty(true);

    public final boolean isShowSubjects() {
        return showSubjects.get();
    }

    public BooleanProperty showSubjectsProperty() {
        return showSubjects;
    }

    public final void setShowSubjects(boolean value) {
        showSubjects.set(value);
    }

    private final Property<SubjectsPosition> subjectPosition = new SimpleObjectProperty<>(SubjectsPosition.Vertical);

    public final SubjectsPosition getSubjectPosition() {
        return subjectPosition.getValue();
    }

    public Property<SubjectsPosition> subjectPositionProperty() {
        return subjectPosition;
    }

    public final void setSubjectPosition(SubjectsPosition value) {
        subjectPosition.setValue(value);
    }

    /**
     * The list sits inside an object property: setChildren swaps in a different list and notifies
     * listeners of the property, while listeners added to the old list hear nothing about the new
     * one. It starts as an empty observable list, so convertToList can iterate it at once, but it
     * cannot iterate a null set here.
     */
    private final Property<ObservableList<TerminalViewModel>> children = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public final ObservableList<TerminalViewModel> getChildren() {
        return children.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> childrenProperty() {
        return children;
    }

    public final void setChildren(ObservableList<TerminalViewModel> value) {
        children.setValue(value);
    }

    /**
     * Wrapped like children: a replaceable list that starts empty.
     */
    private final Property<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public final ObservableList<StatisticViewModel> getStatistics() {
        return statistics.getValue();
    }

    public Property<ObservableList<StatisticViewModel>> statisticsProperty() {
        return statistics;
    }

    public final void setStatistics(ObservableList<StatisticViewModel> value) {
        statistics.setValue(value);
    }

    /**
     * Wrapped like children: a replaceable list that starts empty.
     */
    private final Property<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public final ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives.getValue();
    }

    public Property<ObservableList<ObjectiveViewModel>> objectivesProperty() {
        return objectives;
    }

    public final void setObjectives(ObservableList<ObjectiveViewModel> value) {
        objectives.setValue(value);
    }

    /**
     * Starts null until an organization is assigned.
     */
    private final Property<OrganizationViewModel> organization = new SimpleObjectProperty<>(null);

    public final OrganizationViewModel getOrganization() {
        return organization.getValue();
    }

    public Property<OrganizationViewModel> organizationProperty() {
        return organization;
    }

    public final void setOrganization(OrganizationViewModel value) {
        organization.setValue(value);
    }

    /**
     * Wrapped like children: a replaceable list that starts empty.
     */
    private final Property<ObservableList<DirectiveViewModel>> directives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public final ObservableList<DirectiveViewModel> getDirectives() {
        return directives.getValue();
    }

    public Property<ObservableList<DirectiveViewModel>> directivesProperty() {
        return directives;
    }

    public void setDirectives(ObservableList<DirectiveViewModel> value) {
        directivesProperty().setValue(value);
    }

    private final StringProperty perfectPicture = new SimpleStringProperty();

    public final String getPerfectPicture() {
        return perfectPicture.getValue();
    }

    public StringProperty perfectPictureProperty() {
        return perfectPicture;
    }

    public final void setPerfectPicture(String value) {
        perfectPicture.setValue(value);
    }

    private final StringProperty valuableEndProduct = new SimpleStringProperty();

    public final String getValuableEndProduct() {
        return valuableEndProduct.getValue();
    }

    public StringProperty valuableEndProductProperty() {
        return valuableEndProduct;
    }

    public final void setValuableEndProduct(String value) {
        valuableEndProduct.setValue(value);
    }

    /**
     * Starts null until a level is assigned.
     */
    private final Property<TerminalLevelViewModel> level = new SimpleObjectProperty<>(null);

    public final TerminalLevelViewModel getLevel() {
        return level.getValue();
    }

    public Property<TerminalLevelViewModel> levelProperty() {
        return level;
    }

    public final void setLevel(TerminalLevelViewModel value) {
        level.setValue(value);
    }

    /**
     * Defaults to Active.
     */
    private final Property<TerminalState> state = new SimpleObjectProperty<>(TerminalState.Active);

    public final TerminalState getState() {
        return state.getValue();
    }

    public Property<TerminalState> stateProperty() {
        return state;
    }

    public final void setState(TerminalState value) {
        state.setValue(value);
    }

    /**
     * A primitive int property behind a boxed Integer API: getOrder never returns null and starts
     * at 0, and setOrder(null) is stored as 0 because IntegerProperty.setValue turns null into
     * zero.
     */
    private final IntegerProperty order = new SimpleIntegerProperty();

    public final Integer getOrder() {
        return order.getValue();
    }

    public IntegerProperty orderProperty() {
        return order;
    }

    public final void setOrder(Integer value) {
        order.setValue(value);
    }

    /**
     * Defaults to Scheme.
     */
    private final Property<DisplayRelationships> displayRelationships = new SimpleObjectProperty<>(DisplayRelationships.Scheme);

    public final DisplayRelationships getDisplayRelationships() {
        return displayRelationships.getValue();
    }

    public Property<DisplayRelationships> displayRelationshipsProperty() {
        return displayRelationships;
    }

    public final void setDisplayRelationships(DisplayRelationships value) {
        displayRelationships.setValue(value);
    }

    /**
     * Uses shortName only when it holds something other than whitespace. Because isBlank treats "
     * " as empty, a short name of two spaces falls back to name, and the result is null if name is
     * also unset.
     */
    public String getDisplayName() {
        return getShortName() != null && !getShortName().isBlank() ?
                getShortName() :
                getName();
    }

    @Override
    public String toString() {
        // Gives the full name rather than the display name, and null when no name is set.
        return getName();
    }

    //endregion

    //region Переопределяемые методы

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain TerminalViewModel.
        if (o == null || getClass() != o.getClass()) return false;
        TerminalViewModel that = (TerminalViewModel) o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    //endregion

    //region Функции

    public List<TerminalViewModel> convertToList() {
        // Returns a new ArrayList with this terminal and every descendant reachable through
        // children, gathered depth first and then sorted by name. Each recursive call sorts its
        // own sublist, but only the final sort here sets the order. Example: root B with children
        // C and A, where A has child D. A's call gives [A, D] and C's gives [C]. This level
        // collects [B, A, D, C] and sorts it to [A, B, C, D].
        var result = new ArrayList<TerminalViewModel>();

        result.add(this);

        // The children links must form a tree. A terminal listed under two parents is added twice,
        // and a cycle back to an ancestor recurses without end.
        for (var child : getChildren()) {
            result.addAll(child.convertToList());
        }

        // Comparator.comparing uses natural String order, which is case-sensitive, so "Zeta" sorts
        // before "alpha". It throws NullPointerException if any terminal in the subtree has a null
        // name, and the order property plays no part.
        result.sort(Comparator.comparing(TerminalViewModel::getName));

        return result;
    }

    //endregion
}
