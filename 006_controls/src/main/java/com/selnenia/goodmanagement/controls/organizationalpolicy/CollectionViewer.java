/*
 * Shows a list of policy collections (series or compilations) and, once one is selected, opens a
 * side pane that shows or edits its directives. Selecting an entry in lstItems updates
 * selectedItem through a binding, which moves the directive listener to the new item and fills
 * both the view pane and the edit pane. The same selection sets maximized, which resizes the grid
 * columns and animates the matching pane in or out. The mode property switches between the view
 * and edit panes with a fade, and searchEnabled switches the edit pane between the collection's
 * directives and a search list of published directives that can be attached. commit writes the
 * edited name and the order of the edit list back into the selected item.
 */
package com.selnenia.goodmanagement.controls.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.animations.basic.FadeInOutAnimation;
import com.selnenia.goodmanagement.controls.animations.basic.VisibilityAnimation;
import com.selnenia.goodmanagement.controls.cells.CollectionViewerDirectiveCellFactory;
import com.selnenia.goodmanagement.controls.cells.DirectiveCellFactory;
import com.selnenia.goodmanagement.controls.cells.OrgpolicyCollectionCellFactory;
import com.selnenia.goodmanagement.controls.enums.DirectiveCellFactoryType;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.animation.Animation;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * Grid of two columns in a StackPane: the collection list on the left, and the view and edit panes
 * sharing the right-hand cell.
 */
public class CollectionViewer extends StackPane {
    /**
     * Chooses how directives are sorted and which cell factory the two directive lists use: Series
     * sorts by ordinal, Compilation sorts by title.
     */
    private final Property<OrgpolicyCollectionType> collectionType = new SimpleObjectProperty<>(OrgpolicyCollectionType.Series);

    public Property<OrgpolicyCollectionType> collectionTypeProperty() {
        return collectionType;
    }

    public OrgpolicyCollectionType getCollectionType() {
        return collectionType.getValue();
    }

    public void setCollectionType(OrgpolicyCollectionType value) {
        collectionTypeProperty().setValue(value);
    }

    /**
     * Pool of all directives that the search list draws its candidates from; this is not the
     * contents of the selected collection.
     */
    private final Property<ObservableList<DirectiveViewModel>> directives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<DirectiveViewModel>> directivesProperty() {
        return directives;
    }

    public ObservableList<DirectiveViewModel> getDirectives() {
        return directives.getValue();
    }

    public void setDirectives(ObservableList<DirectiveViewModel> value) {
        directivesProperty().setValue(value);
    }

    /**
     * VIEW shows vbxView and EDIT shows vbxEdit; a change refills the chosen pane and fades it in.
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }

    /**
     * True while a collection is selected and the side pane is open; the selection listener in
     * initializeEvents sets it, and updateMaximize reacts to it.
     */
    private final BooleanProperty maximized = new SimpleBooleanProperty(false);

    public BooleanProperty maximizedProperty() {
        return maximized;
    }

    public boolean isMaximized() {
        return maximized.get();
    }

    public void setMaximized(boolean value) {
        maximizedProperty().set(value);
    }

    /**
     * Bound into lstItems in initializeEvents, so replacing the list here replaces the rows shown.
     */
    private final Property<ObservableList<OrgpolicyCollectionViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<OrgpolicyCollectionViewModel>> itemsProperty() {
        return items;
    }

    public ObservableList<OrgpolicyCollectionViewModel> getItems() {
        return items.getValue();
    }

    public void setItems(ObservableList<OrgpolicyCollectionViewModel> value) {
        itemsProperty().setValue(value);
    }

    /**
     * Bound in initializeEvents to the first selected row of lstItems, so it cannot be set
     * directly; setSelectedItem goes through the list selection instead.
     */
    private final Property<OrgpolicyCollectionViewModel> selectedItem = new SimpleObjectProperty<>();

    public Property<OrgpolicyCollectionViewModel> selectedItemProperty() {
        return selectedItem;
    }

    public OrgpolicyCollectionViewModel getSelectedItem() {
        return selectedItem.getValue();
    }

    public void setSelectedItem(OrgpolicyCollectionViewModel value) {
        // The selection change then flows through the binding on selectedItem, which refills both
        // panes and sets maximized.
        if (value == null)
            lstItems.getSelectionModel().clearSelection();
        else
            lstItems.getSelectionModel().selectItem(value);
    }

