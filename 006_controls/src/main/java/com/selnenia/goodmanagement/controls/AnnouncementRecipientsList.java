/*
 * Shows the recipients picked for an announcement, terminals and channels, as removable rows
 * beside a button that opens a picker dialog. The dialog is built on first use and holds two check
 * lists over FilteredLists of the terminals and channels properties, both narrowed by one search
 * field. Changes in each check list's selection map flow through updateSelectedItemsTerminals or
 * updateSelectedItemsChannels into the selected lists, the listItems bookkeeping lists and the row
 * container, which must stay in step. Code that changes the selection itself (search refiltering,
 * reselecting after an items swap, and the clear, select and deselect methods) sets locked first,
 * so those map handlers ignore the events it causes. Listeners on the selected lists show the row
 * pane and switch the button label whenever either list is non-empty.
 */
package com.selnenia.goodmanagement.controls;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.ChannelCheckComboBoxCellFactory;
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
import io.github.palexdev.materialfx.validation.MFXValidator;
import io.github.palexdev.materialfx.validation.Validated;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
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
 * A StackPane whose only child is the row of selected recipients plus the edit button; the picker
 * dialog is placed in the scene root, not inside this pane.
 */
public class AnnouncementRecipientsList extends StackPane implements Validated {
    /**
     * Source of all terminals offered in the dialog. Before the dialog is built its current value
     * is only read when the dialog is first built; afterwards a new list set here rebuilds the
     * filtered list through the listener registered in buildDialogContent.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }

    public void setTerminals(ObservableList<TerminalViewModel> terminals) {
        this.terminals.setValue(terminals);
    }

    /**
     * Same contract as terminals, for the channels offered in the dialog.
     */
    private final Property<ObservableList<ChannelViewModel>> channels = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<ChannelViewModel>> channelsProperty() {
        return channels;
    }

    public ObservableList<ChannelViewModel> getChannels() {
        return channels.getValue();
    }

    public void setChannels(ObservableList<ChannelViewModel> channels) {
        this.channels.setValue(channels);
    }

    /**
     * Terminals currently chosen. The list held at construction receives the pane-visibility and
     * button-label listeners; the selection handlers add to and remove from whatever list the
     * property holds at that moment.
     */
    private final Property<ObservableList<TerminalViewModel>> selectedTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> selectedTerminalsProperty() {
        return selectedTerminals;
    }

    public ObservableList<TerminalViewModel> getSelectedTerminals() {
        return selectedTerminals.getValue();
    }

    /**
     * Channels currently chosen, kept in step by the channel selection handler and by the select,
     * deselect and clear methods, the same way as selectedTerminals.
     */
    private final Property<ObservableList<ChannelViewModel>> selectedChannels = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<ChannelViewModel>> selectedChannelsProperty() {
        return selectedChannels;
    }

    public ObservableList<ChannelViewModel> getSelectedChannels() {
        return selectedChannels.getValue();
    }

    /**
     * Replaces the list object itself; the listeners added in buildUserInterface stay on the list
     * that was held at construction.
     */
    public void setSelectedTerminals(ObservableList<TerminalViewModel> selectedTerminals) {
        this.selectedTerminals.setValue(selectedTerminals);
    }

    //Список отображения выбранных элементов
    private final ObservableList<TerminalCheckComboBoxItem> listItemsTerminals = new SimpleListProperty<>(FXCollections.observableArrayList());
    //Элемент, в котором будут переноситься данные выбора
    private final MFXCheckListView<TerminalViewModel> lstItemsTerminals = MFXListViewBuilder.buildDefaultCheckListView();

    //Список отображения выбранных элементов
    private final ObservableList<ChannelCheckComboBoxItem> listItemsChannels = new SimpleListProperty<>(FXCollections.observableArrayList());
    //Элемент, в котором будут переноситься данные выбора
    private final MFXCheckListView<ChannelViewModel> lstItemsChannels = MFXListViewBuilder.buildDefaultCheckListView();

