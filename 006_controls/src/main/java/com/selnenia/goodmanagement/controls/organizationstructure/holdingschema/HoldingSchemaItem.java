/*
 * Renders one organization and, recursively, its non-archived child organizations as a tree of
 * nested items joined by connector lines. When the organization view model is set or its children
 * list changes, `updateItem` rebuilds everything. It puts a header box in the content VBox and a
 * child `HoldingSchemaItem` for each child in a horizontal or vertical container. It then binds
 * connector shapes to the live bounds of the parent header and each child. Each item lets its
 * direct children be dragged to reorder them, fires bubbling events for double-click selection and
 * order changes, and walks the subtree to gather or refresh terminal assignments.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.holdingschema;

import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaOrderChangedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaSelectedItemChangedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.CubicCurve;
import javafx.scene.shape.Line;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

/**
 * Layered as border rectangle, then connector pane, then content, so the content is painted over
 * the lines and the border. Each nested child is itself a `HoldingSchemaItem` built by its parent.
 */
public class HoldingSchemaItem extends StackPane {
    //<editor-fold defaultstate="collapsed" desc="Constants">
    private final double LINE_WIDTH = 2;
    /**
     * Radius of the rounded elbows in the connectors and the length of their straight offsets, in
     * pixels.
     */
    private final double INDENT = 15;
    /**
     * Gap between sibling child items inside the children container.
     */
    private final double INTERVAL = 10;
    /**
     * Spacing of the header VBox, which holds only the terminal box.
     */
    private final double INTERVAL_HORIOZTANTAL = 10;
    /**
     * Vertical gap in the content VBox between the header and the children container. The
     * horizontal connectors' elbows are drawn inside this gap.
     */
    private final double INTERVAL_BASE = 70;
    /**
     * Side padding of the content. The horizontal connector also uses it as the distance between
     * parent and child centers below which the elbows shrink.
     */
    private final double PADDING_HORIZONTAL = 30;
    private final double PADDING_VERTICAL = 10;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Properties">
    public List<Node> getItems() {
        // Live child list of the current children container. `updateChildren` replaces the
        // container on each rebuild, so a list fetched earlier stops reflecting what is shown.
        return childrenContainer.getChildren();
    }

    /**
     * Owning schema. Each child item created here is given the same value, so one schema is shared
     * by the whole tree.
     */
    private final Property<HoldingSchema> parentSchema = new SimpleObjectProperty<>(null);

    public Property<HoldingSchema> parentSchemaProperty() {
        return parentSchema;
    }

    public HoldingSchema getParentSchema() {
        return parentSchema.getValue();
    }

    public void setParentSchema(HoldingSchema value) {
        parentSchema.setValue(value);
    }

    /**
     * The item that created this one; null at the top of the tree.
     */
    private final Property<HoldingSchemaItem> parentSchemaItem = new SimpleObjectProperty<>(null);

    public Property<HoldingSchemaItem> parentSchemaItemProperty() {
        return parentSchemaItem;
    }

    public HoldingSchemaItem getParentSchemaItem() {
        return parentSchemaItem.getValue();
    }

    public void setParentSchemaItem(HoldingSchemaItem value) {
        parentSchemaItem.setValue(value);
    }

    /**
     * View model shown by this item. Setting a new value triggers a full rebuild through the
     * listener registered in `initializeEvents`.
     */
    private final Property<OrganizationViewModel> item = new SimpleObjectProperty<>(null);

    public Property<OrganizationViewModel> itemProperty() {
        return item;
    }

    public OrganizationViewModel getItem() {
        return item.getValue();
    }

