/*
 * Side-panel control that shows statistic view models in three switchable sections (personal,
 * shared and archived), plus a search view that replaces them while searchEnabled is true. Setting
 * the statistics property rebuilds each section's list. Each rebuild filters on status, and the
 * personal one also on the selected terminal's id, then sorts by that section's current sort
 * toggle; list change listeners on the assigned list repeat the rebuild on every change. A
 * selection in any list fires a SelectedItemChangedEvent on this control. Its handler stores the
 * item in selectedStatistic and clears the other section lists, while the lockUpdate flag
 * suppresses that event path whenever the control itself changes items or selections.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.cells.StatisticCellFactory;
import com.selnenia.goodmanagement.controls.cells.StatisticSearchCellFactory;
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
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.WeakListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Toggle;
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

public class StatisticsList extends StackPane
{
    /**
     * Terminal whose id the personal section matches against responsible ids. This class registers
     * no listener on it, so a new terminal reaches the personal list only at the next rebuild
     * (statistics replacement, source list change or refresh).
     */
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
    public Property<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }
    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.getValue();
    }
    public void setSelectedTerminal(ApplicationTerminal value) {
        // The value is applied later on the JavaFX application thread, so getSelectedTerminal
        // called right after this may still return the previous terminal, and a rebuild in the
        // same pass would filter with it.
        Platform.runLater(() -> {
            selectedTerminal.setValue(value);
        });
    }

    /**
     * Source list for every section and for the search view. Replacing it moves the list listeners
     * to the new list and rebuilds the three sections, while the search binding recomputes from
     * the same property.
     */
    private final Property<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>(null);
    public Property<ObservableList<StatisticViewModel>> statisticsProperty() {
        return statistics;
    }
    public ObservableList<StatisticViewModel> getStatistics() {
        return statistics.getValue();
    }
    public void setStatistics(ObservableList<StatisticViewModel> value) {
        statisticsProperty().setValue(value);
    }

    /**
     * Written by updateSelectedItem and the public setter; setSelectedStatisticSilently only
     * mirrors a value into list selections without writing it, and refresh reads it to restore
     * selection.
     */
    private final Property<StatisticViewModel> selectedStatistic = new SimpleObjectProperty<>(null);
    public Property<StatisticViewModel> selectedStatisticProperty() {
        return selectedStatistic;
    }
    public StatisticViewModel getSelectedStatistic() {
        return selectedStatistic.getValue();
    }
    public void setSelectedStatistic(StatisticViewModel value) {
        selectedStatisticProperty().setValue(value);
    }

    /**
     * When true the section selector and sections are hidden and the search view shown; turning it
     * off clears the query through the listener installed in initializeLayoutEvents.
     */
    private final BooleanProperty searchEnabled = new SimpleBooleanProperty(false);
    public BooleanProperty searchEnabledProperty() {
        return searchEnabled;
    }
    public boolean isSearchEnabled() {
        return searchEnabled.get();
    }
    public void setSearchEnabled(boolean value) {
        searchEnabledProperty().set(value);
    }

    /**
     * The order is required: initializeEvents binds and listens to controls that createControls
     * assigns to fields, so running it earlier would dereference null fields.
     */
    public StatisticsList() {
        initialize();
        createControls();
        initializeEvents();
    }

    private void initialize() {
        // requireNonNull turns a missing StatisticsList.css next to this class into a
        // NullPointerException at construction rather than an unstyled control.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("StatisticsList.css")).toExternalForm());
        getStyleClass().setAll("statistics-list");
    }

    private GridPane grdToggles;
    private StackPane stcSectionContent;
    private VBox vbxPersonal, vbxAll, vbxArchived, vbxSearch;
    private VBox vbxPersonalPane, vbxAllPane, vbxArchivedPane, vbxSearchPane;
    private ToggleGroup tglLibrarySections;
    private ToggleGroup tglPersonalGroup, tglAllGroup, tglArchivedGroup;
    private ToggleButton tglPersonal, tglAll, tglArchived;
    private ToggleButton tglPersonalSortByName, tglPersonalSortByTerminal;
    private ToggleButton tglAllSortByName, tglAllSortByTerminal;
    private ToggleButton tglArchivedSortByName, tglArchivedSortByTerminal;
    private MFXListView<StatisticViewModel> lstPersonal;
    private MFXListView<StatisticViewModel> lstAll;
    private MFXListView<StatisticViewModel> lstArchived;
    private MFXListView<StatisticViewModel> lstSearch;
    private MFXTextField txtSearch;

    private void createControls() {
        grdToggles = createSectionsSelector();

        stcSectionContent = createSectionsContent();

        vbxSearch = createSearchList();

        // The three parts stack vertically; the bindings in initializeLayoutEvents make either the
        // first two or only the search part visible and managed, so hidden parts take no space.
        VBox content = new VBox(grdToggles, stcSectionContent, vbxSearch);
        getChildren().add(content);
    }

    /**
     * Builds the one-row selector grid holding the three section toggles.
     */
    private GridPane createSectionsSelector() {
        var result = new GridPane();
        result.getRowConstraints().add(new RowConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(2).setFillWidth(true);

        // Three equal columns, one per section toggle, so each toggle stretched by setMaxWidth
        // fills a third of the width.
        result.getColumnConstraints().get(0).setPercentWidth(33.33);
        result.getColumnConstraints().get(1).setPercentWidth(33.33);
        result.getColumnConstraints().get(2).setPercentWidth(33.33);

        tglPersonal = createLibrarySectionToggle("ЛИЧНЫЕ", 0);
        tglAll = createLibrarySectionToggle( "ОБЩИЕ", 1);
        tglArchived = createLibrarySectionToggle("АРХИВНЫЕ", 2);

        tglLibrarySections = new ToggleGroup();
        tglLibrarySections.getToggles().addAll(tglPersonal, tglAll, tglArchived);
        // The shared section is selected before the listener is added, so the start-up choice
        // passes through no listener and the shared section is the one shown first.
        tglLibrarySections.selectToggle(tglAll);
        tglLibrarySections.selectedToggleProperty().addListener(weakLibrarySectionChangeListener);

        result.getChildren().addAll(tglPersonal, tglAll, tglArchived);
        return result;
    }

    /**
     * Strong reference kept in a field so the weak wrapper below stays valid for the control's
     * lifetime; the wrapper lets the toggle group hold it without keeping this control alive. The
     * other listeners below use the same field pair.
     */
    private final ChangeListener<Toggle> librarySectionChangeListener = buildLibrarySectionChangeListener();
    private final WeakChangeListener<Toggle> weakLibrarySectionChangeListener = new WeakChangeListener<>(librarySectionChangeListener);
    // Keeps one toggle always selected by restoring the previous one on deselection
    private ChangeListener<Toggle> buildLibrarySectionChangeListener() {
        return (observable, oldToggle, newToggle) -> {
            if (newToggle == null && oldToggle != null) tglLibrarySections.selectToggle(oldToggle);
        };
    }

    /**
     * Stacks the three sections in one StackPane that grows vertically; only the selected one is
     * visible and managed.
     */
    private StackPane createSectionsContent() {
        StackPane result = new StackPane();
        VBox.setVgrow(result, Priority.ALWAYS);

        vbxPersonal = createPersonalList();
        vbxAll = createAllList();
        vbxArchived = createArchivedList();

        result.getChildren().addAll(vbxPersonal, vbxAll, vbxArchived);
        return result;
    }

    /**
     * Builds a stretched toggle placed in the given grid column, 0 to 2; the caller adds it to the
     * group and to the grid.
     */
    private ToggleButton createLibrarySectionToggle(String text, int column) {
        var result = new ToggleButton(text);
        result.setMaxWidth(Double.MAX_VALUE);
        GridPane.setColumnIndex(result, column);
        result.getStyleClass().add("sort-toggle-button");
        return result;
    }

    /**
     * Builds the personal section: a sort bar with name and terminal toggles and a growing spacer,
     * above a pane with the list. The reselect listener is attached before the name toggle is
     * chosen, but the sorting listener only later in initializeDirectiveEvents, so this first
     * choice sorts nothing; the rebuild methods read the selected toggle themselves.
     */
    private VBox createPersonalList() {
        VBox result = new VBox();

        HBox hbxSort = new HBox();
        tglPersonalSortByName = new ToggleButton("По названию");
        tglPersonalSortByName.getStyleClass().add("general-sort-toggle");

        tglPersonalSortByTerminal = new ToggleButton("По посту");
        tglPersonalSortByTerminal.getStyleClass().add("general-sort-toggle");

        Pane freeSpace = new Pane();
        freeSpace.getStyleClass().add("sorting-pane");
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        tglPersonalGroup = new ToggleGroup();
        tglPersonalGroup.getToggles().addAll(
                tglPersonalSortByName,
                tglPersonalSortByTerminal);
        tglPersonalGroup.selectedToggleProperty().addListener(weakPersonalSectionChangeListener);
        tglPersonalGroup.selectToggle(tglPersonalSortByName);

        hbxSort.getChildren().addAll(tglPersonalSortByName, tglPersonalSortByTerminal, freeSpace);

        StackPane stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);
        vbxPersonalPane = createPersonalPane();
        stcContent.getChildren().addAll(
                vbxPersonalPane);

        result.getChildren().addAll(hbxSort, stcContent);
        return result;
    }

    /**
     * Same reselect rule as the section selector, applied to the personal sort toggles so one sort
     * order is always chosen.
     */
    private final ChangeListener<Toggle> personalSectionChangeListener = buildPersonalSectionChangeListener();
    private final WeakChangeListener<Toggle> weakPersonalSectionChangeListener = new WeakChangeListener<>(personalSectionChangeListener);
    private ChangeListener<Toggle> buildPersonalSectionChangeListener() {
        return (observable, oldToggle, newToggle) -> {
            if (newToggle == null && oldToggle != null) tglPersonalGroup.selectToggle(oldToggle);
        };
    }

    private VBox createPersonalPane() {
        VBox result = new VBox();

        lstPersonal = MFXListViewBuilder.buildDefaultListView();
        // The cell factory receives the list itself along with each item.
        lstPersonal.setCellFactory(t -> new StatisticCellFactory(lstPersonal, t));
        VBox.setVgrow(lstPersonal, Priority.ALWAYS);

        result.getChildren().add(lstPersonal);
        return result;
    }

    /**
     * Same layout as createPersonalList, for the shared section and its own toggle group.
     */
    private VBox createAllList() {
        VBox result = new VBox();

        HBox hbxSort = new HBox();
        tglAllSortByName = new ToggleButton("По названию");
        tglAllSortByName.getStyleClass().add("general-sort-toggle");

        tglAllSortByTerminal = new ToggleButton("По посту");
        tglAllSortByTerminal.getStyleClass().add("general-sort-toggle");

        Pane freeSpace = new Pane();
        freeSpace.getStyleClass().add("sorting-pane");
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        tglAllGroup = new ToggleGroup();
        tglAllGroup.getToggles().addAll(
                tglAllSortByName,
                tglAllSortByTerminal);
        tglAllGroup.selectedToggleProperty().addListener(weakAllSectionChangeListener);
        tglAllGroup.selectToggle(tglAllSortByName);

        hbxSort.getChildren().addAll(tglAllSortByName, tglAllSortByTerminal, freeSpace);

        StackPane stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);
        vbxAllPane = createAllPane();
        stcContent.getChildren().addAll(
                vbxAllPane);

        result.getChildren().addAll(hbxSort, stcContent);
        return result;
    }

    /**
     * Keeps one shared sort toggle selected by restoring the old one when the group reports null.
     */
    private final ChangeListener<Toggle> allSectionChangeListener = buildAllSectionChangeListener();
    private final WeakChangeListener<Toggle> weakAllSectionChangeListener = new WeakChangeListener<>(allSectionChangeListener);
    private ChangeListener<Toggle> buildAllSectionChangeListener() {
        return (observable, oldToggle, newToggle) -> {
            if (newToggle == null && oldToggle != null) tglAllGroup.selectToggle(oldToggle);
        };
    }

    private VBox createAllPane() {
        VBox result = new VBox();

        lstAll = MFXListViewBuilder.buildDefaultListView();
        lstAll.setCellFactory(t -> new StatisticCellFactory(lstAll, t));
        VBox.setVgrow(lstAll, Priority.ALWAYS);

        result.getChildren().add(lstAll);
        return result;
    }

    /**
     * Same layout as createPersonalList, for the archived section and its own toggle group.
     */
    private VBox createArchivedList() {
        VBox result = new VBox();

        HBox hbxSort = new HBox();
        tglArchivedSortByName = new ToggleButton("По названию");
        tglArchivedSortByName.getStyleClass().add("general-sort-toggle");

        tglArchivedSortByTerminal = new ToggleButton("По посту");
        tglArchivedSortByTerminal.getStyleClass().add("general-sort-toggle");

        Pane freeSpace = new Pane();
        freeSpace.getStyleClass().add("sorting-pane");
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        tglArchivedGroup = new ToggleGroup();
        tglArchivedGroup.getToggles().addAll(
                tglArchivedSortByName,
                tglArchivedSortByTerminal);
        tglArchivedGroup.selectedToggleProperty().addListener(weakArchivedSectionChangeListener);
        tglArchivedGroup.selectToggle(tglArchivedSortByName);

        hbxSort.getChildren().addAll(tglArchivedSortByName, tglArchivedSortByTerminal, freeSpace);

        StackPane stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);
        vbxArchivedPane = createArchivedPane();
        stcContent.getChildren().addAll(
                vbxArchivedPane);

        result.getChildren().addAll(hbxSort, stcContent);
        return result;
    }

    /**
     * Wraps the search pane in a growing stack so the search view fills the height the hidden
     * sections leave free.
     */
    private VBox createSearchList() {
        VBox result = new VBox();
        VBox.setVgrow(result, Priority.ALWAYS);

        StackPane stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);
        vbxSearchPane = createSearchPane();
        stcContent.getChildren().addAll(
                vbxSearchPane);

        result.getChildren().addAll(stcContent);
        return result;
    }

    /**
     * Builds the search bar, a query field with a search icon and a close button, above the search
     * result list.
     */
    private VBox createSearchPane() {
        VBox result = new VBox();

        IconNode iconSearch = new IconNode(GoogleMaterialDesignIcons.SEARCH);
        iconSearch.setIconSize(18.0);
        iconSearch.setFill(Theme.TEXT_MEDIUM());

        txtSearch = new MFXTextField();
        txtSearch.setFloatMode(FloatMode.DISABLED);
        txtSearch.setPromptText("Поиск");
        txtSearch.setLeadingIcon(iconSearch);
        HBox.setHgrow(txtSearch, Priority.ALWAYS);

        MaterialIcon closeIcon = new MaterialIcon(IconCode.CLOSE);
        closeIcon.setIconSize(18.0);
        closeIcon.setFill(Theme.TEXT_MEDIUM());
        var closeSearch = new MFXButton();
        closeSearch.setGraphic(closeIcon);
        closeSearch.setTooltip(new Tooltip("Закрыть поиск"));
        closeSearch.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Closing only flips searchEnabled; its listener clears the text, which in turn makes the
        // items binding below return an empty list.
        closeSearch.setOnAction(e -> setSearchEnabled(false));

        HBox searchBar = new HBox(txtSearch, closeSearch);
        searchBar.getStyleClass().add("search-bar");
        searchBar.setAlignment(Pos.CENTER_LEFT);

        lstSearch = MFXListViewBuilder.buildDefaultListView();
        lstSearch.setCellFactory(t -> new StatisticSearchCellFactory(lstSearch, t));
        // The binding recomputes when the statistics property is replaced or the query text
        // changes. A blank query gives an empty list, not all statistics. Otherwise it returns a
        // live filtered and sorted view over the current statistics: case-insensitive match on the
        // name or the responsible's name, ordered by status in reverse of its natural order, then
        // by name. Example: query "Ab" becomes "ab" and matches a statistic named "Table" or one
        // whose responsible is "Abram".
        lstSearch.itemsProperty().bind(Bindings.createObjectBinding(() -> {
            if (txtSearch.getText().isBlank()) {
                return FXCollections.observableArrayList();
            } else {
                String query = txtSearch.getText().toLowerCase();
                return getStatistics()
                        .filtered(x -> x.getName().toLowerCase().contains(query) ||
                                (x.getResponsible() != null && x.getResponsible().getName().toLowerCase().contains(query)))
                        .sorted(Comparator.comparing(StatisticViewModel::getStatus, Comparator.reverseOrder())
                                .thenComparing(StatisticViewModel::getName));
            }
        }, statisticsProperty(), txtSearch.textProperty()));

        VBox.setVgrow(lstSearch, Priority.ALWAYS);

        result.getChildren().addAll(searchBar, lstSearch);
        return result;
    }

    /**
     * Keeps one archived sort toggle selected, like the other two sort groups.
     */
    private final ChangeListener<Toggle> archivedSectionChangeListener = buildArchivedSectionChangeListener();
    private final WeakChangeListener<Toggle> weakArchivedSectionChangeListener = new WeakChangeListener<>(archivedSectionChangeListener);
    private ChangeListener<Toggle> buildArchivedSectionChangeListener() {
        return (observable, oldToggle, newToggle) -> {
            if (newToggle == null && oldToggle != null) tglArchivedGroup.selectToggle(oldToggle);
        };
    }

    private VBox createArchivedPane() {
        VBox result = new VBox();

        lstArchived = MFXListViewBuilder.buildDefaultListView();
        lstArchived.setCellFactory(t -> new StatisticCellFactory(lstArchived, t));
        VBox.setVgrow(lstArchived, Priority.ALWAYS);

        result.getChildren().add(lstArchived);
        return result;
    }

    /**
     * Layout bindings need only the controls; the directive listeners then hook data and
     * selection, after the initial sort toggles were already chosen.
     */
    private void initializeEvents() {
        initializeLayoutEvents();
        initializeDirectiveEvents();
    }

    private void initializeLayoutEvents() {
        // Each section is visible only while its toggle is selected, and managed follows visible
        // so the StackPane lays out only the shown section.
        vbxPersonal.visibleProperty().bind(tglPersonal.selectedProperty());
        vbxPersonal.managedProperty().bind(vbxPersonal.visibleProperty());
        vbxAll.visibleProperty().bind(tglAll.selectedProperty());
        vbxAll.managedProperty().bind(vbxAll.visibleProperty());
        vbxArchived.visibleProperty().bind(tglArchived.selectedProperty());
        vbxArchived.managedProperty().bind(vbxArchived.visibleProperty());

        // A list pane is shown while either of its sort toggles is selected; the reselect
        // listeners keep one selected, so after start-up the pane stays visible.
        vbxPersonalPane.visibleProperty().bind(tglPersonalSortByName.selectedProperty().or(tglPersonalSortByTerminal.selectedProperty()));
        vbxPersonalPane.managedProperty().bind(vbxPersonalPane.visibleProperty());
        vbxAllPane.visibleProperty().bind(tglAllSortByName.selectedProperty().or(tglAllSortByTerminal.selectedProperty()));
        vbxAllPane.managedProperty().bind(vbxAllPane.visibleProperty());
        vbxArchivedPane.visibleProperty().bind(tglArchivedSortByName.selectedProperty().or(tglArchivedSortByTerminal.selectedProperty()));
        vbxArchivedPane.managedProperty().bind(vbxArchivedPane.visibleProperty());

        // Search mode hides the selector and sections and shows the search view; all three
        // bindings read searchEnabled, so exactly one of the two groups is visible at a time.
        grdToggles.visibleProperty().bind(searchEnabled.not());
        grdToggles.managedProperty().bind(grdToggles.visibleProperty());
        stcSectionContent.visibleProperty().bind(searchEnabled.not());
        stcSectionContent.managedProperty().bind(stcSectionContent.visibleProperty());

        vbxSearch.visibleProperty().bind(searchEnabled);
        vbxSearch.managedProperty().bind(vbxSearch.visibleProperty());
        searchEnabled.addListener(wealSearchEnabledChangeListener);
    }

    private final ChangeListener<Boolean> searchEnabledChangeListener = buildSearchEnabledChangeListener();
    private final WeakChangeListener<Boolean> wealSearchEnabledChangeListener = new WeakChangeListener<>(searchEnabledChangeListener);
    /**
     * Turning search off clears the query, so a later reopen starts empty and the search list
     * drops its matches; turning it on moves focus into the field for typing.
     */
    private ChangeListener<Boolean> buildSearchEnabledChangeListener() {
        return (observable, oldValue, newValue) -> {
            if (!newValue) {
                txtSearch.clear();
            }
            if (newValue) {
                txtSearch.requestFocus();
            }
        };
    }

    /**
     * Wires the data path: list selections fire SelectedItemChangedEvent on this node, handled by
     * updateSelectedItem; replacing statistics rebuilds the sections; changing a sort toggle
     * re-sorts its section.
     */
    private void initializeDirectiveEvents() {
        setOnSelectedItemChanged(this::updateSelectedItem);
        statistics.addListener(weakStatisticsChangeListener);

        lstAll.getSelectionModel().selectionProperty().addListener(weakAllListSelectionChangeListener);
        lstPersonal.getSelectionModel().selectionProperty().addListener(weakPersonalListSelectionChangeListener);
        lstArchived.getSelectionModel().selectionProperty().addListener(weakArchivedListSelectionChangeListener);
        lstSearch.getSelectionModel().selectionProperty().addListener(weakSearchListSelectionChangeListener);

        // These sort listeners are added after the toggles were first selected in createControls,
        // so they react only to later changes.
        tglAllGroup.selectedToggleProperty().addListener(weakAllGroupToggleChangeListener);
        tglPersonalGroup.selectedToggleProperty().addListener(weakPersonalGroupToggleChangeListener);
        tglArchivedGroup.selectedToggleProperty().addListener(weakArchivedGroupToggleChangeListener);
    }

    private final ChangeListener<ObservableList<StatisticViewModel>> statisticsChangeListener = buildStatisticsChangeListener();
    private final WeakChangeListener<ObservableList<StatisticViewModel>> weakStatisticsChangeListener = new WeakChangeListener<>(statisticsChangeListener);
    /**
     * Rebuilds all three sections from the new list and moves each list listener off the old list,
     * so edits in a replaced list no longer reach this control.
     */
    private ChangeListener<ObservableList<StatisticViewModel>> buildStatisticsChangeListener() {
        return (observable, oldValue, newValue) -> {
            updatePersonalStatistics(oldValue, newValue);
            updateAllStatistics(oldValue, newValue);
            updateArchivedStatistics(oldValue, newValue);
        };
    }

    private final ChangeListener<ObservableMap<Integer, StatisticViewModel>> allListSelectionChangeListener = buildAllListSelectionChangeListener();
    private final WeakChangeListener<ObservableMap<Integer, StatisticViewModel>> weakAllListSelectionChangeListener = new WeakChangeListener<>(allListSelectionChangeListener);
    /**
     * Forwards a selection change in the shared list as an event carrying the list as sender and
     * the first entry of the selection map. It stays silent while lockUpdate is set, so internal
     * clears and re-sorts do not overwrite selectedStatistic.
     */
    private ChangeListener<ObservableMap<Integer, StatisticViewModel>> buildAllListSelectionChangeListener() {
        return (observable, oldValue, newValue) -> {
            if (!lockUpdate) fireEvent(new SelectedItemChangedEvent(lstAll, MapGetter.getFirstEntry(newValue)));
        };
    }

    private final ChangeListener<ObservableMap<Integer, StatisticViewModel>> personalListSelectionChangeListener = buildPersonalListSelectionChangeListener();
    private final WeakChangeListener<ObservableMap<Integer, StatisticViewModel>> weakPersonalListSelectionChangeListener = new WeakChangeListener<>(personalListSelectionChangeListener);
    /**
     * Same forwarding for the personal list.
     */
    private ChangeListener<ObservableMap<Integer, StatisticViewModel>> buildPersonalListSelectionChangeListener() {
        return (observable, oldValue, newValue) -> {
            if (!lockUpdate) fireEvent(new SelectedItemChangedEvent(lstPersonal, MapGetter.getFirstEntry(newValue)));
        };
    }

    private final ChangeListener<ObservableMap<Integer, StatisticViewModel>> archivedListSelectionChangeListener = buildArchivedListSelectionChangeListener();
    private final WeakChangeListener<ObservableMap<Integer, StatisticViewModel>> weakArchivedListSelectionChangeListener = new WeakChangeListener<>(archivedListSelectionChangeListener);
    /**
     * Same forwarding for the archived list.
     */
    private ChangeListener<ObservableMap<Integer, StatisticViewModel>> buildArchivedListSelectionChangeListener() {
        return (observable, oldValue, newValue) -> {
            if (!lockUpdate) fireEvent(new SelectedItemChangedEvent(lstArchived, MapGetter.getFirstEntry(newValue)));
        };
    }

    private final ChangeListener<ObservableMap<Integer, StatisticViewModel>> searchListSelectionChangeListener = buildSearchListSelectionChangeListener();
    private final WeakChangeListener<ObservableMap<Integer, StatisticViewModel>> weakSearchListSelectionChangeListener = new WeakChangeListener<>(searchListSelectionChangeListener);
    /**
     * Same forwarding for the search list; updateSelectedItem compares the sender with the three
     * section lists only, so a search selection clears the selection in all three of them.
     */
    private ChangeListener<ObservableMap<Integer, StatisticViewModel>> buildSearchListSelectionChangeListener() {
        return (observable, oldValue, newValue) -> {
            if (!lockUpdate) fireEvent(new SelectedItemChangedEvent(lstSearch, MapGetter.getFirstEntry(newValue)));
        };
    }

    private final ChangeListener<Toggle> allGroupToggleChangeListener = buildAllGroupToggleChangeListener();
    private final WeakChangeListener<Toggle> weakAllGroupToggleChangeListener = new WeakChangeListener<>(allGroupToggleChangeListener);
    /**
     * Re-sorts the shared section when its sort toggle changes. The selection is cleared first
     * under lockUpdate, so no event fires and selectedStatistic keeps its value. A null toggle,
     * seen while the group is being reselected, only clears the selection. The new SortedList
     * wraps the current items, so the order changes without refiltering.
     */
    private ChangeListener<Toggle> buildAllGroupToggleChangeListener() {
        return (observable, oldToggle, newToggle) -> {
            lockUpdate = true;
            lstAll.getSelectionModel().clearSelection();

            if (newToggle == tglAllSortByName) {
                lstAll.setItems(lstAll.getItems().sorted(Comparator.comparing(StatisticViewModel::getName)));
            } else if (newToggle == tglAllSortByTerminal) {
                lstAll.setItems(lstAll.getItems().sorted(terminalComparator()));
            }
            lockUpdate = false;
        };
    }

    private final ChangeListener<Toggle> personalGroupToggleChangeListener = buildPersonalGroupToggleChangeListener();
    private final WeakChangeListener<Toggle> weakPersonalGroupToggleChangeListener = new WeakChangeListener<>(personalGroupToggleChangeListener);
    /**
     * Same re-sort for the personal section, with the same lock around clearing its selection.
     */
    private ChangeListener<Toggle> buildPersonalGroupToggleChangeListener() {
        return (observable, oldToggle, newToggle) -> {
            lockUpdate = true;
            lstPersonal.getSelectionModel().clearSelection();

            if (newToggle == tglPersonalSortByName) {
                lstPersonal.setItems(lstPersonal.getItems().sorted(Comparator.comparing(StatisticViewModel::getName)));
            } else if (newToggle == tglPersonalSortByTerminal) {
                lstPersonal.setItems(lstPersonal.getItems().sorted(terminalComparator()));
            }
            lockUpdate = false;
        };
    }

    private final ChangeListener<Toggle> archivedGroupToggleChangeListener = buildArchivedGroupToggleChangeListener();
    private final WeakChangeListener<Toggle> weakArchivedGroupToggleChangeListener = new WeakChangeListener<>(archivedGroupToggleChangeListener);
    /**
     * Same re-sort for the archived section, with the same lock around clearing its selection.
     */
    private ChangeListener<Toggle> buildArchivedGroupToggleChangeListener() {
        return (observable, oldToggle, newToggle) -> {
            lockUpdate = true;
            lstArchived.getSelectionModel().clearSelection();

            if (newToggle == tglArchivedSortByName) {
                lstArchived.setItems(lstArchived.getItems().sorted(Comparator.comparing(StatisticViewModel::getName)));
            } else if (newToggle == tglArchivedSortByTerminal) {
                lstArchived.setItems(lstArchived.getItems().sorted(terminalComparator()));
            }
            lockUpdate = false;
        };
    }

    /**
     * Guard flag checked by the selection-forwarding listeners and by updateSelectedItem; each
     * method that sets it resets it to false before it returns.
     */
    private boolean lockUpdate = false;

    /**
     * Order used by the "by terminal" toggles: statistics without a responsible come first,
     * ordered by their own name, and the rest are ordered by the responsible's name. Example:
     * "Beta" and "Alpha" without responsible and "Gamma" with responsible "Ivan" sort as Alpha,
     * Beta, Gamma.
     */
    private Comparator<StatisticViewModel> terminalComparator() {
        return (o1, o2) -> {
            if (o1.getResponsible() == null && o2.getResponsible() == null) {
                return o1.getName().compareTo(o2.getName());
            } else if (o1.getResponsible() != null && o2.getResponsible() == null) {
                return 1;
            } else if (o1.getResponsible() == null && o2.getResponsible() != null) {
                return -1;
            } else {
                // Two statistics whose responsibles share a name compare as equal here; their own
                // names are not used to break the tie.
                return o1.getResponsible().getName().compareTo(o2.getResponsible().getName());
            }
        };
    }

    /**
     * Handles every SelectedItemChangedEvent: it stores the carried item and clears the selection
     * in the section lists other than the sender. The lock lets those clears, which fire the
     * selection listeners again, pass without raising new events.
     */
    private void updateSelectedItem(SelectedItemChangedEvent event) {
        if (lockUpdate) return;

        lockUpdate = true;

        selectedStatistic.setValue(event.getItem());
        if (lstPersonal != event.getSender()) lstPersonal.getSelectionModel().clearSelection();
        if (lstAll != event.getSender()) lstAll.getSelectionModel().clearSelection();
        if (lstArchived != event.getSender()) lstArchived.getSelectionModel().clearSelection();

        lockUpdate = false;
    }

    /**
     * Empties the personal list, detaches the personal-rebuilding list listener from the old list
     * and attaches it to the new one, so later changes in the source list refilter this section. A
     * null new list leaves the section empty.
     */
    private void updatePersonalStatistics(ObservableList<StatisticViewModel> oldValue, ObservableList<StatisticViewModel> newValue) {
        lstPersonal.setItems(FXCollections.observableArrayList());
        if (oldValue != null) oldValue.removeListener(weakAllListChangeListener);
        if (newValue == null) return;
        newValue.addListener(weakAllListChangeListener);
        updatePersonalStatisticsItems(newValue);
    }

    /**
     * Personal means Active statistics whose responsible has the same id as the selected terminal.
     * With no selected terminal the section is empty. The current sort toggle decides the order,
     * and the list is unsorted only if no
     * toggle is selected.
     */
    private void updatePersonalStatisticsItems(ObservableList<StatisticViewModel> newValue) {
        if (newValue == null) return;
        // Example: with the selected terminal's id 7, an Active statistic whose responsible has id
        // 7 is kept, while an Archived one with the same responsible, or any statistic without a
        // responsible, is dropped.
        List<StatisticViewModel> listItems = newValue.stream()
                .filter(x -> x.getResponsible() != null
                        && selectedTerminal.getValue() != null
                        && x.getResponsible().getId() == selectedTerminal.getValue().getId()
                        && x.getStatus() == StatisticStatus.Active)
                .collect(Collectors.toList());
        // The result is a new SortedList over a copy of the filtered items, so later source
        // changes reach this list only through another rebuild.
        if (tglPersonalGroup.getSelectedToggle() == tglPersonalSortByName) {
            lstPersonal.setItems(FXCollections.observableArrayList(listItems)
                    .sorted(Comparator.comparing(StatisticViewModel::getName)));
        } else if (tglPersonalGroup.getSelectedToggle() == tglPersonalSortByTerminal) {
            lstPersonal.setItems(FXCollections.observableArrayList(listItems)
                    .sorted(terminalComparator()));
        } else {
            lstPersonal.setItems(FXCollections.observableArrayList(listItems));
        }
    }

    /**
     * Same steps as updatePersonalStatistics for the shared section, with the listener that
     * rebuilds the shared items.
     */
    private void updateAllStatistics(ObservableList<StatisticViewModel> oldValue, ObservableList<StatisticViewModel> newValue) {
        lstAll.setItems(FXCollections.observableArrayList());
        if (oldValue != null) oldValue.removeListener(weakPersonalListChangeListener);
        if (newValue == null) return;
        newValue.addListener(weakPersonalListChangeListener);
        updateAllStatisticsList(newValue);
    }

    /**
     * Shared section: every Active statistic regardless of responsible. Example: of Active "A",
     * Archived "B" and Active "C", only A and C appear, ordered by the selected toggle.
     */
    private void updateAllStatisticsList(ObservableList<StatisticViewModel> newValue) {
        if (newValue == null) return;
        List<StatisticViewModel> listItems = newValue.stream()
                .filter(x -> x.getStatus() == StatisticStatus.Active)
                .collect(Collectors.toList());

        if (tglAllGroup.getSelectedToggle() == tglAllSortByName) {
            lstAll.setItems(FXCollections.observableArrayList(listItems)
                    .sorted(Comparator.comparing(StatisticViewModel::getName)));
        } else if (tglAllGroup.getSelectedToggle() == tglAllSortByTerminal) {
            lstAll.setItems(FXCollections.observableArrayList(listItems)
                    .sorted(terminalComparator()));
        } else {
            lstAll.setItems(FXCollections.observableArrayList(listItems));
        }
    }

    /**
     * Same steps as updatePersonalStatistics for the archived section and its listener.
     */
    private void updateArchivedStatistics(ObservableList<StatisticViewModel> oldValue, ObservableList<StatisticViewModel> newValue) {
        lstArchived.setItems(FXCollections.observableArrayList());
        if (oldValue != null) oldValue.removeListener(weakArchivedListChangeListener);
        if (newValue == null) return;
        newValue.addListener(weakArchivedListChangeListener);
        updateArchivedStatisticsItems(newValue);
    }

    /**
     * Archived section: only statistics with status Archived, with no terminal filter.
     */
    private void updateArchivedStatisticsItems(ObservableList<StatisticViewModel> newValue) {
        if (newValue == null) return;
        List<StatisticViewModel> listItems = newValue.stream()
                .filter(x -> x.getStatus() == StatisticStatus.Archived)
                .collect(Collectors.toList());
        if (tglArchivedGroup.getSelectedToggle() == tglArchivedSortByName) {
            lstArchived.setItems(FXCollections.observableArrayList(listItems)
                    .sorted(Comparator.comparing(StatisticViewModel::getName)));
        } else if (tglArchivedGroup.getSelectedToggle() == tglArchivedSortByTerminal) {
            lstArchived.setItems(FXCollections.observableArrayList(listItems)
                    .sorted(terminalComparator()));
        } else {
            lstArchived.setItems(FXCollections.observableArrayList(listItems));
        }
    }

    /**
     * Registered on this node for the statistic selection event type; the selection listeners call
     * fireEvent on this node, so their events reach this handler.
     */
    private void setOnSelectedItemChanged(EventHandler<? super SelectedItemChangedEvent> value) {
        addEventHandler(SelectedItemChangedEvent.STATISTIC_SELECTED_ITEM_CHANGED_EVENT_TYPE, value);
    }

    private final ListChangeListener<StatisticViewModel> personalListChangeListener = buildPersonalListChangeListener();
    private final WeakListChangeListener<StatisticViewModel> weakPersonalListChangeListener = new WeakListChangeListener<>(personalListChangeListener);
    /**
     * Any change in the source list rebuilds the shared section from the whole list; the cast
     * restores the element type that getList reports as a wildcard.
     */
    private ListChangeListener<StatisticViewModel> buildPersonalListChangeListener() {
        return o -> updateAllStatisticsList((ObservableList<StatisticViewModel>) o.getList());
    }

    private final ListChangeListener<StatisticViewModel> allListChangeListener = buildAllListChangeListener();
    private final WeakListChangeListener<StatisticViewModel> weakAllListChangeListener = new WeakListChangeListener<>(allListChangeListener);
    /**
     * Rebuilds the personal section from the whole source list on any change.
     */
    private ListChangeListener<StatisticViewModel> buildAllListChangeListener() {
        return o -> updatePersonalStatisticsItems((ObservableList<StatisticViewModel>) o.getList());
    }

    private final ListChangeListener<StatisticViewModel> archivedListChangeListener = buildArchivedListChangeListener();
    private final WeakListChangeListener<StatisticViewModel> weakArchivedListChangeListener = new WeakListChangeListener<>(archivedListChangeListener);
    /**
     * Rebuilds the archived section from the whole source list on any change.
     */
    private ListChangeListener<StatisticViewModel> buildArchivedListChangeListener() {
        return o -> updateArchivedStatisticsItems((ObservableList<StatisticViewModel>) o.getList());
    }

    /**
     * Mirrors a statistic into the selection of each section list that contains it, without
     * reporting it back: lockUpdate blocks the events, so selectedStatistic is not rewritten and
     * no other list is cleared. An active personal statistic is in both the personal and shared
     * lists and ends up selected in both. Lists already selecting it are left alone, and lists
     * without it keep their current selection.
     */
    public void setSelectedStatisticSilently(StatisticViewModel statistic) {
        lockUpdate = true;
        if (lstAll.getItems().contains(statistic) &&
                !lstAll.getSelectionModel().getSelection().containsValue(statistic))
        {
            lstAll.getSelectionModel().replaceSelection(statistic);
        }

        if (lstPersonal.getItems().contains(statistic) &&
                !lstPersonal.getSelectionModel().getSelection().containsValue(statistic))
        {
            lstPersonal.getSelectionModel().replaceSelection(statistic);
        }

        if (lstArchived.getItems().contains(statistic) &&
                !lstArchived.getSelectionModel().getSelection().containsValue(statistic))
        {
            lstArchived.getSelectionModel().replaceSelection(statistic);
        }

        lockUpdate = false;
    }

    /**
     * Rebuilds all sections from the current statistics and terminal with events locked, which
     * replaces each list's items, then reselects the stored selectedStatistic. The lock is
     * released first because setSelectedStatisticSilently sets and resets it itself.
     */
    public void refresh() {
        lockUpdate = true;

        updateAllStatisticsList(statistics.getValue());
        updatePersonalStatisticsItems(statistics.getValue());
        updateArchivedStatisticsItems(statistics.getValue());

        lockUpdate = false;
        setSelectedStatisticSilently(selectedStatistic.getValue());
    }

    /**
     * Index 0 selects personal, 1 shared and 2 archived, matching the order the toggles were
     * added; any other index throws IndexOutOfBoundsException from the toggle list.
     */
    public void selectSection(int number) {
        tglLibrarySections.selectToggle(tglLibrarySections.getToggles().get(number));
    }
}