    /**
     * Created on the first showDialog call and reused afterwards, so the lists, search field and
     * listeners inside it are built only once.
     */
    private JFXDialog dialog;
    /**
     * Holds the rows of selected terminals and channels in the order they were selected; rows are
     * removed by matching the row's item.
     */
    private VBox itemsContainer;
    private MFXTextField search;
    /**
     * Null until buildDialogContent runs, and replaced by a new FilteredList whenever the
     * terminals property gets a new list; a replacement starts with the accept-all predicate
     * whatever the search field holds.
     */
    private FilteredList<TerminalViewModel> filteredItemsTerminals;
    private FilteredList<ChannelViewModel> filteredItemsChannels;

    /**
     * Resolved next to this class; requireNonNull makes construction fail at once with a
     * NullPointerException if the stylesheet resource cannot be found.
     */
    private final String STYLESHEET = Objects.requireNonNull(getClass().getResource("AnnouncementRecipientsList.css")).toExternalForm();

    /**
     * Returned through getValidator to satisfy Validated; nothing in this class adds constraints
     * to it.
     */
    private final MFXValidator validator = new MFXValidator();

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Sets up styles and the inline row only; the dialog waits until showDialog because it needs
     * this control's scene.
     */
    public AnnouncementRecipientsList() {
        initialize();
        buildUserInterface();
        init_events();
    }

    private void initialize() {
        getStylesheets().add(STYLESHEET);
        getStyleClass().add("announcement-recipients-list");
    }

    //Блокирует обработку изменений выбора во время программных изменений
    private boolean locked = false;

    /**
     * Builds the inline view: a scroll pane of selected rows, hidden while nothing is selected,
     * followed by the edit button.
     */
    private void buildUserInterface() {
        HBox content = new HBox();
        content.setAlignment(Pos.TOP_LEFT);

        itemsContainer = new VBox(5);
        itemsContainer.setFillWidth(true);
        MFXScrollPane pane = new MFXScrollPane(itemsContainer);
        pane.setFitToWidth(true);
        HBox.setHgrow(content, Priority.ALWAYS);

        pane.setVisible(false);
        // Binding managed to visible makes the hidden pane take no space, so the button sits at
        // the left edge until something is selected.
        pane.managedProperty().bind(pane.visibleProperty());
        // Visibility depends on both lists, so each list gets the same listener; for example
        // removing the last terminal while one channel stays selected gives 0 > 0 || 1 > 0, so the
        // pane stays shown.
        getSelectedTerminals().addListener(listenerManager.createWeakListChangeListener(c -> pane.setVisible(getSelectedTerminals().size() > 0 || getSelectedChannels().size() > 0)));
        getSelectedChannels().addListener(listenerManager.createWeakListChangeListener(c -> pane.setVisible(getSelectedTerminals().size() > 0 || getSelectedChannels().size() > 0)));

        // The fixed 30px height matches the height of the recipient rows.
        MFXButton edit = new MFXButton("ВЫБРАТЬ");
        edit.setMinHeight(30);
        edit.setMaxHeight(30);
        // The label reads ВЫБРАТЬ when nothing is selected and ИЗМЕНИТЬ otherwise; both selected
        // lists have the same listener because either one can change the result.
        getSelectedTerminals().addListener(listenerManager.createWeakListChangeListener(c -> edit.setText((getSelectedTerminals().size() <= 0 && getSelectedChannels().size() <= 0) ? "ВЫБРАТЬ" : "ИЗМЕНИТЬ")));

        getSelectedChannels().addListener(listenerManager.createWeakListChangeListener(c -> edit.setText((getSelectedTerminals().size() <= 0 && getSelectedChannels().size() <= 0) ? "ВЫБРАТЬ" : "ИЗМЕНИТЬ")));

        // The button stays visible whether or not anything is selected, so the dialog can always
        // be opened from it; showDialog stays public for other callers.
        edit.setOnAction(e -> showDialog());
        edit.managedProperty().bind(edit.visibleProperty());

        // The pane comes first, so selected rows appear to the left of the button.
        content.getChildren().addAll(pane, edit);
        getChildren().add(content);
    }

    /**
     * The first call needs this control to have a parent inside a scene, because buildDialog looks
     * up the scene root; later calls reuse the built dialog.
     */
    public void showDialog() {
        if (dialog == null) {
            buildDialog();
        }

        dialog.show();
    }

