/*
 * Shows the application's users as two switchable lists: one holds users whose isFired is false,
 * the other those whose isFired is true, and each is sorted by last name and then first name. A
 * ToggleGroup of two buttons decides which pane is visible. The staff property feeds both lists,
 * and listeners on the assigned list rebuild the views whenever it changes. A click in either list
 * fires a SelectedItemChangedEvent that this control handles itself: it stores the user in
 * selectedUser and clears the other list's selection. The lockUpdate flag keeps the programmatic
 * selection paths from firing events back into each other.
 */
package com.selnenia.goodmanagement.controls.staff;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.StaffCellFactory;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXListView;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.event.EventHandler;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Элемент для списка пользователей приложения.
 * Список пользователей разделен на 2 группы:
 * - Действующие - те сотрудники, которые не уволены.
 * - Бывшие - уволенные сотрудники.
 */
public class StaffList extends StackPane {

    //region STAFF

    /**
     * Список пользователей приложения.
     */
    private final Property<ObservableList<UserViewModel>> staff = new SimpleObjectProperty<>(null);

    /**
     * Assigning a new list here runs the listener set up in initializeStaffEvents, which moves the
     * list subscriptions from the old list to the new one and rebuilds both views.
     */
    public Property<ObservableList<UserViewModel>> staffProperty() {
        return staff;
    }

    public ObservableList<UserViewModel> getStaff() {
        return staff.getValue();
    }

    public void setStaff(ObservableList<UserViewModel> value) {
        staffProperty().setValue(value);
    }

    /**
     * Выбранный пользователь.
     */
    private final Property<UserViewModel> selectedUser = new SimpleObjectProperty<>(null);

    public Property<UserViewModel> selectedUserProperty() {
        return selectedUser;
    }

    public UserViewModel getSelectedUser() {
        return selectedUser.getValue();
    }

    /**
     * Setting a user runs the selectedUser listener, which passes the user to
     * setSelectedUserSilently so that both list views are asked to select it without raising a
     * selection event.
     */
    public void setSelectedUser(UserViewModel value) {
        selectedUserProperty().setValue(value);
    }

    //endregion


    private VBox vbxActive;
    private VBox vbxFired;

    /**
     * Inner boxes that hold the list views; each is the only child of a StackPane inside vbxActive
     * or vbxFired.
     */
    private VBox vbxActivePane;
    private VBox vbxFiredPane;

    /**
     * Both buttons belong to one ToggleGroup, and their selected state decides which of vbxActive
     * and vbxFired is shown.
     */
    private ToggleButton tglActive;
    private ToggleButton tglFired;

    /**
     * The items of these views are always new sorted copies of the filtered staff list and never
     * the staff list itself, so the views never change the caller's list.
     */
    private MFXListView<UserViewModel> lstActive;
    private MFXListView<UserViewModel> lstFired;

    //region СЛУШАТЕЛИ СОБЫТИЙ

    /**
     * Обработчик изменений общего списка сотрудников. Обновляет оба списка.
     */
    private final ListChangeListener<UserViewModel> generalListChangeListener = buildGeneralListChangeListener();
    /**
     * The list keeps only a weak reference through this wrapper, so a staff list that lives longer
     * than this control does not keep the control reachable. The strong field above keeps the real
     * listener alive for as long as the control exists.
     */
    private final WeakListChangeListener<UserViewModel> weakGeneralListChangeListener =
            new WeakListChangeListener<>(generalListChangeListener);
    /**
     * Обработчик, обновляющий список уволенных сотрудников.
     */
    private final ListChangeListener<UserViewModel> activeListChangeListener = buildActiveListChangeListener();
    /**
     * updateFiredStaff registers this wrapper on the staff list, and its target rebuilds only
     * lstFired.
     */
    private final WeakListChangeListener<UserViewModel> weakActiveListChangeListener =
            new WeakListChangeListener<>(activeListChangeListener);
    /**
     * Обработчик, обновляющий список действующих сотрудников.
     */
    private final ListChangeListener<UserViewModel> firedListChangeListener = buildFiredListChangeListener();
    /**
     * updateActiveStaff registers this wrapper on the staff list, and its target rebuilds only
     * lstActive.
     */
    private final WeakListChangeListener<UserViewModel> weakFiredListChangeListener =
            new WeakListChangeListener<>(firedListChangeListener);

