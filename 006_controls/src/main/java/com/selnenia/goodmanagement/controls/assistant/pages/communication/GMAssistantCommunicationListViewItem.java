/*
 * A JavaFX card shows one document of a communication list. The header holds a done checkbox, the
 * topic and the last-message date, and a type badge sits over the card's top edge. A body below
 * starts hidden and holds an observers strip and a scrolling thread of message bubbles. Header,
 * badge and observer bindings all depend only on dataProperty, so they recompute when a different
 * document is set, not when fields inside the current document change. The message thread is
 * rebuilt by updateMessages whenever the document is replaced or its messages property is
 * invalidated.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.communication;

import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.MessageViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXCheckbox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class GMAssistantCommunicationListViewItem extends StackPane {

    /**
     * The owning list keeps the selection state. It is set once in the constructor and exposed
     * only read-only, so it cannot be swapped later.
     */
    private final ObjectProperty<GMAssistantCommunicationListView> listView = new SimpleObjectProperty<>();
    private final ObjectProperty<DocumentViewModel> data = new SimpleObjectProperty<>();
    private final ObjectProperty<MessageViewModel> message = new SimpleObjectProperty<>(new MessageViewModel());

    private VBox content;
    private VBox messageContainer;
    private Label type;
    private VBox body;
    private ObserversListView observers;

    /**
     * The strong reference in this field keeps the lambda alive as long as this item exists. The
     * weak wrapper below is what gets registered, so a document's messages property does not keep
     * a discarded item alive.
     */
    private final InvalidationListener messagesListener = observable -> updateMessages();
    private final WeakInvalidationListener weakInvalidationListener = new WeakInvalidationListener(messagesListener);

    public GMAssistantCommunicationListViewItem(GMAssistantCommunicationListView listView, DocumentViewModel item) {
        this.listView.set(listView);
        data.set(item);
        // Order matters: initialize and createContent build the nodes, and only then does
        // addListeners attach. That listener fires only on later changes to dataProperty, so the
        // item passed here gets its messages listener and its thread built directly.
        initialize();
        createContent();
        addListeners();
        if (item != null) {
            item.messagesProperty().addListener(weakInvalidationListener);
        }
        updateMessages();
    }

    private void initialize() {
        getStyleClass().add("item");
        setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));
    }

    private void createContent() {
        this.content = new VBox();
        this.content.getChildren().addAll(
            createHeader(),
            createBody()
        );

        this.getChildren().addAll(
            content,
            createType()
        );
    }

    private void addListeners() {
        // The weak listener moves from the old document to the new one before the thread is
        // rebuilt, so a replaced document no longer triggers rebuilds here.
        dataProperty().addListener(((ov, oldValue, newValue) -> {

            if (oldValue != null) {
                oldValue.messagesProperty().removeListener(weakInvalidationListener);
            }

            if (newValue != null) {
                newValue.messagesProperty().addListener(weakInvalidationListener);
            }

            updateMessages();
        }));
    }

    private HBox createHeader() {
        HBox result = new HBox();
        result.getStyleClass().add("header");

        // Only a single primary click toggles selection; double clicks and other buttons are
        // ignored.
        result.setOnMouseClicked(event -> {
            if (event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 1) {
                // Selection is compared by reference. Clicking the header of the already selected
                // document clears the selection, and clicking any other header selects that
                // document.
                if (this.getListView().getSelectedItem() == this.getData()) {
                    this.getListView().setSelectedItem(null);
                } else {
                    this.getListView().setSelectedItem(this.getData());
                }
            }
        });

        MFXCheckbox done = new MFXCheckbox();
        // The checkbox is bound, so the user cannot toggle it; it is ticked exactly when the
        // document's status is Archival.
        done.selectedProperty().bind(Bindings.createBooleanBinding(
            () -> {
                DocumentViewModel data = this.getData();
                return data != null && this.getData().getStatus() == Status.Archival;
            }, dataProperty()
        ));

        Label title = new Label();
        title.textProperty().bind(Bindings.createStringBinding(
            () -> {
                DocumentViewModel data = this.getData();
                return data != null ? data.getTopic() : "";
            },
            dataProperty()
        ));
        title.textFillProperty().bind(Bindings.createObjectBinding(
            () -> {
                DocumentViewModel data = this.getData();
                // Archival documents get the disabled text colour. Any other status, and a missing
                // document, fall back to the medium colour.
                return data != null ?
                    data.getStatus() == Status.Archival ? Theme.TEXT_DISABLED() : Theme.TEXT_MEDIUM()
                    : Theme.TEXT_MEDIUM();
            },
            dataProperty()
        ));

        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        Label deadline = new Label();
        deadline.getStyleClass().add("deadline");
        deadline.setWrapText(true);
        deadline.textProperty().bind(Bindings.createStringBinding(
            () -> {
                DocumentViewModel data = this.getData();
                // An empty string is shown when there is no document or it has no last message, so
                // the label never receives null.
                return data != null && data.getLastMessage() != null ?
                    DateTimeConverter.toString(data.getLastMessage(), "dd.MM.yyyy") : "";
            },
            dataProperty()
        ));

        result.getChildren().addAll(
            done,
            title,
            freeSpace,
            deadline
        );
        return result;
    }

    private Label createType() {
        type = new Label();
        type.getStyleClass().add("type-label");
        StackPane.setAlignment(type, Pos.TOP_LEFT);
        // The negative top inset of 12 lifts the badge 12 px above the card's top edge, and the
        // left inset of 10 shifts it right from the corner.
        StackPane.setMargin(type, new Insets(-12, 0, 0, 10));
        // An empty badge is hidden, and managed follows visible, so a hidden badge takes no layout
        // space.
        type.visibleProperty().bind(type.textProperty().isNotEmpty());
        type.managedProperty().bind(type.visibleProperty());
        type.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    DocumentViewModel data = this.getData();
                    if (data != null && data.getType() != null) {
                        // Only Order and Report produce a badge text. Every other type, a null
                        // type and a missing document all yield the empty string, which hides the
                        // badge.
                        switch (data.getType()) {
                            case Order -> {
                                return "Приказ";
                            }
                            case Report -> {
                                return "Отчёт";
                            }
                            default -> {
                                return "";
                            }
                        }
                    }
                    return "";
                },
                dataProperty()
            )
        );
        return type;
    }

    private VBox createBody() {
        body = new VBox();
        body.setFillWidth(true);

        body.getStyleClass().add("data");
        // The body starts hidden and unmanaged, so a new card shows only its header until
        // changeBodyVisibility(true) is called.
        body.setVisible(false);
        body.setManaged(false);
        VBox.setVgrow(body, Priority.ALWAYS);

        // The pattern is loaded at 112 by 81 px without keeping its ratio, with smoothing, and
        // tiled in both directions behind the status panel and messages.
        BackgroundImage background = new BackgroundImage(
            new Image(
                ResourceManager.load("images/workspace-background-pattern.png"),
                112,
                81,
                false,
                true
            ),
            BackgroundRepeat.REPEAT,
            BackgroundRepeat.REPEAT,
            BackgroundPosition.DEFAULT,
            BackgroundSize.DEFAULT
        );
        body.setBackground(new Background(background));

        body.getChildren().addAll(
            createStatusPanel(),
            createMessages()
        );

        return body;
    }

    private HBox createStatusPanel() {
        HBox result = new HBox();
        result.getStyleClass().add("status");

        observers = new ObserversListView();
        // Without a document the strip is given a fresh empty list rather than null, so its
        // updateItems keeps the caption.
        observers.observersProperty().bind(Bindings.createObjectBinding(
            () -> {
                DocumentViewModel data = this.getData();
                return data != null ? data.getObservers() : FXCollections.observableArrayList();
            },
            dataProperty()
        ));
        observers.visibleProperty().bind(Bindings.createBooleanBinding(
            () -> {
                DocumentViewModel data = this.getData();
                // The strip is shown only when the document has at least one observer, and managed
                // follows visible so an empty strip collapses.
                return data != null && data.getObservers().size() > 0;
            },
            dataProperty()
        ));
        observers.managedProperty().bind(observers.visibleProperty());

        result.getChildren().add(observers);

        return result;
    }

    private MFXScrollPane createMessages() {

        // Bubbles are spaced 25 px apart, with 15 px of padding top and bottom and 40 px left and
        // right.
        messageContainer = new VBox(25);
        messageContainer.setPadding(new Insets(15,40,15,40));
        messageContainer.setAlignment(Pos.TOP_CENTER);
        messageContainer.setFillWidth(true);

        MFXScrollPane scrollPane = new MFXScrollPane(messageContainer);
        scrollPane.setStyle("-fx-background-color:transparent;");
        scrollPane.setFitToWidth(true);
        // A zero minimum size lets the scroll pane shrink below its content's height, so the Vgrow
        // below gives it the remaining space and it scrolls instead of stretching the card.
        scrollPane.setMinSize(0, 0);
        VBox.setVgrow(scrollPane, Priority.ALWAYS);

        return scrollPane;
    }

    private void updateMessages() {
        // Clearing first means each call replaces the thread instead of appending a second copy.
        // Without a document, or with no messages, the container is left empty.
        messageContainer.getChildren().clear();
        DocumentViewModel data = this.getData();
        if (data == null || data.getMessages().size() == 0) {
            return;
        }

        List<Node> nodes = new ArrayList<>(data.getMessages().size());
        // The type flips before each bubble is added, so the first message is Received. For three
        // messages the sides are Received, Sent, Received, decided purely by position in the list.
        MessageType type = MessageType.Sent;
        for(MessageViewModel message : data.getMessages()) {
            type = type == MessageType.Sent ? MessageType.Received : MessageType.Sent;
            nodes.add(new MessageItem(message, type));
        }

        messageContainer.getChildren().addAll(nodes);
    }

    /**
     * Visible and managed always change together, so a collapsed body neither draws nor reserves
     * height.
     */
    public void changeBodyVisibility(boolean visible) {
        body.setVisible(visible);
        body.setManaged(visible);
    }

    /**
     * Setting a document fires the listener from addListeners, which moves the weak messages
     * listener and rebuilds the thread. The bindings recompute on the same change.
     */
    public void setData(final DocumentViewModel document) {
        dataProperty().set(document);
    }

    public ObjectProperty<DocumentViewModel> dataProperty() {
        return data;
    }

    public DocumentViewModel getData() {
        return data.get();
    }

    public ReadOnlyProperty<GMAssistantCommunicationListView> listViewProperty() {
        return listView;
    }

    public GMAssistantCommunicationListView getListView() {
        return listView.get();
    }

    public MessageViewModel getMessage() {
        return message.get();
    }

    public ReadOnlyProperty<MessageViewModel> messageProperty() {
        return message;
    }

    private enum MessageType {
        Sent,
        Received
    }

    /**
     * A bubble is built once from the message and side passed to its constructor. Its text and
     * date bindings depend only on its own message property.
     */
    private class MessageItem extends StackPane {

        private final ObjectProperty<MessageViewModel> message = new SimpleObjectProperty<>();
        private final ObjectProperty<MessageType> type = new SimpleObjectProperty<>();

        private StackPane content;
        private Label text;
        private Label date;

        public MessageItem(final MessageViewModel message, final MessageType type) {
            this.message.set(message);
            this.type.set(type);
            createContent();
        }

        private void createContent() {
            text = new Label();
            text.setWrapText(true);
            text.setTextAlignment(TextAlignment.JUSTIFY);
            text.textProperty().bind(Bindings.createStringBinding(
                    () -> {
                        MessageViewModel message = this.getMessage();
                        return message != null ? message.getText() : "";
                    },
                    messageProperty()
                )
            );

            date = new Label();
            date.setWrapText(true);
            date.textProperty().bind(Bindings.createStringBinding(
                    () -> {
                        MessageViewModel message = this.getMessage();
                        // The date shows the message's creation time in day.month.year form, or an
                        // empty string when there is no message.
                        return message != null ? DateTimeConverter.toString(message.getCreated(), "dd.MM.yyyy") : "";
                    },
                    messageProperty()
                )
            );
            date.setAlignment(Pos.CENTER_RIGHT);
            date.setMaxWidth(Double.MAX_VALUE);

            VBox contents = new VBox(
                text,
                date
            );
            contents.setSpacing(5);
            contents.setFillWidth(true);

            content = new StackPane(contents);
            content.setPadding(new Insets(20, 30, 20, 30));
            // Capping the width at 450 keeps a bubble narrower than the thread, so the alignment
            // below can push it to one side.
            content.setMaxWidth(450);

            // Sent bubbles sit on the right with a tinted fill, and Received bubbles sit on the
            // left with a white fill. Both have corners of radius 5.
            switch (this.type.getValue()) {
                case Sent -> {
                    StackPane.setAlignment(content, Pos.CENTER_RIGHT);

                    content.setBackground(
                        new Background(
                            new BackgroundFill(
                                Color.web("#d9e5ea"),
                                new CornerRadii(5),
                                Insets.EMPTY
                            )
                        )
                    );
                }
                case Received -> {
                    StackPane.setAlignment(content, Pos.CENTER_LEFT);

                    content.setBackground(
                        new Background(
                            new BackgroundFill(
                                Color.web("#ffffff"),
                                new CornerRadii(5),
                                Insets.EMPTY
                            )
                        )
                    );
                }
            }

            this.getChildren().addAll(
                content
            );
        }

        public MessageViewModel getMessage() {
            return message.get();
        }

        public ReadOnlyProperty<MessageViewModel> messageProperty() {
            return message;
        }

        public MessageType getType() {
            return type.get();
        }

        public ReadOnlyProperty<MessageType> typeProperty() {
            return type;
        }

    }

    /**
     * Shows a caption followed by one 25 by 25 px avatar per observer, headed with the observer's
     * name, in a left-aligned row.
     */
    private class ObserversListView extends HBox {

        /**
         * Starts with an empty list, so before any value is set only the caption built in
         * createContent is shown.
         */
        private final ObjectProperty<ObservableList<TerminalViewModel>> observers = new SimpleObjectProperty<>(FXCollections.observableArrayList());
        private Label title;

        public ObserversListView() {
            setAlignment(Pos.CENTER_LEFT);
            setSpacing(2);
            createContent();
            addListeners();
        }

        private void createContent() {
            title = new Label("Копия:");
            title.setPadding(new Insets(0, 3, 0, 4));
            getChildren().add(title);
        }

        private void addListeners() {
            // The listener reacts only when the property's value changes. Items added to or
            // removed from a list already held are not reflected until a different list is set.
            observersProperty().addListener((obs, ov, nv) -> updateItems(nv));
        }

        private void updateItems(ObservableList<TerminalViewModel> observers) {

            // Everything is cleared before rebuilding. With a null list the strip is left
            // completely empty, without even the caption.
            getChildren().clear();

            if (observers == null) {
                return;
            }

            List<Node> nodes = new ArrayList<>(observers.size());
            for (TerminalViewModel observer : observers) {
                AvatarViewer avt = new AvatarViewer();
                avt.setMinSize(25, 25);
                avt.setMaxSize(25, 25);
                avt.setHeader(observer.getName());
                nodes.add(avt);
            }

            // The caption node is reused and put back first, so it always leads the avatars after
            // a rebuild.
            getChildren().add(title);
            getChildren().addAll(nodes);
        }

        public ObservableList<TerminalViewModel> getObservers() {
            return observers.get();
        }

        public ObjectProperty<ObservableList<TerminalViewModel>> observersProperty() {
            return observers;
        }

        public void setObservers(ObservableList<TerminalViewModel> observers) {
            this.observersProperty().set(observers);
        }
    }
}
