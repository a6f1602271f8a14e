/*
 * Builds a vertical stack of header, scrollable body, reply block and action row once, then drives
 * all of it from two properties: the shown document and the viewer type. Nearly every part's
 * visibility is a binding over those properties, with managed bound to visible so hidden parts
 * take no space. Changing the document moves the messages listener, rebinds the reply editor to
 * the new document and rebuilds the message bubbles; changing the selected terminal rebuilds the
 * bubbles too. Buttons turn clicks into events fired from this node, and the setOn methods attach
 * handlers for them.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.MessageViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.DocumentViewerType;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerCloseEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerConfirmInfoEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerDirectiveOpenEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerDirectiveReadEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerPostponeEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerReportCreateEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerResponseEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXCheckbox;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Shows one communication document: its topic, its content (the messages of a dialog or report,
 * the order, or the directive) and, depending on the viewer type, the actions the user may take on
 * it. Every action is reported by an event; the owner sets the handlers.
 * <ul>
 *     <li>INBOX: reply to a dialog or report, create a report on an order, confirm a directive,
 *     postpone;</li>
 *     <li>POSTPONED: the same without postponing;</li>
 *     <li>INFO: confirm that the document has been read;</li>
 *     <li>OUTGOING, ARCHIVE: view only.</li>
 * </ul>
 * The reply text and its attachments are written into the document itself (its message and
 * attachments), which the response event then carries.
 */
public class CommunicationDocumentViewer extends StackPane {
    private final String STYLE_CLASS = "communication-document-viewer";

    //region Properties

    /** Shown document */
    private final Property<DocumentViewModel> value = new SimpleObjectProperty<>(null);

    public Property<DocumentViewModel> valueProperty() {
        return value;
    }

    public DocumentViewModel getValue() {
        return value.getValue();
    }

    public void setValue(DocumentViewModel value) {
        this.value.setValue(value);
    }

    /** Folder the document was opened from; it decides the available actions */
    private final Property<DocumentViewerType> type = new SimpleObjectProperty<>(DocumentViewerType.INBOX);

    public Property<DocumentViewerType> typeProperty() {
        return type;
    }

    public DocumentViewerType getType() {
        return type.getValue();
    }

    public void setType(DocumentViewerType type) {
        this.type.setValue(type);
    }

