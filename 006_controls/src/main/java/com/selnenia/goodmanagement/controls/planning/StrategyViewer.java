/*
 * Shows a strategy's blocks as a scrollable vertical list of BlockItem rows, and lets the user
 * add, delete and reorder them by dragging. Setting the strategy property rebuilds the rows from
 * the model's blocks sorted by order. The mode property controls the header's visibility and is
 * bound into every row. A dragged row is lifted into a Popup that follows the pointer, and on
 * release it is inserted at the pointer's height or returned to its old place. Only commitChanges
 * renumbers every block to match its row position.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.StrategyViewerCreateStrategyEvent;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class StrategyViewer extends StackPane {

	/**
	 * When true, the bottom action box is shown even while a strategy is loaded.
	 */
	private final BooleanProperty maximized = new SimpleBooleanProperty(false);

	public BooleanProperty maximizedProperty() { return maximized; }

	public boolean isMaximized() { return maximized.get(); }

	public void setMaximized(boolean value) { maximizedProperty().setValue(value); }

	private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

	public Property<EditingMode> modeProperty() { return mode; }

	public EditingMode getMode() { return mode.getValue(); }

	public void setMode(EditingMode value) { modeProperty().setValue(value); }

	/**
	 * A null value leaves the list empty and shows the action box.
	 */
	private final Property<StrategyViewModel> strategy = new SimpleObjectProperty<>(null);

	public Property<StrategyViewModel> strategyProperty() { return strategy; }

	public StrategyViewModel getStrategy() { return strategy.getValue(); }

	public void setStrategy(StrategyViewModel value) { strategyProperty().setValue(value); }

	private HBox header;
	private HBox actionBox;
	private VBox blockContainer;

	/**
	 * Holds the row being dragged. Hiding the popup keeps the row inside it, so dragStart and
	 * dragExit check its content to see whether a row is still lifted.
	 */
	private final Popup draggedItem = new Popup();

	private final WeakListenerManager listenerManager = new WeakListenerManager();

	/**
	 * buildUserInterface must run before initializeEvents, because the bindings there use the
	 * header and actionBox fields it creates.
	 */
	public StrategyViewer() {
		initialize();
		buildUserInterface();
		initializeEvents();
	}

	private void initialize() {
		// If the stylesheet is missing, requireNonNull makes construction fail with a
		// NullPointerException.
		this.getStylesheets().add(Objects.requireNonNull(getClass().getResource("StrategyViewer.css")).toExternalForm());
	}

	private void buildUserInterface() {
		VBox content = new VBox();
		content.setPadding(new Insets(5));

		header = new HBox();
		header.getStyleClass().add("title-pane");
		header.setAlignment(Pos.CENTER_LEFT);
		Label headerName = new Label("Пункты стратегии");
		headerName.getStyleClass().add("title-label");
		Pane freeSpace = new Pane();
		HBox.setHgrow(freeSpace, Priority.ALWAYS);

		IconNode addIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
		addIcon.setIconSize(18);
		addIcon.setFill(Theme.TEXT_MEDIUM());
		MFXButton addButton = new MFXButton();
		addButton.setTooltip(new Tooltip("Добавить новый пункт стратегии"));
		addButton.setGraphic(addIcon);
		addButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		addButton.setOnAction(event -> addItem());

		header.getChildren().addAll(headerName, freeSpace, addButton);

		blockContainer = new VBox();
		blockContainer.setSpacing(20);

		MFXScrollPane pane = new MFXScrollPane();
		pane.setFitToWidth(true);
		pane.setContent(blockContainer);
		VBox.setVgrow(pane, Priority.ALWAYS);

		actionBox = new HBox();
		actionBox.setPadding(new Insets(5, 0, 0, 0));
		actionBox.getStyleClass().add("action-box");
		actionBox.setFillHeight(true);
		actionBox.setAlignment(Pos.CENTER_RIGHT);

		MFXButton createNewStrategy = new MFXButton("СОЗДАТЬ НОВУЮ СТРАТЕГИЮ");
		createNewStrategy.setTooltip(new Tooltip("Переместить текущие краткосрочную цель и стратегию в архив и создать новые"));
		createNewStrategy.getStyleClass().add("create-strategy-button");
		// Sends the current strategy, which can be null, since this box is also shown when no
		// strategy is loaded.
		createNewStrategy.setOnAction(event -> fireEvent(new StrategyViewerCreateStrategyEvent(strategy.getValue())));
		actionBox.getChildren().add(createNewStrategy);

		content.getChildren().addAll(header, pane, actionBox);
		this.getChildren().add(content);
	}

	private void initializeEvents() {
		// Any change of strategy, including one to null, rebuilds all rows.
		listenerManager.addChangeListener(strategy, (obs, ov, nv) -> updateItems(nv));
		// The header with the add button appears only in EDIT mode. Binding managed as well means
		// it leaves no gap when hidden.
		header.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
		header.managedProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
		// Shown when maximized or when no strategy is loaded. Managed follows visible, so a hidden
		// box takes no space.
		actionBox.visibleProperty().bind(Bindings.createBooleanBinding(() -> maximized.get() || (strategy.getValue() == null),
		                                                               maximized, strategyProperty()));
		actionBox.managedProperty().bind(actionBox.visibleProperty());
	}

	public void commitChanges() {
		// Gives each row a 1-based order from its position, so the third row gets order 3, then
		// commits it. The cast holds because this class only ever adds BlockItem rows to the
		// container.
		for (Node child : blockContainer.getChildren()) {
			BlockItem block = (BlockItem) child;
			block.getItem().setOrder(blockContainer.getChildren().indexOf(child) + 1);
			block.commit();
		}
	}

	private void updateItems(StrategyViewModel nv) {
		blockContainer.getChildren().clear();
		if (nv == null) {
			return;
		}

		List<BlockViewModel> value = nv.getBlocks();
		// Sorts, in place, the list that getBlocks returns.
		value.sort(Comparator.comparing(BlockViewModel::getOrder));
		for (BlockViewModel block : value) {
			BlockItem child = new BlockItem(block);
			// The item events are cast to MouseEvent because the drag handlers need the pointer's
			// screen and scene coordinates.
			child.setOnItemDragEntered(event -> dragStart(child, (MouseEvent) event));
			child.setOnItemDragged(event -> drag(child, (MouseEvent) event));
			child.setOnItemDragExited(event -> dragExit(child, (MouseEvent) event));
			child.setOnItemDeleted(event -> deleteItem(child));
			child.modeProperty().bind(mode);
			blockContainer.getChildren().add(child);
		}
	}

	private void dragStart(BlockItem item, MouseEvent event) {
		// Only a single press of the primary button starts a drag.
		if ((event.getClickCount() > 1) || (event.getButton() != MouseButton.PRIMARY)) {
			return;
		}
		getScene().setCursor(Cursor.CLOSED_HAND);
		// A different row still left in the popup is first put back in its old place.
		if ((draggedItem.getContent().size() > 0) && (draggedItem.getContent().get(0) != item)) {
			releaseDraggedItem();
		}
		// A zero layoutY keeps the row at the popup's origin, and a fixed max width stops it from
		// changing size once it leaves the container.
		item.setLayoutY(0);
		item.setMaxWidth(item.getWidth());
		// moving the item into the popup detaches it from the container while dragging
		draggedItem.getContent().add(item);
		// The popup opens 15 px up and left of the pointer, so the pointer rests just inside the
		// row.
		draggedItem.show(getScene().getWindow(), event.getScreenX() - 15, event.getScreenY() - 15);
	}

	private void drag(BlockItem item, MouseEvent event) {
		// Keeps the same 15 px offset as dragStart while the pointer moves.
		draggedItem.setAnchorX(event.getScreenX() - 15);
		draggedItem.setAnchorY(event.getScreenY() - 15);
	}

	private void dragExit(BlockItem item, MouseEvent event) {
		getScene().setCursor(Cursor.DEFAULT);
		// The popup is hidden before the checks, so every drag exit closes it.
		draggedItem.hide();
		if ((item == null) || !draggedItem.getContent().contains(item)) {
			return;
		}
		// The screen point is converted into the container's coordinates. A drop inside the
		// container picks a new position, and one outside puts the row back.
		if (blockContainer.contains(blockContainer.screenToLocal(event.getScreenX(), event.getScreenY()))) {
			updateOrder(item, event);
		} else {
			releaseDraggedItem();
		}
	}

	// puts the dragged item back at its previous position
	private void releaseDraggedItem() {
		draggedItem.hide();
		// Reinserts at order minus 1, capped at the row count so the row goes last when rows were
		// deleted; a row with order 3 goes back to index 2.
		BlockItem item = (BlockItem) draggedItem.getContent().get(0);
		// An unbounded max width lets the row stretch to the container's width again.
		item.setMaxWidth(Double.MAX_VALUE);
		blockContainer.getChildren().add(Math.min(item.getItem().getOrder() - 1, blockContainer.getChildren().size()), item);
	}

	private void updateOrder(BlockItem item, MouseEvent event) {
		// Uses the pointer's scene Y. The row is taken from the popup by being added to the
		// container.
		final int index = detectItemIndex(blockContainer, event.getSceneY());
		blockContainer.getChildren().add(index, item);
		item.setMaxWidth(Double.MAX_VALUE);
		// Only the dragged row's order changes, so two rows can share an order until commitChanges
		// renumbers them.
		item.getItem().setOrder(index + 1);
	}

	private int detectItemIndex(VBox parent, double offset) {
		int index = 0;
		for (Node child : parent.getChildren()) {
			// Counts the rows whose top lies at or above the pointer minus 15, which is the
			// dragged row's top edge. For tops at 100, 180 and 260 and a pointer at 200, the
			// threshold is 185, so the result is 2.
			if (child.localToScene(child.getBoundsInLocal()).getMinY() > offset - 15) {
				break;
			}
			index++;
		}
		return index;
	}

	private void addItem() {
		BlockViewModel model = new BlockViewModel();
		model.setType(BlockType.StrategyDescription);
		// New blocks go last, with order set to the block count plus one. This needs a strategy,
		// so nothing is added when none is loaded.
		if (strategy.getValue() == null) {
			return;
		}
		model.setOrder(strategy.getValue().getBlocks().size() + 1);
		strategy.getValue().getBlocks().add(model);

		// Wires the same drag, delete and mode links that updateItems gives to loaded rows.
		BlockItem item = new BlockItem(model);
		item.setOnItemDragEntered(event -> dragStart(item, (MouseEvent) event));
		item.setOnItemDragged(event -> drag(item, (MouseEvent) event));
		item.setOnItemDragExited(event -> dragExit(item, (MouseEvent) event));
		item.setOnItemDeleted(event -> deleteItem(item));
		item.modeProperty().bind(mode);
		blockContainer.getChildren().add(item);
		// Focuses the new row so the user can edit it at once.
		item.forceFocus();
	}

	private void deleteItem(BlockItem item) {
		// Removes the block from the model and its row from the view. The other blocks keep their
		// orders until commitChanges, so deleting order 2 of 3 leaves orders 1 and 3.
		getStrategy().getBlocks().remove(item.getItem());
		blockContainer.getChildren().remove(item);
	}

	public final void setOnStrategyCreated(EventHandler<? super StrategyViewerCreateStrategyEvent> value) {
		// addEventHandler adds a handler on each call rather than replacing the last one.
		addEventHandler(StrategyViewerCreateStrategyEvent.STRATEGY_VIEWER_CREATE_STRATEGY_EVENT_TYPE, value);
	}
}
