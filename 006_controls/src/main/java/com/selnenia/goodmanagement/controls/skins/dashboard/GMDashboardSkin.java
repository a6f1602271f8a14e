/*
 * Lays out a dashboard as a free-positioned content pane of widgets, with a strip of draggable
 * icons along the bottom, and keeps that pane in step with the dashboard's observable item list.
 * Widgets enter the list in one of two ways. A right-click opens a popup menu whose entries add a
 * widget directly. Alternatively, an icon can be dragged onto the dashboard: the first drag-over
 * creates the widget and adds it, later drag-overs move it with the pointer, and the drop fixes
 * its location. If the drag ends without a drop, the widget is removed again. Every add or remove
 * on the item list reaches the content pane through one shared list listener.
 */
package com.selnenia.goodmanagement.controls.skins.dashboard;

import com.selnenia.goodmanagement.controls.GMPane;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMContactsWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPlanningWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPolicyWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMStatisticsWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXContextMenuItem;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;
import io.github.palexdev.materialfx.utils.AnimationUtils;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.WindowEvent;

public class GMDashboardSkin extends SkinBase<GMDashboard> {
	/**
	 * Popup menu for adding widgets; it is built once here and then reused for each right-click.
	 */
	private final MFXPopup popup;
	private final GMPane contentPane;
	private final HBox controlPane;
	/**
	 * Held in a field so that the same instance can be detached from an old item list when the
	 * dashboard's items property is replaced.
	 */
	private final ListChangeListener<GMWidget> itemsListener;

	/**
	 * The widget created by the current icon drag. It is null between drags, and drop or drag-done
	 * resets it to null.
	 */
	private Node draggableNode;

	/**
	 * The popup and both panes are created before setBehavior, because the handlers installed
	 * there refer to all three.
	 */
	public GMDashboardSkin(GMDashboard dashboard) {
		super(dashboard);
		popup = createPopup();

		contentPane = new GMPane();
		controlPane = new HBox();

		controlPane.setAlignment(Pos.CENTER_LEFT);
		StackPane.setAlignment(controlPane, Pos.BOTTOM_LEFT);
		StackPane.setMargin(controlPane, Insets.EMPTY);

		itemsListener = this::updateItems;

		StackPane content = new StackPane(contentPane, controlPane);
		getChildren().setAll(content);

		setBehavior();
		setControlPanel();

		// The existing items are added to the pane directly. The listener is attached afterwards,
		// so it only sees later changes.
		if (dashboard.getItems() != null) {
			updateItems(dashboard.getItems());
			dashboard.getItems().addListener(itemsListener);
		}
	}

	protected MFXPopup createPopup() {
		GMDashboard dashboard = getSkinnable();
		// Gives the popup the dashboard's own stylesheet, so that the "dashboard-popup" style
		// class can be styled together with the control.
		MFXPopup popup = new MFXPopup() {
			@Override
			public String getUserAgentStylesheet() {
				return dashboard.getUserAgentStylesheet();
			}
		};
		popup.getStyleClass().add("dashboard-popup");
		popup.setPopupStyleableParent(dashboard);
		popup.setAutoHide(true);

		popup.setContent(createPopupContent());
		return popup;
	}

