/*
 * Builds a compose bar with one header panel for each AssistantEditorFormat case it handles
 * (communication, objective order, group announcement and personal objective), placed above a text
 * area and send button that all formats share. The format property drives visible and managed
 * bindings, so only the matching header panel takes up layout space. Callers supply data through
 * the properties: user terminals, recipients, subordinates, group, settings, document and
 * objective. They also register a Runnable with setAction for the send button, and in it call an
 * is...Available check before the matching build method, because the build methods read the first
 * selected tag without checking. Setting a document puts the communication panel into reply mode,
 * and setting an objective copies its name into the body.
 */
package com.selnenia.goodmanagement.controls.assistant;

import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.api.requests.announcement.CreateAnnouncementRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveDocumentRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveMessageRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveOrderRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.GroupViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.AttachmentIconListView;
import com.selnenia.goodmanagement.controls.GMDatePicker;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.MinimalTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.enums.AssistantEditorFormat;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TextArea;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * Every control is created in the constructor and kept in fields. The listeners and the build
 * methods reach those controls directly instead of looking them up in the scene graph.
 */
public class GMAssistantEditor extends StackPane {
    private final String STYLE_CLASS = "gm-assistant-editor";
    /**
     * Resolved through ResourceManager once per instance, when the field is initialized, and then
     * added to this node's own stylesheets in initialize.
     */
    private final String STYLESHEET = ResourceManager.loadToExternalForm("css/GMAssistantEditor.css");

    /**
     * Item source for objectiveTo, which selects the recipient of an order. Its initial value is
     * an empty list rather than null.
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> subordinates = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<GroupViewModel> group = new SimpleObjectProperty<>(null);
    /**
     * Shared item source for communicationFrom, groupFrom, objectiveFrom and personalTerminal, so
     * all four offer the same terminals.
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Items for communicationTo. Replacing the list fires recipientTerminalsListener and
     * re-evaluates the disable binding on communicationTo.
     */
    private final Property<ObservableList<TerminalViewModel>> recipientTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * A non-null value puts the communication panel into reply mode: the tag pickers are hidden,
     * read-only names are shown and the topic is locked.
     */
    private final SimpleObjectProperty<DocumentViewModel> document = new SimpleObjectProperty<>(null);
    private final SimpleObjectProperty<ObjectiveViewModel> objective = new SimpleObjectProperty<>(null);
    /**
     * Starts as Communication, so the communication panel and possibly the attachments list are
     * visible until setFormat is called.
     */
    private final ObjectProperty<AssistantEditorFormat> format = new SimpleObjectProperty<>(AssistantEditorFormat.Communication);
    /**
     * Run by the send button. While it is null, pressing send does nothing.
     */
    private final ObjectProperty<Runnable> action = new SimpleObjectProperty<>();
    private final ObjectProperty<OrganizationSettingsViewModel> settings = new SimpleObjectProperty<>();

    /**
     * These controls stay null until createContent runs. The listeners below dereference them,
     * which is why the constructor creates the content before any listener is registered.
     */
    private TagsField<ApplicationTerminal> communicationFrom;
    private TagsField<TerminalViewModel> communicationTo;
    private TagsField<ApplicationTerminal> objectiveFrom;
    private TagsField<TerminalViewModel> objectiveTo;
    private TagsField<ApplicationTerminal> groupFrom;
    private TagsField<ApplicationTerminal> personalTerminal;
    private MFXTextField communicationTopic;
    private MFXTextField groupTopic;
    private MFXTextField objectiveName;
    private MFXDatePicker objectiveStartLine;
    private MFXDatePicker objectiveDeadLine;
    private MFXDatePicker personalStartLine;
    private MFXDatePicker personalDeadLine;
    private AttachmentIconListView attachments;
    private TextArea editorBody;

