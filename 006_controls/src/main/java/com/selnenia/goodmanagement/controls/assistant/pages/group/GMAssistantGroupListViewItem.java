/*
 * Builds one announcement card for a group list: a header row with an icon, the title and the
 * last-message date, a type badge floating at the top-left corner, and a body, hidden at first,
 * that has a tiled background and a scrollable column of message bubbles. A single primary click
 * on the header toggles this card's announcement as the list view's selected item, and callers
 * show or hide the body through changeBodyVisibility. The bubble column is rebuilt by
 * updateMessages whenever the data property is replaced or the current announcement's messages
 * property is invalidated. The constructor must run createContent before updateMessages, because
 * that is where messageContainer is created.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.group;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.MessageViewModel;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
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

public class GMAssistantGroupListViewItem extends StackPane {

    /**
     * Back-reference to the owning list, which the header click uses to read and change the shared
     * selection.
     */
    private final ObjectProperty<GMAssistantGroupListView> listView = new SimpleObjectProperty<>();
    private final ObjectProperty<AnnouncementViewModel> data = new SimpleObjectProperty<>();
    private final ObjectProperty<MessageViewModel> message = new SimpleObjectProperty<>(new MessageViewModel());

    private VBox content;
    private VBox messageContainer;
    private Label type;
    private VBox body;

    /**
     * The weak wrapper below holds this listener only weakly, so this field keeps it alive for as
     * long as the card lives. Without the field the listener could be garbage-collected and
     * updates would silently stop. Announcement models hold just the wrapper, so they do not keep
     * a discarded card reachable.
     */
    private final InvalidationListener messagesListener = observable -> updateMessages();
    private final WeakInvalidationListener weakInvalidationListener = new WeakInvalidationListener(messagesListener);

    /**
     * A null item is allowed: the labels show empty text and the bubble column stays empty.
     */
    public GMAssistantGroupListViewItem(GMAssistantGroupListView listView, AnnouncementViewModel item) {
        this.listView.set(listView);
        this.data.set(item);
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
        content = new VBox();
        content.getChildren().addAll(
                createHeader(),
                createBody()
        );
        // The badge is added after the content so it is drawn above the header.
        getChildren().addAll(
                content,
                createType()
        );
    }

    /**
     * Only later changes to data are tracked here. The item passed to the constructor gets its
     * messages listener and its body built in the constructor.
     */
    private void addListeners() {
        // The same wrapper instance is attached to each model, so removing it from the old model
        // matches the earlier add.
        dataProperty().addListener((observable, oldValue, newValue) -> {
            AnnouncementViewModel oldData = oldValue;
            AnnouncementViewModel newData = newValue;
            if (oldData != null) {
                oldData.messagesProperty().removeListener(weakInvalidationListener);
            }
            if (newData != null) {
                newData.messagesProperty().addListener(weakInvalidationListener);
            }
            updateMessages();
        });
    }

    private HBox createHeader() {
        HBox result = new HBox();
        result.getStyleClass().add("header");
        result.setOnMouseClicked(event -> {
            MouseEvent mouseEvent = (MouseEvent) event;
            // Only a click count of 1 toggles the selection, so a double-click toggles once; its
            // second click has count 2 and is ignored.
            if (mouseEvent.getButton() == MouseButton.PRIMARY && mouseEvent.getClickCount() == 1) {
                // This compares by identity. Clicking the card that is already selected clears the
                // selection to null; clicking any other card selects this card's data.
                if (getListView().getSelectedItem() == getData()) {
                    getListView().setSelectedItem(null);
                } else {
                    getListView().setSelectedItem(getData());
                }
            }
        });

        MaterialIcon icon = new MaterialIcon(IconCode.NOTIFICATIONS);
        icon.setIconSize(24);
        icon.setFill(Theme.BORDER());

        Label title = new Label();
        // This recomputes only when the data property itself changes, not when fields inside the
        // same model change.
        title.textProperty().bind(Bindings.createStringBinding(() -> {
            AnnouncementViewModel data = getData();
            return data != null ? data.getTitle() : "";
        }, dataProperty()));

        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        Label deadline = new Label();
        deadline.getStyleClass().add("deadline");
        deadline.setWrapText(true);
        deadline.textProperty().bind(Bindings.createStringBinding(() -> {
            AnnouncementViewModel data = getData();
            // The date uses the dd.MM.yyyy pattern. It is empty when there is no data or no last
            // message.
            return (data != null && data.getLastMessage() != null) ?
                    DateTimeConverter.toString(data.getLastMessage(), "dd.MM.yyyy") :
                    "";
        }, dataProperty()));

        result.getChildren().addAll(
                icon,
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
        // The negative top margin lifts the badge 12 pixels above the card's top edge, and the
        // left margin sets it 10 pixels in.
        StackPane.setMargin(type, new Insets(-12.0, 0.0, 0.0, 10.0));
        // Empty text makes the badge invisible. Tying managed to visible also frees its layout
        // space.
        type.visibleProperty().bind(type.textProperty().isNotEmpty());
        type.managedProperty().bind(type.visibleProperty());
        type.textProperty().bind(Bindings.createStringBinding(() -> {
            AnnouncementViewModel data = getData();
            if (data == null) return "";
            if (data.getType() == null) return "";
            // Only Order and Report produce a label. Every other type, or a null type, gives empty
            // text and so hides the badge.
            return switch (data.getType()) {
                case Order -> "Приказ";
                case Report -> "Отчёт";
                default -> "";
            };
        }, dataProperty()));
        return type;
    }

    private VBox createBody() {
        body = new VBox();
        body.setFillWidth(true);
        body.getStyleClass().add("data");
        // The body starts hidden and unmanaged, so a collapsed card takes up only the header's
        // height.
        body.setVisible(false);
        body.setManaged(false);
        VBox.setVgrow(body, Priority.ALWAYS);

        // The pattern is loaded at 112 by 81 pixels, without keeping its aspect ratio and with
        // smoothing, then tiled in both directions.
        BackgroundImage background = new BackgroundImage(
                new Image(
                        ResourceManager.load("images/workspace-background-pattern.png"),
                        112, 81, false, true),
                BackgroundRepeat.REPEAT,
                BackgroundRepeat.REPEAT,
                BackgroundPosition.DEFAULT,
                BackgroundSize.DEFAULT);
        body.setBackground(new Background(background));
        body.getChildren().addAll(
                createMessages()
        );
        return body;
    }

    private MFXScrollPane createMessages() {
        messageContainer = new VBox(25);
        messageContainer.setPadding(new Insets(15, 40, 15, 40));
        messageContainer.setAlignment(Pos.TOP_CENTER);
        messageContainer.setFillWidth(true);

        MFXScrollPane scrollPane = new MFXScrollPane(messageContainer);
        scrollPane.setStyle("-fx-background-color:transparent;");
        scrollPane.setFitToWidth(true);
        // A zero minimum size lets the scroll pane shrink below its content, so long text scrolls
        // instead of making the body taller.
        scrollPane.setMinSize(0, 0);
        VBox.setVgrow(scrollPane, Priority.ALWAYS);
        return scrollPane;
    }

    private void updateMessages() {
        // Clearing first stops repeated invalidations from stacking duplicate bubbles. When there
        // is no data or no body, the column is left empty.
        messageContainer.getChildren().clear();
        AnnouncementViewModel data = getData();
        if (data == null || data.getBody() == null) {
            return;
        }
        // Whatever invalidation triggered the rebuild, the column shows one bubble with the
        // announcement's body text, placed as received.
        messageContainer.getChildren().addAll(
                new AnnouncementItem(data.getBody(), MessageType.Received)
        );
    }

    /**
     * Visibility and managed state change together, so a hidden body also gives up its layout
     * space.
     */
    public void changeBodyVisibility(boolean visible) {
        body.setVisible(visible);
        body.setManaged(visible);
    }

    public void setData(AnnouncementViewModel data) {
        dataProperty().set(data);
    }

    public ObjectProperty<AnnouncementViewModel> dataProperty() {
        return data;
    }

    public AnnouncementViewModel getData() {
        return data.get();
    }

    /**
     * Exposed read-only because the owning list is set only in the constructor.
     */
    public ReadOnlyProperty<GMAssistantGroupListView> listViewProperty() {
        return this.listView;
    }

    public GMAssistantGroupListView getListView() {
        return this.listView.get();
    }

    public MessageViewModel getMessage() {
        return this.message.get();
    }

    public ReadOnlyProperty<MessageViewModel> messageProperty() {
        return this.message;
    }

    /**
     * Chooses which side a bubble sits on and its background colour.
     */
    private enum MessageType {
        Sent,
        Received
    }

    /**
     * An inner, non-static class, so it can read the enclosing card's data for the date line.
     */
    private class AnnouncementItem extends StackPane {

        private final StringProperty message = new SimpleStringProperty();
        private final ObjectProperty<MessageType> type = new SimpleObjectProperty<>();
        private StackPane content;
        private Label text;
        private Label date;

        public AnnouncementItem(String message, MessageType type) {
            this.message.set(message);
            this.type.set(type);
            createContent();
        }

        private void createContent() {
            // Текст сообщения
            text = new Label();
            text.setWrapText(true);
            text.setTextAlignment(TextAlignment.JUSTIFY);
            text.textProperty().bind(Bindings.createStringBinding(() -> {
                String message = getMessage();
                return (message != null) ? message : "";
            }, messageProperty()));

            // Дата создания объявления
            date = new Label();
            date.setWrapText(true);
            // This shows the enclosing announcement's created date, not a date on the message. It
            // recomputes only when the message text property changes.
            date.textProperty().bind(Bindings.createStringBinding(() -> {
                String message = getMessage();
                return (message != null) ?
                        DateTimeConverter.toString(GMAssistantGroupListViewItem.this.getData().getCreated(), "dd.MM.yyyy") :
                        "";
            }, messageProperty()));
            date.setAlignment(Pos.CENTER_RIGHT);
            date.setMaxWidth(Double.MAX_VALUE);

            // Весь контейнер
            VBox contents = new VBox(text, date);
            contents.setSpacing(5.0);
            contents.setFillWidth(true);

            content = new StackPane(contents);
            content.setPadding(new Insets(20, 30, 20, 30));
            // The 450-pixel cap keeps a bubble narrow. Its alignment inside this StackPane then
            // decides which side it hugs.
            content.setMaxWidth(450);
            // Sent bubbles sit on the right with a blue-grey fill; Received bubbles sit on the
            // left with a white fill. Both use 5-pixel rounded corners.
            switch (type.getValue()) {
                case Sent -> {
                    StackPane.setAlignment(content, Pos.CENTER_RIGHT);
                    content.setBackground(new Background(new BackgroundFill(Color.web("#d9e5ea"), new CornerRadii(5.0), Insets.EMPTY)));
                }
                case Received -> {
                    StackPane.setAlignment(content, Pos.CENTER_LEFT);
                    content.setBackground(new Background(new BackgroundFill(Color.web("#ffffff"), new CornerRadii(5.0), Insets.EMPTY)));
                }
            }
            getChildren().add(content);
        }

        public String getMessage() {
            return this.message.get();
        }

        public ReadOnlyStringProperty messageProperty() {
            return this.message;
        }

        public MessageType getType() {
            return this.type.get();
        }

        public ReadOnlyProperty<MessageType> typeProperty() {
            return this.type;
        }

    }

}
