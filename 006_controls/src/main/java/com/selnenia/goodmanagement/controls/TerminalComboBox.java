/*
 * Shows the chosen terminal as a row with an avatar, a name and a clear button, or a single choose
 * button when nothing is selected, and lets the user pick a terminal from a searchable list in a
 * modal dialog. The dialog is built on the first open, and that build also registers the search,
 * items and list-selection listeners. Picking a row in the list writes selectedItem and closes the
 * dialog. The locked flag stops that write-back while the control itself changes the list
 * selection during filtering, item replacement, clearSelection or selectItem.
 */
package com.selnenia.goodmanagement.controls;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.TerminalComboBoxCellFactory;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;
import io.github.palexdev.materialfx.validation.MFXValidator;
import io.github.palexdev.materialfx.validation.Validated;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

//*** CONTROL
// Элемент управления, который позволяет выбрать терминал
public class TerminalComboBox extends StackPane implements Validated {

    // PROPERTIES
    private final Property<ObservableList<TerminalViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Replacing the whole list, not changing its contents, triggers updateItems, but only after
     * the dialog has been built, because the listener is registered there.
     */
    public Property<ObservableList<TerminalViewModel>> itemsProperty() {return this.items;}
    public ObservableList<TerminalViewModel> getItems() {return this.items.getValue();}
    public void setItems(ObservableList<TerminalViewModel> items) {this.items.setValue(items);}

    /**
     * Null means no terminal is chosen and drives which of the display row and the choose button
     * is shown. Setting it directly does not highlight the row in the list; selectItem does both.
     */
    private final Property<TerminalViewModel> selectedItem = new SimpleObjectProperty<>(null);
    public Property<TerminalViewModel> selectedItemProperty() { return this.selectedItem; }
    public TerminalViewModel getSelectedItem() { return this.selectedItem.getValue(); }
    public void setSelectedItem(TerminalViewModel selectedItem) { this.selectedItem.setValue(selectedItem); }

    // VALIDATOR
    private final MFXValidator validator = new MFXValidator();

    /**
     * Wraps the current items with a predicate set by the search field; updateItems replaces it,
     * so any active search filter is dropped.
     */
    private FilteredList<TerminalViewModel> filteredItems;
    private final MFXListView<TerminalViewModel> lstItems = MFXListViewBuilder.buildDefaultListView();
    /**
     * Both stay null until the first showDialog call builds them.
     */
    private JFXDialog dialog;
    private MFXTextField search;

    // Стили
    private final String STYLESHEET;

    // Менеджер слушателей
    private final WeakListenerManager listenerManager;

    // Флаг, запрещающий авто-обмен данными между списком и выбранным элементом
    private boolean locked = false;

    /**
     * requireNonNull makes construction fail with a NullPointerException if the stylesheet
     * resource is missing beside the class.
     */
    public TerminalComboBox() {
        this.STYLESHEET = Objects.requireNonNull(this.getClass().getResource("TerminalComboBox.css")).toExternalForm();
        this.listenerManager = new WeakListenerManager();

        initialize();
        buildUserInterface();

        init_events();
    }

    private void initialize() {
        this.getStylesheets().add(STYLESHEET);
        this.getStyleClass().add("terminal-combo-box");
    }

