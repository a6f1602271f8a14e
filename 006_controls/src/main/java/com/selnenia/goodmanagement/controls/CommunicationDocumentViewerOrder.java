/*
 * Renders an order document in the chat: the objective's goal text, the attachment list, and a
 * signature row with the deadline, the sender's name, the user's full name and an avatar. The
 * objective and attachments properties mirror the parent viewer's current document. init_events
 * binds them to that document and rebinds them whenever the viewer's document is replaced. Every
 * UI binding reads these mirrors or the viewer's value property. The UI is built before
 * init_events runs, so widgets first show the empty defaults and update as soon as the first
 * binding is made.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

//region Приказ

public class CommunicationDocumentViewerOrder extends StackPane
{
    //region Поля

    private final Property<CommunicationDocumentViewer>
            parentViewer = new SimpleObjectProperty<>(null);
    private final Property<ObjectiveViewModel>
            objective = new SimpleObjectProperty<>(null);
    /**
     * Starts as an empty list rather than null, so the attachment list is hidden until a document
     * supplies its own list.
     */
    private final Property<ObservableList<AttachmentViewModel>>
            attachments = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final WeakListenerManager
            listenerManager = new WeakListenerManager();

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

    //region Приказ

    public Property<ObjectiveViewModel> objectiveProperty()
    {
        return objective;
    }

    public ObjectiveViewModel getObjective()
    {
        return objectiveProperty().getValue();
    }

    public void setObjective(ObjectiveViewModel value)
    {
        objectiveProperty().setValue(value);
    }

    //endregion

    //region Вложения

    public Property<ObservableList<AttachmentViewModel>> attachmentsProperty()
    {
        return attachments;
    }

    //endregion

    //endregion

    //region Конструктор

    public CommunicationDocumentViewerOrder(CommunicationDocumentViewer parent)
    {
        // Свойства
        this.parentViewer.setValue(parent);
        // Стандартная инициализация
        initialize();
        // Построение UI
        buildUserInterface();
        // События
        init_events();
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
        // Only the message block goes in here. The avatar is placed inside the signature row built
        // by buildTextBlock, not beside the message as in the chat message control.
        content.setAlignment(Pos.TOP_CENTER);
        // Блок текста
        VBox messageBlock = buildMessageBlock();
        // Добавление блоков
        content.getChildren().addAll(messageBlock);
        // Добавление корневого элемента
        getChildren().add(content);
    }

    /**
     * Both bindings depend only on the viewer's value property. They are recomputed when the
     * document is replaced, but not when the sender or the user's avatar changes within the same
     * document. A null document, sender or user gives a null avatar, and a null document or sender
     * gives a null header.
     */
    private AvatarViewer buildAvatarViewer()
    {
        // Элемент
        AvatarViewer result = new AvatarViewer();
        result.setMinSize(50, 50);
        result.setMaxSize(50, 50);
        // Привязка к изображению и заголовку
        result.avatarProperty().bind(
                Bindings.createObjectBinding(
                        () ->
                        {
                            DocumentViewModel doc = getParentViewer().getValue();
                            if (doc == null)
                                return null;
                            if (doc.getSender() != null && doc.getSender().getUser() != null)
                                return doc.getSender().getUser().getAvatar();
                            return null;
                        },
                        getParentViewer().valueProperty()));
        result.headerProperty().bind(Bindings.createStringBinding(
                () ->
                {
                    DocumentViewModel doc = getParentViewer().getValue();
                    if (doc == null)
                        return null;
                    if (doc.getSender() != null)
                        return doc.getSender().getName();
                    return null;
                },
                getParentViewer().valueProperty()));
        // Результат
        return result;
    }

    private VBox buildMessageBlock()
    {
        // Корневой элемент
        VBox result = new VBox();
        result.setPadding(new Insets(0, 0, 0, 0));
        HBox.setHgrow(result, Priority.ALWAYS);
        // Блок текста
        VBox textBlock = buildTextBlock();
        // Добавление
        result.getChildren().addAll(textBlock);
        // Результат
        return result;
    }

    /**
     * Builds a left-aligned row with the sender's name. The name binding assumes a present
     * document always has a non-null sender, and it shows an empty string when there is no
     * document.
     */
    private VBox buildHeaderBlock()
    {
        // Основной блок
        VBox result = new VBox();
        result.setFillWidth(true);
        result.setAlignment(Pos.TOP_LEFT);
        /* ---------- */
        // Блок отправителя
        HBox senderBox = new HBox();
        // Отправитель
        Label sender = new Label();
        sender.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(sender, Priority.ALWAYS);
        sender.getStyleClass().add("message-he-label");
        sender.textProperty().bind(Bindings.createStringBinding(
                () -> getParentViewer().getValue() != null ? getParentViewer().getValue().getSender().getName() : "",
                getParentViewer().valueProperty()));
        sender.setAlignment(Pos.CENTER_LEFT);
        // Добавление
        senderBox.getChildren().add(sender);
        result.getChildren().add(senderBox);

        // Результат
        return result;
    }

    private VBox buildTextBlock()
    {
        // Корневой элемент
        VBox result = new VBox(10);
        result.getStyleClass().add("general-text-block");
        // Текст
        DynamicTextArea text = new DynamicTextArea();
        text.getStyleClass().add("right-message-field");
        // Falls back to an empty string when there is no objective or goal. It depends only on
        // objectiveProperty, so a goal edited on the same objective is not shown until the
        // objective reference changes.
        text.textProperty().bind(Bindings.createStringBinding(
                () ->
                {
                    ObjectiveViewModel objective = getObjective();
                    if(objective != null && objective.getGoal() != null)
                        return objective.getGoal();
                    return "";
                },
                objectiveProperty()));
        // Дата окончания
        Label deadline = new Label();
        deadline.getStyleClass().add("right-message-field");
        deadline.setPadding(new Insets(5, 0, 5, 5));
        deadline.setAlignment(Pos.TOP_LEFT);
        // Hgrow plus an unbounded max size let the deadline absorb the row's spare width, which
        // pushes the signature text and the avatar to the right edge.
        HBox.setHgrow(deadline, Priority.ALWAYS);
        deadline.setMaxWidth(Double.MAX_VALUE);
        deadline.setMaxHeight(Double.MAX_VALUE);
        // Prefixes the deadline, formatted as day.month.year, or shows an empty string when there
        // is none. Like the goal, it is recomputed only when the objective itself changes.
        deadline.textProperty().bind(Bindings.createStringBinding(
                () ->
                {
                    ObjectiveViewModel objective = getObjective();
                    if(objective != null && objective.getDeadline() != null)
                        return String.format("Завершить до: %s", DateTimeConverter.toString(objective.getDeadline(), "dd.MM.yyyy"));
                    return "";
                },
                objectiveProperty()));
        // Аватарка
        AvatarViewer avatarViewer = buildAvatarViewer();
        // Имя отправителя
        Label terminalName = new Label();
        terminalName.setAlignment(Pos.CENTER_RIGHT);
        terminalName.getStyleClass().add("message-he-label");
        // Unlike buildAvatarViewer, this assumes a present document always has a sender; a null
        // document shows an empty string.
        terminalName.textProperty().bind(Bindings.createStringBinding(
                () -> getParentViewer().getValue() != null ? getParentViewer().getValue().getSender().getName() : "",
                getParentViewer().valueProperty()));
        // ФИО
        Label userName = new Label();
        userName.setAlignment(Pos.CENTER_RIGHT);
        userName.getStyleClass().add("right-message-field");
        // Needs the sender and its user to be non-null whenever a document is present. The names
        // are read once per document change, so edits to the user's first or last name are not
        // shown until the document is replaced.
        userName.textProperty().bind(Bindings.createStringBinding(
                () -> getParentViewer().getValue() != null ? String.format("%s %s", getParentViewer().getValue().getSender().getUser().getFirstName(), getParentViewer().getValue().getSender().getUser().getLastName()) : "",
                getParentViewer().valueProperty()));
        // Блок подписи
        VBox signText = new VBox(5, terminalName, userName);
        signText.setAlignment(Pos.CENTER_RIGHT);
        // Left to right the row holds the deadline, the two name labels, then the avatar.
        HBox sign = new HBox(5, deadline, signText, avatarViewer);
        sign.setFillHeight(true);
        sign.setPadding(new Insets(5));
        sign.setAlignment(Pos.CENTER_RIGHT);
        // Прикреплённые файлы
        AttachmentList attachments = new AttachmentList();
        attachments.setAlternative(false);
        // Follows whichever list attachmentsProperty holds: first the empty default, then each
        // document's list as init_events binds it.
        attachments.itemsProperty().bind(attachmentsProperty());
        // Visible only for a non-null, non-empty list. It is re-evaluated when the list object is
        // replaced or its items change.
        SimpleListProperty<AttachmentViewModel> attachmentItems = new SimpleListProperty<>();
        attachmentItems.bind(attachmentsProperty());
        attachments.visibleProperty().bind(Bindings.createBooleanBinding(
                () ->
                {
                    ObservableList<AttachmentViewModel> items = attachmentItems.get();
                    return items != null && items.size() > 0;
                },
                attachmentItems));
        // Добавление
        result.getChildren().addAll(text, attachments, sign);
        // Результат
        return result;
    }

    //endregion

    //region События

    private void init_events()
    {
        // A document already in the viewer at construction time is bound right away.
        DocumentViewModel current = getParentViewer().getValue();
        if(current != null)
        {
            // Without this initial bind, a control created for a viewer that already holds a
            // document would show nothing until that document was replaced.
            objective.bind(current.objectiveProperty());
            attachments.bind(current.attachmentsProperty());
        }
        // Изменение значения Документа
        listenerManager.addChangeListener(getParentViewer().valueProperty(), (obs, oldValue, newValue) ->
        {
            DocumentViewModel nv = newValue;
            // A new document rebinds both mirrors. JavaFX bind drops any previous binding first,
            // so no explicit unbind is needed.
            if(nv != null)
            {
                objective.bind(nv.objectiveProperty());
                attachments.bind(nv.attachmentsProperty());
            }
            else
            {
                // With no document, the mirrors are only unbound, so they keep and display the
                // last document's objective and attachments.
                objective.unbind();
                attachments.unbind();
            }
        });
    }

    //endregion
}

//endregion
