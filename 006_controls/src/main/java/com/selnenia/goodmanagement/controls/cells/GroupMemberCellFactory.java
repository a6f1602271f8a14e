/*
 * A MaterialFX list cell for TerminalViewModel items. It shows a fixed-size avatar next to a
 * column with an optional organization line and a name line. Every visual part is bound to the
 * cell's data property, so the avatar, header and texts update when the data changes. render lets
 * the superclass lay out the cell first and then swaps in the custom content.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class GroupMemberCellFactory extends MFXListCell<TerminalViewModel> {

    private HBox content;

    public GroupMemberCellFactory(MFXListView<TerminalViewModel> listView, TerminalViewModel data) {
        super(listView, data);
        // Items with an organization get 60 pixels for two text lines; all others get 30.
        setPrefHeight(data != null && data.getOrganization() != null ? 60 : 30);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        buildControls();
        render(data);
    }

    private void buildControls() {
        content = new HBox(5);
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);


        // The avatar is held at exactly 50x50. Its image comes from the item's user, or is null
        // when there is no user.
        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(50, 50);
        avatar.setMaxSize(50, 50);
        avatar.avatarProperty().bind(Bindings.createObjectBinding(() -> {
            TerminalViewModel data = getData();
            return data != null && data.getUser() != null ? data.getUser().getAvatar() : null;
        }, dataProperty()));
        avatar.headerProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null ? data.getName() : null;
        }, dataProperty()));

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        name.textProperty().bind(Bindings.createStringBinding(() ->
        {
            TerminalViewModel data = getData();
            // Without an organization, the sub-unit name is shown. With one, the item name is
            // shown under the organization line.
            return data != null  ? data.getOrganization() == null ? data.getSubUnitName() : data.getName() : "";
        },dataProperty()));

        Label organization = new Label();
        organization.getStyleClass().add("minor-data-label");
        organization.setWrapText(false);
        organization.setMaxWidth(Double.MAX_VALUE);
        organization.textProperty().bind(Bindings.createStringBinding(() ->
        {
            TerminalViewModel data = getData();
            return data != null && data.getOrganization() != null ? data.getOrganization().getName() : "";
        },dataProperty()));
        // An empty organization text hides the label, and unbinding it from layout means the VBox
        // reserves no space for it.
        organization.visibleProperty().bind(organization.textProperty().isNotEmpty());
        organization.managedProperty().bind(organization.visibleProperty());

        VBox text = new VBox(3, organization, name);
        HBox.setHgrow(text, Priority.ALWAYS);

        content.getChildren().addAll(avatar, text);
    }

    /**
     * Needs at least two children after super.render, because the child at index 1 is replaced.
     */
    @Override
    protected void render(TerminalViewModel data) {
        super.render(data);
        // content is null until buildControls runs, so a render before then leaves the children
        // exactly as super.render set them.
        if (content != null) {
            getChildren().set(1, content);
        }
    }
}