    private void buildDialog() {
        dialog = new JFXDialog();

        // The dialog is placed over the whole window when the scene root is a StackPane; with any
        // other root no container is set here.
        Parent root = getParent().getScene().getRoot();
        if (root instanceof StackPane) {
            dialog.setDialogContainer((StackPane) root);
        }

        dialog.setTransitionType(JFXDialog.DialogTransition.CENTER);

        dialog.setContent(buildDialogContent());

        // Clearing the text on each open resets both predicates through the search listener, so
        // the lists open unfiltered; focus goes to the field so typing filters at once.
        dialog.setOnDialogOpened(e -> {
            search.clear();
            search.requestFocus();
        });
    }

    /**
     * Lays out the header, the search field and the two check lists side by side, wires filtering
     * and the selection handlers, and preselects whatever is already in the selected lists.
     */
    private Pane buildDialogContent() {
        VBox result = new VBox(10);
        result.setMinWidth(800);
        result.setMaxWidth(800);
        result.setMinHeight(500);
        // Added again here because the dialog is shown inside the scene root rather than under
        // this control, so this control's own stylesheet does not reach the dialog content.
        result.getStylesheets().add(STYLESHEET);
        result.getStyleClass().add("dialog-pane");

        Label header = new Label("Получатели");
        header.getStyleClass().add("header-label");

        search = new MFXTextField();
        search.setGraphicTextGap(0);
        VBox.setMargin(search, new Insets(0, 5, 0, 5));
        search.setFloatMode(FloatMode.BORDER);
        search.setFloatingText("Поиск");
        search.setLeadingIcon(new MaterialIcon(IconCode.SEARCH));
        // Sets a new predicate on both filtered lists and then rebuilds each check list's
        // selection by index, since the positions of the items change with every new filter.
        listenerManager.addChangeListener(search.textProperty(), (obs, ov, nv) -> {
            if (nv == null || nv.length() == 0) {
                filteredItemsTerminals.setPredicate(s -> true);
                filteredItemsChannels.setPredicate(s -> true);
            } else {
                // Empty or null text accepts every item; otherwise matching is case-insensitive,
                // e.g. typing "Post" keeps a terminal named "post 12" as well as one whose user's
                // last name contains "post".
                filteredItemsTerminals.setPredicate(s -> this.checkForSearch(s, nv.toLowerCase()));
                filteredItemsChannels.setPredicate(s -> this.checkForSearch(s, nv.toLowerCase()));
            }
            // The rebuild runs while locked, so the removals fired by clearSelection do not drop
            // entries from selectedTerminals and hidden items stay chosen. Example: A and C are
            // selected and the filter shows C and D; the check list ends with index 0 (C) selected
            // while selectedTerminals still holds A and C.
            if (getSelectedTerminals().size() > 0) {
                locked = true;
                ObservableList<TerminalViewModel> selectedItems = getSelectedTerminals();
                ObservableList<TerminalViewModel> filteredItem = lstItemsTerminals.getItems();
                // Keeps only the selected terminals that the filtered list currently shows, since
                // only those have an index that can be selected.
                selectedItems = selectedItems.filtered(filteredItem::contains);

                lstItemsTerminals.getSelectionModel().clearSelection();
                for (TerminalViewModel si : selectedItems) {
                    if (lstItemsTerminals.getItems().indexOf(si) >= 0) {
                        lstItemsTerminals.getSelectionModel().selectIndex(lstItemsTerminals.getItems().indexOf(si));
                    }
                }
                locked = false;
            }
            // Same rebuild for channels, under the same lock.
            if (getSelectedChannels().size() > 0) {
                locked = true;
                ObservableList<ChannelViewModel> selectedItems = getSelectedChannels();
                ObservableList<ChannelViewModel> filteredItem = lstItemsChannels.getItems();
                selectedItems = selectedItems.filtered(filteredItem::contains);
                lstItemsChannels.getSelectionModel().clearSelection();
                for (ChannelViewModel si : selectedItems) {
                    if (lstItemsChannels.getItems().indexOf(si) >= 0) {
                        lstItemsChannels.getSelectionModel().selectIndex(lstItemsChannels.getItems().indexOf(si));
                    }
                }
                locked = false;
            }
        });

        // Registered only once the dialog is built; swapping the terminals list then wraps the new
        // list in a fresh accept-all FilteredList and hands it to the check list.
        listenerManager.addChangeListener(terminals, (obs, ov, nv) -> updateItemsTerminals(ov, nv));
        filteredItemsTerminals = new FilteredList<>(terminals.getValue(), s -> true);
        // Registered before setItems, so the assignment just below and every later swap reapply
        // the stored selection to the new items through updateSelectedItemsVisual.
        listenerManager.addChangeListener(lstItemsTerminals.itemsProperty(), (obs, ov, nv) -> updateSelectedItemsVisual());
        lstItemsTerminals.setItems(filteredItemsTerminals);
        lstItemsTerminals.setCellFactory(t -> new TerminalCheckComboBoxCellFactory(lstItemsTerminals, t));
        lstItemsTerminals.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(lstItemsTerminals, Priority.ALWAYS);
        // Preselects terminals chosen before the dialog was first built, for example through
        // selectItemTerminal; this runs before the map listener is attached below, so they are not
        // added to the selected list a second time.
        if (selectedTerminals.getValue().size() > 0) {
            for (TerminalViewModel terminal : selectedTerminals.getValue()) {
                if (lstItemsTerminals.getItems().indexOf(terminal) >= 0) {
                    lstItemsTerminals.getSelectionModel().selectIndex(lstItemsTerminals.getItems().indexOf(terminal));
                }
            }
        }
        // From here on every check or uncheck in the terminal list goes through
        // updateSelectedItemsTerminals unless locked is set.
        lstItemsTerminals.getSelectionModel().getSelection().addListener(listenerManager.createWeakMapChangeListener(this::updateSelectedItemsTerminals));


        // Same wiring for channels as for terminals above, with the preselection again done before
        // the map listener is attached.
        listenerManager.addChangeListener(channels, (obs, ov, nv) -> updateItemsChannels(ov, nv));
        filteredItemsChannels = new FilteredList<>(channels.getValue(), s -> true);
        listenerManager.addChangeListener(lstItemsChannels.itemsProperty(), (obs, ov, nv) -> updateSelectedItemsVisual());
        lstItemsChannels.setItems(filteredItemsChannels);
        lstItemsChannels.setCellFactory(t -> new ChannelCheckComboBoxCellFactory(lstItemsChannels, t));
        lstItemsChannels.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(lstItemsChannels, Priority.ALWAYS);
        if (selectedChannels.getValue().size() > 0) {
            for (ChannelViewModel channel : selectedChannels.getValue()) {
                if (lstItemsChannels.getItems().indexOf(channel) >= 0) {
                    lstItemsChannels.getSelectionModel().selectIndex(lstItemsChannels.getItems().indexOf(channel));
                }
            }
        }
        lstItemsChannels.getSelectionModel().getSelection().addListener(listenerManager.createWeakMapChangeListener(this::updateSelectedItemsChannels));

        Label terminalHeader = new Label("Посты");
        terminalHeader.getStyleClass().add("header-label");

        Label channelsHeader = new Label("Каналы");
        channelsHeader.getStyleClass().add("header-label");

        // Each column is fixed at 390px so that both, 780px together, fit inside the 800px-wide
        // dialog.
        VBox terminalBox = new VBox(terminalHeader, lstItemsTerminals);
        terminalBox.setMinWidth(390);
        terminalBox.setMaxWidth(390);
        VBox channelBox = new VBox(channelsHeader, lstItemsChannels);
        channelBox.setMinWidth(390);
        channelBox.setMaxWidth(390);

        HBox content = new HBox(terminalBox, channelBox);
        content.setAlignment(Pos.TOP_CENTER);
        VBox.setVgrow(content, Priority.ALWAYS);

        result.getChildren().addAll(header, search, content);

        return result;
    }