    /**
     * Флаг для исключения бесконечности.
     */
    private boolean lockUpdate = false;

    /**
     * Every property change listener in this control is registered through this manager.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    //endregion

    //region КОНСТРУКТОРЫ

    /**
     * Конструктор компонента.
     */
    public StaffList() {
        super();

        // createControls must run before initializeEvents, because the bindings and listeners
        // there use tglActive, vbxActive, lstActive and the other nodes that createControls
        // creates.
        initialize();
        createControls();
        initializeEvents();
    }

    /**
     * Настраивает внешний вид компонента.
     */
    private void initialize() {
        // Добавляем таблицу стилей
        getStylesheets().add(Objects.requireNonNull(StaffList.this.getClass().getResource("StaffList.css")).toExternalForm());
        // setAll replaces any style classes already present, so the stylesheet rules target
        // "staff-list".
        getStyleClass().setAll("staff-list");
    }

    /**
     * Создает элементы управления.
     */
    private void createControls() {
        // The selector sits above the content in a VBox, and the content StackPane is set to grow
        // into the remaining height.
        GridPane grdSelector = createSectionsSelector();
        StackPane stcContent = createSectionsContent();

        // Контейнер
        VBox content = new VBox(grdSelector, stcContent);

        // Добавляем контейнер
        getChildren().add(content);
    }

    /**
     * Создает переключатель секций.
     */
    private GridPane createSectionsSelector() {
        GridPane result = new GridPane();

        result.getRowConstraints().add(new RowConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setFillWidth(true);

        // Two columns at 50 percent each give both section buttons an equal half of the width,
        // whatever their text length.
        result.getColumnConstraints().get(0).setPercentWidth(50);
        result.getColumnConstraints().get(1).setPercentWidth(50);

        tglActive = createLibrarySectionToggle("ТЕКУЩИЕ", 0);
        tglFired = createLibrarySectionToggle("БЫВШИЕ", 1);
        ToggleGroup tglLibrarySections = new ToggleGroup();
        tglLibrarySections.getToggles().addAll(tglActive, tglFired);
        // The active section starts selected, so once initializeLayoutEvents binds visibility,
        // vbxActive is shown and vbxFired is hidden.
        tglLibrarySections.selectToggle(tglActive);

        // Не даем снять выделение со всех секций
        listenerManager.addChangeListener(
                tglLibrarySections.selectedToggleProperty(),
                (observable, oldValue, newValue) -> {
                    // Clicking the toggle that is already selected deselects it and leaves
                    // newValue null. Selecting oldValue again keeps one section chosen at all
                    // times, so one pane is always visible.
                    if (newValue == null && oldValue != null) {
                        tglLibrarySections.selectToggle(oldValue);
                    }
                });

        result.getChildren().addAll(tglActive, tglFired);

        return result;
    }

    /**
     * Создает содержимое для секции.
     */
    private StackPane createSectionsContent() {
        StackPane result = new StackPane();
        // Both section panes are stacked in this one cell, and only the visible pane is managed,
        // as bound in initializeLayoutEvents.
        VBox.setVgrow(result, Priority.ALWAYS);

        vbxActive = createActiveList();
        vbxFired = createFiredList();

        result.getChildren().addAll(vbxActive, vbxFired);

        return result;
    }

    /**
     * Создает кнопку сортировки.
     */
    private ToggleButton createLibrarySectionToggle(String text, int column) {
        ToggleButton result = new ToggleButton(text);
        // MAX_VALUE lets the button stretch to fill its 50 percent column instead of stopping at
        // its preferred text width.
        result.setMaxWidth(Double.MAX_VALUE);
        GridPane.setColumnIndex(result, column);
        result.getStyleClass().add("sort-toggle-button");

        return result;
    }

    /**
     * Создает панель для списка Действующих пользователей.
     */
    private VBox createActiveList() {
        VBox result = new VBox();

        StackPane stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);

        vbxActivePane = createActivePane();
        stcContent.getChildren().addAll(vbxActivePane);

        result.getChildren().addAll(stcContent);
        return result;
    }

