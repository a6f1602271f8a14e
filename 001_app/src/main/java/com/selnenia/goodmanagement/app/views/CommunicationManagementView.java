/*
 * Builds and runs a window for searching communication documents and editing the one selected in a
 * results table. The left pane collects terminal, topic, type and date filters, and the search
 * button resets paging and passes them to the controller. The table and the terminal pickers are
 * bound to lists held by the model, so results appear once the controller updates those lists.
 * Table selection drives whether the archive and change buttons are enabled, and each action opens
 * a dialog whose confirm action calls back into the controller. The stage is built once and reused
 * on each later show call.
 */
package com.selnenia.goodmanagement.app.views;

import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.CommunicationManagementController;
import com.selnenia.goodmanagement.app.models.CommunicationManagementModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.controls.GMDatePicker;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldCellFactory;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.dialogs.ChangeDocumentTerminalDialog;
import com.selnenia.goodmanagement.controls.dialogs.ChangeDocumentTopicDialog;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.TagsFieldUtility;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTableColumn;
import io.github.palexdev.materialfx.controls.MFXTableView;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.controls.cell.MFXTableRowCell;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Builds every control in the constructor, so a view object is ready to show but has no data until
 * the controller fills the model.
 */
public class CommunicationManagementView {

    // controller & model
    private final CommunicationManagementController controller;
    private final CommunicationManagementModel model;
    /**
     * One stage per view instance, reused across calls to show, so its scene and handlers are
     * created only once.
     */
    private final Stage stage = new Stage();

    // components
    private StackPane view;
    /**
     * Kept as a field because the search handler, the enable binding and the dialogs all read its
     * selection.
     */
    private MFXTableView<DocumentViewModel> documents;

    private TagsField<TerminalViewModel> recipient;
    private TagsField<TerminalViewModel> sender;
    private TagsField<TerminalViewModel> observers;
    private MFXTextField topic;
    private MFXComboBox<DocumentType> type;
    private GMDatePicker from;
    private GMDatePicker to;

    // buttons
    private MFXButton archiveDocument;

    private MFXButton changeRecipient;
    private MFXButton changeTopic;
    private MFXButton changeSender;

    private MFXButton nextPage;
    private MFXButton previousPage;

    /**
     * initializeView must run before initializeEvents, because the event bindings read
     * archiveDocument and documents, which stay null until the view is built.
     */
    public CommunicationManagementView(CommunicationManagementController controller, CommunicationManagementModel model) {
        this.controller = controller;
        this.model = model;

        initializeView();
        initializeEvents();
    }

    private void initializeView() {
        view = new StackPane();
        // requireNonNull makes a missing stylesheet resource fail at construction with a
        // NullPointerException instead of being skipped without notice.
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/CommunicationManagementView.css")).toExternalForm());

        VBox content = buildControlPane();
        view.getChildren().addAll(content);
    }

    private VBox buildControlPane() {
        VBox result = new VBox();
        result.setStyle("-fx-background-color:white;");
        result.setFillWidth(true);

        MFXScrollPane menu = buildMenu();
        // This local shadows the documents field; buildDocumentsTable assigns the field itself, so
        // the field is set by the time this call returns.
        VBox documents = buildDocuments();

        HBox content = new HBox(menu, documents);
        content.setFillHeight(true);
        VBox.setVgrow(content, Priority.ALWAYS);

        result.getChildren().addAll(content);
        return result;
    }

