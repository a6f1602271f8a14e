/*
 * Renders one node of an organization template tree as a bordered pane. The pane holds a header
 * with a department box and a terminal card for a TerminalViewModel, a container of nested items
 * built recursively for the model's non-archived children, and an overlay of lines and curves
 * joining the terminal to each child. Replacing the model and the public append, remove and
 * refresh calls rebuild the whole item, while changes to the model's children list or subject
 * position rebuild its children and connectors. Connector coordinates are live bindings over the
 * bounds of the terminal and of each child, so the lines follow layout changes. Sibling items can
 * be reordered by drag and drop, which rewrites their order values and flags the owning schema as
 * needing a save.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.templateschema;

import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.EditingMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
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
 * Each instance owns one model and creates a new instance per shown child, so the StackPane
 * nesting mirrors the model tree below this node.
 */
public class TemplateSchemaItem extends StackPane {
    private final double LINE_WIDTH = 2.0d;
    /**
     * Shared schema that picks the layout orientation through its selected terminal, blocks
     * dragging in VIEW mode and receives the save-required flag after a reorder. It is passed
     * unchanged to every nested item and must be non-null before children are built.
     */
    private final Property<TemplateSchema> parentSchema = new SimpleObjectProperty<>(null);
    public Property<TemplateSchema> parentSchemaProperty() { return parentSchema; }
    public TemplateSchema getParentSchema() { return parentSchema.getValue(); }
    public void setParentSchema(TemplateSchema value) { parentSchema.setValue(value); }

    /**
     * Holds the item that passed itself here while building its own children.
     */
    private final Property<TemplateSchemaItem> parentSchemaItem = new SimpleObjectProperty<>(null);
    public Property<TemplateSchemaItem> parentSchemaItemProperty() { return parentSchemaItem; }
    public TemplateSchemaItem getParentSchemaItem() { return parentSchemaItem.getValue(); }
    public void setParentSchemaItem(TemplateSchemaItem value) { parentSchemaItem.setValue(value); }

    /**
     * Live child list of the children container, whose entries are nested TemplateSchemaItem
     * nodes. It is only available after a non-null model has been built, because the container is
     * created in updateChildren.
     */
    public List<Node> getItems() { return childrenContainer.getChildren(); }

    /**
     * The displayed model; replacing it triggers the listener from initializeEvents, which tears
     * down and rebuilds everything for the new value.
     */
    private final Property<TerminalViewModel> item = new SimpleObjectProperty<>(null);
    public Property<TerminalViewModel> itemProperty() { return item; }
    public TerminalViewModel getItem() { return item.getValue(); }
    public void setItem(TerminalViewModel value) { item.setValue(value); }

    /**
     * rctBorder, content and connections are made once in createUserInterface. headerBox,
     * terminalBox, departmentBox, childrenContainer and the two root nodes are replaced on each
     * rebuild, so references held to earlier instances no longer belong to the item after
     * updateItem.
     */
    private Rectangle rctBorder;
    private Pane content;
    private VBox headerBox;
    private HBox terminalBox;
    private HBox departmentBox;
    private Pane childrenContainer;
    private Pane connections;
    /**
     * rootTerminal is the anchor that every connector to a child starts from; both root nodes
     * receive this item and the model.
     */
    private TemplateSchemaDepartment rootDepartment;
    private TemplateSchemaTerminal rootTerminal;
    /**
     * Kept in fields because the model only receives the weak wrappers: the strong listener lives
     * as long as this item, and the model's list does not keep the item reachable.
     */
    private final ListChangeListener<TerminalViewModel> childrenListener = createChildrenListener();
    private final WeakListChangeListener<TerminalViewModel> weakChildrenListener = new WeakListChangeListener<>(childrenListener);
    /**
     * Same strong and weak pairing, for the model's subject position property.
     */
    private final ChangeListener<SubjectsPosition> positionListener = createSubjectsPositionListener();
    private final WeakChangeListener<SubjectsPosition> weakPositionListener = new WeakChangeListener<>(positionListener);

