/*
 * Builds a fixed-width informational dialog shown after an update. On the left it has a wrapping
 * header and description, and on the right two images from `ResourceManager`, stacked and centred.
 * Its single button only closes the dialog. The `action` property can be read and set by callers,
 * but the shown code never attaches it to the button.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.controls.ResourceManager;

import io.github.palexdev.materialfx.controls.MFXButton;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ReleaseNotesDialog extends JFXDialog {
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return action;
    }

    public EventHandler<ActionEvent> getAction() {
        return action.getValue();
    }

    public void setAction(EventHandler<ActionEvent> value) {
        actionProperty().setValue(value);
    }

    /**
     * Set in the constructor so that `initialize` can make it the dialog container.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    public ReleaseNotesDialog(StackPane parent) {
        this.parent.setValue(parent);

        initialize();
    }

    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        var result = new VBox(20d);
        result.setMinWidth(700d);
        // Fixing both the minimum and maximum width at 700 keeps the dialog at that width, and the
        // wrapping labels break their lines to fit.
        result.setMaxWidth(700d);
        result.getStyleClass().add("gm-dialog-pane");

        var content = new HBox();

        var text = new VBox(20d);

        var header = new Label("Добро пожаловать в обновлённую версию GOODMANAGEMENT!");
        // Without wrapping, the long header would be cut off instead of flowing onto several lines
        // inside the fixed width.
        header.setWrapText(true);
        header.getStyleClass().add("title");

        var description = new Label("Отсканируйте QR-код и установите мобильное приложение GOODMANAGEMENT" +
                " на свой Android. Повторно отсканировать QR-код вы можете в разделе \"Настройки\".");
        description.setWrapText(true);
        description.getStyleClass().add("description-label");

        text.getChildren().addAll(header, description);

        var images = new VBox(20d);
        images.setAlignment(Pos.TOP_CENTER);

        var store = new ImageView(ResourceManager.load("images/rustore.png"));
        // Only the width is fixed and the aspect ratio is kept, so the height follows from the
        // image's own proportions.
        store.setFitWidth(200d);
        store.setPreserveRatio(true);
        store.setSmooth(true);

        var code = new ImageView(ResourceManager.load("images/qr-code.png"));
        code.setFitWidth(250d);
        // With the ratio preserved, both fit values form a 250×250 bounding box; for example, a
        // 500×400 source is scaled to 250×200.
        code.setFitHeight(250d);
        code.setPreserveRatio(true);
        code.setSmooth(true);

        images.getChildren().addAll(store, code);

        content.getChildren().addAll(text, images);

        var btnConfirm = new MFXButton("ЗАКРЫТЬ");
        btnConfirm.getStyleClass().add("action");
        // This button only closes the dialog and does not call `action`.
        btnConfirm.setOnAction(e -> close());

        var actions = new HBox(btnConfirm);
        actions.setSpacing(10d);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
                content,
                actions
        );

        return result;
    }
}
