/*
 * Shows the dashboard working folder's directives as a list, with a "read / total" label and a
 * progress bar above it. The list is a binding that is recomputed whenever the working folder
 * property changes. The label and bar are rebound by a weakly held listener to the counters of
 * each new folder. A single primary click on a selected directive fires a directive-opened event.
 * The close button removes the widget from the dashboard's items.
 */
package com.selnenia.goodmanagement.controls.skins.dashboard.widgets;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.cells.DirectiveCellFactory;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPolicyWidget;
import com.selnenia.goodmanagement.controls.enums.DirectiveCellFactoryType;
import com.selnenia.goodmanagement.controls.events.PolicyWidgetDirectiveOpenedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXProgressBar;

import java.util.Comparator;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class GMPolicyWidgetSkin extends SkinBase<GMPolicyWidget> {

	//-----------------------------------------------------------------------------------------------------------------
	// Fields
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Lista dyrektyw
	 */
	private final MFXListView<DirectiveViewModel> policy;

	/**
	 * Pasek postępu
	 */
	private MFXProgressBar bar;

	/**
	 * Etykieta odpowiedzialna za wyświetlenie stanu
	 */
	private Label read;

	/**
	 * Listener reagujący na zmianę folderu roboczego
	 */
	private final ChangeListener<EmployeeWorkingFolderViewModel> listener;
	/**
	 * The dashboard property holds only this weak wrapper. The strong lambda in the field above
	 * keeps the wrapper working for as long as the skin is alive, without the dashboard keeping
	 * the skin alive.
	 */
	private final WeakChangeListener<EmployeeWorkingFolderViewModel> weakListener;

	//-----------------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------------

	public GMPolicyWidgetSkin(GMPolicyWidget widget) {
		super(widget);
		this.listener = (obs, ov, nv) -> updateBindings(ov, nv);
		this.weakListener = new WeakChangeListener<>(listener);

		// The header must be built before updateBindings runs, because the header is where the
		// read label and progress bar fields are created.
		VBox header = buildHeader();
		policy = MFXListViewBuilder.buildDefaultListView();
		policy.getStyleClass().add("policy-list");

		policy.setCellFactory(t -> new DirectiveCellFactory(policy, t, DirectiveCellFactoryType.DASHBOARD));
		policy.setOnMouseClicked(e -> openPolicy(e));

		// This binding depends only on the working folder property. Directives added to the same
		// folder later do not trigger a recomputation or a new sort.
		policy.itemsProperty().bind(Bindings.createObjectBinding(() -> {
			GMPolicyWidget w = getSkinnable();
			EmployeeWorkingFolderViewModel d = w.getDashboard().getWorkingFolder();
			if (d != null && d.getDirectives() != null) {
				ObservableList<DirectiveViewModel> directives = d.getDirectives();
				// Sorts the folder's own list in place by type and then by number, and returns
				// that same list rather than a copy.
				directives.sort(Comparator.comparing(DirectiveViewModel::getType)
						.thenComparing(DirectiveViewModel::getNumber));
				return directives;
			} else {
				// With no folder or no directives, a new empty list is returned each time.
				return FXCollections.observableArrayList();
			}
		}, widget.getDashboard().workingFolderProperty()));

		VBox.setVgrow(policy, Priority.ALWAYS);
		VBox.setMargin(policy, new Insets(0, 3, 3, 3));

		// Stworzenie przycisku zamknięcia panelu oraz dodanie zdarzenia, który na ten przycisk zareaguje
		MFXButton close = IconButtonBuilder.Builder().withContainerStyle(IconCode.CLOSE).build();
		// Removing the widget from the dashboard's items lets the dashboard skin's list listener
		// take it out of the content pane.
		close.setOnAction(event -> {
			widget.getDashboard().getItems().remove(getSkinnable());
		});

		// Umieszczenie przycisków
		HBox actions = new HBox(close);
		actions.setAlignment(Pos.CENTER);

		// Utworzenie panelu, który zawiera wszytkie informacje wewnątrz siebie, tytuł oraz zawartość.
		GMContainer container = new GMContainer();
		container.setTitle("ПОЛИТИКА");
		container.setContent(new VBox(header, policy));
		container.setActions(actions);

		// Implementacja specjalnych zdarzeń
		container.addEventHandler(MouseEvent.MOUSE_PRESSED, widget.getOnMousePressed());
		container.addEventHandler(MouseEvent.MOUSE_DRAGGED, widget.getOnMouseDragged());
		container.addEventHandler(MouseEvent.MOUSE_MOVED, widget.getOnMouseMoved());
		container.addEventHandler(MouseEvent.MOUSE_RELEASED, widget.getOnMouseReleased());
		// Every press is also passed to the dashboard's showPopup, which acts only on a single
		// right-click or on a left-click while the popup is showing.
		container.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
			widget.getDashboard().showPopup(e);
		});
		getChildren().add(container);

		// Nasłuchiwanie zmiany folderu roboczego
		widget.getDashboard().workingFolderProperty().addListener(weakListener);
		// The listener fires only on later changes, so the current folder is bound here once by
		// hand.
		updateBindings(null, widget.getDashboard().getWorkingFolder());
	}

	/**
	 * Nagłówek z etykietą stanu oraz paskiem postępu.
	 */
	private VBox buildHeader() {
		GMPolicyWidget widget = getSkinnable();

		VBox result = new VBox();
		result.getStyleClass().add("header-pane");
		result.setFillWidth(true);

		Label text = new Label("Прогресс");
		text.getStyleClass().add("progress-label");

		Pane freeSpace = new Pane();
		HBox.setHgrow(freeSpace, Priority.ALWAYS);

		read = new Label();
		read.getStyleClass().add("progress-label");

		HBox data = new HBox(text, freeSpace, read);

		// The minimum and maximum heights are both set to 5, which fixes the bar at 5 pixels; the
		// maximum width lets it stretch across the header.
		bar = new MFXProgressBar();
		bar.setMaxWidth(Double.MAX_VALUE);
		bar.setMinHeight(5);
		bar.setMaxHeight(5);

		result.getChildren().addAll(data, bar);
		return result;
	}

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------

	/**
	 * Metoda będąca responsywna na kliknięcie i poinformowująca o otwarciu dyrektywy.
	 *
	 * @param e - Zdarzenie kliknięcia myszą.
	 */
	protected void openPolicy(MouseEvent e) {
		GMPolicyWidget widget = getSkinnable();
		// Fires only for a single primary click while something is selected, and passes the first
		// selected directive.
		if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1 &&
				policy.getSelectionModel().getSelectedValues().size() > 0) {
			widget.fireEvent(new PolicyWidgetDirectiveOpenedEvent(policy.getSelectionModel().getSelectedValues().get(0)));
		}
	}

	/**
	 * Metoda wiążąca etykietę stanu i pasek postępu z licznikami dyrektyw folderu roboczego.
	 *
	 * @param ov - Stara wartość.
	 * @param nv - Nowa wartość.
	 */
	private void updateBindings(EmployeeWorkingFolderViewModel ov, EmployeeWorkingFolderViewModel nv) {
		// Binding again replaces any binding left from the previous folder. Each binding listens
		// to the new folder's counters but reads its values through the dashboard's current
		// working folder.
		if (nv != null) {
			read.textProperty().bind(Bindings.createStringBinding(() -> {
				GMPolicyWidget w = getSkinnable();
				EmployeeWorkingFolderViewModel d = w.getDashboard().getWorkingFolder();
				// For example, 3 read directives out of 12 give the text "3 / 12".
				return d != null ? String.format("%d / %d", d.getReadDirectiveCounter(), d.getTotalDirectiveCounter()) : "";
			}, nv.readDirectiveCounterProperty(), nv.totalDirectiveCounterProperty()));

			bar.progressProperty().bind(Bindings.createObjectBinding(() -> {
				GMPolicyWidget w = getSkinnable();
				EmployeeWorkingFolderViewModel d = w.getDashboard().getWorkingFolder();
				// A total of 0 yields progress 0 instead of dividing by zero. For example, 3 of 12
				// gives 0.25.
				return d != null && d.getTotalDirectiveCounter() > 0
						? (double) d.getReadDirectiveCounter() / d.getTotalDirectiveCounter() : 0d;
			}, nv.readDirectiveCounterProperty(), nv.totalDirectiveCounterProperty()));
		} else {
			// With no folder, both values are unbound and keep whatever they last showed.
			read.textProperty().unbind();
			bar.progressProperty().unbind();
		}
	}
}
