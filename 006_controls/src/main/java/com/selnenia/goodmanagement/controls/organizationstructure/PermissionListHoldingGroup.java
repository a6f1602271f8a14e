/*
 * Shows one titled group of holding-permission rows in a parent PermissionsList, one
 * PermissionListHoldingItem per view model whose permission name passes the text filter. The
 * constructor stores the parent list, title and permissions, builds a header label above a spaced
 * items box and fills it; afterwards replacing the list or changing the filter rebuilds all rows.
 * The group hides itself and leaves layout when no row remains.
 */
package com.selnenia.goodmanagement.controls.organizationstructure;

import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import java.util.Arrays;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Группа привилегий холдинга в списке привилегий.
 */
public class PermissionListHoldingGroup extends StackPane {
    /**
     * Родительский список.
     */
    private final Property<PermissionsList> parentList = new SimpleObjectProperty<>(null);

    /**
     * Заголовок.
     */
    private final StringProperty title = new SimpleStringProperty("");

    public StringProperty titleProperty() {
        return title;
    }

    public String getTitle() {
        return title.getValue();
    }

    public void setTitle(String value) {
        titleProperty().setValue(value);
    }

    /**
     * Фильтр.
     */
    private final StringProperty filter = new SimpleStringProperty("");

    public StringProperty filterProperty() {
        return filter;
    }

    public String getFilter() {
        return filter.get();
    }

    public void setFilter(String value) {
        filterProperty().set(value);
    }

    /**
     * Привилегии холдинга.
     */
    private final Property<ObservableList<HoldingPermissionViewModel>> permissions = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<HoldingPermissionViewModel>> permissionsProperty() {
        return permissions;
    }

    public ObservableList<HoldingPermissionViewModel> getPermissions() {
        return permissions.getValue();
    }

    public void setPermissions(ObservableList<HoldingPermissionViewModel> value) {
        permissionsProperty().setValue(value);
    }

    /**
     * Конструктор.
     *
     * @param parentList  Родительский список.
     * @param title       Заголовок.
     * @param permissions Привилегии холдинга.
     */
    public PermissionListHoldingGroup(PermissionsList parentList,
                                      String title,
                                      ObservableList<HoldingPermissionViewModel> permissions) {
        // Set before listeners exist, so no rebuild fires here.
        this.parentList.setValue(parentList);
        this.title.setValue(title);
        this.permissions.setValue(permissions);

        // Must precede initializeEvents, which binds lblHeader created here; it also performs the
        // first fill.
        createControls();
        initializeEvents();
    }

    /**
     * Заголовок.
     */
    private Label lblHeader;

    /**
     * Наполнение привилегий доступа.
     */
    private VBox vbxItemsContainer;

    private void createControls() {
        VBox content = new VBox();

        HBox header = createHeader();
        vbxItemsContainer = createItemsContainer();

        content.getChildren().addAll(header, vbxItemsContainer);
        getChildren().add(content);

        refreshItems();
    }

    private HBox createHeader() {
        HBox result = new HBox();

        lblHeader = new Label();
        lblHeader.getStyleClass().add("group-label");

        result.getChildren().addAll(lblHeader);

        return result;
    }

    private VBox createItemsContainer() {
        VBox result = new VBox();

        result.setSpacing(10.0);
        VBox.setVgrow(result, Priority.ALWAYS);

        return result;
    }

    /**
     * Слушатель событий.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    private void initializeEvents() {
        // Bound so setTitle updates the header text.
        lblHeader.textProperty().bind(title);

        // refreshItems reads both the filter and the list, re-validating them so each later change
        // fires these invalidation listeners again.
        listenerManager.addInvalidationListener(filter, x -> refreshItems());
        // Fires only when a new list object is set, not when the current list's contents change.
        listenerManager.addInvalidationListener(permissions, x -> refreshItems());
    }

    private void refreshItems() {
        // Old rows are dropped so each rebuild starts empty.
        vbxItemsContainer.getChildren().clear();

        // Words come from splitting the lowercased filter on single spaces, e.g. "Hold Edit" gives
        // "hold" and "edit".
        String[] filterWords = filter.get().toLowerCase().split(" ");
        // A blank filter keeps the full list; otherwise an entry stays only if its lowercased
        // permission name contains every word, so "edit holding" passes "hold edit".
        var hierarchy = filter.get().isBlank() ? getPermissions() :
                getPermissions().filtered(x -> Arrays.stream(filterWords).allMatch(x.getPermission().getName().toLowerCase()::contains));

        for (var x : hierarchy) {
            // Each row gets the parent list and its view model; rows are created anew on every
            // refresh.
            var item = new PermissionListHoldingItem(parentList.getValue(), x);
            vbxItemsContainer.getChildren().add(item);
        }

        // true - если есть хоть один элемент
        setVisible(vbxItemsContainer.getChildren().size() != 0);
        // Invisible and unmanaged together, so an empty group takes no space in the parent layout.
        setManaged(vbxItemsContainer.getChildren().size() != 0);
    }
}