    /**
     * Matches a terminal by its name or, when it has a user, by that user's first or last name,
     * all lower-cased; a null terminal never matches.
     */
    private boolean checkForSearch(TerminalViewModel o, String s) {
        if (o == null) return false;
        if (o.getUser() == null) {
            return o.getName().toLowerCase().contains(s.toLowerCase());
        } else {
            return o.getName().toLowerCase().contains(s.toLowerCase())
                    || o.getUser().getFirstName().toLowerCase().contains(s.toLowerCase())
                    || o.getUser().getLastName().toLowerCase().contains(s.toLowerCase());
        }
    }

    /**
     * Channels have no user, so they match on name only.
     */
    private boolean checkForSearch(ChannelViewModel o, String s) {
        if (o == null) return false;

        return o.getName().toLowerCase().contains(s.toLowerCase());
    }

    /**
     * Replaces rather than updates the filtered list, so the new list starts unfiltered whatever
     * the search field holds; setItems then triggers updateSelectedItemsVisual. The old list ov is
     * not used.
     */
    private void updateItemsTerminals(ObservableList<TerminalViewModel> ov, ObservableList<TerminalViewModel> nv) {
        filteredItemsTerminals = new FilteredList<>(nv, s -> true);
        lstItemsTerminals.setItems(filteredItemsTerminals);
    }