    /**
     * Keeps the communication header in step with the document property.
     */
    private final ChangeListener<DocumentViewModel> documentChangeListener = (observable, oldValue, newValue) -> {
        if (newValue != null) {
            // Replying to an existing document: sender and recipient are swapped
            String senderName = newValue.getRecipient().getName();
            // The names go into the tags fields' text. While a document is set, the tags fields
            // are hidden and the read-only overlays built by createField show that bound text
            // instead.
            String recipientName = newValue.getSender().getName();
            communicationFrom.setText(senderName);
            communicationTo.setText(recipientName);
            communicationTopic.setText(newValue.getTopic());
        } else {
            // Clearing the document empties all three fields, so a previous reply's names and
            // topic do not carry over into a new message.
            communicationFrom.setText("");
            communicationTo.setText("");
            communicationTopic.setText("");
        }
    };
    /**
     * A WeakChangeListener only holds its target weakly. Keeping the strong lambda in a final
     * field ties its lifetime to this editor; without that field the lambda could be collected and
     * the listener would stop firing.
     */
    private final WeakChangeListener<DocumentViewModel> weakDocumentChangeListener = new WeakChangeListener<>(documentChangeListener);

    /**
     * Copies the selected objective's name into the shared body, and a null objective clears the
     * body. Either way, any text the user had already typed is overwritten.
     */
    private final ChangeListener<ObjectiveViewModel> objectiveChangeListener = (observable, oldValue, newValue) -> {
        if (newValue != null) {
            editorBody.setText(newValue.getName());
        } else {
            editorBody.setText("");
        }
    };
    private final WeakChangeListener<ObjectiveViewModel> weakObjectiveChangeListener = new WeakChangeListener<>(objectiveChangeListener);

    /**
     * Fires only when a different list object is put into the items property. Adding to or
     * removing from the current list in place does not trigger it.
     */
    private final ChangeListener<ObservableList<TerminalViewModel>> recipientTerminalsListener = (observable, oldValue, newValue) -> {
        if (newValue != null && newValue.size() != 0) {
            // Auto-selects the first recipient. With one recipient, for example, that recipient
            // becomes the selection, and the disable binding locks the field because the list size
            // is at most 1.
            communicationTo.getSelectionModel().selectIndex(0);
            // The float mode is switched to INLINE now and set back to BORDER on a later FX pulse
            // through runLater, so the field goes through a mode change after the programmatic
            // selection.
            communicationTo.setFloatMode(FloatMode.INLINE);
            Platform.runLater(() -> communicationTo.setFloatMode(FloatMode.BORDER));
        } else {
            // A null or empty list clears any earlier selection. As a result,
            // IsNewDocumentAvailableForCreation reports false until a recipient is chosen.
            communicationTo.getSelectionModel().clearSelection();
        }
    };
    private final WeakChangeListener<ObservableList<TerminalViewModel>> weakRecipientTerminalsListener = new WeakChangeListener<>(recipientTerminalsListener);

    /**
     * The order matters: the style class comes first, then the controls are built, and only then
     * are the document and objective listeners attached, so those listeners never see null
     * controls.
     */
    public GMAssistantEditor() {
        initialize();
        createContent();
        addListeners();
    }

    private void initialize() {
        getStyleClass().add(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);
    }

    private void createContent() {
        // Header row on top and body row below, with 5 px spacing and padding.
        VBox content = new VBox(5d);
        content.setPadding(new Insets(5d));

        content.getChildren().addAll(
                createPanel(),
                createField()
        );

        getChildren().add(content);
    }