    /**
     * Создает контейнер для списка Действующих пользователей.
     */
    private VBox createActivePane() {
        VBox result = new VBox();
        result.setFillWidth(true);

        // Both sections build their list view the same way: a default view from
        // MFXListViewBuilder, with StaffCellFactory given the owning view for each cell.
        lstActive = MFXListViewBuilder.buildDefaultListView();

        // Создаем фабрику ячеек
        lstActive.setCellFactory(t -> new StaffCellFactory(lstActive, t));
        VBox.setVgrow(lstActive, Priority.ALWAYS);

        result.getChildren().add(lstActive);

        return result;
    }

    /**
     * Создает панель для списка Бывших пользователей.
     */
    private VBox createFiredList() {
        VBox result = new VBox();

        StackPane stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);

        vbxFiredPane = createFiredPane();

        stcContent.getChildren().addAll(vbxFiredPane);

        result.getChildren().addAll(stcContent);

        return result;
    }

    /**
     * Создает контейнер для списка Бывших пользователей.
     */
    private VBox createFiredPane() {
        VBox result = new VBox();

        lstFired = MFXListViewBuilder.buildDefaultListView();

        // Создаем фабрику ячеек
        lstFired.setCellFactory(t -> new StaffCellFactory(lstFired, t));
        VBox.setVgrow(lstFired, Priority.ALWAYS);

        result.getChildren().add(lstFired);

        return result;
    }

    //endregion

    //region СОБЫТИЯ

    /**
     * Инициализация событий компонента.
     */
    private void initializeEvents() {
        // Настраиваем события представления
        initializeLayoutEvents();
        // Настраиваем события списков сотрудников
        initializeStaffEvents();
    }

    /**
     * Обновляет события для определений представления.
     */
    private void initializeLayoutEvents() {
        // Visibility follows the toggle, and managed follows visibility, so the hidden pane is
        // skipped in layout and takes no space.
        vbxActive.visibleProperty().bind(tglActive.selectedProperty());
        vbxActive.managedProperty().bind(vbxActive.visibleProperty());

        vbxFired.visibleProperty().bind(tglFired.selectedProperty());
        vbxFired.managedProperty().bind(vbxFired.visibleProperty());
    }

    /**
     * Настраивает события для списков сотрудников.
     */
    private void initializeStaffEvents() {
        // The control handles its own SelectedItemChangedEvent, which the two list selection
        // listeners below fire on this node.
        setOnSelectedItemChanged(this::updateSelectedItem);

        // Обработчик события, изменяющего выделенного пользователя
        listenerManager.addChangeListener(selectedUser, (observable, oldValue, newValue) ->
                setSelectedUserSilently(newValue));
        // Обновляем списки при изменении списка сотрудников
        listenerManager.addChangeListener(staff, (observable, oldValue, newValue) -> {
            // The general subscription moves first. Then each view is cleared, resubscribed and
            // refilled. All three calls accept a null old or new list.
            updateGeneralStaff(oldValue, newValue);
            updateActiveStaff(oldValue, newValue);
            updateFiredStaff(oldValue, newValue);
        });
        // Обработчик события, изменяющего выделенного пользователя в списке действующих сотрудников
        listenerManager.addChangeListener(
                lstActive.getSelectionModel().selectionProperty(),
                (observable, oldValue, newValue) -> {
                    // The selection is a map. An event is raised only when lockUpdate is off and
                    // MapGetter returns a non-null first entry, so an empty selection raises
                    // nothing.
                    if (!lockUpdate && MapGetter.getFirstEntry(newValue) != null) {
                        // The list view goes in as the sender, so that updateSelectedItem can
                        // leave this list's selection alone and clear the other list.
                        fireEvent(new SelectedItemChangedEvent(lstActive, (UserViewModel) MapGetter.getFirstEntry(newValue)));
                    }
                }
        );
        // Обработчик события, изменяющего выделенного пользователя в списке бывших сотрудников
        listenerManager.addChangeListener(
                lstFired.getSelectionModel().selectionProperty(),
                (observable, oldValue, newValue) -> {
                    if (!lockUpdate && MapGetter.getFirstEntry(newValue) != null) {
                        fireEvent(new SelectedItemChangedEvent(lstFired, (UserViewModel) MapGetter.getFirstEntry(newValue)));
                    }
                }
        );
    }

    /**
     * Обновляет выделенного пользователя.
     */
    private void updateSelectedItem(SelectedItemChangedEvent event) {
        // While the lock is set, the change comes from this control's own selection code, so the
        // event is ignored to avoid a select, event, select loop.
        if (lockUpdate) {
            return;
        }

        lockUpdate = true;

        // Writing selectedUser runs its listener, which calls setSelectedUserSilently with the
        // same user.
        selectedUser.setValue(event.getItem());
        // Example: a click in lstFired sends lstFired as the sender, so only lstActive is cleared
        // and the clicked row stays selected.
        if (lstActive != event.getSender()) {
            lstActive.getSelectionModel().clearSelection();
        }
        if (lstFired != event.getSender()) {
            lstFired.getSelectionModel().clearSelection();
        }

        lockUpdate = false;
    }

    /**
     * Обновляет подписку на список всех пользователей в момент изменения списка пользователей.
     */
    private void updateGeneralStaff(ObservableList<UserViewModel> oldValue, ObservableList<UserViewModel> newValue) {
        // Убираем подписчика
        if (oldValue != null) {
            // The same wrapper instance is removed and added, so removal matches the earlier
            // registration, and moving from the old list to the new one leaves a single
            // subscription.
            oldValue.removeListener(weakGeneralListChangeListener);
        }
        // Подписываемся на изменение списка пользователей
        if (newValue != null) {
            newValue.addListener(weakGeneralListChangeListener);
        }
    }

    /**
     * Обновляет список действующих пользователей.
     */
    private void updateActiveStaff(ObservableList<UserViewModel> oldValue, ObservableList<UserViewModel> newValue) {
        // Сбрасываем список
        lstActive.setItems(FXCollections.observableArrayList());
        // Убираем подписчика
        if (oldValue != null) {
            // The wrapper moved here is the one whose target rebuilds lstActive.
            oldValue.removeListener(weakFiredListChangeListener);
        }
        // Проверка на всякий случай
        if (newValue == null) {
            // With no list, the active view stays empty and no listener is registered.
            return;
        }
        // Подписываемся на изменения списка
        newValue.addListener(weakFiredListChangeListener);
        // Добавляем пользователей
        updateActiveItems(newValue);
    }

    /**
     * Добавляет пользователей в список действующих пользователей.
     */
    private void updateActiveItems(ObservableList<UserViewModel> newValue) {
        // Проверка на всякий случай
        if (newValue == null) {
            return;
        }

        // Partition rule: a user with isFired false goes here and a user with isFired true goes to
        // lstFired, so each user appears in exactly one list.
        List<UserViewModel> listItems = newValue.stream().filter(x -> !x.isFired()).collect(Collectors.toList());
        // The filtered copy is sorted by last name, then first name. Example: (A, C), (B, A), (A,
        // B) as last and first name sort to (A, B), (A, C), (B, A). Both names must be non-null,
        // because the natural-order comparison throws on null.
        lstActive.setItems(FXCollections.observableArrayList(listItems)
                .sorted(Comparator.comparing(UserViewModel::getLastName).thenComparing(UserViewModel::getFirstName)));
    }

    /**
     * Обновляет список уволенных пользователей.
     */
    private void updateFiredStaff(ObservableList<UserViewModel> oldValue, ObservableList<UserViewModel> newValue) {
        // Сбрасываем список
        lstFired.setItems(FXCollections.observableArrayList());
        // Убираем подпищика
        if (oldValue != null) {
            // The wrapper moved here is the one whose target rebuilds lstFired.
            oldValue.removeListener(weakActiveListChangeListener);
        }
        // Проверка на всякий случай
        if (newValue == null) {
            // With no list, the fired view stays empty and no listener is registered.
            return;
        }
        // Добавляем подпищика
        newValue.addListener(weakActiveListChangeListener);
        // Обновляем список уволенных пользователей
        updateFiredItems(newValue);
    }

    /**
     * Добавляет пользователей в список уволенных пользователей.
     */
    private void updateFiredItems(ObservableList<UserViewModel> newValue) {
        // Проверка на всякий случай
        if (newValue == null) {
            return;
        }

        // The filter is the exact complement of the one in updateActiveItems, and the sort order
        // is the same.
        List<UserViewModel> listItems = newValue.stream().filter(UserViewModel::isFired).collect(Collectors.toList());
        lstFired.setItems(FXCollections.observableArrayList(listItems)
                .sorted(Comparator.comparing(UserViewModel::getLastName).thenComparing(UserViewModel::getFirstName)));
    }

    //endregion

    //region ПРОВОДНИКИ СОБЫТИЙ

    private void setOnSelectedItemChanged(EventHandler<? super SelectedItemChangedEvent> value) {
        // addEventHandler adds to any handlers already registered for this event type and replaces
        // none.
        addEventHandler(SelectedItemChangedEvent.STAFF_SELECTED_ITEM_CHANGED_EVENT_TYPE, value);
    }

    //endregion

    //region ПРОВОДНИКИ

    private ListChangeListener<UserViewModel> buildGeneralListChangeListener() {
        // The listener reads the list from the change object, so it works on whatever list it is
        // attached to. Both views are rebuilt in full instead of being patched from the change
        // details.
        return o -> {
            updateActiveItems((ObservableList<UserViewModel>) o.getList());
            updateFiredItems((ObservableList<UserViewModel>) o.getList());
        };
    }

    private ListChangeListener<UserViewModel> buildActiveListChangeListener() {
        // The target rebuilds only lstFired from the list that changed.
        return o -> updateFiredItems((ObservableList<UserViewModel>) o.getList());
    }

    private ListChangeListener<UserViewModel> buildFiredListChangeListener() {
        // The target rebuilds only lstActive from the list that changed.
        return o -> updateActiveItems((ObservableList<UserViewModel>) o.getList());
    }

    //endregion

    //region МЕТОДЫ

    /**
     * Устанавливает выделенного пользователя скрытно.
     */
    public void setSelectedUserSilently(UserViewModel user) {
        // While locked, the list selection listeners fire no SelectedItemChangedEvent, so
        // selecting here does not call back into updateSelectedItem.
        lockUpdate = true;

        // A list is touched only when its first selected entry differs from user. The check
        // compares references, not equals.
        if (MapGetter.getFirstEntry(lstFired.getSelectionModel().getSelection()) != user) {
            lstFired.getSelectionModel().selectItem(user);
        }
        if (MapGetter.getFirstEntry(lstActive.getSelectionModel().getSelection()) != user) {
            lstActive.getSelectionModel().selectItem(user);
        }

        lockUpdate = false;
    }

    /**
     * Обновляет списки пользователей.
     */
    public void refresh() {
        // The lock covers the whole rebuild, so any selection changes that happen while the items
        // are replaced raise no events.
        lockUpdate = true;

        // The selected user is read before the items are replaced, so it can be selected again in
        // the new lists.
        UserViewModel user = selectedUser.getValue();

        // The filter and sort run again on the current staff list. A null staff list leaves both
        // views as they are.
        updateActiveItems(staff.getValue());
        updateFiredItems(staff.getValue());

        setSelectedUserSilently(user);

        lockUpdate = false;
    }

    //endregion
}
