package com.selnenia.goodmanagement.controls.skins.dashboard.widgets;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.cells.ContactsCellFactory;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMContactsWidget;
import com.selnenia.goodmanagement.controls.events.CommunicationWidgetUserOpenedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.geometry.Pos;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

/**
 * Skin of the contacts widget: lists the dashboard's contacts and reports which contact was
 * opened.
 */
public class GMContactsWidgetSkin extends SkinBase<GMContactsWidget> {

	//-----------------------------------------------------------------------------------------------------------------
	// Fields
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * W tej liście zostaną umieszczone wszystkie kontakty.
	 */
	private final MFXListView<UserViewModel> contacts;

	//-----------------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------------

	public GMContactsWidgetSkin(GMContactsWidget widget) {
		super(widget);
		contacts = MFXListViewBuilder.buildDefaultListView();

		// Komórki listy są tworzone przez ContactsCellFactory, a lista jest powiązana z kontaktami panelu.
		contacts.setCellFactory(t -> new ContactsCellFactory(contacts, t));
		// The list is bound to the dashboard property, so it shows whatever list the dashboard
		// holds and cannot be set directly while bound.
		contacts.itemsProperty().bind(widget.getDashboard().contactsProperty());

		// Kliknięcie w kontakt zgłasza zdarzenie jego otwarcia.
		contacts.setOnMouseClicked(e -> openContact(e));

		// Stworzenie przycisku zamknięcia panelu oraz dodanie zdarzenia, który na ten przycisk zareaguje
		MFXButton close = IconButtonBuilder.Builder().withContainerStyle(IconCode.CLOSE).build();
		close.setOnAction(event -> {
			// Removing the widget from the dashboard list is enough, since the dashboard skin's
			// list listener takes the node off the pane.
			widget.getDashboard().getItems().remove(getSkinnable());
		});

		// Umieszczenie przycisków
		HBox actions = new HBox(close);
		actions.setAlignment(Pos.CENTER);

		// Utworzenie panelu, który zawiera wszytkie informacje wewnątrz siebie, tytuł oraz zawartość.
		GMContainer container = new GMContainer();
		container.setTitle("КОНТАКТЫ");
		container.setContent(contacts);
		container.setActions(actions);

		// Implementacja specjalnych zdarzeń
		container.addEventHandler(MouseEvent.MOUSE_PRESSED, widget.getOnMousePressed());
		container.addEventHandler(MouseEvent.MOUSE_DRAGGED, widget.getOnMouseDragged());
		container.addEventHandler(MouseEvent.MOUSE_MOVED, widget.getOnMouseMoved());
		container.addEventHandler(MouseEvent.MOUSE_RELEASED, widget.getOnMouseReleased());
		// Pressing on the widget also goes to the dashboard's popup logic, so a right-click here
		// opens the add menu and a left-click closes it.
		container.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
			widget.getDashboard().showPopup(e);
		});
		getChildren().add(container);
	}

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------

	/**
	 * Metoda reagująca na kliknięcie w kontakt i zgłaszająca zdarzenie jego otwarcia.
	 *
	 * @param e - Zdarzenie kliknięcia myszą
	 */
	protected void openContact(MouseEvent e) {
		GMContactsWidget widget = getSkinnable();
		// Only a single primary click with a selection opens a contact; when several values are
		// selected, only the first is reported.
		if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1 &&
				contacts.getSelectionModel().getSelectedValues().size() > 0) {
			widget.fireEvent(new CommunicationWidgetUserOpenedEvent(contacts.getSelectionModel().getSelectedValues().get(0)));
		}
	}
}
