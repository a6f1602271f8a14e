/*
 * Provides a menu entry that acts as a check box: its content is a button showing the entry's text
 * beside a check icon, and the icon is visible only while the selected property is true. Pressing
 * the button flips that property, which owners can observe through selectedProperty.
 */
package com.selnenia.goodmanagement.controls.organizationstructure;

import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.CustomMenuItem;

public class MultiCheckComboBoxItem extends CustomMenuItem {
    /**
     * Признак выбранности.
     */
    private final BooleanProperty selected = new SimpleBooleanProperty(false);
    public BooleanProperty selectedProperty() { return selected; }
    public boolean isSelected() { return selected.get(); }
    public void setSelected(boolean value) { selectedProperty().set(value); }

    /**
     * Конструктор.
     * @param text Значение "галочки".
     */
    public MultiCheckComboBoxItem(String text) {
        initialize();
        // Keeps the menu open after a click, so several entries can be ticked in one go.
        setHideOnClick(false);
        setText(text);
    }

    /**
     * Создать содержимое пункта.
     */
    private void initialize() {
        MaterialIcon checkIcon = new MaterialIcon(IconCode.CHECK);
        checkIcon.setIconSize(18.0);
        checkIcon.visibleProperty().bind(selected);

        Button selectedBox = new Button();
        selectedBox.setGraphic(checkIcon);
        selectedBox.setContentDisplay(ContentDisplay.LEFT);
        selectedBox.setOnAction(e -> selected.set(!isSelected()));

        selectedBox.textProperty().bind(textProperty());
        // The icon takes the button's text colour, so both change together under styling.
        checkIcon.fillProperty().bind(selectedBox.textFillProperty());
        setContent(selectedBox);
    }
}
