package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.utils.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Circle;

/**
 * Shows one row per announcement, stacked in a VBox. A primary single click on a row writes that
 * row's model into selectedItem.
 */
@SuppressWarnings("UnusedReturnValue")
public class AnnouncementListNew extends StackPane {
    //#region Properties

    private final Property<ObservableList<AnnouncementViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<AnnouncementViewModel>> itemsProperty() {
        return items;
    }

    public ObservableList<AnnouncementViewModel> getItems() {
        return items.getValue();
    }

    public void setItems(ObservableList<AnnouncementViewModel> items) {
        this.itemsProperty().setValue(items);
    }

    private final Property<AnnouncementViewModel> selectedItem = new SimpleObjectProperty<>();

    public Property<AnnouncementViewModel> selectedItemProperty() {
        return selectedItem;
    }

    public AnnouncementViewModel getSelectedItem() {
        return selectedItem.getValue();
    }

    public void setSelectedItem(AnnouncementViewModel selectedItem) {
        this.selectedItemProperty().setValue(selectedItem);
    }

    //#endregion

    //#region Variables
    private final VBox container = new VBox();
    /** The list whose elements the rows follow. */
    private ObservableList<AnnouncementViewModel> listed;
    //#endregion

    //#region Class
    public class AnnouncementListItem extends StackPane {


        //#region Properties

        private final Property<AnnouncementViewModel> data = new SimpleObjectProperty<>();

        public Property<AnnouncementViewModel> dataProperty() {
            return data;
        }

        public AnnouncementViewModel getData() {
            return data.getValue();
        }

        public void setData(AnnouncementViewModel data) {
            this.dataProperty().setValue(data);
        }

        //#endregion
        /**
         * Constructor
         * @param data Listed announcement
         */
        public AnnouncementListItem(AnnouncementViewModel data) {
            this.data.setValue(data);

            // This style class lets rows pick up the list-cell styling from the surrounding
            // stylesheet.
            this.getStyleClass().add("mfx-list-cell");
            this.buildControls();
        }

        private HBox content;