    /** Terminals known to the communication section */
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }

    public void setTerminals(ObservableList<TerminalViewModel> terminals) {
        this.terminals.setValue(terminals);
    }

    /** Terminal the user works as; its messages are shown on the right and it uploads the files */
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

    /** Whether the user may finish a dialog with the reply */
    private final BooleanProperty allowFinish = new SimpleBooleanProperty(false);

    public BooleanProperty allowFinishProperty() {
        return allowFinish;
    }

    public boolean isAllowFinish() {
        return allowFinish.get();
    }

    public void setAllowFinish(boolean allowFinish) {
        this.allowFinish.set(allowFinish);
    }

    //endregion

    //region Fields

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Holds one CommunicationDocumentViewerMessage per message of the shown document;
     * updateMessages clears and refills it.
     */
    private final VBox messages = new VBox(10);
    /**
     * Created in buildBody with this viewer as its owner and visible only for Order documents.
     */
    private CommunicationDocumentViewerOrder order;
    /**
     * Created in buildBody with this viewer as its owner and visible only for DirectiveOrder
     * documents.
     */
    private CommunicationDocumentViewerDirective directive;
    /**
     * While a dialog or report is shown, its text is bound both ways to that document's message,
     * so typing changes the document directly.
     */
    private DynamicTextArea reply;
    /**
     * Its items are bound to the shown dialog's or report's attachments; for any other document,
     * or none, it gets a fresh empty list.
     */
    private AttachmentList replyAttachments;

    /** Rebuilds the message list when the messages of the shown document change */
    private final ListChangeListener<MessageViewModel> messagesListener = c -> updateMessages();
    /**
     * A JavaFX weak listener holds its delegate only weakly, so the messagesListener field is what
     * keeps the delegate alive while the viewer lives; document message lists reach the viewer
     * only through this wrapper.
     */
    private final WeakListChangeListener<MessageViewModel> weakMessagesListener = new WeakListChangeListener<>(messagesListener);

    //endregion

    public CommunicationDocumentViewer() {
        getStyleClass().add(STYLE_CLASS);

        // Building in this order creates order and directive in buildBody and reply and
        // replyAttachments in buildReply before anything reads them.
        VBox content = new VBox(10, buildHeader(), buildBody(), buildReply(), buildActions());
        content.setPadding(new Insets(10));
        getChildren().add(content);

        // Must run after the parts are built, because its document listener uses reply and
        // replyAttachments; no document is set yet, so the listener first runs on the first
        // setValue.
        init_events();
    }

    //region Building

    private HBox buildHeader() {
        Label topic = new Label();
        topic.getStyleClass().add("title");
        topic.setWrapText(true);
        topic.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(topic, Priority.ALWAYS);
        // Falls back to an empty text when there is no document or the document has no topic.
        topic.textProperty().bind(Bindings.createStringBinding(() -> {
            DocumentViewModel document = getValue();
            return document != null && document.getTopic() != null ? document.getTopic() : "";
        }, value));

        Label kind = new Label();
        kind.getStyleClass().add("document-type-label");
        // Shows the document type through DocumentType's converter; the binding depends only on
        // value, so a type changed on the same document object does not refresh the label.
        kind.textProperty().bind(Bindings.createStringBinding(() -> {
            DocumentViewModel document = getValue();
            return document != null ? DocumentType.getConverter().toString(document.getType()) : "";
        }, value));

        MFXButton close = new MFXButton();
        close.getStyleClass().add("close-button");
        close.setGraphic(new MaterialIcon(IconCode.CLOSE, 20));
        close.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Goes through close(), so the close event fires while the document is still set and only
        // then is it cleared.
        close.setOnAction(e -> close());

        HBox result = new HBox(10, topic, kind, close);
        result.getStyleClass().add("header");
        result.setAlignment(Pos.CENTER_LEFT);
        return result;
    }

    private ScrollPane buildBody() {
        // Both parts receive this viewer and are created here before the bindings below refer to
        // them.
        order = new CommunicationDocumentViewerOrder(this);
        directive = new CommunicationDocumentViewerDirective(this);

        // Only the part matching the document type is shown.
        messages.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> isDocumentType(DocumentType.Dialog, DocumentType.Report, DocumentType.Template), value));
        // Managed follows visible so a hidden part leaves no gap in the VBox; a Template, for
        // example, shows its messages here but gets no reply block, which needs a Dialog or
        // Report.
        messages.managedProperty().bind(messages.visibleProperty());
        order.visibleProperty().bind(Bindings.createBooleanBinding(() -> isDocumentType(DocumentType.Order), value));
        order.managedProperty().bind(order.visibleProperty());
        directive.visibleProperty().bind(Bindings.createBooleanBinding(() -> isDocumentType(DocumentType.DirectiveOrder), value));
        directive.managedProperty().bind(directive.visibleProperty());

        VBox content = new VBox(10, messages, order, directive);
        content.setFillWidth(true);

        ScrollPane result = new ScrollPane(content);
        result.getStyleClass().add("document-scroll-pane");
        // fitToWidth makes the content as wide as the viewport, so wrapped text reflows instead of
        // scrolling sideways.
        result.setFitToWidth(true);
        // The scroll pane takes all spare height of the outer VBox, which pushes the reply block
        // and the action row to the bottom.
        VBox.setVgrow(result, Priority.ALWAYS);
        return result;
    }

    /**
     * Reply editor for dialogs and reports opened from the inbox or the postponed folder.
     */
    private VBox buildReply() {
        reply = new DynamicTextArea();
        reply.getStyleClass().add("reply-field");
        reply.setPromptText("Ответ");
        reply.setWrapText(true);

        replyAttachments = new AttachmentList();
        replyAttachments.setDeletionAllowed(true);
        // Bound one way, so the attachment list works with whatever terminal is selected on this
        // viewer and cannot be given another one directly while bound.
        replyAttachments.selectedTerminalProperty().bind(selectedTerminal);

        MFXButton attach = new MFXButton("Прикрепить файл");
        attach.setGraphic(new MaterialIcon(IconCode.ATTACH_FILE, 18));
        // Only opens the list's dialog; files added there land in the list's items, which for a
        // dialog or report are the document's own attachments.
        attach.setOnAction(e -> replyAttachments.showDialog());

        MFXCheckbox finish = new MFXCheckbox("Завершить диалог");
        // Visible only when the owner allows finishing and the document is a dialog; allowFinish
        // is part of the and-chain, so toggling it updates the checkbox without a document change.
        finish.visibleProperty().bind(allowFinish.and(Bindings.createBooleanBinding(() -> isDocumentType(DocumentType.Dialog), value)));
        finish.managedProperty().bind(finish.visibleProperty());
        // Ticking or unticking writes straight into the shown document, so the flag travels with
        // the document in the response event.
        finish.selectedProperty().addListener((obs, ov, nv) -> {
            if (getValue() != null) getValue().setLastMessageInDialog(nv);
        });
        // Switching documents unticks the box; because value has already changed, an untick of a
        // ticked box writes false into the new document, not the old one.
        listenerManager.addChangeListener(value, (obs, ov, nv) -> finish.setSelected(false));

        HBox tools = new HBox(10, attach, finish);
        tools.setAlignment(Pos.CENTER_LEFT);

        VBox result = new VBox(5, reply, replyAttachments, tools);
        result.getStyleClass().add("reply-block");
        // Visible only for dialogs and reports in the inbox or postponed folder; type is a
        // dependency because canAct reads it.
        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> canAct() && isDocumentType(DocumentType.Dialog, DocumentType.Report), value, type));
        result.managedProperty().bind(result.visibleProperty());
        return result;
    }

    private HBox buildActions() {
        MFXButton respond = createActionButton("Ответить", IconCode.SEND,
                () -> canAct() && isDocumentType(DocumentType.Dialog));
        // respond(null) leaves the approved flag untouched, as a dialog answer carries no verdict.
        respond.setOnAction(e -> respond(null));

        MFXButton approve = createActionButton("Принять", IconCode.DONE,
                () -> canAct() && isDocumentType(DocumentType.Report));
        // Accepting and returning a report share respond; the Boolean becomes the document's
        // approved flag.
        approve.setOnAction(e -> respond(true));

        MFXButton reject = createActionButton("Вернуть на доработку", IconCode.ARROW_BACK,
                () -> canAct() && isDocumentType(DocumentType.Report));
        reject.setOnAction(e -> respond(false));

        // canAct runs first and already ensures a document, so getObjective is never called on
        // null; visibility is recomputed only when value or type changes, so an objective set
        // later on the same document shows the button only after one of them changes.
        MFXButton report = createActionButton("Создать отчёт", IconCode.ASSIGNMENT,
                () -> canAct() && isDocumentType(DocumentType.Order) && getValue().getObjective() != null);
        report.setOnAction(e -> fireEvent(new CommunicationDocumentViewerReportCreateEvent(getValue())));

        MFXButton read = createActionButton("Ознакомлен", IconCode.DONE,
                () -> canAct() && isDocumentType(DocumentType.DirectiveOrder) && getValue().getDirective() != null);
        read.setOnAction(e -> fireEvent(new CommunicationDocumentViewerDirectiveReadEvent(getValue())));

        MFXButton confirm = createActionButton("Ознакомлен", IconCode.MARK_EMAIL_READ,
                () -> getValue() != null && getType() == DocumentViewerType.INFO);
        confirm.setOnAction(e -> fireEvent(new CommunicationDocumentViewerConfirmInfoEvent(getValue())));

        // Offered only in INBOX, which keeps it off documents already opened from the postponed
        // folder.
        MFXButton postpone = createActionButton("Отложить", IconCode.SCHEDULE,
                () -> getValue() != null && getType() == DocumentViewerType.INBOX);
        postpone.setOnAction(e -> fireEvent(new CommunicationDocumentViewerPostponeEvent(getValue())));

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        // The spacer takes the free width so the buttons gather on the right; for example, a
        // Report opened from INBOX shows postpone, reject and approve and hides the rest.
        HBox result = new HBox(10, spacer, postpone, report, read, confirm, reject, approve, respond);
        result.getStyleClass().add("actions");
        result.setAlignment(Pos.CENTER_RIGHT);
        return result;
    }

    /**
     * Each button's visibility is a binding on value and type that re-runs the supplied condition,
     * and managed follows visible so hidden buttons take no room in the row.
     */
    private MFXButton createActionButton(String text, IconCode icon, java.util.function.BooleanSupplier shown) {
        MFXButton result = new MFXButton(text);
        result.getStyleClass().add("action-button");
        result.setGraphic(new MaterialIcon(icon, 18));
        result.visibleProperty().bind(Bindings.createBooleanBinding(shown::getAsBoolean, value, type));
        result.managedProperty().bind(result.visibleProperty());
        return result;
    }

    //endregion

    //region Behaviour

    private void init_events() {
        listenerManager.addChangeListener(value, (obs, ov, nv) -> {
            // The weak listener moves from the old document's messages to the new one's, so
            // changes to a document no longer shown do not rebuild this list.
            if (ov != null && ov.getMessages() != null) ov.getMessages().removeListener(weakMessagesListener);
            if (nv != null && nv.getMessages() != null) nv.getMessages().addListener(weakMessagesListener);

            // A reply to a dialog or report is the document's own message and attachments, which
            // the response event carries; both start empty. Other documents keep their
            // attachments, which the order part shows.
            replyAttachments.itemsProperty().unbind();
            // The old text binding is cut before setText(""), otherwise clearing the editor would
            // also blank the message of the document being left.
            if (ov != null) reply.textProperty().unbindBidirectional(ov.messageProperty());
            reply.setText("");
            // isDocumentType reads getValue(), which here is already the new document.
            if (nv != null && isDocumentType(DocumentType.Dialog, DocumentType.Report)) {
                // The message and attachments are reset before binding, so each opening starts an
                // empty reply; bindBidirectional then copies the document's empty message into the
                // editor.
                nv.setMessage("");
                // The document receives a new list object rather than a cleared one, and the
                // attachment list is then bound to that object.
                nv.setAttachments(FXCollections.<AttachmentViewModel>observableArrayList());
                reply.textProperty().bindBidirectional(nv.messageProperty());
                replyAttachments.itemsProperty().bind(nv.attachmentsProperty());
            } else {
                // Setting the items works only because the binding was removed above; JavaFX
                // rejects a set on a bound property.
                replyAttachments.setItems(FXCollections.observableArrayList());
            }
            // Also runs when the new value is null, which just leaves the message list empty.
            updateMessages();
        });
        // A terminal change can change which messages count as own, so the bubbles are rebuilt.
        listenerManager.addChangeListener(selectedTerminal, (obs, ov, nv) -> updateMessages());
    }

    /**
     * Messages written by the selected terminal are shown on the right, all others on the left.
     */
    private void updateMessages() {
        // Rebuilds from scratch each time; for example, with terminal id 5 selected, a message
        // from sender 5 goes right and one from sender 7 or with no sender goes left, and with no
        // terminal selected every message goes left.
        messages.getChildren().clear();
        DocumentViewModel document = getValue();
        if (document == null || document.getMessages() == null) return;

        ApplicationTerminal terminal = getSelectedTerminal();
        for (MessageViewModel message : document.getMessages()) {
            TerminalViewModel sender = message.senderProperty().getValue();
            boolean own = terminal != null && sender != null && sender.getId() == terminal.getId();
            messages.getChildren().add(new CommunicationDocumentViewerMessage(this, message, own ? HPos.RIGHT : HPos.LEFT));
        }
    }

    /**
     * True when the shown document's type is any of the given ones; false when no document is
     * shown or no type is passed.
     */
    private boolean isDocumentType(DocumentType... types) {
        DocumentViewModel document = getValue();
        if (document == null) return false;
        for (DocumentType t : types) {
            if (document.getType() == t) return true;
        }
        return false;
    }

    /**
     * Answers are possible only on documents waiting in the inbox or postponed.
     */
    private boolean canAct() {
        // Also false with no document, which lets the button conditions call getValue() safely
        // after it.
        return getValue() != null && (getType() == DocumentViewerType.INBOX || getType() == DocumentViewerType.POSTPONED);
    }

    /**
     * approved is null for a dialog; for a report it says whether the report is accepted.
     */
    private void respond(Boolean approved) {
        DocumentViewModel document = getValue();
        if (document == null) return;
        // The verdict is written into the document before the event fires, so the handler reads it
        // from the document together with the bound reply text and attachments.
        if (approved != null) document.setApproved(approved);
        // The event also carries the viewer type, so a handler can tell an inbox answer from a
        // postponed one.
        fireEvent(new CommunicationDocumentViewerResponseEvent(document, getType()));
    }

    /**
     * Reports the closing first, then clears the viewer.
     */
    public void close() {
        fireEvent(new CommunicationDocumentViewerCloseEvent());
        // Clearing the value runs the document listener: the reply editor is unbound from the old
        // document and the attachment list gets a fresh empty list.
        setValue(null);
    }

    //endregion

    //region Events

    public final void setOnClose(EventHandler<? super CommunicationDocumentViewerCloseEvent> value) {
        // Uses addEventHandler, so each call adds another handler instead of replacing the
        // previous one; the same holds for every setOn method below.
        addEventHandler(CommunicationDocumentViewerCloseEvent.COMMUNICATION_DOCUMENT_VIEWER_CLOSE_EVENT_TYPE, value);
    }

    public final void setOnPostpone(EventHandler<? super CommunicationDocumentViewerPostponeEvent> value) {
        addEventHandler(CommunicationDocumentViewerPostponeEvent.COMMUNICATION_DOCUMENT_VIEWER_POSTPONE_EVENT_TYPE, value);
    }

    public final void setOnConfirmInfo(EventHandler<? super CommunicationDocumentViewerConfirmInfoEvent> value) {
        addEventHandler(CommunicationDocumentViewerConfirmInfoEvent.COMMUNICATION_DOCUMENT_VIEWER_CONFIRM_INFO_EVENT_TYPE, value);
    }

    public final void setOnOpenDirective(EventHandler<? super CommunicationDocumentViewerDirectiveOpenEvent> value) {
        addEventHandler(CommunicationDocumentViewerDirectiveOpenEvent.COMMUNICATION_DOCUMENT_VIEWER_DIRECTIVE_OPEN_EVENT_TYPE, value);
    }

    public final void setOnReadDirective(EventHandler<? super CommunicationDocumentViewerDirectiveReadEvent> value) {
        addEventHandler(CommunicationDocumentViewerDirectiveReadEvent.COMMUNICATION_DOCUMENT_VIEWER_DIRECTIVE_READ_EVENT_TYPE, value);
    }

    /**
     * Events of this type are caught when they reach this node, including ones fired by child
     * controls and bubbling up through the viewer.
     */
    public final void setOnFileAdded(EventHandler<? super AttachmentListFileAddedEvent> value) {
        addEventHandler(AttachmentListFileAddedEvent.ATTACHMENT_LIST_FILE_ADDED_EVENT_TYPE, value);
    }

    public final void setOnAcknowledged(EventHandler<? super AttachmentListFileAcknowledgedEvent> value) {
        addEventHandler(AttachmentListFileAcknowledgedEvent.ATTACHMENT_LIST_FILE_ACKNOWLEDGED_EVENT_TYPE, value);
    }

    public final void setOnFileDownloaded(EventHandler<? super AttachmentListFileDownloadedEvent> value) {
        addEventHandler(AttachmentListFileDownloadedEvent.ATTACHMENT_LIST_FILE_DOWNLOADED_EVENT_TYPE, value);
    }

    public final void setOnResponse(EventHandler<? super CommunicationDocumentViewerResponseEvent> value) {
        addEventHandler(CommunicationDocumentViewerResponseEvent.COMMUNICATION_DOCUMENT_VIEWER_RESPONSE_EVENT_TYPE, value);
    }

    public final void setOnCreateReport(EventHandler<? super CommunicationDocumentViewerReportCreateEvent> value) {
        addEventHandler(CommunicationDocumentViewerReportCreateEvent.COMMUNICATION_DOCUMENT_VIEWER_REPORT_CREATE_EVENT_TYPE, value);
    }

    //endregion
}
