/*
 * Builds a JavaFX control that shows directive view models in three switchable sections (external,
 * local and drafts) and reports which directive the user picked. Callers supply three observable
 * lists through properties and read the pick from selectedDirective. When an external or local
 * list changes, the control builds a flat day list, which leaves out cancelled directives and is
 * sorted by the chosen toggle. It also builds a topic view: folder buttons per series, collection,
 * orders and cancelled directives, each opening a list of matching directives. A selection in any
 * of the five list views fires a SelectedItemChangedEvent on this node, whose handler stores the
 * item and clears the other views under the lockUpdate guard.
 */
package com.selnenia.goodmanagement.controls.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.DirectiveCellFactory;
import com.selnenia.goodmanagement.controls.enums.DirectiveCellFactoryType;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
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
import javafx.scene.paint.Color;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * Extends StackPane, so the single VBox built in createControls fills the whole control; the
 * stylesheet and root style class are applied in initialize.
 */
public class DirectiveList extends StackPane {

    /**
     * Null until a caller sets it; each new value goes to the drafts list view as the list object
     * itself, with no filtering or sorting (see updateDrafts).
     */
    private final Property<ObservableList<DirectiveViewModel>> draftDirectives =
            new SimpleObjectProperty<>(null);

    public Property<ObservableList<DirectiveViewModel>> draftDirectivesProperty() {
        return draftDirectives;
    }

    public ObservableList<DirectiveViewModel> getDraftDirectives() {
        return draftDirectives.getValue();
    }

    public void setDraftDirectives(final ObservableList<DirectiveViewModel> value) {
        draftDirectivesProperty().setValue(value);
    }

    /**
     * Setting a new list detaches the weak listener from the previous list, attaches it to the new
     * one and rebuilds the local day and topic views; a null value leaves the local day list
     * empty.
     */
    private final Property<ObservableList<DirectiveViewModel>> localDirectives =
            new SimpleObjectProperty<>(null);

    public Property<ObservableList<DirectiveViewModel>> localDirectivesProperty() {
        return localDirectives;
    }

    public ObservableList<DirectiveViewModel> getLocalDirectives() {
        return localDirectives.getValue();
    }

    public void setLocalDirectives(final ObservableList<DirectiveViewModel> value) {
        localDirectivesProperty().setValue(value);
    }

    /**
     * Handled like localDirectives but feeds the external day list and external topic view through
     * updateExternalDirectives.
     */
    private final Property<ObservableList<DirectiveViewModel>> externalDirectives =
            new SimpleObjectProperty<>(null);

    public Property<ObservableList<DirectiveViewModel>> externalDirectivesProperty() {
        return externalDirectives;
    }

    public ObservableList<DirectiveViewModel> getExternalDirectives() {
        return externalDirectives.getValue();
    }

    public void setExternalDirectives(final ObservableList<DirectiveViewModel> value) {
        externalDirectivesProperty().setValue(value);
    }

    /**
     * Written only by updateSelectedItem when some list view's selection changes; nothing listens
     * to it here, so setting it from outside selects no row in any list view.
     */
    private final Property<DirectiveViewModel> selectedDirective =
            new SimpleObjectProperty<>(null);

    public Property<DirectiveViewModel> selectedDirectiveProperty() {
        return selectedDirective;
    }

    public DirectiveViewModel getSelectedDirective() {
        return selectedDirective.getValue();
    }

    public void setSelectedDirective(final DirectiveViewModel value) {
        selectedDirectiveProperty().setValue(value);
    }

    /**
     * Section roots sharing one StackPane cell; bindings in initializeLayoutEvents show exactly
     * one of them, the one whose section toggle is selected.
     */
    private VBox vbxExternal;
    private VBox vbxLocal;
    private VBox vbxDrafts;

    /**
     * Day panes hold the flat sorted list and topic panes hold the folder buttons and per-topic
     * list; which pane of a section is visible follows that section's sort toggle.
     */
    private VBox vbxExternalDay;
    private VBox vbxExternalTopic;
    private VBox vbxLocalDay;
    private VBox vbxLocalTopic;

    /**
     * The container holds the topic buttons inside scrLocalTopicContainer; the display, hidden at
     * first, holds the header and list for one opened topic and covers the same StackPane cell.
     */
    private VBox vbxLocalTopicContainer;
    private VBox vbxLocalTopicDisplay;

    private VBox vbxExternalTopicContainer;
    private VBox vbxExternalTopicDisplay;

    private MFXScrollPane scrLocalTopicContainer;
    private MFXScrollPane scrExternalTopicContainer;

    private Label lblLocalTopicName;
    private Label lblExternalTopicName;

    /**
     * Each sort group holds the date, number and topic toggles of its section and is kept from
     * ending up with no selected toggle.
     */
    private ToggleGroup tglExternalGroup;
    private ToggleGroup tglLocalGroup;
    private ToggleButton tglExternal;
    private ToggleButton tglLocal;
    private ToggleButton tglDrafts;
    private ToggleButton tglExternalSortByDate;
    private ToggleButton tglExternalSortByNumber;
    private ToggleButton tglExternalSortByTopic;
    private ToggleButton tglExternalSortByAuthor;
    private ToggleButton tglLocalSortByDate;
    private ToggleButton tglLocalSortByNumber;
    private ToggleButton tglLocalSortByTopic;
    private ToggleButton tglLocalSortByAuthor;

    private MFXButton btnLocalTopicBack;
    private MFXButton btnExternalTopicBack;

    /**
     * Five list views; a selection in any one of them becomes selectedDirective and clears the
     * selection of the other four.
     */
    private MFXListView<DirectiveViewModel> lstExternalDay;
    private MFXListView<DirectiveViewModel> lstLocalDay;
    private MFXListView<DirectiveViewModel> lstDrafts;
    private MFXListView<DirectiveViewModel> lstLocalTopicDirectives;
    private MFXListView<DirectiveViewModel> lstExternalTopicDirectives;