    //region Controls

    private VBox vbxView;
    private VBox vbxEdit;
    private VBox vbxSearch;
    private HBox hbxEditHeader;

    private Label lblViewName;
    private MFXTextField txtEditName;

    private MFXListView<OrgpolicyCollectionViewModel> lstItems;
    private MFXListView<DirectiveViewModel> lstViewDirectives;
    private MFXListView<DirectiveViewModel> lstEditDirectives;
    private MFXListView<DirectiveViewModel> lstFilteredDirectives;

    private GridPane grdView;

    private MFXTextField txtSearch;

    //endregion

    //region Animations

    private VisibilityAnimation visibilityAnimation;
    private FadeInOutAnimation fadeAnimation;

    //endregion

    //region Listeners

    private final ChangeListener<List<DirectiveViewModel>> directiveChangeListener = buildDirectiveChangeListener();
    /**
     * The strong field keeps the listener alive for as long as this viewer exists, while the
     * model's directives property holds only the weak wrapper, so the model does not keep the
     * viewer alive.
     */
    private final WeakChangeListener<List<DirectiveViewModel>> weakDirectiveChangeListener = new WeakChangeListener<>(directiveChangeListener);
    private final ChangeListener<String> searchTextChangeListener = buildSearchTextChangeListener();
    private final WeakChangeListener<String> weakSearchTextChangeListener = new WeakChangeListener<>(searchTextChangeListener);

    /**
     * Holds the listeners added to this control's own properties and to the list selections.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    //endregion

    //region Fields

    private final BooleanProperty searchEnabled = new SimpleBooleanProperty(false);

    //endregion

    //region Constructors

    public CollectionViewer() {
        // The order matters: initializeEvents binds to lstItems and the panes, so createControls
        // must have built them first.
        initialize();
        createControls();
        initializeEvents();
    }

    //endregion

    //region Initializers

    private void initialize() {
        // requireNonNull throws at construction if CollectionViewer.css is not found next to this
        // class.
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("CollectionViewer.css")).toExternalForm());
        getStyleClass().add("content-pane");
    }

    private void createControls() {
        grdView = buildView();

        getChildren().addAll(grdView);
    }

    private GridPane buildView() {
        GridPane result = new GridPane();
        VBox.setVgrow(result, Priority.ALWAYS);

        // Defining rows
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        result.getRowConstraints().get(0).setFillHeight(true);

        // Defining columns
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        // At the start the list fills the whole width and the detail column has none;
        // updateMaximize changes these values when an item is selected.
        result.getColumnConstraints().get(0).setPercentWidth(100);
        result.getColumnConstraints().get(1).setPercentWidth(0);

        result.getColumnConstraints().get(0).setMinWidth(USE_COMPUTED_SIZE);
        result.getColumnConstraints().get(0).setMaxWidth(USE_COMPUTED_SIZE);
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setFillWidth(true);

        lstItems = createList();
        vbxView = createView();
        vbxEdit = createEditBox();

        // vbxView and vbxEdit both sit in cell (1,0); both start invisible and unmanaged, and the
        // animations decide which one is shown.
        result.getChildren().addAll(lstItems, vbxView, vbxEdit);

        return result;
    }

    /**
     * Создает список {@link MFXListView} для хранения коллекций
     *
     * @return список коллекций
     */
    private MFXListView<OrgpolicyCollectionViewModel> createList() {
        MFXListView<OrgpolicyCollectionViewModel> result = MFXListViewBuilder.buildDefaultListView();
        // Each cell gets the list view it belongs to.
        result.setCellFactory(t -> new OrgpolicyCollectionCellFactory(result, t));

        GridPane.setConstraints(result, 0, 0);

        return result;
    }

    /**
     * Создает область просмотра элемента списка при нажатии на него в {@link CollectionViewer#lstItems}
     *
     * @return {@link CollectionViewer#vbxView}
     */
    private VBox createView() {
        VBox result = new VBox();
        result.setVisible(false);
        result.setManaged(false);
        result.getStyleClass().add("detailed-pane");
        result.setFillWidth(true);

        GridPane.setConstraints(result, 1, 0);

        lblViewName = new Label();
        lblViewName.getStyleClass().add("title-label");

        lstViewDirectives = MFXListViewBuilder.buildDefaultListView();
        lstViewDirectives.setMinWidth(0);
        // The cell factory is chosen from the collection type at build time; the first flag is
        // true only for Series, and the second flag is false for this read-only list. Later type
        // changes are handled by updateCollectionType.
        switch (collectionType.getValue()) {
            case Series -> lstViewDirectives.setCellFactory(t -> new CollectionViewerDirectiveCellFactory(lstViewDirectives, t, true, false));
            case Compilation ->
                    lstViewDirectives.setCellFactory(t -> new CollectionViewerDirectiveCellFactory(lstViewDirectives, t, false, false));
        }

        VBox.setVgrow(lstViewDirectives, Priority.ALWAYS);

        result.getChildren().addAll(lblViewName, lstViewDirectives);

        return result;
    }

