/*
 * A JavaFX editor pane for composing one of five document kinds: dialog, order, report,
 * announcement or template. It hands each result to its owner through fired events. The
 * constructor styles the pane, builds a header toolbar and a scrollable form, then attaches change
 * listeners. Each form section shows or hides by binding to the type property, and each input
 * control pushes its value into a private property whose name ends in Field, which the view-model
 * builders read. The send button validates for the current type and fires a message-sent event,
 * while the inner DraftTimer watches edits and fires draft-save events after a quiet period.
 * Owners supply terminals, channels, drafts and objectives through properties and load content
 * with openDraft, openTemplate and the setters.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.TemplateType;
import com.selnenia.goodmanagement.api.requests.communication.SaveChannelRequest;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.mapping.ChannelMapperOld;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.animations.basic.FadeInAnimation;
import com.selnenia.goodmanagement.controls.animations.basic.FadeOutAnimation;
import com.selnenia.goodmanagement.controls.cells.ChannelTagFieldCellFactory;
import com.selnenia.goodmanagement.controls.cells.ChannelTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldCellFactory;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.dialogs.ManageChannelDialog;
import com.selnenia.goodmanagement.controls.dialogs.ManageChannelsDialog;
import com.selnenia.goodmanagement.controls.enums.DocumentCreatorType;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorChannelArchivedEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorChannelSavedEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorClosedEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorDraftSaveEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorMessageSentEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.utils.Theme;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import javafx.animation.Animation;
import javafx.application.Platform;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

import static javafx.beans.binding.Bindings.createBooleanBinding;
import static javafx.beans.binding.Bindings.createObjectBinding;
import static javafx.beans.binding.Bindings.createStringBinding;

/**
 * Extends StackPane so the header and the editor overlap in one stack; the header is pinned to the
 * top centre and the editor is pushed down by a 40-pixel top margin, so the header never covers
 * the first field.
 */
public class DocumentCreator extends StackPane {