    /**
     * The strong listeners live in fields so that the weak wrappers built from them stay valid as
     * long as this control exists; the observed lists hold only the wrappers. The lambdas run only
     * on list changes, after the constructor has built the controls they touch.
     */
    private final ListChangeListener<DirectiveViewModel> localListChangeListener = buildLocalListChangeListener();
    private final WeakListChangeListener<DirectiveViewModel> weakLocalListChangeListener =
            new WeakListChangeListener<>(localListChangeListener);

    private final ListChangeListener<DirectiveViewModel> externalListChangeListener = buildExternalListChangeListener();
    private final WeakListChangeListener<DirectiveViewModel> weakExternalListChangeListener =
            new WeakListChangeListener<>(externalListChangeListener);

    private final ListChangeListener<DirectiveViewModel> draftsListChangeListener = buildDraftListChangeListener();
    private final WeakListChangeListener<DirectiveViewModel> weakDraftsListChangeListener =
            new WeakListChangeListener<>(draftsListChangeListener);

    /**
     * True while updateSelectedItem clears the other list views; the selection listeners check it,
     * so that clearing fires no further SelectedItemChangedEvent that would overwrite
     * selectedDirective.
     */
    private boolean lockUpdate = false;

    /**
     * All change listeners on properties and toggle groups in this control are registered through
     * this manager rather than added to the observables directly.
     */
    private final WeakListenerManager listenerManager =
            new WeakListenerManager();

    /**
     * Order matters: createControls must create every toggle, pane and list view before
     * initializeEvents binds to them and adds listeners.
     */
    public DirectiveList() {
        initialize();
        createControls();
        initializeEvents();
    }

    private void initialize() {
        // requireNonNull makes a missing DirectiveList.css beside this class fail at construction
        // with a NullPointerException.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("DirectiveList.css")).toExternalForm());
        // setAll replaces any existing style classes, so directive-list is the only one on the
        // root.
        getStyleClass().setAll("directive-list");
    }

    private void createControls() {

        // Selector strip on top, section stack below; only the stack is given vertical growth (in
        // createSectionsContent).
        var grdSelector = createSectionsSelector();
        var stcContent = createSectionsContent();

        var content = new VBox(grdSelector, stcContent);

        getChildren().add(content);
    }

    private GridPane createSectionsSelector() {
        var result = new GridPane();

        // One row and three columns; fillWidth together with the toggles' unbounded max width
        // stretches each toggle across its column.
        result.getRowConstraints().add(new RowConstraints());

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(2).setFillWidth(true);

        // Three times 33.33 percent is 99.99 percent, so the three columns split the width almost
        // exactly evenly.
        result.getColumnConstraints().get(0).setPercentWidth(33.33);
        result.getColumnConstraints().get(1).setPercentWidth(33.33);
        result.getColumnConstraints().get(2).setPercentWidth(33.33);

        tglExternal = createLibrarySectionToggle("Общая", 0);
        tglLocal = createLibrarySectionToggle("Местная", 1);
        tglDrafts = createLibrarySectionToggle("Черновики", 2);

        var tglLibrarySections = new ToggleGroup();
        tglLibrarySections.getToggles().addAll(tglExternal, tglLocal, tglDrafts);
        // The local section is the one shown when the control first appears.
        tglLibrarySections.selectToggle(tglLocal);
        // keep one section always selected
        listenerManager.addChangeListener(tglLibrarySections.selectedToggleProperty(), (obs, ov, nv) -> {
            // A ToggleGroup lets the user click the selected toggle to deselect it, which sets
            // null; putting the old toggle back undoes that. Example: clicking tglLocal while it
            // is selected yields null, then this reselects tglLocal.
            if (nv == null && ov != null) {
                tglLibrarySections.selectToggle(ov);
            }
        });

        // Column indexes were set as GridPane constraints in createLibrarySectionToggle, so the
        // order of adding does not affect placement.
        result.getChildren().addAll(tglExternal, tglLocal, tglDrafts);

        return result;
    }

    private StackPane createSectionsContent() {
        var result = new StackPane();

        // Vgrow ALWAYS lets the section stack take all height the outer VBox has left after the
        // selector row.
        VBox.setVgrow(result, Priority.ALWAYS);

        vbxExternal = createExternalLibrarySection();
        vbxLocal = createLocalLibraryList();
        vbxDrafts = createDraftsLibraryList();

        // Hidden sections stay children of the stack; their managed binding to visible keeps them
        // out of layout.
        result.getChildren().addAll(vbxExternal, vbxLocal, vbxDrafts);

        return result;
    }

    @SuppressWarnings("SameParameterValue")
    private ToggleButton createLibrarySectionToggle(String text, int column) {
        var result = new ToggleButton(text);
        result.setMaxWidth(Double.MAX_VALUE);
        GridPane.setColumnIndex(result, column);

        result.getStyleClass().add("sort-toggle-button");
        return result;
    }

    private VBox createExternalLibrarySection() {
        var result = new VBox();

        var hbxSort = new HBox();
        tglExternalSortByDate = new ToggleButton("По дате");
        tglExternalSortByDate.getStyleClass().add("general-sort-toggle");
        tglExternalSortByNumber = new ToggleButton("По номеру");
        tglExternalSortByNumber.getStyleClass().add("general-sort-toggle");
        tglExternalSortByTopic = new ToggleButton("По теме");
        tglExternalSortByTopic.getStyleClass().add("general-sort-toggle");
        tglExternalSortByAuthor = new ToggleButton("По автору");
        tglExternalSortByAuthor.getStyleClass().add("general-sort-toggle");

        var freeSpace = new Pane();
        freeSpace.getStyleClass().add("sorting-pane");
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        // The listener below reselects the previous toggle when the selected one is clicked again,
        // so a sort mode is always chosen.
        tglExternalGroup = new ToggleGroup();
        tglExternalGroup.getToggles().addAll(tglExternalSortByDate, tglExternalSortByNumber, tglExternalSortByTopic);
        listenerManager.addChangeListener(tglExternalGroup.selectedToggleProperty(), (obs, ov, nv) -> {
            if (nv == null && ov != null) {
                tglExternalGroup.selectToggle(ov);
            }
        });
        // Number sort is the starting mode; updateExternalDirectivesItems reads the selected
        // toggle when data arrives, so the first list is sorted by number.
        tglExternalGroup.selectToggle(tglExternalSortByNumber);

        // freeSpace grows to take the rest of the row after the toggles.
        hbxSort.getChildren().addAll(tglExternalSortByDate, tglExternalSortByNumber, tglExternalSortByTopic, freeSpace);

        var stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);

