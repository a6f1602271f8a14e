/*
 * Lists a channel with its name and one button that either archives or restores it, depending on
 * the channel's archived flag. The button's icon and tooltip both switch on that flag. A click
 * opens a yes/no ConfirmationDialog over the scene root, and only on confirmation is a
 * ManageChannelsArchiveEvent fired on the list view, so the archive change itself happens in that
 * event's handlers. The constructor sizes the row to 60 px, builds it once, and renders it into
 * child index 1.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.events.ManageChannelsArchiveEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

public class ChannelManageCellFactory extends MFXListCell<ChannelViewModel> {

    //<editor-fold desc="Fields">
    private HBox content;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public ChannelManageCellFactory(MFXListView<ChannelViewModel> listView, ChannelViewModel data) {
        super(listView, data);

        // Style
        setPrefHeight(60);
        // Double.NEGATIVE_INFINITY is USE_PREF_SIZE, so the height stays at 60.
        setMaxHeight(Double.NEGATIVE_INFINITY);

        setAlignment(Pos.CENTER_LEFT);

        // Main content
        buildControls();

        // Render
        render(data);
    }
    //</editor-fold>

    //<editor-fold desc="Control creating">
    private void buildControls() {
        content = new HBox(10);
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            ChannelViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        MaterialIcon icon = new MaterialIcon(IconCode.ARCHIVE);
        icon.setIconSize(18);
        icon.setFill(Theme.TEXT_HIGH());
        // Null data fails the non-null test and shows the UNARCHIVE symbol; for example, a
        // non-archived channel gives ARCHIVE and an archived one gives UNARCHIVE. The binding
        // depends only on dataProperty, so it is recomputed when the item changes, not when the
        // archived flag of the same object changes.
        icon.symbolProperty().bind(Bindings.createObjectBinding(() -> {
            ChannelViewModel data = getData();
            return data != null && !data.isArchived() ? IconCode.ARCHIVE.getSymbol() : IconCode.UNARCHIVE.getSymbol();
        }, dataProperty()));

        MFXButton unarchive = new MFXButton();
        unarchive.setGraphic(icon);
        unarchive.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        unarchive.setOnAction(e -> {
            // The dialog is attached to the scene root, and this cast requires that root to be a
            // StackPane, otherwise it throws ClassCastException.
            StackPane root = (StackPane) listView.getScene().getRoot();
            ChannelViewModel data = getData();
            ConfirmationDialog dialog = new ConfirmationDialog(root);
            dialog.setHeader("Подтверждение действия");
            // The question text is chosen from the archived flag at click time: restore for
            // archived channels, send to archive otherwise.
            dialog.setDescription(data.isArchived() ? "Восстановить канал?" : "Отправить канал в архив?");
            dialog.setConfirmationText("ДА");
            dialog.setCancellationText("НЕТ");
            // getData is read again when the dialog is confirmed, so the event carries the item
            // the cell holds at that moment.
            dialog.setAction(ev -> listView.fireEvent(new ManageChannelsArchiveEvent(getData())));
            dialog.show();
        });
        unarchive.setTooltip(new Tooltip());
        unarchive.getTooltip().textProperty().bind(Bindings.createStringBinding(() -> {
            ChannelViewModel data = getData();
            // A null item counts as archived here, which matches the UNARCHIVE icon chosen above
            // for the same case.
            return data == null || data.isArchived() ? "Восстановить" : "Архивировать";
        }, dataProperty()));

        content.getChildren().addAll(
                name,
                unarchive
        );
    }
    //</editor-fold>

    //<editor-fold desc="Render">
    @Override
    protected void render(ChannelViewModel data) {
        super.render(data);

        if (content != null) {
            // Puts the row at index 1 of the superclass children with List.set, so calling render
            // again does not add a second copy.
            getChildren().set(1, content);
        }
    }
    //</editor-fold>

}
