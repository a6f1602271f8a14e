/*
 * Builds a JFXDialog with a directive's details: a title header, its type, two dates, the author,
 * and a list of its version history. createDialog passes both the dialog and a DirectiveViewer
 * into the content builder, so that a double click in the history list can open a version in that
 * viewer and then close the dialog. The content sits on a fixed-size grid of two columns and seven
 * rows. Row 0 holds the header across both columns; rows 1–4 pair a caption in column 0 with a
 * value in column 1; row 5 is the history caption; row 6 holds the list across both columns.
 */
package com.selnenia.goodmanagement.app.views.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.controls.cells.OrganizationalPolicyHistoryCellFactory;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerOpenDirectiveEvent;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveViewer;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXListView;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;

public class OrganizationPolicyInformationDialog {
    /**
     * Returns a dialog that is configured but not yet shown, attached to parent as its container;
     * the stylesheet applies only to the dialog.
     */
    public static JFXDialog createDialog(StackPane parent, DirectiveViewer viewer, DirectiveViewModel model, String stylesheet) {
        JFXDialog dialog = new JFXDialog();
        dialog.getStylesheets().add(stylesheet);
        dialog.setDialogContainer(parent);
        dialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
        dialog.setContent(buildDirectiveProgressContent(dialog, viewer, model));
        return dialog;
    }

    private static StackPane buildDirectiveProgressContent(JFXDialog dialog, DirectiveViewer viewer, DirectiveViewModel model) {
        StackPane result = new StackPane();

        GridPane gridPane = buildGridPane();

        gridPane.getChildren().add(buildHeader(gridPane, model.getTitle()));

        // Captions go in column 0 (header = true); the matching values are added below in column 1
        // of the same row.
        gridPane.getChildren().add(buildProperty("Тип", 1, true));
        gridPane.getChildren().add(buildProperty("Создан", 2, true));
        gridPane.getChildren().add(buildProperty("Сохранен", 3, true));
        gridPane.getChildren().add(buildProperty("Автор", 4, true));

        // For a type other than these three, row 1 has no value. A null type throws a
        // NullPointerException from the switch.
        switch (model.getType()) {
            case Directive:
                gridPane.getChildren().add(buildProperty("Директива", 1, false));
                break;
            case Order:
                gridPane.getChildren().add(buildProperty("Распоряжение", 1, false));
                break;
            case Instruction:
                gridPane.getChildren().add(buildProperty("Инструкция", 1, false));
                break;
            default:
                break;
        }

        // Дата создания берётся из последней версии в истории, если она есть
        if (model.getVersions() != null && model.getVersions().size() > 0) {
            // The last version is at index size - 1; for example, with 3 versions it reads index
            // 2.
            gridPane.getChildren().add(buildProperty(DateTimeConverter.toString(model.getVersions().get(model.getVersions().size() - 1).getFrom(), "dd.MM.yyyy"), 2, false));
        } else {
            gridPane.getChildren().add(buildProperty(DateTimeConverter.toString(model.getFrom(), "dd.MM.yyyy"), 2, false));
        }

        // The saved date always comes from the directive's own getFrom, whether or not it has
        // versions.
        gridPane.getChildren().add(buildProperty(DateTimeConverter.toString(model.getFrom(), "dd.MM.yyyy"), 3, false));

        // No creator gives an empty string; a creator without a user gives only the creator's
        // name; otherwise the name, first name and last name are joined by single spaces.
        String creator;
        if (model.getCreator() == null) {
            creator = "";
        } else if (model.getCreator().getUser() == null) {
            creator = model.getCreator().getName();
        } else {
            creator = String.format("%s %s %s",
                    model.getCreator().getName(),
                    model.getCreator().getUser().getFirstName(),
                    model.getCreator().getUser().getLastName());
        }
        gridPane.getChildren().add(buildProperty(creator, 4, false));

        gridPane.getChildren().add(buildProperty("История", 5, true));
        // The history list takes the same versions list that supplied the creation date; buildList
        // accepts null.
        gridPane.getChildren().add(buildList(dialog, viewer, model.getVersions()));

        result.getChildren().add(gridPane);

        return result;
    }

