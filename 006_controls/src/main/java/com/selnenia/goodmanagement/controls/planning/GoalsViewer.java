/*
 * Shows planning blocks of three kinds (brief goals, architectural goals and notes) either as a
 * tab bar with one list visible at a time or, when maximized, as three side-by-side columns.
 * Setting the items list rebuilds one BlockItem per model in the container matching its type,
 * sorted by stored order. The same three scroll panes are moved between the tab layout and the
 * column layout by a fade-out, reparent and fade-in sequence. A block can be dragged in a popup
 * that follows the cursor; only in the maximized layout can a drop land in a column, which sets
 * its 1-based order and, when the type changes, its new type and a null id. The editing mode is
 * shared with every block and the add buttons, and commitChanges renumbers each column from its
 * visual order before committing every tracked block.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.jfoenix.effects.JFXDepthManager;
import com.jfoenix.transitions.CachedTransition;
import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.BlockItemChangeTypeEvent;
import com.selnenia.goodmanagement.controls.events.BlockItemCreateObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.BlockItemCreateOrderEvent;
import com.selnenia.goodmanagement.controls.events.BlockItemSendMessageEvent;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.util.Duration;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class GoalsViewer extends StackPane {
    /**
     * Starts in VIEW; every BlockItem's mode is bound to it, and the column add buttons are shown
     * only while it is EDIT.
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    public Property<EditingMode> modeProperty() { return mode; }
    public EditingMode getMode() { return mode.getValue(); }
    public void setMode(EditingMode value) { modeProperty().setValue(value); }

    /**
     * The listener in initializeEvents fires only when a different list is set, so changes made
     * inside the same list object, as addItem makes, do not rebuild the view.
     */
    private final Property<List<BlockViewModel>> items = new SimpleObjectProperty<>();
    public Property<List<BlockViewModel>> itemsProperty() { return items; }
    public List<BlockViewModel> getItems() { return items.getValue(); }
    public void setItems(List<BlockViewModel> value) { itemsProperty().setValue(value); }

    private final BooleanProperty maximized = new SimpleBooleanProperty(false);
    public BooleanProperty maximizedProperty() { return maximized; }
    public boolean isMaximized() { return maximized.get(); }
    public void setMaximized(boolean value) { maximizedProperty().setValue(value); }

    /**
     * Every BlockItem built by updateTab or addItem, kept so commitChanges can call commit on each
     * one.
     */
    private final Property<List<BlockItem>> blocks = new SimpleObjectProperty<>(new ArrayList<>());
    private ToggleButton toggleShort;
    private ToggleButton toggleArchitectural;
    private ToggleButton toggleNotes;
    private VBox briefTab;
    private VBox architecturalTab;
    private VBox notesTab;
    private VBox briefMaximizedTab;
    private VBox architecturalMaximizedTab;
    private VBox notesMaximizedTab;
    private MFXScrollPane briefItemsScrollPane;
    private MFXScrollPane architecturalScrollPane;
    private MFXScrollPane notesItemsScrollPane;
    private VBox minimizedContent;
    private VBox maximizedContent;
    private VBox briefItemsContainer;
    private VBox architecturalItemsContainer;
    private VBox notesItemsContainer;
    private ToggleGroup modeToggleGroup;
    /**
     * Holds at most the one block being dragged; adding a node to its content takes that node out
     * of its column container.
     */
    private Popup draggedItem;
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * initializeEvents binds to toggles and containers, so it must run after buildUserInterface
     * has created them.
     */
    public GoalsViewer() {
        initialize();
        buildUserInterface();
        createPopup();
        initializeEvents();
    }

    private void initialize() {
        // Throws NullPointerException if GoalsViewer.css is not found beside this class.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("GoalsViewer.css")).toExternalForm());
    }

    /**
     * Both layouts are stacked in one StackPane; which one shows is controlled by the visibility
     * and opacity that updateMaximized animates.
     */
    private void buildUserInterface() {
        StackPane content = new StackPane();

        //***** assemble minimized control
        minimizedContent = new VBox();
        minimizedContent.setFillWidth(true);

        //*** assemble tab bar
        GridPane tabs = buildTabs();
        StackPane tabContent = new StackPane();
        briefTab = buildBriefTab();
        architecturalTab = buildArchitecturalTab();
        notesTab = buildNotesTab();

        // The three tab bodies overlap, and initializeEvents binds each one's visibility to its
        // toggle so only the selected list is seen.
        tabContent.getChildren().addAll(briefTab, architecturalTab, notesTab);
        VBox.setVgrow(tabContent, Priority.ALWAYS);

        minimizedContent.getChildren().addAll(tabs, tabContent);

        //***** assemble maximized control
        GridPane maximizedTabs = new GridPane();
        // Three columns at 100/3, about 33.3 percent each, so the maximized columns split the
        // width equally.
        for (int i = 0; i < 3; i++) {
            ColumnConstraints cc = new ColumnConstraints();
            cc.setPercentWidth(100.0 / 3);
            cc.setHgrow(Priority.ALWAYS);
            maximizedTabs.getColumnConstraints().add(cc);
        }
        RowConstraints rc = new RowConstraints();
        rc.setVgrow(Priority.ALWAYS);
        maximizedTabs.getRowConstraints().add(rc);
        VBox.setVgrow(maximizedTabs, Priority.ALWAYS);

        briefMaximizedTab = buildBriefMaximized();
        architecturalMaximizedTab = buildArchitecturalMaximized();
        notesMaximizedTab = buildNotesMaximized();

        maximizedTabs.getChildren().addAll(briefMaximizedTab, architecturalMaximizedTab, notesMaximizedTab);

        maximizedContent = new VBox();
        maximizedContent.getChildren().add(maximizedTabs);
        // The maximized layout starts fully transparent and hidden; binding managed to visible
        // keeps it out of layout while hidden.
        maximizedContent.setOpacity(0.0);
        maximizedContent.setVisible(false);
        maximizedContent.managedProperty().bind(maximizedContent.visibleProperty());

        //*** assemble control
        content.getChildren().addAll(minimizedContent, maximizedContent);
        getChildren().add(content);
    }

    /**
     * Builds a one-row, three-column bar where each column grows equally and holds one tab toggle.
     */
    private GridPane buildTabs() {
        GridPane result = new GridPane();
        result.getRowConstraints().add(new RowConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(2).setFillWidth(true);
        result.getColumnConstraints().get(0).setHgrow(Priority.ALWAYS);
        result.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        result.getColumnConstraints().get(2).setHgrow(Priority.ALWAYS);

        toggleShort = new ToggleButton("Краткая");
        toggleShort.getStyleClass().add("sort-toggle-button");
        AnchorPane shortPane = wrapInAnchorPane(toggleShort);
        GridPane.setColumnIndex(shortPane, 0);
        toggleArchitectural = new ToggleButton("Архитектурная");
        toggleArchitectural.getStyleClass().add("sort-toggle-button");
        AnchorPane architecturalPane = wrapInAnchorPane(toggleArchitectural);
        GridPane.setColumnIndex(architecturalPane, 1);
        toggleNotes = new ToggleButton("Заметки");
        toggleNotes.getStyleClass().add("sort-toggle-button");
        AnchorPane notesPane = wrapInAnchorPane(toggleNotes);
        GridPane.setColumnIndex(notesPane, 2);

        // Brief is selected first, so the brief tab is the one shown after construction.
        modeToggleGroup = new ToggleGroup();
        modeToggleGroup.getToggles().addAll(toggleShort, toggleArchitectural, toggleNotes);
        modeToggleGroup.selectToggle(toggleShort);
        result.getChildren().addAll(shortPane, architecturalPane, notesPane);

        return result;
    }

    /**
     * The scroll pane, not the returned VBox, is the part updateMaximized moves into the maximized
     * column; the inner container is where BlockItems are added.
     */
    private VBox buildBriefTab() {
        briefItemsContainer = new VBox();
        briefItemsContainer.setPadding(new Insets(5, 3, 3, 3));
        briefItemsContainer.setSpacing(20);
        briefItemsContainer.setFillWidth(true);
        briefItemsScrollPane = new MFXScrollPane(briefItemsContainer);
        briefItemsScrollPane.setFitToWidth(true);
        VBox.setVgrow(briefItemsScrollPane, Priority.ALWAYS);

        return new VBox(briefItemsScrollPane);
    }

    private VBox buildArchitecturalTab() {
        architecturalItemsContainer = new VBox();
        architecturalItemsContainer.setPadding(new Insets(5, 3, 3, 3));
        architecturalItemsContainer.setSpacing(20);
        architecturalItemsContainer.setFillWidth(true);
        architecturalScrollPane = new MFXScrollPane(architecturalItemsContainer);
        architecturalScrollPane.setFitToWidth(true);
        VBox.setVgrow(architecturalScrollPane, Priority.ALWAYS);

        return new VBox(architecturalScrollPane);
    }

    private VBox buildNotesTab() {
        notesItemsContainer = new VBox();
        notesItemsContainer.setPadding(new Insets(5, 3, 3, 3));
        notesItemsContainer.setSpacing(20);
        notesItemsContainer.setFillWidth(true);
        notesItemsScrollPane = new MFXScrollPane(notesItemsContainer);
        notesItemsScrollPane.setFitToWidth(true);
        VBox.setVgrow(notesItemsScrollPane, Priority.ALWAYS);

        return new VBox(notesItemsScrollPane);
    }

    /**
     * Column 0 of the maximized grid: a title bar with an add button, to which updateMaximized
     * appends the brief scroll pane.
     */
    private VBox buildBriefMaximized() {
        VBox result = new VBox();
        result.setMaxWidth(Double.MAX_VALUE);
        result.getStyleClass().add("maximized-pane");
        GridPane.setColumnIndex(result, 0);
        GridPane.setMargin(result, new Insets(5, 5, 5, 5));

        Label title = new Label("Краткая");
        title.getStyleClass().setAll("maximized-title-label");
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        IconNode addIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
        addIcon.setIconSize(18);
        addIcon.setFill(Theme.TEXT_MEDIUM());
        MFXButton addButton = new MFXButton();
        addButton.setTooltip(new Tooltip("Добавить краткую цель"));
        addButton.setGraphic(addIcon);
        addButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Binding managed as well as visible lets the spacer take the button's space outside EDIT
        // mode.
        addButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        addButton.managedProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        addButton.setOnAction(event -> addItem(BlockType.BriefGoal));
        HBox titleBox = new HBox(title, freeSpace, addButton);
        titleBox.getStyleClass().setAll("maximized-title-pane");
        result.getChildren().add(titleBox);

        // Applies the JFoenix depth effect, giving the column a raised shadow.
        JFXDepthManager.pop(result);
        return result;
    }

    /**
     * Same layout as the brief column, in grid column 1, adding architectural goals.
     */
    private VBox buildArchitecturalMaximized() {
        VBox result = new VBox();
        result.setMaxWidth(Double.MAX_VALUE);
        result.getStyleClass().add("maximized-pane");
        GridPane.setColumnIndex(result, 1);
        GridPane.setMargin(result, new Insets(5, 5, 5, 5));

        Label title = new Label("Архитектурная");
        title.getStyleClass().setAll("maximized-title-label");
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        IconNode addIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
        addIcon.setIconSize(18);
        addIcon.setFill(Theme.TEXT_MEDIUM());
        MFXButton addButton = new MFXButton();
        addButton.setTooltip(new Tooltip("Добавить архитектурную цель"));
        addButton.setGraphic(addIcon);
        addButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        addButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        addButton.managedProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        addButton.setOnAction(event -> addItem(BlockType.ArchitecturalGoal));
        HBox titleBox = new HBox(title, freeSpace, addButton);
        titleBox.getStyleClass().setAll("maximized-title-pane");
        result.getChildren().add(titleBox);

        JFXDepthManager.pop(result);
        return result;
    }

    /**
     * Same layout as the brief column, in grid column 2, adding notes.
     */
    private VBox buildNotesMaximized() {
        VBox result = new VBox();
        result.setMaxWidth(Double.MAX_VALUE);
        result.getStyleClass().add("maximized-pane");
        GridPane.setColumnIndex(result, 2);
        GridPane.setMargin(result, new Insets(5, 5, 5, 5));

        Label title = new Label("Заметки");
        title.getStyleClass().setAll("maximized-title-label");
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        IconNode addIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
        addIcon.setIconSize(18);
        addIcon.setFill(Theme.TEXT_MEDIUM());
        MFXButton addButton = new MFXButton();
        addButton.setTooltip(new Tooltip("Добавить заметку"));
        addButton.setGraphic(addIcon);
        addButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        addButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        addButton.managedProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        addButton.setOnAction(event -> addItem(BlockType.Note));
        HBox titleBox = new HBox(title, freeSpace, addButton);
        titleBox.getStyleClass().setAll("maximized-title-pane");
        result.getChildren().add(titleBox);

        JFXDepthManager.pop(result);
        return result;
    }

    /**
     * Anchoring all four sides at 0 stretches the control over the whole grid cell.
     */
    private AnchorPane wrapInAnchorPane(Node control) {
        AnchorPane result = new AnchorPane(control);
        AnchorPane.setTopAnchor(control, 0D);
        AnchorPane.setLeftAnchor(control, 0D);
        AnchorPane.setBottomAnchor(control, 0D);
        AnchorPane.setRightAnchor(control, 0D);
        return result;
    }

    private void createPopup() {
        this.draggedItem = new Popup();
    }

    private void initializeEvents() {
        // Each tab body follows its toggle's selected state.
        briefTab.visibleProperty().bind(toggleShort.selectedProperty());
        architecturalTab.visibleProperty().bind(toggleArchitectural.selectedProperty());
        notesTab.visibleProperty().bind(toggleNotes.selectedProperty());

        // A ToggleGroup lets a click deselect the current toggle; reselecting the old one keeps
        // exactly one tab selected.
        listenerManager.addChangeListener(modeToggleGroup.selectedToggleProperty(), (obs, ov, nv) -> {
            if (nv == null && ov != null) {
                modeToggleGroup.selectToggle(ov);
            }
        });
        // Replacing the items list rebuilds all three containers.
        listenerManager.addChangeListener(items, (obs, ov, nv) -> updateItems(nv));
        listenerManager.addChangeListener(maximized, (ObservableValue<? extends Boolean> obs, Boolean ov, Boolean nv) -> updateMaximized(nv));

        // A type change requested by a block appends it to the target column; only the
        // architectural and brief types are handled here.
        this.addEventHandler(BlockItemChangeTypeEvent.BLOCK_ITEM_CHANGE_TYPE_EVENT_TYPE, event -> {
            switch (event.getType()) {
                case ArchitecturalGoal -> saveAsArchitectural(event.getSender());
                case BriefGoal ->saveAsBrief(event.getSender());
            }
        });
    }

    /**
     * Splits the models by type and hands each group to updateTab; a model whose type is none of
     * the three is not shown.
     */
    private void updateItems(List<BlockViewModel> value) {
        blocks.getValue().clear();
        // A null list returns right after the tracking list is cleared.
        if (value == null) return;
        List<BlockViewModel> brief = value.stream().filter(x -> x.getType() == BlockType.BriefGoal).collect(Collectors.toList());
        List<BlockViewModel> architectural = value.stream().filter(x -> x.getType() == BlockType.ArchitecturalGoal).collect(Collectors.toList());
        List<BlockViewModel> notes = value.stream().filter(x -> x.getType() == BlockType.Note).collect(Collectors.toList());

        updateTab(briefItemsContainer, brief);
        updateTab(architecturalItemsContainer, architectural);
        updateTab(notesItemsContainer, notes);
    }

    /**
     * Clears the container and rebuilds it from the models in ascending stored order, wiring each
     * new BlockItem to the drag, delete and mode handling of this viewer.
     */
    private void updateTab(VBox container, List<BlockViewModel> items) {
        container.getChildren().clear();
        if (items == null) return;
        // Sorts the filtered list in place; for example orders 3, 1, 2 are laid out as 1, 2, 3.
        items.sort(Comparator.comparing(BlockViewModel::getOrder));
        for (BlockViewModel item : items) {
            // Each drag callback passes the block itself, so the handlers know which node to move
            // into or out of the popup.
            BlockItem child = new BlockItem(item);
            child.setOnItemDragEntered(event -> dragStart(child, event));
            child.setOnItemDragged(event -> drag(child, event));
            child.setOnItemDragExited(event -> dragExit(child, event));
            child.setOnItemDeleted(event -> deleteItem(child));
            child.modeProperty().bind(mode);
            this.blocks.getValue().add(child);
            container.getChildren().add(child);
        }
    }

    /**
     * Fades the current layout out, moves the three scroll panes into the other layout's
     * containers, then fades that layout in; the move happens between the two animations so the
     * lists are never seen changing parent.
     */
    private void updateMaximized(boolean maximized) {
        if (maximized) {
            ChangeVisibilityAnimation hide = new ChangeVisibilityAnimation(this, minimizedContent, true);
            hide.setOnFinished(event -> {
                // Adding a scroll pane here takes it out of its tab VBox, since a node has only
                // one parent.
                briefMaximizedTab.getChildren().add(briefItemsScrollPane);
                architecturalMaximizedTab.getChildren().add(architecturalScrollPane);
                notesMaximizedTab.getChildren().add(notesItemsScrollPane);
                requestLayout();

                ChangeVisibilityAnimation show = new ChangeVisibilityAnimation(this, maximizedContent, false);
                show.setOnFinished(e -> requestLayout());
                show.play();
            });
            hide.play();
        } else {
            ChangeVisibilityAnimation hide = new ChangeVisibilityAnimation(this, maximizedContent, true);
            hide.setOnFinished(event -> {
                // Moves the scroll panes back into the tab bodies, out of the maximized columns.
                briefTab.getChildren().add(briefItemsScrollPane);
                architecturalTab.getChildren().add(architecturalScrollPane);
                notesTab.getChildren().add(notesItemsScrollPane);
                requestLayout();

                ChangeVisibilityAnimation show = new ChangeVisibilityAnimation(this, minimizedContent, false);
                show.setOnFinished(e -> requestLayout());
                show.play();
            });
            hide.play();

        }
    }

    /**
     * Lifts the block out of its column into the popup and shows the popup at the cursor.
     */
    private void dragStart(BlockItem item, MouseEvent event) {
        // Double-clicks and non-primary buttons start no drag.
        if (event.getClickCount() > 1 || event.getButton() != MouseButton.PRIMARY) {
            return;
        }
        getScene().setCursor(Cursor.CLOSED_HAND);
        // If a different block is still in the popup, it is first returned to its column so the
        // popup holds one block.
        if (draggedItem.getContent().size() > 0 && draggedItem.getContent().get(0) != item) {
            releaseDraggedItem();
        }
        // Layout Y is reset so the block sits at the popup's origin, and the max width is pinned
        // to its current width so it keeps its column width once detached.
        item.setLayoutY(0D);
        item.setMaxWidth(item.getWidth());
        if (!draggedItem.getContent().contains(item)) {
            // Adding the block here removes it from its column container.
            draggedItem.getContent().add(item);
        }
        // The popup is placed 15 px up and left of the cursor; a press at screen (400, 300) puts
        // it at (385, 285).
        draggedItem.show(getScene().getWindow(), event.getScreenX() - 15, event.getScreenY() - 15);
    }

    /**
     * Keeps the popup at the same 15 px offset from the cursor while dragging.
     */
    private void drag(BlockItem item, MouseEvent event) {
        draggedItem.setAnchorX(event.getScreenX() - 15);
        draggedItem.setAnchorY(event.getScreenY() - 15);
    }

    /**
     * Ends a drag: the popup is hidden and the block is either dropped into the column under the
     * cursor or returned to its own column.
     */
    private void dragExit(BlockItem item, MouseEvent event) {
        getScene().setCursor(Cursor.DEFAULT);
        draggedItem.hide();
        // Nothing more is done for a block that is not in the popup.
        if (item == null || !draggedItem.getContent().contains(item)) return;

        BlockType type = getDraggedBlockMode(event);
        // No column under the cursor, which is always the case in the tab layout, puts the block
        // back at its stored order.
        if (type == null) {
            releaseDraggedItem();
        } else {
            switch (type) {
                case ArchitecturalGoal -> saveAsArchitectural(item, event);
                case BriefGoal -> saveAsBrief(item, event);
                case Note -> saveAsNote(item, event);
            }
        }
    }

    private void releaseDraggedItem() {
        draggedItem.hide();
        // Assumes the popup holds exactly one BlockItem. The stored order is 1-based, so order 1
        // is reinserted at index 0; an unset order (0) or one past the end puts it at the end.
        BlockItem item = (BlockItem) draggedItem.getContent().get(0);
        item.setMaxWidth(Double.MAX_VALUE);
        switch (item.getItem().getType()) {
            case ArchitecturalGoal -> architecturalItemsContainer.getChildren().add(releaseIndex(architecturalItemsContainer, item.getItem().getOrder()), item);
            case BriefGoal -> briefItemsContainer.getChildren().add(releaseIndex(briefItemsContainer, item.getItem().getOrder()), item);
            case Note -> notesItemsContainer.getChildren().add(releaseIndex(notesItemsContainer, item.getItem().getOrder()), item);
        }
    }

    /**
     * Example: with three children, order 2 gives index 1 and order 9 is clamped to 3.
     */
    private int releaseIndex(VBox container, int order) {
        int size = container.getChildren().size();
        return order <= 0 ? size : Math.min(order - 1, size);
    }

    /**
     * Finds which maximized column's scroll pane contains the screen point, testing architectural,
     * then brief, then notes; outside the maximized layout it returns null.
     */
    private BlockType getDraggedBlockMode(MouseEvent event) {
        if (maximized.getValue()) {
            if (architecturalScrollPane.contains(architecturalScrollPane.screenToLocal(event.getScreenX(), event.getScreenY()))) {
                return BlockType.ArchitecturalGoal;
            }
            if (briefItemsScrollPane.contains(briefItemsScrollPane.screenToLocal(event.getScreenX(), event.getScreenY()))) {
                return BlockType.BriefGoal;
            }
            if (notesItemsScrollPane.contains(notesItemsScrollPane.screenToLocal(event.getScreenX(), event.getScreenY()))) {
                return BlockType.Note;
            }
            return null;
        }
        return null;
    }

    /**
     * Inserts the dropped block into the architectural column at the position under the cursor.
     */
    private void saveAsArchitectural(BlockItem item, MouseEvent event) {
        // The index is counted over the remaining children, since the dragged block is in the
        // popup and not in this container.
        int index = detectItemIndex(architecturalItemsContainer, event.getSceneY());
        if (!architecturalItemsContainer.getChildren().contains(item)) {
            architecturalItemsContainer.getChildren().add(index, item);
        }
        item.setMaxWidth(Double.MAX_VALUE);
        // Only the dropped block's order is set, 1-based; the other blocks keep their old orders
        // until commitChanges renumbers them.
        item.getItem().setOrder(index + 1);
        // A block moved from another type gets the new type and a null id.
        if (item.getItem().getType() != BlockType.ArchitecturalGoal)
        {
            item.getItem().setId(null);
            item.getItem().setType(BlockType.ArchitecturalGoal);
        }
    }

    /**
     * Appends the block to the end of the architectural column; used for type-change events, with
     * no cursor position.
     */
    private void saveAsArchitectural(BlockItem item) {
        if (!architecturalItemsContainer.getChildren().contains(item)) {
            architecturalItemsContainer.getChildren().add(item);
        }
        item.setMaxWidth(Double.MAX_VALUE);
        // The order is the child count after the append; for example a fourth child gets order 4.
        item.getItem().setOrder(architecturalItemsContainer.getChildren().size());
        if (item.getItem().getType() != BlockType.ArchitecturalGoal)
        {
            item.getItem().setId(null);
            item.getItem().setType(BlockType.ArchitecturalGoal);
        }
    }

    /**
     * Same drop handling as saveAsArchitectural, for the brief column.
     */
    private void saveAsBrief(BlockItem item, MouseEvent event) {
        int index = detectItemIndex(briefItemsContainer, event.getSceneY());
        if (!briefItemsContainer.getChildren().contains(item)) {
            briefItemsContainer.getChildren().add(index, item);
        }
        item.setMaxWidth(Double.MAX_VALUE);
        item.getItem().setOrder(index + 1);
        if (item.getItem().getType() != BlockType.BriefGoal)
        {
            item.getItem().setId(null);
            item.getItem().setType(BlockType.BriefGoal);
        }
    }

    /**
     * Same append handling as the architectural overload, for the brief column.
     */
    private void saveAsBrief(BlockItem item){
        if (!briefItemsContainer.getChildren().contains(item)) {
            briefItemsContainer.getChildren().add(item);
        }
        item.setMaxWidth(Double.MAX_VALUE);
        item.getItem().setOrder(briefItemsContainer.getChildren().size());
        if (item.getItem().getType() != BlockType.BriefGoal)
        {
            item.getItem().setId(null);
            item.getItem().setType(BlockType.BriefGoal);
        }
    }

    /**
     * Same drop handling for the notes column; the block is taken out of the popup before the
     * index is computed.
     */
    private void saveAsNote(BlockItem item, MouseEvent event) {
        draggedItem.getContent().remove(item);
        int index = detectItemIndex(notesItemsContainer, event.getSceneY());
        if (!notesItemsContainer.getChildren().contains(item)) {
            notesItemsContainer.getChildren().add(index, item);
        }
        item.setMaxWidth(Double.MAX_VALUE);
        item.getItem().setOrder(index + 1);
        if (item.getItem().getType() != BlockType.Note)
        {
            item.getItem().setId(null);
            item.getItem().setType(BlockType.Note);
        }
    }

    /**
     * Counts leading children whose top edge, in scene coordinates, is at or above the drop Y less
     * 15 px, which is the popup's offset. Tops at 10, 110 and 210 with a drop at 130 give a
     * threshold of 115 and index 2.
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
     * Creates an empty model of the given type, wires a new BlockItem like updateTab does, and
     * appends it to the matching column.
     */
    private void addItem(BlockType type) {
        BlockViewModel model = new BlockViewModel();
        model.setType(type);
        // The items list must be non-null. Adding into it does not replace the property value, so
        // updateItems is not triggered and only this new block is appended.
        this.items.getValue().add(model);
        BlockItem item = new BlockItem(model);
        item.setOnItemDragEntered(event -> dragStart(item, event));
        item.setOnItemDragged(event -> drag(item, event));
        item.setOnItemDragExited(event -> dragExit(item, event));
        item.setOnItemDeleted(event -> deleteItem(item));
        item.modeProperty().bind(mode);
        this.blocks.getValue().add(item);
        switch (type) {
            case ArchitecturalGoal -> architecturalItemsContainer.getChildren().add(item);
            case BriefGoal -> briefItemsContainer.getChildren().add(item);
            case Note -> notesItemsContainer.getChildren().add(item);
        }
        // Focus goes to the new block.
        item.forceFocus();
    }

    /**
     * Removes the model from the items list and the node from the column that matches its current
     * type.
     */
    private void deleteItem(BlockItem item) {
        this.getItems().remove(item.getItem());
        switch (item.getItem().getType()) {
            case ArchitecturalGoal -> architecturalItemsContainer.getChildren().remove(item);
            case BriefGoal -> briefItemsContainer.getChildren().remove(item);
            case Note -> notesItemsContainer.getChildren().remove(item);
        }
    }

    /**
     * Sets each block's order to its 1-based position in its column, so drops and appends are
     * reflected, then commits every tracked block. Every container child is cast to BlockItem.
     */
    public void commitChanges() {
        for (Node block : architecturalItemsContainer.getChildren()) {
            BlockItem item = (BlockItem) block;
            item.getItem().setOrder(architecturalItemsContainer.getChildren().indexOf(block) + 1);
        }
        for (Node block : briefItemsContainer.getChildren()) {
            BlockItem item = (BlockItem) block;
            item.getItem().setOrder(briefItemsContainer.getChildren().indexOf(block) + 1);
        }
        for (Node block : notesItemsContainer.getChildren()) {
            BlockItem item = (BlockItem) block;
            item.getItem().setOrder(notesItemsContainer.getChildren().indexOf(block) + 1);
        }
        for (BlockItem block : blocks.getValue()) {
            block.commit();
        }
    }

    /**
     * Each call adds another handler rather than replacing one.
     */
    public final void setOnBlockItemCreateObjective(EventHandler<? super BlockItemCreateObjectiveEvent> value) {
        addEventHandler(BlockItemCreateObjectiveEvent.BLOCK_ITEM_CREATE_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnBlockItemCreateOrder(EventHandler<? super BlockItemCreateOrderEvent> value) {
        addEventHandler(BlockItemCreateOrderEvent.BLOCK_ITEM_CREATE_ORDER_EVENT_TYPE, value);
    }

    public final void setOnBlockItemSendMessage(EventHandler<? super BlockItemSendMessageEvent> value) {
        addEventHandler(BlockItemSendMessageEvent.BLOCK_ITEM_SEND_MESSAGE_EVENT_TYPE, value);
    }

    /**
     * Fades one layout. A true flag takes opacity from 1 through 0.5 to 0 and sets it invisible in
     * the last frame; false goes from 0 to 1 and sets it visible in the last frame.
     */
    private static class ChangeVisibilityAnimation extends CachedTransition {
        ChangeVisibilityAnimation(StackPane view, VBox control, boolean visible) {
            // The keyframes span 1000 ms and give the shape of the fade; DISCRETE visibility
            // changes only at a frame, not in between.
            super(view, new Timeline(
                    new KeyFrame(Duration.millis(0), new KeyValue[]{
                            new KeyValue(control.opacityProperty(), visible ? 1 : 0, Interpolator.EASE_BOTH),
                            new KeyValue(control.visibleProperty(), visible, Interpolator.DISCRETE)
                    }),
                    new KeyFrame(Duration.millis(500), new KeyValue[]{
                            new KeyValue(control.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
                            new KeyValue(control.visibleProperty(), visible, Interpolator.DISCRETE)
                    }),
                    new KeyFrame(Duration.millis(1000), new KeyValue[]{
                            new KeyValue(control.opacityProperty(), visible ? 0 : 1, Interpolator.EASE_BOTH),
                            new KeyValue(control.visibleProperty(), !visible, Interpolator.DISCRETE)
                    })

            ));
            // The transition's own cycle duration of 0.25 s, with no delay, sets how long the fade
            // plays.
            setCycleDuration(Duration.seconds(0.25));
            setDelay(Duration.seconds(0));
        }
    }
}
