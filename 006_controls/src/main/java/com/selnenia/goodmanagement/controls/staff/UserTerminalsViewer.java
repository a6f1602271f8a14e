/*
 * Shows a user's terminals either as read-only name labels or, in edit mode, as two searchable
 * lists of current and available terminals, with buttons that move the selected terminal between
 * them. The mode property decides which layer of the stack pane is visible. Changing the mode or
 * replacing the terminals list rebuilds both layers from terminals and availableTerminals. Moves
 * in edit mode change only the list views and the pendingCurrent and pendingAvailable working
 * lists, which also feed the search filters. Only commit writes those moves back, so it has to run
 * before the mode changes, because a mode change resets the working lists.
 */
package com.selnenia.goodmanagement.controls.staff;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class UserTerminalsViewer extends StackPane{
    /**
     * Starts in VIEW, so the label layer is shown until the mode is set to EDIT.
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    /**
     * Starts as null, and fillView and fillEdit read it without a null check, so a list must be
     * set here before the mode is changed.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<TerminalViewModel>> availableTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<EditingMode> modeProperty() { return mode; }
    public EditingMode getMode() { return modeProperty().getValue(); }
    public void setMode(EditingMode value) { modeProperty().setValue(value); }

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() { return terminals; }
    public ObservableList<TerminalViewModel> getTerminals() { return terminalsProperty().getValue(); }
    public void setTerminals(ObservableList<TerminalViewModel> value) { terminalsProperty().setValue(value); }

    public Property<ObservableList<TerminalViewModel>> availableTerminalsProperty() { return availableTerminals; }
    public ObservableList<TerminalViewModel> getAvailableTerminals() { return availableTerminalsProperty().getValue(); }
    public void setAvailableTerminals(ObservableList<TerminalViewModel> value) { availableTerminalsProperty().setValue(value); }

    private MFXTextField txtSearchCurrent;
    private MFXTextField txtSearchAvailable;
    private MFXListView<TerminalViewModel> lstCurrentTerminals;
    private MFXListView<TerminalViewModel> lstAvailableTerminals;
    private MFXButton btnAdd;
    private MFXButton btnRemove;

    private VBox vbxContainer;
    private VBox vbxCurrent;
    private VBox vbxAvailable;
    private VBox vbxControls;

    private Label lblCurrentHeader;

    private HBox hbxContent;

    /**
     * Held in a field so that the weak wrapper below keeps working for as long as this viewer
     * exists.
     */
    private final ListChangeListener<TerminalViewModel> terminalsListChangeListener = createTerminalsListChangeListener();
    /**
     * This wrapper is what gets attached to the external terminals list, so that list does not
     * keep the viewer reachable through its listener.
     */
    private final WeakListChangeListener<TerminalViewModel> weakTerminalsListChangeListener = new WeakListChangeListener<>(terminalsListChangeListener);
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    /**
     * Working copies of the current and available sets while editing; moveTerminal updates them,
     * and the search fields filter from them instead of from the displayed lists.
     */
    private final ObservableList<TerminalViewModel> pendingCurrent = FXCollections.observableArrayList();
    private final ObservableList<TerminalViewModel> pendingAvailable = FXCollections.observableArrayList();

    /**
     * createControls must run before initializeEvents, because the event wiring binds to the
     * buttons, lists and containers it builds.
     */
    public UserTerminalsViewer() {
        initialize();
        createControls();
        initializeEvents();
    }

    private void initialize() {
        // requireNonNull turns a missing stylesheet next to this class into an immediate
        // NullPointerException instead of a failure later in toExternalForm.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("UserTerminalsViewer.css")).toExternalForm());
        getStyleClass().add("content-pane");
    }

    private void createControls() {
        this.vbxContainer = new VBox();
        this.vbxContainer.setSpacing(10);

        this.hbxContent = new HBox();
        this.vbxCurrent = buildCurrentTerminals();
        this.vbxAvailable = buildAvailableTerminals();
        this.vbxControls = buildControls();

        this.hbxContent.getChildren().addAll(this.vbxCurrent, this.vbxControls, this.vbxAvailable);

        // Both layers sit in the same stack pane; the bindings in initializeEvents make exactly
        // one of them visible and managed for each of the two modes.
        getChildren().addAll(this.hbxContent, vbxContainer);
    }

    private VBox buildCurrentTerminals() {
        var result = new VBox();
        result.setSpacing(10);
        result.setMinWidth(280);
        result.setMaxWidth(280);

        this.lblCurrentHeader = new Label("Текущие");
        this.lblCurrentHeader.setWrapText(true);
        this.lblCurrentHeader.getStyleClass().add("description-label");
        this.lblCurrentHeader.setMaxHeight(Double.MAX_VALUE);

        var currentSearchIcon = new MaterialIcon(IconCode.SEARCH);
        currentSearchIcon.setIconSize(14);
        currentSearchIcon.setFill(Theme.TEXT_HIGH());
        this.txtSearchCurrent = new MFXTextField();
        this.txtSearchCurrent.setMaxWidth(Double.MAX_VALUE);
        this.txtSearchCurrent.setPromptText("Поиск");
        this.txtSearchCurrent.setFloatMode(FloatMode.DISABLED);
        this.txtSearchCurrent.setLeadingIcon(currentSearchIcon);
        // Each keystroke rebuilds the displayed current list from pendingCurrent, so terminals
        // moved in or out are taken into account by the next search.
        listenerManager.addChangeListener(this.txtSearchCurrent.textProperty(), (obs, ov, nv) -> {
            filterList(this.lstCurrentTerminals, this.pendingCurrent, nv);
        });

        this.lstCurrentTerminals = MFXListViewBuilder.buildDefaultListView();
        this.lstCurrentTerminals.setMinHeight(300);
        this.lstCurrentTerminals.setMaxHeight(300);
        // The converter only renders names; fromString returns null because these lists are never
        // edited as text.
        this.lstCurrentTerminals.setConverter(new StringConverter<>() {
            @Override
            public String toString(TerminalViewModel object) {
                return object != null ? object.getName() : "";
            }

            @Override
            public TerminalViewModel fromString(String string) {
                return null;
            }
        });
        VBox.setVgrow(this.lstCurrentTerminals, Priority.ALWAYS);

        result.getChildren().addAll(this.lblCurrentHeader, this.txtSearchCurrent, this.lstCurrentTerminals);
        return result;
    }

    private VBox buildAvailableTerminals() {
        var result = new VBox();
        result.setSpacing(10);
        result.setMinWidth(280);
        result.setMaxWidth(280);

        var lblAvailableHeader = new Label("Доступные");
        lblAvailableHeader.setWrapText(true);
        lblAvailableHeader.getStyleClass().add("description-label");
        lblAvailableHeader.setMaxHeight(Double.MAX_VALUE);

        var availableSearchIcon = new MaterialIcon(IconCode.SEARCH);
        availableSearchIcon.setIconSize(14);
        availableSearchIcon.setFill(Theme.TEXT_HIGH());
        this.txtSearchAvailable = new MFXTextField();
        this.txtSearchAvailable.setMaxWidth(Double.MAX_VALUE);
        this.txtSearchAvailable.setPromptText("Поиск");
        this.txtSearchAvailable.setFloatMode(FloatMode.DISABLED);
        this.txtSearchAvailable.setLeadingIcon(availableSearchIcon);
        HBox.setHgrow(this.txtSearchAvailable, Priority.ALWAYS);
        this.listenerManager.addChangeListener(this.txtSearchAvailable.textProperty(), (obs, ov, nv) -> {
            filterList(this.lstAvailableTerminals, this.pendingAvailable, nv);
        });

        this.lstAvailableTerminals = MFXListViewBuilder.buildDefaultListView();
        this.lstAvailableTerminals.setMinHeight(300);
        this.lstAvailableTerminals.setMaxHeight(300);
        this.lstAvailableTerminals.setConverter(new StringConverter<>() {
            @Override
            public String toString(TerminalViewModel object) {
                return object != null ? object.getName() : "";
            }

            @Override
            public TerminalViewModel fromString(String string) {
                return null;
            }
        });
        VBox.setVgrow(this.lstAvailableTerminals, Priority.ALWAYS);

        result.getChildren().addAll(lblAvailableHeader, txtSearchAvailable, lstAvailableTerminals);
        return result;
    }

    private VBox buildControls() {
        var result = new VBox();
        result.setMinWidth(40);
        result.setMaxWidth(40);
        result.setAlignment(Pos.CENTER);

        // The left-pointing button moves the selected available terminal into the current list;
        // the right-pointing one below moves it back.
        var addIcon = new MaterialIcon(IconCode.CHEVRON_LEFT);
        addIcon.setIconSize(18);
        addIcon.setFill(Theme.PRIMARY_DEFAULT());
        this.btnAdd = new MFXButton();
        this.btnAdd.setTooltip(new Tooltip("Назначить пост"));
        this.btnAdd.setGraphic(addIcon);
        this.btnAdd.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        var removeIcon = new MaterialIcon(IconCode.CHEVRON_RIGHT);
        removeIcon.setIconSize(18);
        removeIcon.setFill(Theme.PRIMARY_DEFAULT());
        this.btnRemove = new MFXButton();
        this.btnRemove.setTooltip(new Tooltip("Снять пост"));
        this.btnRemove.setGraphic(removeIcon);
        this.btnRemove.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        result.getChildren().addAll(this.btnAdd, this.btnRemove);
        return result;
    }

    /**
     * Moves one terminal to the opposite list in both the displayed items and the pending lists;
     * the direction comes from which displayed list contains it.
     */
    private void moveTerminal(TerminalViewModel terminal) {
        // Clearing both selections first leaves nothing selected afterwards, so both buttons
        // disable through their bindings until the user picks again.
        this.lstCurrentTerminals.getSelectionModel().clearSelection();
        this.lstAvailableTerminals.getSelectionModel().clearSelection();
        // A terminal found in neither displayed list, such as one hidden by a search filter or a
        // null, falls through both branches and nothing moves.
        if (this.lstCurrentTerminals.getItems().contains(terminal)) {
            this.lstCurrentTerminals.getItems().remove(terminal);
            this.lstAvailableTerminals.getItems().add(terminal);
            this.pendingCurrent.remove(terminal);
            this.pendingAvailable.add(terminal);
        } else if (this.lstAvailableTerminals.getItems().contains(terminal)) {
            this.lstAvailableTerminals.getItems().remove(terminal);
            this.lstCurrentTerminals.getItems().add(terminal);
            this.pendingAvailable.remove(terminal);
            this.pendingCurrent.add(terminal);
        }

        // Re-assign the item lists so both list views redraw
        ObservableList<TerminalViewModel> available = this.lstAvailableTerminals.getItems();
        ObservableList<TerminalViewModel> current = this.lstCurrentTerminals.getItems();
        this.lstAvailableTerminals.setItems(FXCollections.observableArrayList());
        this.lstAvailableTerminals.setItems(available);
        this.lstCurrentTerminals.setItems(FXCollections.observableArrayList());
        this.lstCurrentTerminals.setItems(current);
    }

    private void filterList(MFXListView<TerminalViewModel> list, List<TerminalViewModel> source, String search) {
        List<TerminalViewModel> filtered;
        // A null or blank search shows the whole pending list, without copying it into a filtered
        // list first.
        if (search == null || search.isBlank()) {
            filtered = source;
        } else {
            // Matching is a case-insensitive substring test on the name, so the search "ab" keeps
            // both "Cab" and "ABC".
            filtered = source.stream()
                    .filter(x -> x.getName().toLowerCase().contains(search.toLowerCase()))
                    .collect(Collectors.toList());
        }

        // A fresh list is built on each search, so filtering never changes the pending list passed
        // in as source.
        ObservableList<TerminalViewModel> items = FXCollections.observableArrayList(filtered);
        items.sort(Comparator.comparing(TerminalViewModel::getName));
        items.addListener(listenerManager.createWeakListChangeListener(c -> {
            // Sorting fires a permutation change, which is neither an add nor a remove, so this
            // check stops the listener from sorting again in a loop. Only the first change in each
            // batch is checked, and the non-short-circuit & still calls next exactly once.
            if (c.next() & (c.wasRemoved() | c.wasAdded())) {
                c.getList().sort(Comparator.comparing(TerminalViewModel::getName));
            }
        }));
        list.setItems(items);
    }

    private void initializeEvents() {
        // Rebuilding on every mode change resets the pending lists, discarding any moves not yet
        // committed.
        listenerManager.addChangeListener(this.mode, (obs, ov, nv) -> {
            fillView();
            fillEdit();
        });

        listenerManager.addChangeListener(terminals, (obs, ov, nv) -> updateTerminals(ov, nv));
        // The button acts on the first entry of the available list's selection; its disable
        // binding ensures that entry is non-null when this runs.
        this.btnAdd.setOnAction(e -> {
            moveTerminal(MapGetter.getFirstEntry(this.lstAvailableTerminals.getSelectionModel().getSelection()));
        });
        this.btnRemove.setOnAction(e -> {
            moveTerminal(MapGetter.getFirstEntry(this.lstCurrentTerminals.getSelectionModel().getSelection()));
        });
        // Each button is enabled only while its source list has a selection, and this binding
        // re-evaluates whenever that selection property changes.
        this.btnAdd.disableProperty().bind(Bindings.createBooleanBinding(() -> MapGetter.getFirstEntry(this.lstAvailableTerminals.getSelectionModel().getSelection()) == null,
                this.lstAvailableTerminals.getSelectionModel().selectionProperty()));
        this.btnRemove.disableProperty().bind(Bindings.createBooleanBinding(() -> MapGetter.getFirstEntry(this.lstCurrentTerminals.getSelectionModel().getSelection()) == null,
                this.lstCurrentTerminals.getSelectionModel().selectionProperty()));

        this.hbxContent.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        // Binding managed to visible lets the hidden layer take no layout space in the stack pane.
        this.hbxContent.managedProperty().bind(this.hbxContent.visibleProperty());

        this.vbxContainer.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.VIEW, mode));
        this.vbxContainer.managedProperty().bind(this.vbxContainer.visibleProperty());

        // Selecting in one list clears the other, so at most one button is enabled at a time and
        // moveTerminal always has one clear direction.
        listenerManager.addChangeListener(this.lstCurrentTerminals.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            if (MapGetter.getFirstEntry(nv) != null) {
                this.lstAvailableTerminals.getSelectionModel().clearSelection();
            }
        });
        listenerManager.addChangeListener(this.lstAvailableTerminals.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            if (MapGetter.getFirstEntry(nv) != null) {
                this.lstCurrentTerminals.getSelectionModel().clearSelection();
            }
        });
    }

    /**
     * Moves the change listener from the old list to the new one, so the label layer keeps
     * following whichever list is currently set.
     */
    private void updateTerminals(ObservableList<TerminalViewModel> ov, ObservableList<TerminalViewModel> nv) {
        if (ov != null) {
            ov.removeListener(weakTerminalsListChangeListener);
        }

        if (nv != null) {
            nv.addListener(weakTerminalsListChangeListener);
        }

        fillView();
        fillEdit();
    }

    private void fillView() {
        this.vbxContainer.getChildren().clear();
        // sorted returns a sorted view, so the labels come out ordered by name without reordering
        // the bound list itself.
        for (TerminalViewModel terminal : terminals.getValue().sorted(Comparator.comparing(TerminalViewModel::getName))) {
            var term = new Label(terminal.getName());
            term.getStyleClass().add("terminal-label");
            this.vbxContainer.getChildren().add(term);
        }
    }

    /**
     * Resets the edit layer from the bound lists; search text stays in the fields, but both lists
     * show every item until that text changes again.
     */
    private void fillEdit() {
        // Both pending lists go back to the bound contents here, which is why moves made before a
        // mode change or a terminals replacement are lost.
        pendingCurrent.setAll(terminals.getValue());
        pendingAvailable.setAll(availableTerminals.getValue());
        // The displayed lists are copies, so moving items between them never changes terminals or
        // availableTerminals before commit.
        ObservableList<TerminalViewModel> currentItems = FXCollections.observableArrayList(terminals.getValue());
        currentItems.sort(Comparator.comparing(TerminalViewModel::getName));
        currentItems.addListener(listenerManager.createWeakListChangeListener(c -> {
            if (c.next() & (c.wasRemoved() | c.wasAdded())) {
                c.getList().sort(Comparator.comparing(TerminalViewModel::getName));
            }
        }));

        this.lstCurrentTerminals.setItems(currentItems);

        ObservableList<TerminalViewModel> availableItems = FXCollections.observableArrayList(availableTerminals.getValue());
        availableItems.sort(Comparator.comparing(TerminalViewModel::getName));
        availableItems.addListener(listenerManager.createWeakListChangeListener(c -> {
            if (c.next() & (c.wasRemoved() | c.wasAdded())) {
                c.getList().sort(Comparator.comparing(TerminalViewModel::getName));
            }
        }));

        this.lstAvailableTerminals.setItems(availableItems);
    }

    /**
     * Applies the pending edit to the bound lists. Example: terminals [A, B], pendingCurrent [B,
     * C], available [C, D]; the first pass moves A out, giving terminals [B] and available [C, D,
     * A]. The second pass adds C, giving terminals [B, C] and available [D, A]. Each change to
     * terminals also fires the listener, which rebuilds the labels.
     */
    public void commit() {
        // First pass: a terminal that is no longer in the pending current list goes back to
        // availableTerminals.
        for (int i = 0; i < terminals.getValue().size(); i++) {
            if (!pendingCurrent.contains(terminals.getValue().get(i))) {
                availableTerminals.getValue().add(terminals.getValue().get(i));
                terminals.getValue().remove(terminals.getValue().get(i));
                // Removing shifts the next terminal down into index i, so the index steps back to
                // check that terminal too instead of skipping it.
                i--;
            }
        }

        // Second pass: a terminal that is in the pending current list but not yet in terminals is
        // added there and removed from availableTerminals. Entries already present are left alone,
        // so running commit twice makes no further change.
        for (int i = 0; i < pendingCurrent.size(); i++) {
            if (!terminals.getValue().contains(pendingCurrent.get(i))) {
                terminals.getValue().add(pendingCurrent.get(i));
                availableTerminals.getValue().remove(pendingCurrent.get(i));
            }
        }
    }

    /**
     * Rebuilds the read-only labels sorted by name on any change to the bound terminals list, the
     * same way fillView does; the change details are not inspected.
     */
    private ListChangeListener<TerminalViewModel> createTerminalsListChangeListener() {
        return c -> {
            this.vbxContainer.getChildren().clear();
            for (TerminalViewModel terminal : terminals.getValue().sorted(Comparator.comparing(TerminalViewModel::getName))) {
                var term = new Label(terminal.getName());
                term.getStyleClass().add("terminal-label");
                this.vbxContainer.getChildren().add(term);
            }
        };
    }
}
