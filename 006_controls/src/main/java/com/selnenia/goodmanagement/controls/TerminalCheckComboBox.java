/*
 * Provides a terminal picker: a strip of chosen-terminal rows and a button that opens a dialog
 * with a searchable check list. The dialog is built lazily on first use. Its selection map reaches
 * updateSelectedItems through a weak listener, which mirrors each check or uncheck into
 * selectedItems, listItems and the row container. Code that changes several of these at once sets
 * locked first, so the echoed selection events are ignored rather than applied twice. Visibility
 * of the strip and of the button is driven by listeners on selectedItems.
 */
package com.selnenia.goodmanagement.controls;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.TerminalCheckComboBoxCellFactory;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXCheckListView;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakMapChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Checked combo box для выбора терминала
 */
public class TerminalCheckComboBox extends StackPane {

	/**
	 * Source list for the dialog. A later replacement is picked up only after the dialog exists,
	 * through the listener that calls updateItems.
	 */
	private final Property<ObservableList<TerminalViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());

	public Property<ObservableList<TerminalViewModel>> itemsProperty() {
		return items;
	}

	public ObservableList<TerminalViewModel> getItems() {
		return items.getValue();
	}

	public void setItems(ObservableList<TerminalViewModel> items) {
		this.items.setValue(items);
	}

	/**
	 * Being a ListProperty, it notifies its listeners both when its contents change and when the
	 * whole list is swapped.
	 */
	private final ListProperty<TerminalViewModel> selectedItems = new SimpleListProperty<>(FXCollections.observableArrayList());

	public Property<ObservableList<TerminalViewModel>> selectedItemsProperty() {
		return selectedItems;
	}

	public ObservableList<TerminalViewModel> getSelectedItems() {
		return selectedItems.getValue();
	}

	public void setSelectedItems(ObservableList<TerminalViewModel> selectedItems) {
		this.selectedItems.setValue(selectedItems);
	}

	/**
	 * Kept in a strong field because the WeakMapChangeListener below holds it only weakly; without
	 * this field it could be garbage-collected and selection changes would silently stop arriving.
	 */
	private final MapChangeListener<? super Integer, ? super TerminalViewModel> listItemChangeListener = buildListItemChangeListener();
	private final WeakMapChangeListener<? super Integer, ? super TerminalViewModel> weakListItemChangeListener = new WeakMapChangeListener<>(listItemChangeListener);

	/**
	 * Parallel to itemsContainer's children, one row per selected model, so a row can be found by
	 * its model on removal.
	 */
	private final ObservableList<TerminalCheckComboBoxItem> listItems = new SimpleListProperty<>(FXCollections.observableArrayList());
	/**
	 * Exists from construction, but it gets its filtered items and cell factory only when the
	 * dialog content is built.
	 */
	private final MFXCheckListView<TerminalViewModel> lstItems = MFXListViewBuilder.buildDefaultCheckListView();

	private JFXDialog dialog;
	private VBox itemsContainer;

	private MFXTextField search;
	private FilteredList<TerminalViewModel> filteredItems;

	private final String STYLESHEET = Objects.requireNonNull(getClass().getResource("TerminalCheckComboBox.css"))
			.toExternalForm();

	private final WeakListenerManager listenerManager = new WeakListenerManager();

	/**
	 * While true, updateSelectedItems returns at once, so selection-model events caused by this
	 * class's own bookkeeping do not add or remove rows.
	 */
	private boolean locked = false;

	/**
	 * The initialisation order matters: styles first, then the UI, whose listeners read
	 * selectedItems.
	 */
	public TerminalCheckComboBox() {
		initialize();
		buildUserInterface();
		init_events();
	}

	private void initialize() {
		this.getStylesheets().add(STYLESHEET);
		this.getStyleClass().add("terminal-check-combo-box");
	}

	private void buildUserInterface() {
		HBox content = new HBox();
		content.setAlignment(Pos.TOP_LEFT);

		itemsContainer = new VBox(5);
		itemsContainer.setFillWidth(true);
		MFXScrollPane pane = new MFXScrollPane(itemsContainer);
		pane.setFitToWidth(true);
		HBox.setHgrow(content, Priority.ALWAYS);
		pane.setVisible(false);
		// Binding managed to visible makes the hidden scroll pane take no layout space when
		// nothing is selected.
		pane.managedProperty().bind(pane.visibleProperty());

		// Listeners attach to the selectedItems property, so a list set later through
		// setSelectedItems drives the pane and button as well.
		selectedItems.addListener(listenerManager.createWeakListChangeListener(c ->
				pane.setVisible(getSelectedItems().size() > 0)));

		MFXButton edit = new MFXButton("ВЫБРАТЬ");
		edit.setMinHeight(30);
		edit.setMaxHeight(30);
		selectedItems.addListener(listenerManager.createWeakListChangeListener(c ->
				edit.setText(getSelectedItems().size() > 0 ? "ИЗМЕНИТЬ" : "ВЫБРАТЬ")));
		// The button is shown only while nothing is selected; once rows exist, the dialog is
		// reopened by clicking a row.
		selectedItems.addListener(listenerManager.createWeakListChangeListener(c ->
				edit.setVisible(getSelectedItems().size() == 0)));
		edit.setOnAction(e -> showDialog());
		edit.managedProperty().bind(edit.visibleProperty());

		content.getChildren().addAll(pane, edit);

		getChildren().add(content);
	}

	/**
	 * Показывает диалоговое окно
	 */
	public void showDialog() {
		// Built on first call because it needs the scene root, which is only available once the
		// control is attached to a scene.
		if (dialog == null) {
			buildDialog();
		}

		dialog.show();
	}

	private void buildDialog() {
		dialog = new JFXDialog();
		// Requires a parent and scene at this point; if the root is not a StackPane, no dialog
		// container is set here.
		Parent root = getParent().getScene().getRoot();
		if (root instanceof StackPane) {
			dialog.setDialogContainer((StackPane) root);
		}
		dialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
		dialog.setContent(buildDialogContent());
		dialog.setOnDialogOpened(e -> search.requestFocus());
		// Clearing the text on close fires the search listener, which resets the predicate so the
		// next opening shows every item.
		dialog.setOnDialogClosed(e -> search.clear());
	}

	private Pane buildDialogContent() {
		VBox result = new VBox(10);
		result.setMinWidth(400);
		result.setMaxWidth(400);
		result.setMinHeight(500);
		result.getStylesheets().add(STYLESHEET);
		result.getStyleClass().add("dialog-pane");

		Label header = new Label("Информирование");
		header.getStyleClass().add("header-label");

		search = new MFXTextField();
		search.setGraphicTextGap(0);
		VBox.setMargin(search, new Insets(0, 5, 0, 5));
		search.setFloatMode(FloatMode.BORDER);
		search.setFloatingText("Поиск");
		search.setLeadingIcon(new MaterialIcon(IconCode.SEARCH));

		// Filtering changes item indices, and the selection model is index-based, so after each
		// predicate change the visible selected items are selected again at their new indices.
		// Example: a selected terminal at index 3 becomes index 0 after filtering, so the
		// selection is cleared and index 0 is selected.
		listenerManager.addChangeListener(search.textProperty(), (obs, ov, nv) -> {
			if (nv != null && nv.length() != 0)
				filteredItems.setPredicate(s -> this.checkForSearch(s, nv.toLowerCase()));
			else
				filteredItems.setPredicate(s -> true);

			if (getSelectedItems().size() > 0) {
				// The lock keeps clearSelection from removing terminals that are merely hidden by
				// the filter from selectedItems.
				locked = true;
				var selectedItems = getSelectedItems();
				var filteredItem = lstItems.getItems();
				// A filtered view of the selected terminals, keeping only those present in the
				// current filtered list.
				selectedItems = selectedItems.filtered(filteredItem::contains);
				lstItems.getSelectionModel().clearSelection();
				for (TerminalViewModel si : selectedItems) {
					int index = lstItems.getItems().indexOf(si);
					if (index >= 0)
						lstItems.getSelectionModel().selectIndex(index);
				}
				locked = false;
			}
		});

		listenerManager.addChangeListener(items, (obs, ov, nv) -> this.updateItems(ov, nv));
		// Starts with a match-all predicate over whatever items list is current when the dialog is
		// first built.
		filteredItems = new FilteredList<>(items.getValue(), s -> true);
		// When the list view's items are replaced, the stored selection is reapplied to the new
		// list.
		listenerManager.addChangeListener(lstItems.itemsProperty(), (obs, ov, nv) -> this.updateSelectedItemsVisual());
		lstItems.setMaxHeight(Double.MAX_VALUE);
		lstItems.setItems(filteredItems);
		lstItems.setCellFactory(t -> new TerminalCheckComboBoxCellFactory(lstItems, t));
		// Seeds the checks from an existing selection. This runs before the selection listener is
		// attached at 219, so these selections create no rows.
		if (selectedItems.getValue().size() > 0) {
			for (TerminalViewModel terminal : selectedItems.getValue()) {
				int index = lstItems.getItems().indexOf(terminal);
				if (index >= 0)
					lstItems.getSelectionModel().selectIndex(index);
			}
		}
		// If the selection map itself is replaced, the weak listener is moved from the old map to
		// the new one.
		listenerManager.addChangeListener(lstItems.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
			if (ov != null)
				ov.removeListener(weakListItemChangeListener);
			if (nv != null)
				nv.addListener(weakListItemChangeListener);
		});
		lstItems.getSelectionModel().getSelection().addListener(weakListItemChangeListener);
		VBox.setVgrow(lstItems, Priority.ALWAYS);

		result.getChildren().addAll(header, search, lstItems);

		return result;
	}

	private MapChangeListener<? super Integer, ? super TerminalViewModel> buildListItemChangeListener() {
		return this::updateSelectedItems;
	}

	/**
	 * Case-insensitive substring match on the terminal name, or also on the user's first and last
	 * name when a user is set. Example: "ив" matches a user whose last name is "Иванов". A null
	 * model never matches.
	 */
	private boolean checkForSearch(TerminalViewModel o, String s) {
		if (o == null)
			return false;

		if (o.getUser() == null)
			return o.getName().toLowerCase().contains(s.toLowerCase());

		return o.getName().toLowerCase().contains(s.toLowerCase())
				|| o.getUser().getFirstName().toLowerCase().contains(s.toLowerCase())
				|| o.getUser().getLastName().toLowerCase().contains(s.toLowerCase());
	}

	/**
	 * The list view gets a fresh FilteredList over the new list, starting with a match-all
	 * predicate.
	 */
	private void updateItems(ObservableList<TerminalViewModel> ov, ObservableList<TerminalViewModel> nv) {
		filteredItems = new FilteredList<>(nv, s -> true);
		lstItems.setItems(filteredItems);
	}

	private void updateSelectedItemsVisual() {
		// An empty list leaves nothing to show as checked, so the selection is cleared. Otherwise
		// each stored terminal that is present is selected by its index.
		if (lstItems.getItems().size() == 0) {
			lstItems.getSelectionModel().clearSelection();
			return;
		}
		for (TerminalViewModel item : selectedItems.getValue()) {
			if (lstItems.getItems().indexOf(item) >= 0)
				lstItems.getSelectionModel().selectIndex(lstItems.getItems().indexOf(item));
		}
	}

	/**
	 * Mirrors one selection-map change: an added value becomes a selected terminal and a row
	 * unless it is already selected, and a removed value drops both.
	 */
	private void updateSelectedItems(MapChangeListener.Change<?, ?> c) {
		if (locked)
			return;

		if (c.wasAdded()) {
			TerminalViewModel model = (TerminalViewModel) c.getValueAdded();
			if (selectedItems.getValue().contains(model))
				return;
			selectedItems.getValue().add(model);
			var item = new TerminalCheckComboBoxItem(this, model);
			listItems.add(item);
			itemsContainer.getChildren().add(item);
		} else if (c.wasRemoved()) {
			TerminalViewModel model = (TerminalViewModel) c.getValueRemoved();
			selectedItems.getValue().remove(model);
			// The first matching row leaves the container, then every matching entry leaves
			// listItems.
			listItems.stream().filter(x -> x.getItem().equals(model)).findFirst()
					.ifPresent(item -> itemsContainer.getChildren().remove(item));
			listItems.removeIf(x -> x.getItem().equals(model));
		}
	}

	private void init_events() {
	}

	/**
	 * Очищает выбранные элементы
	 */
	public void clearSelection() {
		// Locked so that the selection-model clear does not trigger per-item removals on lists
		// that are already empty.
		locked = true;
		selectedItems.getValue().clear();
		listItems.clear();
		itemsContainer.getChildren().clear();
		if (lstItems != null)
			lstItems.getSelectionModel().clearSelection();
		locked = false;
	}

	/**
	 * Called from a row's delete button. It unchecks the terminal in the list and removes it from
	 * selectedItems and its row, with echo events suppressed.
	 */
	private void deselectItem(TerminalViewModel item) {
		locked = true;
		lstItems.getSelectionModel().deselectItem(item);
		selectedItems.getValue().remove(item);
		listItems.stream().filter(x -> x.getItem().equals(item)).findFirst()
				.ifPresent(it -> itemsContainer.getChildren().remove(it));
		listItems.removeIf(x -> x.getItem().equals(item));
		locked = false;
	}

	/**
	 * Выбирает элемент
	 *
	 * @param item - элемент
	 */
	public void selectItem(TerminalViewModel item) {
		// Checks the terminal if it is in the visible list, then appends it and a new row
		// directly. The lock keeps the selection event from creating a second row.
		locked = true;
		if (lstItems.getItems().indexOf(item) >= 0)
			lstItems.getSelectionModel().selectIndex(lstItems.getItems().indexOf(item));
		selectedItems.getValue().add(item);
		var listItem = new TerminalCheckComboBoxItem(this, item);
		listItems.add(listItem);
		itemsContainer.getChildren().add(listItem);
		locked = false;
	}

	/**
	 * One row for a selected terminal: avatar, name and a delete button. A single click on the row
	 * reopens the dialog.
	 */
	private class TerminalCheckComboBoxItem extends HBox {
		private final Property<TerminalCheckComboBox> parentList = new SimpleObjectProperty<>(null);

		public Property<TerminalCheckComboBox> parentListProperty() {
			return parentList;
		}

		public TerminalCheckComboBox getParentList() {
			return parentList.getValue();
		}

		public void setParentList(TerminalCheckComboBox parentList) {
			this.parentList.setValue(parentList);
		}

		private final Property<TerminalViewModel> item = new SimpleObjectProperty<>(null);

		public Property<TerminalViewModel> itemProperty() {
			return item;
		}

		public TerminalViewModel getItem() {
			return item.getValue();
		}

		public void setItem(TerminalViewModel item) {
			this.item.setValue(item);
		}

		public TerminalCheckComboBoxItem(TerminalCheckComboBox parentList, TerminalViewModel item) {
			this.parentList.setValue(parentList);
			this.item.setValue(item);

			buildItem();
		}

		private void buildItem() {
			this.setSpacing(5);
			this.setMaxHeight(30);
			this.setMinHeight(30);
			HBox.setHgrow(this, Priority.ALWAYS);
			this.setAlignment(Pos.CENTER_LEFT);
			this.setPadding(new Insets(0, 10, 0, 0));
			this.getStyleClass().add("display-pane");
			// Hidden, and through the managed binding kept out of layout, while no model is set.
			this.visibleProperty().bind(Bindings.createBooleanBinding(() -> this.getItem() != null, item));
			this.managedProperty().bind(this.visibleProperty());

			AvatarViewer avt = new AvatarViewer();
			avt.setMinSize(28, 28);
			avt.setMaxSize(28, 28);
			// The avatar is bound only if a user is present when the row is built.
			if (getItem().getUser() != null)
				avt.avatarProperty().bind(Bindings.createObjectBinding(() -> getItem().getUser()
						.getAvatar(), getItem().getUser().avatarProperty()));
			avt.headerProperty().bind(Bindings.createStringBinding(() -> getItem().getName(), itemProperty()));

			Label name = new Label();
			name.getStyleClass().add("item-name");
			name.setPadding(new Insets(0, 0, 3, 0));
			name.setMaxWidth(Double.MAX_VALUE);
			name.textProperty().bind(getItem().nameProperty());
			HBox.setHgrow(name, Priority.ALWAYS);

			MaterialIcon deleteIcon = new MaterialIcon(IconCode.CLOSE);
			deleteIcon.setIconSize(16);
			MFXButton delete = new MFXButton();
			delete.setPadding(new Insets(0, 0, 1, 0));
			delete.setGraphic(deleteIcon);
			delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			delete.setOnAction(e -> deselectItem(getItem()));

			this.getChildren().addAll(avt, name, delete);

			// Only a single primary-button click opens the dialog, so double clicks and other
			// buttons do nothing here.
			this.setOnMouseClicked(e -> {
				if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1)
					showDialog();
			});
		}
	}
}
