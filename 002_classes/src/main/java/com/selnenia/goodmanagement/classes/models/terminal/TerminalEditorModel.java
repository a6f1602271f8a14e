/*
 * Holds the editable state of one management unit as JavaFX properties, so editor controls can
 * bind to them and react to changes instead of copying values in and out. Each value has a plain
 * getter and setter that read or write the property, plus an accessor that hands out the property
 * itself for binding and listeners. The class has no logic or validation: setters store whatever
 * they receive, including null. Defaults come from the field initializers, so a new model already
 * has permissions objects, subjects shown, a vertical layout, an active state and scheme display.
 */
package com.selnenia.goodmanagement.classes.models.terminal;

import com.selnenia.goodmanagement.api.enums.DisplayRelationships;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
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
import javafx.scene.paint.Color;

/**
 * Модель редактора единицы управления.
 */
public class TerminalEditorModel {
    /**
     * Свойство: Идентификатор объекта.
     */
    private final IntegerProperty id = new SimpleIntegerProperty();

    /**
     * Reads 0 until setId is called, because SimpleIntegerProperty starts at zero, so a fresh
     * model reports 0 here.
     */
    public int getId() {
        return id.get();
    }

    /**
     * The returned property is the live field itself, so binding a control to it makes later setId
     * calls and edits in the control change the same value.
     */
    public IntegerProperty idProperty() {
        return id;
    }

    /**
     * Under JavaFX rules, set throws a RuntimeException while the property is bound with bind(),
     * and listeners are notified only when the new int differs from the old one; the other setters
     * here behave the same way when bound.
     */
    public void setId(int id) {
        this.id.set(id);
    }

    /**
     * Свойство: Наименование единицы управления.
     */
    private final StringProperty name = new SimpleStringProperty();

    /**
     * Returns null, not an empty string, until a name is set, because SimpleStringProperty starts
     * out null, as do the other text properties here.
     */
    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    /**
     * String properties compare old and new text with equals, so setting the same text again fires
     * no change event.
     */
    public void setName(String name) {
        this.name.set(name);
    }

    /**
     * Свойство: Краткое наименование единицы управления.
     */
    private final StringProperty shortName = new SimpleStringProperty();

    public String getShortName() {
        return shortName.get();
    }

