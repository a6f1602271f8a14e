/*
 * Shows published directives in a searchable list and, once one is selected, opens a side pane
 * with that directive's per-user progress, which has its own search. Callers supply directives
 * through the items property, and its change listener sorts and filters them into the left list.
 * Selecting an entry drives the bound selectedItem and sets maximized, which narrows the list
 * column and reveals the detail pane; setting maximized to false reverses this and drops the
 * selection. A weak listener on the selected directive's progress property refreshes the user list
 * while that directive is shown.
 */
package com.selnenia.goodmanagement.controls.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.PolicyProgressViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.animations.basic.VisibilityAnimation;
import com.selnenia.goodmanagement.controls.cells.DirectiveCellFactory;
import com.selnenia.goodmanagement.controls.cells.DirectiveUserProgressCellFactory;
import com.selnenia.goodmanagement.controls.enums.DirectiveCellFactoryType;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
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
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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
 * Two-column grid inside a stack pane: column 0 holds the directive search and list, column 1 the
 * hidden detail pane with title, user search and progress list.
 */
public class DirectiveProgressViewer extends StackPane {
    /**
     * Starts as an empty list, but lstItems is only filled when this property changes, so
     * supplying data means setting a new list rather than adding to the initial one.
     */
    private final Property<ObservableList<DirectiveViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<DirectiveViewModel>> itemsProperty() {
        return items;
    }

    public ObservableList<DirectiveViewModel> getItems() {
        return items.getValue();
    }

    public void setItems(ObservableList<DirectiveViewModel> value) {
        this.itemsProperty().setValue(value);
    }

    /**
     * True while the detail pane is open; the selection listener sets it, and setting it to false
     * from outside closes the pane and clears the selection.
     */
    private final BooleanProperty maximized = new SimpleBooleanProperty(false);

    public BooleanProperty maximizedProperty() {
        return maximized;
    }

    public boolean isMaximized() {
        return maximized.get();
    }

    public void setMaximized(boolean value) {
        this.maximizedProperty().set(value);
    }

    /**
     * Bound in initializeEvents, so a direct setValue on it would throw; writes go through
     * setSelectedItem instead.
     */
    private final Property<DirectiveViewModel> selectedItem = new SimpleObjectProperty<>();

    public Property<DirectiveViewModel> selectedItemProperty() {
        return selectedItem;
    }

    public DirectiveViewModel getSelectedItem() {
        return selectedItem.getValue();
    }

    public void setSelectedItem(DirectiveViewModel value) {
        // After this call the binding carries the item into selectedItem, and the selection
        // listener opens or closes the detail pane.
        if (value == null)
            lstItems.getSelectionModel().clearSelection();
        else
            lstItems.getSelectionModel().selectItem(value);
    }


    private GridPane grdView;
    private VBox vbxView;
    private Label lblViewName;
    private MFXListView<DirectiveViewModel> lstItems;
    private MFXListView<PolicyProgressViewModel> lstProgressUsers;
    private MFXTextField txtPolicySearch;
    private MFXTextField txtSearch;
    /**
     * Kept in a field so the strong listener lives as long as this viewer; directives only receive
     * the weak wrapper, so a directive does not keep the viewer reachable.
     */
    private final ChangeListener<List<PolicyProgressViewModel>> progressListener = createDirectiveProgressListener();
    private final WeakChangeListener<List<PolicyProgressViewModel>> weakProgressListener = new WeakChangeListener<>(progressListener);
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Order matters: createControls builds lstItems and both search fields, and only then can
     * initializeEvents attach listeners to them.
     */
    public DirectiveProgressViewer() {
        this.initialize();
        this.createControls();
        this.initializeEvents();
    }