        private void buildControls() {
            // Контейнер
            content = new HBox(10);
            content.setAlignment(Pos.CENTER_LEFT);
            HBox.setHgrow(content, Priority.ALWAYS);

            // Умный контейнер
            VBox container = new VBox();
            HBox.setHgrow(container, Priority.ALWAYS);
            container.setFillWidth(true);

            // Заголовок
            HBox header = new HBox(3);
            header.setAlignment(Pos.CENTER_LEFT);

            Label creator = new Label();
            creator.getStyleClass().add("minor-label");
            creator.setWrapText(true);
            creator.setMaxWidth(Double.MAX_VALUE);
            HBox.setHgrow(creator, Priority.ALWAYS);
            // Each text binding depends only on dataProperty. It recomputes when setData swaps the
            // model, not when fields inside the same model object change.
            creator.textProperty().bind(Bindings.createStringBinding(() -> {
                AnnouncementViewModel data = getData();
                return data != null && data.getCreator() != null ? data.getCreator().getName() : "";
            }, dataProperty()));

            Circle read = new Circle();
            read.setFill(Theme.SECONDARY_DEFAULT());
            read.setRadius(5);
            read.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
                AnnouncementViewModel data = getData();
                return data != null && !data.isRead();
            }, dataProperty()));
            // Managed follows visible so a read announcement leaves no empty gap for the dot in
            // the header.
            read.managedProperty().bind(read.visibleProperty());

            Label date = new Label();
            date.getStyleClass().add("minor-label");
            date.setWrapText(false);
            // The fixed 50 px width keeps the date column aligned across rows; "dd.MM.yy" always
            // yields 8 characters, for example 05.03.24.
            date.setMinWidth(50);
            date.setMaxWidth(50);
            date.textProperty().bind(Bindings.createStringBinding(() -> {
                AnnouncementViewModel data = getData();
                return data != null && data.getCreated() != null ? DateTimeConverter.toString(data.getCreated(), "dd.MM.yy") : "";
            }, dataProperty()));

            header.getChildren().addAll(
                    creator,
                    read,
                    date
            );

            // Тело документа
            Label title = new Label();
            title.getStyleClass().add("data-label");
            title.setWrapText(true);
            title.setMaxWidth(Double.MAX_VALUE);
            VBox.setVgrow(title, Priority.ALWAYS);

            title.textProperty().bind(Bindings.createStringBinding(() -> {
                AnnouncementViewModel data = getData();
                return data != null ? data.getTitle() : "";
            }, dataProperty()));

            // Сборка
            container.getChildren().addAll(
                    header,
                    title
            );

            content.getChildren().add(container);
            // Only the first primary click selects. Setting the same model again does not fire a
            // change on selectedItem.
            content.setOnMouseClicked(e -> {
                if(e.getClickCount() == 1 && e.getButton() == MouseButton.PRIMARY) {
                    selectedItemProperty().setValue(this.getData());
                }
            });

            // Добавляем содержимое
            getChildren().add(content);
        }
    }
    //#endregion

    /**
     * Constructor
     */
    public AnnouncementListNew() {
        this.initialize();
    }

    //#region Initializing

    /**
     * Первоначальная инициализация
     */
    private void initialize() {
        getStyleClass().setAll("document-list");
        // This fires only when the items list instance is replaced, not when elements change; an
        // invalidation listener, since a change listener misses a new list equal to the old one
        // (both empty). Element changes go through weakListChangeListener, which is attached in
        // updateItems. The list created at construction never gets that listener, so elements
        // added to it show no rows until a new list is set.
        listenerManager.addInvalidationListener(items, obs -> this.updateItems(listed, getItems()));

        this.getChildren().add(container);
    }

    /**
     * Moves the element listener from the old list to the new one, then rebuilds every row. When
     * nv is null it returns before clearing, so the rows of the old list stay on screen.
     */
    private void updateItems(ObservableList<AnnouncementViewModel> ov, ObservableList<AnnouncementViewModel> nv) {
        if(ov != null)
            ov.removeListener(weakListChangeListener);
        listed = nv;
        if(nv == null)
            return;
        nv.addListener(weakListChangeListener);
        container.getChildren().clear();
        for (AnnouncementViewModel d : nv) {
            container.getChildren().add(new AnnouncementListItem(d));
        }
    }

    //#endregion

    //#region Helpers

    private void updateList(ListChangeListener.Change<? extends AnnouncementViewModel> change) {
        List<Integer> items = getItems().stream().map(DocumentViewModel::getId).collect(Collectors.toList());
        ObservableList<Node> children = container.getChildren();

        List<Node> removed = new ArrayList<>();
        List<Integer> shown = new ArrayList<>();

        for (Node child : children) {
            AnnouncementListItem listItem = (AnnouncementListItem) child;
            if (!items.contains(listItem.getData().getId())) {
                removed.add(child);
            } else {
                shown.add(listItem.getData().getId());
            }
        }

        if (removed.size() > 0)
            container.getChildren().removeAll(removed);

        // An added item gets its row at its place in the list
        for (int i = 0; i < getItems().size(); i++) {
            AnnouncementViewModel item = getItems().get(i);
            if (!shown.contains(item.getId()))
                children.add(Math.min(i, children.size()), new AnnouncementListItem(item));
        }
    }
    //#endregion

    //#region WeakListeners
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    /**
     * The strong reference is kept in a field so the target of the weak wrapper below is not
     * collected while this control lives. Because the wrapper is weak, an items list that outlives
     * the control does not keep it reachable.
     */
    private final ListChangeListener<AnnouncementViewModel> listChangeListener = this::updateList;
    private final WeakListChangeListener<AnnouncementViewModel> weakListChangeListener = new WeakListChangeListener<>(listChangeListener);
    //#endregion
}