    /**
     * Создает область редактирования
     *
     * @return {@link CollectionViewer#vbxEdit}
     */
    private VBox createEditBox() {
        VBox result = new VBox();
        result.setVisible(false);
        result.setManaged(false);
        result.getStyleClass().add("detailed-pane");
        result.setFillWidth(true);

        GridPane.setConstraints(result, 1, 0);

        txtEditName = new MFXTextField();
        txtEditName.setFloatingText("Название");
        txtEditName.setFloatMode(FloatMode.BORDER);
        HBox.setHgrow(txtEditName, Priority.ALWAYS);

        IconNode addIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
        addIcon.setIconSize(18);
        addIcon.setFill(Color.web("#000000"));
        // While searching, the icon becomes a close sign, and the button leads back to the
        // directive list.
        addIcon.iconCodeProperty().bind(Bindings.createObjectBinding(() -> searchEnabled.get() ? GoogleMaterialDesignIcons.CLOSE : GoogleMaterialDesignIcons.ADD, searchEnabled));

        MFXButton btnAddDirective = new MFXButton();
        btnAddDirective.setGraphic(addIcon);
        btnAddDirective.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        btnAddDirective.setTooltip(new Tooltip());
        btnAddDirective.getTooltip().textProperty().bind(Bindings.createStringBinding(() -> searchEnabled.get() ? "Вернутся к списку" : "Прикрепить директиву", searchEnabled));

        hbxEditHeader = new HBox();
        hbxEditHeader.setPadding(new Insets(15, 3, 3, 3));
        hbxEditHeader.setAlignment(Pos.CENTER_LEFT);
        hbxEditHeader.getChildren().addAll(txtEditName, btnAddDirective);

        btnAddDirective.setOnAction(e -> {
            searchEnabled.set(!searchEnabled.get());
            // Rebuilds the candidate list with the current search text, so it reflects directives
            // added since the last search.
            updateItems(txtSearch.getText());
        });

        vbxSearch = buildSearchContent();

        lstEditDirectives = MFXListViewBuilder.buildDefaultListView();
        // The edit list and the search content are never visible together: one is bound to
        // searchEnabled, the other to its negation, and binding managed to visible means the
        // hidden one takes no space.
        lstEditDirectives.visibleProperty().bind(searchEnabled.not());
        lstEditDirectives.managedProperty().bind(lstEditDirectives.visibleProperty());
        lstEditDirectives.setMinWidth(0);
        switch (collectionType.getValue()) {
            // Same choice as in createView, but with the second flag true for the editable list.
            case Series -> lstEditDirectives.setCellFactory(t -> new CollectionViewerDirectiveCellFactory(lstEditDirectives, t, true, true));
            case Compilation ->
                    lstEditDirectives.setCellFactory(t -> new CollectionViewerDirectiveCellFactory(lstEditDirectives, t, false, true));
        }

        VBox.setVgrow(lstEditDirectives, Priority.ALWAYS);

        result.getChildren().addAll(hbxEditHeader, vbxSearch, lstEditDirectives);

        return result;
    }