    private void updateItemsChannels(ObservableList<ChannelViewModel> ov, ObservableList<ChannelViewModel> nv) {
        filteredItemsChannels = new FilteredList<>(nv, s -> true);
        lstItemsChannels.setItems(filteredItemsChannels);
    }

    /**
     * Re-selects the stored terminals and channels in the check lists after an items swap, under
     * the lock so the map handlers do not add them a second time to the selected lists and rows.
     */
    private void updateSelectedItemsVisual() {
        // With no items there is nothing to reselect, so the selection is cleared and the method
        // returns.
        if (lstItemsTerminals.getItems().size() == 0) {
            lstItemsTerminals.getSelectionModel().clearSelection();
            return;
        }
        if (lstItemsChannels.getItems().size() == 0) {
            lstItemsChannels.getSelectionModel().clearSelection();
            return;
        }
        locked = true;
        // indexOf is taken in the current filtered items, so only stored terminals that are shown
        // get selected.
        for (TerminalViewModel item : selectedTerminals.getValue()) {
            if (lstItemsTerminals.getItems().indexOf(item) >= 0) {
                lstItemsTerminals.getSelectionModel().selectIndex(lstItemsTerminals.getItems().indexOf(item));
            }
        }
        for (ChannelViewModel item : selectedChannels.getValue()) {
            if (lstItemsChannels.getItems().indexOf(item) >= 0) {
                lstItemsChannels.getSelectionModel().selectIndex(lstItemsChannels.getItems().indexOf(item));
            }
        }
        locked = false;
    }

    /**
     * Mirrors a check-list selection change into selectedTerminals, listItemsTerminals and the row
     * container: an added entry gets a new row, a removed one has its row taken out. It returns at
     * once while locked, because the locking code keeps those lists itself.
     */
    private void updateSelectedItemsTerminals(MapChangeListener.Change<?, ?> c) {
        if (locked) return;
        if (c.wasAdded()) {
            // The selection map's values are the list items, so for the terminal list's map the
            // value is a TerminalViewModel.
            TerminalViewModel model = (TerminalViewModel) c.getValueAdded();
            selectedTerminals.getValue().add(model);
            TerminalCheckComboBoxItem item1 = new TerminalCheckComboBoxItem(this, model);
            listItemsTerminals.add(item1);
            itemsContainer.getChildren().add(item1);
        } else if (c.wasRemoved()) {
            TerminalViewModel model = (TerminalViewModel) c.getValueRemoved();
            selectedTerminals.getValue().remove(model);
            // The row is looked up in the bookkeeping list and removed from the container before
            // removeIf drops it from listItemsTerminals; in the other order the row could no
            // longer be found.
            listItemsTerminals.stream().filter(x -> x.getItem().equals(model)).findFirst().ifPresent(item -> itemsContainer.getChildren().remove(item));
            listItemsTerminals.removeIf(x -> x.getItem().equals(model));
        }
    }

    /**
     * Channel counterpart of updateSelectedItemsTerminals, with the same lock check and row
     * handling.
     */
    private void updateSelectedItemsChannels(MapChangeListener.Change<?, ?> c) {
        if (locked) return;
        if (c.wasAdded()) {
            ChannelViewModel model = (ChannelViewModel) c.getValueAdded();
            selectedChannels.getValue().add(model);
            ChannelCheckComboBoxItem item1 = new ChannelCheckComboBoxItem(this, model);
            listItemsChannels.add(item1);
            itemsContainer.getChildren().add(item1);
        } else if (c.wasRemoved()) {
            ChannelViewModel model = (ChannelViewModel) c.getValueRemoved();
            selectedChannels.getValue().remove(model);
            listItemsChannels.stream().filter(x -> x.getItem().equals(model)).findFirst().ifPresent(item -> itemsContainer.getChildren().remove(item));
            listItemsChannels.removeIf(x -> x.getItem().equals(model));
        }
    }

