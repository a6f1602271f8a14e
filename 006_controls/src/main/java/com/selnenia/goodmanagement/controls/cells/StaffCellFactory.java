/*
 * Renders one UserViewModel row in an MFXListView as a 60-pixel-high HBox holding a 50x50
 * AvatarViewer and a name label. The constructor builds the controls, calls render to swap that
 * HBox into the cell, and then watches the cell's data property through a weak listener. When the
 * data changes, updateAvatar rebinds the viewer to the new model, while the name label follows the
 * data through its own binding.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class StaffCellFactory extends MFXListCell<UserViewModel> {

    /* Controls */

    private HBox content;
    private AvatarViewer avatarViewer;

    /* Listeners */

    private final InvalidationListener dataListener = observable -> updateAvatar();
    private final WeakInvalidationListener weakDataListener = new WeakInvalidationListener(dataListener);

    public StaffCellFactory(MFXListView<UserViewModel> listView, UserViewModel data) {
        super(listView, data);
        setPrefHeight(60.0);
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        buildControls();
        render(data);

        this.data.addListener(weakDataListener);
    }

    private void buildControls() {
        content = new HBox(5.0);
        content.setAlignment(Pos.CENTER_LEFT);

        avatarViewer = new AvatarViewer();
        avatarViewer.setMaxSize(50.0,50.0);
        avatarViewer.setMinSize(50.0,50.0);

        if (getData() != null) {
            // The header reads first name, space, last name: first name "F" and last name "L" give
            // "F L", and it follows later edits to either name property.
            avatarViewer.avatarProperty().bind(getData().avatarProperty());
            avatarViewer.headerProperty().bind(
                    getData().firstNameProperty().concat(" ")
                            .concat(getData().lastNameProperty())
            );
        }

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        // Recomputed whenever the cell gets another model; with first name "F" and last name "L"
        // it shows "L F", the reverse of the avatar header, and empty text when there is no data.
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            UserViewModel data = getData();
            return data != null ? String.format("%s %s", data.getLastName(), data.getFirstName()) : "";
        }, dataProperty()));

        content.getChildren().addAll(avatarViewer, name);
    }

    private void updateAvatar() {
        if (avatarViewer == null) return;

        if (getData() == null) {
            // Unbinding comes first because JavaFX rejects a set on a property that is still
            // bound.
            avatarViewer.avatarProperty().unbind();
            avatarViewer.headerProperty().unbind();

            avatarViewer.setAvatar(null);
            avatarViewer.setHeader(null);
            return;
        }

        // Property.bind replaces any earlier binding, so a reused cell moves from the old model to
        // the new one without an explicit unbind.
        avatarViewer.avatarProperty().bind(getData().avatarProperty());
        avatarViewer.headerProperty().bind(
                getData().firstNameProperty().concat(" ")
                        .concat(getData().lastNameProperty())
        );
    }

    @Override
    protected void render(UserViewModel data) {
        super.render(data);
        // content is null until buildControls runs, so the swap is skipped then; the constructor
        // calls render again after building it. The set at index 1 needs super.render to leave at
        // least two children.
        if (content != null) getChildren().set(1, content);
    }
}