    private VBox buildSearchContent() {
        VBox result = new VBox(5);
        result.setPadding(new Insets(15, 3, 3, 3));
        result.visibleProperty().bind(searchEnabled);
        result.managedProperty().bind(result.visibleProperty());
        VBox.setVgrow(result, Priority.ALWAYS);

        IconNode searchIcon = new IconNode(GoogleMaterialDesignIcons.SEARCH);
        searchIcon.setIconSize(22);
        searchIcon.setFill(Color.BLACK);

        txtSearch = new MFXTextField();
        // The weak wrapper is registered; searchTextChangeListener is the strongly held field that
        // keeps it alive.
        txtSearch.textProperty().addListener(weakSearchTextChangeListener);
        txtSearch.setFloatingText("Поиск");
        txtSearch.setFloatMode(FloatMode.BORDER);
        txtSearch.setLeadingIcon(searchIcon);
        txtSearch.setGraphicTextGap(0);
        HBox.setHgrow(txtSearch, Priority.ALWAYS);

        lstFilteredDirectives = MFXListViewBuilder.buildDefaultListView();
        lstFilteredDirectives.setCellFactory(t -> new DirectiveCellFactory(lstFilteredDirectives, t, DirectiveCellFactoryType.NUMBER_ONLY));

        // Picking a candidate attaches it to the collection and ends the search at once.
        listenerManager.addChangeListener(lstFilteredDirectives.getSelectionModel().selectionProperty(), (observable, oldValue, newValue) -> {
            // An empty selection comes from clearSelection, for example in updateItems, and must
            // not add anything.
            if (newValue.size() == 0) {
                return;
            }
            var selectedDirective = MapGetter.getFirstEntry(lstFilteredDirectives.getSelectionModel().getSelection());
            addDirectiveToCollection(selectedDirective);
            searchEnabled.set(false);
        });

        VBox.setVgrow(lstFilteredDirectives, Priority.ALWAYS);

        result.getChildren().addAll(txtSearch, lstFilteredDirectives);

        return result;
    }

