/*
 * Renders a vertical list of document rows, one DocumentListItem per DocumentViewModel in the
 * items list. When the items list is replaced, or the mail section changes, every row is rebuilt.
 * Changes inside the current list are applied row by row through a weak list listener: rows are
 * removed by id, and rows are inserted for added documents. Each row binds its labels, avatars,
 * colour marker and hover-only buttons to its document, its captured section and the owning list's
 * section and selected terminal. A primary click publishes the row's document through the selected
 * item property, and the action button fires delete or postpone events that travel up the node
 * chain to handlers added on this list.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.api.enums.TemplateType;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.enums.MailSection;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.events.DocumentListDeleteDocumentEvent;
import com.selnenia.goodmanagement.controls.events.DocumentListPostponeDocumentEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.TextSize;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class DocumentList extends StackPane {
    /**
     * The row bindings read this terminal's id but do not list it as a dependency. They only watch
     * hover, so a new terminal shows up in the postpone and template-delete buttons on the next
     * hover change.
     */
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);

    public Property<ApplicationTerminal> selectedTerminalProperty() { return selectedTerminal; }
    public ApplicationTerminal getSelectedTerminal() { return selectedTerminal.getValue(); }
    /**
     * The value is applied later on the JavaFX application thread. Calling getSelectedTerminal
     * right after this can still return the previous terminal.
     */
    public void setSelectedTerminal(ApplicationTerminal value) { Platform.runLater(() -> this.selectedTerminal.setValue(value)); }

    /**
     * Starts as an empty observable list. The whole list can be swapped, which triggers a full
     * rebuild through the listener added in initialize.
     */
    private final Property<ObservableList<DocumentViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<DocumentViewModel>> itemsProperty() { return items; }
    public ObservableList<DocumentViewModel> getItems() { return items.getValue(); }
    public void setItems(ObservableList<DocumentViewModel> items) { itemsProperty().setValue(items); }

    /**
     * Written by a single primary click on a row. Nothing in this control reads it back or marks
     * the clicked row.
     */
    private final Property<DocumentViewModel> selectedItem = new SimpleObjectProperty<>();

    public Property<DocumentViewModel> selectedItemProperty() { return selectedItem; }
    public DocumentViewModel getSelectedItem() { return selectedItem.getValue(); }
    public void setSelectedItem(DocumentViewModel selectedItem) { selectedItemProperty().setValue(selectedItem); }

    /**
     * Each row copies the section when it is built, and several row bindings also read the current
     * value. Any change rebuilds every row.
     */
    private final Property<MailSection> section = new SimpleObjectProperty<>(MailSection.Inbox);
    public Property<MailSection> sectionProperty() { return section; }
    public MailSection getSection() { return section.getValue(); }
    public void setSection(MailSection section) { sectionProperty().setValue(section); }

    /**
     * Held in a field so that the weak wrapper below stays reachable as long as this control does.
     * A list that outlives the control can then let go of the listener once the control is
     * collected.
     */
    private final ListChangeListener<DocumentViewModel> listChangeListener = this::updateList;
    private final WeakListChangeListener<DocumentViewModel> weakListChangeListener = new WeakListChangeListener<>(listChangeListener);
    /**
     * Holds only DocumentListItem nodes. updateList casts every child to that type.
     */
    private final VBox container = new VBox();
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public DocumentList() {
        initialize();
    }

    private void initialize() {
        // requireNonNull makes construction fail with a NullPointerException if DocumentList.css
        // is not found next to this class.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("DocumentList.css")).toExternalForm());
        getStyleClass().setAll("document-list");
        // The starting empty list gets no list listener here. It is attached only when items is
        // replaced or the section first changes.
        listenerManager.addChangeListener(items, (obs, ov, nv) -> updateItems(ov, nv));
        // Passing the same list as both old and new detaches and reattaches the listener, then
        // rebuilds all rows with the new section.
        listenerManager.addChangeListener(section, (obs, ov, nv) -> updateItems(getItems(), getItems()));
        getChildren().add(container);
    }

    /**
     * With a null new list it returns right after detaching the old list, so the old rows stay in
     * the container. Otherwise it rebuilds one row per element in list order, including
     * duplicates.
     */
    private void updateItems(ObservableList<DocumentViewModel> ov, ObservableList<DocumentViewModel> nv) {
        if (ov != null) {
            // Removing first means that when the old and new lists are the same object, the
            // listener is not registered twice.
            ov.removeListener(weakListChangeListener);
        }
        if (nv == null) {
            return;
        }
        nv.addListener(weakListChangeListener);
        container.getChildren().clear();
        for (DocumentViewModel d : nv) {
            container.getChildren().add(new DocumentListItem(d, getSection()));
        }
    }

    // Drops rows whose documents are no longer in the list and adds rows for added documents
    private void updateList(ListChangeListener.Change<? extends DocumentViewModel> change) {
        // Rows are matched to documents by getId with equals, not by object identity. For example,
        // with list ids [1,2,3] and rows showing [1,2,4,3], only the row for 4 is dropped.
        List<Integer> items = getItems().stream().map(DocumentViewModel::getId).collect(Collectors.toList());
        ObservableList<Node> children = container.getChildren();
        ArrayList<Node> removed = new ArrayList<>();
        // Rows to drop are gathered into a separate list first, because removing children while
        // iterating them would break the iteration.
        for (Node child : children) {
            DocumentListItem listItem = (DocumentListItem) child;
            if (!items.contains(listItem.getData().getId())) {
                removed.add(child);
            }
        }
        if (removed.size() > 0) {
            container.getChildren().removeAll(removed);
        }
        // Ids still on screen after the removals. An added document whose id already has a row is
        // skipped, so the same id never gets a second row from one change.
        List<Integer> shown = container.getChildren().stream().map(n -> ((DocumentListItem) n).getData().getId()).collect(Collectors.toList());
        // Only additions are applied here. Permutations and updates never move or rebuild rows, so
        // the row order can drift from the list order.
        while (change.next()) {
            if (change.wasAdded()) {
                // getFrom and getTo index into the list after the change, and getTo is exclusive.
                for (int i = change.getFrom(); i < change.getTo(); i++) {
                    DocumentViewModel d = change.getList().get(i);
                    if (!shown.contains(d.getId())) {
                        // Math.min clamps the insert index to the current child count. For
                        // example, with 2 rows and an addition at index 5, the new row is appended
                        // at index 2.
                        container.getChildren().add(Math.min(i, container.getChildren().size()), new DocumentListItem(d, getSection()));
                        shown.add(d.getId());
                    }
                }
            }
        }
    }

    /**
     * One row, built once in the constructor from its document and the section captured at that
     * moment. Most texts are bindings on dataProperty, while style classes, the action icon and
     * which avatar is bound are decided once at build time.
     */
    private class DocumentListItem extends StackPane {
        /**
         * The bindings in buildControls depend on this property, so putting a different document
         * here recomputes the texts, fill and tooltip. Changes inside the same document object are
         * seen only where a binding watches that document's own properties.
         */
        private final Property<DocumentViewModel> data = new SimpleObjectProperty<>();

        public Property<DocumentViewModel> dataProperty() { return data; }
        public DocumentViewModel getData() { return data.getValue(); }
        public void setData(DocumentViewModel data) { dataProperty().setValue(data); }

        private final MailSection section;

        DocumentListItem(DocumentViewModel data, MailSection section) {
            // Must be set before buildControls, because building reads getData() directly
            // (creator, status, type) instead of only inside bindings.
            this.data.setValue(data);
            this.section = section;
            buildControls();
        }

        private void buildControls() {
            HBox content = new HBox();
            content.getStyleClass().add("document-list-item");
            HBox.setHgrow(content, Priority.ALWAYS);

            VBox template = new VBox(5);
            template.setAlignment(Pos.TOP_LEFT);

            AvatarViewer creatorAvatar = new AvatarViewer();
            creatorAvatar.setMaxSize(30, 30);
            creatorAvatar.setMinSize(30, 30);
            // Bound only if the creator and its user exist at build time. The binding watches that
            // user's avatar property, so a creator assigned later never shows an avatar.
            if (getData().getCreator() != null && getData().getCreator().getUser() != null) {
                creatorAvatar.avatarProperty().bind(Bindings.createObjectBinding(
                        () -> getData().getCreator() != null && getData().getCreator().getUser() != null ? getData().getCreator().getUser().getAvatar() : null,
                        getData().getCreator().getUser().avatarProperty()));
            }
            // Recomputed when the document's creator property changes, unlike the avatar above,
            // which follows a single fixed user.
            if (getData().getCreator() != null) {
                creatorAvatar.headerProperty().bind(Bindings.createStringBinding(
                        () -> getData().getCreator() != null ? getData().getCreator().getName() : null,
                        getData().creatorProperty()));
            }

            // The creatorHeader and creatorInfo labels go into the template box, which is later
            // used as the tooltip content of the creator button, not as part of the visible row.
            Label creatorHeader = new Label("Создатель");
            creatorHeader.getStyleClass().add("terminal-label");

            Label creatorName = new Label();
            HBox.setHgrow(creatorName, Priority.ALWAYS);
            creatorName.getStyleClass().add("terminal-label");
            creatorName.setWrapText(false);
            creatorName.textProperty().bind(Bindings.createStringBinding(
                    () -> {
                        DocumentViewModel data = getData();
                        // Fallback text shown when the document or its creator is missing.
                        return data != null && data.getCreator() != null ? data.getCreator().getName() : "Неизвестный пост";
                    },
                    dataProperty()));

            HBox creatorInfo = new HBox(5, creatorAvatar, creatorName);
            creatorInfo.setAlignment(Pos.CENTER_LEFT);

            template.getChildren().addAll(creatorHeader, creatorInfo);

            HBox user = new HBox(10);
            HBox.setHgrow(user, Priority.NEVER);
            user.setAlignment(Pos.CENTER_LEFT);

            AvatarViewer avatar = new AvatarViewer();
            avatar.setMaxSize(30, 30);
            avatar.setMinSize(30, 30);
            // Outgoing, Drafts and Templates show the recipient's avatar; every other section
            // shows the sender's. As with the creator, nothing is bound if the person or user is
            // null at build time.
            if (section == MailSection.Outgoing || section == MailSection.Drafts || section == MailSection.Templates) {
                if (getData().getRecipient() != null && getData().getRecipient().getUser() != null) {
                    avatar.avatarProperty().bind(Bindings.createObjectBinding(
                            () -> getData().getRecipient() != null && getData().getRecipient().getUser() != null ? getData().getRecipient().getUser().getAvatar() : null,
                            getData().getRecipient().getUser().avatarProperty()));
                    avatar.headerProperty().bind(Bindings.createStringBinding(
                            () -> getData().getRecipient() != null ? getData().getRecipient().getName() : null,
                            getData().recipientProperty()));
                }
            } else {
                if (getData().getSender() != null && getData().getSender().getUser() != null) {
                    avatar.avatarProperty().bind(Bindings.createObjectBinding(
                            () -> getData().getSender() != null && getData().getSender().getUser() != null ? getData().getSender().getUser().getAvatar() : null,
                            getData().getSender().getUser().avatarProperty()));
                    avatar.headerProperty().bind(Bindings.createStringBinding(
                            () -> getData().getSender() != null ? getData().getSender().getName() : null,
                            getData().senderProperty()));
                }
            }

            Label name = new Label();
            // A fixed 250-pixel width keeps the name column aligned across rows.
            name.setMinWidth(250);
            name.setMaxWidth(250);
            name.getStyleClass().add("terminal-label");
            name.setWrapText(false);
            name.textProperty().bind(Bindings.createStringBinding(
                    () -> {
                        DocumentViewModel data = getData();
                        // The captured section picks the person and fallback text. Templates and
                        // Drafts use the recipient with one fallback, Outgoing uses the recipient
                        // with the unknown-post fallback, and all other sections use the sender.
                        if (section == MailSection.Templates || section == MailSection.Drafts) {
                            return data != null && data.getRecipient() != null ? data.getRecipient().getName() : "Получатель не указан";
                        } else if (section == MailSection.Outgoing) {
                            return data != null && data.getRecipient() != null ? data.getRecipient().getName() : "Неизвестный пост";
                        } else {
                            return data != null && data.getSender() != null ? data.getSender().getName() : "Неизвестный пост";
                        }
                    },
                    dataProperty()));

            user.getChildren().addAll(avatar, name);

            HBox document = new HBox(10);
            HBox.setHgrow(document, Priority.ALWAYS);
            document.setAlignment(Pos.CENTER_LEFT);

            Label topic = new Label();
            // The style class is picked once from the status at build time, with Archival getting
            // its own class. A later status change does not restyle the topic.
            topic.getStyleClass().add(getData().getStatus() != Status.Archival ? "he-label" : "me-label");
            topic.setWrapText(false);
            topic.setMaxWidth(Double.MAX_VALUE);
            topic.textProperty().bind(Bindings.createStringBinding(
                    () -> {
                        DocumentViewModel data = getData();
                        return data != null ? data.getTopic() : "";
                    },
                    dataProperty()));
            // The minimum width follows the measured width of the current text, so the topic label
            // is not shrunk below its text. It is recomputed on every text change.
            topic.minWidthProperty().bind(Bindings.createDoubleBinding(() -> TextSize.getWidth(topic), topic.textProperty()));
            HBox.setHgrow(topic, Priority.NEVER);

            document.getChildren().addAll(topic);

            // A circle of radius 7.5 marks the document type. Order and Report get fixed colours,
            // while a null type and every other type, DirectiveOrder included, stay transparent.
            Circle type = new Circle(7.5, Color.TRANSPARENT);
            type.fillProperty().bind(Bindings.createObjectBinding(() -> {
                DocumentViewModel data = getData();
                if (data.getType() == null)
                    return Color.TRANSPARENT;
                switch (data.getType()) {
                    case Order:
                        return Color.web("#3ab2d0");
                    case Report:
                        return Color.web("#8100a8");
                    default:
                        return Color.TRANSPARENT;
                }
            }, dataProperty()));

            Pane typeSeparator = new Pane();
            typeSeparator.setMinWidth(50);
            typeSeparator.setMaxWidth(50);
            // A 50-pixel spacer that shows only while hovering, and only in Inbox or Drafts. In
            // Templates and all other sections it is hidden.
            typeSeparator.visibleProperty().bind(Bindings.createBooleanBinding(
                    () -> {
                        if (DocumentList.this.getSection() == MailSection.Templates) {
                            return false;
                        } else if (DocumentList.this.getSection() == MailSection.Inbox ||
                                DocumentList.this.getSection() == MailSection.Templates ||
                                DocumentList.this.getSection() == MailSection.Drafts) {
                            return isHover();
                        }
                        return false;
                    },
                    hoverProperty()));
            // Binding managed to visible means that a hidden node takes no layout space. The same
            // pattern is used for the creator button, the action button and the date label.
            typeSeparator.managedProperty().bind(typeSeparator.visibleProperty());

            Tooltip typeTooltip = new Tooltip();
            typeTooltip.textProperty().bind(Bindings.createStringBinding(
                    () -> {
                        DocumentViewModel data = getData();
                        if (data.getType() == null)
                            return "";
                        // Order and DirectiveOrder share one tooltip text, even though only Order
                        // gets a coloured circle.
                        switch (data.getType()) {
                            case Order:
                            case DirectiveOrder:
                                return "Приказ";
                            case Report:
                                return "Отчёт";
                            default:
                                return "";
                        }
                    }, dataProperty()));
            Tooltip.install(type, typeTooltip);

            MaterialIcon creatorIcon = new MaterialIcon(IconCode.PERSON);
            creatorIcon.setIconSize(22);
            creatorIcon.setFill(Color.BLACK);

            MFXButton creator = new MFXButton();
            creator.setMinSize(30, 30);
            creator.setMaxSize(30, 30);
            creator.setGraphic(creatorIcon);
            creator.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            // Shown only for Common templates in the Templates section, and only while the row is
            // hovered.
            creator.visibleProperty().bind(Bindings.createBooleanBinding(
                    () -> {
                        if (DocumentList.this.getSection() == MailSection.Templates && getData().getTemplateType() == TemplateType.Common) {
                            return isHover();
                        }
                        return false;
                    },
                    hoverProperty()));
            creator.managedProperty().bind(creator.visibleProperty());

            creator.setTooltip(new Tooltip(template));

            // The icon is chosen once at build time. Drafts and Templates get the delete icon and
            // every other section gets the schedule icon, matching the branch in performAction.
            MaterialIcon actionIcon = new MaterialIcon(
                    DocumentList.this.getSection() == MailSection.Drafts ||
                            DocumentList.this.getSection() == MailSection.Templates
                            ? IconCode.DELETE : IconCode.SCHEDULE);
            actionIcon.setIconSize(22);
            actionIcon.setFill(Color.BLACK);

            MFXButton action = new MFXButton();
            action.setMinSize(30, 30);
            action.setMaxSize(30, 30);
            action.setGraphic(actionIcon);
            action.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            // Visibility checks run in order. Archival, PreArchived and DirectiveOrder always hide
            // the button, and then the section decides. For example, in the User section an Urgent
            // document whose recipient id equals the selected terminal's id is shown while
            // hovered; in Outgoing it is never shown.
            action.visibleProperty().bind(Bindings.createBooleanBinding(
                    () -> {
                        if(getData().getStatus() == Status.Archival) {
                            return false;
                        } else {
                            if(getData().getStatus() == Status.PreArchived) {
                                return false;
                            }
                        }
                        if(getData().getType() == DocumentType.DirectiveOrder) {
                            return false;
                        }
                        switch (DocumentList.this.getSection()) {
                            case Inbox:
                            case Drafts:
                                return isHover();
                            case User:
                                return isPostponeAllowed();
                            case Templates:
                                return isTemplateDeleteAllowed();
                            default:
                                return false;
                        }
                    },
                    hoverProperty()));
            action.managedProperty().bind(action.visibleProperty());

            action.setOnAction(e -> performAction());

            Label lastMessage = new Label();
            lastMessage.getStyleClass().add("he-label");
            lastMessage.setAlignment(Pos.CENTER_RIGHT);
            lastMessage.setMinWidth(90);
            lastMessage.setMaxWidth(90);
            lastMessage.setWrapText(false);
            lastMessage.textProperty().bind(Bindings.createStringBinding(
                    () -> {
                        DocumentViewModel data = getData();
                        // Drafts show when the document was created; every other section shows the
                        // time of its last message.
                        if (DocumentList.this.getSection() == MailSection.Drafts) {
                            return dateToText(data.getCreated());
                        }
                        return dateToText(data.getLastMessage());
                    },
                    dataProperty()));
            // The date label is hidden in Templates. In Inbox and Drafts it shows only while not
            // hovered, trading places with the spacer and action button, and in all other sections
            // it is always shown.
            lastMessage.visibleProperty().bind(Bindings.createBooleanBinding(
                    () -> {
                        if (DocumentList.this.getSection() == MailSection.Templates) {
                            return false;
                        } else if (DocumentList.this.getSection() == MailSection.Inbox ||
                                DocumentList.this.getSection() == MailSection.Templates ||
                                DocumentList.this.getSection() == MailSection.Drafts) {
                            return !isHover();
                        }
                        return true;
                    },
                    hoverProperty()));
            lastMessage.managedProperty().bind(lastMessage.visibleProperty());

            content.getChildren().addAll(user, document, type, typeSeparator, creator, action, lastMessage);

            // Only a single click with the primary button selects the row. The second click of a
            // double click has a click count of 2 and is ignored.
            content.setOnMouseClicked(e -> {
                if (e.getClickCount() == 1) {
                    if (e.getButton() == MouseButton.PRIMARY) {
                        DocumentList.this.selectedItemProperty().setValue(getData());
                    }
                }
            });

            getChildren().add(content);
        }

        private boolean isTemplateDeleteAllowed() {
            // Personal templates can be deleted on hover. Any other template needs its creator id
            // to equal the selected terminal's id, and because of short-circuiting the creator is
            // read only for non-Personal templates.
            if (getData().getTemplateType() == TemplateType.Personal || getData().getCreator().getId() == DocumentList.this.getSelectedTerminal().getId()) {
                return isHover();
            }
            return false;
        }

        private boolean isPostponeAllowed() {
            // Postpone is offered only for Incoming, Outdated or Urgent documents whose recipient
            // id equals the selected terminal's id, and only while hovered.
            if (getData().getStatus() == Status.Incoming
                    || getData().getStatus() == Status.Outdated
                    || getData().getStatus() == Status.Urgent) {
                if (getData().getRecipient().getId() == DocumentList.this.getSelectedTerminal().getId()) {
                    return isHover();
                }
            }
            return false;
        }

        private void performAction() {
            // Uses the same section split as the icon choice. The event is fired from the row with
            // this list as its source, so it reaches handlers added on DocumentList as it travels
            // up the node chain.
            if (DocumentList.this.getSection() == MailSection.Drafts ||
                    DocumentList.this.getSection() == MailSection.Templates) {
                fireEvent(new DocumentListDeleteDocumentEvent(DocumentList.this, getData()));
            } else {
                fireEvent(new DocumentListPostponeDocumentEvent(DocumentList.this, getData()));
            }
        }

        /**
         * Picks the format by how close the date is: a time from today prints as HH:mm (for
         * example 09:05), a day earlier in the current year prints day and short month, and an
         * older year prints dd.MM.yyyy. A null date gives an empty string.
         */
        private String dateToText(LocalDateTime date) {
            if (date == null)
                return "";
            return date.toLocalDate().compareTo(LocalDate.now()) == 0 ?
                    DateTimeConverter.toString(date, "HH:mm") :
                    date.toLocalDate().getYear() == LocalDate.now().getYear() ?
                            DateTimeConverter.toString(date, "d MMM") :
                            DateTimeConverter.toString(date, "dd.MM.yyyy");
        }
    }

    /**
     * Adds a handler rather than replacing one, so calling this twice leaves both handlers active.
     * The same holds for setOnPostponeDocument.
     */
    public final void setOnDeleteDocument(EventHandler<? super DocumentListDeleteDocumentEvent> value) {
        addEventHandler(DocumentListDeleteDocumentEvent.DOCUMENT_LIST_DELETE_DOCUMENT_EVENT_TYPE, value);
    }

    public final void setOnPostponeDocument(EventHandler<? super DocumentListPostponeDocumentEvent> value) {
        addEventHandler(DocumentListPostponeDocumentEvent.DOCUMENT_LIST_POSTPONE_DOCUMENT_EVENT_TYPE, value);
    }
}