    /**
     * Read nowhere else in this class; it only reaches the attachment list, whose selectedTerminal
     * property is bound to it in buildEditorAttachments.
     */
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
    public Property<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }
    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.getValue();
    }
    public void setSelectedTerminal(ApplicationTerminal selectedTerminal) {
        this.selectedTerminal.setValue(selectedTerminal);
    }

    /**
     * Shared candidate list for three tag fields: recipient, announcement recipients and observers
     * each bind their items to this property, so replacing the list changes the suggestions of all
     * three at once.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.
            observableArrayList());
    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }
    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }
    public void setTerminals(ObservableList<TerminalViewModel> terminals) {
        this.terminals.setValue(terminals);
    }

    /**
     * Holds every channel, archived ones included. The announcement channel picker sees only the
     * filtered copy built by channelsBinding, while the manage-channels dialog receives this
     * unfiltered list.
     */
    private final Property<ObservableList<ChannelViewModel>> channels = new SimpleObjectProperty<>(FXCollections.
            observableArrayList());
    public Property<ObservableList<ChannelViewModel>> channelsProperty() {
        return channels;
    }
    public ObservableList<ChannelViewModel> getChannels() {
        return channels.getValue();
    }
    public void setChannels(ObservableList<ChannelViewModel> channels) {
        this.channels.setValue(channels);
    }

    /**
     * Terminals offered inside ManageChannelDialog when a channel is created or edited; kept
     * separate from the recipient candidates in terminals.
     */
    private final Property<ObservableList<TerminalViewModel>> channelsTerminals = new SimpleObjectProperty<>(FXCollections.
            observableArrayList());
    public Property<ObservableList<TerminalViewModel>> channelsTerminalsProperty() {
        return channelsTerminals;
    }
    public ObservableList<TerminalViewModel> getChannelsTerminals() {
        return channelsTerminals.getValue();
    }
    public void setChannelsTerminals(ObservableList<TerminalViewModel> channelsTerminals) {
        this.channelsTerminals.setValue(channelsTerminals);
    }

    /**
     * Searched by id when an objective is picked in report mode, so the saved report draft for
     * that objective can be reopened.
     */
    private final Property<ObservableList<DocumentViewModel>> drafts = new SimpleObjectProperty<>(FXCollections.
            observableArrayList());
    public Property<ObservableList<DocumentViewModel>> draftsProperty() {
        return drafts;
    }
    public ObservableList<DocumentViewModel> getDrafts() {
        return drafts.getValue();
    }
    /**
     * The assignment is deferred with Platform.runLater, so this setter can be called off the FX
     * thread. A getDrafts call made right after it still returns the old list until the FX thread
     * runs the update.
     */
    public void setDrafts(ObservableList<DocumentViewModel> value) {
        Platform.runLater(() -> drafts.setValue(value));
    }

    /**
     * Items of the objective combo box; selectObjective and setObjective look objectives up in
     * this list by id.
     */
    private final Property<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections
            .observableArrayList());
    public Property<ObservableList<ObjectiveViewModel>> objectivesProperty() {
        return objectives;
    }
    public ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives.getValue();
    }
    public void setObjectives(ObservableList<ObjectiveViewModel> objectives) {
        this.objectives.setValue(objectives);
    }

    /**
     * The header buttons, form sections, floating labels, prompts and icons all bind to this
     * property, so changing it reshapes the form in place without rebuilding anything; a new
     * creator starts in Dialog mode.
     */
    private final ObjectProperty<DocumentCreatorType> type = new SimpleObjectProperty<>(DocumentCreatorType.Dialog);
    public Property<DocumentCreatorType> typeProperty() {
        return type;
    }

    public DocumentCreatorType getType() {
        return type.getValue();
    }

    public void setType(DocumentCreatorType value) {
        typeProperty().setValue(value);
    }

    /**
     * While true, DraftTimer.performCheck returns early. A pending save is held rather than
     * dropped, and it fires on the first tick after the lock clears once five seconds have passed
     * since the last edit.
     */
    private final BooleanProperty draftLocked = new SimpleBooleanProperty(false);
    public BooleanProperty draftLockedProperty() {
        return draftLocked;
    }
    public boolean isDraftLocked() {
        return draftLocked.get();
    }
    public void setDraftLocked(boolean draftLocked) {
        draftLockedProperty().set(draftLocked);
    }

    /**
     * Created in initialize, before any control exists, because init_events registers listeners
     * that call draftTimer.start.
     */
    private DraftTimer draftTimer;
    /**
     * Id of the draft being edited; 0 means a new document, and the builders copy it into the
     * result only when it is positive. The property object itself, not its value, is passed into
     * DocumentCreatorDraftSaveEvent.
     */
    private final IntegerProperty idField = new SimpleIntegerProperty(0);
    /**
     * The properties from here to templateTypeField are bound to their controls while the UI is
     * built, and generateViewModel and generateAnnouncementViewModel read only these, never the
     * controls.
     */
    private final Property<TerminalViewModel> recipientField = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<TerminalViewModel>> announcementRecipientsField = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<ChannelViewModel>> announcementChannelsField = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObjectiveViewModel> objectiveField = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<TerminalViewModel>> observersField =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final StringProperty topicField = new SimpleStringProperty();
    /**
     * The initial date is replaced as soon as buildEditorDeadline binds this property to the date
     * picker's value.
     */
    private final Property<LocalDate> deadlineField = new SimpleObjectProperty<>(LocalDate.now());
    private final StringProperty contentField = new SimpleStringProperty();
    private final Property<ObservableList<AttachmentViewModel>> attachmentsField =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Mirrors the header toggle's selected state; generateViewModel maps true to HighPriority and
     * false to LowPriority.
     */
    private final BooleanProperty priorityField = new SimpleBooleanProperty(false);
    /**
     * Mirrors the template-scope toggle; true maps to TemplateType.Common and false to
     * TemplateType.Personal in generateViewModel.
     */
    private final BooleanProperty templateTypeField = new SimpleBooleanProperty(false);

    private TagsField<TerminalViewModel> recipient;
    private TagsField<TerminalViewModel> observers;
    private TagsField<ChannelViewModel> announcementChannels;
    private TagsField<TerminalViewModel> announcementRecipients;
    private MFXTextField topic;
    private MFXComboBox<ObjectiveViewModel> objective;
    private MFXDatePicker deadline;
    private TextArea content;
    private AttachmentList attachments;
    private ToggleButton priority;
    private ToggleButton templateType;

    /**
     * Both animations act on the header's save icon; the fade-in is started by DraftTimer after a
     * save fires, and its finish handler starts the fade-out.
     */
    private Animation draftAnimationIn;
    private Animation draftAnimationOut;

    /**
     * These labels sit under their controls and are passed with them to
     * ValidatorUtility.validateField inside validate.
     */
    private Label topicValidationLabel;
    private Label announcementRecipientValidationLabel;
    private Label announcementChannelValidationLabel;
    private Label bodyValidationLabel;
    private Label recipientValidationLabel;
    private Label objectiveValidationLabel;

    /**
     * Holds the channel dialog opened most recently. Its save handler reads dialog.getTarget()
     * from this field when the button fires, and it passes the same dialog object along in the
     * saved event.
     */
    private ManageChannelDialog dialog;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Builds a fresh list of non-archived channels. It recomputes only when the channels property
     * is given a different list object; adding items to the same list or archiving a channel in
     * place does not trigger it, so updateChannels invalidates it by hand.
     */
    private final ObjectBinding<ObservableList<ChannelViewModel>> channelsBinding = createObjectBinding(
            () -> {
                List<ChannelViewModel> channels = getChannels().stream()
                        .filter(x -> !x.isArchived())
                        .collect(Collectors.toList());
                return FXCollections.observableArrayList(channels);
            },
            channelsProperty());

    /**
     * The order matters: initialize loads the stylesheet and creates the DraftTimer,
     * buildUserInterface creates the controls, and init_events then attaches listeners to those
     * controls, which would still be null if the last two steps were swapped.
     */
    public DocumentCreator() {
        initialize();
        buildUserInterface();
        init_events();
    }

    private void initialize() {
        // requireNonNull makes a missing stylesheet fail at construction with a
        // NullPointerException instead of passing null to toExternalForm.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("DocumentCreator.css")).toExternalForm());
        getStyleClass().setAll("document-creator");
        // The DraftTimer constructor schedules its once-a-second check at once, so the timer
        // thread runs from here until dispose is called.
        draftTimer = new DraftTimer(this);
    }

    private void buildUserInterface() {
        // The editor is added before the header, so the header is drawn on top of it.
        StackPane content = new StackPane();
        content.setAlignment(Pos.CENTER);
        HBox header = buildHeader();
        MFXScrollPane editor = buildEditor();
        content.getChildren().addAll(editor, header);

        getChildren().add(content);
    }

    private HBox buildHeader() {
        HBox result = new HBox();
        result.setAlignment(Pos.CENTER);
        result.getStyleClass().add("header-pane");
        ShadowManager.pop(result);
        // A static StackPane constraint that pins the header to the top centre of the stack it is
        // placed in.
        setAlignment(result, Pos.TOP_CENTER);

        Label lblHeader = new Label();
        lblHeader.getStyleClass().add("header-label");
        // This switch expression has no default, so it compiles only while it covers every
        // DocumentCreatorType constant; adding a constant requires a new case here.
        lblHeader.textProperty().bind(createStringBinding(() -> switch (getType()) {
            case Dialog -> "Создание послания";
            case Order -> "Создание приказа";
            case Report -> "Создание отчёта";
            case Announcement -> "Создание объявления";
            case Template -> "Создание шаблона";
        }, typeProperty()));

        HBox menu = new HBox(5);
        menu.setAlignment(Pos.CENTER_LEFT);
        menu.getStyleClass().add("messages-pane");
        HBox.setHgrow(menu, Priority.ALWAYS);

        VBox names = new VBox(lblHeader);
        names.setAlignment(Pos.CENTER_LEFT);

        MaterialIcon backIcon = new MaterialIcon(IconCode.CHEVRON_LEFT);
        backIcon.setIconSize(22);
        backIcon.setFill(Color.web("#FFFFFF"));

        MFXButton back = new MFXButton();
        back.setGraphic(backIcon);
        back.setTooltip(new Tooltip("Назад"));
        back.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Only fires the closed event; fields, drafts and the draft timer are left as they are for
        // the event handler to deal with.
        back.setOnAction(e -> fireEvent(new DocumentCreatorClosedEvent()));

        MaterialIcon saveIcon = new MaterialIcon(IconCode.SAVE);
        saveIcon.setIconSize(22);
        saveIcon.setFill(Color.web("#FFFFFF"));
        // Fully transparent until a draft save plays the fade-in and fade-out pair, which makes it
        // flash briefly.
        saveIcon.setOpacity(0);
        draftAnimationOut = new FadeOutAnimation(this, saveIcon);
        draftAnimationIn = new FadeInAnimation(this, saveIcon);
        draftAnimationIn.setOnFinished(e -> draftAnimationOut.play());

        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        MaterialIcon templateTypeIcon = new MaterialIcon(IconCode.PERSON);
        templateTypeIcon.setIconSize(22);
        templateTypeIcon.setFill(Color.web("#FFFFFF"));

        templateType = new ToggleButton();
        templateType.setMinSize(30, 30);
        templateType.setMaxSize(30, 30);
        templateType.setGraphic(templateTypeIcon);
        templateType.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Shown only in Template mode. Binding managed to visible makes a hidden button take no
        // space in the HBox, and the same pair of bindings is used for every conditional control
        // and section below.
        templateType.visibleProperty().bind(createBooleanBinding(() -> getType() == DocumentCreatorType.Template, typeProperty()));
        templateType.managedProperty().bind(templateType.visibleProperty());
        templateType.setTooltip(new Tooltip());
        // The tooltip text and the icon follow the selection: selected means a common template and
        // unselected a personal one, matching the mapping in generateViewModel.
        templateType.getTooltip().textProperty().bind(createStringBinding(
                () -> templateType.isSelected() ? "Общий" : "Личный",
                templateType.selectedProperty()));
        templateTypeIcon.symbolProperty().bind(createObjectBinding(
                () -> templateType.isSelected() ? IconCode.PEOPLE.getSymbol() : IconCode.PERSON.getSymbol(),
                templateType.selectedProperty()));
        // Bound here, so templateTypeField cannot be set directly; only the toggle changes it.
        templateTypeField.bind(templateType.selectedProperty());

        MaterialIcon channelIcon = new MaterialIcon(IconCode.GROUPS);
        channelIcon.setIconSize(22);
        channelIcon.setFill(Color.web("#FFFFFF"));

        MFXButton manageChannels = new MFXButton();
        manageChannels.setGraphic(channelIcon);
        manageChannels.setTooltip(new Tooltip("Управление каналами"));
        manageChannels.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // The dialogs open over the scene root, and only when that root is a StackPane; with any
        // other root the click does nothing. The selection dialog offers three paths: edit a
        // chosen channel, create a new one, or archive one.
        manageChannels.setOnAction(e -> {
            Parent sceneRoot = getParent().getScene().getRoot();
            if (sceneRoot instanceof StackPane root) {
                ManageChannelsDialog selectDialog = new ManageChannelsDialog(root, getChannels());
                selectDialog.setAction(ev -> {
                    // Editing opens ManageChannelDialog on the chosen channel with
                    // channelsTerminals as candidates. Saving maps the dialog's target to a
                    // SaveChannelRequest and leaves the actual save to the handler of the fired
                    // event.
                    dialog = new ManageChannelDialog((StackPane) DocumentCreator.this.getScene().getRoot(),
                            selectDialog.getSelectedChannel(),
                            getChannelsTerminals());
                    dialog.setAction(e2 -> {
                        SaveChannelRequest request = ChannelMapperOld.mapToSaveRequest(dialog.getTarget());
                        fireEvent(new DocumentCreatorChannelSavedEvent(request, dialog));
                    });
                    dialog.show();
                });
                // The new-channel path matches the edit path except that the dialog is built
                // without an existing channel.
                selectDialog.setNewAction(ev -> {
                    dialog = new ManageChannelDialog((StackPane) DocumentCreator.this.getScene().getRoot(), getChannelsTerminals());
                    dialog.setAction(e2 -> {
                        SaveChannelRequest request = ChannelMapperOld.mapToSaveRequest(dialog.getTarget());
                        fireEvent(new DocumentCreatorChannelSavedEvent(request, dialog));
                    });
                    dialog.show();
                });
                // Archiving is only reported through an event; the channel list here changes when
                // the owner replaces channels or calls updateChannels.
                selectDialog.setArchiveAction(ev -> fireEvent(new DocumentCreatorChannelArchivedEvent(this, ev.getChannel())));
                selectDialog.show();
            }
        });
        manageChannels.visibleProperty().bind(createBooleanBinding(
                () -> getType() == DocumentCreatorType.Announcement, typeProperty()));
        manageChannels.managedProperty().bind(manageChannels.visibleProperty());

        MaterialIcon priorityIcon = new MaterialIcon(IconCode.BOLT);
        priorityIcon.setIconSize(22);

        priority = new ToggleButton();
        priority.setMinSize(30, 30);
        priority.setMaxSize(30, 30);
        priority.setGraphic(priorityIcon);
        priority.setTooltip(new Tooltip("Срочное"));
        priority.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Shown for Dialog and Template, which are the two cases in which generateViewModel sets a
        // priority.
        priority.visibleProperty().bind(createBooleanBinding(() -> getType() == DocumentCreatorType.Dialog ||
                getType() == DocumentCreatorType.Template, typeProperty()));
        priority.managedProperty().bind(priority.visibleProperty());
        priorityField.bind(priority.selectedProperty());
        priorityIcon.fillProperty().bind(createObjectBinding(
                () -> priority.isSelected() ? Color.web("#FFDF00") : Color.web("#FFFFFF"),
                priority.selectedProperty()));

        MaterialIcon attachIcon = new MaterialIcon(IconCode.ATTACH_FILE);
        attachIcon.setIconSize(22);
        attachIcon.setFill(Color.web("#FFFFFF"));

        MFXButton attach = new MFXButton();
        attach.setGraphic(attachIcon);
        attach.setTooltip(new Tooltip("Загрузить файлы"));
        attach.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        attach.setOnAction(e -> attachments.showDialog());
        // The storage check runs inside the binding, so it is re-evaluated only when the type
        // changes, not when the user's integration settings change. An exception anywhere in the
        // lookup chain is logged and treated as no storage. Example: in Order mode with one
        // integration setting the button shows; in Announcement mode it is hidden whatever the
        // settings.
        attach.visibleProperty().bind(createBooleanBinding(() -> {
            boolean storageAvailable = false;
            try {
                storageAvailable = ApplicationProperties.getApplicationUser().getOrganizationTerminal()
                        .getIntegrationSettings().size() > 0;
            } catch (Exception e) {
                LogManager.error(e);
            }
            return storageAvailable && (getType() == DocumentCreatorType.Dialog ||
                    getType() == DocumentCreatorType.Report || getType() == DocumentCreatorType.Order);
        }, typeProperty()));
        attach.managedProperty().bind(attach.visibleProperty());

        MaterialIcon sendIcon = new MaterialIcon(IconCode.SEND);
        sendIcon.setIconSize(22);
        sendIcon.setFill(Color.web("#FFFFFF"));
        sendIcon.symbolProperty().bind(createObjectBinding(() -> getType() == DocumentCreatorType.Template ?
                IconCode.SAVE.getSymbol() : IconCode.SEND.getSymbol(), typeProperty()));

        MFXButton send = new MFXButton();
        send.setGraphic(sendIcon);
        send.setTooltip(new Tooltip("Отправить"));
        send.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Nothing is fired unless validate passes. Announcements get an AnnouncementViewModel and
        // every other type a DocumentViewModel; the event also carries the type so the handler can
        // tell them apart. Fields are not cleared here.
        send.setOnAction(e -> {
            if (!validate()) return;
            if (getType() == DocumentCreatorType.Announcement) {
                fireEvent(new DocumentCreatorMessageSentEvent(this, getType(), generateAnnouncementViewModel()));
            } else {
                fireEvent(new DocumentCreatorMessageSentEvent(this, getType(), generateViewModel()));
            }
        });
        send.getTooltip().textProperty().bind(createStringBinding(() -> {
            DocumentCreatorType type = getType();
            return type == DocumentCreatorType.Template ? "Сохранить" : "Отправить";
        }, typeProperty()));

        menu.getChildren().addAll(back, names, saveIcon, freeSpace, templateType, priority,
                manageChannels, attach, send);

        result.getChildren().add(menu);

        return result;
    }

    /**
     * The sections are stacked in a fixed order and each one hides itself according to the type,
     * so every mode uses the same VBox.
     */
    private MFXScrollPane buildEditor() {
        MFXScrollPane result = new MFXScrollPane();
        result.setFitToWidth(true);
        result.getStyleClass().add("editor-pane");

        // The 40-pixel top margin leaves room for the header laid over the top of the stack.
        setMargin(result, new Insets(40, 0, 0, 0));
        ShadowManager.pop(result);

        VBox content = new VBox(5);
        content.setPadding(new Insets(10, 0, 0, 0));
        content.setFillWidth(true);

        VBox recipientBox = buildEditorRecipient();
        VBox announcementChannelsBox = buildAnnouncementChannels();
        VBox announcementRecipientsBox = buildAnnouncementRecipients();
        VBox objectiveBox = buildEditorObjective();
        VBox observersBox = buildEditorObservers();
        VBox topicBox = buildEditorTopic();
        VBox deadlineBox = buildEditorDeadline();
        MFXScrollPane contentBox = buildEditorContent();
        HBox attachmentBox = buildEditorAttachments();
        content.getChildren().addAll(recipientBox, announcementChannelsBox, announcementRecipientsBox,
                objectiveBox, observersBox, topicBox, deadlineBox, contentBox, attachmentBox);

        result.setContent(content);

        return result;
    }

    /**
     * Builds the single recipient picker, shown for Dialog, Order and Template; the selection
     * model is restricted to one item.
     */
    private VBox buildEditorRecipient() {
        VBox result = new VBox();
        result.setMinHeight(40);
        result.setAlignment(Pos.TOP_LEFT);

        recipient = new TagsField<>();
        recipient.setFloatingText("Получатель");
        recipient.setFloatMode(FloatMode.BORDER);
        recipient.setMaxWidth(Double.MAX_VALUE);
        recipient.setCellFactory(t -> new TerminalTagFieldCellFactory(recipient, t));
        recipient.setTagFactory(t -> new TerminalTagFieldTagFactory(recipient, t));
        recipient.getSelectionModel().setAllowsMultipleSelection(false);
        // A case-insensitive substring match on the terminal name, or on the user's first or last
        // name when the terminal has a user; terminals without a user match by name only. Example:
        // typing "AN" becomes "an", which matches a terminal named "Planning".
        recipient.setSuggestionPredicate(x -> terminal -> {
            String filter = x.toLowerCase();
            boolean namePass = terminal.getName().toLowerCase().contains(filter);
            boolean firstNamePass = terminal.getUser() != null && terminal.getUser().getFirstName().toLowerCase()
                    .contains(filter);
            boolean lastNamePass = terminal.getUser() != null && terminal.getUser().getLastName().toLowerCase()
                    .contains(filter);
            return namePass || firstNamePass || lastNamePass;
        });
        recipient.itemsProperty().bind(terminalsProperty());

        // Recomputed on every change of the selection property; holds the first entry of the
        // selection through MapGetter.getFirstEntry.
        recipientField.bind(createObjectBinding(() ->
                        MapGetter.getFirstEntry(recipient.getSelectionModel().getSelection()),
                recipient.getSelectionModel().selectionProperty()));
        // The not-empty constraint registered here is what validate checks, through validateField,
        // in Dialog and Order mode.
        recipient.getValidator().constraint(ValidatorUtility.getNotEmptySelectionValidator(
                recipient.getSelectionModel().selectionProperty(), "Укажите получателя"));
        recipientValidationLabel = ValidatorUtility.getValidationLabel();

        result.getChildren().addAll(recipient, recipientValidationLabel);
        result.visibleProperty().bind(createBooleanBinding(
                () -> getType() != DocumentCreatorType.Report && getType() != DocumentCreatorType.Announcement,
                typeProperty()));
        result.managedProperty().bind(result.visibleProperty());

        return result;
    }

    /**
     * Builds the announcement recipients picker. It is fed from the same terminals property as the
     * recipient field and uses the same name-based suggestion rule, but it has no validator
     * constraint, and validate does not check it.
     */
    private VBox buildAnnouncementRecipients() {
        VBox result = new VBox(5);
        result.setMinHeight(40);
        result.setAlignment(Pos.TOP_LEFT);

        announcementRecipients = new TagsField<>();
        announcementRecipients.setFloatingText("Получатели");
        announcementRecipients.setFloatMode(FloatMode.BORDER);
        announcementRecipients.setMaxWidth(Double.MAX_VALUE);
        announcementRecipients.setCellFactory(t -> new TerminalTagFieldCellFactory(announcementRecipients, t));
        announcementRecipients.setTagFactory(t -> new TerminalTagFieldTagFactory(announcementRecipients, t));
        announcementRecipients.setSuggestionPredicate(x -> terminal -> {
            String filter = x.toLowerCase();
            boolean namePass = terminal.getName().toLowerCase().contains(filter);
            boolean firstNamePass = terminal.getUser() != null && terminal.getUser().getFirstName().toLowerCase()
                    .contains(filter);
            boolean lastNamePass = terminal.getUser() != null && terminal.getUser().getLastName().toLowerCase()
                    .contains(filter);
            return namePass || firstNamePass || lastNamePass;
        });
        announcementRecipients.itemsProperty().bind(terminalsProperty());

        // Each selection change copies the selected values into a new ObservableList, so the list
        // stored in the field property is a snapshot that later selections replace rather than
        // modify.
        announcementRecipientsField.bind(createObjectBinding(() -> FXCollections.observableArrayList(
                announcementRecipients.getSelectionModel().getSelectedValues()),
                announcementRecipients.getSelectionModel().selectionProperty()));

        announcementRecipientValidationLabel = ValidatorUtility.getValidationLabel();

        result.getChildren().addAll(announcementRecipients, announcementRecipientValidationLabel);

        result.visibleProperty().bind(createBooleanBinding(
                () -> getType() == DocumentCreatorType.Announcement,
                typeProperty()));
        result.managedProperty().bind(result.visibleProperty());

        return result;
    }

    /**
     * Builds the announcement channel picker, whose items come from channelsBinding instead of the
     * raw channels list.
     */
    private VBox buildAnnouncementChannels() {
        VBox result = new VBox(5);
        result.setMinHeight(40);
        result.setAlignment(Pos.TOP_LEFT);

        announcementChannels = new TagsField<>();
        announcementChannels.setFloatingText("Каналы");
        announcementChannels.setFloatMode(FloatMode.BORDER);
        announcementChannels.setMaxWidth(Double.MAX_VALUE);
        announcementChannels.setCellFactory(t -> new ChannelTagFieldCellFactory(announcementChannels, t));
        announcementChannels.setTagFactory(t -> new ChannelTagFieldTagFactory(announcementChannels, t));
        // Also rejects archived channels, so a channel archived in place stops being suggested
        // even before updateChannels rebuilds the items.
        announcementChannels.setSuggestionPredicate(x -> channel -> {
            String filter = x.toLowerCase();
            return channel.getName().toLowerCase().contains(filter) && !channel.isArchived();
        });
        announcementChannels.itemsProperty().bind(channelsBinding);
        announcementChannelsField.bind(createObjectBinding(() -> FXCollections.observableArrayList(
                announcementChannels.getSelectionModel().getSelectedValues()),
                announcementChannels.getSelectionModel().selectionProperty()));

        announcementChannelValidationLabel = ValidatorUtility.getValidationLabel();

        MaterialIcon addIcon = new MaterialIcon(IconCode.ADD);
        addIcon.setIconSize(18);
        addIcon.setFill(Theme.TEXT_MEDIUM());

        MFXButton add = new MFXButton();
        add.setMinSize(30, 30);
        add.setMaxSize(30, 30);
        add.setGraphic(addIcon);
        add.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        add.setTooltip(new Tooltip("Добавить канал"));
        add.setOnAction(e -> {
            Parent sceneRoot = getParent().getScene().getRoot();
            if (sceneRoot instanceof StackPane root) {
                dialog = new ManageChannelDialog(root, getChannelsTerminals());
                dialog.setAction(ev -> {
                    SaveChannelRequest request = ChannelMapperOld.mapToSaveRequest(dialog.getTarget());
                    fireEvent(new DocumentCreatorChannelSavedEvent(request, dialog));
                });
                dialog.show();
            }
        });

        result.getChildren().addAll(announcementChannels, announcementChannelValidationLabel);

        result.visibleProperty().bind(createBooleanBinding(
                () -> getType() == DocumentCreatorType.Announcement,
                typeProperty()));
        result.managedProperty().bind(result.visibleProperty());

        return result;
    }

    /**
     * Builds the objective combo box, shown only in Report mode; its items are bound to the
     * objectives property.
     */
    private VBox buildEditorObjective() {
        VBox result = new VBox(5);
        result.setMinHeight(40);
        result.setAlignment(Pos.TOP_LEFT);

        objective = new MFXComboBox<>();
        // A null value shows placeholder text; a Program-level objective shows its name and any
        // other level shows its goal. fromString always returns null, so typed text never becomes
        // a selection.
        objective.setConverter(new StringConverter<>() {
            @Override
            public String toString(ObjectiveViewModel object) {
                if (object == null) return "Нет задачи";
                return switch (object.getLevel()) {
                    case Program -> object.getName();
                    default -> object.getGoal();
                };
            }

            @Override
            public ObjectiveViewModel fromString(String string) {
                return null;
            }
        });
        objective.setFloatMode(FloatMode.BORDER);
        objective.setMaxWidth(Double.MAX_VALUE);
        objective.setFloatingText("Задача");
        objective.itemsProperty().bind(objectivesProperty());
        // Selecting an objective opens the saved report draft for it, if any
        listenerManager.addChangeListener(
                objective.getSelectionModel().selectedItemProperty(), (obs, ov, nv) -> {
                    if (nv != null && nv.getDocuments().size() != 0) {
                        DocumentViewModel d = nv.getDocuments().stream().filter(x -> x.getType() ==
                                DocumentType.Report).findFirst().flatMap(draft -> getDrafts().stream().
                                filter(x -> x.getId() == draft.getId()).findFirst()).orElse(null);
                        // Only the first report-type document of the objective is tried. Its id is
                        // matched against the drafts list, and when no draft matches nothing is
                        // opened and the current fields stay as they are. Opening a draft changes
                        // the watched fields, which starts the draft timer again.
                        nv.getDocuments().stream().filter(x -> x.getType() == DocumentType.Report).
                                findFirst().flatMap(draft -> getDrafts().stream().filter(x -> x.getId() == draft.getId())
                                        .findFirst()).ifPresent(this::openDraft);
                    }
                }
        );
        ControlsUtility.makeClickable(objective);
        objectiveField.bind(objective.selectedItemProperty());
        objectiveValidationLabel = ValidatorUtility.getValidationLabel();

        result.getChildren().addAll(objective, objectiveValidationLabel);

        result.visibleProperty().bind(createBooleanBinding(() -> getType() == DocumentCreatorType.Report,
                typeProperty()));
        result.managedProperty().bind(result.visibleProperty());

        return result;
    }

    /**
     * Builds the observers picker, shown for Dialog, Report and Template, with the same name-based
     * suggestions as the recipient field and no validator constraint.
     */
    private VBox buildEditorObservers() {
        VBox result = new VBox(5);
        result.setMinHeight(40);
        result.setFillWidth(true);
        result.setAlignment(Pos.TOP_LEFT);

        observers = new TagsField<>();
        observers.setFloatingText("Информирование");
        observers.setFloatMode(FloatMode.BORDER);
        observers.setMaxWidth(Double.MAX_VALUE);
        observers.setCellFactory(t -> new TerminalTagFieldCellFactory(observers, t));
        observers.setTagFactory(t -> new TerminalTagFieldTagFactory(observers, t));
        observers.setSuggestionPredicate(x -> terminal -> {
            String filter = x.toLowerCase();
            boolean namePass = terminal.getName().toLowerCase().contains(filter);
            boolean firstNamePass = terminal.getUser() != null && terminal.getUser().getFirstName().toLowerCase()
                    .contains(filter);
            boolean lastNamePass = terminal.getUser() != null && terminal.getUser().getLastName().toLowerCase()
                    .contains(filter);
            return namePass || firstNamePass || lastNamePass;
        });
        observers.itemsProperty().bind(terminalsProperty());
        observersField.bind(createObjectBinding(() -> FXCollections.observableArrayList(
                observers.getSelectionModel().getSelectedValues()), observers.getSelectionModel().selectionProperty()));

        // A validation label that nothing writes to; it gives this section the same layout below
        // its field as the sections that do validate.
        Label fakeLabel = ValidatorUtility.getValidationLabel();

        result.getChildren().addAll(observers, fakeLabel);

        result.visibleProperty().bind(createBooleanBinding(
                () -> getType() == DocumentCreatorType.Dialog || getType() == DocumentCreatorType.Report ||
                        getType() == DocumentCreatorType.Template, typeProperty()));
        result.managedProperty().bind(result.visibleProperty());

        return result;
    }

    /**
     * Builds the topic field, which is hidden only in Report mode. Its floating label switches for
     * orders, and its not-empty constraint is checked by validate for Dialog and Order.
     */
    private VBox buildEditorTopic() {
        VBox result = new VBox(5);
        result.setMinHeight(40);
        result.setAlignment(Pos.TOP_LEFT);
        topic = new MFXTextField();
        HBox.setHgrow(topic, Priority.ALWAYS);
        topic.setFloatMode(FloatMode.BORDER);
        topic.floatingTextProperty().bind(createStringBinding(() ->
                getType() == DocumentCreatorType.Order ? "Название" : "Тема", typeProperty()));
        topicField.bind(topic.textProperty());

        topic.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(topic.textProperty(), "Укажите название"));
        topicValidationLabel = ValidatorUtility.getValidationLabel();

        VBox topicContent = new VBox(topic, topicValidationLabel);
        topicContent.setFillWidth(true);
        HBox.setHgrow(topicContent, Priority.ALWAYS);

        result.getChildren().addAll(topicContent);

        result.visibleProperty().bind(createBooleanBinding(() -> getType() != DocumentCreatorType.Report,
                typeProperty()));
        result.managedProperty().bind(result.visibleProperty());
        return result;
    }

    /**
     * Builds the date picker, shown only for orders; generateViewModel places its value into a new
     * ObjectiveViewModel as the deadline.
     */
    private VBox buildEditorDeadline() {
        VBox result = new VBox(5);
        result.setMinHeight(40);
        result.setAlignment(Pos.CENTER_LEFT);

        deadline = new MFXDatePicker();
        deadline.setFloatMode(FloatMode.BORDER);
        deadline.setFloatingText("Дата завершения");
        deadlineField.bind(deadline.valueProperty());

        result.getChildren().addAll(deadline);

        result.visibleProperty().bind(createBooleanBinding(() -> getType() == DocumentCreatorType.Order,
                typeProperty()));
        result.managedProperty().bind(result.visibleProperty());

        return result;
    }

    /**
     * Wraps the text area in its own scroll pane with a 220-pixel minimum height and vertical
     * grow, so the body takes whatever height is left in the form.
     */
    private MFXScrollPane buildEditorContent() {
        content = new TextArea();
        content.setMaxWidth(Double.MAX_VALUE);
        content.setWrapText(true);
        content.promptTextProperty().bind(createStringBinding(() -> (getType() == DocumentCreatorType.Order ?
                "Введите содержимое приказа" : "Введите сообщение"), typeProperty()));
        contentField.bind(content.textProperty());

        MFXScrollPane pane = new MFXScrollPane();
        pane.setFitToWidth(true);
        pane.setContent(content);
        pane.setMaxWidth(Double.MAX_VALUE);
        pane.setMaxHeight(Double.MAX_VALUE);
        pane.setMinHeight(220);
        VBox.setVgrow(pane, Priority.ALWAYS);

        return pane;
    }

    /**
     * Builds the attachment list, whose items are bound to attachmentsField. Replacing that
     * field's list, as openDraft and clearFields do, replaces what the list shows; the user may
     * delete items from it.
     */
    private HBox buildEditorAttachments() {
        HBox result = new HBox();
        attachments = new AttachmentList();
        attachments.setDeletionAllowed(true);
        attachments.setMinHeight(65);
        attachments.itemsProperty().bind(attachmentsField);
        // Only managed is bound here; visibility itself is not tied to the type, so the list
        // occupies space whenever it is visible.
        attachments.managedProperty().bind(attachments.visibleProperty());
        attachments.selectedTerminalProperty().bind(selectedTerminalProperty());

        result.getChildren().add(attachments);
        HBox.setHgrow(attachments, Priority.ALWAYS);
        return result;
    }

    /**
     * Attaches the focus and draft listeners. These listeners fire only when a property's value
     * changes. attachmentsField therefore reacts when its list object is replaced, not when a file
     * is added to the same list. Announcement selections, the deadline and the template toggle are
     * not watched, so editing them never starts a draft save.
     */
    private void init_events() {
        // Each time the pane becomes visible, focus goes to the first input of the current mode:
        // the objective for reports, channels for announcements, and the recipient otherwise.
        listenerManager.addChangeListener(visibleProperty(), (obs, ov, nv) -> {
            if (nv) {
                switch (getType()) {
                    case Report -> objective.requestFocus();
                    case Announcement -> announcementChannels.requestFocus();
                    default -> recipient.requestFocus();
                }
            }
        });
        listenerManager.addChangeListener(recipientField, (obs, ov, nv) -> draftTimer.start());
        listenerManager.addChangeListener(observersField, (obs, ov, nv) -> draftTimer.start());
        listenerManager.addChangeListener(objectiveField, (obs, ov, nv) -> draftTimer.start());
        listenerManager.addChangeListener(priorityField, (obs, ov, nv) -> draftTimer.start());
        listenerManager.addChangeListener(topicField, (obs, ov, nv) -> draftTimer.start());
        listenerManager.addChangeListener(contentField, (obs, ov, nv) -> draftTimer.start());
        listenerManager.addChangeListener(attachmentsField, (obs, ov, nv) -> draftTimer.start());
    }

    /**
     * All checks in a case are run into separate variables before being combined, so every
     * validation label is updated even when an earlier check fails. A body of only spaces fails
     * the isBlank check. Template falls into the default case and always passes.
     */
    private boolean validate() {
        switch (getType()) {
            case Dialog, Order -> {
                boolean recipientValidated = ValidatorUtility.validateField(recipient, recipientValidationLabel);
                boolean bodyValidated = ValidatorUtility.validateField(content, bodyValidationLabel);
                boolean nameValidated = ValidatorUtility.validateField(topic, topicValidationLabel);
                boolean contentValidated = !content.getText().isBlank();
                return recipientValidated && bodyValidated && nameValidated && contentValidated;
            }
            case Report -> {
                boolean objectiveValidated = ValidatorUtility.validateField(objective, objectiveValidationLabel);
                boolean bodyValidated = ValidatorUtility.validateField(content, bodyValidationLabel);
                boolean contentValidated = !content.getText().isBlank();
                return objectiveValidated && bodyValidated && contentValidated;
            }
            case Announcement -> {
                boolean contentValidated = !content.getText().isBlank();
                return ValidatorUtility.validateField(content, bodyValidationLabel) && contentValidated;
            }
            default -> {
                return true;
            }
        }
    }

    /**
     * Copies only the field properties that the current type uses. Orders wrap the deadline in a
     * new ObjectiveViewModel, and templates map both toggles. The id is set only when it is
     * positive, so a new document keeps whatever id DocumentViewModel starts with.
     */
    private DocumentViewModel generateViewModel() {
        DocumentViewModel result = new DocumentViewModel();
        if (idField.get() > 0) {
            result.setId(idField.get());
        }
        switch (getType()) {
            case Dialog -> {
                result.setRecipient(recipientField.getValue());
                result.setObservers(observersField.getValue());
                result.setTopic(topicField.get());
                result.setMessage(contentField.get());
                result.setAttachments(attachmentsField.getValue());
                result.setPriority(priorityField.getValue() ? DocumentPriority.HighPriority :
                        DocumentPriority.LowPriority);
            }
            case Order -> {
                result.setRecipient(recipientField.getValue());
                result.setTopic(topicField.get());
                result.setObjective(new ObjectiveViewModel());
                result.getObjective().setDeadline(deadlineField.getValue());
                result.setMessage(contentField.get());
                result.setAttachments(attachmentsField.getValue());
            }
            case Report -> {
                result.setRecipient(recipientField.getValue());
                result.setObservers(observersField.getValue());
                result.setObjective(objectiveField.getValue());
                result.setMessage(contentField.get());
                result.setAttachments(attachmentsField.getValue());
            }
            case Announcement -> {
                result.setRecipient(recipientField.getValue());
                result.setTopic(topicField.get());
                result.setMessage(contentField.get());
            }
            case Template -> {
                result.setRecipient(recipientField.getValue());
                result.setObservers(observersField.getValue());
                result.setTopic(topicField.get());
                result.setMessage(contentField.get());
                result.setTemplateType(templateTypeField.get() ? TemplateType.Common : TemplateType.Personal);
                result.setPriority(priorityField.getValue() ? DocumentPriority.HighPriority : DocumentPriority.LowPriority);
            }
        }
        return result;
    }

    /**
     * Used for announcements instead of generateViewModel; it adds the channel and recipient
     * snapshots on top of the recipient, topic and message.
     */
    private AnnouncementViewModel generateAnnouncementViewModel() {
        AnnouncementViewModel result = new AnnouncementViewModel();
        if (idField.get() > 0) {
            result.setId(idField.get());
        }

        result.setRecipient(recipientField.getValue());
        result.setTopic(topicField.get());
        result.setMessage(contentField.get());
        result.setRecipients(announcementRecipientsField.getValue());
        result.setChannels(announcementChannelsField.getValue());
        return result;
    }

    /**
     * Resets the id, the main selections, the deadline, the attachments and the texts. Priority
     * and template toggles keep their state.
     */
    public void clearFields() {
        idField.set(0);
        recipient.getSelectionModel().clearSelection();
        observers.getSelectionModel().clearSelection();
        objective.getSelectionModel().clearSelection();
        deadline.setValue(null);
        // A new empty list replaces the old one instead of clearing it, so the old list object,
        // which may still be referenced by a sent view model, is left unchanged.
        attachmentsField.setValue(FXCollections.observableArrayList());
        attachments.clearVisual();
        topic.setText("");
        content.setText("");

        // Must come last: clearing the selections and texts above fires the change listeners,
        // which call start and mark a save as pending, and cancel undoes that so an empty form is
        // not saved as a draft.
        draftTimer.cancel();
    }

    /**
     * When no objective has the id, nothing changes. A match is selected in the combo box, which
     * also runs the draft lookup listener on the objective's selection.
     */
    public void selectObjective(int id) {
        getObjectives().stream().filter(x -> x.getId() == id).findFirst()
                .ifPresent(obj -> objective.getSelectionModel().selectItem(obj));
    }

    /**
     * Forwards the handler to the attachment list, which exists once the constructor has run.
     */
    public final void setOnFileAdded(EventHandler<? super AttachmentListFileAddedEvent> value) {
        attachments.setOnFileAdded(value);
    }

    public final void setOnAcknowledged(EventHandler<? super AttachmentListFileAcknowledgedEvent> value) {
        attachments.setOnAcknowledged(value);
    }

    public final void setOnFileDownloaded(EventHandler<? super AttachmentListFileDownloadedEvent> value) {
        attachments.setOnFileDownloaded(value);
    }

    /**
     * Uses addEventHandler, so each call adds another handler rather than replacing the previous
     * one, despite the set prefix; the same holds for the setters below.
     */
    public final void setOnMessageSent(EventHandler<? super DocumentCreatorMessageSentEvent> value) {
        addEventHandler(DocumentCreatorMessageSentEvent.DOCUMENT_CREATOR_MESSAGE_SENT_EVENT_TYPE, value);
    }

    public final void setOnDraftSave(EventHandler<? super DocumentCreatorDraftSaveEvent> value) {
        addEventHandler(DocumentCreatorDraftSaveEvent.DOCUMENT_CREATOR_SAVE_DRAFT_EVENT_TYPE, value);
    }

    public final void setOnClosed(EventHandler<? super DocumentCreatorClosedEvent> value) {
        addEventHandler(DocumentCreatorClosedEvent.DOCUMENT_CREATOR_CLOSED_EVENT_TYPE, value);
    }

    public final void setOnChannelSaved(EventHandler<? super DocumentCreatorChannelSavedEvent> value) {
        addEventHandler(DocumentCreatorChannelSavedEvent.DOCUMENT_CREATOR_CHANNEL_SAVED_EVENT_TYPE, value);
    }

    public final void setOnChannelArchived(EventHandler<? super DocumentCreatorChannelArchivedEvent> value) {
        addEventHandler(DocumentCreatorChannelArchivedEvent.DOCUMENT_CREATOR_CHANNEL_ARCHIVED_EVENT_TYPE, value);
    }

    /**
     * Cancels the timer thread, after which no automatic draft saves fire; calling it again has no
     * further effect, since Timer.cancel tolerates repeated calls.
     */
    public void dispose() {
        if (draftTimer != null) draftTimer.purge();
    }

    /**
     * Loads a template's topic, message, recipient and observers but leaves the id alone, so
     * content opened this way is saved later as a new document rather than over the template.
     */
    public void openTemplate(DocumentViewModel document) {
        topic.setText(document.getTopic());
        content.setText(document.getMessage());

        if (document.getRecipient() != null) {
            // The recipient is matched by id among the current items, because the document's own
            // terminal object may not be one of them.
            TerminalViewModel terminal = recipient.getItems().stream()
                    .filter(x -> x.getId() == document.getRecipient().getId())
                    .findFirst().orElse(null);
            recipient.getSelectionModel().selectItem(terminal);
        }

        // Matching observers are added to the current selection, which is not cleared first.
        if (document.getObservers() != null) {
            List<Integer> ids = document.getObservers().stream().map(TerminalViewModel::getId)
                    .collect(Collectors.toList());
            List<TerminalViewModel> terminals = observers.getItems().stream()
                    .filter(x -> ids.contains(x.getId()))
                    .collect(Collectors.toList());
            for (TerminalViewModel terminal : terminals) {
                observers.getSelectionModel().selectItem(terminal);
            }
        }
    }

    /**
     * Loads a draft into the form and takes over its id, so later saves and sends refer to that
     * draft. Orders read the body from the objective's goal and the deadline from the objective,
     * and other types read the message.
     */
    public void openDraft(DocumentViewModel document) {
        idField.set(document.getId());
        topic.setText(document.getTopic() != null ? document.getTopic() : "");
        if (getType() == DocumentCreatorType.Order) {
            content.setText(document.getObjective() != null ? document.getObjective().getGoal() : "");
        } else {
            content.setText(document.getMessage() != null ? document.getMessage() : "");
        }
        if (getType() == DocumentCreatorType.Order) {
            deadline.setValue(document.getObjective() != null ? document.getObjective().getDeadline(): null);
        }
        // The draft's own attachment list object becomes the field's value; it is not copied.
        attachmentsField.setValue(document.getAttachments());

        if (document.getRecipient() != null) {
            TerminalViewModel terminal = recipient.getItems().stream()
                    .filter(x -> x.getId() == document.getRecipient().getId())
                    .findFirst().orElse(null);
            recipient.getSelectionModel().selectItem(terminal);
        }

        if (document.getObservers() != null) {
            List<Integer> ids = document.getObservers().stream().map(TerminalViewModel::getId)
                    .collect(Collectors.toList());
            List<TerminalViewModel> terminals = observers.getItems().stream()
                    .filter(x -> ids.contains(x.getId()))
                    .collect(Collectors.toList());
            for (TerminalViewModel terminal : terminals) {
                observers.getSelectionModel().selectItem(terminal);
            }
        }
    }

    /**
     * A null argument passes null to selectItem. Otherwise the terminal is matched by id among the
     * current items, and when none matches the selection is unchanged.
     */
    public void setRecipient(TerminalViewModel terminalViewModel) {
        if (terminalViewModel == null) {
            recipient.getSelectionModel().selectItem(null);
            return;
        }
        ObservableList<TerminalViewModel> items = recipient.getItems();
        items.stream().filter(x -> x.getId() == terminalViewModel.getId()).findFirst()
                .ifPresent(x -> recipient.getSelectionModel().selectItem(x));
    }

    public void setTopic(String topic) {
        this.topic.setText(topic);
    }

    public void setContent(String content) {
        this.content.setText(content);
    }

    /**
     * A null argument clears the selection. Otherwise the objective is matched by id among the
     * combo items, and when none matches nothing changes.
     */
    public void setObjective(ObjectiveViewModel objective) {
        if (objective == null) {
            this.objective.getSelectionModel().clearSelection();
            return;
        }
        ObservableList<ObjectiveViewModel> items = this.objective.getItems();
        items.stream().filter(x -> x.getId() == objective.getId()).findFirst()
                .ifPresent(x -> this.objective.getSelectionModel().selectItem(x));
    }

    /**
     * Fires a draft save at once, whatever the type, the draft lock or the pending state. It does
     * not reset the pending flag, so a save already waiting in DraftTimer can still fire
     * afterwards.
     */
    public void forceDraft() {
        fireEvent(new DocumentCreatorDraftSaveEvent(idField, this, getType(), generateViewModel()));
    }

    /**
     * Forces channelsBinding to rebuild its filtered list from the current channels, for changes
     * made inside the same list.
     */
    public void updateChannels() {
        channelsBinding.invalidate();
    }

    // Fires a draft save once five seconds have passed since the last edit
    private class DraftTimer {
        private final DocumentCreator parent;
        /**
         * True from the first edit until a save fires or cancel is called.
         */
        private boolean saveRequired = false;
        /**
         * Time of the most recent edit while a save is pending; performCheck measures the quiet
         * period from it.
         */
        private LocalDateTime saveTimeStamp;
        private final Timer timer;

        public boolean isSaveRequired() {
            return saveRequired;
        }

        /**
         * The stamp is taken only on the change from false to true, so setting true again does not
         * move it; start moves it directly for later edits.
         */
        public void setSaveRequired(boolean saveRequired) {
            if (saveRequired && !this.saveRequired) this.saveTimeStamp = LocalDateTime.now();
            this.saveRequired = saveRequired;
        }

        /**
         * The TimerTask runs on the Timer's own thread and only posts performCheck to the FX
         * thread. The first check comes one second after construction and then one every second.
         */
        DraftTimer(DocumentCreator parent) {
            this.parent = parent;
            this.saveTimeStamp = LocalDateTime.now();
            TimerTask check = new TimerTask() {
                @Override
                public void run() {
                    Platform.runLater(DraftTimer.this::performCheck);
                }
            };
            timer = new Timer();
            timer.scheduleAtFixedRate(check, 1000, 1000);
        }

        /**
         * The java.util.Timer thread hands this check to the JavaFX thread once a second, so the
         * draft event and the animation start on the UI thread. A save fires only when a save is
         * pending, drafts are not locked, and at least five whole seconds have passed since the
         * last edit. Example: edits at 0s and 3s move the stamp to 3s, and the save fires on the
         * first tick at or after 8s.
         */
        private void performCheck() {
            if (!isSaveRequired() || isDraftLocked()) return;
            if (ChronoUnit.SECONDS.between(saveTimeStamp, LocalDateTime.now()) >= 5) {
                // The pending flag is cleared before the event is fired, so edits made by the
                // event's handler start a new save cycle instead of being lost.
                setSaveRequired(false);
                draftAnimationIn.play();
                fireEvent(new DocumentCreatorDraftSaveEvent(idField, parent, parent.getType(), generateViewModel()));
            }
        }

        /**
         * Only Dialog, Report and Order edits are tracked. The first edit marks a save as pending,
         * and each later edit while it is pending moves the stamp forward, so continuous typing
         * keeps postponing the save.
         */
        public void start() {
            if (DocumentCreator.this.getType() != DocumentCreatorType.Dialog &&
                    DocumentCreator.this.getType() != DocumentCreatorType.Report &&
                    DocumentCreator.this.getType() != DocumentCreatorType.Order) return;
            if (isSaveRequired()) {
                saveTimeStamp = LocalDateTime.now();
            } else {
                setSaveRequired(true);
            }
        }

        /**
         * Drops the pending save; the timer thread keeps running and the next edit starts a new
         * cycle.
         */
        public void cancel() {
            setSaveRequired(false);
        }

        /**
         * Stops the timer thread for good; the DraftTimer cannot restart it, so no automatic
         * checks run after this.
         */
        public void purge() {
            if (timer != null) timer.cancel();
        }
    }
}
