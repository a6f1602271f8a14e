/*
 * Renders a terminal as a row in a checkable list view, with an organization line above a name
 * line, in place of the stock label and checkbox. The constructor sizes the cell, builds the
 * labels once and then calls render, which swaps the content in each time it runs. A primary click
 * on the content flips the hidden checkbox, so selection still works.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import io.github.palexdev.materialfx.controls.MFXCheckListView;
import io.github.palexdev.materialfx.controls.cell.MFXCheckListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class TerminalCellFactory extends MFXCheckListCell<TerminalViewModel> {
    private VBox content;

    public TerminalCellFactory(MFXCheckListView<TerminalViewModel> listView, TerminalViewModel data) {
        super(listView, data);
        // Rows with an organization get 60 so both lines fit. Others get 30, which matches the
        // single name line they show.
        setPrefHeight(data != null && data.getOrganization() != null ? 60d : 30d);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        buildControls();
        render(data);
    }

    private void buildControls() {
        content = new VBox(3);
        // Render takes the checkbox out of the children, so this handler is how a click on the row
        // toggles it; buttons other than primary are ignored.
        content.setOnMouseClicked(event -> {
            if (event.getButton() != MouseButton.PRIMARY) {
                return;
            }
            checkbox.setSelected(!checkbox.isSelected());
        });
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        // Without an organization the sub-unit name is shown, otherwise the terminal name; with no
        // item the label is empty.
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null ? data.getOrganization() == null ? data.getSubUnitName() : data.getName() : "";
        }, dataProperty()));

        Label organization = new Label();
        organization.getStyleClass().add("minor-data-label");
        organization.setWrapText(false);
        organization.setMaxWidth(Double.MAX_VALUE);
        organization.textProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null && data.getOrganization() != null ? data.getOrganization().getName() : "";
        }, dataProperty()));
        // Empty organization text hides the label, and through managed also drops it from the VBox
        // layout, so the name line is not pushed down.
        organization.visibleProperty().bind(organization.textProperty().isNotEmpty());
        organization.managedProperty().bind(organization.visibleProperty());

        content.getChildren().addAll(organization, name);
    }

    @Override
    protected void render(TerminalViewModel data) {
        super.render(data);
        // Swap the default label for the custom content and hide the checkbox
        if (content != null) {
            getChildren().set(2, content);
        }
        getChildren().remove(checkbox);
    }
}