    private void init_events() {
    }

    /**
     * Empties both selected lists, both bookkeeping lists, the rows and both check-list
     * selections. The lock keeps the selection-model clears away from the map handlers, while the
     * list listeners still run, so the row pane hides and the button label goes back to ВЫБРАТЬ.
     */
    public void clearSelection() {
        locked = true;
        selectedTerminals.getValue().clear();
        listItemsTerminals.clear();
        selectedChannels.getValue().clear();
        listItemsChannels.clear();
        itemsContainer.getChildren().clear();
        if (lstItemsTerminals != null) {
            lstItemsTerminals.getSelectionModel().clearSelection();
        }
        if (lstItemsChannels != null) {
            lstItemsChannels.getSelectionModel().clearSelection();
        }
        locked = false;
    }

    @Override
    public MFXValidator getValidator() {
        return validator;
    }

    /**
     * Called by a terminal row's close button. Under the lock it does all steps itself: unchecks
     * the item in the dialog list, drops it from selectedTerminals, and removes its row and its
     * bookkeeping entry.
     */
    private void deselectItemTerminal(TerminalViewModel item) {
        locked = true;
        lstItemsTerminals.getSelectionModel().deselectItem(item);
        selectedTerminals.getValue().remove(item);
        listItemsTerminals.stream().filter(x -> x.getItem().equals(item)).findFirst().ifPresent(it -> itemsContainer.getChildren().remove(it));
        listItemsTerminals.removeIf(x -> x.getItem().equals(item));
        locked = false;
    }

    /**
     * Channel counterpart of deselectItemTerminal.
     */
    private void deselectItemChannel(ChannelViewModel item) {
        locked = true;
        lstItemsChannels.getSelectionModel().deselectItem(item);
        selectedChannels.getValue().remove(item);
        listItemsChannels.stream().filter(x -> x.getItem().equals(item)).findFirst().ifPresent(it -> itemsContainer.getChildren().remove(it));
        listItemsChannels.removeIf(x -> x.getItem().equals(item));
        locked = false;
    }

    /**
     * Selects a terminal from code: checks it in the dialog list when the current filtered items
     * show it, and in any case adds it to selectedTerminals with a new row. It works before the
     * dialog exists, since the check list is created with this control, and buildDialogContent
     * preselects the item later.
     */
    public void selectItemTerminal(TerminalViewModel item) {
        locked = true;
        if (lstItemsTerminals.getItems().indexOf(item) >= 0) {
            lstItemsTerminals.getSelectionModel().selectIndex(lstItemsTerminals.getItems().indexOf(item));
        }
        selectedTerminals.getValue().add(item);
        TerminalCheckComboBoxItem listItem = new TerminalCheckComboBoxItem(this, item);
        listItemsTerminals.add(listItem);
        itemsContainer.getChildren().add(listItem);
        locked = false;
    }

    /**
     * Channel counterpart of selectItemTerminal.
     */
    public void selectItemChannel(ChannelViewModel item) {
        locked = true;
        if (lstItemsChannels.getItems().indexOf(item) >= 0) {
            lstItemsChannels.getSelectionModel().selectIndex(lstItemsChannels.getItems().indexOf(item));
        }
        selectedChannels.getValue().add(item);
        ChannelCheckComboBoxItem listItem = new ChannelCheckComboBoxItem(this, item);
        listItemsChannels.add(listItem);
        itemsContainer.getChildren().add(listItem);
        locked = false;
    }

    /**
     * A 30px row for one selected terminal with an avatar, the name and a close button.
     */
    private class TerminalCheckComboBoxItem extends HBox {
        private final Property<AnnouncementRecipientsList> parentList = new SimpleObjectProperty<>(null);

        public Property<AnnouncementRecipientsList> parentListProperty() {
            return parentList;
        }

        public AnnouncementRecipientsList getParentList() {
            return parentList.getValue();
        }