    private MFXScrollPane buildMenu() {
        MFXScrollPane result = new MFXScrollPane();
        result.setFitToWidth(true);
        // Equal min and max widths fix the filter pane at 350 pixels, so the document pane takes
        // any extra width.
        result.setMinWidth(350);
        result.setMaxWidth(350);

        VBox content = new VBox(15);
        content.setPadding(new Insets(15));

        recipient = new TagsField<>();
        recipient.setFloatingText("Получатель");
        recipient.setFloatMode(FloatMode.BORDER);
        recipient.setMaxWidth(Double.MAX_VALUE);
        recipient.setCellFactory(t -> new TerminalTagFieldCellFactory(recipient, t));
        recipient.setTagFactory(t -> new TerminalTagFieldTagFactory(recipient, t));
        // Only one recipient can be picked, so the selected-values list handed to search holds at
        // most one terminal.
        recipient.getSelectionModel().setAllowsMultipleSelection(false);
        // All three pickers are bound to the same model terminal list, so they always offer the
        // same choices.
        recipient.itemsProperty().bind(model.terminalsProperty());
        recipient.setSuggestionPredicate(TagsFieldUtility.getDefaultTerminalPredicate());

        sender = new TagsField<>();
        sender.setFloatingText("Отправитель");
        sender.setFloatMode(FloatMode.BORDER);
        sender.setMaxWidth(Double.MAX_VALUE);
        sender.setCellFactory(t -> new TerminalTagFieldCellFactory(sender, t));
        sender.setTagFactory(t -> new TerminalTagFieldTagFactory(sender, t));
        sender.getSelectionModel().setAllowsMultipleSelection(false);
        sender.itemsProperty().bind(model.terminalsProperty());
        // The factory takes the typed text and returns a test for each terminal; matching ignores
        // case and checks the terminal name and, only when a user is attached, that user's first
        // and last names. For example, typed "OPS" becomes "ops" and matches a terminal named
        // "DevOps".
        sender.setSuggestionPredicate(x -> terminal -> {
            String filter = x.toLowerCase();
            boolean namePass = terminal.getName().toLowerCase().contains(filter);
            boolean firstNamePass = terminal.getUser() != null && terminal.getUser().getFirstName().toLowerCase().contains(filter);
            boolean lastNamePass = terminal.getUser() != null && terminal.getUser().getLastName().toLowerCase().contains(filter);

            return namePass || firstNamePass || lastNamePass;
        });

        observers = new TagsField<>();
        observers.setFloatingText("Инфо");
        observers.setFloatMode(FloatMode.BORDER);
        observers.setMaxWidth(Double.MAX_VALUE);
        observers.setCellFactory(t -> new TerminalTagFieldCellFactory(observers, t));
        observers.setTagFactory(t -> new TerminalTagFieldTagFactory(observers, t));
        // Unlike recipient and sender, several observers may be chosen.
        observers.getSelectionModel().setAllowsMultipleSelection(true);
        observers.itemsProperty().bind(model.terminalsProperty());
        observers.setSuggestionPredicate(x -> terminal -> {
            String filter = x.toLowerCase();
            boolean namePass = terminal.getName().toLowerCase().contains(filter);
            boolean firstNamePass = terminal.getUser() != null && terminal.getUser().getFirstName().toLowerCase().contains(filter);
            boolean lastNamePass = terminal.getUser() != null && terminal.getUser().getLastName().toLowerCase().contains(filter);

            return namePass || firstNamePass || lastNamePass;
        });

        topic = new MFXTextField();
        topic.setFloatingText("Название");
        topic.setFloatMode(FloatMode.BORDER);

        // The combo box lists every DocumentType constant in declaration order, shown as text
        // through the enum's own converter.
        type = new MFXComboBox<>(FXCollections.observableArrayList(DocumentType.values()));
        type.setConverter(DocumentType.getConverter());
        type.setFloatingText("Тип");
        type.setFloatMode(FloatMode.BORDER);

        from = new GMDatePicker();
        from.setFloatingText("От");
        from.setFloatMode(FloatMode.BORDER);

        to = new GMDatePicker();
        to.setFloatingText("До");
        to.setFloatMode(FloatMode.BORDER);

        MFXButton search = new MFXButton("ПОИСК");
        search.getStyleClass().add("search-button");
        // A new search always starts from page one, so the table scroll and selection are cleared
        // first and previousPage is disabled, since there is no page before the first.
        search.setOnAction(event -> {
            documents.scrollToFirst();
            documents.getSelectionModel().clearSelection();

            model.setPage(1);
            previousPage.setDisable(true);

            // The nextPage button itself is passed along, which gives the controller the button
            // that controls forward paging for this result set.
            controller.search(
                    recipient.getSelectionModel().getSelectedValues(),
                    sender.getSelectionModel().getSelectedValues(),
                    observers.getSelectionModel().getSelectedValues(),
                    type.getSelectedItem(),
                    topic.getText(),
                    from.getValue(),
                    to.getValue(),
                    nextPage
            );
        });

        content.getChildren().addAll(recipient, sender, observers, topic, type, from, to, search);

        result.setContent(content);
        return result;
    }

    private VBox buildDocuments() {
        VBox result = new VBox(15);
        result.setPadding(new Insets(15));
        HBox.setHgrow(result, Priority.ALWAYS);

        HBox action = buildActions();
        MFXTableView<DocumentViewModel> documents = buildDocumentsTable();

        result.getChildren().addAll(action, documents);
        return result;
    }