    private void buildUserInterface() {
        HBox content = new HBox();
        content.setMaxHeight(30);
        content.setMinHeight(30);
        content.setAlignment(Pos.TOP_LEFT);

        HBox display = new HBox(5);
        display.setMaxHeight(30);
        display.setMinHeight(30);
        HBox.setHgrow(display, Priority.ALWAYS);
        display.setAlignment(Pos.CENTER_LEFT);
        display.setPadding(new Insets(0, 10, 0, 0));
        display.getStyleClass().add("display-pane");
        // Binding managed to visible makes the hidden row take no layout space, so the choose
        // button alone fills the box when nothing is selected.
        display.visibleProperty().bind(Bindings.createBooleanBinding(() -> selectedItem.getValue() != null, selectedItemProperty()));
        display.managedProperty().bind(display.visibleProperty());

        AvatarViewer avt = new AvatarViewer();
        avt.setMinSize(28,28);
        avt.setMaxSize(28,28);
        avt.avatarProperty().bind(Bindings.createObjectBinding(() -> {
            TerminalViewModel item = getSelectedItem();
            // The avatar is null when no terminal is chosen or the terminal has no user.
            return item != null && item.getUser() != null ? item.getUser().getAvatar() : null;}, selectedItemProperty()));
        avt.headerProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel item = getSelectedItem();
            return item != null ? item.getName() : null;}, selectedItemProperty()));

        Label name = new Label();
        name.getStyleClass().add("item-name");
        name.setPadding(new Insets(0, 0, 3, 0));
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        name.textProperty().bind(Bindings.createStringBinding(() -> selectedItem.getValue() != null ? selectedItem.getValue().getName() : "", selectedItemProperty()));

        MaterialIcon deleteIcon = new MaterialIcon(IconCode.CLOSE);
        deleteIcon.setIconSize(16);

        MFXButton delete = new MFXButton();
        delete.setPadding(new Insets(0, 0, 1, 0));
        delete.setGraphic(deleteIcon);
        delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        delete.setOnAction((x) -> clearSelection());

        display.getChildren().addAll(avt, name, delete);

        // A single primary click on the chosen terminal reopens the dialog so the choice can be
        // changed; the clear button inside the row handles its own action.
        display.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1) {
                showDialog();
            }
        });

        MFXButton edit = new MFXButton("ИЗМЕНИТЬ");
        edit.setMinHeight(30);
        edit.setMaxHeight(30);
        edit.textProperty().bind(Bindings.createStringBinding(() -> selectedItem.getValue() == null ? "ВЫБРАТЬ" : "ИЗМЕНИТЬ", selectedItemProperty()));
        edit.setOnAction((x) -> showDialog());
        // Visible only while selectedItem is null, so this button and the display row are never
        // shown together.
        edit.visibleProperty().bind(Bindings.createBooleanBinding(() -> getSelectedItem() == null, selectedItemProperty()));
        edit.managedProperty().bind(edit.visibleProperty());

        content.getChildren().addAll(display, edit);
        this.getChildren().add(content);
    }

    /**
     * Clearing the search text fires the search listener when the text was non-empty, which resets
     * the predicate so every item shows again on each open.
     */
    private void showDialog() {
        if (dialog == null) buildDialog();
        search.setText("");
        dialog.show();
    }

    private void buildDialog() {
        dialog = new JFXDialog();
        // The control must already be in a scene when the dialog is first opened, otherwise
        // getParent or getScene returns null here and this line throws; the container is set only
        // when the scene root is a StackPane.
        Parent root = this.getParent().getScene().getRoot();
        if (root instanceof StackPane) dialog.setDialogContainer((StackPane) root);
        dialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
        dialog.setContent(buildDialogContent());
    }

    private Pane buildDialogContent() {
        VBox result = new VBox(10);
        result.setMinWidth(400);
        result.setMaxWidth(400);
        result.setMinHeight(500);

        result.getStylesheets().add(STYLESHEET);
        result.getStyleClass().add("dialog-pane");

        Label header = new Label("Получатель");
        header.getStyleClass().add("header-label");

        search = new MFXTextField();
        search.setGraphicTextGap(0);
        VBox.setMargin(search, new Insets(0, 5, 0, 5));
        search.setFloatMode(FloatMode.BORDER);
        search.setFloatingText("Поиск");
        search.setLeadingIcon(new MaterialIcon(IconCode.SEARCH));
        // Filtering can change the list selection, so the lock keeps that from overwriting
        // selectedItem or closing the dialog. Matching is a case-insensitive substring test on the
        // terminal name and, when a user is attached, on the first or last name too. For example,
        // "an" matches a terminal named "Plant" or one whose user's last name contains "an".
        listenerManager.addChangeListener(search.textProperty(), (ObservableValue<? extends String> obs, String ov, String nv) -> {
            locked = true;
            if (nv == null || nv.length() == 0) filteredItems.setPredicate(s -> true);
            else {
                filteredItems.setPredicate(s -> {
                    if (s.getUser() == null) return s.getName().toLowerCase().contains(nv.toLowerCase());
                    else return s.getName().toLowerCase().contains(nv.toLowerCase())
                            || s.getUser().getFirstName().toLowerCase().contains(nv.toLowerCase())
                            || s.getUser().getLastName().toLowerCase().contains(nv.toLowerCase());
                });
            }

            // The current choice is highlighted again after refiltering, still under the lock, so
            // it does not trigger a close.
            if (getSelectedItem() != null) {
                lstItems.getSelectionModel().selectItem(getSelectedItem());
            }
            locked = false;
        });

        listenerManager.addChangeListener(this.items, (ObservableValue<? extends ObservableList<TerminalViewModel>> obs, ObservableList<TerminalViewModel> ov, ObservableList<TerminalViewModel> nv) -> {
            updateItems(ov, nv);
        });

        // The initial predicate accepts everything, so the list starts unfiltered.
        filteredItems = new FilteredList<>(items.getValue(), s -> true);
        lstItems.setMaxHeight(Double.MAX_VALUE);
        lstItems.setCellFactory(t -> new TerminalComboBoxCellFactory(lstItems, t));

        lstItems.setItems(filteredItems);
        // The list row is pre-highlighted only when the current choice is actually in the list;
        // indexOf returns -1 otherwise.
        if (selectedItem.getValue() != null && lstItems.getItems().indexOf(selectedItem.getValue()) >= 0) {
            lstItems.getSelectionModel().selectIndex(lstItems.getItems().indexOf(selectedItem.getValue()));
        }

        // A user pick is treated as the first entry of the selection map, so one click chooses a
        // terminal and closes the dialog.
        listenerManager.addChangeListener(lstItems.getSelectionModel().selectionProperty(), (ObservableValue<? extends ObservableMap<Integer, TerminalViewModel>> obs, ObservableMap<Integer, TerminalViewModel> ov, ObservableMap<Integer, TerminalViewModel> nv) -> {
            // Если обновление выбранного элемента запрещено, то просто выходим
            if (locked) return;
            TerminalViewModel item = MapGetter.getFirstEntry(nv);
            selectedItem.setValue(item);
            if (dialog != null) dialog.close();
        });

        VBox.setVgrow(lstItems, Priority.ALWAYS);

        result.getChildren().addAll(header, search, lstItems);
        return result;
    }

    /**
     * Clearing the selection under the lock keeps selectedItem unchanged, even if the new list
     * does not contain it.
     */
    private void updateItems(ObservableList<TerminalViewModel> ov, ObservableList<TerminalViewModel> nv) {
        filteredItems = new FilteredList<>(nv, s -> true);
        locked = true;
        lstItems.getSelectionModel().clearSelection();
        lstItems.setItems(filteredItems);
        locked = false;
    }

    private void init_events() {

    }

    /**
     * The lock stops the list's cleared selection from echoing back through the selection
     * listener.
     */
    public void clearSelection() {
        locked = true;
        selectedItem.setValue(null);
        if (lstItems != null) {
            lstItems.getSelectionModel().clearSelection();
        }
        locked = false;
    }

    /**
     * indexOf searches the displayed, filtered list, so an item hidden by the current search or
     * absent from the list gets index -1. That item is not highlighted but still becomes
     * selectedItem.
     */
    public void selectItem(TerminalViewModel item) {
        locked = true;
        if (lstItems.getItems().indexOf(item) >= 0) {
            lstItems.getSelectionModel().selectIndex(lstItems.getItems().indexOf(item));
        }
        selectedItem.setValue(item);
        locked = false;
    }

    /**
     * The returned validator has no constraints added anywhere in this class.
     */
    @Override
    public MFXValidator getValidator() {
        return this.validator ;
    }
}
