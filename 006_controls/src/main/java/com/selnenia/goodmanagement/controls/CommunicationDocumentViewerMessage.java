/*
 * Renders one chat message as a 50×50 avatar beside a column that holds a header (sender name,
 * creation time, optional user full name) and a body (message text plus attachment list). The
 * constructor stores the parent viewer, the message and the side, then builds the whole tree once.
 * The build methods read location, value and the parent's document at that moment, so later
 * changes to those three properties do not rebuild or re-place anything. Texts, avatar and
 * attachments stay live through bindings to the message and document models. A weak list listener
 * is moved between attachment lists as the list object is replaced, and it keeps the attachment
 * list's visibility in step with that list's contents.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.models.MessageViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

//region Сообщение чата

public class CommunicationDocumentViewerMessage extends StackPane
{
    //region Поля

    private final Property<CommunicationDocumentViewer>
            parentViewer = new SimpleObjectProperty<>(null);
    private final Property<MessageViewModel>
            value = new SimpleObjectProperty<>(null);
    private final Property<HPos>
            location = new SimpleObjectProperty<>(HPos.RIGHT);
    private final WeakListenerManager
            listenerManager = new WeakListenerManager();
    private AttachmentList
            attachments;
    /**
     * Created in a field initializer before the attachments field is assigned. This works because
     * the lambda reads that field only when a change fires, which is after buildTextBlock has set
     * it. The listener is kept in a strong field because the weak wrapper below does not keep it
     * alive; without this field it could be collected and visibility would stop updating.
     */
    private final ListChangeListener<AttachmentViewModel>
            attachmentsListener = createAttachmentsListener();
    /**
     * Only this weak wrapper is registered on attachment lists, so a list that outlives this
     * control does not hold the control through its listener.
     */
    private final WeakListChangeListener<AttachmentViewModel>
            weakAttachmentsListener = new WeakListChangeListener<>(attachmentsListener);

    //endregion

    //region Свойства

    //region Родитель

    public final Property<CommunicationDocumentViewer> parentViewerProperty()
    {
        return parentViewer;
    }

    public CommunicationDocumentViewer getParentViewer()
    {
        return parentViewerProperty().getValue();
    }

    public void setParentViewer(CommunicationDocumentViewer value)
    {
        parentViewerProperty().setValue(value);
    }

    //endregion

    //region Значение

    public final Property<MessageViewModel> valueProperty()
    {
        return value;
    }

    public MessageViewModel getValue()
    {
        return valueProperty().getValue();
    }

    public void setValue(MessageViewModel value)
    {
        valueProperty().setValue(value);
    }

    //endregion

    //region Horizontal Position

    public final Property<HPos> locationProperty()
    {
        return location;
    }

    public HPos getLocation()
    {
        return locationProperty().getValue();
    }

    public void setLocation(HPos value)
    {
        locationProperty().setValue(value);
    }

    //endregion

    //endregion

    //region Конструктор

    public CommunicationDocumentViewerMessage(CommunicationDocumentViewer parent, MessageViewModel value, HPos location)
    {
        // Свойства
        this.parentViewer.setValue(parent);
        // The message and the side are stored before building because every build method reads
        // them directly. Location must be non-null, since the enum switches below throw
        // NullPointerException on null.
        this.value.setValue(value);
        this.location.setValue(location);
        // Стандартная инициализация
        initialize();
        // Построение UI
        buildUserInterface();
    }

    //endregion

    //region Инициализация

    private void initialize()
    {
        getStyleClass().setAll("communication-document-viewer-message");
    }

    //endregion

    //region Построение UI

    private void buildUserInterface()
    {
        // Корневой элемент
        HBox content = new HBox(5);
        content.setAlignment(Pos.TOP_CENTER);
        // Блок аватарки
        AvatarViewer avatarViewer = buildAvatarViewer();
        // Блок текста
        VBox messageBlock = buildMessageBlock();
        // Добавление блоков
        content.getChildren().addAll(messageBlock);
        // The avatar goes first for LEFT and last for RIGHT. For any other HPos, such as CENTER,
        // it is built but not added, so only the message block shows.
        switch(location.getValue())
        {
            case LEFT:
                content.getChildren().add(0, avatarViewer);
                break;
            case RIGHT:
                content.getChildren().add(avatarViewer);
                break;
        }
        // Добавление корневого элемента
        getChildren().add(content);
    }

    /**
     * LEFT shows the document's sender and RIGHT shows its recipient, and the parent viewer and
     * its document must be non-null here. If the party or its user is missing at build time,
     * nothing is bound and the viewer stays empty.
     */
    private AvatarViewer buildAvatarViewer()
    {
        // Элемент
        AvatarViewer result = new AvatarViewer();
        result.setMinSize(50, 50);
        result.setMaxSize(50, 50);
        // Проверка положения
        switch(location.getValue())
        {
            // Аватарка слева
            case LEFT:
                // Привязка к изображению и заголовку
                if(getParentViewer().getValue().getSender() != null
                        && getParentViewer().getValue().getSender().getUser() != null)
                {
                    // The avatar binding observes only the avatar property of the user found now,
                    // so replacing the sender or its user later does not move the picture.
                    result.avatarProperty().bind(
                            Bindings.createObjectBinding(
                            () -> getParentViewer().getValue().getSender().getUser().getAvatar(),
                            getParentViewer().getValue().getSender().getUser().avatarProperty()));
                    // The name is recomputed when the document's sender property changes, unlike
                    // the avatar above, which follows only the captured user.
                    result.headerProperty().bind(Bindings.createStringBinding(
                            () -> getParentViewer().getValue().getSender().getName(),
                            getParentViewer().getValue().senderProperty()));
                }
                break;
            // Аватарка справа
            case RIGHT:
                // Привязка к изображению и заголовку
                if(getParentViewer().getValue().getRecipient() != null
                        && getParentViewer().getValue().getRecipient().getUser() != null)
                {
                    result.avatarProperty().bind(
                            Bindings.createObjectBinding(
                                    () -> getParentViewer().getValue().getRecipient().getUser().getAvatar(),
                                    getParentViewer().getValue().getRecipient().getUser().avatarProperty()));
                    // Same split as the LEFT branch: the name follows the recipientProperty, and
                    // the picture follows the user captured at build time.
                    result.headerProperty().bind(Bindings.createStringBinding(
                            () -> getParentViewer().getValue().getRecipient().getName(),
                            getParentViewer().getValue().recipientProperty()));
                }
                break;
        }
        // Результат
        return result;
    }

    private VBox buildMessageBlock()
    {
        // Корневой элемент
        VBox result = new VBox();
        // Leaves 100 px of padding on the side away from the avatar. LEFT gives Insets(0, 100, 0,
        // 0), a gap on the right; any other side gives a gap on the left.
        result.setPadding(getLocation() == HPos.LEFT ? new Insets(0, 100, 0, 0) : new Insets(0, 0, 0, 100));
        HBox.setHgrow(result, Priority.ALWAYS);
        // Блок заголовка
        VBox headerBlock = buildHeaderBlock();
        // Блок текста
        VBox textBlock = buildTextBlock();
        // Добавление
        result.getChildren().addAll(headerBlock, textBlock);
        // Результат
        return result;
    }

    /**
     * Reads the message's own sender, not the document's parties used for the avatar, so the
     * message and its sender must be non-null. The name label takes all spare width, so the time
     * is pushed to the edge.
     */
    private VBox buildHeaderBlock()
    {
        // Основной блок
        VBox result = new VBox();
        result.setFillWidth(true);
        result.setAlignment(getLocation() == HPos.LEFT ? Pos.TOP_LEFT : Pos.TOP_RIGHT);
        /* ---------- */
        // Блок отправитель + дата
        HBox senderBox = new HBox();
        // Отправитель
        Label sender = new Label();
        sender.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(sender, Priority.ALWAYS);
        sender.getStyleClass().add("message-he-label");
        sender.textProperty().bind(getValue().getSender().nameProperty());
        sender.setAlignment(getLocation() == HPos.LEFT ? Pos.CENTER_LEFT : Pos.CENTER_RIGHT);
        // Дата
        Label time = new Label();
        time.getStyleClass().add("message-me-label");
        // Shows "-" while the message has no creation time. Otherwise it formats the time as
        // day.month.year hour:minute and recomputes whenever createdProperty changes.
        time.textProperty().bind(Bindings.createStringBinding(() ->
        {
            if(getValue().getCreated() == null)
                return "-";
            return DateTimeConverter.toString(getValue().getCreated(), "dd.MM.yyyy HH:mm");
        }, getValue().createdProperty()));
        // Добавление
        senderBox.getChildren().add(sender);
        // Index 1 puts the time after the name for LEFT, and index 0 puts it before the name for
        // RIGHT. In both cases the time sits on the side away from the avatar.
        senderBox.getChildren().add(getLocation() == HPos.LEFT ? 1 : 0, time);
        result.getChildren().add(senderBox);
        /* ---------- */
        // Если есть пользователь
        if(getValue().getSender().getUser() != null)
        {
            // Пользователь
            Label user = new Label();
            user.getStyleClass().add("message-me-label");
            user.textProperty().bind(getValue().getSender().getUser().firstNameProperty()
                            .concat(" ").concat(getValue().getSender().getUser().lastNameProperty()));
            result.getChildren().add(user);
        }
        // Результат
        return result;
    }

    private VBox buildTextBlock()
    {
        // Корневой элемент
        VBox result = new VBox();
        result.getStyleClass().add(getLocation() == HPos.LEFT ? "left-text-block" : "right-text-block");
        // Текст
        DynamicTextArea text = new DynamicTextArea();
        text.textProperty().bind(value.getValue().textProperty());
        text.getStyleClass().add(getLocation() == HPos.LEFT ? "left-message-field" : "right-message-field");
        // Прикреплённые файлы
        attachments = new AttachmentList();
        attachments.setMinHeight(0);
        attachments.setAlternative(getLocation() == HPos.LEFT);
        attachments.itemsProperty().bind(value.getValue().attachmentsProperty());
        // Reserves 50 per attachment plus 10; for example, 3 items give 3 * 50 + 10 = 160, and a
        // null list gives 0. It depends only on itemsProperty, so it is recomputed when the list
        // object is replaced, not when items are added to the same list.
        attachments.minHeightProperty().bind(Bindings.createDoubleBinding(
                () -> attachments.getItems() != null ? (double) (attachments.getItems().size() * 50 + 10) : 0.0,
                attachments.itemsProperty()));
        // Moves the weak list listener off the old list and onto the new one whenever the bound
        // list object changes, so only the current list drives visibility.
        listenerManager.addChangeListener(attachments.itemsProperty(), (obs, oldItems, newItems) ->
        {
            ObservableList<AttachmentViewModel> ov = oldItems;
            ObservableList<AttachmentViewModel> nv = newItems;
            if(ov != null)
                ov.removeListener(weakAttachmentsListener);
            if(nv != null)
                nv.addListener(weakAttachmentsListener);
        });
        // Добавление
        result.getChildren().addAll(text, attachments);
        // Результат
        return result;
    }

    //endregion

    //region Вспомогательные методы

    private ListChangeListener<AttachmentViewModel> createAttachmentsListener()
    {
        // Hides the attachment list when a change leaves it empty and shows it otherwise. It runs
        // only on content changes of a list it is registered on.
        return c -> attachments.setVisible(c.getList().size() != 0);
    }

    //endregion
}

//endregion