    private HBox buildActions() {
        HBox result = new HBox();
        result.getStyleClass().add("actions");

        changeRecipient = new MFXButton("Сменить получателя");
        changeRecipient.setOnAction(event -> showRecipientDialog());

        changeSender = new MFXButton("Сменить отправителя");
        changeSender.setOnAction(event -> showSenderDialog());

        changeTopic = new MFXButton("Сменить название");
        changeTopic.setOnAction(event -> showTopicDialog());

        archiveDocument = new MFXButton("Отправить в архив");
        archiveDocument.setOnAction(event -> showArchiveDialog());

        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        // Starts disabled because the view opens on the first page; after that the controller
        // receives both buttons on every page change.
        previousPage = IconButtonBuilder.Builder()
                .withColor(Theme.PRIMARY_DEFAULT())
                .withIcon(IconCode.CHEVRON_LEFT)
                .withTooltip("Предыдущая страница")
                .build();
        previousPage.setDisable(true);
        previousPage.setOnAction(event -> controller.previousPage(nextPage, previousPage));

        nextPage = IconButtonBuilder.Builder()
                .withColor(Theme.PRIMARY_DEFAULT())
                .withIcon(IconCode.CHEVRON_RIGHT)
                .withTooltip("Следующая страница")
                .build();
        nextPage.setOnAction(event -> controller.nextPage(nextPage, previousPage));

        // The empty pane grows to take spare width, pushing the paging arrows to the right end of
        // the row.
        result.getChildren().addAll(archiveDocument, changeRecipient, changeTopic, changeSender, freeSpace, previousPage, nextPage);
        return result;
    }

    private MFXTableView<DocumentViewModel> buildDocumentsTable() {
        documents = new MFXTableView<>();
        // The table is bound to the model's document list, so its rows change whenever the
        // controller replaces or edits that list.
        documents.itemsProperty().bind(model.documentsProperty());
        documents.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        // The built-in footer is hidden; paging goes through the previous and next buttons
        // instead.
        documents.setFooterVisible(false);
        VBox.setVgrow(documents, Priority.ALWAYS);

        MFXTableColumn<DocumentViewModel> nameColumn = new MFXTableColumn<>("Название");
        nameColumn.setRowCellFactory(t -> new MFXTableRowCell<>(DocumentViewModel::getTopic));
        // Column widths are fractions of the table width: three columns at 0.24 and two at 0.13
        // add up to 0.98, so on a 1000-pixel table they are 240, 240, 240, 130 and 130, leaving 20
        // pixels free.
        nameColumn.prefWidthProperty().bind(documents.widthProperty().multiply(0.24));
        documents.getTableColumns().add(nameColumn);

        MFXTableColumn<DocumentViewModel> recipientColumn = new MFXTableColumn<>("Получатель");
        // A null recipient shows as empty text; a recipient from an organization other than the
        // selected one gets that organization's name in brackets, so a terminal "Desk" in
        // organization "North" shows as "[North] Desk".
        recipientColumn.setRowCellFactory(t -> new MFXTableRowCell<>(DocumentViewModel::getRecipient, recipient -> {
            if (recipient == null)
                return "";

            if (recipient.getOrganization() != null && recipient.getOrganization().getId() != model.getSelectedOrganization().getId())
                return String.format("[%s] %s", recipient.getOrganization().getName(), recipient.getName());

            return recipient.getName();
        }));
        recipientColumn.prefWidthProperty().bind(documents.widthProperty().multiply(0.24));
        documents.getTableColumns().add(recipientColumn);

        MFXTableColumn<DocumentViewModel> senderColumn = new MFXTableColumn<>("Отправитель");
        // Same formatting rule as the recipient column, applied to the sender.
        senderColumn.setRowCellFactory(t -> new MFXTableRowCell<>(DocumentViewModel::getSender, sender -> {
            if (sender == null)
                return "";

            if (sender.getOrganization() != null && sender.getOrganization().getId() != model.getSelectedOrganization().getId())
                return String.format("[%s] %s", sender.getOrganization().getName(), sender.getName());

            return sender.getName();
        }));
        senderColumn.prefWidthProperty().bind(documents.widthProperty().multiply(0.24));
        documents.getTableColumns().add(senderColumn);

        MFXTableColumn<DocumentViewModel> statusColumn = new MFXTableColumn<>("Состояние");
        // Status values are turned into display text through the Status enum's converter, not
        // through their constant names.
        statusColumn.setRowCellFactory(t -> new MFXTableRowCell<>(DocumentViewModel::getStatus, status -> Status.getConverter().toString(status)));
        statusColumn.prefWidthProperty().bind(documents.widthProperty().multiply(0.13));
        documents.getTableColumns().add(statusColumn);

        MFXTableColumn<DocumentViewModel> timeColumn = new MFXTableColumn<>("Обновлён");
        // The pattern uses "HH", the 24-hour clock, so 14:05 and 02:05 are told apart.
        timeColumn.setRowCellFactory(t -> new MFXTableRowCell<>(DocumentViewModel::getLastMessage, time -> DateTimeConverter.toString(time, "dd.MM.yy HH:mm")));
        timeColumn.prefWidthProperty().bind(documents.widthProperty().multiply(0.13));
        documents.getTableColumns().add(timeColumn);

        return documents;
    }

