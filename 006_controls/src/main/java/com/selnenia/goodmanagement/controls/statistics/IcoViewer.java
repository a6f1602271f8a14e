/*
 * Shows the statistics flagged as ico as resizable tiles in a scrolling flow layout. In EDIT mode
 * it adds a searchable check list of non-archived statistics beside the tiles, used to choose
 * which ones appear. Setting the statistics property or changing the mode rebuilds the tiles from
 * each statistic's ico flag, sorted by ordinal, and re-checks the matching rows. Checking or
 * unchecking rows adds or removes tiles, dragging tiles reorders them, and a timeline scrolls the
 * pane while a drag leaves its edge. These edits stay in the tile list until commit() writes ico
 * flags and 1-based ordinals back; getIcoRequest() and checkForPendingChanges() read the same
 * pending list.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.cells.StatisticIcoCellFactory;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXCheckListView;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class IcoViewer extends StackPane {

    private final Property<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>();

    public Property<OrganizationViewModel> selectedOrganizationProperty() {
        return selectedOrganization;
    }

    public OrganizationViewModel getSelectedOrganization() {
        return selectedOrganization.getValue();
    }

    public void setSelectedOrganization(OrganizationViewModel selectedOrganization) {
        this.selectedOrganizationProperty().setValue(selectedOrganization);
    }

    /**
     * Every tile created in addStatistic binds its own settings property to this one, so replacing
     * the value here updates all shown tiles.
     */
    private final Property<OrganizationSettingsViewModel> organizationSettings = new SimpleObjectProperty<>();

    public Property<OrganizationSettingsViewModel> organizationSettingsProperty() {
        return organizationSettings;
    }

    public OrganizationSettingsViewModel getOrganizationSettings() {
        return organizationSettings.getValue();
    }

    public void setOrganizationSettings(OrganizationSettingsViewModel value) {
        this.organizationSettingsProperty().setValue(value);
    }

    /**
     * Starts in VIEW, so the edit pane is hidden and tiles cannot be dragged until the mode is set
     * to EDIT.
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public void setMode(EditingMode value) {
        this.modeProperty().setValue(value);
    }

    /**
     * The change listener sits on the property, not on the list, so only assigning a different
     * list rebuilds the tiles; adding to or removing from the current list does not.
     */
    private final Property<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<StatisticViewModel>> statisticsProperty() {
        return statistics;
    }

    public ObservableList<StatisticViewModel> getStatistics() {
        return statistics.getValue();
    }

    public void setStatistics(ObservableList<StatisticViewModel> value) {
        this.statisticsProperty().setValue(value);
    }

    //#region Controls

    private MFXScrollPane scrStatistics;
    /**
     * Holds exactly the tile nodes, in the same order as items; the drop handler relies on the two
     * lists sharing indexes.
     */
    private FlowPane flwStatistics;

    /**
     * Replaced on each rebuild; the search listener always reads this field, so it filters
     * whichever list is current.
     */
    private FilteredList<StatisticViewModel> filteredItems;

    private final MFXCheckListView<StatisticViewModel> lstItems = MFXListViewBuilder.buildDefaultCheckListView();

    private final DoubleProperty itemWidth = new SimpleDoubleProperty(230);

    /**
     * Display order of the pending selection; commit() and getIcoRequest() take their order from
     * this list.
     */
    private final Property<List<IcoViewerItem>> items = new SimpleObjectProperty<>(new ArrayList<>());

    //#endregion

    //#region Fields

    private final ChangeListener<ObservableList<StatisticViewModel>> statisticChangeListener = buildStatisticChangeListener();
    /**
     * The strong listener is kept in a field so the weak wrapper stays alive exactly as long as
     * this viewer.
     */
    private final WeakChangeListener<ObservableList<StatisticViewModel>> weakStatisticChangeListener =
            new WeakChangeListener<>(statisticChangeListener);

    /**
     * Fires when the check list gets a new items list, moving the content listener from the old
     * list to the new one.
     */
    private final ChangeListener<ObservableList<StatisticViewModel>> listItemsChangeListener = (obs, ov, nv) -> updateStatisticsListener(ov, nv);
    private final WeakChangeListener<ObservableList<StatisticViewModel>> weakListItemsChangeListener = new WeakChangeListener<>(listItemsChangeListener);

    /**
     * Fires when the filtered rows change, such as on a new search, so row indexes shift and the
     * selection must be remapped.
     */
    private final ListChangeListener<StatisticViewModel> listChangeListener = (c) -> updateSelection();
    private final WeakListChangeListener<StatisticViewModel> weakListChangeListener = new WeakListChangeListener<>(listChangeListener);

    //#endregion

    //#region Constructors

    public IcoViewer() {
        // createControls must run before initializeEventListeners, because the width binding reads
        // scrStatistics, which is null until then.
        initialize();
        createControls();
        initializeEventListeners();
    }

    private void initialize() {
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("IcoViewer.css")).toExternalForm());
        getStyleClass().add("content-pane");
    }

    private void createControls() {
        scrStatistics = new MFXScrollPane();
        scrStatistics.getStyleClass().add("content-pane");
        scrStatistics.setFitToWidth(true);
        HBox.setHgrow(scrStatistics, Priority.ALWAYS);

        flwStatistics = new FlowPane();
        flwStatistics.setAlignment(Pos.TOP_CENTER);
        scrStatistics.setContent(flwStatistics);

        var add = buildStatisticList();

        var content = new HBox(add, scrStatistics);
        getChildren().add(content);

        // Needs scrStatistics to exist, since the drag handlers are installed on it.
        initializeDragAnimation();
    }

    private final static String TAB_DRAG_KEY = "icovieweritem";

    private final ObjectProperty<IcoViewerItem> draggingTab = new SimpleObjectProperty<>();
    private final Timeline scrollTimeline = new Timeline();
    private final DoubleProperty scrollVelocity = new SimpleDoubleProperty(0.0);

    /**
     * Set on drop so that the exit event fired after a drop does not restart auto-scrolling;
     * cleared when a drag enters again.
     */
    boolean dropped;

    /**
     * Divisor for the scroll step; at 100 each tick moves the bar by 0.01.
     */
    int speed = 100;

    private void initializeDragAnimation() {
        scrollTimeline.setCycleCount(Animation.INDEFINITE);
        scrollTimeline.getKeyFrames().add(
                new KeyFrame(Duration.millis(20), event -> dragScroll())
        );

        // Auto-scroll while a dragged item leaves the pane above or below
        scrStatistics.setOnDragExited(event -> {
            // A positive y means the pointer left below the top edge, so the pane scrolls down;
            // otherwise it scrolls up.
            if (event.getY() > 0) {
                scrollVelocity.setValue(1.0 / speed);
            } else {
                scrollVelocity.setValue(-1.0 / speed);
            }

            if (!dropped) {
                scrollTimeline.play();
            }
        });
        scrStatistics.setOnDragEntered(event -> {
            scrollTimeline.stop();
            dropped = false;
        });
        scrStatistics.setOnDragDone(event -> scrollTimeline.stop());
        scrStatistics.setOnDragDropped(event -> {
            scrollTimeline.stop();
            dropped = true;
        });
        scrStatistics.setOnDragOver(event -> {
            event.acceptTransferModes(TransferMode.MOVE);
        });
        scrStatistics.setOnScroll(event -> {
            scrollTimeline.stop();
        });
    }

    /**
     * Called every 20 ms by the timeline; the bar is treated as ranging from 0 to 1. With speed
     * 100, a step of 0.01 takes about 100 ticks, or 2 seconds, to cross the whole range. The value
     * is clamped at both ends.
     */
    private void dragScroll() {
        ScrollBar sb = getVerticalScrollbar();
        if (sb != null) {
            double newValue = sb.getValue() + scrollVelocity.get();
            newValue = Math.min(newValue, 1.0);
            newValue = Math.max(newValue, 0.0);
            sb.setValue(newValue);
        }
    }

    /**
     * Searches the scroll pane's skin for scroll bars and keeps the last vertical one. It returns
     * null before the skin exists, and dragScroll then does nothing.
     */
    private ScrollBar getVerticalScrollbar() {
        ScrollBar result = null;
        for (Node n : scrStatistics.lookupAll(".scroll-bar")) {
            if (n instanceof ScrollBar bar) {
                if (bar.getOrientation().equals(Orientation.VERTICAL)) {
                    result = bar;
                }
            }
        }
        return result;
    }

    private ChangeListener<ObservableList<StatisticViewModel>> buildStatisticChangeListener() {
        return (obs, ov, nv) -> updateStatistics(nv);
    }

    private void initializeEventListeners() {
        statistics.addListener(weakStatisticChangeListener);
        // Any mode change rebuilds from the view models, so uncommitted adds, removes and reorders
        // are discarded; after commit() the rebuild shows the committed state.
        mode.addListener((obs, ov, nv) -> restoreDefaults(statistics.getValue()));

        // Four items per row, item height capped at 400
        itemWidthBinding = Bindings.createDoubleBinding(() -> {
            // Example: a width of 1030 gives (1030 - 30) / 4 = 250 and a height of 360, which is
            // kept. A width of 1230 gives 300 and a height of 432, so the width becomes 400 /
            // 1.44, about 277.8.
            double calculatedWidth = (scrStatistics.getWidth() - 30) / 4;
            double calculatedHeight = 1.44 * calculatedWidth;
            return calculatedHeight > 400 ? 400 / 1.44 : calculatedWidth;
        }, scrStatistics.widthProperty());
        itemWidth.bind(itemWidthBinding);
    }

    private void updateStatistics(ObservableList<StatisticViewModel> statistics) {
        // Suppresses the selection listener while the selection is rebuilt programmatically;
        // otherwise clearing it would delete tiles that are being recreated.
        updating = true;
        flwStatistics.getChildren().clear();
        items.getValue().clear();
        tempSelected.clear();

        updateEditList(statistics);

        // Statistics are sorted by ordinal, so the tile order matches the last committed order.
        var ico = statistics.stream().filter(StatisticViewModel::isIco).sorted(Comparator.comparing(StatisticViewModel::getIcoOrdinal)).collect(Collectors.toList());

        for (var statisticViewModel : ico) {
            addStatistic(statisticViewModel);
        }
        updating = false;
    }

    private void makeItemDraggable(IcoViewerItem item) {
        item.setOnItemDragOver(event -> {
            Dragboard dragboard = event.getDragboard();
            // Only drags started by a tile in this viewer carry the key string, so other drag
            // content is not accepted.
            if (dragboard.hasString() && TAB_DRAG_KEY.equals(dragboard.getString()) && draggingTab.get() != null) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
        });
        item.setOnItemDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;

            if (db.hasString()) {
                var parent = (Pane) item.getParent();
                var source = event.getGestureSource();
                // These indexes are valid for items too, because addStatistic and deleteItem
                // always change both lists together.
                int sourceIndex = parent.getChildren().indexOf(source);
                int targetIndex = parent.getChildren().indexOf(item);

                List<Node> nodes = new ArrayList<>(parent.getChildren());

                Node node = nodes.get(sourceIndex);
                nodes.remove(node);
                // The node is removed before it is inserted. With [A,B,C,D], moving A onto C gives
                // [B,C,A,D], so it lands after C; moving D onto B gives [A,D,B,C], so it lands
                // before B.
                nodes.add(targetIndex, node);

                node=items.getValue().get(sourceIndex);
                items.getValue().remove(node);
                items.getValue().add(targetIndex,(IcoViewerItem) node);

                // No ordinal changes here, so leaving edit mode without commit restores the saved
                // order. All items are renumbered from their list position in commit().
                parent.getChildren().clear();
                parent.getChildren().addAll(nodes);

                success = true;
            }
            event.setDropCompleted(success);
            event.consume();
        });
        item.setOnItemDragDetected(event -> {
            // Outside EDIT mode no drag starts, so tiles keep their order.
            if (getMode() != EditingMode.EDIT) {
                return;
            }

            Dragboard dragboard = item.startDragAndDrop(TransferMode.MOVE);
            ClipboardContent clipboardContent = new ClipboardContent();
            clipboardContent.putString(TAB_DRAG_KEY);
            dragboard.setContent(clipboardContent);
            dragboard.setDragView(item.snapshot(new SnapshotParameters(), null));
            draggingTab.set(item);
            event.consume();
        });
    }

    private ChangeListener<String> buildSearchChangeListener() {
        return (obs, ov, nv) -> {
            // An empty or null query shows every non-archived row; otherwise searchQuery matches
            // case-insensitively.
            if (nv == null || nv.length() == 0)
                filteredItems.setPredicate(s -> true);
            else
                filteredItems.setPredicate(s -> searchQuery(s, nv.toLowerCase()));
        };
    }

    private DoubleBinding itemWidthBinding;
    private final ChangeListener<String> searchChangeListener = buildSearchChangeListener();
    private final WeakChangeListener<String> weakSearchChangeListener =
            new WeakChangeListener<>(searchChangeListener);

    private VBox buildStatisticList() {
        var result = new VBox(10);

        result.getStyleClass().add("edit-pane");
        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> getMode() == EditingMode.EDIT, modeProperty()));
        result.managedProperty().bind(result.visibleProperty());
        result.setMinWidth(400);
        result.setMaxWidth(400);

        var header = new Label("Управление ИЦО");
        header.getStyleClass().add("header-label");

        var search = new MFXTextField();
        search.setGraphicTextGap(0);
        VBox.setMargin(search, new Insets(0, 5, 0, 5));
        search.setFloatMode(FloatMode.BORDER);
        search.setFloatingText("Поиск");
        search.setLeadingIcon(new MaterialIcon(IconCode.SEARCH));
        search.textProperty().addListener(weakSearchChangeListener);

        // Archived statistics are left out of the check list. An archived statistic that is still
        // ico gets a tile but no row, so it cannot be unchecked here.
        filteredItems = new FilteredList<>(getStatistics().filtered(x -> x.getStatus() != StatisticStatus.Archived), s -> true);
        lstItems.setMaxHeight(Double.MAX_VALUE);
        lstItems.setItems(filteredItems);
        lstItems.setCellFactory(t -> new StatisticIcoCellFactory(lstItems, t));
        lstItems.itemsProperty().addListener(weakListItemsChangeListener);
        // Rows hidden by the search are not in getItems, so they are never counted as unchecked,
        // and their tiles survive filtering. New tiles go to the end of the current order.
        lstItems.getSelectionModel().selectionProperty().addListener((InvalidationListener) i -> {
            if (updating) {
                return;
            }
            var statisticsToRemove = getNotSelectedValues();
            var statisticsToAdd = lstItems.getSelectionModel().getSelectedValues();

            var removedItems = items.getValue().stream().filter(x -> statisticsToRemove.contains(x.getStatistic())).collect(Collectors.toList());

            for (var item : removedItems) {
                deleteItem(item);
            }

            // tempSelected prevents a second tile for a statistic that is already shown when the
            // selection event repeats existing checks.
            var addedItems = statisticsToAdd.stream().filter(x -> !tempSelected.contains(x)).collect(Collectors.toList());

            for (var item : addedItems) {
                addStatistic(item);
            }
        });
        VBox.setVgrow(lstItems, Priority.ALWAYS);
        result.getChildren().addAll(header, search, lstItems);
        return result;
    }

    /**
     * True while the code itself changes the check list selection; the selection listener ignores
     * events during that time.
     */
    private boolean updating = false;
    /**
     * Statistics that currently have a tile, used to avoid duplicates and to restore row checks
     * after the filter changes.
     */
    private final List<StatisticViewModel> tempSelected = new ArrayList<>();

    private void updateEditList(ObservableList<StatisticViewModel> nv) {
        // Replacing the items fires the items listener, which moves the content listener to this
        // new list.
        filteredItems = new FilteredList<>(nv.filtered(x -> x.getStatus() != StatisticStatus.Archived), s -> true);
        lstItems.getSelectionModel().clearSelection();

        lstItems.setItems(filteredItems);

        // Indexes are taken from the filtered list, because selection works by row position.
        List<Integer> selected = new ArrayList<>();
        for (StatisticViewModel statistic : lstItems.getItems()) {
            if (statistic.isIco()) {
                selected.add(lstItems.getItems().indexOf(statistic));
                tempSelected.add(statistic);
            }
        }

        lstItems.getSelectionModel().selectIndexes(selected);
    }

    /**
     * Returns false for a null statistic. It matches the name and, when a responsible is set, also
     * the responsible's name.
     */
    private boolean searchQuery(StatisticViewModel o, String s) {
        if (o == null) {
            return false;
        }

        if (o.getResponsible() == null) {
            return o.getName().toLowerCase().contains(s.toLowerCase());
        } else {
            return o.getName().toLowerCase().contains(s.toLowerCase()) ||
                    o.getResponsible().getName().toLowerCase().contains(s.toLowerCase());
        }
    }

    private void addStatistic(StatisticViewModel statistic) {
        if (statistic == null) {
            return;
        }

        // The tile receives this viewer; its properties are bound, not copied, so they follow
        // later changes to settings, mode and width.
        var item = new IcoViewerItem(this);
        item.organizationSettingsProperty().bind(organizationSettingsProperty());
        // The tile header is enabled only in EDIT mode.
        item.headerEnabledProperty().bind(Bindings.createBooleanBinding(() -> getMode() == EditingMode.EDIT, modeProperty()));
        item.modeProperty().bind(mode);
        item.itemWidthProperty().bind(itemWidth);

        item.setStatistic(statistic);
        makeItemDraggable(item);

        if (!tempSelected.contains(statistic)) {
            tempSelected.add(statistic);
        }
        items.getValue().add(item);
        flwStatistics.getChildren().add(item);

        // CSS is applied at once so the new tile is styled before the next layout pass.
        item.applyCss();
        item.requestLayout();
    }

    /**
     * Removes the statistic from all three structures together, keeping the index alignment the
     * drop handler needs.
     */
    public void deleteItem(IcoViewerItem item) {
        tempSelected.remove(item.getStatistic());
        items.getValue().remove(item);
        flwStatistics.getChildren().remove(item);
    }

    public void commit() {
        var ico = items.getValue().stream().map(IcoViewerItem::getStatistic).collect(Collectors.toList());

        // Ordinals are 1-based in display order; for tiles [X, Y], X gets 1 and Y gets 2.
        for (int i = 0; i < ico.size(); i++) {
            ico.get(i).setIcoOrdinal(i + 1);
        }

        // Every statistic outside the tiles, including archived ones, has its ico flag set to
        // false.
        for (var statistic : statistics.getValue()) {
            boolean isIco = ico.contains(statistic);
            statistic.setIco(isIco);
        }
    }

    /**
     * Returns the ids in the current display order, including uncommitted edits.
     */
    public int[] getIcoRequest() {
        var ico = items.getValue().stream().map(IcoViewerItem::getStatistic).collect(Collectors.toList());
        return ico.stream().mapToInt(StatisticViewModel::getId).toArray();
    }

    /**
     * Only membership is compared, not order. A pure reorder reports no pending change.
     */
    public boolean checkForPendingChanges() {
        var ico = items.getValue().stream().map(IcoViewerItem::getStatistic).collect(Collectors.toList());

        // Returns true at the first statistic whose ico flag differs from its tile presence, and
        // false for an empty list.
        for (var statistic : statistics.getValue()) {
            boolean isIco = ico.contains(statistic);
            if (statistic.isIco() != isIco) {
                return true;
            }
        }
        return false;
    }

    //#endregion

    //#region HelperMethods

    private void updateStatisticsListener(ObservableList<StatisticViewModel> ov,
                                          ObservableList<StatisticViewModel> nv) {
        // Either side may be null, for example when the check list has no previous items list.
        if (ov != null) {
            ov.removeListener(weakListChangeListener);
        }

        if (nv != null) {
            nv.addListener(weakListChangeListener);
        }
    }

    /**
     * Remaps the selection from tempSelected to the current row indexes so that checks follow
     * their statistics when the filter changes. The updating flag keeps this from adding or
     * deleting tiles.
     */
    private void updateSelection() {
        updating = true;
        lstItems.getSelectionModel().clearSelection();

        List<Integer> selected = new ArrayList<>();
        for (StatisticViewModel statistic : lstItems.getItems()) {
            if (tempSelected.contains(statistic)) {
                selected.add(lstItems.getItems().indexOf(statistic));
            }
        }
        lstItems.getSelectionModel().selectIndexes(selected);
        updating = false;
    }

    /**
     * Only visible rows are considered, so rows hidden by the search never count as unchecked.
     */
    private List<StatisticViewModel> getNotSelectedValues() {
        var selected = lstItems.getSelectionModel().getSelectedValues();
        return lstItems
                .getItems()
                .stream()
                .filter(x -> !selected.contains(x))
                .collect(Collectors.toList());
    }

    /**
     * Clears and rebuilds from the ico flags and ordinals, which drops every change not yet passed
     * to commit().
     */
    private void restoreDefaults(ObservableList<StatisticViewModel> statistics) {
        updating = true;
        flwStatistics.getChildren().clear();
        items.getValue().clear();
        tempSelected.clear();

        updateEditList(statistics);

        var ico = statistics.stream().filter(StatisticViewModel::isIco).sorted(Comparator.comparing(StatisticViewModel::getIcoOrdinal)).collect(Collectors.toList());

        for (var statisticViewModel : ico) {
            addStatistic(statisticViewModel);
        }
        updating = false;
    }

    //#endregion
}
