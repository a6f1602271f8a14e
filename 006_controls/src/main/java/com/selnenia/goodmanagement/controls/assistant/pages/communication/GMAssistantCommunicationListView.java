/*
 * Shows a scrollable, bottom-aligned list of document items. When a document is selected, it
 * animates one overlay item from that document's on-screen position until the overlay fills the
 * whole control. The documents property supplies an observable list, and any change to the
 * property or to the list's contents rebuilds every item node together with cachedNodes, which
 * links each document to its node. The selectedItem listener calls show and hide. Both measure the
 * list's visible region so the overlay starts or ends exactly over the matching node. The overlay
 * item is created once and reused, with only its data replaced per selection.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.communication;

import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationLoadDocumentEvent;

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

public class GMAssistantCommunicationListView extends StackPane {

    private final String STYLE_CLASS = "gm-assistant-communication-list-view";
    private VBox container;
    /**
     * Single overlay item shared by every selection; show swaps its data instead of building a new
     * node.
     */
    private GMAssistantCommunicationListViewItem displayedItem;
    private MFXScrollPane itemsPane;
    private StackPane displayPane;
    /**
     * May hold null, in which case updateItems empties the list and registers no listener.
     */
    private final ObjectProperty<ObservableList<DocumentViewModel>> documents = new SimpleObjectProperty<>();
    private final ObjectProperty<DocumentViewModel> selectedItem = new SimpleObjectProperty<>();
    /**
     * Rebuilt from scratch on every updateItems, so a node from an earlier build is never found
     * here; lookups go through the HashMap and so use DocumentViewModel's equals and hashCode.
     */
    private final Map<DocumentViewModel, GMAssistantCommunicationListViewItem> cachedNodes = new HashMap<>();

    /**
     * Holding the method reference in a field keeps the weak wrapper's target reachable for as
     * long as this control lives; without it the listener could be collected and list changes
     * would silently stop triggering rebuilds.
     */
    private final ListChangeListener<DocumentViewModel> listChangeListener = this::updateCollection;
    private final WeakListChangeListener<DocumentViewModel> weakListChangeListener = new WeakListChangeListener<>(listChangeListener);

    /**
     * Seconds per animation phase; show and hide each run two phases in sequence, so each takes
     * 0.4 s in total.
     */
    private final double ANIMATION_STEP_DURATION = 0.2;

    public GMAssistantCommunicationListView() {
        initialize();
        createContent();
        addListeners();
        // Runs after createContent because updateItems uses container and itemsPane; at this point
        // documents is still null, so the call only clears and returns.
        updateItems(null, getDocuments());
    }

    private void initialize() {
        getStyleClass().add(STYLE_CLASS);
    }

    private void createContent() {
        container = new VBox(20d);
        container.setPadding(new Insets(20d, 0d, 10d, 0d));
        container.setAlignment(Pos.BOTTOM_CENTER);

        itemsPane = new MFXScrollPane();
        itemsPane.getStyleClass().add(STYLE_CLASS);
        itemsPane.setFitToWidth(true);
        itemsPane.setContent(container);

        // Starts with an empty placeholder document until show assigns real data.
        displayedItem = new GMAssistantCommunicationListViewItem(this, new DocumentViewModel());
        displayPane = new StackPane(displayedItem);
        // Transparent, invisible and unmanaged, so the overlay takes no layout space and covers
        // nothing until show enables it.
        displayPane.setOpacity(0d);
        displayPane.setVisible(false);
        displayPane.setManaged(false);
        displayPane.setAlignment(Pos.TOP_LEFT);

        // Clip bound to the pane's size keeps the translated, resizing overlay from drawing
        // outside the control during the animations.
        Rectangle clipRect = new Rectangle();
        clipRect.widthProperty().bind(displayPane.widthProperty());
        clipRect.heightProperty().bind(displayPane.heightProperty());
        displayPane.setClip(clipRect);

        // Added after itemsPane so the overlay is drawn on top of the list.
        getChildren().addAll(itemsPane, displayPane);
    }

    private void addListeners() {
        documentsProperty().addListener((observable, oldValue, newValue) -> {
            updateItems(oldValue, newValue);
        });

        selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // On a selection change, the new document is expanded. The previous document is
            // collapsed back into the list only when no new document takes over the overlay. A
            // document with no node in cachedNodes is ignored.
            if (oldValue != null && (newValue == null || !cachedNodes.containsKey(newValue))) {
                if (cachedNodes.containsKey(oldValue))
                    hide(cachedNodes.get(oldValue));
            }
            if (newValue != null) {
                if (cachedNodes.containsKey(newValue))
                    show(cachedNodes.get(newValue));
            }
        });
    }

    /**
     * Moving the weak listener from the old list to the new one keeps exactly one registration,
     * even when both arguments are the same list, as in updateCollection.
     */
    private void updateItems(ObservableList<DocumentViewModel> ov, ObservableList<DocumentViewModel> nv) {
        if (ov != null) ov.removeListener(weakListChangeListener);
        if (nv != null) nv.addListener(weakListChangeListener);

        container.getChildren().clear();
        cachedNodes.clear();
        if (nv == null) return;

        List<Node> nodes = new ArrayList<>();

        // Counts non-archival documents; when there are none, no header is inserted at all.
        int activeCount = nv.filtered(x -> x.getStatus() != Status.Archival).size();
        boolean active = true;
        for (DocumentViewModel document : nv) {
            // Inserts the header once, before the first archival document in list order. For [d1
            // active, d2 archival, d3 archival], nodes becomes [d1, header, d2, d3].
            if (active && document.getStatus() == Status.Archival && activeCount > 0) {
                StackPane newMessagesHeader = createStateLabel();
                nodes.add(newMessagesHeader);
                active = false;
            }
            GMAssistantCommunicationListViewItem item = new GMAssistantCommunicationListViewItem(this, document);
            nodes.add(item);
            cachedNodes.put(document, item);
        }
        // After reversing, the example reads d3, d2, header, d1 from top to bottom, so the first
        // document of the list sits at the bottom of the bottom-aligned VBox.
        Collections.reverse(nodes);
        container.getChildren().addAll(nodes);
        // Scrolls to the end, where the first document now appears.
        itemsPane.setVvalue(1d);
    }

    /**
     * Fixed 70 px row that carries a single styled label.
     */
    private StackPane createStateLabel() {
        StackPane result = new StackPane();
        result.setMinHeight(70d);
        result.setMaxHeight(70d);
        Label label = new Label();
        label.getStyleClass().add("date-label");
        label.setText("Текущие");
        result.getChildren().add(label);

        return result;
    }

    /**
     * The change details are ignored; the whole list is rebuilt on a later pulse of the FX thread,
     * and each notification queues its own rebuild.
     */
    private void updateCollection(ListChangeListener.Change<? extends DocumentViewModel> change) {
        Platform.runLater(() -> {
            updateItems(getDocuments(), getDocuments());
        });
    }

    private void animateReorder(Node first, Node second, Runnable action) {
        Bounds boundsFirst = first.localToParent(first.getBoundsInLocal());
        Bounds boundsSecond = second.localToParent(second.getBoundsInLocal());
        TranslateTransition tt1 = new TranslateTransition(Duration.seconds(0.25), first);
        tt1.setToY(first.getTranslateY() + (boundsSecond.getMinY() - boundsFirst.getMinY()));
        TranslateTransition tt2 = new TranslateTransition(Duration.seconds(0.25), second);
        tt2.setToY(second.getTranslateY() + -(boundsSecond.getMinY() - boundsFirst.getMinY()));
        ParallelTransition pt = new ParallelTransition();
        pt.getChildren().addAll(tt1, tt2);
        pt.setOnFinished((event) -> {
            int indexFirst = container.getChildren().indexOf(first);
            int indexSecond = container.getChildren().indexOf(second);
            int start = Math.min(indexFirst, indexSecond);
            int end = Math.max(indexSecond, indexFirst);
            List<Node> nodes = new ArrayList<>(end - start + 1);
            for (int i = start; i <= end; i++)
                nodes.add(container.getChildren().get(i));

            Collections.swap(nodes, 0, nodes.size() - 1);
            container.getChildren().removeAll(nodes);
            container.getChildren().addAll(start, nodes);
            first.setTranslateY(0d);
            second.setTranslateY(0d);
            if (action != null) action.run();
        });
        pt.play();
    }

    private void show(GMAssistantCommunicationListViewItem node) {
        // The load event carries the document and is fired before any animation starts.
        fireEvent(new AssistantCommunicationLoadDocumentEvent(node.getData()));
        BoundingBox visibleRegion = detectVisibleRegion();
        displayedItem.setData(node.getData());

        // Places the overlay over the node as it appears on screen; with node minY 600 and
        // vertical offset 450, translateY is 600 - 450 + 9 = 159.
        displayedItem.setTranslateX(calculateTranslateX2(node, visibleRegion));
        displayedItem.setTranslateY(calculateTranslateY2(node, visibleRegion));
        // The overlay starts collapsed to 50 px with its body hidden, so it matches a list row
        // before growing.
        displayedItem.setMaxHeight(50d);
        displayedItem.changeBodyVisibility(false);

        // Opacity is reset before the pane becomes visible, so a pane left partly faded starts
        // again from transparent.
        displayPane.setOpacity(0d);
        displayPane.setVisible(true);
        displayPane.setManaged(true);

        SequentialTransition st = new SequentialTransition();
        {
            ParallelTransition pt = new ParallelTransition();
            {
                FadeTransition itemsTransition = animateOpacity(displayPane, 1d, Duration.seconds(ANIMATION_STEP_DURATION));
                FadeTransition containerTransition = animateOpacity(itemsPane, 0d, Duration.seconds(ANIMATION_STEP_DURATION));
                pt.getChildren().addAll(itemsTransition, containerTransition);
            }

            ParallelTransition pt2 = new ParallelTransition();
            {
                // The second phase moves the overlay to y = 8 and grows its maxHeight to the
                // control height minus 8, so it fills the control below that gap.
                TranslateTransition itemTransition = animeTranslate(displayedItem, 8d, Duration.seconds(ANIMATION_STEP_DURATION));
                Timeline heightTransition = animateHeight(displayedItem, getHeight() - 8d, Duration.seconds(ANIMATION_STEP_DURATION));
                pt2.getChildren().addAll(itemTransition, heightTransition);
            }
            st.getChildren().addAll(pt, pt2);

            st.setOnFinished((event) -> {
                // The body appears only after both phases finish, so its content is not laid out
                // at a changing height.
                displayedItem.changeBodyVisibility(true);
            });
        }
        st.play();
    }

    /**
     * Plays show's steps in reverse: first shrink and move back, then cross-fade to the list.
     */
    private void hide(GMAssistantCommunicationListViewItem node) {
        BoundingBox visibleRegion = detectVisibleRegion();
        displayedItem.changeBodyVisibility(false);
        GMAssistantCommunicationListViewItem item = cachedNodes.get(node.getData());

        SequentialTransition st = new SequentialTransition();
        {
            ParallelTransition pt = new ParallelTransition();
            {
                // The target Y is recomputed from the current scroll position, so the overlay
                // lands where the node now appears, even if the list scrolled since show; X keeps
                // the value show set.
                TranslateTransition itemTransition = animeTranslate(displayedItem, calculateTranslateY2(item, visibleRegion), Duration.seconds(ANIMATION_STEP_DURATION));
                Timeline heightTransition = animateHeight(displayedItem, 50d, Duration.seconds(ANIMATION_STEP_DURATION));
                pt.getChildren().addAll(itemTransition, heightTransition);
            }

            ParallelTransition pt2 = new ParallelTransition();
            {
                FadeTransition itemsTransition = animateOpacity(displayPane, 0d, Duration.seconds(ANIMATION_STEP_DURATION));
                FadeTransition containerTransition = animateOpacity(itemsPane, 1d, Duration.seconds(ANIMATION_STEP_DURATION));
                pt2.getChildren().addAll(itemsTransition, containerTransition);
            }
            st.getChildren().addAll(pt, pt2);

            st.setOnFinished((event) -> {
                // The pane is hidden and unmanaged only after the fade ends; doing this earlier
                // would cut the fade off.
                displayPane.setVisible(false);
                displayPane.setManaged(false);
            });
        }
        st.play();
    }

    private FadeTransition animateOpacity(Node node, double to, Duration duration) {
        FadeTransition ft = new FadeTransition();
        ft.setNode(node);
        // The start value is read when the transition is created, so a node already part-way faded
        // continues from its current opacity.
        ft.setFromValue(node.getOpacity());
        ft.setToValue(to);
        ft.setDuration(duration);

        return ft;
    }

    private TranslateTransition animeTranslate(Node node, double to, Duration duration) {
        TranslateTransition tt = new TranslateTransition();
        tt.setNode(node);
        // The start Y is likewise read when the transition is created, not when it plays.
        tt.setFromY(node.getTranslateY());
        tt.setToY(to);
        tt.setDuration(duration);

        return tt;
    }

    private Timeline animateHeight(StackPane node, double to, Duration duration) {
        Timeline timeline = new Timeline();

        // With only an end key frame, the Timeline interpolates from whatever maxHeight holds when
        // it starts playing.
        timeline.getKeyFrames().add(
                new KeyFrame(duration,
                        new KeyValue(node.maxHeightProperty(), to)
                )
        );

        return timeline;
    }

    /**
     * Восстановление координат видимой области списка
     */
    public BoundingBox detectVisibleRegion() {
        // Converts scroll values into pixel offsets. With content height 1000, viewport 400, vmin
        // 0, vmax 1 and vvalue 0.75, voffset = 600 * 0.75 = 450. When the content is smaller than
        // the viewport the offset is 0. The returned box has the viewport's size.
        double hmin = itemsPane.getHmin();
        double hmax = itemsPane.getHmax();
        double hvalue = itemsPane.getHvalue();
        double contentWidth = container.getLayoutBounds().getWidth();
        double viewportWidth = itemsPane.getViewportBounds().getWidth();
        double hoffset = Math.max(0, contentWidth - viewportWidth) * (hvalue - hmin) / (hmax - hmin);
        double vmin = itemsPane.getVmin();
        double vmax = itemsPane.getVmax();
        double vvalue = itemsPane.getVvalue();
        double contentHeight = container.getLayoutBounds().getHeight();
        double viewportHeight = itemsPane.getViewportBounds().getHeight();
        double voffset = Math.max(0, contentHeight - viewportHeight) * (vvalue - vmin) / (vmax - vmin);
        return new BoundingBox(hoffset, voffset, viewportWidth, viewportHeight);
    }

    private double calculateTranslateY2(Node node, BoundingBox visibleRegion) {
        Bounds bounds = node.getBoundsInParent();
        // Node's top relative to the visible region, plus a fixed 9 px.
        return bounds.getMinY() - visibleRegion.getMinY() + 9d;
    }

    private double calculateTranslateX2(Node node, BoundingBox visibleRegion) {
        Bounds bounds = node.getBoundsInParent();
        // Adds 12 px only while the vertical scroll bar is visible.
        return bounds.getMinX() - visibleRegion.getMinX() + (isVerticalScrollBarVisible() ? 12d : 0);
    }

    private boolean isVerticalScrollBarVisible() {
        // The lookup can return null before the skin creates the scroll bar; it is then retried on
        // the next call, and a found bar is reused afterwards.
        if (cachedVerticalScrollBar == null) {
            cachedVerticalScrollBar = (ScrollBar) itemsPane.lookup(".scroll-bar:vertical");
        }
        if (cachedVerticalScrollBar != null) {
            return cachedVerticalScrollBar.isVisible();
        }
        return false;
    }

    private ScrollBar cachedVerticalScrollBar;

    // Property... documents
    public ObservableList<DocumentViewModel> getDocuments() {
        return documents.get();
    }

    public ObjectProperty<ObservableList<DocumentViewModel>> documentsProperty() {
        return documents;
    }

    /**
     * Replacing the list fires the documents listener, which moves the change listener to the new
     * list and rebuilds all nodes.
     */
    public void setDocuments(ObservableList<DocumentViewModel> documents) {
        documentsProperty().set(documents);
    }

    // Property... selectedItem
    public DocumentViewModel getSelectedItem() {
        return selectedItem.get();
    }

    public ObjectProperty<DocumentViewModel> selectedItemProperty() {
        return selectedItem;
    }

    /**
     * Change listeners are notified only when the new value is not equal to the old one, so
     * setting the same document again does not re-run show.
     */
    public void setSelectedItem(DocumentViewModel selectedItem) {
        selectedItemProperty().set(selectedItem);
    }
}