    private void initializeEvents() {
        // document actions are only available while a document is selected
        archiveDocument.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            // The selection is a map, and its first entry stands for the selected document; an
            // empty selection gives null.
            DocumentViewModel document = MapGetter.getFirstEntry(documents.getSelectionModel().getSelection());
            return document == null;
        }, documents.getSelectionModel().selectionProperty()));

        // The three change buttons follow the archive button's disabled state, so all four depend
        // on a single selection test.
        changeSender.disableProperty().bind(archiveDocument.disableProperty());
        changeRecipient.disableProperty().bind(archiveDocument.disableProperty());
        changeTopic.disableProperty().bind(archiveDocument.disableProperty());
    }

    private void showRecipientDialog() {
        // The dialog receives the selected document and the full terminal list; the document and
        // terminal passed to the controller are read back from the dialog when it is confirmed.
        ChangeDocumentTerminalDialog dialog = new ChangeDocumentTerminalDialog(view,
                MapGetter.getFirstEntry(documents.getSelectionModel().getSelection()),
                model.getTerminals(),
                "Изменить получателя",
                "Получатель");
        dialog.setAction(event -> controller.changeRecipient(dialog.getDocument(), dialog.getTerminal()));
        dialog.show();
    }

    private void showSenderDialog() {
        ChangeDocumentTerminalDialog dialog = new ChangeDocumentTerminalDialog(view,
                MapGetter.getFirstEntry(documents.getSelectionModel().getSelection()),
                model.getTerminals(),
                "Изменить отправителя",
                "Отправитель");
        dialog.setAction(event -> controller.changeSender(dialog.getDocument(), dialog.getTerminal()));
        dialog.show();
    }

    private void showTopicDialog() {
        // Only the document is passed in; the new topic is read from the dialog when its action
        // fires.
        ChangeDocumentTopicDialog dialog = new ChangeDocumentTopicDialog(view,
                MapGetter.getFirstEntry(documents.getSelectionModel().getSelection()));
        dialog.setAction(event -> controller.changeTopic(dialog.getDocument(), dialog.getTopic()));
        dialog.show();
    }

    private void showArchiveDialog() {
        // The document is captured when the dialog opens, so the archive call acts on that
        // document even if the selection changes while the dialog is open; with nothing selected
        // no dialog appears.
        DocumentViewModel selectedDocument = MapGetter.getFirstEntry(documents.getSelectionModel().getSelection());
        if (selectedDocument == null)
            return;

        ConfirmationDialog dialog = new ConfirmationDialog(view);
        dialog.setHeader("Отправка в архив");
        dialog.setDescription("Вы уверены, что желаете отправить данный документ в архив?\n\nДанное действие невозможно отменить.");
        dialog.setConfirmationText("ПОДТВЕРДИТЬ");
        dialog.setAction(event -> controller.archive(selectedDocument));
        dialog.show();
    }

    /**
     * Returns the root pane, which show also uses as the scene root.
     */
    public StackPane asParent() {
        return view;
    }

    public void show(ApplicationTerminal selectedTerminal) {
        // The terminal is set before the window opens, so the controller's initialize call on
        // WINDOW_SHOWN can already read it.
        model.selectedTerminalProperty().setValue(selectedTerminal);

        // Position and size are restored under the same key that closeSceneHandler saves to.
        WindowManager.loadStageLocation("communicationManagement", stage);

        // The scene and both event handlers are added only on the first call; repeating this would
        // add the handlers again, and initialize would then run more than once per show.
        if (stage.getScene() == null) {
            Scene scene = new Scene(asParent());
            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
            stage.setScene(scene);
            stage.setTitle("Управление коммуникацией");
            stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
            // Fires on every showing of the stage, so reopening the window runs controller
            // initialization again.
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, event -> controller.initialize());
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }

        // A window that is already open is brought to the front instead of being shown a second
        // time.
        if (!stage.isShowing()) {
            stage.show();
        }
        else {
            stage.toFront();
        }
    }

    /**
     * Saves the window location before the close goes ahead, then asks the WindowManager singleton
     * to drop its reference to this communication window.
     */
    private void closeSceneHandler(WindowEvent event) {
        WindowManager.saveStageLocation("communicationManagement", stage);
        WindowManager.getInstance().removeCommunicationManagement();
    }

}