    /**
     * Marker text put on the dragboard; drag-over only accepts drags whose string is exactly this.
     */
    private static final String TAB_DRAG_KEY = "template-schema-item";
    /**
     * Child currently being dragged among this item's children. Each parent has its own, and a
     * drop is matched against it by gesture source.
     */
    private final ObjectProperty<TemplateSchemaItem> draggingTab = new SimpleObjectProperty<>(null);

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * The three properties are set before initializeEvents attaches the item listener, so that
     * listener does not fire for the initial model.
     */
    public  TemplateSchemaItem(TemplateSchema parentSchema, TemplateSchemaItem parentItem, TerminalViewModel item) {
        this.parentSchema.setValue(parentSchema);
        this.parentSchemaItem.setValue(parentItem);
        this.item.setValue(item);

        // createUserInterface must run before any build, because updateItem writes into content
        // and connections and binds rctBorder.
        createUserInterface();
        initializeEvents();

        // Performs the first build; passing null as the old value skips listener removal, since
        // nothing was attached yet.
        updateItem(null, this.item.getValue());
    }

    /**
     * Creates the layers that live for the whole life of the item; per-model parts are added later
     * by updateItem.
     */
    private void createUserInterface() {

        rctBorder = new Rectangle();
        rctBorder.setArcWidth(10);
        rctBorder.setArcHeight(10);
        rctBorder.setStroke(Color.BLACK);
        rctBorder.setStrokeWidth(2.0);
        rctBorder.setStrokeDashOffset(5.0);
        rctBorder.setFill(Color.TRANSPARENT);
        rctBorder.widthProperty().bind(widthProperty());
        rctBorder.heightProperty().bind(heightProperty());
        // Unmanaged so that the border, which is sized by binding to this pane, does not feed back
        // into the pane's own layout size.
        rctBorder.setManaged(false);

        // The 70 px gap between header and children container leaves room for the horizontal
        // connectors, which run 15 and 30 px below the terminal.
        content = new VBox(70);
        content.setPadding(new Insets(10.0, 30.0, 10.0, 30.0));

        connections = new Pane();
        // Also unmanaged: shapes are placed by their own bound coordinates and must not resize the
        // pane.
        connections.setManaged(false);

        // Add order is paint order: the border at the back, connectors above it, content on top.
        getChildren().addAll(rctBorder, connections, content);
    }

    private void initializeEvents() {
        // Rebuild on every model replacement; the old value is needed to detach listeners from it.
        listenerManager.addChangeListener(item, (obs, ov, nv) -> updateItem(ov, nv));
    }

    /**
     * Full rebuild: empties content and the connector overlay, moves the weak listeners from the
     * old model to the new one, and builds the header, border bindings and children. When it is
     * called with the same model as old and new, it detaches and then reattaches the listeners, so
     * each stays registered once.
     */
    private void updateItem(TerminalViewModel ov, TerminalViewModel nv) {
        content.getChildren().clear();
        connections.getChildren().clear();

        if (ov != null) {
            ov.getChildren().removeListener(weakChildrenListener);
            ov.subjectPositionProperty().removeListener(weakPositionListener);
        }

        // A null model leaves the item empty with no listeners attached.
        if (nv == null)
            return;

        // updateRoot must run before updateChildren, because the connector bindings read
        // headerBox, terminalBox and rootTerminal from the new header.
        updateRoot(nv);
        updateBackground(nv);
        updateChildren(nv);

        nv.getChildren().addListener(weakChildrenListener);
        nv.subjectPositionProperty().addListener(weakPositionListener);
    }

