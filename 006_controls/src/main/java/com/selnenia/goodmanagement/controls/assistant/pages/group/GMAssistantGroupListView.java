/*
 * Shows a list of announcements as rows in a scrollable column and, when one is selected, expands
 * a copy of that row over the whole view. Setting the announcements property rebuilds every row,
 * and each change inside the current list schedules another full rebuild. Each rebuild refills
 * cachedNodes, which maps announcements to rows. The selection listener uses that map to find the
 * row that the overlay's single displayedItem grows out of (show) or shrinks back into (hide).
 * playExclusive keeps only the newest sequence running.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.group;

import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class GMAssistantGroupListView extends StackPane {

    /**
     * Applied both to this pane and to the inner scroll pane.
     */
    private final String STYLE_CLASS = "gm-assistant-group-list-view";
    private VBox container;
    private GMAssistantGroupListViewItem displayedItem;
    private MFXScrollPane itemsPane;
    private StackPane displayPane;
    private final ObjectProperty<ObservableList<AnnouncementViewModel>> announcements = new SimpleObjectProperty<>();
    private final ObjectProperty<AnnouncementViewModel> selectedItem = new SimpleObjectProperty<>();
    /**
     * Refilled on every rebuild. An announcement equal to an earlier one in the same list replaces
     * that earlier mapping.
     */
    private final Map<AnnouncementViewModel, GMAssistantGroupListViewItem> cachedNodes = new HashMap<>();

    /**
     * Kept in a field so the weak wrapper stays usable for as long as this view exists, while the
     * observed list holds only the weak reference and so does not keep the view alive.
     */
    private final ListChangeListener<AnnouncementViewModel> listChangeListener = this::updateCollection;
    private final WeakListChangeListener<AnnouncementViewModel> weakListChangeListener = new WeakListChangeListener<>(listChangeListener);
    /**
     * Seconds per step. Both show and hide run two steps in sequence, so each animation lasts 0.4
     * s.
     */
    private final double ANIMATION_STEP_DURATION = 0.2;
    private ScrollBar cachedVerticalScrollBar;
    /**
     * Sequence started last by playExclusive. It is stopped before the next one starts.
     */
    private SequentialTransition runningTransition;

    /***************************************************************************
     * Constructors                                                            *
     **************************************************************************/

    public GMAssistantGroupListView() {
        // createContent must run before the listeners and the first rebuild, because both use
        // container and itemsPane. The announcements are still null here, so updateItems only
        // clears.
        initialize();
        createContent();
        addListeners();
        updateItems(null, getAnnouncements());
    }

    private void initialize() {
        getStyleClass().add(STYLE_CLASS);
    }

    private void createContent() {
        container = new VBox(20d);
        container.setPadding(new Insets(0, 0, 10, 0));
        container.setAlignment(Pos.BOTTOM_CENTER);

        itemsPane = new MFXScrollPane();
        itemsPane.getStyleClass().add(STYLE_CLASS);
        itemsPane.setFitToWidth(true);
        itemsPane.setContent(container);

        // Placeholder data. show replaces it with the selected row's data each time.
        displayedItem = new GMAssistantGroupListViewItem(this, new AnnouncementViewModel());
        displayPane = new StackPane(displayedItem);
        // The overlay is hidden and excluded from layout until a selection shows it.
        displayPane.setOpacity(0);
        displayPane.setVisible(false);
        displayPane.setManaged(false);
        displayPane.setAlignment(Pos.TOP_LEFT);

        // The clip follows the overlay's size, so the row does not draw outside the view while it
        // moves and grows.
        Rectangle clipRect = new Rectangle();
        clipRect.widthProperty().bind(displayPane.widthProperty());
        clipRect.heightProperty().bind(displayPane.heightProperty());
        displayPane.setClip(clipRect);
        getChildren().addAll(itemsPane, displayPane);
    }

    private void addListeners() {
        announcementsProperty().addListener(((obs, ov, nv) -> updateItems(ov, nv)));
        // The old selection is hidden before the new one is shown. Both run on the same overlay,
        // so each new animation stops the one still running when the selection changes directly
        // from one item to another.
        selectedItemProperty().addListener(((obs, ov, nv) -> {
            AnnouncementViewModel oldItem = ov;
            AnnouncementViewModel newItem = nv;

            // A selection with no row in the current cache, for example one removed by a rebuild,
            // gets no animation.
            if (oldItem != null && cachedNodes.containsKey(oldItem)) {
                hide(cachedNodes.get(oldItem));
            }

            if (newItem != null & cachedNodes.containsKey(newItem)) {
                show(cachedNodes.get(newItem));
            }
        }));
    }

    /**
     * Moves the list listener from the old list to the new one, then rebuilds every row. For a
     * null list the view is left empty.
     */
    private void updateItems(ObservableList<AnnouncementViewModel> ov, ObservableList<AnnouncementViewModel> nv) {
        // When updateCollection passes the same list as both arguments, the listener is removed
        // and added back, so it stays registered exactly once.
        if (ov != null) ov.removeListener(weakListChangeListener);
        if (nv != null) nv.addListener(weakListChangeListener);

        container.getChildren().clear();
        cachedNodes.clear();
        if (nv == null) return;
        List<Node> nodes = new ArrayList<>();
        // Number of entries that are not archival. With none, no header is added.
        int activeCount = nv.filtered(x -> x.getStatus() != Status.Archival).size();
        boolean active = true;
        for (AnnouncementViewModel document : nv) {
            // The header goes once, just before the first archival entry in list order. For [A1,
            // A2, R1, R2] the nodes are [A1, A2, H, R1, R2].
            if (active && document.getStatus() == Status.Archival && activeCount > 0) {
                StackPane newMessagesHeader = createStateLabel();
                nodes.add(newMessagesHeader);
                active = false;
            }

            GMAssistantGroupListViewItem item = new GMAssistantGroupListViewItem(this, document);
            nodes.add(item);
            cachedNodes.put(document, item);
        }

        // The column is reversed, so the first list entry sits at the bottom: the example becomes
        // R2, R1, H, A2, A1 from top to bottom. The header then ends up directly below the first
        // archival entry.
        Collections.reverse(nodes);
        container.getChildren().addAll(nodes);
        // Scrolls to the bottom so the first list entries are in view.
        itemsPane.setVvalue(1.0);
    }

    private StackPane createStateLabel() {
        StackPane result = new StackPane();
        result.setMinHeight(70);
        result.setMaxHeight(70);
        Label label = new Label();
        label.getStyleClass().add("date-label");
        label.setText("Текущие");
        result.getChildren().add(label);
        return result;
    }

    private void updateCollection(ListChangeListener.Change<? extends DocumentViewModel> change) {
        // Every change, whatever its kind, leads to a full rebuild. It is deferred to the FX
        // thread and rereads the property, so it rebuilds whatever list is set when it runs.
        Platform.runLater(() -> updateItems(getAnnouncements(), getAnnouncements()));
    }

    private void animateReorder(Node first, Node second, Runnable action) {
        Bounds boundsFirst = first.localToParent(first.getBoundsInLocal());
        Bounds boundsSecond = second.localToParent(second.getBoundsInLocal());

        TranslateTransition tt1 = new TranslateTransition(javafx.util.Duration.seconds(0.25), first);
        tt1.setToY(first.getTranslateY() + (boundsSecond.getMinY() - boundsFirst.getMinY()));

        TranslateTransition tt2 = new TranslateTransition(javafx.util.Duration.seconds(0.25), second);
        tt2.setToY(second.getTranslateY() + -(boundsSecond.getMinY() - boundsFirst.getMinY()));

        ParallelTransition pt = new ParallelTransition();
        pt.getChildren().addAll(tt1, tt2);

        pt.setOnFinished(e -> {
            int indexFirst = container.getChildren().indexOf(first);
            int indexSecond = container.getChildren().indexOf(second);
            int start = Math.min(indexFirst, indexSecond);
            int end = Math.max(indexSecond, indexFirst);
            List<Node> nodes = new ArrayList<>(end - start + 1);
            for (int i = start; i <= end; i++) {
                nodes.add(container.getChildren().get(i));
            }
            Collections.swap(nodes, 0, nodes.size() - 1);
            container.getChildren().removeAll(nodes);
            container.getChildren().addAll(start, nodes);

            first.setTranslateY(0);
            second.setTranslateY(0);
            if (action != null) action.run();
        });

        pt.play();
    }

    /**
     * Puts displayedItem over the row's on-screen spot at the row's 50 px height with its body
     * hidden. In step one the overlay fades in while the list fades out. In step two the item
     * slides up to 8 px and grows to the view height minus 8. The body appears only at the end.
     */
    private void show(GMAssistantGroupListViewItem node) {
        BoundingBox visibleRegion = detectVisibleRegion();
        displayedItem.setData(node.getData());
        displayedItem.setTranslateX(calculateTranslateX2(node, visibleRegion));
        displayedItem.setTranslateY(calculateTranslateY2(node, visibleRegion));
        // Same collapsed height that hide shrinks back to.
        displayedItem.setMaxHeight(50);
        displayedItem.changeBodyVisibility(false);
        // Reset before the fades are built, because animateOpacity takes its start value when it
        // is created.
        displayPane.setOpacity(0);
        displayPane.setVisible(true);
        displayPane.setManaged(true);

        SequentialTransition st = new SequentialTransition();
        ParallelTransition pt = new ParallelTransition();
        FadeTransition itemsTransition = animateOpacity(displayPane, 1.0, javafx.util.Duration.seconds(ANIMATION_STEP_DURATION));
        FadeTransition containerTransition = animateOpacity(itemsPane, 0, javafx.util.Duration.seconds(ANIMATION_STEP_DURATION));
        pt.getChildren().addAll(itemsTransition, containerTransition);
        ParallelTransition pt2 = new ParallelTransition();
        TranslateTransition itemTransition = animeTranslate(displayedItem, 8, javafx.util.Duration.seconds(ANIMATION_STEP_DURATION));
        // With the top at 8 px, this height makes the item reach the bottom of the view.
        Timeline heightTransition = animateHeight(displayedItem, getHeight() - 8, javafx.util.Duration.seconds(ANIMATION_STEP_DURATION));
        pt2.getChildren().addAll(itemTransition, heightTransition);
        st.getChildren().addAll(pt, pt2);
        st.setOnFinished(e -> {
            displayedItem.changeBodyVisibility(true);
        });
        playExclusive(st);
    }

    /**
     * Reverses show. The body hides at once. In step one the item moves back to the row's current
     * spot, recomputed from the scroll position now, and shrinks to 50 px. In step two the overlay
     * fades out and the list fades in.
     */
    private void hide(GMAssistantGroupListViewItem node) {
        BoundingBox visibleRegion = detectVisibleRegion();
        displayedItem.changeBodyVisibility(false);
        GMAssistantGroupListViewItem item = cachedNodes.get(node.getData());

        SequentialTransition st = new SequentialTransition();
        ParallelTransition pt = new ParallelTransition();
        // The start Y is read here, when the transition is built, not when it plays.
        TranslateTransition itemTransition = animeTranslate(displayedItem, calculateTranslateY2(item, visibleRegion), javafx.util.Duration.seconds(ANIMATION_STEP_DURATION));
        Timeline heightTransition = animateHeight(displayedItem, 50, javafx.util.Duration.seconds(ANIMATION_STEP_DURATION));
        pt.getChildren().addAll(itemTransition, heightTransition);
        ParallelTransition pt2 = new ParallelTransition();
        FadeTransition itemsTransition = animateOpacity(displayPane, 0.0, javafx.util.Duration.seconds(ANIMATION_STEP_DURATION));
        FadeTransition containerTransition = animateOpacity(itemsPane, 1, javafx.util.Duration.seconds(ANIMATION_STEP_DURATION));
        pt2.getChildren().addAll(itemsTransition, containerTransition);
        st.getChildren().addAll(pt, pt2);
        // Turning the overlay invisible and unmanaged again lets the list receive mouse input and
        // drops the overlay from layout.
        st.setOnFinished(e -> {
            displayPane.setVisible(false);
            displayPane.setManaged(false);
        });

        playExclusive(st);
    }

    /**
     * Stopping leaves the stopped sequence's properties at their partial values. Each new sequence
     * starts from those values or from values that show resets.
     */
    private void playExclusive(SequentialTransition st) {
        if (runningTransition != null) runningTransition.stop();
        runningTransition = st;
        st.play();
    }

    /**
     * The start value is taken when the transition is built. A later step must not fade a node
     * whose opacity an earlier step of the same sequence changes.
     */
    private FadeTransition animateOpacity(Node node, double to, Duration duration) {
        FadeTransition ft = new FadeTransition();
        ft.setNode(node);
        ft.setFromValue(node.getOpacity());
        ft.setToValue(to);
        ft.setDuration(duration);
        return ft;
    }

    private TranslateTransition animeTranslate(Node node, double to, Duration duration) {
        TranslateTransition tt = new TranslateTransition();
        tt.setNode(node);
        tt.setFromY(node.getTranslateY());
        tt.setToY(to);
        tt.setDuration(duration);
        return tt;
    }

    /**
     * With no key frame at time zero, the Timeline starts from whatever maxHeight the node has
     * when it begins playing.
     */
    private Timeline animateHeight(StackPane node, double to, Duration duration) {
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().add(new KeyFrame(duration, new KeyValue(node.maxHeightProperty(), to)));
        return timeline;
    }

    /**
     * Returns the viewport as a rectangle in the column's coordinates.
     */
    public BoundingBox detectVisibleRegion() {
        double hmin = itemsPane.getHmin();
        double hmax = itemsPane.getHmax();
        double hvalue = itemsPane.getHvalue();
        double contentWidth = container.getLayoutBounds().getWidth();
        double viewportWidth = itemsPane.getViewportBounds().getWidth();
        // The scrollable excess is scaled by the scroll value's position within its range. Content
        // 1000 px wide, viewport 400 and value 0.5 in a range of 0 to 1 give an offset of 300.
        double hoffset = Math.max(0, contentWidth - viewportWidth) * (hvalue - hmin) / (hmax - hmin);

        double vmin = itemsPane.getVmin();
        double vmax = itemsPane.getVmax();
        double vvalue = itemsPane.getVvalue();
        double contentHeight = container.getLayoutBounds().getHeight();
        double viewportHeight = itemsPane.getViewportBounds().getHeight();
        double voffset = Math.max(0, contentHeight - viewportHeight) * (vvalue - vmin) / (vmax - vmin);

        return new BoundingBox(hoffset, voffset, viewportWidth, viewportHeight);
    }

    /**
     * Converts the row's Y in the column to a Y in the viewport, plus 9 px. A row at 500 with a
     * vertical offset of 300 gives 209.
     */
    private double calculateTranslateY2(Node node, BoundingBox visibleRegion) {
        Bounds bounds = node.getBoundsInParent();
        return bounds.getMinY() - visibleRegion.getMinY() + 9;
    }

    /**
     * Adds 12 px when the vertical scroll bar is showing.
     */
    private double calculateTranslateX2(Node node, BoundingBox visibleRegion) {
        Bounds bounds = node.getBoundsInParent();
        return bounds.getMinX() - visibleRegion.getMinX() + (isVerticalScrollBarVisible() ? 12 : 0);
    }

    private boolean isVerticalScrollBarVisible() {
        if (cachedVerticalScrollBar == null) {
            // The lookup is repeated on each call until it finds the bar, since it returns null
            // while none exists. Until then the method reports false.
            cachedVerticalScrollBar = (ScrollBar) itemsPane.lookup(".scroll-bar:vertical");
        }

        if (cachedVerticalScrollBar != null) {
            return cachedVerticalScrollBar.isVisible();
        }

        return false;
    }

    public ObservableList<AnnouncementViewModel> getAnnouncements() {
        return announcementsProperty().get();
    }

    public ObjectProperty<ObservableList<AnnouncementViewModel>> announcementsProperty() {
        return announcements;
    }

    /**
     * Setting a list rebuilds all rows through the property listener.
     */
    public void setAnnouncements(ObservableList<AnnouncementViewModel> announcements) {
        announcementsProperty().set(announcements);
    }

    public AnnouncementViewModel getSelectedItem() {
        return selectedItemProperty().get();
    }

    public ObjectProperty<AnnouncementViewModel> selectedItemProperty() {
        return selectedItem;
    }

    /**
     * Changing the selection runs hide for the old row and show for the new one, using the rows in
     * the current cache.
     */
    public void setSelectedItem(AnnouncementViewModel selectedItem) {
        selectedItemProperty().set(selectedItem);
    }
}
