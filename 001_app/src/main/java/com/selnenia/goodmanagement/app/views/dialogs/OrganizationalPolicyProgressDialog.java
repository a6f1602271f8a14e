/*
 * Builds a JFXDialog that holds a three-column table of directive progress: post name, person name
 * and study status. createProgressDialog sets up the dialog container, transition and stylesheet
 * the same way as the information dialog. getDemoProgress builds a DirectiveViewModel filled with
 * twenty generated progress entries.
 */
package com.selnenia.goodmanagement.app.views.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveProgressViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.StackPane;

public class OrganizationalPolicyProgressDialog {
    /**
     * Returns the dialog configured but not yet shown, placed over parent, with the stylesheet
     * applied to the dialog.
     */
    public static JFXDialog createProgressDialog(StackPane parent, DirectiveViewModel model, String stylesheet) {
        JFXDialog dialog = new JFXDialog();
        dialog.getStylesheets().add(stylesheet);
        dialog.setDialogContainer(parent);
        dialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
        dialog.setContent(buildDirectiveProgressContent(model));
        return dialog;
    }

    private static StackPane buildDirectiveProgressContent(DirectiveViewModel model) {
        StackPane result = new StackPane();

        getDemoProgress();

        TableView<DirectiveProgressViewModel> tbvViewersProgressList = new TableView<>();

        TableColumn<DirectiveProgressViewModel, String> terminalNameColumn = new TableColumn<>("Название поста");
        // PropertyValueFactory looks up a property or getter by the given name on each row item,
        // using reflection.
        terminalNameColumn.setCellValueFactory(new PropertyValueFactory<>("terminalNameColumn"));

        TableColumn<DirectiveProgressViewModel, String> personNameColumn = new TableColumn<>("Имя");

        TableColumn<DirectiveProgressViewModel, String> statusColumn = new TableColumn<>("Статус изучения");

        // The resize delta is 10 * 10.0 = 100.0, cast to the int 100.
        tbvViewersProgressList.resizeColumn(terminalNameColumn, (int) (10 * 10.0));

        tbvViewersProgressList.getColumns().addAll(terminalNameColumn, personNameColumn, statusColumn);

        result.getChildren().add(tbvViewersProgressList);

        return result;
    }

    // TODO Внести в модель вьювера поле коллецции и убрать это дурацкое создание модели
    public static DirectiveViewModel getDemoProgress() {
        // Generates 20 entries for i = 0 to 19, each labelled i + 1: the first has post, first
        // name and last name ending in #1, the last in #20.
        DirectiveViewModel model = new DirectiveViewModel();

        ObservableList<DirectiveProgressViewModel> progresses = FXCollections.observableArrayList();

        for (int i = 0; i < 20; i++) {
            DirectiveProgressViewModel progress = new DirectiveProgressViewModel();
            progress.setTerminal(new TerminalViewModel());
            progress.getTerminal().setName(String.format("Пост #%d", i + 1));

            progress.getTerminal().setUser(new UserViewModel());
            progress.getTerminal().getUser().setFirstName(String.format("Имя #%d", i + 1));
            progress.getTerminal().getUser().setLastName(String.format("Фамилия #%d", i + 1));

            // Entries with even i (i = 0, 2, …, 18), which are labelled #1, #3, … #19, are marked
            // as read, so 10 of the 20 are read.
            progress.setIsDirectiveRead(i % 2 == 0);

            progresses.add(progress);
        }

        // The generated list is stored through setProgressOld on the returned model.
        model.setProgressOld(progresses);

        return model;
    }
}
