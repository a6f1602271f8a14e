/*
 * A compact 32-pixel row for MFXCombo popups, showing a 16-pixel circular avatar and the user's
 * text as produced by the combo's converter. It is an HBox implementing the virtualized Cell
 * interface: updateItem and updateIndex feed the data and index properties. The avatar, header and
 * label bind to data, while selected binds to a comparison of the combo's selected index with
 * index, and a listener turns that into the selected pseudo class. A primary mouse press writes
 * the cell's index back into the selection model, which then flows back into selected.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import io.github.palexdev.materialfx.controls.base.MFXCombo;
import io.github.palexdev.virtualizedfx.cell.Cell;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Circle;
import javafx.util.StringConverter;

/**
 * @see UserViewModel
 */
public class StaffListCell extends HBox implements Cell<UserViewModel> {
    private AvatarViewer avatar;
    private Label label;

    /* Managed Properties */

    private final String STYLE_CLASS = "mfx-combo-box-cell";
    /**
     * Captured once from the combo in the constructor; the label binding reads the combo's
     * converter afresh instead of using this field.
     */
    private final StringConverter<UserViewModel> converter;
    protected final ReadOnlyObjectWrapper<UserViewModel> data = new ReadOnlyObjectWrapper<>();
    protected final ReadOnlyIntegerWrapper index = new ReadOnlyIntegerWrapper();
    protected final ReadOnlyBooleanWrapper selected = new ReadOnlyBooleanWrapper(false);
    /**
     * Switched on and off from the selected property in setBehavior so stylesheets can style the
     * selected row.
     */
    protected final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");
    protected final MFXCombo<UserViewModel> comboBox;
    protected final WeakListenerManager listenerManager = new WeakListenerManager();

    public StaffListCell(MFXCombo<UserViewModel> combo) {
        comboBox = combo;
        converter = combo.getConverter();

        setPrefHeight(32.0);
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(5.0);

        // The controls must exist before initialize, whose render adds them as children.
        buildControls(combo);

        initialize();
    }

    protected void buildControls(MFXCombo<UserViewModel> combo) {
        // Avatar viewer
        {
            avatar = new AvatarViewer();
            avatar.setReadOnly(true);
            avatar.setMinSize(16.0, 16.0);
            avatar.setMaxSize(16.0, 16.0);

            // These bindings depend only on dataProperty, so they recompute when the cell gets
            // another model, not when the avatar or names inside the same model change. The header
            // for first name "F" and last name "L" is "F L"; both are null when there is no data.
            avatar.avatarProperty().bind(Bindings.createObjectBinding(() -> getData() == null ? null : getData().getAvatar(), dataProperty()));
            avatar.headerProperty().bind(Bindings.createObjectBinding(() -> getData() == null ? null : String.format("%s %s", getData().getFirstName(), getData().getLastName()), dataProperty()));

            // Leaves 5 pixels on the left of the avatar.
            HBox.setMargin(avatar, new Insets(0.0, 0.0, 0.0, 5.0));

            // Avatar mask
            final Circle mask = new Circle(8.0,8.0,8.0);
            // A circle centred at (8,8) with radius 8 exactly fills the 16x16 viewer, so the
            // avatar is clipped to a round shape.
            avatar.setClip(mask);
        }

        // Label
        {
            label = new Label();
            label.getStyleClass().add("data-label");

            // Depends on the combo's converterProperty as well as data, so swapping the converter
            // updates the text of every cell.
            label.textProperty().bind(Bindings.createStringBinding(() -> {
                // Bind also on the converter so we update when that changes
                final StringConverter<UserViewModel> converter = combo.getConverter();
                return converter != null ? converter.toString(getData()) : getData().toString();
            }, dataProperty(), combo.converterProperty()));
        }
    }

    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);

        setBehavior();
        render();
    }

    protected void setBehavior() {
        // When the selection state of this cell changes, change its pseudo class.
        // Useful to perform selection styling
        listenerManager.addInvalidationListener(
                selected,
                invalidated -> pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, selected.get())
        );

        // Binds this cell's selected property to the selection model
        selected.bind(
                Bindings.createBooleanBinding(
                        () -> comboBox.getSelectionModel().getSelectedIndex() == index.get(),
                        comboBox.getSelectionModel().selectedIndexProperty(),
                        index
                )
        );

        // Update selection state on mouse press
        addEventFilter(MouseEvent.MOUSE_PRESSED, event -> updateSelection((MouseEvent) event));
    }

    protected void render() {
        getChildren().setAll(avatar, label);
    }

    protected void updateSelection(MouseEvent event) {
        // Only the primary button selects; other buttons leave the selection unchanged.
        if (event.getButton() != MouseButton.PRIMARY) return;

        int index = getIndex();

        comboBox.getSelectionModel().selectIndex(index);
    }

    //================================================================================
    // Overridden Methods
    //================================================================================

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public void updateIndex(int index) {
        // Changing the index re-evaluates the selection binding, so a reused cell shows the
        // selected state of its new position.
        setIndex(index);
    }

    @Override
    public void updateItem(UserViewModel item) {
        // Setting data re-triggers every binding built in buildControls.
        setData(item);
    }

    @Override
    public String getUserAgentStylesheet() {
        return "";
    }

    //================================================================================
    // Getters/Setters
    //================================================================================

    public UserViewModel getData() {
        return data.get();
    }

    public ReadOnlyObjectProperty<UserViewModel> dataProperty() {
        return data.getReadOnlyProperty();
    }

    protected void setData(UserViewModel data) {
        this.data.set(data);
    }

    public int getIndex() {
        return index.get();
    }

    public ReadOnlyIntegerProperty indexProperty() {
        return index.getReadOnlyProperty();
    }

    protected void setIndex(int index) {
        this.index.set(index);
    }

    public boolean isSelected() {
        return selected.get();
    }

    public ReadOnlyBooleanProperty selectedProperty() {
        return selected.getReadOnlyProperty();
    }

    protected void setSelected(boolean selected) {
        this.selected.set(selected);
    }
}