    private void updateItems(String filter) {
        // IDs already in the edit list are excluded, so a directive cannot be attached twice.
        var ids = lstEditDirectives.getItems().stream().map(DirectiveViewModel::getId).collect(Collectors.toList());
        // Keeps only Published directives from the pool. The result is copied into an ArrayList so
        // that the later filtering and sorting never touch the source list.
        List<DirectiveViewModel> directivesList = new ArrayList<>(directives.getValue().filtered(x -> !ids.contains(x.getId()) && x.getStatus() == DirectiveStatus.Published));

        // A null or blank filter keeps every candidate. Otherwise the match ignores case: the
        // filter "tax" matches the title "Tax Rules".
        if (filter != null && !filter.isBlank())
            directivesList = directivesList.stream().filter(x -> x.getTitle().toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))).collect(Collectors.toList());

        // Series candidates are ordered by ordinal; Compilation candidates keep the order of the
        // pool.
        if (getCollectionType() == OrgpolicyCollectionType.Series)
            directivesList.sort(Comparator.nullsLast(Comparator.comparing(DirectiveViewModel::getOrdinal)));

        // The selection is cleared before the items are replaced, and the selection listener
        // ignores this empty selection.
        lstFilteredDirectives.getSelectionModel().clearSelection();
        lstFilteredDirectives.setItems(FXCollections.observableArrayList(directivesList));
    }

    private void initializeEvents() {
        // Each reaction goes through listenerManager; only the selectedItem binding and the two
        // lstItems bindings are set up directly.
        listenerManager.addChangeListener(collectionType, (observable, oldValue, newValue) -> updateCollectionType(newValue));
        listenerManager.addChangeListener(maximized, (observable, oldValue, newValue) -> updateMaximize(newValue));
        listenerManager.addChangeListener(mode, (observable, oldValue, newValue) -> updateMode(newValue));

        // selectedItem follows the first entry of the list selection and becomes null when nothing
        // is selected. Because it is bound, setSelectedItem changes the selection of lstItems.
        selectedItem.bind(Bindings.createObjectBinding(() -> MapGetter.getFirstEntry(lstItems.getSelectionModel().getSelection()), lstItems.getSelectionModel().selectionProperty()));
        listenerManager.addChangeListener(selectedItem, (observable, oldValue, newValue) -> updateSelectedItem(oldValue, newValue));

        lstItems.itemsProperty().bind(itemsProperty());
        // The collection list cannot be used in EDIT mode, so the selected item cannot change
        // under unsaved edits.
        lstItems.disableProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));

        listenerManager.addChangeListener(lstItems.getSelectionModel().selectionProperty(), (observable, oldValue, newValue) -> {
            var selectedItem = MapGetter.getFirstEntry(lstItems.getSelectionModel().getSelection());
            // Any selection opens the side pane and an empty selection closes it; updateMaximize
            // runs only when the value actually changes.
            maximized.set(selectedItem != null);
        });
    }

    //endregion

    //region Update methods

    private void updateCollectionType(OrgpolicyCollectionType newValue) {
        // Only the cell factories are replaced; the current items keep the order they were sorted
        // into under the old type until a pane is refilled.
        switch (newValue) {
            case Series -> {
                lstViewDirectives.setCellFactory(t -> new CollectionViewerDirectiveCellFactory(lstViewDirectives, t, true, false));
                lstEditDirectives.setCellFactory(t -> new CollectionViewerDirectiveCellFactory(lstEditDirectives, t, true, true));
            }
            case Compilation -> {
                lstViewDirectives.setCellFactory(t -> new CollectionViewerDirectiveCellFactory(lstViewDirectives, t, false, false));
                lstEditDirectives.setCellFactory(t -> new CollectionViewerDirectiveCellFactory(lstEditDirectives, t, false, true));
            }
        }
    }

    private void addDirectiveToCollection(DirectiveViewModel model) {
        // Nothing is added when no collection is selected or no directive was picked.
        if (selectedItem.getValue() == null || model == null) return;

        // The new directive is numbered after the last one: with two directives already listed it
        // gets ordinal 3.
        model.setOrdinal(lstEditDirectives.getItems().size() + 1);
        lstEditDirectives.getItems().add(model);
        var temp = lstEditDirectives.getItems();
        // Setting an empty list and then the same list again changes the items property twice, so
        // the view reacts even though the list object itself is unchanged.
        lstEditDirectives.setItems(FXCollections.observableArrayList());
        lstEditDirectives.setItems(temp);
    }

    private void updateMaximize(boolean maximize) {
        // Open: the percentages are switched off (USE_COMPUTED_SIZE is -1), the list column is
        // fixed at 350 px and the detail column takes the rest. Closed: the list takes 100% and
        // the detail column 0%.
        grdView.getColumnConstraints().get(0).setPercentWidth(maximize ? Region.USE_COMPUTED_SIZE : 100);
        grdView.getColumnConstraints().get(1).setPercentWidth(maximize ? Region.USE_COMPUTED_SIZE : 0);

        grdView.getColumnConstraints().get(0).setMinWidth(maximize ? 350 : Region.USE_COMPUTED_SIZE);
        grdView.getColumnConstraints().get(0).setMaxWidth(maximize ? 350 : Region.USE_COMPUTED_SIZE);
        grdView.getColumnConstraints().get(1).setHgrow(maximize ? Priority.ALWAYS : Priority.NEVER);

        // The pane that matches the current mode is animated: vbxView in VIEW mode, otherwise
        // vbxEdit. The last argument is 0.5 when opening and 0 when closing.
        visibilityAnimation = new VisibilityAnimation(this, mode.getValue() == EditingMode.VIEW ? vbxView : vbxEdit, !maximize, 0.25, maximize ? 0.5 : 0);
        visibilityAnimation.play();

        // Closing from outside, through setMaximized(false), also drops the selection, so
        // selectedItem becomes null and both panes are cleared.
        if (!maximize)
            lstItems.getSelectionModel().clearSelection();
    }

    private void updateMode(EditingMode mode) {
        switch (mode) {
            // The pane is refilled before it is shown, so it never shows data from an earlier mode
            // or item.
            case VIEW -> fillViewWithItem(selectedItem.getValue());
            case EDIT -> fillEditWithItem(selectedItem.getValue());
        }

        // While the open/close animation is still running no fade is started; only the content of
        // the pane was refilled above.
        if (visibilityAnimation == null || visibilityAnimation.getStatus() != Animation.Status.RUNNING) {
            // A fade runs only if the target pane is hidden. Switching to the mode that is already
            // shown leaves fadeAnimation null.
            if (mode == EditingMode.VIEW && !vbxView.isVisible())
                fadeAnimation = new FadeInOutAnimation(this, vbxView, vbxEdit, 0.5, 0);
            else if (mode == EditingMode.EDIT && !vbxEdit.isVisible())
                fadeAnimation = new FadeInOutAnimation(this, vbxEdit, vbxView, 0.5, 0);
            else fadeAnimation = null;

            if (fadeAnimation != null)
                fadeAnimation.play();
        }
    }

    private void updateSelectedItem(OrgpolicyCollectionViewModel oldValue, OrgpolicyCollectionViewModel newValue) {
        // The listener moves from the old item to the new one, so only changes to the selected
        // collection's directives refresh the panes.
        if (oldValue != null)
            oldValue.directivesProperty().removeListener(weakDirectiveChangeListener);

        if (newValue != null)
            newValue.directivesProperty().addListener(weakDirectiveChangeListener);

        // Both panes are filled on every selection, so a later mode switch only needs to fade
        // between them.
        fillViewWithItem(newValue);
        fillEditWithItem(newValue);
    }

    private void fillViewWithItem(OrgpolicyCollectionViewModel newValue) {
        // With no item, or an item without directives, the pane is emptied instead of keeping the
        // old content.
        if (newValue == null || newValue.getDirectives() == null) {
            lstViewDirectives.setItems(FXCollections.observableArrayList());
            lblViewName.setText("");
            return;
        }

        lblViewName.setText(newValue.getName());
        switch (collectionType.getValue()) {
            // The sort runs in place on the model's own directive list before it is copied into
            // the view.
            case Series -> newValue.getDirectives().sort(Comparator.comparing(DirectiveViewModel::getOrdinal));
            case Compilation -> newValue.getDirectives().sort(Comparator.comparing(DirectiveViewModel::getTitle));
        }

        lstViewDirectives.setItems(FXCollections.observableArrayList(newValue.getDirectives()));
    }

    private void fillEditWithItem(OrgpolicyCollectionViewModel newValue) {
        // Same rules as fillViewWithItem, but for the name field and the editable list.
        if (newValue == null || newValue.getDirectives() == null) {
            lstEditDirectives.setItems(FXCollections.observableArrayList());
            txtEditName.setText("");
            return;
        }

        txtEditName.setText(newValue.getName());
        switch (collectionType.getValue()) {
            case Series -> newValue.getDirectives().sort(Comparator.comparing(DirectiveViewModel::getOrdinal));
            case Compilation -> newValue.getDirectives().sort(Comparator.comparing(DirectiveViewModel::getTitle));
        }

        // The edit list gets a copy, so adding or reordering there leaves the model unchanged
        // until commit.
        lstEditDirectives.setItems(FXCollections.observableArrayList(newValue.getDirectives()));
    }

    //endregion

    //region Build listener methods

    /**
     * Строит {@link ChangeListener} для прослушки изменения
     * списка директив текущей выбранной
     * серии/компиляции {@link CollectionViewer#selectedItem}
     *
     * @return {@link ChangeListener} для прослушки изменения
     * списка директив текущей выбранной
     * серии/компиляции {@link CollectionViewer#selectedItem}
     */
    private ChangeListener<List<DirectiveViewModel>> buildDirectiveChangeListener() {
        return (observable, oldValue, newValue) -> {
            var nv = newValue;

            switch (collectionType.getValue()) {
                // The model's new list is sorted in place by the current type before it is shown.
                case Series -> nv.sort(Comparator.comparing(DirectiveViewModel::getOrdinal));
                case Compilation -> nv.sort(Comparator.comparing(DirectiveViewModel::getTitle));
            }

            // Platform.runLater runs the list updates on the JavaFX application thread after the
            // current event has finished. Both panes get separate copies of the same sorted list.
            Platform.runLater(() -> {
                lstViewDirectives.setItems(FXCollections.observableArrayList(nv));
                lstEditDirectives.setItems(FXCollections.observableArrayList(nv));
            });
        };
    }

    /**
     * Строит {@link ChangeListener} для прослушки изменения
     * текста поиска {@link CollectionViewer#txtSearch}
     *
     * @return {@link ChangeListener} для прослушки изменения
     * текста поиска {@link CollectionViewer#txtSearch}
     */
    private ChangeListener<String> buildSearchTextChangeListener() {
        // Every keystroke rebuilds the candidate list with the new text.
        return (observable, oldValue, newValue) -> updateItems(newValue);
    }

    //endregion

    public void commit() {
        // Nothing is written while no collection is selected.
        if (selectedItem.getValue() == null) return;
        selectedItem.getValue().setName(txtEditName.getText());
        // Ordinals are renumbered from the list position, so three directives become 1, 2 and 3
        // whatever their earlier ordinals were.
        for (int i = 0; i < lstEditDirectives.getItems().size(); i++) {
            lstEditDirectives.getItems().get(i).setOrdinal(i + 1);
        }
        // The model gets a new list holding the same directive objects as the edit list, not that
        // list itself.
        selectedItem.getValue().setDirectives(FXCollections.observableArrayList(lstEditDirectives.getItems()));
    }
}