    private HBox createPanel() {
        HBox result = new HBox(5d);
        result.setPadding(new Insets(5d, 0d, 0d, 0d));
        result.setAlignment(Pos.CENTER_LEFT);

        attachments = new AttachmentIconListView();
        // The attachment list appears only in Communication format, and only when settings are
        // present and report isYandexDiskAttached. The binding depends on both properties, so
        // changing either one re-evaluates it.
        attachments.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> getFormat() == AssistantEditorFormat.Communication && getSetting() != null && getSetting().isYandexDiskAttached(), formatProperty(), settingsProperty()));
        // Tying managed to visible means the hidden list gives up its width in the header row.
        attachments.managedProperty().bind(attachments.visibleProperty());

        // All four format panels sit in the same HBox. Their visible and managed bindings leave
        // only the one that matches the current format in the layout.
        result.getChildren().addAll(
                createCommunicationPanel(),
                createObjectivePanel(),
                createGroupPanel(),
                createPersonalPanel(),
                attachments
        );

        return result;
    }

    private GridPane createCommunicationPanel() {
        GridPane result = new GridPane();
        // Visible and managed are both bound, so in other formats the panel is hidden and also
        // takes no space in the HBox.
        result.visibleProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.Communication));
        result.managedProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.Communication));
        HBox.setHgrow(result, Priority.ALWAYS);

        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().get(0).setFillHeight(true);

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        // Columns split 25/25/50: sender, recipient, then topic in the wider half.
        result.getColumnConstraints().get(0).setPercentWidth(25);
        result.getColumnConstraints().get(1).setPercentWidth(25);
        result.getColumnConstraints().get(2).setPercentWidth(50);

        communicationFrom = new TagsField<>();
        communicationFrom.setTagFactory(t -> new MinimalTagFieldTagFactory<>(communicationFrom, t));
        communicationFrom.setFloatingText("От");
        communicationFrom.setFloatMode(FloatMode.BORDER);
        // Shows each terminal by its name. fromString returns null, so typed text is never turned
        // into an item.
        communicationFrom.setConverter(new StringConverter<>() {
            @Override
            public String toString(ApplicationTerminal object) {
                return object.getName();

            }

            @Override
            public ApplicationTerminal fromString(String string) {
                return null;
            }
        });
        // Single selection only. The build methods read element 0 of the selected values as the
        // sender.
        communicationFrom.getSelectionModel().setAllowsMultipleSelection(false);
        communicationFrom.itemsProperty().bind(userTerminalsProperty());
        // Hidden while a document is set. The overlay from createField then shows the name written
        // by documentChangeListener.
        communicationFrom.visibleProperty().bind(Bindings.createBooleanBinding(() -> getDocument() == null, documentProperty()));
        communicationFrom.managedProperty().bind(Bindings.createBooleanBinding(() -> getDocument() == null, documentProperty()));

        // Wraps the field together with its read-only overlay and places the pair in column 0.
        var paneFrom = createField(communicationFrom);
        GridPane.setColumnIndex(paneFrom, 0);
        GridPane.setMargin(paneFrom, new Insets(0d, 3d, 0d, 3d));

        communicationTo = new TagsField<>();
        communicationTo.setTagFactory(t -> new MinimalTagFieldTagFactory<>(communicationTo, t));
        communicationTo.setFloatingText("Кому");
        // The items are bound to recipientTerminals, and the listener is added to the items
        // property after binding. Later replacements of the list therefore run
        // recipientTerminalsListener.
        communicationTo.itemsProperty().bind(recipientTerminalsProperty());
        communicationTo.itemsProperty().addListener(weakRecipientTerminalsListener);
        communicationTo.setFloatMode(FloatMode.BORDER);
        communicationTo.setConverter(new StringConverter<>() {
            @Override
            public String toString(TerminalViewModel object) {
                return object.getName();
            }

            @Override
            public TerminalViewModel fromString(String string) {
                return null;
            }
        });
        communicationTo.getSelectionModel().setAllowsMultipleSelection(false);
        // Disabled when there is nothing to choose between: a null list, an empty list, or a
        // single entry that the listener has already selected. It reacts only when the list object
        // is replaced, not to in-place edits.
        communicationTo.disableProperty().bind(Bindings.createBooleanBinding(() -> getRecipientTerminals() == null || getRecipientTerminals().size() <= 1, recipientTerminalsProperty()));
        communicationTo.visibleProperty().bind(Bindings.createBooleanBinding(() -> getDocument() == null, documentProperty()));
        communicationTo.managedProperty().bind(Bindings.createBooleanBinding(() -> getDocument() == null, documentProperty()));

        var paneTo = createField(communicationTo);
        GridPane.setColumnIndex(paneTo, 1);
        GridPane.setMargin(paneTo, new Insets(0d, 3d, 0d, 3d));

        communicationTopic = new MFXTextField();
        communicationTopic.setFloatingText("Тема");
        communicationTopic.setFloatMode(FloatMode.BORDER);
        // In reply mode the topic comes from the document and cannot be edited.
        communicationTopic.disableProperty().bind(Bindings.createBooleanBinding(() -> getDocument() != null, documentProperty()));
        GridPane.setColumnIndex(communicationTopic, 2);
        GridPane.setMargin(communicationTopic, new Insets(0d, 3d, 0d, 3d));

        result.getChildren().addAll(
                paneFrom,
                paneTo,
                communicationTopic
        );

        return result;
    }

    /**
     * Header for Group format: the sender in 25% of the width and the announcement title in 75%.
     */
    private GridPane createGroupPanel() {
        GridPane result = new GridPane();
        result.visibleProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.Group));
        result.managedProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.Group));
        HBox.setHgrow(result, Priority.ALWAYS);

        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().get(0).setFillHeight(true);

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getColumnConstraints().get(0).setPercentWidth(25);
        result.getColumnConstraints().get(1).setPercentWidth(75);

        groupFrom = new TagsField<>();
        groupFrom.setTagFactory(t -> new MinimalTagFieldTagFactory<>(groupFrom, t));
        groupFrom.setFloatingText("От");
        groupFrom.setFloatMode(FloatMode.BORDER);
        groupFrom.setConverter(new StringConverter<>() {
            @Override
            public String toString(ApplicationTerminal object) {
                return object.getName();

            }

            @Override
            public ApplicationTerminal fromString(String string) {
                return null;
            }
        });
        groupFrom.getSelectionModel().setAllowsMultipleSelection(false);
        // Offers the same terminals as the communication sender, taken from userTerminals.
        groupFrom.itemsProperty().bind(userTerminalsProperty());

        var paneFrom = createField(groupFrom);
        GridPane.setColumnIndex(paneFrom, 0);
        GridPane.setMargin(paneFrom, new Insets(0d, 3d, 0d, 3d));

        groupTopic = new MFXTextField();
        groupTopic.setFloatingText("Тема");
        groupTopic.setFloatMode(FloatMode.BORDER);
        // Uses the same document-based disable rule as communicationTopic, so while a document is
        // set this title is locked as well.
        groupTopic.disableProperty().bind(Bindings.createBooleanBinding(() -> getDocument() != null, documentProperty()));
        GridPane.setColumnIndex(groupTopic, 1);
        GridPane.setMargin(groupTopic, new Insets(0d, 3d, 0d, 3d));

        result.getChildren().addAll(
                paneFrom,
                groupTopic
        );

        return result;
    }

    /**
     * Stacks a disabled MFXTextField over the tags field. The two have opposite visibility, so
     * exactly one of them is shown and laid out at any time.
     */
    private StackPane createField(TagsField<?> tagsField) {
        StackPane result = new StackPane();

        MFXTextField readOnlyText = new MFXTextField();
        readOnlyText.getStyleClass().add("read-only");
        readOnlyText.setFloatMode(FloatMode.BORDER);
        readOnlyText.setDisable(true);
        // Binds the floating label and the text to the tags field, so the overlay always shows the
        // label and names that the tags field holds.
        readOnlyText.floatingTextProperty().bind(tagsField.floatingTextProperty());
        readOnlyText.textProperty().bind(tagsField.textProperty());
        // Visibility is the inverse of the tags field's visibility. In the communication panel
        // this means the overlay appears exactly when a document is set.
        readOnlyText.visibleProperty().bind(tagsField.visibleProperty().not());
        readOnlyText.managedProperty().bind(tagsField.visibleProperty().not());

        result.getChildren().addAll(
                tagsField,
                readOnlyText
        );

        return result;
    }

    /**
     * Header for Objective format: five equal columns holding the sender, the recipient, the task
     * name, the start date and the deadline.
     */
    private GridPane createObjectivePanel() {
        GridPane result = new GridPane();
        result.visibleProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.Objective));
        result.managedProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.Objective));
        HBox.setHgrow(result, Priority.ALWAYS);

        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().get(0).setFillHeight(true);

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        // Each column takes 20%, so the five add up to 100%.
        result.getColumnConstraints().get(0).setPercentWidth(20);
        result.getColumnConstraints().get(1).setPercentWidth(20);
        result.getColumnConstraints().get(2).setPercentWidth(20);
        result.getColumnConstraints().get(3).setPercentWidth(20);
        result.getColumnConstraints().get(4).setPercentWidth(20);

        objectiveFrom = new TagsField<>();
        objectiveFrom.setTagFactory(t -> new MinimalTagFieldTagFactory<>(objectiveFrom, t));
        objectiveFrom.setFloatingText("От");
        // Names are displayed, and fromString returns null, so no item is created from typed text.
        // The same pattern appears in every tags field here.
        objectiveFrom.setConverter(new StringConverter<>() {
            @Override
            public String toString(ApplicationTerminal object) {
                return object.getName();
            }

            @Override
            public ApplicationTerminal fromString(String string) {
                return null;
            }
        });
        objectiveFrom.setFloatMode(FloatMode.BORDER);
        objectiveFrom.getSelectionModel().setAllowsMultipleSelection(false);
        objectiveFrom.itemsProperty().bind(userTerminalsProperty());
        GridPane.setColumnIndex(objectiveFrom, 0);
        GridPane.setMargin(objectiveFrom, new Insets(0d, 3d, 0d, 3d));

        objectiveTo = new TagsField<>();
        objectiveTo.setTagFactory(t -> new MinimalTagFieldTagFactory<>(objectiveTo, t));
        objectiveTo.setFloatingText("Кому");
        objectiveTo.setConverter(new StringConverter<>() {
            @Override
            public String toString(TerminalViewModel object) {
                return object.getName();
            }

            @Override
            public TerminalViewModel fromString(String string) {
                return null;
            }
        });
        objectiveTo.setFloatMode(FloatMode.BORDER);
        objectiveTo.getSelectionModel().setAllowsMultipleSelection(false);
        // Order recipients come from subordinates rather than from recipientTerminals.
        objectiveTo.itemsProperty().bind(subordinatesProperty());
        GridPane.setColumnIndex(objectiveTo, 1);
        GridPane.setMargin(objectiveTo, new Insets(0d, 3d, 0d, 3d));

        objectiveName = new MFXTextField();
        objectiveName.setFloatingText("Задача");
        objectiveName.setFloatMode(FloatMode.BORDER);
        // Uses the same format condition as the enclosing panel, so within this panel it matches
        // the panel's own visibility.
        objectiveName.visibleProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.Objective));
        objectiveName.managedProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.Objective));
        GridPane.setColumnIndex(objectiveName, 2);
        GridPane.setMargin(objectiveName, new Insets(0d, 3d, 0d, 3d));

        objectiveStartLine = new GMDatePicker();
        objectiveStartLine.setFloatingText("Начало");
        objectiveStartLine.setFloatMode(FloatMode.BORDER);
        // Date pickers get a 44 px minimum height. The same value is used for every date picker in
        // this class.
        objectiveStartLine.setMinHeight(44d);
        GridPane.setColumnIndex(objectiveStartLine, 3);
        GridPane.setMargin(objectiveStartLine, new Insets(0d, 3d, 0d, 3d));

        objectiveDeadLine = new GMDatePicker();
        objectiveDeadLine.setFloatingText("Завершение");
        objectiveDeadLine.setFloatMode(FloatMode.BORDER);
        objectiveDeadLine.setMinHeight(44d);
        GridPane.setColumnIndex(objectiveDeadLine, 4);
        GridPane.setMargin(objectiveDeadLine, new Insets(0d, 3d, 0d, 3d));

        result.getChildren().addAll(
                objectiveFrom,
                objectiveTo,
                objectiveName,
                objectiveStartLine,
                objectiveDeadLine
        );

        return result;
    }

    /**
     * Header for PersonalObjective format: one terminal plus the start and end dates. The selected
     * terminal serves as both creator and performer in buildPersonal.
     */
    private GridPane createPersonalPanel() {
        GridPane result = new GridPane();
        result.visibleProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.PersonalObjective));
        result.managedProperty().bind(formatProperty().isEqualTo(AssistantEditorFormat.PersonalObjective));
        HBox.setHgrow(result, Priority.ALWAYS);

        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().get(0).setFillHeight(true);

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        // Three columns at 33% each. That totals 99%, so about 1% of the width is left unassigned.
        result.getColumnConstraints().get(0).setPercentWidth(33);
        result.getColumnConstraints().get(1).setPercentWidth(33);
        result.getColumnConstraints().get(2).setPercentWidth(33);

        personalTerminal = new TagsField<>();
        personalTerminal.setTagFactory(t -> new MinimalTagFieldTagFactory<>(personalTerminal, t));
        personalTerminal.setFloatingText("Пост");
        personalTerminal.setConverter(new StringConverter<>() {
            @Override
            public String toString(ApplicationTerminal object) {
                return object.getName();
            }

            @Override
            public ApplicationTerminal fromString(String string) {
                return null;
            }
        });
        personalTerminal.setFloatMode(FloatMode.BORDER);
        personalTerminal.getSelectionModel().setAllowsMultipleSelection(false);
        // Draws from userTerminals like the other sender fields.
        personalTerminal.itemsProperty().bind(userTerminalsProperty());
        GridPane.setColumnIndex(personalTerminal, 0);
        GridPane.setMargin(personalTerminal, new Insets(0d, 3d, 0d, 3d));

        personalStartLine = new GMDatePicker();
        personalStartLine.setFloatingText("Начало");
        personalStartLine.setFloatMode(FloatMode.BORDER);
        personalStartLine.setMinHeight(44d);
        GridPane.setColumnIndex(personalStartLine, 1);
        GridPane.setMargin(personalStartLine, new Insets(0d, 3d, 0d, 3d));

        personalDeadLine = new GMDatePicker();
        personalDeadLine.setFloatingText("Завершение");
        personalDeadLine.setFloatMode(FloatMode.BORDER);
        personalDeadLine.setMinHeight(44d);
        GridPane.setColumnIndex(personalDeadLine, 2);
        GridPane.setMargin(personalDeadLine, new Insets(0d, 3d, 0d, 3d));

        result.getChildren().addAll(
                personalTerminal,
                personalStartLine,
                personalDeadLine
        );

        return result;
    }

    /**
     * Body text area that grows to fill the width, followed by the send button. Every format
     * shares this body.
     */
    private HBox createField() {
        HBox result = new HBox(5d);

        editorBody = new TextArea();
        editorBody.setPromptText("Введите текст");
        HBox.setHgrow(editorBody, Priority.ALWAYS);

        MFXButton send = IconButtonBuilder.Builder()
                .withIcon(IconCode.SEND)
                .withSize(22)
                .withColor(Theme.PRIMARY_DEFAULT())
                .build();
        // The action is read when the button is pressed, not when it is built, so calling
        // setAction later still takes effect. A null action is skipped.
        send.setOnAction(event -> {
            if (getAction() != null)
                getAction().run();
        });

        result.getChildren().addAll(
                editorBody,
                send
        );

        return result;
    }

    private void addListeners() {
        // Registered last in the constructor, after every control used by these listeners exists.
        documentProperty().addListener(weakDocumentChangeListener);
        objectiveProperty().addListener(weakObjectiveChangeListener);
    }

    /**
     * Checks only that the body is non-empty. It does not check the document, so
     * buildFromExistingDocument still needs a non-null getDocument().
     */
    public boolean isExistingDocumentAvailable() {
        return editorBody.getText() != null && !editorBody.getText().isEmpty();
    }

    /**
     * Builds a reply to the current document and requires getDocument() to be non-null. The
     * document's id and observer ids are kept, and the body text plus the attachment ids become
     * the message.
     */
    public SaveDocumentRequest buildFromExistingDocument() {
        DocumentViewModel doc = getDocument();

        SaveDocumentRequest result = new SaveDocumentRequest();
        result.setId(doc.getId());
        // The observers are turned into a list of TerminalViewModel ids.
        result.setObservers(doc.getObservers().stream()
                .map(TerminalViewModel::getId)
                .collect(Collectors.toList()));
        // Sender and recipient swap places, as in documentChangeListener: the reply goes to the
        // original sender and is sent from the original recipient.
        result.setRecipientId(doc.getSender().getId());
        result.setSenderId(doc.getRecipient().getId());
        result.setMessage(new SaveMessageRequest());
        result.getMessage().setText(editorBody.getText());
        // Only the attachments' ids are sent. The attachment list is reused as is, whether or not
        // it is currently visible.
        result.getMessage().setAttachments(attachments.getAttachments().stream()
                .map(AttachmentViewModel::getId)
                .collect(Collectors.toList()));

        return result;
    }

    /**
     * Requires a selected recipient, a selected sender, a non-empty topic and a non-empty body.
     * Call it before buildNewDocument or buildNewDocumentModel, which both read element 0 of the
     * selections.
     */
    public boolean IsNewDocumentAvailableForCreation() {
        return communicationTo.getSelectionModel().getSelectedValues().size() > 0
                && communicationFrom.getSelectionModel().getSelectedValues().size() > 0
                && communicationTopic.getText() != null && !communicationTopic.getText().isEmpty()
                && editorBody.getText() != null && !editorBody.getText().isEmpty();
    }

    public SaveDocumentRequest buildNewDocument() {
        SaveDocumentRequest result = new SaveDocumentRequest();
        // Element 0 of the single-selection lists. If nothing is selected, get(0) throws
        // IndexOutOfBoundsException.
        result.setRecipientId(communicationTo.getSelectionModel().getSelectedValues().get(0).getId());
        result.setSenderId(communicationFrom.getSelectionModel().getSelectedValues().get(0).getId());
        result.setTopic(communicationTopic.getText());
        result.setMessage(new SaveMessageRequest());
        result.getMessage().setText(editorBody.getText());
        result.getMessage().setAttachments(attachments.getAttachments().stream()
                .map(AttachmentViewModel::getId)
                .collect(Collectors.toList()));

        return result;
    }

    /**
     * Creates a local DocumentViewModel from the same selections as buildNewDocument, so the same
     * preconditions apply.
     */
    public DocumentViewModel buildNewDocumentModel() {
        DocumentViewModel result = new DocumentViewModel();
        result.setRecipient(communicationTo.getSelectionModel().getSelectedValues().get(0));
        // The sender is an ApplicationTerminal and is converted with toModel, while the recipient
        // is already a TerminalViewModel.
        result.setSender(communicationFrom.getSelectionModel().getSelectedValues().get(0).toModel());
        result.setTopic(communicationTopic.getText());
        // The last-message time is the local clock at the moment of the call.
        result.setLastMessage(LocalDateTime.now());

        return result;
    }

    /**
     * Requires a sender, a title and a body. It does not check getGroup(), but buildAnnouncement
     * dereferences the group.
     */
    public boolean isAnnouncementAvailable() {
        return groupFrom.getSelectionModel().getSelectedValues().size() > 0
                && groupTopic.getText() != null && !groupTopic.getText().isEmpty()
                && editorBody.getText() != null && !editorBody.getText().isEmpty();
    }

    /**
     * Builds a group announcement: the creator is the chosen terminal and the single channel is
     * the current group's id.
     */
    public CreateAnnouncementRequest buildAnnouncement() {
        CreateAnnouncementRequest request = new CreateAnnouncementRequest();
        request.setCreatorId(groupFrom.getSelectionModel().getSelectedValues().get(0).getId());
        // List.of produces an immutable one-element list, so the request always targets exactly
        // one channel.
        request.setChannels(List.of(getGroup().getId()));
        request.setTitle(groupTopic.getText());
        request.setBody(editorBody.getText());

        return request;
    }

    /**
     * All six conditions must hold: sender and recipient selected, a non-empty name, both dates
     * set and a non-empty body. buildOrder relies on the two selections.
     */
    public boolean isOrderAvailable() {
        return objectiveFrom.getSelectionModel().getSelectedValues().size() > 0
                && objectiveTo.getSelectionModel().getSelectedValues().size() > 0
                && objectiveName.getText() != null && !objectiveName.getText().isEmpty()
                && objectiveStartLine.getValue() != null
                && objectiveDeadLine.getValue() != null
                && editorBody.getText() != null && !editorBody.getText().isEmpty();
    }

    /**
     * Builds an order. The task name becomes the topic and the two dates become the objective's
     * start and deadline. The message carries the body text and the attachment ids.
     */
    public SaveOrderRequest buildOrder() {
        SaveOrderRequest request = new SaveOrderRequest();
        request.setSenderId(objectiveFrom.getSelectionModel().getSelectedValues().get(0).getId());
        request.setRecipientId(objectiveTo.getSelectionModel().getSelectedValues().get(0).getId());
        request.setTopic(objectiveName.getText());
        // These are the picker values as they stand. Only the availability check ensures they are
        // non-null.
        request.setObjectiveStartline(objectiveStartLine.getValue());
        request.setObjectiveDeadline(objectiveDeadLine.getValue());
        request.setMessage(new SaveMessageRequest());
        request.getMessage().setText(editorBody.getText());
        request.getMessage().setAttachments(attachments.getAttachments().stream()
                .map(AttachmentViewModel::getId)
                .collect(Collectors.toList()));

        return request;
    }

    /**
     * Builds a personal task from personalTerminal's first selection, which must exist, or get(0)
     * throws. The dates can be null if the pickers are empty.
     */
    public SaveTaskRequest buildPersonal() {
        SaveTaskRequest request = new SaveTaskRequest();
        // The same terminal is used as both creator and performer.
        request.setCreatorId(personalTerminal.getSelectionModel().getSelectedValues().get(0).getId());
        request.setPerformerId(personalTerminal.getSelectionModel().getSelectedValues().get(0).getId());
        // The task is created already in Published status at the PersonalTask level, with the body
        // text as its goal.
        request.setStatus(TaskStatus.Published);
        request.setLevel(TaskLevel.PersonalTask);
        request.setStartline(personalStartLine.getValue());
        request.setDeadline(personalDeadLine.getValue());
        request.setGoal(editorBody.getText());

        return request;
    }

    /**
     * Resets the dates, the name and the shared body. The from and to selections are left as they
     * are for the next order.
     */
    public void clearObjective() {
        objectiveDeadLine.setValue(null);
        objectiveStartLine.setValue(null);
        objectiveName.setText("");
        editorBody.setText("");
    }

    /**
     * Clears the topic and the body but keeps the sender and recipient selections. In reply mode
     * the topic is refilled only when the document changes.
     */
    public void clearCommunication() {
        communicationTopic.setText("");
        editorBody.setText("");
    }

    public GroupViewModel getGroup() {
        return group.getValue();
    }

    public Property<GroupViewModel> groupProperty() {
        return group;
    }

    public void setGroup(GroupViewModel group) {
        groupProperty().setValue(group);
    }

    public ObservableList<ApplicationTerminal> getUserTerminals() {
        return userTerminals.getValue();
    }

    public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty() {
        return userTerminals;
    }

    public void setUserTerminals(ObservableList<ApplicationTerminal> userTerminals) {
        // The value is applied on a later FX pulse, so getUserTerminals() called right after this
        // still returns the old list. Calls from other threads are handed to the FX thread the
        // same way.
        Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
    }

    public OrganizationSettingsViewModel getSetting() {
        return settings.get();
    }

    public ObjectProperty<OrganizationSettingsViewModel> settingsProperty() {
        return settings;
    }

    public void setSettings(OrganizationSettingsViewModel settings) {
        settingsProperty().set(settings);
    }

    public ObservableList<TerminalViewModel> getRecipientTerminals() {
        return recipientTerminals.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> recipientTerminalsProperty() {
        return recipientTerminals;
    }

    public void setRecipientTerminals(ObservableList<TerminalViewModel> recipientTerminals) {
        // Unlike setUserTerminals, this applies immediately. It must therefore be called on the FX
        // thread, because it changes the bound items and selection at once.
        recipientTerminalsProperty().setValue(recipientTerminals);
    }

    public AssistantEditorFormat getFormat() {
        return format.get();
    }

    public ObjectProperty<AssistantEditorFormat> formatProperty() {
        return format;
    }

    /**
     * The format must be non-null: the property is set first, and that update switches which panel
     * is visible, then the switch dereferences the value.
     */
    public void setFormat(AssistantEditorFormat format) {
        formatProperty().set(format);

        // With PersonalObjective, objectiveFrom spans two columns; every other format resets it to
        // one. The span lasts until the next setFormat call.
        switch (format) {
            case PersonalObjective:
                GridPane.setColumnSpan(objectiveFrom, 2);

                break;
            default:
                GridPane.setColumnSpan(objectiveFrom, 1);

                break;
        }
    }

    public DocumentViewModel getDocument() {
        return document.get();
    }

    public ObjectProperty<DocumentViewModel> documentProperty() {
        return document;
    }

    public void setDocument(DocumentViewModel document) {
        documentProperty().set(document);
    }

    public ObjectiveViewModel getObjective() {
        return objective.get();
    }

    public ObjectProperty<ObjectiveViewModel> objectiveProperty() {
        return objective;
    }

    public void setObjective(ObjectiveViewModel objective) {
        objectiveProperty().set(objective);
    }

    public ObservableList<TerminalViewModel> getSubordinates() {
        return subordinates.get();
    }

    public ObjectProperty<ObservableList<TerminalViewModel>> subordinatesProperty() {
        return subordinates;
    }

    public void setSubordinates(ObservableList<TerminalViewModel> subordinates) {
        this.subordinates.set(subordinates);
    }

    public Runnable getAction() {
        return action.get();
    }

    public ObjectProperty<Runnable> actionProperty() {
        return action;
    }

    public void setAction(Runnable action) {
        actionProperty().set(action);
    }
}