    /**
     * Creates a fresh department and terminal for the model and stacks them, department above
     * terminal and 10 px apart, as the first child of content.
     */
    private void updateRoot(TerminalViewModel nv) {
        rootDepartment = new TemplateSchemaDepartment(this, nv);

        departmentBox = new HBox(rootDepartment);
        departmentBox.setAlignment(Pos.CENTER);
        // The department row shows only while the model has at least one child, archived ones
        // included; childrenListener later replaces this binding with a stricter rule.
        departmentBox.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> nv.getChildren() != null && nv.getChildren().size() > 0,
                nv.childrenProperty()));
        // Binding managed to visible makes a hidden department take no space.
        departmentBox.managedProperty().bind(departmentBox.visibleProperty());

        rootTerminal = new TemplateSchemaTerminal(this, nv);

        terminalBox = new HBox(rootTerminal);
        terminalBox.setAlignment(Pos.CENTER);

        headerBox = new VBox(departmentBox, terminalBox);
        headerBox.setSpacing(10);

        content.getChildren().addAll(headerBox);
    }

    /**
     * The border takes the model's colour and shows only while the model has children, so a leaf
     * is drawn as a bare terminal card.
     */
    private void updateBackground(TerminalViewModel nv) {
        rctBorder.strokeProperty().bind(nv.colorProperty());
        rctBorder.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> nv.getChildren() != null && nv.getChildren().size() > 0,
                nv.childrenProperty()));
    }

    /**
     * Rebuilds only the children container and connectors; it is called from updateItem and
     * directly by both model listeners.
     */
    private void updateChildren(TerminalViewModel nv) {
        // Removing the previous container and clearing the overlay first keeps a direct call from
        // stacking a second container or duplicate connectors.
        if (childrenContainer != null && content != null)
            content.getChildren().remove(childrenContainer);

        if (connections != null)
            connections.getChildren().clear();

        // The schema's selected terminal always lays out its children in a row; every other item
        // uses its model's own subject position.
        SubjectsPosition position = getParentSchema().getSelectedTerminal() == getItem() ?
                SubjectsPosition.Horizontal : nv.getSubjectPosition();

        switch (position) {
            case Horizontal -> updateChildrenHorizontal(nv);
            case Vertical -> updateChildrenVertical(nv);
        }
    }

    /**
     * Row layout with 10 px between children; connectors leave the bottom of the terminal.
     */
    private void updateChildrenHorizontal(TerminalViewModel nv) {
        childrenContainer = new HBox(10);

        // Archived children are skipped and the rest are placed by ascending order value; the
        // filtered and sorted views serve only this iteration.
        for (TerminalViewModel child : nv.getChildren().filtered(x -> x.getState() != TerminalState.Archived).sorted(Comparator.comparing(TerminalViewModel::getOrder))) {
            // Each child becomes a new nested item with this item as its parent, which recursively
            // builds the whole subtree.
            TemplateSchemaItem item = new TemplateSchemaItem(parentSchema.getValue(), this, child);

            childrenContainer.getChildren().add(item);
            // The connector binds to the child's bounds, so it follows the child once layout
            // places it.
            connectItemsHorizontal(rootTerminal, item);
            // Drag handlers are installed by this parent, so they use this item's draggingTab and
            // reorder within this container.
            makeDraggable(item);
        }

        content.getChildren().add(childrenContainer);
    }

    /**
     * Column layout with the same child selection and order as updateChildrenHorizontal; the
     * connectors run down the left side instead.
     */
    private void updateChildrenVertical(TerminalViewModel nv) {
        childrenContainer = new VBox(10);

        for (TerminalViewModel child : nv.getChildren().filtered(x -> x.getState() != TerminalState.Archived).sorted(Comparator.comparing(TerminalViewModel::getOrder))) {
            TemplateSchemaItem item = new TemplateSchemaItem(parentSchema.getValue(), this, child);

            childrenContainer.getChildren().add(item);
            connectItemsVertical(rootTerminal, item);
            makeDraggable(item);
        }

        content.getChildren().add(childrenContainer);
    }

    // Draws the connector from below the parent terminal, sideways towards the child and down onto it
    private void connectItemsHorizontal(TemplateSchemaTerminal parent, TemplateSchemaItem child) {
        // All coordinates below are in content's space: the terminal's bounds are mapped up
        // through terminalBox and headerBox, and the child's through childrenContainer. Each
        // binding recomputes when the terminal's or the child's boundsInParent changes.
        if (parent == null || child == null) return;

        Path connection = new Path();
        connection.setFill(Color.TRANSPARENT);
        // Every connector segment is stroked in the parent model's colour and follows it when it
        // changes.
        connection.strokeProperty().bind(parent.getItem().colorProperty());
        connection.setStrokeWidth(LINE_WIDTH);

        MoveTo start = new MoveTo();
        start.xProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            return pb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        start.yProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            return pb.getMaxY();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // First segment: a curve from the terminal's bottom centre down to 15 px below it, bending
        // toward the child's side.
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
            return pb.getMaxY() + 15;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        // The bend point lies 15 px toward the child when the centres are more than 30 px apart,
        // otherwise half the distance. Example: terminal centre 200 and child centre 320 give
        // delta 120 and 215; child centre 220 gives delta 20 and 210.
        parentConnect.controlX2Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            if (delta > 30) {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - 15 : pb.getCenterX() + 15;
            } else {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - (delta / 2) : pb.getCenterX() + (delta / 2);
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.controlY2Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + 15;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            if (delta > 30) {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - 15 : pb.getCenterX() + 15;
            } else {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - (delta / 2) : pb.getCenterX() + (delta / 2);
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            return pb.getMaxY() + 15;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // Horizontal run 15 px below the terminal, from the bend point toward the child.
        Line connectionLine = new Line();
        connectionLine.setFill(Color.TRANSPARENT);
        connectionLine.strokeProperty().bind(parent.getItem().colorProperty());
        connectionLine.setStrokeWidth(LINE_WIDTH);
        connectionLine.startXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            if (delta > 30) {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - 15 : pb.getCenterX() + 15;
            } else {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - (delta / 2) : pb.getCenterX() + (delta / 2);
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        connectionLine.startYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + 15;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        // When delta exceeds 30, the run stops 15 px short of the child centre on the terminal's
        // side. With centres 200 and 320 it runs from 215 to 305; with 200 and 220 it starts and
        // ends at 210, so the two curves meet directly.
        connectionLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            if (delta > 30) {
                return cb.getCenterX() < pb.getCenterX() ? cb.getCenterX() + 15 : cb.getCenterX() - 15;
            } else {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - (delta / 2) : pb.getCenterX() + (delta / 2);
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        connectionLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + 15;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // Second curve: from the end of the run down to 30 px below the terminal, ending at the
        // child's centre X.
        CubicCurve childConnect = new CubicCurve();
        childConnect.setFill(Color.TRANSPARENT);
        childConnect.strokeProperty().bind(parent.getItem().colorProperty());
        childConnect.setStrokeWidth(LINE_WIDTH);
        childConnect.startXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            if (delta > 30) {
                return cb.getCenterX() < pb.getCenterX() ? cb.getCenterX() + 15 : cb.getCenterX() - 15;
            } else {
                return cb.getCenterX() < pb.getCenterX() ? pb.getCenterX() - (delta / 2) : pb.getCenterX() + (delta / 2);
            }
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.startYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + 15;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        // The child's centre X here comes from its full boundsInParent rather than from
        // getSchemaBounds.
        childConnect.controlX1Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return cb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.controlY1Property().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + 15;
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
            return pb.getMaxY() + 30;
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
            return pb.getMaxY() + 30;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // Final vertical drop at the child's centre X, from 30 px below the terminal toward the
        // child.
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
            return pb.getMaxY() + 30;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return cb.getCenterX();
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));
        // Ends 1 px above the child's top as given by getSchemaBounds. When the terminal's bottom,
        // here mapped only through terminalBox, plus 30 passes that top, the end Y is 0.
        childLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            Bounds pb = terminalBox.localToParent(parent.getBoundsInParent());
            double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
            return pb.getMaxY() + 30 > cb.getMinY() ? 0 : cb.getMinY() - 1;
        }, parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // Four shapes per child, added in their order along the path.
        connections.getChildren().addAll(parentConnect,connectionLine, childConnect, childLine);
    }

    // Draws the connector from the side of the parent terminal, down the left edge and into the child
    private void connectItemsVertical(TemplateSchemaTerminal parent, TemplateSchemaItem child) {
        // Same coordinate spaces as connectItemsHorizontal. Here each segment after the first
        // binds its start to the previous segment's end, so the chain stays joined without
        // repeating the geometry.
        if (parent == null || child == null) return;

        // Horizontal line at the terminal's mid height, from the terminal's left edge to the
        // child's left edge.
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
            return pb.getMinY() + pb.getHeight() / 2;
        }, parent.boundsInParentProperty()));
        parentLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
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
        parentConnect.startXProperty().bind(parentLine.endXProperty());
        parentConnect.startYProperty().bind(parentLine.endYProperty());
        // Quarter turn of 15 px left and 15 px down from the line's end; a line ending at (40,
        // 100) gives a curve ending at (25, 115).
        parentConnect.controlX1Property().bind(parentConnect.startXProperty().subtract(15));
        parentConnect.controlY1Property().bind(parentConnect.startYProperty());
        parentConnect.controlX2Property().bind(parentConnect.startXProperty().subtract(15));
        parentConnect.controlY2Property().bind(parentConnect.startYProperty().add(15));
        parentConnect.endXProperty().bind(parentConnect.startXProperty().subtract(15));
        parentConnect.endYProperty().bind(parentConnect.startYProperty().add(15));

        // Vertical run 15 px left of the child's left edge, stopping 15 px above the child's
        // schema centre Y.
        Line connectionLine = new Line();
        connectionLine.setFill(Color.TRANSPARENT);
        connectionLine.strokeProperty().bind(parent.getItem().colorProperty());
        connectionLine.setStrokeWidth(LINE_WIDTH);
        connectionLine.startXProperty().bind(parentConnect.endXProperty());
        connectionLine.startYProperty().bind(parentConnect.endYProperty());
        // X uses the child's full box, while Y uses getSchemaBounds, so a leaf is reached at the
        // height of its terminal card.
        connectionLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
            return cb.getMinX() - 15;
        }, child.boundsInParentProperty()));
        connectionLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            return cb.getCenterY() - 15;
        }, child.boundsInParentProperty()));

        // Turns 15 px right and 15 px down onto the child's left edge at the schema centre height.
        // Continuing the example with child left edge 40 and centre Y 200, the run goes from (25,
        // 115) to (25, 185) and the curve ends at (40, 200).
        CubicCurve childConnect = new CubicCurve();
        childConnect.setFill(Color.TRANSPARENT);
        childConnect.strokeProperty().bind(parent.getItem().colorProperty());
        childConnect.setStrokeWidth(LINE_WIDTH);
        childConnect.startXProperty().bind(connectionLine.endXProperty());
        childConnect.startYProperty().bind(connectionLine.endYProperty());
        childConnect.controlX1Property().bind(childConnect.startXProperty());
        childConnect.controlY1Property().bind(childConnect.startYProperty().add(15));
        childConnect.controlX2Property().bind(childConnect.startXProperty().add(15));
        childConnect.controlY2Property().bind(childConnect.startYProperty().add(15));
        childConnect.endXProperty().bind(childConnect.startXProperty().add(15));
        childConnect.endYProperty().bind(childConnect.startYProperty().add(15));

        // Short horizontal stub into the child, ending 1 px before the left edge of its schema
        // bounds.
        Line childLine = new Line();
        childLine.setFill(Color.TRANSPARENT);
        childLine.strokeProperty().bind(parent.getItem().colorProperty());
        childLine.setStrokeWidth(LINE_WIDTH);
        childLine.startXProperty().bind(childConnect.endXProperty());
        childLine.startYProperty().bind(childConnect.endYProperty());
        childLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
            return cb.getMinX() - 1;
        }, child.boundsInParentProperty()));
        childLine.endYProperty().bind(childLine.startYProperty());

        // Five shapes per child, in their order along the path.
        connections.getChildren().addAll(parentLine, parentConnect, connectionLine, childConnect, childLine);
    }

    /**
     * Target box for the parent's connectors, in the space of this item's parent. A leaf model
     * yields its terminal card through getMainParentBounds; a model with children, or no model,
     * yields the whole item. The leaf test counts every child, archived or not.
     */
    public Bounds getSchemaBounds() {
        if (item.getValue() == null) return getBoundsInParent();

        if (item.getValue().getChildren().size() == 0)
            return getMainParentBounds(rootTerminal);
        else
            return getBoundsInParent();
    }

    /**
     * Maps the node's bounds up through terminalBox, headerBox, content and this item, ending in
     * this item's parent space, the same space as getBoundsInParent.
     */
    private Bounds getMainParentBounds(Node node) {
        return localToParent(
                content.localToParent(headerBox.localToParent(terminalBox.localToParent(node.getBoundsInParent())))
        );
    }

    /**
     * Runs on any change to the model's children list: drops and rebuilds the children container
     * and connectors, refreshes the border bindings and rebinds the department row. It reads the
     * current item value, so it acts on whichever model is attached.
     */
    private ListChangeListener<TerminalViewModel> createChildrenListener() {
        return c -> {
            content.getChildren().remove(childrenContainer);
            updateChildren(item.getValue());
            updateBackground(item.getValue());

            // Replaces the binding from updateRoot: after a change, the department row needs a
            // non-archived child and a non-blank sub-unit name.
            departmentBox.visibleProperty().bind(Bindings.createBooleanBinding(
                    () -> item.getValue().getChildren() != null
                            && item.getValue().getChildren().stream().anyMatch(x -> x.getState() != TerminalState.Archived)
                            && item.getValue().getSubUnitName() != null && !item.getValue().getSubUnitName().isBlank(),
                    item.getValue().childrenProperty()));
        };
    }

    /**
     * A subject position change only rebuilds the children, switching between row and column; the
     * selected terminal stays horizontal regardless.
     */
    private ChangeListener<SubjectsPosition> createSubjectsPositionListener() {
        return (obs, ov, nv) -> updateChildren(item.getValue());
    }

    /**
     * Removes the child's model from this model's list, then rebuilds fully; the removal itself
     * also fires childrenListener before updateItem runs.
     */
    public void removeChild(TemplateSchemaItem child) {
        item.getValue().getChildren().remove(child.getItem());
        updateItem(item.getValue(), item.getValue());
    }

    /**
     * A model already in the list is ignored, so appending it twice neither duplicates it nor
     * triggers a rebuild.
     */
    public void appendChild(TemplateSchemaItem child) {
        if (!item.getValue().getChildren().contains(child.getItem())) {
            item.getValue().getChildren().add(child.getItem());
            updateItem(item.getValue(), item.getValue());
        }
    }

    /**
     * Forces a full rebuild of the current model. The schema's selected terminal is read only
     * during a build, so a change to it shows only after a rebuild such as this.
     */
    public void refresh() {
        updateItem(item.getValue(), item.getValue());
    }

    /**
     * Installs reordering handlers on one child item. The closures use this parent's draggingTab,
     * so a drop is handled only when its gesture source is the child this parent recorded.
     */
    private void makeDraggable(TemplateSchemaItem item) {

        // Ontarget drag over
        item.setOnDragOver(event -> {
            // Accepts MOVE only for drags carrying the marker while this parent has a recorded
            // child; unmatched events are left unconsumed and bubble up to enclosing items.
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString() && TAB_DRAG_KEY.equals(dragboard.getString())
                    && draggingTab.get() != null) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
        });

        // On drag dropped
        item.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;
            if (db.hasString() && event.getGestureSource() == draggingTab.get()) {
                // The target's parent is this item's childrenContainer, which holds the sibling
                // items.
                Pane parent = (Pane) item.getParent();
                Object source = event.getGestureSource();

                int sourceIndex = parent.getChildren().indexOf(source);
                int targetIndex = parent.getChildren().indexOf(item);
                List<Node> nodes = new ArrayList<>(parent.getChildren());
                // Moves the source into the target's slot and shifts the items between them by
                // one. Example: dragging A onto C in [A,B,C,D] rotates [A,B,C] left, giving
                // [B,C,A,D].
                if (sourceIndex < targetIndex) {
                    // Both indices are taken in the same container, and the source is found there
                    // only when it is a sibling of the target. A drag from another container is
                    // not handled here.
                    Collections.rotate(nodes.subList(sourceIndex, targetIndex + 1), -1);
                } else {
                    // Dragging backwards: D onto B in [A,B,C,D] rotates [B,C,D] right, giving
                    // [A,D,B,C].
                    Collections.rotate(nodes.subList(targetIndex, sourceIndex + 1), 1);
                }
                // A node can appear in a parent's list only once, so the new order is built in a
                // copy and written back with one clear and addAll.
                parent.getChildren().clear();
                parent.getChildren().addAll(nodes);

                // Stores the new visual order in the models, so the next rebuild, which sorts by
                // order, keeps it.
                refreshChildrenOrder();

                // Marks the schema as having unsaved changes.
                getParentSchema().saveRequiredProperty().set(true);

                success = true;
            }
            // Drops whose gesture source is not the recorded sibling report failure to the drag
            // source.
            event.setDropCompleted(success);

            event.consume();
        });

        // On drag detected
        item.setOnDragDetected(event -> {
            // Only a primary-button drag outside VIEW mode starts a move.
            if (event.getButton() != MouseButton.PRIMARY || getParentSchema().getMode() == EditingMode.VIEW) return;

            Dragboard dragboard = item.startDragAndDrop(TransferMode.MOVE);

            ClipboardContent clipboardContent = new ClipboardContent();
            // Drag-over checks for this marker string before it accepts.
            clipboardContent.putString(TAB_DRAG_KEY);
            dragboard.setContent(clipboardContent);

            // A snapshot of the dragged item is shown under the pointer.
            WritableImage snapshot = item.snapshot(new SnapshotParameters(), null);
            dragboard.setDragView(snapshot);

            // Recorded so that the drop can match the gesture source against it.
            draggingTab.set(item);
            event.consume();
        });
    }

    /**
     * Writes 1-based positions from the container order into the child models; three children get
     * 1, 2 and 3. The cast holds because the container only receives TemplateSchemaItem nodes,
     * from the build loops and from reordering them.
     */
    private void refreshChildrenOrder() {
        for (int i = 0; i < childrenContainer.getChildren().size(); i++) {
            ((TemplateSchemaItem)childrenContainer.getChildren().get(i)).getItem().setOrder(i + 1);
        }
    }
}