    /**
     * Column 0 is fixed at 100 px and column 1 at 600 px, so the dialog is 700 px wide. Rows 0–5
     * are fixed at 30 px and row 6, which holds the history list, at 350 px, for 530 px in total.
     */
    private static GridPane buildGridPane() {
        GridPane result = new GridPane();

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());

        result.getColumnConstraints().get(0).setMinWidth(100);
        result.getColumnConstraints().get(0).setMaxWidth(100);
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(1).setMinWidth(600);
        result.getColumnConstraints().get(1).setMaxWidth(600);

        result.getRowConstraints().get(0).setMinHeight(30);
        result.getRowConstraints().get(0).setMaxHeight(30);
        result.getRowConstraints().get(0).setFillHeight(true);
        result.getRowConstraints().get(1).setMinHeight(30);
        result.getRowConstraints().get(1).setMaxHeight(30);
        result.getRowConstraints().get(1).setFillHeight(true);
        result.getRowConstraints().get(2).setMinHeight(30);
        result.getRowConstraints().get(2).setMaxHeight(30);
        result.getRowConstraints().get(2).setFillHeight(true);
        result.getRowConstraints().get(3).setMinHeight(30);
        result.getRowConstraints().get(3).setMaxHeight(30);
        result.getRowConstraints().get(3).setFillHeight(true);
        result.getRowConstraints().get(4).setMinHeight(30);
        result.getRowConstraints().get(4).setMaxHeight(30);
        result.getRowConstraints().get(4).setFillHeight(true);
        result.getRowConstraints().get(5).setMinHeight(30);
        result.getRowConstraints().get(5).setMaxHeight(30);
        result.getRowConstraints().get(5).setFillHeight(true);
        result.getRowConstraints().get(6).setMinHeight(350);
        result.getRowConstraints().get(6).setMaxHeight(350);
        result.getRowConstraints().get(6).setFillHeight(true);

        return result;
    }

    /**
     * The label's maximum width is bound to the grid width, so a long title is cut to fit rather
     * than widening the dialog.
     */
    private static Label buildHeader(GridPane pane, String value) {
        Label result = new Label(value);
        result.maxWidthProperty().bind(pane.widthProperty());
        result.getStyleClass().add("information-dialog-header");
        GridPane.setConstraints(result, 0, 0, 2, 1);
        return result;
    }

    /**
     * The header flag picks both the style class and the column: captions go in column 0 and
     * values in column 1.
     */
    private static Label buildProperty(String value, int row, boolean header) {
        Label result = new Label(value);
        result.getStyleClass().add(header ? "information-dialog-label-title" : "information-dialog-label");
        GridPane.setConstraints(result, header ? 0 : 1, row);
        return result;
    }

    /**
     * The versions are copied into a new observable list, so the list view does not share the
     * model's list; null gives an empty list.
     */
    private static MFXListView<DirectiveViewModel> buildList(JFXDialog dialog, DirectiveViewer viewer, List<DirectiveViewModel> items) {
        MFXListView<DirectiveViewModel> result = MFXListViewBuilder.buildDefaultListView();
        result.setCellFactory(t -> new OrganizationalPolicyHistoryCellFactory(result, t));
        result.setItems(items == null ? FXCollections.observableArrayList() : FXCollections.observableArrayList(items));
        // Двойной щелчок открывает выбранную версию и закрывает диалог
        result.setOnMouseClicked(event -> {
            // Only a primary-button double click reacts. The first selected entry is sent as an
            // open event fired on the viewer, and the dialog closes only after that.
            if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2) {
                viewer.fireEvent(new DirectiveViewerOpenDirectiveEvent((DirectiveViewModel) MapGetter.getFirstEntry(result.getSelectionModel().getSelection())));
                dialog.close();
            }
        });
        // Row 6, spanning both columns, fills the 350 px row set in buildGridPane.
        GridPane.setConstraints(result, 0, 6, 2, 1);
        return result;
    }
}