	protected Node createPopupContent() {
		VBox content = new VBox();
		content.getStyleClass().add("content");
		content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));

		Label header = new Label("Добавить...");
		header.getStyleClass().setAll("header");

		MFXContextMenuItem statisticsWidget = MFXContextMenuItem.Builder.build()
				.setIcon(new MaterialIcon(IconCode.SHOW_CHART, 18))
				.setText("Статистики")
				.setOnAction(event -> {
					// Each entry hides the popup first and then adds a new widget. Adding the
					// widget lets itemsListener place it in the content pane using its location.
					popup.hide();
					GMDashboard dashboard = getSkinnable();
					GMStatisticsWidget node = new GMStatisticsWidget(dashboard);
					dashboard.getItems().add(node);
				}).get();

		MFXContextMenuItem planningWidget = MFXContextMenuItem.Builder.build()
				.setIcon(new MaterialIcon(IconCode.TASK, 18))
				.setText("Планирование")
				.setOnAction(event -> {
					popup.hide();
					GMDashboard dashboard = getSkinnable();
					GMPlanningWidget node = new GMPlanningWidget(dashboard);
					dashboard.getItems().add(node);
				}).get();

		MFXContextMenuItem organizationalPolicyWidget = MFXContextMenuItem.Builder.build()
				.setIcon(new MaterialIcon(IconCode.POLICY, 18))
				.setText("Политика")
				.setOnAction(event -> {
					popup.hide();
					GMDashboard dashboard = getSkinnable();
					GMPolicyWidget node = new GMPolicyWidget(dashboard);
					dashboard.getItems().add(node);
				}).get();

		MFXContextMenuItem contactsWidget = MFXContextMenuItem.Builder.build()
				.setIcon(new MaterialIcon(IconCode.PEOPLE, 18))
				.setText("Контакты")
				.setOnAction(event -> {
					popup.hide();
					GMDashboard dashboard = getSkinnable();
					GMContactsWidget node = new GMContactsWidget(dashboard);
					dashboard.getItems().add(node);
				}).get();

		content.getChildren().addAll(
				header,
				statisticsWidget,
				planningWidget,
				organizationalPolicyWidget,
				contactsWidget
		);

		return content;
	}

	private void setControlPanel() {
		controlPane.getStyleClass().add("control-pane");
		controlPane.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL2));
		// The names passed here must match the switch in makeDraggableIcon, or no string is put on
		// the dragboard.
		StackPane chartIcon = makeDraggableIcon(IconCode.SHOW_CHART, "statistic");
		StackPane planningIcon = makeDraggableIcon(IconCode.TASK, "planning");
		StackPane policyIcon = makeDraggableIcon(IconCode.POLICY, "policy");
		StackPane contactsIcon = makeDraggableIcon(IconCode.PEOPLE, "contacts");
		controlPane.getChildren().addAll(chartIcon, planningIcon, policyIcon, contactsIcon);
	}

	private StackPane makeDraggableIcon(IconCode code, String name) {
		StackPane result = new StackPane();
		result.getStyleClass().add("control-icon");

		MaterialIcon icon = new MaterialIcon(code);
		icon.setFill(Theme.PRIMARY_DEFAULT());
		icon.setIconSize(32);
		result.getChildren().add(icon);

		result.setOnDragDetected(event -> {
			// Only a primary-button drag starts drag-and-drop. The icon puts a
			// "dashboard-node-..." string on the dragboard, and the dashboard's drag-over handler
			// uses it to pick the widget type.
			if (event.getButton() != MouseButton.PRIMARY) return;
			Dragboard dragboard = result.startDragAndDrop(TransferMode.MOVE);
			ClipboardContent clipboardContent = new ClipboardContent();
			switch (name) {
				case "statistic":
					clipboardContent.putString("dashboard-node-statistic");
					break;
				case "planning":
					clipboardContent.putString("dashboard-node-planning");
					break;
				case "contacts":
					clipboardContent.putString("dashboard-node-contacts");
					break;
				case "policy":
					clipboardContent.putString("dashboard-node-policy");
					break;
			}
			dragboard.setContent(clipboardContent);
			event.consume();
		});
		// draggableNode is still set only when the drag-over handler added a widget and no drop
		// followed. A completed drop has already cleared it, so the widget stays.
		result.setOnDragDone(event -> {
			// A drag that ended without a drop on the dashboard takes its widget back out.
			if (draggableNode != null) {
				if (getSkinnable().getItems() != null) {
					getSkinnable().getItems().remove(draggableNode);
				}
				draggableNode = null;
			}
			event.consume();
		});
		return result;
	}

	protected void setBehavior() {
		dashboardBehavior();
		popupBehavior();
	}

	private void dashboardBehavior() {
		GMDashboard dashboard = getSkinnable();
		// When the whole list is replaced, the listener moves from the old list to the new one,
		// and the pane is cleared and refilled from the new list.
		dashboard.itemsProperty().addListener((obs, ov, nv) -> {
			if (ov != null) {
				ov.removeListener(itemsListener);
			}
			contentPane.getChildren().clear();
			if (nv != null) {
				updateItems(nv);
				nv.addListener(itemsListener);
			}
		});

		// Only strings that start with "dashboard-node" are handled. Any other drag leaves the
		// event unconsumed and not accepted.
		dashboard.setOnDragOver(event -> {
			Dragboard dragboard = event.getDragboard();
			if (dragboard.hasString() && dragboard.getString().startsWith("dashboard-node")) {
				String dashboardString = dragboard.getString();
				// First drag-over of a new drag: create the widget and add it to the dashboard
				if (draggableNode == null) {
					switch (dashboardString) {
						case "dashboard-node-statistic":
							GMStatisticsWidget statisticWidget = new GMStatisticsWidget(getSkinnable());
							statisticWidget.setPrefWidth(200);
							statisticWidget.setPrefHeight(400);
							draggableNode = statisticWidget;
							break;
						case "dashboard-node-planning":
							GMPlanningWidget planningWidget = new GMPlanningWidget(getSkinnable());
							planningWidget.setPrefWidth(500);
							planningWidget.setPrefHeight(300);
							draggableNode = planningWidget;
							break;
						case "dashboard-node-contacts":
							GMContactsWidget contactsWidget = new GMContactsWidget(getSkinnable());
							contactsWidget.setPrefWidth(200);
							contactsWidget.setPrefHeight(400);
							draggableNode = contactsWidget;
							break;
						case "dashboard-node-policy":
							GMPolicyWidget policyWidget = new GMPolicyWidget(getSkinnable());
							policyWidget.setPrefWidth(200);
							policyWidget.setPrefHeight(400);
							draggableNode = policyWidget;
							break;
					}
					Point2D localPosition = dashboard.screenToLocal(event.getScreenX(), event.getScreenY());
					draggableNode.setTranslateX(localPosition.getX());
					draggableNode.setTranslateY(localPosition.getY());
					((GMDashboard) getSkinnable()).getItems().add((GMWidget) draggableNode);
				}
				// On every drag-over, the pointer's screen point is converted to dashboard
				// coordinates and used as the widget's translation. For example, screen (900, 500)
				// over a dashboard at screen (100, 100) gives a translation of (800, 400).
				if (draggableNode instanceof GMWidget) {
					Point2D localPosition = dashboard.screenToLocal(event.getScreenX(), event.getScreenY());
					((GMWidget) draggableNode).setTranslateX(localPosition.getX());
					((GMWidget) draggableNode).setTranslateY(localPosition.getY());
				}
				// Accepting MOVE lets the drop happen on the dashboard, so drag-done sees
				// draggableNode as null.
				event.acceptTransferModes(TransferMode.MOVE);
				event.consume();
			}
		});
		dashboard.setOnDragDropped(event -> {
			Dragboard dragboard = event.getDragboard();
			boolean success = true;
			// updateLocation runs on the dropped widget, and draggableNode is then cleared, so
			// drag-done keeps the widget in place.
			if (draggableNode instanceof GMWidget) {
				((GMWidget) draggableNode).updateLocation();
			}
			draggableNode = null;
			event.setDropCompleted(success);
			event.consume();
		});
	}

	private void popupBehavior() {
		GMDashboard dashboard = getSkinnable();
		// The popup's show and hide lifecycle is fired again on the dashboard, using MFXComboBox
		// event types, so handlers on the dashboard can observe it.
		popup.setOnShowing(event -> Event.fireEvent(dashboard, new Event(popup, dashboard, MFXComboBox.ON_SHOWING)));
		popup.setOnShown(event -> Event.fireEvent(dashboard, new Event(popup, dashboard, MFXComboBox.ON_SHOWN)));

		popup.setOnHiding(event -> Event.fireEvent(dashboard, new Event(popup, dashboard, MFXComboBox.ON_HIDING)));
		popup.setOnHidden(event -> Event.fireEvent(dashboard, new Event(popup, dashboard, MFXComboBox.ON_HIDDEN)));

		// A single right-click opens the popup at the pointer when it is hidden. A left-click
		// hides it when it is showing.
		contentPane.addEventHandler(MouseEvent.MOUSE_PRESSED, (e) -> {
			if (e.getButton() == MouseButton.SECONDARY && e.getClickCount() == 1 && !popup.isShowing()) {
				double offsetX = e.getScreenX();
				double offsetY = e.getScreenY();

				Rectangle2D screen = Screen.getPrimary().getBounds();
				// The popup is shifted so that a 185-pixel extent fits on the primary screen. For
				// example, x = 1800 on a 1920-wide screen gives 1800 + 185 > 1920, so x becomes
				// 1735.
				if (offsetX + 185 > screen.getWidth()) offsetX -= offsetX + 185 - screen.getWidth();
				if (offsetY + 185 > screen.getHeight()) offsetY -= offsetY + 185 - screen.getHeight();

				popup.show(getSkinnable(), offsetX, offsetY);
			} else if (e.getButton() == MouseButton.PRIMARY && popup.isShowing()) {
				popup.hide();
			}
		});
		popup.addEventFilter(WindowEvent.WINDOW_SHOWING, (e) -> {
			AnimationUtils.PauseBuilder.build().setDuration(20).getAnimation().play();
		});
	}

	/**
	 * Adds the widgets as they are and does not apply the location-based positioning that the
	 * change listener performs.
	 */
	private void updateItems(ObservableList<GMWidget> items) {
		for (GMWidget item : items) {
			contentPane.getChildren().add(item);
		}
	}

	/**
	 * Removals are handled before additions within each change step, so a widget replaced by
	 * itself is removed and then added back.
	 */
	private void updateItems(ListChangeListener.Change<? extends GMWidget> change) {
		while (change.next()) {
			if (change.wasRemoved()) {
				for (GMWidget item : change.getRemoved()) {
					contentPane.getChildren().remove(item);
				}
			}
			if (change.wasAdded()) {
				// The location values are scaled by the dashboard's current size. For example, a
				// width of 1000 with startX 0.1 and endX 0.3 gives translateX 100 and prefWidth
				// 300.
				double width = getSkinnable().getWidth();
				double height = getSkinnable().getHeight();
				for (GMWidget item : change.getAddedSubList()) {
					item.setTranslateX(width * item.getLocation().startX());
					item.setTranslateY(height * item.getLocation().startY());
					item.setPrefWidth(width * item.getLocation().endX());
					item.setPrefHeight(height * item.getLocation().endY());
					contentPane.getChildren().add(item);
				}
			}
		}
	}

	/**
	 * Same logic as the contentPane handler above; it is public so that widgets can pass their own
	 * mouse presses to it.
	 */
	public void showPopup(MouseEvent e) {
		if (e.getButton() == MouseButton.SECONDARY && e.getClickCount() == 1 && !popup.isShowing()) {
			double offsetX = e.getScreenX();
			double offsetY = e.getScreenY();

			Rectangle2D screen = Screen.getPrimary().getBounds();
			if (offsetX + 185 > screen.getWidth()) offsetX -= offsetX + 185 - screen.getWidth();
			if (offsetY + 185 > screen.getHeight()) offsetY -= offsetY + 185 - screen.getHeight();

			popup.show(getSkinnable(), offsetX, offsetY);
		} else if (e.getButton() == MouseButton.PRIMARY && popup.isShowing()) {
			popup.hide();
		}
	}
}
