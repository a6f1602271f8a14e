/*
 * A JavaFX pane for a conversation with one contact. The top header shows a back button, avatar,
 * name, a sub-title line and the contact's first terminal; the body holds a document list above a
 * fixed-height editor. The contact property drives the header labels and the editor's recipient
 * terminals. The list's selected item drives the editor's document and its disabled state. Sending
 * and loading are not done here: the pane fires AssistantCommunicationSendDocumentEvent and
 * AssistantCommunicationLoadUserEvent for ancestors to handle, and only inserts a locally built
 * model for new messages.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.communication;

import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.communication.CommunicationUserContactViewModel;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.assistant.GMAssistantEditor;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationLoadUserEvent;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationSendDocumentEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import java.util.Random;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class GMAssistantCommunication extends StackPane {
    private final String STYLE_CLASS = "gm-assistant-communication";
    private final String STYLESHEET = ResourceManager.load("css/GMAssistantCommunication.css");

    /**
     * Assigned in createDocumentList and createEditor, not in field initialisers, because they are
     * built inside createContent; the back handler, the editor bindings, showDocuments and
     * clearEditor all use them afterwards.
     */
    private GMAssistantCommunicationListView list;
    private GMAssistantEditor editor;

    /**
     * Set once in the constructor before initialize and createContent, because the header and
     * editor bindings call getAssistant() while they are built and would throw on a null value.
     */
    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();
    private final ObjectProperty<CommunicationUserContactViewModel> contact = new SimpleObjectProperty<>();

    private final ChangeListener<DocumentViewModel> documentChangeListener = (obs, oldValue, newValue) ->
        System.out.println(newValue);

    private final WeakChangeListener<DocumentViewModel> weakDocumentChangeListener =
            new WeakChangeListener<>(documentChangeListener);

    /**
     * The list view binds to this property, so setting a whole new list replaces what it shows,
     * while getDocuments().add(...) changes the list currently held.
     */
    private final ObjectProperty<ObservableList<DocumentViewModel>> documents =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public GMAssistantCommunication(GMAssistant assistant) {
        this.assistant.setValue(assistant);

        initialize();
        var content = createContent();

        addListeners();

        getChildren().add(content);
    }

    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);
    }

    private StackPane createContent() {
        var result = new StackPane();
        // The body is added first and the header second, so the header is painted over the top of
        // the body.
        result.getChildren().addAll(createBody(), createHeader());
        return result;
    }

    private HBox createHeader() {
        var header = new HBox(10);
        header.getStyleClass().add("header");
        header.setMinHeight(65);
        header.setMaxHeight(65);

        StackPane.setAlignment(header, Pos.TOP_CENTER);
        var back = IconButtonBuilder.Builder()
                .withIcon(IconCode.ARROW_BACK)
                .withSize(22.0d)
                .withColor(Theme.PRIMARY_DEFAULT())
                .build();

        // The button shows only while the assistant's history size is above 0; binding managed to
        // visible means a hidden button takes no room in the HBox.
        back.visibleProperty().bind(getAssistant()
                .historySizeProperty()
                .greaterThan(0)
        );
        back.managedProperty().bind(back.visibleProperty());
        // Going back takes two steps: if a document is selected, the first press only clears the
        // selection and returns to the list, and a later press with nothing selected goes back in
        // the assistant's history.
        back.setOnAction(e -> {
            if (list.getSelectedItem() != null) {
                list.setSelectedItem(null);
            } else {
                getAssistant().goBack();
            }
        });

        var avatarViewer = new AvatarViewer();
        avatarViewer.setMinSize(40, 40);
        avatarViewer.setMaxSize(40, 40);
        avatarViewer.headerProperty().bind(Bindings.createStringBinding(() -> {
            var user = getContact();
            return user != null ? String.format("%s", user.getName()) : "";
        }, contactProperty()));
        // A null, empty or blank avatar string gives null rather than an empty string, so the
        // viewer receives no value at all.
        avatarViewer.avatarProperty().bind(Bindings.createStringBinding(() -> {
            var user = getContact();
            return user != null && user.getAvatar() != null && !user.getAvatar().isBlank() ? String.format("%s", user.getAvatar()) : null;
        }, contactProperty()));

        var data = new VBox();
        data.setAlignment(Pos.CENTER_LEFT);

        var headerText = new Label();
        headerText.getStyleClass().add("title");
        headerText.textProperty().bind(Bindings.createStringBinding(() -> {
            var user = getContact();
            return user != null ? String.format("%s", user.getName()) : "";
        }, contactProperty()));

        var subHeaderText = new Label();
        subHeaderText.getStyleClass().add("sub-title");
        // The last-seen time shown here is randomly generated
        subHeaderText.textProperty().bind(Bindings.createStringBinding(() -> {
            // The binding depends only on contactProperty, so a new random time (hours 00–23,
            // minutes 00–59) is drawn each time the contact changes, including a change to null.
            var random = new Random();
            return String.format("Последний раз в сети: %02d:%02d", random.nextInt(24), random.nextInt(60));
        }, contactProperty()));

        var terminalText = new Label();
        terminalText.getStyleClass().add("sub-title");
        terminalText.textProperty().bind(Bindings.createStringBinding(() -> {
            var user = getContact();
            // Only the first terminal's name is shown; a contact with no terminals, or no contact
            // at all, gives an empty label.
            return user != null && user.getTerminals().size() > 0
                    ? user.getTerminals().get(0).getName()
                    : "";
        }, contactProperty()));

        data.getChildren().addAll(headerText, subHeaderText, terminalText);

        final var clipRect = new Rectangle();
        clipRect.widthProperty().bind(header.widthProperty());
        // The clip spans the header's width and its height plus 20, so the LEVEL1 shadow can show
        // up to 20 pixels below the header but is cut off on the other sides.
        clipRect.heightProperty().bind(header.heightProperty().add(20));
        header.setClip(clipRect);

        header.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));
        header.getChildren().addAll(back, avatarViewer, data);
        return header;
    }

    private VBox createBody() {
        var result = new VBox();
        StackPane.setAlignment(result, Pos.TOP_CENTER);
        // The 50-pixel top margin is smaller than the header's fixed 65-pixel height, so the top
        // 15 pixels of the body sit under the header.
        StackPane.setMargin(result, new Insets(50, 0, 0, 0));

        // Arguments are evaluated left to right, so createDocumentList sets list before
        // createEditor builds bindings that read list.selectedItemProperty().
        result.getChildren().addAll(createDocumentList(), createEditor());

        return result;
    }

    private GMAssistantCommunicationListView createDocumentList() {
        this.list = new GMAssistantCommunicationListView();
        this.list.documentsProperty().bind(documentsProperty());
        VBox.setVgrow(this.list, Priority.ALWAYS);
        return this.list;
    }

    private GMAssistantEditor createEditor() {
        editor = new GMAssistantEditor();
        editor.setMinHeight(200);
        editor.setMaxHeight(200);
        editor.setAction(() -> {
            // The ids are compared with ==, so a contact with the same id as the current user
            // counts as a message to oneself. With no contact set, the normal path below is taken.
            if (getContact() != null && getContact().getId() == getAssistant().getUser().getId()) {
                // After confirmation, this branch runs the same guards and fires the same events
                // as the normal path, but it does not insert the new model into documents.
                var dialog = new ConfirmationDialog(this);
                dialog.setHeader("Отправка послания самому себе");
                dialog.setDescription("Вы собираетесь отправить послание самому себе. Продолжить?");
                dialog.setConfirmationText("ПРОДОЛЖИТЬ");
                dialog.setAction(e -> {
                    if (editor.getDocument() == null) {
                        if (!editor.IsNewDocumentAvailableForCreation()) return;
                        var request = editor.buildNewDocument();
                        fireEvent(new AssistantCommunicationSendDocumentEvent(GMAssistantCommunication.this, request));
                    } else if (editor.isExistingDocumentAvailable()) {
                        var request = editor.buildFromExistingDocument();
                        fireEvent(new AssistantCommunicationSendDocumentEvent(GMAssistantCommunication.this, request));
                    }
                });
                dialog.show();
            } else {
                // A null document means a new message. Once the editor's guard passes (От, Кому, Тема
                // and text given), it is sent and also inserted at index 0 of the list, so it appears
                // first before any reload. A reply to a selected document only fires the event.
                if (editor.getDocument() == null) {
                    if (!editor.IsNewDocumentAvailableForCreation()) return;
                    var request = editor.buildNewDocument();
                    fireEvent(new AssistantCommunicationSendDocumentEvent(GMAssistantCommunication.this, request));
                    var model = editor.buildNewDocumentModel();
                    getDocuments().add(0, model);
                } else if (editor.isExistingDocumentAvailable()) {
                    var request = editor.buildFromExistingDocument();
                    fireEvent(new AssistantCommunicationSendDocumentEvent(GMAssistantCommunication.this, request));
                }
            }
        });
        editor.userTerminalsProperty().bind(getAssistant().userTerminalsProperty());
        editor.settingsProperty().bind(getAssistant().settingsProperty());
        // With no contact, a fresh empty list is returned on each recomputation instead of null,
        // so the editor always receives a list.
        editor.recipientTerminalsProperty().bind(
                Bindings.createObjectBinding(() -> {
                    var data = getContact();
                    return data != null ? data.getTerminals() : FXCollections.observableArrayList();
                }, contactProperty())
        );
        // With nothing selected, the editor stays enabled for a new message. A selected document
        // in Archival or PreArchived status disables it. Otherwise, replying is allowed only when
        // the document's recipient id is among the user's terminal ids: with terminal ids [3, 7],
        // a recipient id of 5 disables the editor and 7 enables it. Only selection changes
        // recompute this, not changes to the user's terminals.
        editor.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            var data = list.getSelectedItem();
            if (data == null) {
                return false;
            }

            if (data.getStatus() == Status.Archival || data.getStatus() == Status.PreArchived) {
                return true;
            }

            var ids = getAssistant().getUserTerminals().stream().map(ApplicationTerminal::getId)
                    .collect(Collectors.toList());

            return !ids.contains(data.getRecipient().getId());
        }, list.selectedItemProperty()));
        // Selecting a document gives the editor a non-null document, which moves the send action
        // onto the reply path; clearing the selection returns it to new-message mode.
        editor.documentProperty().bind(list.selectedItemProperty());

        return editor;
    }

    private void addListeners() {

    }

    /**
     * Only fires the load event from this node; filling the contact and documents is left to
     * whoever handles the event as it bubbles up.
     */
    public void update() {
        fireEvent(new AssistantCommunicationLoadUserEvent(this));
    }

    public void showDocuments() {
        // Clearing the selection also re-enables the editor through its disable binding and
        // switches it back to composing a new message.
        list.setSelectedItem(null);
    }

    public void clearEditor() {
        editor.clearCommunication();
    }

    public GMAssistant getAssistant() {
        return assistant.get();
    }

    public CommunicationUserContactViewModel getContact() {
        return contact.get();
    }

    public ObjectProperty<CommunicationUserContactViewModel> contactProperty() {
        return contact;
    }

    /**
     * Every header binding and the editor's recipient terminals are recomputed on this set.
     */
    public void setContact(CommunicationUserContactViewModel contact) {
        this.contactProperty().set(contact);
    }

    public ObservableList<DocumentViewModel> getDocuments() {
        return documents.get();
    }

    public ObjectProperty<ObservableList<DocumentViewModel>> documentsProperty() {
        return documents;
    }
}