    private void initialize() {
        // requireNonNull makes construction fail with a NullPointerException if the stylesheet
        // resource cannot be found.
        this.getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("CollectionViewer.css")).toExternalForm());
        this.getStyleClass().add("content-pane");
    }

    private void createControls() {
        grdView = buildView();
        this.getChildren().addAll(grdView);
    }

    private GridPane buildView() {
        GridPane result = new GridPane();
        VBox.setVgrow(result, Priority.ALWAYS);

        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        // Row 0 holds both panes and takes all spare height.
        result.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        result.getRowConstraints().get(0).setFillHeight(true);

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        // At start column 0 takes 100% and column 1 takes 0%, so only the directive list is
        // visible until updateMaximize changes these percentages.
        result.getColumnConstraints().get(0).setPercentWidth(100d);
        result.getColumnConstraints().get(1).setPercentWidth(0d);
        result.getColumnConstraints().get(0).setMinWidth(Region.USE_COMPUTED_SIZE);
        result.getColumnConstraints().get(0).setMaxWidth(Region.USE_COMPUTED_SIZE);
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setFillWidth(true);

        VBox items = createList();
        vbxView = createView();

        result.getChildren().addAll(items, vbxView);
        return result;
    }

    private VBox createList() {
        VBox result = new VBox();
        GridPane.setConstraints(result, 0, 0);

        IconNode searchIcon = new IconNode(GoogleMaterialDesignIcons.SEARCH);
        searchIcon.setIconSize(22);
        searchIcon.setFill(Color.BLACK);
        txtPolicySearch = new MFXTextField();
        txtPolicySearch.setFloatingText("Поиск");
        txtPolicySearch.setFloatMode(FloatMode.BORDER);
        txtPolicySearch.setLeadingIcon(searchIcon);
        txtPolicySearch.setGraphicTextGap(0);
        txtPolicySearch.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(txtPolicySearch, Priority.ALWAYS);
        HBox searchBox = new HBox(txtPolicySearch);

        searchBox.setPadding(new Insets(10));
        searchBox.setSpacing(5);
        searchBox.setAlignment(Pos.CENTER_LEFT);
        searchBox.getStyleClass().add("search-pane");

        lstItems = MFXListViewBuilder.buildDefaultListView();
        lstItems.setCellFactory(t -> new DirectiveCellFactory(lstItems, t, DirectiveCellFactoryType.NO_HEADER));
        VBox.setVgrow(lstItems, Priority.ALWAYS);

        result.getChildren().addAll(searchBox, lstItems);
        return result;
    }

    private VBox createView() {
        VBox result = new VBox();
        // Hidden and unmanaged, so the pane takes no layout space until updateMaximize animates it
        // in.
        result.setVisible(false);
        result.setManaged(false);
        result.getStyleClass().add("detailed-pane");
        result.setFillWidth(true);

        // Column 1 stays at 0% width until a directive is selected.
        GridPane.setConstraints(result, 1, 0);

        lblViewName = new Label();
        lblViewName.getStyleClass().add("title-label");

        IconNode searchIcon = new IconNode(GoogleMaterialDesignIcons.SEARCH);
        searchIcon.setIconSize(22);
        searchIcon.setFill(Color.BLACK);
        txtSearch = new MFXTextField();
        txtSearch.setFloatingText("Поиск");
        txtSearch.setFloatMode(FloatMode.BORDER);
        txtSearch.setLeadingIcon(searchIcon);
        txtSearch.setGraphicTextGap(0);
        txtSearch.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(txtSearch, Priority.ALWAYS);
        HBox searchBox = new HBox(txtSearch);

        searchBox.setPadding(new Insets(10));
        searchBox.setSpacing(5);
        searchBox.setAlignment(Pos.CENTER_LEFT);
        searchBox.getStyleClass().add("search-pane");

        lstProgressUsers = MFXListViewBuilder.buildDefaultListView();
        lstProgressUsers.setCellFactory(t -> new DirectiveUserProgressCellFactory(lstProgressUsers, t));
        VBox.setVgrow(lstProgressUsers, Priority.ALWAYS);

        result.getChildren().addAll(lblViewName, searchBox, lstProgressUsers);
        return result;
    }

    private void initializeEvents() {
        listenerManager.addChangeListener(maximized, (obs, ov, nv) -> updateMaximize(nv));
        // Any selection opens the detail pane and an empty selection closes it. When
        // updateMaximize(false) then clears the selection, maximized is already false, so setting
        // it again fires no change and the chain of calls stops.
        listenerManager.addChangeListener(lstItems.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            DirectiveViewModel item = MapGetter.getFirstEntry(lstItems.getSelectionModel().getSelection());
            maximized.set(item != null);
        });
        listenerManager.addChangeListener(items, (obs, ov, nv) -> {
            // Builds a copy that holds only Published directives, sorted by stripped title; for
            // example, three directives of which one is not Published yield two rows. Later edits
            // to the source list are not seen until the property is set again.
            ObservableList<DirectiveViewModel> items = FXCollections.observableArrayList(nv.sorted(Comparator.comparing(DirectiveViewModel::getStrippedTitle)).filtered(x -> x.getStatus() == DirectiveStatus.Published));
            lstItems.setItems(items);
        });
        // Binding makes selectedItem follow the list selection, taking the first entry or null
        // when nothing is selected. setSelectedItem therefore changes the selection of lstItems.
        selectedItem.bind(Bindings.createObjectBinding(() -> MapGetter.getFirstEntry(lstItems.getSelectionModel().getSelection()), lstItems.getSelectionModel().selectionProperty()));
        // Each selection change moves the progress listener to the new directive and refills the
        // detail pane.
        listenerManager.addChangeListener(selectedItem, (obs, ov, nv) -> updateSelectedItem(ov, nv));
        // Both search fields refilter on every text change.
        listenerManager.addChangeListener(txtSearch.textProperty(), (obs, ov, nv) -> filterUsers(nv));
        listenerManager.addChangeListener(txtPolicySearch.textProperty(), (obs, ov, nv) -> filterPolicy(nv));
    }

    /**
     * When maximizing, a percent width of -1 turns off percentage sizing, column 0 is pinned to
     * 350 pixels and column 1 grows to take the rest. When restoring, column 0 returns to 100% and
     * column 1 to 0% with no growth. For example, a 1000-pixel-wide viewer splits about 350/650
     * when maximized and 1000/0 otherwise.
     */
    private void updateMaximize(boolean maximize) {
        grdView.getColumnConstraints().get(0).setPercentWidth(maximize ? -1d : 100d);
        grdView.getColumnConstraints().get(1).setPercentWidth(maximize ? -1d : 0d);

        grdView.getColumnConstraints().get(0).setMinWidth(maximize ? 350d : Region.USE_COMPUTED_SIZE);
        grdView.getColumnConstraints().get(0).setMaxWidth(maximize ? 350d : Region.USE_COMPUTED_SIZE);

        grdView.getColumnConstraints().get(1).setHgrow(maximize ? Priority.ALWAYS : Priority.NEVER);

        // The detail pane's visibility is animated in the same call, with a target of 1 when
        // opening and 0 when closing.
        VisibilityAnimation animation = new VisibilityAnimation(this, vbxView, !maximize, 0.25, maximize ? 1d : 0d);
        animation.play();
        // Closing through setMaximized(false) also drops the list selection, so the list and the
        // detail pane stay in step.
        if (!maximize)
            lstItems.getSelectionModel().clearSelection();
    }

    /**
     * Only the currently selected directive carries the progress listener. Detaching from the old
     * directive first keeps it from reloading the user list after another one is chosen.
     */
    private void updateSelectedItem(DirectiveViewModel oldValue, DirectiveViewModel newValue) {
        if (oldValue != null) {
            oldValue.progressProperty().removeListener(weakProgressListener);
        }
        if (newValue != null) {
            newValue.progressProperty().addListener(weakProgressListener);
        }
        fillViewWithItem(newValue);
    }

    private void fillViewWithItem(DirectiveViewModel newValue) {
        // Reached when the selection is cleared; both the title and the user list are emptied.
        if (newValue == null) {
            lblViewName.setText("");
            loadProgress(null);
            return;
        }
        lblViewName.setText(newValue.getTitle());
        loadProgress(newValue.getProgress());
    }

    private void filterUsers(String filter) {
        if (filter == null || filter.isBlank()) {
            // A blank filter shows every progress entry of the selected directive, or an empty
            // list when nothing is selected.
            lstProgressUsers.setItems(FXCollections.observableArrayList(selectedItem.getValue() != null ? selectedItem.getValue().getProgress() : new ArrayList<>()));
            return;
        }
        // The filter is lower-cased and split on single spaces; for example, "North Ann" becomes
        // "north" and "ann", and an entry that matches either word is kept.
        String[] words = filter.toLowerCase(Locale.ROOT).split(" ");
        var items = selectedItem.getValue().getProgress().stream().filter(containsWord(words)).collect(Collectors.toList());
        lstProgressUsers.setItems(FXCollections.observableArrayList(items));
    }

    /**
     * A user matches when any search word appears in the full name or in the name or organization
     * name of one of the user's terminals.
     */
    private Predicate<PolicyProgressViewModel> containsWord(String[] words) {
        return x -> {
            boolean found = false;
            for (var word : words) {
                if (x.getFullName().toLowerCase().contains(word)) {
                    found = true;
                    break;
                }
                // Users with null terminals can only match on their full name.
                if (x.getTerminals() != null) {
                    for (var terminal : x.getTerminals()) {
                        // This break leaves only the terminal loop; the outer loop goes on through
                        // the remaining words, but found stays true, so the result does not
                        // change.
                        if (terminal.getName().toLowerCase().contains(word) || terminal.getOrganization().getName().toLowerCase().contains(word)) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            return found;
        };
    }

    private void filterPolicy(String filter) {
        // A blank filter restores the Published items, sorted by stripped title as on the initial load.
        if (filter == null || filter.isBlank()) {
            lstItems.setItems(FXCollections.observableArrayList(items.getValue() != null ? items.getValue().stream().filter(x -> x.getStatus() == DirectiveStatus.Published).sorted(Comparator.comparing(DirectiveViewModel::getStrippedTitle)).collect(Collectors.toList()) : new ArrayList<>()));
            return;
        }
        // The words are matched against the whole items list, not just the rows currently shown.
        String[] words = filter.toLowerCase(Locale.ROOT).split(" ");
        // Matches are ordered by getTitle.
        var policies = items.getValue().stream().filter(policyContainsWord(words)).sorted(Comparator.comparing(DirectiveViewModel::getTitle)).collect(Collectors.toList());
        lstItems.setItems(FXCollections.observableArrayList(policies));
    }

    /**
     * Keeps a directive when it is Published and its lower-cased title contains at least one word;
     * a directive that is not Published never matches, whatever its title.
     */
    private Predicate<DirectiveViewModel> policyContainsWord(String[] words) {
        return x -> {
            boolean found = false;
            for (var word : words) {
                if (x.getTitle().toLowerCase().contains(word) && x.getStatus() == DirectiveStatus.Published) {
                    found = true;
                    break;
                }
            }
            return found;
        };
    }

    private ChangeListener<List<PolicyProgressViewModel>> createDirectiveProgressListener() {
        // Each new progress list from the watched directive goes straight into the user list.
        return (obs, ov, nv) -> loadProgress(nv);
    }

    /**
     * A null list clears the user list at once. A non-null list is copied into a new observable
     * list and set later on the JavaFX application thread through Platform.runLater, so progress
     * changes reported from other threads do not touch the list view directly.
     */
    private void loadProgress(List<PolicyProgressViewModel> progress) {
        if (progress == null) {
            lstProgressUsers.setItems(FXCollections.observableArrayList());
            return;
        }
        Platform.runLater(() -> lstProgressUsers.setItems(FXCollections.observableArrayList(progress)));
    }
}