        // Day and topic panes overlap in one StackPane; initializeLayoutEvents shows one of them
        // depending on the selected sort toggle.
        vbxExternalDay = createExternalDayPane();
        vbxExternalTopic = createExternalTopicPane();

        stcContent.getChildren().addAll(vbxExternalDay, vbxExternalTopic);

        result.getChildren().addAll(hbxSort, stcContent);

        return result;
    }

    private VBox createExternalDayPane() {
        var result = new VBox();

        // External cells use NUMBER_AND_ORGANIZATION, local cells use NUMBER_ONLY and draft cells
        // use NO_HEADER.
        lstExternalDay = MFXListViewBuilder.buildDefaultListView();
        lstExternalDay.setMaxWidth(Double.MAX_VALUE);
        lstExternalDay.setCellFactory(t -> new DirectiveCellFactory(lstExternalDay, t, DirectiveCellFactoryType.NUMBER_AND_ORGANIZATION));
        VBox.setVgrow(lstExternalDay, Priority.ALWAYS);

        result.getChildren().add(lstExternalDay);

        return result;
    }

    private VBox createExternalTopicPane() {
        var result = new VBox();

        var localStackPane = new StackPane();
        VBox.setVgrow(localStackPane, Priority.ALWAYS);

        // The scroll pane with topic buttons and the display panel overlap in localStackPane; the
        // load methods and the back button swap which one is visible.
        vbxExternalTopicContainer = new VBox();
        vbxExternalTopicContainer.setFillWidth(true);
        scrExternalTopicContainer = new MFXScrollPane();
        scrExternalTopicContainer.setFitToWidth(true);
        scrExternalTopicContainer.setContent(vbxExternalTopicContainer);

        vbxExternalTopicDisplay = new VBox();
        vbxExternalTopicDisplay.setVisible(false);
        vbxExternalTopicDisplay.setFillWidth(true);
        // With managed bound to visible, the hidden display takes no layout space.
        vbxExternalTopicDisplay.managedProperty().bind(vbxExternalTopicDisplay.visibleProperty());

        var header = new HBox();
        header.setFillHeight(true);
        header.getStyleClass().add("collection-header");
        header.setAlignment(Pos.CENTER_LEFT);
        header.setSpacing(5.0);

        var backIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_BACK);
        backIcon.setIconSize(18.0);
        backIcon.setFill(Color.BLACK);
        // Back shows the button list again; the per-topic list view keeps its items until another
        // topic is opened.
        btnExternalTopicBack = new MFXButton();
        btnExternalTopicBack.setGraphic(backIcon);
        btnExternalTopicBack.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        //noinspection Convert2MethodRef
        btnExternalTopicBack.setOnAction(event -> {
            scrExternalTopicContainer.setVisible(true);
            vbxExternalTopicDisplay.setVisible(false);
        });

        lblExternalTopicName = new Label();
        lblExternalTopicName.getStyleClass().add("collection-header-label");

        header.getChildren().addAll(btnExternalTopicBack, lblExternalTopicName);

        lstExternalTopicDirectives = MFXListViewBuilder.buildDefaultListView();
        lstExternalTopicDirectives.setCellFactory(t -> new DirectiveCellFactory(lstExternalTopicDirectives, t, DirectiveCellFactoryType.NUMBER_AND_ORGANIZATION));
        VBox.setVgrow(lstExternalTopicDirectives, Priority.ALWAYS);

        vbxExternalTopicDisplay.getChildren().addAll(header, lstExternalTopicDirectives);

        localStackPane.getChildren().addAll(scrExternalTopicContainer, vbxExternalTopicDisplay);

        result.getChildren().add(localStackPane);

        return result;
    }

    /**
     * Mirrors createExternalLibrarySection with the local toggles, group and panes, which
     * updateLocalDirectivesList and the local sort listener rely on.
     */
    private VBox createLocalLibraryList() {
        var result = new VBox();

        var hbxSort = new HBox();
        tglLocalSortByDate = new ToggleButton("По дате");
        tglLocalSortByDate.getStyleClass().add("general-sort-toggle");
        tglLocalSortByNumber = new ToggleButton("По номеру");
        tglLocalSortByNumber.getStyleClass().add("general-sort-toggle");
        tglLocalSortByTopic = new ToggleButton("По теме");
        tglLocalSortByTopic.getStyleClass().add("general-sort-toggle");
        tglLocalSortByAuthor = new ToggleButton("По автору");
        tglLocalSortByAuthor.getStyleClass().add("general-sort-toggle");

        var freeSpace = new Pane();
        freeSpace.getStyleClass().add("sorting-pane");
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        tglLocalGroup = new ToggleGroup();
        tglLocalGroup.getToggles().addAll(tglLocalSortByDate, tglLocalSortByNumber, tglLocalSortByTopic);
        listenerManager.addChangeListener(tglLocalGroup.selectedToggleProperty(), (obs, ov, nv) -> {
            if (nv == null && ov != null) {
                tglLocalGroup.selectToggle(ov);
            }
        });
        // As in the external section, number sort is the starting mode read when the first local
        // list arrives.
        tglLocalGroup.selectToggle(tglLocalSortByNumber);

        hbxSort.getChildren().addAll(tglLocalSortByDate, tglLocalSortByNumber, tglLocalSortByTopic, freeSpace);

        var stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);

        vbxLocalDay = createLocalDayPane();
        vbxLocalTopic = createLocalTopicPane();

        stcContent.getChildren().addAll(vbxLocalDay, vbxLocalTopic);

        result.getChildren().addAll(hbxSort, stcContent);

        return result;
    }

    /**
     * The single list view fills the pane's height through Vgrow.
     */
    private VBox createLocalDayPane() {
        var result = new VBox();

        lstLocalDay = MFXListViewBuilder.buildDefaultListView();
        lstLocalDay.setCellFactory(t -> new DirectiveCellFactory(lstLocalDay, t, DirectiveCellFactoryType.NUMBER_ONLY));
        VBox.setVgrow(lstLocalDay, Priority.ALWAYS);

        result.getChildren().add(lstLocalDay);

        return result;
    }

    /**
     * Same structure as createExternalTopicPane, filling the local fields that
     * updateLocalDirectivesList passes to updateDirectivesByTopic.
     */
    private VBox createLocalTopicPane() {
        var result = new VBox();

        var localStackPane = new StackPane();
        VBox.setVgrow(localStackPane, Priority.ALWAYS);

        vbxLocalTopicContainer = new VBox();
        vbxLocalTopicContainer.setFillWidth(true);
        scrLocalTopicContainer = new MFXScrollPane();
        scrLocalTopicContainer.setFitToWidth(true);
        scrLocalTopicContainer.setContent(vbxLocalTopicContainer);

        vbxLocalTopicDisplay = new VBox();
        vbxLocalTopicDisplay.setVisible(false);
        vbxLocalTopicDisplay.setFillWidth(true);
        vbxLocalTopicDisplay.managedProperty().bind(vbxLocalTopicDisplay.visibleProperty());

        var header = new HBox();
        header.setFillHeight(true);
        header.getStyleClass().add("collection-header");
        header.setAlignment(Pos.CENTER_LEFT);
        header.setSpacing(5.0);

        var backIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_BACK);
        backIcon.setIconSize(18.0);
        backIcon.setFill(Color.BLACK);
        btnLocalTopicBack = new MFXButton();
        btnLocalTopicBack.setGraphic(backIcon);
        btnLocalTopicBack.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        //noinspection Convert2MethodRef
        btnLocalTopicBack.setOnAction(event -> {
            scrLocalTopicContainer.setVisible(true);
            vbxLocalTopicDisplay.setVisible(false);
        });

        lblLocalTopicName = new Label();
        lblLocalTopicName.getStyleClass().add("collection-header-label");

        header.getChildren().addAll(btnLocalTopicBack, lblLocalTopicName);

        lstLocalTopicDirectives = MFXListViewBuilder.buildDefaultListView();
        lstLocalTopicDirectives.setCellFactory(t -> new DirectiveCellFactory(lstLocalTopicDirectives, t, DirectiveCellFactoryType.NUMBER_ONLY));
        VBox.setVgrow(lstLocalTopicDirectives, Priority.ALWAYS);

        vbxLocalTopicDisplay.getChildren().addAll(header, lstLocalTopicDirectives);

        localStackPane.getChildren().addAll(scrLocalTopicContainer, vbxLocalTopicDisplay);

        result.getChildren().add(localStackPane);

        return result;
    }

    /**
     * The drafts section has only a list view, with no sort toggles and no topic view.
     */
    private VBox createDraftsLibraryList() {
        var result = new VBox();

        lstDrafts = MFXListViewBuilder.buildDefaultListView();
        lstDrafts.setCellFactory(t -> new DirectiveCellFactory(lstDrafts, t, DirectiveCellFactoryType.NO_HEADER));
        VBox.setVgrow(lstDrafts, Priority.ALWAYS);

        result.getChildren().add(lstDrafts);

        return result;
    }

    /**
     * Layout bindings come first, then data and selection listeners; both need every control built
     * by createControls.
     */
    private void initializeEvents() {
        initializeLayoutEvents();
        initializeDirectiveEvents();
    }

    private void initializeLayoutEvents() {
        // Section visibility follows the section toggles, and since that group always has one
        // selected, exactly one section is shown.
        vbxExternal.visibleProperty().bind(tglExternal.selectedProperty());
        vbxExternal.managedProperty().bind(vbxExternal.visibleProperty());

        vbxLocal.visibleProperty().bind(tglLocal.selectedProperty());
        vbxLocal.managedProperty().bind(vbxLocal.visibleProperty());

        vbxDrafts.visibleProperty().bind(tglDrafts.selectedProperty());
        vbxDrafts.managedProperty().bind(vbxDrafts.visibleProperty());

        // The day pane shows for date, number or author sort and the topic pane for topic sort, so
        // the two panes swap as the selected sort toggle moves.
        vbxExternalDay.visibleProperty().bind(tglExternalSortByDate.selectedProperty().or(tglExternalSortByNumber.selectedProperty().or(tglExternalSortByAuthor.selectedProperty())));
        vbxExternalDay.managedProperty().bind(vbxExternalDay.visibleProperty());

        vbxExternalTopic.visibleProperty().bind(tglExternalSortByTopic.selectedProperty());
        vbxExternalTopic.managedProperty().bind(vbxExternalTopic.visibleProperty());

        vbxLocalDay.visibleProperty().bind(tglLocalSortByDate.selectedProperty().or(tglLocalSortByNumber.selectedProperty().or(tglLocalSortByAuthor.selectedProperty())));
        vbxLocalDay.managedProperty().bind(vbxLocalDay.visibleProperty());

        vbxLocalTopic.visibleProperty().bind(tglLocalSortByTopic.selectedProperty());
        vbxLocalTopic.managedProperty().bind(vbxLocalTopic.visibleProperty());
    }

    private void initializeDirectiveEvents() {

        // The control handles its own event: the selection listeners below fire
        // SelectedItemChangedEvent on this node, and this handler applies it; parent nodes on the
        // dispatch chain can handle the same event.
        setOnSelectedItemChanged(event -> updateSelectedItem((SelectedItemChangedEvent) event));

        // The three data listeners run only when the property gets a value it does not consider
        // equal to the old one; refresh rebuilds without such a change.
        listenerManager.addChangeListener(externalDirectives, (obs, ov, nv) ->
                updateExternalDirectives(ov, nv));

        listenerManager.addChangeListener(localDirectives, (obs, ov, nv) ->
                updateLocalDirectives(ov, nv));

        listenerManager.addChangeListener(draftDirectives, (obs, ov, nv) ->
                updateDrafts(ov, nv));

        // Ignored while lockUpdate is set, so the clearing done in updateSelectedItem does not
        // re-enter; the list view passed as sender tells the handler which list to leave alone.
        listenerManager.addChangeListener(lstExternalDay.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            if (!lockUpdate)
                fireEvent(new SelectedItemChangedEvent(lstExternalDay, MapGetter.getFirstEntry(nv)));
        });

        listenerManager.addChangeListener(lstLocalDay.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            if (!lockUpdate)
                fireEvent(new SelectedItemChangedEvent(lstLocalDay, MapGetter.getFirstEntry(nv)));
        });

        listenerManager.addChangeListener(lstDrafts.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            if (!lockUpdate)
                fireEvent(new SelectedItemChangedEvent(lstDrafts, MapGetter.getFirstEntry(nv)));
        });

        listenerManager.addChangeListener(lstExternalTopicDirectives.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            if (!lockUpdate)
                fireEvent(new SelectedItemChangedEvent(lstExternalTopicDirectives, MapGetter.getFirstEntry(nv)));
        });

        listenerManager.addChangeListener(lstLocalTopicDirectives.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            if (!lockUpdate)
                fireEvent(new SelectedItemChangedEvent(lstLocalTopicDirectives, MapGetter.getFirstEntry(nv)));
        });

        // Re-sorts the items currently shown in lstLocalDay by wrapping them in a new sorted view.
        // Example: moving from number to date orders the same directives by getFrom. The topic
        // toggle has no branch, so the day list keeps its previous order while the topic pane is
        // shown.
        listenerManager.addChangeListener(tglLocalGroup.selectedToggleProperty(), (obs, ov, nv) -> {
            if (nv == tglLocalSortByDate)
                lstLocalDay.setItems(lstLocalDay.getItems().sorted(Comparator.comparing(DirectiveViewModel::getFrom)));
            else if (nv == tglLocalSortByNumber)
                lstLocalDay.setItems(lstLocalDay.getItems().sorted(Comparator.nullsLast(numberComparator())));
            else if (nv == tglLocalSortByAuthor)
                lstLocalDay.setItems(lstLocalDay.getItems().sorted(Comparator.nullsLast(authorComparator())));
        });

        // Same re-sorting for the external day list, driven by the external sort group.
        listenerManager.addChangeListener(tglExternalGroup.selectedToggleProperty(), (obs, ov, nv) -> {
            if (nv == tglExternalSortByDate)
                lstExternalDay.setItems(lstExternalDay.getItems().sorted(Comparator.comparing(DirectiveViewModel::getFrom)));
            else if (nv == tglExternalSortByNumber)
                lstExternalDay.setItems(lstExternalDay.getItems().sorted(Comparator.nullsLast(numberComparator())));
            else if (nv == tglExternalSortByAuthor)
                lstExternalDay.setItems(lstExternalDay.getItems().sorted(Comparator.nullsLast(authorComparator())));
        });
    }

    /**
     * Orders by type first, and only directives of equal type are compared by number. It needs
     * non-null type and number on each directive; the nullsLast wrapper at the call sites only
     * puts null list entries last.
     */
    private Comparator<DirectiveViewModel> numberComparator() {
        return (o1, o2) -> {
            if(o1.getType().compareTo(o2.getType()) != 0) {
                return o1.getType().compareTo(o2.getType());
            }
            return o1.getNumber().compareTo(o2.getNumber());
        };
    }

    /**
     * Directives without a creator come before those with one, and among themselves are ordered by
     * title; when both have creators, creator names decide. Example: titles B and A with no
     * creators give A then B; a missing creator against any named one gives -1.
     */
    private Comparator<DirectiveViewModel> authorComparator() {
        return (o1, o2) -> {
            if(o1.getCreator() == null && o2.getCreator() == null) {
                return o1.getTitle().compareTo(o2.getTitle());
            } else if (o1.getCreator() == null) {
                return -1;
            } else if (o2.getCreator() == null) {
                return 1;
            }
            return o1.getCreator().getName().compareTo(o2.getCreator().getName());
        };
    }

    /**
     * Applies a selection event: stores the item and clears every other list view, so at most one
     * list view shows a selected row.
     */
    private void updateSelectedItem(SelectedItemChangedEvent event) {

        if (lockUpdate)
            return;

        // Set before the clearSelection calls, because each of them triggers that list's selection
        // listener; reset afterwards so later user selections are handled again.
        lockUpdate = true;

        selectedDirective.setValue(event.getItem());

        // The sender is compared by identity, so only the list view that raised the event keeps
        // its selection.
        if (lstExternalDay != event.getSender())
            lstExternalDay.getSelectionModel().clearSelection();

        if (lstLocalDay != event.getSender())
            lstLocalDay.getSelectionModel().clearSelection();

        if (lstDrafts != event.getSender())
            lstDrafts.getSelectionModel().clearSelection();

        if (lstExternalTopicDirectives != event.getSender())
            lstExternalTopicDirectives.getSelectionModel().clearSelection();

        if (lstLocalTopicDirectives != event.getSender())
            lstLocalTopicDirectives.getSelectionModel().clearSelection();

        lockUpdate = false;
    }

    /**
     * Empties the day list first, so a null new value leaves it blank. The old list's listener is
     * removed before the new one is added; when refresh passes the same list as both values, this
     * keeps exactly one registration.
     */
    private void updateExternalDirectives(ObservableList<DirectiveViewModel> oldValue, ObservableList<DirectiveViewModel> newValue) {

        lstExternalDay.setItems(FXCollections.observableArrayList());

        if (oldValue != null) {
            oldValue.removeListener(weakExternalListChangeListener);
        }

        if (newValue == null) {
            return;
        }

        newValue.addListener(weakExternalListChangeListener);

        updateExternalDirectivesItems(newValue);
    }

    private void updateExternalDirectivesItems(ObservableList<DirectiveViewModel> newValue) {
        // Cancelled directives are left out of the day list but still reach the topic view, where
        // the cancelled button lists them.
        var listItems = newValue.stream().filter(x -> x.getStatus() != DirectiveStatus.Cancelled).collect(Collectors.toList());

        // The sort follows the current toggle; with the topic toggle selected the filtered list
        // stays in source order.
        if (tglExternalGroup.getSelectedToggle() == tglExternalSortByDate)
            lstExternalDay.setItems(FXCollections.observableArrayList(listItems).sorted(Comparator.comparing(DirectiveViewModel::getFrom)));
        else if (tglExternalGroup.getSelectedToggle() == tglExternalSortByNumber)
            lstExternalDay.setItems(FXCollections.observableArrayList(listItems).sorted(Comparator.nullsLast(numberComparator())));
        else if (tglExternalGroup.getSelectedToggle() == tglExternalSortByAuthor)
            lstExternalDay.setItems(FXCollections.observableArrayList(listItems).sorted(Comparator.nullsLast(authorComparator())));
        else
            lstExternalDay.setItems(FXCollections.observableArrayList(listItems));


        // The topic buttons are rebuilt from the full list, cancelled directives included.
        updateDirectivesByTopic(newValue, vbxExternalTopicContainer, vbxExternalTopicDisplay, lstExternalTopicDirectives, lblExternalTopicName, scrExternalTopicContainer);
    }

    /**
     * Same steps as updateExternalDirectives for the local list, its weak listener and the local
     * day list.
     */
    private void updateLocalDirectives(ObservableList<DirectiveViewModel> oldValue, ObservableList<DirectiveViewModel> newValue) {

        lstLocalDay.setItems(FXCollections.observableArrayList());

        if (oldValue != null) {
            oldValue.removeListener(weakLocalListChangeListener);
        }

        if (newValue == null) {
            return;
        }

        newValue.addListener(weakLocalListChangeListener);

        updateLocalDirectivesList(newValue);
    }

    /**
     * Same filtering and sorting as updateExternalDirectivesItems, applied to the local list view,
     * toggles and topic controls.
     */
    private void updateLocalDirectivesList(ObservableList<DirectiveViewModel> newValue) {
        var listItems = newValue.stream().filter(x -> x.getStatus() != DirectiveStatus.Cancelled).collect(Collectors.toList());

        if (tglLocalGroup.getSelectedToggle() == tglLocalSortByDate)
            lstLocalDay.setItems(FXCollections.observableArrayList(listItems).sorted(Comparator.comparing(DirectiveViewModel::getFrom)));
        else if (tglLocalGroup.getSelectedToggle() == tglLocalSortByNumber)
            lstLocalDay.setItems(FXCollections.observableArrayList(listItems).sorted(Comparator.nullsLast(numberComparator())));
        else if (tglLocalGroup.getSelectedToggle() == tglLocalSortByAuthor)
            lstLocalDay.setItems(FXCollections.observableArrayList(listItems).sorted(Comparator.nullsLast(authorComparator())));
        else
            lstLocalDay.setItems(FXCollections.observableArrayList(listItems));

        updateDirectivesByTopic(newValue, vbxLocalTopicContainer, vbxLocalTopicDisplay, lstLocalTopicDirectives, lblLocalTopicName, scrLocalTopicContainer);
    }

    /**
     * Rebuilds the button column: one button per distinct series, then one per distinct
     * collection, then the orders and cancelled buttons. Example: directives with series ids 1, 1
     * and 2, one of which also lists collection 5, give buttons for 1, 2, 5, then orders, then
     * cancelled.
     */
    private void updateDirectivesByTopic(ObservableList<DirectiveViewModel> value,
                                         VBox container, VBox display, MFXListView<DirectiveViewModel> listView, Label lblName, ScrollPane scrollPane) {
        container.getChildren().clear();

        // distinctByKey drops null series, so directives without a series add no button; for each
        // series id the first directive's view model is the one used.
        List<OrgpolicyCollectionViewModel> series = value.stream().map(DirectiveViewModel::getSeries).filter(distinctByKey(OrgpolicyCollectionViewModel::getId)).collect(Collectors.toList());

        // Null collection lists are skipped while flattening.
        List<OrgpolicyCollectionViewModel> collections = new ArrayList<>();
        for (var directive : value) {
            if (directive.getCollections() != null)
                collections.addAll(directive.getCollections());
        }

        // Deduplicated with a separate seen-set from the series step, so an id that appears both
        // as a series and as a collection yields two buttons.
        collections = collections.stream().filter(distinctByKey(OrgpolicyCollectionViewModel::getId)).collect(Collectors.toList());

        for (var item : series) {
            container.getChildren().add(buildTopicButton(item, value, display, listView, lblName, scrollPane));
        }

        for (var item : collections) {
            container.getChildren().add(buildTopicButton(item, value, display, listView, lblName, scrollPane));
        }

        // These two buttons always come last, and they are the only ones when the list holds no
        // series or collections.
        container.getChildren().add(buildTopicOrderButton(value, display, listView, lblName, scrollPane));
        container.getChildren().add(buildCancelledButton(value, display, listView, lblName, scrollPane));
    }

    /**
     * The click action and the type caption both depend on collection.getType(); a type other than
     * Series or Compilation leaves the button with no action and an empty caption. The handler
     * keeps the list passed in and filters its contents at click time.
     */
    private MFXButton buildTopicButton(OrgpolicyCollectionViewModel collection,
                                       ObservableList<DirectiveViewModel> directives,
                                       VBox display, MFXListView<DirectiveViewModel> listView, Label lblName, ScrollPane scrollPane) {
        var result = new MFXButton();
        result.getStyleClass().add("topic-button");
        result.setMaxWidth(Double.MAX_VALUE);
        // GRAPHIC_ONLY because all text sits in the HBox set as the graphic below.
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        switch (collection.getType()) {
            case Series -> //noinspection Convert2MethodRef
                    result.setOnAction(event -> loadTopicCollection(collection, directives, display, listView, lblName, scrollPane, OrgpolicyCollectionType.Series));
            case Compilation -> //noinspection Convert2MethodRef
                    result.setOnAction(event -> loadTopicCollection(collection, directives, display, listView, lblName, scrollPane, OrgpolicyCollectionType.Compilation));
        }

        var content = new HBox();
        content.setPadding(new Insets(5.0, 0.0, 5.0, 5.0));
        content.setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(7.0);

        var description = new VBox();
        description.setFillWidth(true);
        description.setAlignment(Pos.CENTER_LEFT);
        description.setSpacing(3.0);
        HBox.setHgrow(description, Priority.ALWAYS);

        var type = new Label();
        // Caption and name turn white while the button is hovered and use theme colors otherwise;
        // the bindings recompute on each hover change.
        type.textFillProperty().bind(Bindings.createObjectBinding(
                () -> result.isHover() ? Color.WHITE : Theme.TEXT_MEDIUM(),
                result.hoverProperty()));

        switch (collection.getType()) {
            case Series -> type.setText("Серия");
            case Compilation -> type.setText("Подборка");
        }

        var name = new Label(collection.getName());
        name.textFillProperty().bind(Bindings.createObjectBinding(
                () -> result.isHover() ? Color.WHITE : Theme.TEXT_HIGH(),
                result.hoverProperty()));
        description.getChildren().addAll(type, name);

        // The binding below replaces this fill at once: black when not hovered, white when
        // hovered.
        var folderIcon = new IconNode(GoogleMaterialDesignIcons.FOLDER_OPEN);
        folderIcon.setIconSize(26.0);
        folderIcon.setFill(Color.BLACK);
        folderIcon.fillProperty().bind(Bindings.createObjectBinding(
                () -> result.isHover() ? Color.WHITE : Color.BLACK,
                result.hoverProperty()));

        content.getChildren().addAll(folderIcon, description);
        result.setGraphic(content);

        return result;
    }

    /**
     * Same look as a topic button but without a type caption; clicking lists the directives of
     * type Order through loadTopicOrders.
     */
    private MFXButton buildTopicOrderButton(ObservableList<DirectiveViewModel> directives,
                                       VBox display, MFXListView<DirectiveViewModel> listView,
                                       Label lblName, ScrollPane scrollPane) {
        var result = new MFXButton();
        result.getStyleClass().add("topic-button");
        result.setMaxWidth(Double.MAX_VALUE);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        //noinspection Convert2MethodRef
        result.setOnAction(event -> loadTopicOrders(directives, display, listView, lblName, scrollPane));

        var content = new HBox();
        content.setPadding(new Insets(5.0, 0.0, 5.0, 5.0));
        content.setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(7.0);

        var description = new VBox();
        description.setFillWidth(true);
        description.setAlignment(Pos.CENTER_LEFT);
        description.setSpacing(3.0);
        HBox.setHgrow(description, Priority.ALWAYS);

        var name = new Label("Распоряжения");
        name.textFillProperty().bind(Bindings.createObjectBinding(
                () -> result.isHover() ? Color.WHITE : Theme.TEXT_HIGH(),
                result.hoverProperty()));
        description.getChildren().addAll(name);

        var folderIcon = new IconNode(GoogleMaterialDesignIcons.FOLDER_OPEN);
        folderIcon.setIconSize(26.0);
        folderIcon.setFill(Color.BLACK);
        folderIcon.fillProperty().bind(Bindings.createObjectBinding(
                () -> result.isHover() ? Color.WHITE : Color.BLACK,
                result.hoverProperty()));

        content.getChildren().addAll(folderIcon, description);
        result.setGraphic(content);

        return result;
    }


    /**
     * Same look as the orders button; clicking lists every directive with status Cancelled from
     * the kept list through loadCancelled.
     */
    private MFXButton buildCancelledButton(ObservableList<DirectiveViewModel> directives,
                                       VBox display, MFXListView<DirectiveViewModel> listView,
                                       Label lblName, ScrollPane scrollPane) {
        var result = new MFXButton();
        result.getStyleClass().add("topic-button");
        result.setMaxWidth(Double.MAX_VALUE);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        //noinspection Convert2MethodRef
        result.setOnAction(event -> loadCancelled(directives, display, listView, lblName, scrollPane));

        var content = new HBox();
        content.setPadding(new Insets(5.0, 0.0, 5.0, 5.0));
        content.setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(7.0);

        var description = new VBox();
        description.setFillWidth(true);
        description.setAlignment(Pos.CENTER_LEFT);
        description.setSpacing(3.0);
        HBox.setHgrow(description, Priority.ALWAYS);

        var name = new Label("Отменённые");
        name.textFillProperty().bind(Bindings.createObjectBinding(
                () -> result.isHover() ? Color.WHITE : Theme.TEXT_HIGH(),
                result.hoverProperty()));
        description.getChildren().addAll(name);

        var folderIcon = new IconNode(GoogleMaterialDesignIcons.FOLDER_OPEN);
        folderIcon.setIconSize(26.0);
        folderIcon.setFill(Color.BLACK);
        folderIcon.fillProperty().bind(Bindings.createObjectBinding(
                () -> result.isHover() ? Color.WHITE : Color.BLACK,
                result.hoverProperty()));

        content.getChildren().addAll(folderIcon, description);
        result.setGraphic(content);

        return result;
    }

    /**
     * Series picks directives whose series id equals the collection id, ordered by getOrdinal, and
     * skips directives without a series; Compilation picks directives whose collections include
     * the id, in source order. The method then fills the header and list, swaps the scroll pane
     * for the display and moves focus to the header label.
     */
    private void loadTopicCollection(OrgpolicyCollectionViewModel collection,
                                          ObservableList<DirectiveViewModel> directivesSource,
                                          VBox display, MFXListView<DirectiveViewModel> listView,
                                          Label lblName, ScrollPane scrollPane,
                                          OrgpolicyCollectionType type) {
        List<DirectiveViewModel> directives = null;
        switch (type) {
            case Series -> directives = directivesSource.stream().filter(x -> x.getSeries() != null && x.getSeries().getId() == collection.getId()).sorted(Comparator.comparing(DirectiveViewModel::getOrdinal)).collect(Collectors.toList());
            case Compilation -> directives = directivesSource.stream().filter(containsCollection(collection.getId())).collect(Collectors.toList());
        }

        lblName.setText(collection.getName());
        // The list view gets a new list holding the matches, so later changes to the source show
        // only after the topic is opened again.
        listView.setItems(FXCollections.observableArrayList(directives));

        display.setVisible(true);
        scrollPane.setVisible(false);

        lblName.requestFocus();
    }

    /**
     * Filters only by type, so cancelled orders appear here as well.
     */
    private void loadTopicOrders(ObservableList<DirectiveViewModel> directivesSource,
                                          VBox display, MFXListView<DirectiveViewModel> listView,
                                          Label lblName, ScrollPane scrollPane) {
        List<DirectiveViewModel> directives = directivesSource.stream().filter(x -> x.getType() == OrgpolicyType.Order).collect(Collectors.toList());

        lblName.setText("Распоряжения");
        listView.setItems(FXCollections.observableArrayList(directives));

        display.setVisible(true);
        scrollPane.setVisible(false);

        lblName.requestFocus();
    }

    /**
     * Uses the unfiltered source list, because the day lists drop cancelled directives.
     */
    private void loadCancelled(ObservableList<DirectiveViewModel> directivesSource,
                             VBox display, MFXListView<DirectiveViewModel> listView,
                             Label lblName, ScrollPane scrollPane) {
        List<DirectiveViewModel> directives = directivesSource.stream().filter(x -> x.getStatus() == DirectiveStatus.Cancelled).collect(Collectors.toList());

        lblName.setText("Отменённые");
        listView.setItems(FXCollections.observableArrayList(directives));

        display.setVisible(true);
        scrollPane.setVisible(false);

        lblName.requestFocus();
    }

    /**
     * Returns false for a directive whose collection list is null; otherwise true when any of its
     * collections has the given id.
     */
    private Predicate<DirectiveViewModel> containsCollection(int collectionId) {
        return x -> {
            if (x.getCollections() == null)
                return false;
            return x.getCollections().stream().anyMatch(y -> y.getId() == collectionId);
        };
    }

    /**
     * Unlike the other sections, the drafts list view receives the caller's list object itself,
     * not a filtered or sorted copy.
     */
    private void updateDrafts(ObservableList<DirectiveViewModel> oldValue, ObservableList<DirectiveViewModel> newValue) {

        // Cleared first so a null value leaves an empty list instead of the previous drafts.
        lstDrafts.setItems(FXCollections.observableArrayList());

        if (oldValue != null) {
            oldValue.removeListener(weakDraftsListChangeListener);
        }

        if (newValue == null) {
            return;
        }

        newValue.addListener(weakDraftsListChangeListener);

        lstDrafts.setItems(newValue);
    }

    /**
     * Each call makes a fresh seen-set, and the predicate passes an element only the first time
     * its key is added, so filter keeps first occurrences in encounter order. Null elements and a
     * null extractor are rejected. Example: keys 3, 3, 7 give true, false, true.
     */
    private static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {

        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> keyExtractor != null && t != null && seen.add(keyExtractor.apply(t));
    }

    /**
     * addEventHandler adds to any handlers already registered for this type instead of replacing
     * them.
     */
    private void setOnSelectedItemChanged(final EventHandler<? super SelectedItemChangedEvent> value) {
        addEventHandler(SelectedItemChangedEvent.DIRECTIVE_SELECTED_ITEM_CHANGED_EVENT_TYPE, value);
    }

    /**
     * Any change to the local list rebuilds the day list and the topic buttons from the whole
     * list, not just the changed items.
     */
    private ListChangeListener<DirectiveViewModel> buildLocalListChangeListener() {
        return o -> updateLocalDirectivesList((ObservableList<DirectiveViewModel>) o.getList());
    }

    private ListChangeListener<DirectiveViewModel> buildExternalListChangeListener() {
        return o -> updateExternalDirectivesItems((ObservableList<DirectiveViewModel>) o.getList());
    }

    /**
     * Sets the drafts list view to the changed list itself again.
     */
    private ListChangeListener<DirectiveViewModel> buildDraftListChangeListener() {
        return o -> lstDrafts.setItems((ObservableList<DirectiveViewModel>) o.getList());
    }

    /**
     * Rebuilds all three sections from the current property values, passing each value as both old
     * and new so its listener is removed and added back once.
     */
    public void refresh(){
        updateExternalDirectives(externalDirectives.getValue(), externalDirectives.getValue());
        updateLocalDirectives(localDirectives.getValue(), localDirectives.getValue());
        updateDrafts(draftDirectives.getValue(), draftDirectives.getValue());

        // Leaves topic mode for number mode; this toggle change runs the sort listener and,
        // through the layout bindings, shows the day pane again.
        if (tglLocalGroup.getSelectedToggle() == tglLocalSortByTopic)
            tglLocalGroup.selectToggle(tglLocalSortByNumber);
        if (tglExternalGroup.getSelectedToggle() == tglExternalSortByTopic)
            tglExternalGroup.selectToggle(tglExternalSortByNumber);
    }
}
