/*
 * Builds a JavaFX panel that splits one shared list of ObjectiveViewModel items into three status
 * sections (drafts, active, archived), each with name and number sort toggles, plus a text search
 * view that replaces the sections while searchEnabled is true. The constructor must run
 * initialize, createControls and initializeEvents in that order, because the event wiring binds to
 * controls that the builders store in fields. Setting programs detaches listeners from the
 * previous list, attaches them to the new one and refilters each section. After that, changes
 * inside the list refilter the sections through the weak list listeners. Selecting an item in any
 * list fires a SelectedItemChangedEvent on this control, which stores the item in selectedProgram
 * and clears the other section lists. The lockUpdate flag suppresses the events that these
 * programmatic selection changes would otherwise fire.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.cells.ProgramCellFactory;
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

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class ProgramList
    extends StackPane {

    /**
     * The drafts filter matches each program's creator id against this terminal. While it is null,
     * the drafts section stays empty.
     */
    private final Property<ApplicationTerminal> selectedTerminal =
        new SimpleObjectProperty<>(null);
    public Property<ApplicationTerminal> selectedTerminalProperty() {return selectedTerminal;}
    public ApplicationTerminal getSelectedTerminal() {return selectedTerminal.getValue();}
    public void setSelectedTerminal(ApplicationTerminal value) {
        // The value is applied on a later FX pulse through Platform.runLater, so
        // getSelectedTerminal called straight after this still returns the previous terminal. The
        // drafts list is not refiltered until the programs property or list changes or refresh
        // runs.
        Platform.runLater(() -> selectedTerminal.setValue(value));
    }

    /**
     * This is the source list for every section and for search. Replacing it triggers the listener
     * registered in initializeDirectiveEvents, while edits inside the list reach the sections
     * through the weak list listeners.
     */
    private final Property<ObservableList<ObjectiveViewModel>> programs =
        new SimpleObjectProperty<>(null);
    public Property<ObservableList<ObjectiveViewModel>> programsProperty() {return programs;}
    public ObservableList<ObjectiveViewModel> getPrograms() {return programs.getValue();}
    public void setPrograms(ObservableList<ObjectiveViewModel> value) {programsProperty().setValue(value);}

    /**
     * Apart from the public setter, only updateSelectedItem writes this. It keeps the last clicked
     * item even after sorting clears the list selections. Setting it does not select anything in
     * the lists; setSelectedProgramSilently does that.
     */
    private final Property<ObjectiveViewModel> selectedProgram =
        new SimpleObjectProperty<>(null);
    public Property<ObjectiveViewModel> selectedProgramProperty() {return selectedProgram;}
    public ObjectiveViewModel getSelectedProgram() {return selectedProgram.getValue();}
    public void setSelectedProgram(ObjectiveViewModel
                                      value) {selectedProgramProperty().setValue(value);}

    /**
     * While true, the section toggles and section content are hidden and the search view is shown.
     * Switching it off clears the search text.
     */
    private final BooleanProperty searchEnabled = new SimpleBooleanProperty(false);
    public BooleanProperty searchEnabledProperty() {return searchEnabled;}
    public boolean isSearchEnabled() {return searchEnabled.get();}
    public void setSearchEnabled(boolean value) {searchEnabledProperty().set(value);}

    private GridPane grdToggles;
    private StackPane stcSectionContent;
    private VBox vbxDrafts;
    private VBox vbxActive;
    private VBox vbxFinished;
    private VBox vbxSearch;
    private VBox vbxDraftsPane;
    private VBox vbxActivePane;
    private VBox vbxFinishedPane;
    private VBox vbxSearchPane;
    private ToggleGroup tglLibrarySections;
    private ToggleGroup tglDraftsGroup;
    private ToggleGroup tglActiveGroup;
    private ToggleGroup tglFinishedGroup;
    private ToggleButton tglDrafts;
    private ToggleButton tglActive;
    private ToggleButton tglFinished;
    private ToggleButton tglDraftsSortByName;
    private ToggleButton tglDraftsSortByNumber;
    private ToggleButton tglActiveSortByName;
    private ToggleButton tglActiveSortByNumber;
    private ToggleButton tglFinishedSortByName;
    private ToggleButton tglFinishedSortByNumber;
    private MFXListView<ObjectiveViewModel> lstDrafts;
    private MFXListView<ObjectiveViewModel> lstActive;
    private MFXListView<ObjectiveViewModel> lstFinished;
    private MFXListView<ObjectiveViewModel> lstSearch;
    private MFXTextField txtSearch;

    /**
     * Each listener is kept in a field because the WeakListChangeListener wrapping it holds it
     * only weakly; without this strong reference it could be collected and stop receiving changes.
     * This listener refreshes the active section, and its wrapper is attached in
     * updateActivePrograms.
     */
    private final ListChangeListener<ObjectiveViewModel> draftsListChangeListener =
        buildDraftsListChangeListener();
    private final WeakListChangeListener<ObjectiveViewModel> weakDraftsListChangeListener =
        new WeakListChangeListener<>(draftsListChangeListener);
    /**
     * This listener refreshes the drafts section, and its weak wrapper is the one attached in
     * updateDraftPrograms.
     */
    private final ListChangeListener<ObjectiveViewModel> activeListChangeListener =
        buildActiveListChangeListener();
    private final WeakListChangeListener<ObjectiveViewModel> weakActiveListChangeListener =
        new WeakListChangeListener<>(activeListChangeListener);
    /**
     * This listener refreshes the archived section whenever the attached programs list changes.
     */
    private final ListChangeListener<ObjectiveViewModel> finishedListChangeListener =
        buildFinishedListChangeListener();
    private final WeakListChangeListener<ObjectiveViewModel> weakFinishedListChangeListener =
        new WeakListChangeListener<>(finishedListChangeListener);

    /**
     * Set around programmatic selection changes and item replacement. While it is set, the
     * selection listeners do not fire SelectedItemChangedEvent, and updateSelectedItem returns
     * without re-entering.
     */
    private boolean lockUpdate = false;
    /**
     * All property change listeners in this control are registered through this manager. The list
     * change listeners are attached to the programs list directly.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * The order matters: createControls fills the control fields that initializeEvents binds to
     * and listens on.
     */
    public ProgramList() {
        initialize();
        createControls();
        initializeEvents();
    }

    private void initialize() {
        // Throws NullPointerException at construction if ProgramList.css cannot be found next to
        // this class.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("ProgramList.css"))
            .toExternalForm());
        // setAll replaces any existing style classes, so only program-list remains.
        getStyleClass().setAll("program-list");
    }

    private void createControls() {
        grdToggles = createSectionsSelector();
        stcSectionContent = createSectionsContent();
        vbxSearch = createSearchList();
        // The three boxes stack vertically. The searchEnabled bindings later make either the first
        // two or only the search box visible and managed.
        var content = new VBox(grdToggles, stcSectionContent, vbxSearch);
        getChildren().add(content);
    }

    private GridPane createSectionsSelector() {
        var result = new GridPane();
        result.getRowConstraints().add(new RowConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(2).setFillWidth(true);
        // Three equal columns of 33.33 percent each, so the section toggles share the width
        // evenly. Each toggle's unbounded max width lets it fill its cell.
        result.getColumnConstraints().get(0).setPercentWidth(33.33);
        result.getColumnConstraints().get(1).setPercentWidth(33.33);
        result.getColumnConstraints().get(2).setPercentWidth(33.33);

        tglDrafts = createLibrarySectionToggle("ЧЕРНОВИКИ", 0);
        tglActive = createLibrarySectionToggle("АКТИВНЫЕ", 1);
        tglFinished = createLibrarySectionToggle("АРХИВНЫЕ", 2);

        tglLibrarySections = new ToggleGroup();
        tglLibrarySections.getToggles().addAll(tglDrafts, tglActive, tglFinished);
        // The active section is the one shown first.
        tglLibrarySections.selectToggle(tglActive);

        listenerManager.addChangeListener(tglLibrarySections.selectedToggleProperty(),
            (obs, ov, nv) -> {
                // Clicking the already selected toggle would leave the group empty. Reselecting
                // the old toggle keeps exactly one section shown. Only the null-after-non-null
                // case is undone, so the first selection passes through.
                if (nv == null && ov != null) {
                    tglLibrarySections.selectToggle(ov);
                }
            });

        result.getChildren().addAll(tglDrafts, tglActive, tglFinished);

        return result;
    }

    private StackPane createSectionsContent() {
        var result = new StackPane();
        // Lets the section area take all height left over after the toggle row.
        VBox.setVgrow(result, Priority.ALWAYS);

        vbxDrafts = createDraftsList();
        vbxActive = createActiveList();
        vbxFinished = createArchivedList();

        // All three section boxes sit in one StackPane. The visibility bindings on the section
        // toggles later show one at a time.
        result.getChildren().addAll(vbxDrafts, vbxActive, vbxFinished);

        return result;

    }

    private ToggleButton createLibrarySectionToggle(String text, int column) {
        var result = new ToggleButton(text);
        result.setMaxWidth(Double.MAX_VALUE);
        GridPane.setColumnIndex(result, column);
        result.getStyleClass().add("sort-toggle-button");

        return result;
    }

    private VBox createDraftsList() {
        var result = new VBox();

        var hbxSort = new HBox();
        tglDraftsSortByName = new ToggleButton("По названию");
        tglDraftsSortByName.getStyleClass().add("general-sort-toggle");
        tglDraftsSortByNumber = new ToggleButton("По номеру");
        tglDraftsSortByNumber.getStyleClass().add("general-sort-toggle");
        var freeSpace = new Pane();
        freeSpace.getStyleClass().add("sorting-pane");
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        tglDraftsGroup = new ToggleGroup();
        // The number toggle is added first and also placed first in the row.
        // initializeDirectiveEvents also watches this group to re-sort the list.
        tglDraftsGroup.getToggles().addAll(tglDraftsSortByNumber, tglDraftsSortByName);

        // Same rule as the section group: a sort order always stays selected.
        listenerManager.addChangeListener(tglDraftsGroup.selectedToggleProperty(),
            (obs, ov, nv) -> {
                if (nv == null && ov != null) {
                    tglDraftsGroup.selectToggle(ov);
                }
            });

        // This runs before the sort listener exists, so it sorts nothing. updateDraftProgramsItems
        // reads the selected toggle when items arrive.
        tglDraftsGroup.selectToggle(tglDraftsSortByNumber);

        hbxSort.getChildren().addAll(tglDraftsSortByNumber, tglDraftsSortByName, freeSpace);
        var stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);
        vbxDraftsPane = createDraftsPane();
        stcContent.getChildren().addAll(vbxDraftsPane);

        result.getChildren().addAll(hbxSort, stcContent);

        return result;
    }

    private VBox createDraftsPane() {
        var result = new VBox();

        lstDrafts = MFXListViewBuilder.buildDefaultListView();
        lstDrafts.setCellFactory(t -> new ProgramCellFactory(lstDrafts, t));

        VBox.setVgrow(lstDrafts, Priority.ALWAYS);
        result.getChildren().add(lstDrafts);

        return result;
    }

    /**
     * Same layout as the drafts section, with its own toggle group, listener and list.
     */
    private VBox createActiveList() {
        var result = new VBox();

        var hbxSort = new HBox();
        tglActiveSortByName = new ToggleButton("По названию");
        tglActiveSortByName.getStyleClass().add("general-sort-toggle");
        tglActiveSortByNumber = new ToggleButton("По номеру");
        tglActiveSortByNumber.getStyleClass().add("general-sort-toggle");
        var freeSpace = new Pane();
        freeSpace.getStyleClass().add("sorting-pane");
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        tglActiveGroup = new ToggleGroup();
        tglActiveGroup.getToggles().addAll(tglActiveSortByNumber, tglActiveSortByName);

        listenerManager.addChangeListener(tglActiveGroup.selectedToggleProperty(),
            (obs, ov, nv) -> {
                if (nv == null && ov != null) {
                    tglActiveGroup.selectToggle(ov);
                }
            });

        tglActiveGroup.selectToggle(tglActiveSortByNumber);

        hbxSort.getChildren().addAll(tglActiveSortByNumber, tglActiveSortByName, freeSpace);
        var stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);
        vbxActivePane = createActivePane();
        stcContent.getChildren().addAll(vbxActivePane);

        result.getChildren().addAll(hbxSort, stcContent);

        return result;
    }

    private VBox createActivePane() {
        var result = new VBox();

        lstActive = MFXListViewBuilder.buildDefaultListView();
        lstActive.setCellFactory(t -> new ProgramCellFactory(lstActive, t));

        VBox.setVgrow(lstActive, Priority.ALWAYS);
        result.getChildren().add(lstActive);

        return result;
    }

    /**
     * Same layout as the drafts section, built for the archived list.
     */
    private VBox createArchivedList() {
        var result = new VBox();
        var hbxSort = new HBox();
        tglFinishedSortByName = new ToggleButton("По названию");
        tglFinishedSortByName.getStyleClass().add("general-sort-toggle");
        tglFinishedSortByNumber = new ToggleButton("По номеру");
        tglFinishedSortByNumber.getStyleClass().add("general-sort-toggle");
        var freeSpace = new Pane();
        freeSpace.getStyleClass().add("sorting-pane");
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        tglFinishedGroup = new ToggleGroup();
        tglFinishedGroup.getToggles().addAll(tglFinishedSortByNumber, tglFinishedSortByName);

        listenerManager.addChangeListener(tglFinishedGroup.selectedToggleProperty(),
            (obs, ov, nv) -> {
                if (nv == null && ov != null) {
                    tglFinishedGroup.selectToggle(ov);
                }
            });

        tglFinishedGroup.selectToggle(tglFinishedSortByNumber);

        hbxSort.getChildren().addAll(tglFinishedSortByNumber, tglFinishedSortByName, freeSpace);
        var stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);
        vbxFinishedPane = createFinishedPane();
        stcContent.getChildren().addAll(vbxFinishedPane);

        result.getChildren().addAll(hbxSort, stcContent);

        return result;
    }

    private VBox createFinishedPane() {
        var result = new VBox();

        lstFinished = MFXListViewBuilder.buildDefaultListView();
        lstFinished.setCellFactory(t -> new ProgramCellFactory(lstFinished, t));

        VBox.setVgrow(lstFinished, Priority.ALWAYS);
        result.getChildren().add(lstFinished);

        return result;
    }

    private VBox createSearchList() {
        var result = new VBox();
        // Grows to fill the panel height while the search view is the visible child.
        VBox.setVgrow(result, Priority.ALWAYS);

        var stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);
        vbxSearchPane = createSearchPane();
        stcContent.getChildren().addAll(vbxSearchPane);

        result.getChildren().addAll(stcContent);

        return result;
    }

    private VBox createSearchPane() {
        var result = new VBox();

        var iconSearch = new IconNode(GoogleMaterialDesignIcons.SEARCH);
        iconSearch.setIconSize(18);
        iconSearch.setFill(Theme.TEXT_MEDIUM());
        txtSearch = new MFXTextField();
        txtSearch.setFloatMode(FloatMode.DISABLED);
        txtSearch.setPromptText("Поиск");
        txtSearch.setLeadingIcon(iconSearch);
        HBox.setHgrow(txtSearch, Priority.ALWAYS);

        var closeIcon = new MaterialIcon(IconCode.CLOSE);
        closeIcon.setIconSize(18);
        closeIcon.setFill(Theme.TEXT_MEDIUM());
        var closeSearch = new MFXButton();
        closeSearch.setGraphic(closeIcon);
        closeSearch.setTooltip(new Tooltip("Закрыть поиск"));
        closeSearch.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // This only turns searchEnabled off. The listener in initializeLayoutEvents then clears
        // the text, and that empties the results.
        closeSearch.setOnAction(e -> setSearchEnabled(false));

        var searchBar = new HBox(txtSearch, closeSearch);
        searchBar.getStyleClass().add("search-bar");
        searchBar.setAlignment(Pos.CENTER_LEFT);

        lstSearch = MFXListViewBuilder.buildDefaultListView();
        lstSearch.setCellFactory(t -> new ProgramCellFactory(lstSearch, t));
        // The binding recomputes whenever the programs property is replaced or the text changes.
        // In between, the returned FilteredList is a live view of programs, so items added to or
        // removed from it show up in the results.
        lstSearch.itemsProperty().bind(Bindings.createObjectBinding(
            () -> {
                // Blank or whitespace-only text gives an empty list, so results appear only after
                // a non-space character is typed.
                if (txtSearch.getText().isBlank()) {
                    return FXCollections.observableArrayList();
                }

                // Case-insensitive substring match on the program name or, when there is a
                // performer, the performer's name. For example, the query "Plan" becomes "plan"
                // and matches a program named "Annual Planning".
                var query = txtSearch.getText().toLowerCase();
                return getPrograms().filtered(x -> x.getName().toLowerCase().contains(query)
                    ||
                    x.getPerformer() != null &&
                        x.getPerformer().getName().toLowerCase().contains(query));
            },
            programsProperty(), txtSearch.textProperty()
        ));

        VBox.setVgrow(lstSearch, Priority.ALWAYS);

        result.getChildren().addAll(searchBar, lstSearch);

        return result;
    }


    /**
     * Layout bindings are set up before the selection and sorting listeners.
     */
    private void initializeEvents() {
        initializeLayoutEvents();
        initializeDirectiveEvents();
    }

    private void initializeLayoutEvents() {
        vbxDrafts.visibleProperty().bind(tglDrafts.selectedProperty());
        // Binding managed to visible makes hidden sections take no layout space, so the shown
        // section gets the full height.
        vbxDrafts.managedProperty().bind(vbxDrafts.visibleProperty());
        vbxActive.visibleProperty().bind(tglActive.selectedProperty());
        vbxActive.managedProperty().bind(vbxActive.visibleProperty());
        vbxFinished.visibleProperty().bind(tglFinished.selectedProperty());
        vbxFinished.managedProperty().bind(vbxFinished.visibleProperty());
        // Visible while either sort toggle is selected. Since the group listener undoes
        // deselection, this stays true after the initial selection.
        vbxDraftsPane.visibleProperty()
            .bind(tglDraftsSortByName.selectedProperty().or(tglDraftsSortByNumber.selectedProperty()));
        vbxDraftsPane.managedProperty().bind(vbxDraftsPane.visibleProperty());
        vbxActivePane.visibleProperty()
            .bind(tglActiveSortByName.selectedProperty().or(tglActiveSortByNumber.selectedProperty()));
        vbxActivePane.managedProperty().bind(vbxActivePane.visibleProperty());
        vbxFinishedPane.visibleProperty()
            .bind(tglFinishedSortByName.selectedProperty().or(tglFinishedSortByNumber.selectedProperty()));
        vbxFinishedPane.managedProperty().bind(vbxFinishedPane.visibleProperty());

        // Search mode hides the section toggles and section content and shows only the search box.
        grdToggles.visibleProperty().bind(searchEnabled.not());
        grdToggles.managedProperty().bind(grdToggles.visibleProperty());
        stcSectionContent.visibleProperty().bind(searchEnabled.not());
        stcSectionContent.managedProperty().bind(stcSectionContent.visibleProperty());
        vbxSearch.visibleProperty().bind(searchEnabled);
        vbxSearch.managedProperty().bind(vbxSearch.visibleProperty());

        listenerManager.addChangeListener(searchEnabled, (obs, ov, nv) -> {
            // Clearing on exit empties the bound search results, so the next search starts from
            // nothing.
            if (!nv) {
                txtSearch.clear();
            }

            if (nv) {
                // Focus moves to the field on entry so typing can start straight away.
                txtSearch.requestFocus();
            }
        });
    }

    private void initializeDirectiveEvents() {
        // The four list listeners below fire their events on this control, so they all arrive at
        // this handler.
        setOnSelectedItemChanged(event -> updateSelectedItem(event));
        // Runs drafts, active, then archived. Each update clears its list, moves its listener from
        // the old list to the new one and refilters.
        listenerManager.addChangeListener(programs, (obs, ov, nv) -> {
            updateDraftPrograms(ov, nv);
            updateActivePrograms(ov, nv);
            updateFinishedPrograms(ov, nv);
        });

        // Events
        listenerManager.addChangeListener(lstActive.getSelectionModel().selectionProperty(),
            (obs, ov, nv) -> {
                // Each list reports its own selection change as a SelectedItemChangedEvent that
                // names the list as sender. The item is taken from the selection map through
                // MapGetter.getFirstEntry. This is skipped while the code itself changes
                // selections.
                if (!lockUpdate) {
                    fireEvent(new SelectedItemChangedEvent(lstActive,
                        MapGetter.getFirstEntry(nv)));
                }
            });

        listenerManager.addChangeListener(lstDrafts.getSelectionModel().selectionProperty(),
            (obs, ov, nv) -> {
                if (!lockUpdate) {
                    fireEvent(new SelectedItemChangedEvent(lstDrafts,
                        MapGetter.getFirstEntry(nv)));
                }
            });

        listenerManager.addChangeListener(lstFinished.getSelectionModel().selectionProperty(),
            (obs, ov, nv) -> {
                if (!lockUpdate) {
                    fireEvent(new SelectedItemChangedEvent(lstFinished,
                        MapGetter.getFirstEntry(nv)));
                }
            });

        listenerManager.addChangeListener(lstSearch.getSelectionModel().selectionProperty(),
            (obs, ov, nv) -> {
                // The search list sends the same event. Since it is never one of the three senders
                // checked in updateSelectedItem, all three section lists are then cleared.
                if (!lockUpdate) {
                    fireEvent(new SelectedItemChangedEvent(lstSearch,
                        MapGetter.getFirstEntry(nv)));
                }
            });

        // Sorting
        listenerManager.addChangeListener(tglActiveGroup.selectedToggleProperty(), (obs, ov, nv) -> {
            // Sorting clears the selection first and runs under lockUpdate, so no event fires.
            // selectedProgram keeps its value even though nothing is shown selected in this list.
            lockUpdate = true;

            lstActive.getSelectionModel().clearSelection();

            if (nv == tglActiveSortByName) {
                // Wraps the current items, which may already be a sorted view, in a new sorted
                // view. Name order is the natural String order, so uppercase sorts before
                // lowercase: "Zeta" comes before "alpha".
                lstActive.setItems(lstActive.getItems().sorted(Comparator.comparing(ObjectiveViewModel::getName)));
            } else if (nv == tglActiveSortByNumber) {
                // Ascending by number: items numbered 10, 2, 7 show as 2, 7, 10.
                lstActive.setItems(lstActive.getItems().sorted(numberComparator()));
            }

            lockUpdate = false;
        });

        listenerManager.addChangeListener(tglDraftsGroup.selectedToggleProperty(), (obs, ov, nv) -> {
            lockUpdate = true;

            lstDrafts.getSelectionModel().clearSelection();

            if (nv == tglDraftsSortByName) {
                lstDrafts.setItems(lstDrafts.getItems().sorted(Comparator.comparing(ObjectiveViewModel::getName)));
            } else if (nv == tglDraftsSortByNumber) {
                lstDrafts.setItems(lstDrafts.getItems().sorted(numberComparator()));
            }

            lockUpdate = false;
        });

        listenerManager.addChangeListener(tglFinishedGroup.selectedToggleProperty(), (obs, ov, nv) -> {
            lockUpdate = true;

            lstFinished.getSelectionModel().clearSelection();

            if (nv == tglFinishedSortByName) {
                lstFinished.setItems(lstFinished.getItems().sorted(Comparator.comparing(ObjectiveViewModel::getName)));
            } else if (nv == tglFinishedSortByNumber) {
                lstFinished.setItems(lstFinished.getItems().sorted(numberComparator()));
            }

            lockUpdate = false;
        });
    }

    private Comparator<ObjectiveViewModel> numberComparator() {
        // Compares the int numbers in ascending order. For example, 12, 3, 7 become 3, 7, 12.
        return Comparator.comparingInt(ObjectiveViewModel::getNumber);
    }

    private void updateSelectedItem(SelectedItemChangedEvent event) {
        // A nested call, made while the code is itself changing selections, returns here without
        // changing anything.
        if (lockUpdate) {
            return;
        }

        lockUpdate = true;

        // The item is stored before the other lists are cleared, so listeners on selectedProgram
        // see the new item first.
        selectedProgram.setValue(event.getItem());

        // Clearing the other lists while lockUpdate is set keeps their selection listeners from
        // firing a second event, so only the sender's list shows a selection. The search list is
        // not cleared here.
        if (lstDrafts != event.getSender()) {
            lstDrafts.getSelectionModel().clearSelection();
        }

        if (lstActive != event.getSender()) {
            lstActive.getSelectionModel().clearSelection();
        }

        if (lstFinished != event.getSender()) {
            lstFinished.getSelectionModel().clearSelection();
        }

        lockUpdate = false;
    }

    private void updateDraftPrograms(
        ObservableList<ObjectiveViewModel> oldValue,
        ObservableList<ObjectiveViewModel> newValue) {

        // Emptied first, so the drafts view shows nothing if the new list is null.
        lstDrafts.setItems(FXCollections.observableArrayList());

        if (oldValue != null) {
            // Detaches from the previous list the same wrapper that this method attaches below, so
            // that list no longer drives the drafts section.
            oldValue.removeListener(weakActiveListChangeListener);
        }

        if (newValue == null) {
            return;
        }

        // Attaches weakActiveListChangeListener, whose listener refreshes the drafts section from
        // this list on every change.
        newValue.addListener(weakActiveListChangeListener);

        updateDraftProgramsItems(newValue);
    }

    private void updateDraftProgramsItems(ObservableList<ObjectiveViewModel> newValue) {
        if (newValue == null) {
            return;
        }

        // Keeps only Draft items whose creator id equals the selected terminal's id. An item with
        // no creator is dropped, and so is every item when no terminal is set. For example, a
        // draft created by terminal 5 shows only while terminal 5 is selected.
        List<ObjectiveViewModel> listItems = newValue
            .stream()
            .filter(
                x -> x.getCreator() != null && selectedTerminal.getValue() != null &&
                    x.getCreator().getId() == selectedTerminal.getValue().getId() &&
                    x.getStatus() == TaskStatus.Draft).collect(Collectors.toList());

        // The current sort toggle is applied to a fresh copy of the filtered items. The unsorted
        // branch runs only while neither toggle is selected.
        if (tglDraftsGroup.getSelectedToggle() == tglDraftsSortByName) {
            lstDrafts.setItems(
                FXCollections.observableArrayList(listItems)
                    .sorted(Comparator.comparing(ObjectiveViewModel::getName)));
        } else if (tglDraftsGroup.getSelectedToggle() == tglDraftsSortByNumber) {
            lstDrafts.setItems(FXCollections.observableArrayList(listItems).sorted(numberComparator()));
        } else {
            lstDrafts.setItems(FXCollections.observableArrayList(listItems));
        }
    }

    private void updateActivePrograms(
        ObservableList<ObjectiveViewModel> oldValue,
        ObservableList<ObjectiveViewModel> newValue) {

        // Emptied first, so the active view shows nothing if the new list is null.
        lstActive.setItems(FXCollections.observableArrayList());

        if (oldValue != null) {
            // Detaches weakDraftsListChangeListener, the wrapper whose listener refreshes the
            // active section.
            oldValue.removeListener(weakDraftsListChangeListener);
        }

        if (newValue == null) {
            return;
        }

        // Attaches the wrapper so that later changes to this list refilter the active section.
        newValue.addListener(weakDraftsListChangeListener);

        updateActiveProgramsItems(newValue);
    }

    private void updateActiveProgramsItems(ObservableList<ObjectiveViewModel> newValue) {
        if (newValue == null) {
            return;
        }

        // Active means any status other than Draft, Cancelled and Done. A status not listed here,
        // including null, lands in this section.
        var listItems = newValue
            .stream()
            .filter(x -> x.getStatus() != TaskStatus.Draft &&
                x.getStatus() != TaskStatus.Cancelled &&
                x.getStatus() != TaskStatus.Done).collect(Collectors.toList());

        if (tglActiveGroup.getSelectedToggle() == tglActiveSortByName) {
            lstActive.setItems(
                FXCollections.observableArrayList(listItems).sorted(Comparator.comparing(ObjectiveViewModel::getName)));
        } else if (tglActiveGroup.getSelectedToggle() == tglActiveSortByNumber) {
            lstActive.setItems(FXCollections.observableArrayList(listItems).sorted(numberComparator()));
        } else {
            lstActive.setItems(FXCollections.observableArrayList(listItems));
        }
    }

    private void updateFinishedPrograms(
        ObservableList<ObjectiveViewModel> oldValue,
        ObservableList<ObjectiveViewModel> newValue) {

        // Emptied first, so the archived view shows nothing if the new list is null.
        lstFinished.setItems(FXCollections.observableArrayList());

        if (oldValue != null) {
            oldValue.removeListener(weakFinishedListChangeListener);
        }

        if (newValue == null) {
            return;
        }

        newValue.addListener(weakFinishedListChangeListener);

        updateFinishedProgramsItems(newValue);
    }

    private void updateFinishedProgramsItems(ObservableList<ObjectiveViewModel> newValue) {
        if (newValue == null) {
            return;
        }

        var listItems = newValue
            .stream()
            .filter(x -> x.getStatus() == TaskStatus.Done || x.getStatus() == TaskStatus.Cancelled)
            .collect(Collectors.toList());

        if (tglFinishedGroup.getSelectedToggle() == tglFinishedSortByName) {
            lstFinished.setItems(
                FXCollections.observableArrayList(listItems).sorted(Comparator.comparing(ObjectiveViewModel::getName)));
        } else if (tglFinishedGroup.getSelectedToggle() == tglFinishedSortByNumber) {
            lstFinished.setItems(FXCollections.observableArrayList(listItems).sorted(numberComparator()));
        } else {
            lstFinished.setItems(FXCollections.observableArrayList(listItems));
        }
    }


    private void setOnSelectedItemChanged(EventHandler<? super SelectedItemChangedEvent> value) {
        // The handler is registered on this control, so it receives the events that fireEvent
        // dispatches here with this type.
        addEventHandler(SelectedItemChangedEvent.PROGRAM_SELECTED_ITEM_CHANGED_EVENT_TYPE, value);
    }

    private ListChangeListener<ObjectiveViewModel> buildDraftsListChangeListener() {
        // The cast expects getList to return the observed ObservableList. The listener refreshes
        // the active section from that list.
        return o -> updateActiveProgramsItems((ObservableList<ObjectiveViewModel>) o.getList());
    }

    private ListChangeListener<ObjectiveViewModel> buildActiveListChangeListener() {
        // Refreshes the drafts section from the changed list.
        return o -> updateDraftProgramsItems((ObservableList<ObjectiveViewModel>) o.getList());
    }

    private ListChangeListener<ObjectiveViewModel> buildFinishedListChangeListener() {
        // Refreshes the archived section from the changed list.
        return o -> updateFinishedProgramsItems((ObservableList<ObjectiveViewModel>) o.getList());
    }

    /**
     * Selects the program in every section list that contains it and is not already showing it
     * selected. It runs under lockUpdate, so no SelectedItemChangedEvent fires and selectedProgram
     * is left unchanged. Lists that do not contain it keep their current selection, and the search
     * list is not touched.
     */
    public void setSelectedProgramSilently(ObjectiveViewModel program) {
        lockUpdate = true;

        // containsValue checks the values of the selection map, so an item that is already
        // selected is not selected again.
        if (lstActive.getItems().contains(program) &&
            !lstActive.getSelectionModel().getSelection().containsValue(program)) {
            lstActive.getSelectionModel().replaceSelection(program);
        }

        if (lstDrafts.getItems().contains(program) &&
            !lstDrafts.getSelectionModel().getSelection().containsValue(program)) {
            lstDrafts.getSelectionModel().replaceSelection(program);
        }

        if (lstFinished.getItems().contains(program) &&
            !lstFinished.getSelectionModel().getSelection().containsValue(program)) {
            lstFinished.getSelectionModel().replaceSelection(program);
        }

        lockUpdate = false;
    }

    /**
     * Refilters all three sections from the current programs list under lockUpdate. This picks up
     * inputs the list listeners do not watch, such as a new selected terminal. It then reapplies
     * selectedProgram to whichever list now holds it.
     */
    public void refresh() {
        lockUpdate = true;
        updateActiveProgramsItems(programs.getValue());
        updateDraftProgramsItems(programs.getValue());
        updateFinishedProgramsItems(programs.getValue());
        lockUpdate = false;
        // Called after the flag is released because setSelectedProgramSilently sets and clears
        // lockUpdate itself.
        setSelectedProgramSilently(selectedProgram.getValue());
    }

    /**
     * Index 0 selects drafts, 1 active and 2 archived, following the order in which the toggles
     * were added. Any other number throws IndexOutOfBoundsException from List.get. While search is
     * on, the change takes effect but stays hidden until search ends.
     */
    public void selectSection(int number) {
        tglLibrarySections.selectToggle(tglLibrarySections.getToggles().get(number));
    }
}