    public void setItem(OrganizationViewModel value) {
        item.setValue(value);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Fields">
    private Rectangle rctBorder;
    /**
     * Vertical stack holding the header box first and the children container second. It is cleared
     * and refilled on every rebuild.
     */
    private Pane content;
    private VBox headerBox;
    private HBox terminalBox;
    /**
     * Recreated by `updateChildren` as an HBox or a VBox. The connector bindings map child bounds
     * through whichever container is current.
     */
    private Pane childrenContainer;
    /**
     * Unmanaged overlay that holds every connector shape. It is cleared together with the children
     * so old lines don't stay bound to removed nodes.
     */
    private Pane connections;
    /**
     * Header node for this item's own organization. It is the start point of every connector and
     * the source of this item's terminal id.
     */
    private HoldingSchemaOrganization rootOrganization;

    /**
     * Strong reference that keeps the listener reachable for as long as this item exists. Only the
     * weak wrapper below is registered on the view model's children list.
     */
    private final ListChangeListener<OrganizationViewModel> childrenListener;
    private final WeakListChangeListener<OrganizationViewModel> weakChildrenListener;

    /**
     * Marker string placed on the dragboard. Drag-over only accepts drags that carry it.
     */
    private static final String TAB_DRAG_KEY = "holding-schema-item";
    /**
     * The child of this item currently being dragged. It is set on drag detection and cleared on
     * drag done, so only drags started among this item's own children are accepted over them.
     */
    private final ObjectProperty<HoldingSchemaItem> draggingTab = new SimpleObjectProperty<>(null);
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructors">
    public HoldingSchemaItem(HoldingSchema parentSchema, HoldingSchemaItem parentItem, OrganizationViewModel item) {
        // The listener must exist before `updateItem` runs, because `updateItem` registers the
        // weak wrapper on the new view model's children.
        this.childrenListener = createChildrenListener();
        this.weakChildrenListener = new WeakListChangeListener<>(childrenListener);

        this.parentSchema.setValue(parentSchema);
        this.parentSchemaItem.setValue(parentItem);
        this.item.setValue(item);

        // Order matters: the UI nodes must exist before `updateItem` clears and fills them. Events
        // are wired before the first build.
        createUserInterface();
        initializeEvents();
        // The initial build is done by hand with a null old value, since the change listener only
        // reacts to later changes of the item.
        updateItem(null, this.item.getValue());
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="UI">
    private void createUserInterface() {
        // Rounded outline sized to the whole item. Its colour and visibility are bound per view
        // model in `updateBackground`.
        rctBorder = new Rectangle();
        rctBorder.setArcWidth(10);
        rctBorder.setArcHeight(10);
        rctBorder.setStroke(Color.BLACK);
        rctBorder.setStrokeWidth(LINE_WIDTH);
        rctBorder.setStrokeDashOffset(5);
        rctBorder.setFill(Color.TRANSPARENT);
        rctBorder.widthProperty().bind(widthProperty());
        rctBorder.heightProperty().bind(heightProperty());
        // Unmanaged so the StackPane neither lays it out nor counts it when sizing. Otherwise a
        // rectangle bound to the pane's own size would feed back into that size.
        rctBorder.setManaged(false);

        content = new VBox(INTERVAL_BASE);
        content.setPadding(new Insets(PADDING_VERTICAL, PADDING_HORIZONTAL, PADDING_VERTICAL, PADDING_HORIZONTAL));

        connections = new Pane();
        // Unmanaged so the shapes keep the coordinates computed by their bindings and don't
        // enlarge or recentre the item.
        connections.setManaged(false);

        getChildren().addAll(rctBorder, connections, content);
    }

    private void initializeEvents() {
        // Any later replacement of the view model rebuilds the item, moving the children listener
        // from the old model to the new one.
        listenerManager.addChangeListener(item, (obs, ov, nv) -> updateItem(ov, nv));

        setOnMouseClicked(e -> {
            if (getItem() == null) return;
            // Only organizations with at least one child, archived ones included in this count,
            // can be selected, and only by a primary double-click.
            if (getItem().getChildren().size() > 0 && e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2) {
                fireEvent(new HoldingSchemaSelectedItemChangedEvent(getItem()));
                // Consuming stops the bubbling click from also firing the same event for every
                // enclosing item.
                e.consume();
            }
        });
    }

    private void updateItem(OrganizationViewModel ov, OrganizationViewModel nv) {
        // Clearing happens before the null check, so a null item leaves an empty item with no
        // header, children or lines.
        content.getChildren().clear();
        connections.getChildren().clear();
        if (ov != null) {
            // Detaching before reattaching keeps one registration even when `ov` and `nv` are the
            // same object, as in `refresh`, `removeChild` and `appendChild`.
            ov.getChildren().removeListener(weakChildrenListener);
        }
        if (nv == null) return;
        updateRoot(nv);
        updateBackground(nv);
        updateChildren(nv);
        nv.getChildren().addListener(weakChildrenListener);
    }

    private void updateRoot(OrganizationViewModel nv) {
        // A new header node is created on each rebuild. The connector bindings are built against
        // this instance.
        rootOrganization = new HoldingSchemaOrganization(this, nv);
        terminalBox = new HBox(rootOrganization);
        terminalBox.setAlignment(Pos.CENTER);
        headerBox = new VBox(terminalBox);
        headerBox.setSpacing(INTERVAL_HORIOZTANTAL);
        content.getChildren().addAll(headerBox);
    }

    private void updateBackground(OrganizationViewModel nv) {
        // Border colour follows the organization's colour.
        rctBorder.strokeProperty().bind(nv.colorProperty());
        // The border shows only while the organization has children. Leaf items therefore show
        // just their header, which is why `getSchemaBounds` points connectors at the header for
        // them.
        rctBorder.visibleProperty().bind(Bindings.createBooleanBinding(() -> nv.getChildren() != null && nv.getChildren().size() > 0, nv.childrenProperty()));
    }

    private void updateChildren(OrganizationViewModel nv) {
        // The schema's selected organization always lays out its children horizontally, whatever
        // its own setting. The check compares by identity.
        SubjectsPosition position = getParentSchema().getSelectedOrganization() == getItem()
                ? SubjectsPosition.Horizontal
                : nv.getSubjectsPosition();
        // A null setting falls back to horizontal.
        position = position == null ? SubjectsPosition.Horizontal : position;

        switch (position) {
            case Horizontal:
                updateChildrenHorizontal(nv);
                break;
            case Vertical:
                updateChildrenVertical(nv);
                break;
            default:
                break;
        }
        // The children container is added after the header, so it sits below it with the
        // `INTERVAL_BASE` gap.
        content.getChildren().add(childrenContainer);
    }

    private void updateChildrenHorizontal(OrganizationViewModel nv) {
        childrenContainer = new HBox(INTERVAL);
        // Archived children are skipped, and the rest are shown in ascending `getOrder` order. The
        // same filter and sort are used in both layouts.
        for (OrganizationViewModel child : nv.getChildren().filtered(x -> !x.isArchived()).sorted(Comparator.nullsLast(Comparator.comparing(OrganizationViewModel::getOrder)))) {
            // Each child item builds its own subtree in its constructor, so creating the top item
            // creates the whole tree.
            HoldingSchemaItem item = new HoldingSchemaItem(parentSchema.getValue(), this, child);
            childrenContainer.getChildren().add(item);
            // Connectors are bound to this container and this header, which is why the container
            // is assigned before the loop.
            connectItemsHorizontal(rootOrganization, item);
            // Drag handlers are installed by the parent, so drops are resolved against this item's
            // container and `draggingTab`.
            makeDraggable(item);
        }
    }

    private void updateChildrenVertical(OrganizationViewModel nv) {
        childrenContainer = new VBox(INTERVAL);
        for (OrganizationViewModel child : nv.getChildren().filtered(x -> !x.isArchived()).sorted(Comparator.nullsLast(Comparator.comparing(OrganizationViewModel::getOrder)))) {
            HoldingSchemaItem item = new HoldingSchemaItem(parentSchema.getValue(), this, child);
            childrenContainer.getChildren().add(item);
            connectItemsVertical(rootOrganization, item);
            makeDraggable(item);
        }
    }

    /**
     * Builds a rounded orthogonal connector in four bound pieces. First a curve goes down from the
     * header's bottom centre and turns toward the child at `INDENT` below. Then a horizontal line
     * runs along that level, a second curve turns down at the child's centre `INDENT` lower, and a
     * vertical line drops to the child's top.
     */
    private void connectItemsHorizontal(HoldingSchemaOrganization parent, HoldingSchemaItem child) {
        if (parent == null || child == null) return;

        final Path connection = new Path();
        connection.setFill(Color.TRANSPARENT);
        connection.strokeProperty().bind(parent.getItem().colorProperty());
        connection.setStrokeWidth(LINE_WIDTH);

        MoveTo start = new MoveTo();
        start.xProperty().bind(Bindings.createDoubleBinding(() -> {
            // Parent bounds are mapped from terminal-box space through header and content, and
            // child bounds from the container into content. Every point is then in the content
            // VBox's coordinate space.
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            return pb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        start.yProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            return pb.getMaxY();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // First elbow. Its end point and second control point coincide, and the first control
        // point sits straight below the start, giving a quarter-round bend toward the child.
        CubicCurve parentConnect = new CubicCurve();
        parentConnect.setFill(Color.TRANSPARENT);
        parentConnect.strokeProperty().bind(parent.getItem().colorProperty());
        parentConnect.setStrokeWidth(LINE_WIDTH);
        parentConnect.startXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            return pb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.startYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            return pb.getMaxY();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.controlX1Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.controlY1Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.controlX2Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            // When the horizontal distance to the child exceeds 30, the elbow is a fixed 15 wide.
            // For a parent centred at 100 and a child at 200, the curve ends at x 115.
            if (delta > PADDING_HORIZONTAL) {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - INDENT : pb.getCenterX() + INDENT;
            } else {
                // For close centres the bend takes half the distance. With centres at 100 and 120,
                // the curve ends at 110, the horizontal line has zero length, and the second curve
                // covers 110 to 120.
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - delta / 2 : pb.getCenterX() + delta / 2;
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.controlY2Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            if (delta > PADDING_HORIZONTAL) {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - INDENT : pb.getCenterX() + INDENT;
            } else {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - delta / 2 : pb.getCenterX() + delta / 2;
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // Horizontal run at `INDENT` below the header, from the first elbow's end to just before
        // the second elbow.
        Line connectionLine = new Line();
        connectionLine.setFill(Color.TRANSPARENT);
        connectionLine.strokeProperty().bind(parent.getItem().colorProperty());
        connectionLine.setStrokeWidth(LINE_WIDTH);
        connectionLine.startXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            if (delta > PADDING_HORIZONTAL) {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - INDENT : pb.getCenterX() + INDENT;
            } else {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - delta / 2 : pb.getCenterX() + delta / 2;
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        connectionLine.startYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        connectionLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            if (delta > PADDING_HORIZONTAL) {
                // The run stops `INDENT` short of the child's centre, on the side facing the
                // parent. With centres 100 and 200 it ends at 185.
                return cb.getCenterX() < pb.getCenterX() ? cb.getCenterX() + INDENT : cb.getCenterX() - INDENT;
            } else {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - delta / 2 : pb.getCenterX() + delta / 2;
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        connectionLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // Second elbow, from the horizontal run down to the child's centre, ending at `2 * INDENT`
        // below the header.
        CubicCurve childConnect = new CubicCurve();
        childConnect.setFill(Color.TRANSPARENT);
        childConnect.strokeProperty().bind(parent.getItem().colorProperty());
        childConnect.setStrokeWidth(LINE_WIDTH);
        childConnect.startXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            if (delta > PADDING_HORIZONTAL) {
                return cb.getCenterX() < pb.getCenterX() ? cb.getCenterX() + INDENT : cb.getCenterX() - INDENT;
            } else {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - delta / 2 : pb.getCenterX() + delta / 2;
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.startYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.controlX1Property().bind(Bindings.createDoubleBinding(() -> {
            // These control and end X values centre on the child's full bounds, while the start
            // uses `getSchemaBounds`, which for a leaf is only its header.
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return cb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.controlY1Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.controlX2Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return cb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.controlY2Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT * 2;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return cb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT * 2;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // Vertical drop at the child's centre X, from the second elbow to the child's top.
        Line childLine = new Line();
        childLine.setFill(Color.TRANSPARENT);
        childLine.strokeProperty().bind(parent.getItem().colorProperty());
        childLine.setStrokeWidth(LINE_WIDTH);
        childLine.startXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return cb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childLine.startYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + INDENT * 2;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return cb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = terminalBox.localToParent(parent.getBoundsInParent());
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            // Stops one pixel above the child's top. If that top is not below the second elbow's
            // level, the end Y is 0.
            return pb.getMaxY() + INDENT * 2 > cb.getMinY() ? 0 : cb.getMinY() - 1;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        connections.getChildren().addAll(parentConnect, connectionLine, childConnect, childLine);
    }

    /**
     * Builds a side connector in five pieces, each piece's start bound to the previous piece's
     * end. Example: header left edge at x 80 and mid-height 20, child left at 30, child centre Y
     * 150. The pieces run from (80,20) to (30,20), curve to (15,35), go down to (15,135), curve to
     * (30,150), then run right to the child's schema edge.
     */
    private void connectItemsVertical(HoldingSchemaOrganization parent, HoldingSchemaItem child) {
        if (parent == null || child == null) return;

        //Start creating main line
        Line parentLine = new Line();
        parentLine.setFill(Color.TRANSPARENT);
        parentLine.strokeProperty().bind(parent.getItem().colorProperty());
        parentLine.setStrokeWidth(LINE_WIDTH);
        parentLine.startXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            return pb.getMinX();
        }, parent.boundsInParentProperty()));
        parentLine.startYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            // Starts at the vertical middle of the parent header's left edge.
            return pb.getMinY() + pb.getHeight() / 2;
        }, parent.boundsInParentProperty()));
        parentLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            // The first line ends at the child's left edge. This places the vertical trunk
            // `INDENT` left of the child column.
            return cb.getMinX();
        }, child.boundsInParentProperty()));
        parentLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            return pb.getMinY() + pb.getHeight() / 2;
        }, parent.boundsInParentProperty()));

        CubicCurve parentConnect = new CubicCurve();
        parentConnect.setFill(Color.TRANSPARENT);
        parentConnect.strokeProperty().bind(parent.getItem().colorProperty());
        parentConnect.setStrokeWidth(LINE_WIDTH);
        // Chaining to the previous shape means only a few computed points drive the whole path,
        // and the pieces stay joined as bounds change.
        parentConnect.startXProperty().bind(parentLine.endXProperty());
        parentConnect.startYProperty().bind(parentLine.endYProperty());
        parentConnect.controlX1Property().bind(parentConnect.startXProperty().subtract(INDENT));
        parentConnect.controlY1Property().bind(parentConnect.startYProperty());
        parentConnect.controlX2Property().bind(parentConnect.startXProperty().subtract(INDENT));
        parentConnect.controlY2Property().bind(parentConnect.startYProperty().add(INDENT));
        parentConnect.endXProperty().bind(parentConnect.startXProperty().subtract(INDENT));
        parentConnect.endYProperty().bind(parentConnect.startYProperty().add(INDENT));

        Line connectionLine = new Line();
        connectionLine.setFill(Color.TRANSPARENT);
        connectionLine.strokeProperty().bind(parent.getItem().colorProperty());
        connectionLine.setStrokeWidth(LINE_WIDTH);
        connectionLine.startXProperty().bind(parentConnect.endXProperty());
        connectionLine.startYProperty().bind(parentConnect.endYProperty());
        connectionLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            // Same X as the trunk start, so this line is vertical.
            return cb.getMinX() - INDENT;
        }, child.boundsInParentProperty()));
        connectionLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            // Stops `INDENT` above the child's schema centre, leaving room for the second elbow to
            // turn right.
            return cb.getCenterY() - INDENT;
        }, child.boundsInParentProperty()));

        CubicCurve childConnect = new CubicCurve();
        childConnect.setFill(Color.TRANSPARENT);
        childConnect.strokeProperty().bind(parent.getItem().colorProperty());
        childConnect.setStrokeWidth(LINE_WIDTH);
        childConnect.startXProperty().bind(connectionLine.endXProperty());
        childConnect.startYProperty().bind(connectionLine.endYProperty());
        childConnect.controlX1Property().bind(childConnect.startXProperty());
        childConnect.controlY1Property().bind(childConnect.startYProperty().add(INDENT));
        childConnect.controlX2Property().bind(childConnect.startXProperty().add(INDENT));
        childConnect.controlY2Property().bind(childConnect.startYProperty().add(INDENT));
        childConnect.endXProperty().bind(childConnect.startXProperty().add(INDENT));
        childConnect.endYProperty().bind(childConnect.startYProperty().add(INDENT));

        Line childLine = new Line();
        childLine.setFill(Color.TRANSPARENT);
        childLine.strokeProperty().bind(parent.getItem().colorProperty());
        childLine.setStrokeWidth(LINE_WIDTH);
        childLine.startXProperty().bind(childConnect.endXProperty());
        childLine.startYProperty().bind(childConnect.endYProperty());
        childLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            // Ends half a stroke width before the child's schema left edge, so the line meets the
            // border rather than overlapping it. For a leaf child the schema bounds are its
            // header, so the line reaches past the padding.
            return cb.getMinX() - LINE_WIDTH / 2;
        }, child.boundsInParentProperty()));
        childLine.endYProperty().bind(childLine.startYProperty());

        connections.getChildren().addAll(parentLine, parentConnect, connectionLine, childConnect, childLine);
    }

    /**
     * Bounds, in this item's parent space, that connectors should aim at. With no children it
     * returns the header box, since the border is hidden; otherwise it returns the whole bordered
     * item.
     */
    public Bounds getSchemaBounds() {
        // With no view model there is no header to measure, so the item's own bounds are used.
        if (item.getValue() == null) return getBoundsInParent();

        if (item.getValue().getChildren().size() == 0)
            return getMainParentBounds(rootOrganization);
        else
            return getBoundsInParent();
    }

    private Bounds getMainParentBounds(Node node) {
        // Maps the node through terminal box, header box and content into this item's parent,
        // which is the parent's children container.
        return localToParent(content.localToParent(headerBox.localToParent(terminalBox.localToParent(node.getBoundsInParent()))));
    }

    private ListChangeListener<OrganizationViewModel> createChildrenListener() {
        // Rebuilds only the children and connectors on any change to the children list, leaving
        // the header in place. Connectors are cleared because they were all bound to the replaced
        // container.
        return c -> {
            content.getChildren().remove(childrenContainer);
            connections.getChildren().clear();
            updateChildren(item.getValue());
        };
    }

    private void makeDraggable(HoldingSchemaItem item) {
        // Accepts a move only for drags carrying the marker while this item has one of its own
        // children in flight. A drag from another branch is left unconsumed.
        item.setOnDragOver(event -> {
            final Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString() && TAB_DRAG_KEY.equals(dragboard.getString()) && draggingTab.get() != null) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
        });


        item.setOnDragDropped(event -> {
            final Dragboard db = event.getDragboard();
            boolean success = false;
            if (db.hasString()) {
                // The drop target's parent is this item's children container, so source and target
                // indexes are taken from the same sibling list.
                final Pane parent = (Pane) item.getParent();
                final Object source = event.getGestureSource();
                final int sourceIndex = parent.getChildren().indexOf(source);
                final int targetIndex = parent.getChildren().indexOf(item);
                // A source from another container, e.g. a drop on a nested child of a sibling, is
                // left to the handlers of the enclosing items.
                if (sourceIndex < 0) {
                    return;
                }
                // Rotating a copy and then replacing the whole child list keeps the live list from
                // ever holding a node twice, which JavaFX children lists reject.
                final List<Node> nodes = new ArrayList<>(parent.getChildren());
                if (sourceIndex < targetIndex) {
                    // The source moves to the target slot and the nodes between shift toward it.
                    // For [A,B,C,D], dragging A onto C gives [B,C,A,D], and dragging D onto B
                    // gives [A,D,B,C].
                    Collections.rotate(nodes.subList(sourceIndex, targetIndex + 1), -1);
                } else {
                    Collections.rotate(nodes.subList(targetIndex, sourceIndex + 1), 1);
                }
                parent.getChildren().clear();
                parent.getChildren().addAll(nodes);

                // Collects organization ids in the new on-screen order of the siblings.
                List<Integer> order = new ArrayList<>();
                for (Node child : parent.getChildren()) {
                    if (child instanceof HoldingSchemaItem) {
                        order.add(((HoldingSchemaItem) child).getItem().getId());
                    }
                }

                // Fired from this parent item, so the event bubbles up through the enclosing
                // items.
                fireEvent(new HoldingSchemaOrderChangedEvent(order));

                success = true;
            }
            event.setDropCompleted(success);
            event.consume();
        });

        item.setOnDragDetected(event -> {
            // Right-button drags and drags in the schema's view mode are ignored.
            if (event.getButton() != MouseButton.PRIMARY || getParentSchema().getMode() == EditingMode.VIEW)
                return;

            // The schema-wide drag flag is raised before the drag starts and cleared in drag done.
            getParentSchema().setDragActive(true);
            final Dragboard dragboard = item.startDragAndDrop(TransferMode.MOVE);

            final ClipboardContent clipboardContent = new ClipboardContent();

            clipboardContent.putString(TAB_DRAG_KEY);
            dragboard.setContent(clipboardContent);

            // The drag image is a snapshot of the dragged item and its subtree.
            final WritableImage snapshot = item.snapshot(new SnapshotParameters(), null);
            dragboard.setDragView(snapshot);
            draggingTab.set(item);
            // Consuming keeps an enclosing item, which is itself a child of its own parent, from
            // starting a second drag for the same gesture.
            event.consume();
        });

        item.setOnDragDone(event -> {
            // Runs whether or not the drop succeeded, resetting both the schema flag and this
            // item's in-flight child.
            getParentSchema().setDragActive(false);
            draggingTab.set(null);
        });
    }

    /**
     * Collects terminal ids depth-first, the header first and then each child subtree in display
     * order. It expects the header and children container to have been built.
     */
    public List<Integer> getNetworkList() {
        List<Integer> result = new ArrayList<>();
        Integer id = rootOrganization.getSchemaTerminalId();
        // Null and non-positive ids are left out.
        if (id != null && id > 0) result.add(id);
        for (Node child : childrenContainer.getChildren()) {
            // The cast holds because the children container only receives `HoldingSchemaItem`
            // nodes.
            result.addAll(((HoldingSchemaItem) child).getNetworkList());
        }
        return result;
    }

    /**
     * Walks the subtree in the same order as `getNetworkList`, letting each header update itself
     * against the given terminal ids. It returns one organization and terminal pair per header.
     */
    public List<HoldingSchema.NetworkMember> checkNetwork(List<Integer> terminals) {
        List<HoldingSchema.NetworkMember> result = new ArrayList<>();

        if (rootOrganization != null) {
            TerminalViewModel terminal = rootOrganization.updateNetworkMember(terminals);
            result.add(new HoldingSchema.NetworkMember(rootOrganization.getItem(), terminal));
        }
        // Before any children container exists, only this item's own pair is returned.
        if (childrenContainer == null) return result;
        for (Node child : childrenContainer.getChildren()) {
            result.addAll(((HoldingSchemaItem) child).checkNetwork(terminals));
        }
        return result;
    }

    //</editor-fold>

    public void removeChild(HoldingSchemaItem child) {
        // The list change already fires the children listener. The following `updateItem` then
        // rebuilds the header as well as the children.
        item.getValue().getChildren().remove(child.getItem());
        updateItem(item.getValue(), item.getValue());
    }

    public void appendChild(HoldingSchemaItem child) {
        // An organization already in the children list is not added again, and nothing is rebuilt.
        if (!item.getValue().getChildren().contains(child.getItem())) {
            item.getValue().getChildren().add(child.getItem());
            updateItem(item.getValue(), item.getValue());
        }
    }

    public void refresh() {
        // Passing the same model as old and new rebuilds the item in place and re-registers the
        // children listener once.
        updateItem(getItem(), getItem());
    }
}