        public void setParentList(AnnouncementRecipientsList parentList) {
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

        public TerminalCheckComboBoxItem(AnnouncementRecipientsList parentList, TerminalViewModel item) {
            this.parentList.setValue(parentList);
            this.item.setValue(item);

            buildItem();
        }

        private void buildItem() {
            setSpacing(5);
            setMaxHeight(30);
            setMinHeight(30);
            HBox.setHgrow(this, Priority.ALWAYS);
            setAlignment(Pos.CENTER_LEFT);
            setPadding(new Insets(0, 10, 0, 0));
            getStyleClass().add("display-pane");

            // The row hides and gives up its space when its item is null.
            visibleProperty().bind(Bindings.createBooleanBinding(() -> getItem() != null, item));
            managedProperty().bind(visibleProperty());

            AvatarViewer avt = new AvatarViewer();
            avt.setMinSize(28, 28);
            avt.setMaxSize(28, 28);
            // The avatar image is bound only when the terminal has a user at the time the row is
            // built; the avatar header follows the item's name either way.
            if (getItem().getUser() != null) {
                avt.avatarProperty().bind(Bindings.createObjectBinding(() -> getItem().getUser().getAvatar(), getItem().getUser().avatarProperty()));
            }
            avt.headerProperty().bind(Bindings.createStringBinding(() -> getItem().getName(), itemProperty()));

            Label name = new Label();
            name.getStyleClass().add("item-name");
            name.setPadding(new Insets(0, 0, 3, 0));
            name.setMaxWidth(Double.MAX_VALUE);
            // Bound to the name property of the item given at construction.
            name.textProperty().bind(getItem().nameProperty());
            HBox.setHgrow(name, Priority.ALWAYS);

            MaterialIcon deleteIcon = new MaterialIcon(IconCode.CLOSE);
            deleteIcon.setIconSize(16);

            MFXButton delete = new MFXButton();
            delete.setPadding(new Insets(0, 0, 1, 0));
            delete.setGraphic(deleteIcon);
            delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            // Removes through deselectItemTerminal, which also unchecks the entry in the dialog
            // list.
            delete.setOnAction(e -> deselectItemTerminal(getItem()));

            getChildren().addAll(avt, name, delete);

            // Only events from the primary button with a click count of 1 open the dialog; the
            // second click of a double click is ignored.
            setOnMouseClicked(e -> {
                if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1) {
                    showDialog();
                }
            });
        }
    }

    /**
     * Same row layout as the terminal row but for a channel; the avatar only gets the channel name
     * as its header and no image binding.
     */
    private class ChannelCheckComboBoxItem extends HBox {
        private final Property<AnnouncementRecipientsList> parentList = new SimpleObjectProperty<>(null);

        public Property<AnnouncementRecipientsList> parentListProperty() {
            return parentList;
        }

        public AnnouncementRecipientsList getParentList() {
            return parentList.getValue();
        }

        public void setParentList(AnnouncementRecipientsList parentList) {
            this.parentList.setValue(parentList);
        }

        private final Property<ChannelViewModel> item = new SimpleObjectProperty<>(null);

        public Property<ChannelViewModel> itemProperty() {
            return item;
        }

        public ChannelViewModel getItem() {
            return item.getValue();
        }

        public void setItem(ChannelViewModel item) {
            this.item.setValue(item);
        }

        public ChannelCheckComboBoxItem(AnnouncementRecipientsList parentList, ChannelViewModel item) {
            this.parentList.setValue(parentList);
            this.item.setValue(item);

            buildItem();
        }

        private void buildItem() {
            setSpacing(5);
            setMaxHeight(30);
            setMinHeight(30);
            HBox.setHgrow(this, Priority.ALWAYS);
            setAlignment(Pos.CENTER_LEFT);
            setPadding(new Insets(0, 10, 0, 0));
            getStyleClass().add("display-pane");

            visibleProperty().bind(Bindings.createBooleanBinding(() -> getItem() != null, item));
            managedProperty().bind(visibleProperty());

            AvatarViewer avt = new AvatarViewer();
            avt.setMinSize(28, 28);
            avt.setMaxSize(28, 28);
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
            // Removes through deselectItemChannel, which also unchecks the entry in the dialog
            // list.
            delete.setOnAction(e -> deselectItemChannel(getItem()));

            getChildren().addAll(avt, name, delete);

            // As in the terminal row, only a single primary click opens the dialog.
            setOnMouseClicked(e -> {
                if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1) {
                    showDialog();
                }
            });
        }
    }
}
