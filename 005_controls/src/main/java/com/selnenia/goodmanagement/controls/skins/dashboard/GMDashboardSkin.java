/*
 * Lays out a dashboard's widgets on an overlay pane and offers a right-click popup menu for adding
 * new widgets. The constructor builds the pane, the shared list listener and the popup, then wires
 * the behaviour and loads whatever list the dashboard already holds. Later additions and removals
 * in the items list reach the pane through the listener. Replacing the whole list detaches the
 * listener from the old list, clears the pane and attaches it to the new list. Each menu action
 * only appends a widget to the dashboard's list, so the listener, not the menu, puts it on the
 * pane.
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

import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXContextMenuItem;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;
import io.github.palexdev.materialfx.utils.AnimationUtils;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.WindowEvent;

public class GMDashboardSkin extends SkinBase<GMDashboard> {

	//-----------------------------------------------------------------------------------------------------------------
	// Fields
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Struktura nakładek. Wykorzystywane do dodawania elementów po określonych koordynatach.
	 */
	private final GMPane contentPane;

	/**
	 * Listener do metody updateItems(). Wykorzystywane do obsługi zarówno listy wykorzystywanej podczas uruchomienia,
	 * jak i listy, która została ustawiona podczas działania programu.
	 */
	private final ListChangeListener<GMWidget> itemsListener;

	/**
	 * Kontekstowe menu wyskakujące.
	 */
	private final MFXPopup popup;

	//-----------------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------------

	public GMDashboardSkin(GMDashboard dashboard) {
		// super must run first, because createPopup and setBehavior both call getSkinnable.
		super(dashboard);
		contentPane = new GMPane();
		// Kept in one field so the very same instance can later be removed from a list that is
		// swapped out; a fresh method reference each time would not match on removal.
		itemsListener = this::updateItems;
		popup = createPopup();

		// contentPane has to exist before setBehavior, which attaches the mouse handler to it.
		getChildren().setAll(contentPane);
		setBehavior();

		// With a null list nothing is loaded or observed here; once the items property is set, the
		// property listener from dashboardBehavior takes over.
		if (dashboard.getItems() != null) {
			// Widgets loaded this way are added as they are, without the translate and size values
			// that the change listener computes.
			updateItems(dashboard.getItems());
			dashboard.getItems().addListener(itemsListener);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Metoda tworząca wyskakujące menu kontekstowe. Zawartość jest tworzona osobno.
	 */
	protected MFXPopup createPopup() {
		GMDashboard dashboard = getSkinnable();
		MFXPopup popup = new MFXPopup() {
			@Override
			public String getUserAgentStylesheet() {
				// The popup uses the dashboard's stylesheet, so the dashboard-popup and content
				// style classes resolve against it.
				return dashboard.getUserAgentStylesheet();
			}
		};
		popup.getStyleClass().add("dashboard-popup");
		popup.setPopupStyleableParent(dashboard);
		popup.setAutoHide(true);
		popup.setContent(createPopupContent());
		return popup;
	}

	/**
	 * Metoda tworząca zawartość, tzn. wszystkie przyciski oraz zamienia je w stylizowany panel.
	 */
	protected Node createPopupContent() {
		VBox content = new VBox();
		content.getStyleClass().add("content");
		content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));

		Label header = new Label("Добавить...");
		header.getStyleClass().setAll("header");

		MFXContextMenuItem statisticsWidget = MFXContextMenuItem.Builder.build()
				.setIcon(new MaterialIcon(IconCode.SHOW_CHART, 18d))
				.setText("Статистики")
				.setOnAction(event -> {
					// Each action hides the menu first and then appends a new widget bound to this
					// dashboard; the widget appears on the pane only through itemsListener, which
					// also positions it.
					popup.hide();
					GMDashboard dashboard = getSkinnable();
					GMStatisticsWidget node = new GMStatisticsWidget(dashboard);
					dashboard.getItems().add(node);
				}).get();

		MFXContextMenuItem planningWidget = MFXContextMenuItem.Builder.build()
				.setIcon(new MaterialIcon(IconCode.TASK, 18d))
				.setText("Планирование")
				.setOnAction(event -> {
					popup.hide();
					GMDashboard dashboard = getSkinnable();
					GMPlanningWidget node = new GMPlanningWidget(dashboard);
					dashboard.getItems().add(node);
				}).get();

		MFXContextMenuItem organizationalPolicyWidget = MFXContextMenuItem.Builder.build()
				.setIcon(new MaterialIcon(IconCode.POLICY, 18d))
				.setText("Политика")
				.setOnAction(event -> {
					popup.hide();
					GMDashboard dashboard = getSkinnable();
					GMPolicyWidget node = new GMPolicyWidget(dashboard);
					dashboard.getItems().add(node);
				}).get();

		MFXContextMenuItem contactsWidget = MFXContextMenuItem.Builder.build()
				.setIcon(new MaterialIcon(IconCode.PEOPLE, 18d))
				.setText("Контакты")
				.setOnAction(event -> {
					popup.hide();
					GMDashboard dashboard = getSkinnable();
					GMContactsWidget node = new GMContactsWidget(dashboard);
					dashboard.getItems().add(node);
				}).get();

		content.getChildren().addAll(header, statisticsWidget, planningWidget,
				organizationalPolicyWidget, contactsWidget);
		return content;
	}

	/**
	 * Metoda ustawiająca zachowanie panelu oraz wyskakującego menu.
	 */
	protected void setBehavior() {
		dashboardBehavior();
		popupBehavior();
	}

	/**
	 * Metoda reagująca na podmianę listy widgetów.
	 */
	private void dashboardBehavior() {
		GMDashboard dashboard = getSkinnable();
		dashboard.itemsProperty().addListener((obs, ov, nv) -> {
			if (ov != null) {
				ov.removeListener(itemsListener);
			}

			// Clearing before loading drops the old list's widgets, and with a null new list the
			// pane simply stays empty.
			contentPane.getChildren().clear();
			if (nv != null) {
				updateItems(nv);
				nv.addListener(itemsListener);
			}
		});
	}

	/**
	 * Metoda odpowiedzialna za wyświetlenie / schowanie wyskakującego menu oraz tworzenie animacji.
	 */
	private void popupBehavior() {
		GMDashboard dashboard = getSkinnable();
		// The four popup lifecycle events are re-fired on the dashboard under the combo box event
		// types, so handlers registered on the dashboard can react to the menu opening and
		// closing.
		popup.setOnShowing(event -> Event.fireEvent(dashboard, new Event(popup, dashboard, MFXComboBox.ON_SHOWING)));
		popup.setOnShown(event -> Event.fireEvent(dashboard, new Event(popup, dashboard, MFXComboBox.ON_SHOWN)));
		popup.setOnHiding(event -> Event.fireEvent(dashboard, new Event(popup, dashboard, MFXComboBox.ON_HIDING)));
		popup.setOnHidden(event -> Event.fireEvent(dashboard, new Event(popup, dashboard, MFXComboBox.ON_HIDDEN)));

		// Prawy przycisk myszy otwiera menu, lewy je zamyka.
		contentPane.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
			// Only a single right press while the menu is closed opens it; a left press while it
			// is open closes it, and every other press is ignored.
			if (e.getButton() == MouseButton.SECONDARY && e.getClickCount() == 1 && !popup.isShowing()) {
				double offsetX = e.getScreenX();
				double offsetY = e.getScreenY();

				Rectangle2D screen = Screen.getPrimary().getBounds();
				// Example: on a 1920-wide primary screen a press at x 1800 gives 1985, so x moves
				// back by 65 to 1735, leaving 185 pixels up to the edge; the height check works
				// the same way vertically.
				if ((offsetX + 185) > screen.getWidth()) {
					offsetX -= (offsetX + 185) - screen.getWidth();
				}
				if ((offsetY + 185) > screen.getHeight()) {
					offsetY -= (offsetY + 185) - screen.getHeight();
				}

				popup.show(getSkinnable(), offsetX, offsetY);
			} else if (e.getButton() == MouseButton.PRIMARY && popup.isShowing()) {
				popup.hide();
			}
		});

		popup.addEventFilter(WindowEvent.WINDOW_SHOWING, event -> {
			AnimationUtils.PauseBuilder.build().setDuration(20).getAnimation().play();
		});
	}

	/**
	 * Metoda służąca do dodawania widgetów.
	 *
	 * @param items - Lista widgetów
	 */
	private void updateItems(ObservableList<GMWidget> items) {
		// Widgets are appended in list order, which is also their paint order, so later widgets
		// are drawn over earlier ones.
		for (GMWidget item : items) {
			contentPane.getChildren().add(item);
		}
	}

	/**
	 * Metoda odpowiedzialna za monitorowanie listy (dodanie / usunięcie elementów) oraz formatowanie widgetów.
	 *
	 * @param change - Zmiana w liście widgetów.
	 */
	private void updateItems(ListChangeListener.Change<? extends GMWidget> change) {
		// One change can carry several sub-changes, so each is handled in turn; removals come
		// before additions so that a replaced widget is taken out before its replacement goes in.
		while (change.next()) {
			if (change.wasRemoved()) {
				for (GMWidget item : change.getRemoved()) {
					contentPane.getChildren().remove(item);
				}
			}

			if (change.wasAdded()) {
				// Offsets and sizes use the dashboard's size at the moment of the change, so a
				// widget added before the first layout gets zero values, and nothing here
				// recomputes them when the dashboard is resized.
				double width = getSkinnable().getWidth();
				double height = getSkinnable().getHeight();

				for (GMWidget item : change.getAddedSubList()) {
					// Example: a 1000 by 600 dashboard with start 0.25, 0.5 and end 0.5, 0.25
					// gives an offset of 250, 300 and a preferred size of 500 by 150, so the end
					// values scale the size rather than marking a far corner.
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
	 * Public entry point that lets a caller forward a mouse event; it applies the same open or
	 * close rules and the same edge shift as the pane's own mouse handler.
	 */
	public void showPopup(MouseEvent e) {
		if (e.getButton() == MouseButton.SECONDARY && e.getClickCount() == 1 && !popup.isShowing()) {
			double offsetX = e.getScreenX();
			double offsetY = e.getScreenY();

			// optional protection to make sure menu is not shown out of bounds
			Rectangle2D screen = Screen.getPrimary().getBounds();
			if ((offsetX + 185) > screen.getWidth()) {
				offsetX -= (offsetX + 185) - screen.getWidth();
			}
			if ((offsetY + 185) > screen.getHeight()) {
				offsetY -= (offsetY + 185) - screen.getHeight();
			}

			popup.show(getSkinnable(), offsetX, offsetY);
		} else if (e.getButton() == MouseButton.PRIMARY && popup.isShowing()) {
			popup.hide();
		}
	}
}
