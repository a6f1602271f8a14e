/*
 * Displays the Note-type blocks of a view-model list as a scrollable column of BlockItem controls
 * that can be added, deleted and dragged to a new position. Replacing itemsProperty fires a
 * listener that resets the mode to VIEW, keeps only Note blocks, sorts them by order and rebuilds
 * the column, binding every child's mode to the viewer's. A drag lifts the item out of the column
 * into a Popup that follows the pointer, and on exit puts it back at the index under the pointer
 * with a one-based order. commit then copies each block's column position into its order.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.EditingMode;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

public class NotesViewer extends StackPane {

    private final Property<EditingMode> modeProperty = new SimpleObjectProperty<>(EditingMode.VIEW);

    public Property<EditingMode> modeProperty() {
        return modeProperty;
    }

    public EditingMode getMode() {
        return modeProperty.getValue();
    }

    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }

    /**
     * addItem and deleteItem change this list in place, so it must hold a mutable, non-null list
     * before either runs; only replacing the whole list rebuilds the column.
     */
    private final Property<List<BlockViewModel>> itemsProperty = new SimpleObjectProperty<>();

    public Property<List<BlockViewModel>> itemsProperty() {
        return itemsProperty;
    }

    public List<BlockViewModel> getItems() {
        return itemsProperty.getValue();
    }

    public void setItems(List<BlockViewModel> value) {
        itemsProperty().setValue(value);
    }

    private VBox itemsContainer;
    private Popup draggedItem;
    /**
     * Every BlockItem built since the last rebuild, in creation order; commit walks this list
     * rather than the column's children, and updateItems clears it.
     */
    private final Property<List<BlockItem>> blocks = new SimpleObjectProperty<>(new ArrayList<>());

    public NotesViewer() {
        initialize();
        buildUserInterface();
        initializeEvents();
    }

    private void initialize() {
        // The stylesheet is resolved next to this class, and requireNonNull makes the constructor
        // fail with a NullPointerException if it is missing.
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("GoalsViewer.css")).toExternalForm());
        draggedItem = new Popup();
    }

    private void buildUserInterface() {
        VBox content = buildContent();
        getChildren().add(content);
    }

    private VBox buildContent() {
        itemsContainer = new VBox();
        itemsContainer.setPadding(new Insets(5, 3, 3, 3));
        itemsContainer.setSpacing(20);
        itemsContainer.setFillWidth(true);
        MFXScrollPane itemsScrollPane = new MFXScrollPane(itemsContainer);
        itemsScrollPane.setFitToWidth(true);
        VBox.setVgrow(itemsScrollPane, Priority.ALWAYS);
        VBox result = new VBox(itemsScrollPane);
        JFXDepthManager.pop(result);
        return result;
    }

    /**
     * The new model is appended to the bound list and its control to the end of the column, with
     * the same drag, delete and mode wiring updateList gives each child; its order is not set
     * here, so saveItem or commit sets it later.
     */
    public void addItem() {
        BlockViewModel model = new BlockViewModel();
        model.setType(BlockType.Note);
        itemsProperty.getValue().add(model);
        BlockItem item = new BlockItem(model);
        item.setOnItemDragEntered(event -> dragStart(item, event));
        item.setOnItemDragged(event -> drag(item, event));
        item.setOnItemDragExited(event -> dragExit(item, event));
        item.setOnItemDeleted(event -> deleteItem(item));
        item.modeProperty().bind(modeProperty);
        blocks.getValue().add(item);
        itemsContainer.getChildren().add(item);
    }

    private void dragStart(BlockItem item, MouseEvent event) {
        // Only a single primary-button press starts a drag; double clicks and other buttons leave
        // the item where it is.
        if (event.getClickCount() > 1 || event.getButton() != MouseButton.PRIMARY)
            return;
        getScene().setCursor(Cursor.CLOSED_HAND);
        // If the popup still holds another item from an earlier drag, that item is put back into
        // the column first, so the popup carries one item at a time.
        if (draggedItem.getContent().size() > 0 && draggedItem.getContent().get(0) != item) {
            releaseDraggedItem();
        }
        // Adding the item to the popup's content takes it out of the column, because a node has
        // one parent; its width is pinned so it keeps its size while detached, and its layout Y is
        // cleared so it sits at the popup's top.
        item.setLayoutY(0);
        item.setMaxWidth(item.getWidth());
        draggedItem.getContent().add(item);
        // The popup's corner is placed 15 px left of and above the pointer; drag uses the same
        // offset, so the item keeps its place under the cursor.
        draggedItem.show(getScene().getWindow(), event.getScreenX() - 15, event.getScreenY() - 15);
    }

    private void drag(BlockItem item, MouseEvent event) {
        draggedItem.setAnchorX(event.getScreenX() - 15);
        draggedItem.setAnchorY(event.getScreenY() - 15);
    }

    private void dragExit(BlockItem item, MouseEvent event) {
        getScene().setCursor(Cursor.DEFAULT);
        draggedItem.hide();
        if (item == null) return;
        // The popup is already hidden here, and saveItem inserts the item at the position under
        // the pointer.
        saveItem(item, event);
    }

    private void releaseDraggedItem() {
        draggedItem.hide();
        BlockItem item = (BlockItem) draggedItem.getContent().get(0);
        item.setMaxWidth(Double.MAX_VALUE);
        // Order is one based, so order 3 goes back in at child index 2; an unset order (0) or one
        // beyond the child count puts it at the end, where addItem puts new items.
        int size = itemsContainer.getChildren().size();
        int order = item.getItem().getOrder();
        itemsContainer.getChildren().add(order <= 0 ? size : Math.min(order - 1, size), item);
    }

    private void deleteItem(BlockItem item) {
        getItems().remove(item.getItem());
        itemsContainer.getChildren().remove(item);
    }

    private void saveItem(BlockItem item, MouseEvent event) {
        // Example: with the pointer at scene Y 200 and the remaining children starting at 50, 150
        // and 250, the index is 2, so the item goes in third and gets order 3.
        int index = detectItemIndex(itemsContainer, event.getSceneY());
        // The item is inserted only when it is not already a child, because adding a node twice to
        // the same children list throws.
        if (!itemsContainer.getChildren().contains(item)) {
            itemsContainer.getChildren().add(index, item);
        }
        item.setMaxWidth(Double.MAX_VALUE);
        item.getItem().setOrder(index + 1);
        // A block of another type becomes a Note, and its id is cleared.
        if (item.getItem().getType() != BlockType.Note) {
            item.getItem().setId(null);
            item.getItem().setType(BlockType.Note);
        }
    }

    /**
     * Counts the children whose top edge, in scene coordinates, lies at or above the pointer's Y
     * less the 15 px popup offset; the first child that starts lower ends the count. While lifted,
     * the dragged item is in the popup and is not counted.
     */
    private int detectItemIndex(VBox parent, double offset) {
        int index = 0;
        for (Node child : parent.getChildren()) {
            if (child.localToScene(child.getBoundsInLocal()).getMinY() > offset - 15) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * listenerManager is declared further down, but field initializers run before the constructor
     * body, so it already exists here.
     */
    private void initializeEvents() {
        listenerManager.addChangeListener(itemsProperty, (observable, oldValue, newValue) -> updateItems(newValue));
    }

    /**
     * Координатор обновлений.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    private void updateItems(List<BlockViewModel> value) {
        modeProperty.setValue(EditingMode.VIEW);
        // blocks is cleared even for a null list, so commit then touches nothing.
        blocks.getValue().clear();
        if (value == null) return;
        // Only Note blocks get a control; the others stay in the bound list unchanged.
        List<BlockViewModel> notes = value.stream().filter(x -> x.getType() == BlockType.Note).collect(Collectors.toList());
        updateList(itemsContainer, notes);
    }

    private void updateList(VBox container, List<BlockViewModel> items) {
        container.getChildren().clear();
        if (items == null) return;
        // Children are built in ascending order value, so the column matches the stored one-based
        // order.
        items.sort(Comparator.comparing(BlockViewModel::getOrder));
        for (BlockViewModel item : items) {
            BlockItem child = new BlockItem(item);
            child.setOnItemDragEntered(event -> dragStart(child, event));
            child.setOnItemDragged(event -> drag(child, event));
            child.setOnItemDragExited(event -> dragExit(child, event));
            child.setOnItemDeleted(event -> deleteItem(child));
            child.modeProperty().bind(modeProperty);
            blocks.getValue().add(child);
            container.getChildren().add(child);
        }
    }

    /**
     * Resets the mode and rebuilds the column from the current list, discarding the existing
     * controls.
     */
    public void restore() {
        modeProperty.setValue(EditingMode.VIEW);
        updateItems(itemsProperty.getValue());
    }

    public void commit() {
        for (BlockItem block : blocks.getValue()) {
            // The column position plus one becomes the order, matching the one-based order that
            // releaseDraggedItem and saveItem use; for example, the third child gets 3.
            block.getItem().setOrder(itemsContainer.getChildren().indexOf(block) + 1);
            block.commit();
        }
    }
}