    public StringProperty shortNameProperty() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName.set(shortName);
    }

    /**
     * Свойство: Краткое наименование подчиненных единиц управления.
     */
    private final StringProperty shortSubUnitName = new SimpleStringProperty();

    public String getShortSubUnitName() {
        return shortSubUnitName.get();
    }

    public StringProperty shortSubUnitNameProperty() {
        return shortSubUnitName;
    }

    public void setShortSubUnitName(String shortSubUnitName) {
        this.shortSubUnitName.set(shortSubUnitName);
    }

    /**
     * Свойство: Наименование подчиненных единиц управления.
     */
    private final StringProperty subUnitName = new SimpleStringProperty();

    public String getSubUnitName() {
        return subUnitName.get();
    }

    public StringProperty subUnitNameProperty() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName.set(subUnitName);
    }

    /**
     * Свойство: Вышестоящая единица управления.
     */
    private final Property<TerminalViewModel> parent = new SimpleObjectProperty<>();

    /**
     * Null until setParent is called; the model only stores the reference.
     */
    public TerminalViewModel getParent() {
        return parent.getValue();
    }

    public Property<TerminalViewModel> parentProperty() {
        return parent;
    }

    /**
     * Object properties compare by reference, so passing an equal but distinct TerminalViewModel
     * still fires change listeners, while passing the same instance does not.
     */
    public void setParent(TerminalViewModel parent) {
        this.parent.setValue(parent);
    }

    /**
     * Свойство: Разрешения.
     */
    private final Property<PermissionsViewModel> permissions = new SimpleObjectProperty<>(new PermissionsViewModel());

    /**
     * Each model starts with its own new PermissionsViewModel, so this is non-null unless
     * setPermissions(null) is called.
     */
    public PermissionsViewModel getPermissions() {
        return permissions.getValue();
    }

    public Property<PermissionsViewModel> permissionsProperty() {
        return permissions;
    }

    /**
     * Replaces the whole object; listeners on permissionsProperty see the swap, but listeners
     * attached to the previous object stay with that object.
     */
    public void setPermissions(PermissionsViewModel permissions) {
        this.permissions.setValue(permissions);
    }

    /**
     * Свойство: Разрешения холдинга.
     */
    private final Property<HoldingPermissionsViewModel> holdingPermissions = new SimpleObjectProperty<>(new HoldingPermissionsViewModel());

    /**
     * Like permissions, this starts as a fresh HoldingPermissionsViewModel per model, separate
     * from the object held in permissions.
     */
    public HoldingPermissionsViewModel getHoldingPermissions() {
        return holdingPermissions.getValue();
    }

    public Property<HoldingPermissionsViewModel> holdingPermissionsProperty() {
        return holdingPermissions;
    }

    public void setHoldingPermissions(HoldingPermissionsViewModel holdingPermissions) {
        this.holdingPermissions.setValue(holdingPermissions);
    }

    /**
     * Свойство: Цвет блока схемы структуры организации.
     */
    private final Property<Color> color = new SimpleObjectProperty<>(null);

    /**
     * Null by default, so code that paints the scheme block from this value has to handle a
     * missing color.
     */
    public Color getColor() {
        return color.getValue();
    }

    public Property<Color> colorProperty() {
        return color;
    }

    public void setColor(Color color) {
        this.color.setValue(color);
    }

    /**
     * Свойство: Отображать сотрудников.
     */
    private final BooleanProperty showSubjects = new SimpleBooleanProperty(true);

    /**
     * Starts true, so a new unit shows its employees until this is switched off.
     */
    public boolean isShowSubjects() {
        return showSubjects.get();
    }

    public BooleanProperty showSubjectsProperty() {
        return showSubjects;
    }

    public void setShowSubjects(boolean showSubjects) {
        this.showSubjects.set(showSubjects);
    }

    /**
     * Свойство: Расположение подчинённых единиц управления.
     */
    private final Property<SubjectsPosition> subjectsPosition = new SimpleObjectProperty<>(SubjectsPosition.Vertical);

    /**
     * Starts as SubjectsPosition.Vertical rather than null, so readers get a value without a null
     * check unless null is set explicitly.
     */
    public SubjectsPosition getSubjectsPosition() {
        return subjectsPosition.getValue();
    }

    public Property<SubjectsPosition> subjectsPositionProperty() {
        return subjectsPosition;
    }

    public void setSubjectsPosition(SubjectsPosition subjectsPosition) {
        this.subjectsPosition.setValue(subjectsPosition);
    }

    /**
     * Свойство: Уровень руководства.
     */
    private final Property<TerminalLevelViewModel> level = new SimpleObjectProperty<>();

    /**
     * Null until a level is chosen; unlike the position and state, it has no default.
     */
    public TerminalLevelViewModel getLevel() {
        return level.getValue();
    }

    public Property<TerminalLevelViewModel> levelProperty() {
        return level;
    }

    public void setLevel(TerminalLevelViewModel level) {
        this.level.setValue(level);
    }

    /**
     * Свойство: Идеальная картина.
     */
    private final StringProperty perfectPicture = new SimpleStringProperty();

    /**
     * getValue on a StringProperty returns the same value as get, so both styles used in this
     * class read the field alike.
     */
    public String getPerfectPicture() {
        return perfectPicture.getValue();
    }

    public StringProperty perfectPictureProperty() {
        return perfectPicture;
    }

    public void setPerfectPicture(String perfectPicture) {
        this.perfectPicture.setValue(perfectPicture);
    }

    /**
     * Свойство: Ценный конечный продукт.
     */
    private final StringProperty valuableEndProduct = new SimpleStringProperty();

    public String getValuableEndProduct() {
        return valuableEndProduct.getValue();
    }

    public StringProperty valuableEndProductProperty() {
        return valuableEndProduct;
    }

    public void setValuableEndProduct(String valuableEndProduct) {
        this.valuableEndProduct.setValue(valuableEndProduct);
    }

    /**
     * Свойство: Текущее состояние единицы управления.
     */
    private final Property<TerminalState> state = new SimpleObjectProperty<>(TerminalState.Active);

    /**
     * Starts as TerminalState.Active, so a newly created model is active before any state is
     * loaded.
     */
    public TerminalState getState() {
        return state.getValue();
    }

    public Property<TerminalState> stateProperty() {
        return state;
    }

    public void setState(TerminalState state) {
        this.state.setValue(state);
    }

    /**
     * Свойство: Способ отображения взаимосвязей между подчиненными единицами управления.
     */
    private final Property<DisplayRelationships> displayRelationships = new SimpleObjectProperty<>(DisplayRelationships.Scheme);

    /**
     * Starts as DisplayRelationships.Scheme, the layout used until another one is set.
     */
    public DisplayRelationships getDisplayRelationships() {
        return displayRelationships.getValue();
    }

    public Property<DisplayRelationships> displayRelationshipsProperty() {
        return displayRelationships;
    }

    public void setDisplayRelationships(DisplayRelationships displayRelationships) {
        this.displayRelationships.setValue(displayRelationships);
    }
}
