/*
 * Builds the assistant's side panel, which switches between a contacts page and a groups page each
 * time the "more" button is pressed. The page property drives the switch: its listener swaps the
 * container's content, rotates the button icon and, on the first visit to groups, fires an event
 * that loads group terminals into the group creator. On the contacts page, the search field writes
 * into searchQuery and starts a 500 ms debounced search event, and showResult refills the result
 * list. The list view shows either the contacts or that result list, depending on whether the
 * query is blank. Chat links dropped onto the panel become navigation buttons, and a button
 * dragged out and released over no target is removed.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.menu;

import com.selnenia.goodmanagement.api.enums.UserContactType;
import com.selnenia.goodmanagement.classes.models.communication.CommunicationUserContactViewModel;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.GMGroupCreator;
import com.selnenia.goodmanagement.controls.assistant.pages.chat.GMAssistantChatLink;
import com.selnenia.goodmanagement.controls.events.AssistantLoadGroupTerminalsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantSearchContactsEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * StackPane whose only child is a GMContainer; both page VBoxes are built up front, and only the
 * current page is set as the container's content.
 */
public class GMAssistantSideMenu extends StackPane {

    /**
     * Added to the style class list in initialize so stylesheets can target the panel.
     */
    private final String STYLE_CLASS = "side-menu";
    private GMContainer container;
    private VBox contactPage;
    private VBox groupPage;
    /**
     * Always starts with the assistant button; buttons created from dropped chat links are
     * appended after it, and the drag-done handler removes them again.
     */
    private VBox navigation;
    private MFXListView<CommunicationUserContactViewModel> items;
    private VBox groupMenu;
    private GMGroupCreator groupCreator;
    private MFXButton more;

    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();
    /**
     * Starts as an empty list; setContacts replaces the whole list, and the list view's items
     * binding re-evaluates on that replacement.
     */
    private final ObjectProperty<ObservableList<CommunicationUserContactViewModel>> contacts = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * This list instance is never replaced: showResult clears and refills it, so a list view
     * already showing it sees the new content without the binding firing.
     */
    private final ObjectProperty<ObservableList<CommunicationUserContactViewModel>> searchResult = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Starts at Contacts, and the listener in addListeners fires only on change, so
     * createContainer must set the contacts page as the initial content itself.
     */
    private final ObjectProperty<SideMenuPage> page = new SimpleObjectProperty<>(SideMenuPage.Contacts);
    /**
     * Bidirectionally bound to the search field text; it starts as the empty string, so the list
     * initially shows the contacts.
     */
    private final StringProperty searchQuery = new SimpleStringProperty("");
    /**
     * Makes updateGroup fire its load event only once per panel instance.
     */
    private boolean groupsInitialized = false;

    private enum SideMenuPage{
        Contacts,
        Groups
    }

    /**
     * Holds the pending debounced search; delayedSearch cancels and replaces it on every text
     * change.
     */
    private Timer timer;

    /**
     * Order matters: createContainer creates the two page boxes and the "more" button, which
     * createContent fills and addListeners uses. The assistant is read lazily inside handlers, so
     * setting it first only matters for those later calls.
     */
    public GMAssistantSideMenu(GMAssistant assistant) {
        this.assistant.setValue(assistant);
        initialize();
        createContainer();
        createContent();

        getChildren().add(container);

        enableDragEvents();
        addListeners();
    }

    /**
     * Protected, so a subclass can add to the setup before any content is built.
     */
    protected void initialize(){
        getStyleClass().add(STYLE_CLASS);
    }

    private void createContainer(){
        more = IconButtonBuilder.Builder().withContainerStyle(IconCode.MORE_HORIZ).build();
        // Flips between the two pages; the visible result is handled by the page listener in
        // addListeners.
        more.setOnAction(e -> page.set(page.get() == SideMenuPage.Contacts ? SideMenuPage.Groups : SideMenuPage.Contacts));
        HBox actions = new HBox(more);
        actions.setAlignment(Pos.CENTER_RIGHT);

        container = new GMContainer();
        container.setTitle("КОНТАКТЫ");
        container.setActions(actions);

        contactPage = new VBox();
        contactPage.getStyleClass().add("body");
        groupPage = new VBox();
        groupPage.getStyleClass().add("body");

        // Matches the initial Contacts value of page, because that property's listener does not
        // fire for its starting value.
        container.setContent(contactPage);
    }

    private void createContent(){
        createContactPage();
        createGroupPage();
    }

    private void createContactPage(){
        MFXTextField search = new MFXTextField();
        search.getStyleClass().add("search-field");
        search.setFloatingText("Поиск");
        search.textProperty().bindBidirectional(searchQuery);
        // Fires on every change, including changes that arrive through searchQuery, so each one
        // restarts the debounce.
        search.textProperty().addListener(e -> delayedSearch());
        MaterialIcon searchIcon = new MaterialIcon(IconCode.SEARCH);
        searchIcon.setIconSize(22);
        searchIcon.setFill(Theme.BORDER());
        search.setTrailingIcon(searchIcon);
        VBox.setMargin(search, new Insets(10, 25, 10, 25));

        navigation = new VBox();
        // The contact list below takes the clicks over its shadow, which reaches up over the lower half of the
        // navigation; put in front of it, the navigation's buttons take the clicks over their whole height.
        navigation.setViewOrder(-1);
        navigation.getChildren().add(createAssistantButton());

        contactPage.getChildren().addAll(
                search,
                navigation,
                createItems()
        );
    }

    private void createGroupPage(){
        groupMenu = new VBox();
        // Binding managed to visible makes the hidden one of groupMenu and groupCreator take no
        // layout space while the two swap places.
        groupMenu.managedProperty().bind(groupMenu.visibleProperty());
        MFXButton createGroup = new MFXButton("Создать группу контактов");
        createGroup.getStyleClass().add("menu-item");
        createGroup.setPadding(new Insets(0, 20, 0, 20));
        MaterialIcon people = new MaterialIcon(IconCode.PEOPLE);
        people.setFill(Theme.PRIMARY_DEFAULT());
        people.setIconSize(22);
        createGroup.setGraphic(people);
        createGroup.setContentDisplay(ContentDisplay.LEFT);
        createGroup.setGraphicTextGap(16);
        // Hides the menu and shows the creator; the creator's action set below reverses this swap.
        createGroup.setOnAction(e -> {
            groupMenu.setVisible(false);
            groupCreator.setVisible(true);
        } );
        groupMenu.getChildren().addAll(
                createGroup
        );

        groupCreator = new GMGroupCreator();
        groupCreator.setVisible(false);
        groupCreator.setAction(() -> {
            groupMenu.setVisible(true);
            groupCreator.setVisible(false);
        });
        groupCreator.managedProperty().bind(groupCreator.visibleProperty());
        // Lets the creator take all remaining height of the group page once it is shown.
        VBox.setVgrow(groupCreator, Priority.ALWAYS);

        groupPage.getChildren().addAll(
                groupMenu,
                groupCreator
        );
    }

    /**
     * Opens the assistant chat. Unlike the buttons from createNavigationButton, this one is not
     * passed to makeDraggable, so dragging cannot remove it from the navigation.
     */
    private MFXButton createAssistantButton(){
        MFXButton result = new MFXButton("Личный помощник");
        result.getStyleClass().add("menu-item");
        result.setPadding(new Insets(0, 20, 0, 10));
        MaterialIcon icon = new MaterialIcon(IconCode.SUPPORT);
        icon.setIconSize(20);
        icon.setFill(Theme.PRIMARY_DEFAULT());
        result.setGraphic(icon);
        result.setContentDisplay(ContentDisplay.LEFT);
        result.setGraphicTextGap(16);
        result.setOnAction(e -> getAssistant().openAssistantChat());
        return result;
    }

    /**
     * Reuses the handler passed in, so the new button performs the same action as the dropped chat
     * link it came from; makeDraggable lets it be dragged out again.
     */
    private GMAssistantMenuNavigationButton createNavigationButton(String text, IconCode code, EventHandler<ActionEvent> event){
        GMAssistantMenuNavigationButton result = new GMAssistantMenuNavigationButton(text);
        result.getStyleClass().add("menu-item");
        result.setPadding(new Insets(0, 20, 0, 20));
        MaterialIcon icon = new MaterialIcon(code);
        icon.setIconSize(20);
        icon.setFill(Theme.PRIMARY_DEFAULT());
        result.setGraphic(icon);
        result.setContentDisplay(ContentDisplay.LEFT);
        result.setGraphicTextGap(16);
        result.setOnAction(event);

        makeDraggable(result);
        return result;
    }

    private MFXListView<CommunicationUserContactViewModel> createItems(){
        items = MFXListViewBuilder.buildDefaultListView();
        items.setCellFactory(t -> new MenuItemCellFactory(items, t));
        // The query picks the source: "" or "   " shows the contacts (isBlank covers both), while
        // "ab" shows searchResult at once, even before the debounced search for "ab" has returned,
        // so it may still hold earlier results.
        items.itemsProperty().bind(Bindings.createObjectBinding(() -> {
            if(searchQuery.get() == null || searchQuery.get().isBlank() || searchQuery.get().isEmpty()){
                return getContacts();
            }
            else{
                return searchResult.get();
            }
        }, searchQuery, contactsProperty(), searchResult));
        VBox.setVgrow(items, Priority.ALWAYS);
        // Opens the first selected contact; when the selection becomes empty, nothing is shown.
        items.getSelectionModel().selectionProperty().addListener((InvalidationListener) i -> {
            List<CommunicationUserContactViewModel> selected = items.getSelectionModel().getSelectedValues();
            if(selected.size() > 0){
                getAssistant().showContact(selected.get(0));
            }
        });
        return items;
    }

    /**
     * Marks the drag with a string that enableDragEvents' drag-over handler accepts, and wires the
     * drop and drag-done handlers that decide whether the button stays.
     */
    private void makeDraggable(MFXButton button){
        button.setOnDragDetected((event) -> {
            // Only a primary-button drag starts the gesture; other buttons leave the event
            // unconsumed.
            if(event.getButton() != MouseButton.PRIMARY){
                return;
            }
            Dragboard dragboard = button.startDragAndDrop(TransferMode.MOVE);
            ClipboardContent clipboardContent = new ClipboardContent();

            clipboardContent.putString("gm-assistant-menu-navigation-button");

            dragboard.setContent(clipboardContent);
            // A snapshot of the button is used as the drag image, so the user sees the button
            // itself moving.
            WritableImage snapshot = button.snapshot(new SnapshotParameters(), null);
            dragboard.setDragView(snapshot);

            event.consume();
        });
        // A drop handled by a button counts as completed only when the gesture target is a side
        // menu; otherwise the source sees a failed drop.
        button.setOnDragDropped((event) -> {
            Dragboard dragboard = event.getDragboard();
            boolean success = false;
            Object gs = event.getGestureTarget();

            if(gs instanceof GMAssistantSideMenu) {
                success = true;
            }

            event.setDropCompleted(success);
            event.consume();
        });
        // A button dropped outside any target is removed from the navigation
        button.setOnDragDone((e) -> {
            Object gs = e.getGestureTarget();
            // A failed drop that still has a target, such as a drop back onto the panel, leaves
            // the button in place.
            if(e.isDropCompleted() == false && gs == null){
                Object gestureSource = e.getGestureSource();
                if(gestureSource instanceof MFXButton){
                    MFXButton btn = (MFXButton)gestureSource;
                    // The gesture source is the button the drag started on, so this removes
                    // exactly the dragged button.
                    navigation.getChildren().remove(btn);
                }

            }
        });
    }


    /**
     * Accepts MOVE drags carrying either of the two marker strings; other drags are left for other
     * handlers.
     */
    private void enableDragEvents(){
        setOnDragOver(event -> {
            Dragboard dragboard = event.getDragboard();

            if (dragboard.hasString() && dragboard.getString().equals("gm-assistant-chat-item")) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
            if (dragboard.hasString() && dragboard.getString().equals("gm-assistant-menu-navigation-button")) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
        });

        // Only drags whose source is a GMAssistantChatLink add anything. For example, a link
        // reading "ЦЕЛИ" adds a button with the STAR icon that runs the link's own onAction.
        setOnDragDropped((event) ->
        {
            boolean success = false;
            Object gestureSource = event.getGestureSource();

            if(gestureSource instanceof GMAssistantChatLink){
                GMAssistantChatLink link = (GMAssistantChatLink)gestureSource;
                System.out.println(link.getText());
                // The link text must match one of these cases exactly, including case; text that
                // matches none adds no button.
                switch (link.getText()){
                    case "РАБОЧИЙ ПЛАН":
                        navigation.getChildren().add(createNavigationButton("Рабочий план", IconCode.TASK, ((GMAssistantChatLink) gestureSource).getOnAction()));
                        break;
                    case "ЦЕЛИ":
                        navigation.getChildren().add(createNavigationButton("Цели", IconCode.STAR, ((GMAssistantChatLink) gestureSource).getOnAction()));
                        break;
                    case "ПОЛИТИКА":
                        navigation.getChildren().add(createNavigationButton("Политика", IconCode.POLICY, ((GMAssistantChatLink) gestureSource).getOnAction()));
                        break;
                    case "ПРИКАЗЫ":
                        navigation.getChildren().add(createNavigationButton("Приказы", IconCode.BOOKMARK, ((GMAssistantChatLink) gestureSource).getOnAction()));
                        break;
                    case "СТРАТЕГИЯ":
                        navigation.getChildren().add(createNavigationButton("Стратегия", IconCode.REORDER, ((GMAssistantChatLink) gestureSource).getOnAction()));
                        break;
                }
                // Reported as completed for any chat link, including ones whose text matched no
                // case.
                success = true;
            }
            // Drops from sources other than chat links, such as navigation buttons, report failure
            // here.
            event.setDropCompleted(success);
            event.consume();
        });
    }

    /**
     * Debounces the search. Typing "a" and then "ab" within 500 ms cancels the first timer, so
     * only one event fires, 500 ms after the last change. The query is read when the timer runs,
     * so it always sends the latest text.
     */
    private void delayedSearch(){
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String searchText = searchQuery.get();
                // A blank query sends no event, because the items binding already shows the
                // contacts in that case.
                if(searchText.isBlank()){
                    return;
                }
                // This runs on the Timer's own thread, so the event is fired on the JavaFX
                // application thread.
                Platform.runLater(() -> fireEvent(new AssistantSearchContactsEvent(searchText, getAssistant())));
            }
        }, 500);
    }

    /**
     * Registered last, so the container and the "more" button already exist when the first page
     * change arrives.
     */
    private void addListeners(){
        page.addListener((obs, ov, nv) -> {
            switch (nv){
                case Contacts -> {
                    container.setContent(contactPage);
                    // The icon's rotation shows which page is open: 0° for contacts and 90° for
                    // groups.
                    more.getGraphic().setRotate(0);
                }
                case Groups -> {
                    container.setContent(groupPage);
                    more.getGraphic().setRotate(90);
                    // Called on every switch to groups; updateGroup itself makes sure the load
                    // happens only once.
                    updateGroup();
                }
            }
        });
    }

    public GMAssistant getAssistant() {
        return assistant.get();
    }

    public ReadOnlyProperty<GMAssistant> assistantProperty() {
        return assistant;
    }

    public ObservableList<CommunicationUserContactViewModel> getContacts() {
        return contacts.get();
    }

    public ObjectProperty<ObservableList<CommunicationUserContactViewModel>> contactsProperty() {
        return contacts;
    }

    /**
     * Replaces the list instead of editing it; the items binding depends on contactsProperty, so
     * the list view follows the replacement.
     */
    public void setContacts(ObservableList<CommunicationUserContactViewModel> contacts) {
        contactsProperty().set(contacts);
    }

    /**
     * Public, so callers can trigger the load early. The flag is set before the event fires, so
     * the event goes out at most once and later calls do nothing.
     */
    public void updateGroup(){
        if(!groupsInitialized){
            groupsInitialized = true;
            fireEvent(new AssistantLoadGroupTerminalsEvent(groupCreator));
        }
    }

    /**
     * Refills the existing result list in place, so a list view currently bound to it updates
     * immediately; the result argument must not be null.
     */
    public void showResult(ObservableList<CommunicationUserContactViewModel> result) {
        searchResult.get().clear();
        searchResult.get().addAll(result);
    }

    /**
     * The list cell created for each item by the cell factory in createItems. It lays out the
     * avatar, the name and an unread counter, and it keeps the counter in step with the shown view
     * model.
     */
    private class MenuItemCellFactory extends MFXListCell<CommunicationUserContactViewModel>{
        private GridPane layout;
        private Label counter;
        /**
         * Kept in a field so the weak wrapper below stays alive as long as the cell does. The
         * counter is emptied for values of 0 or below, which also hides it.
         */
        private final ChangeListener<Number> amountChangeListener = (obs, ov, nv) -> {
            counter.setText(nv.intValue() > 0 ? String.valueOf(nv.intValue()) : "");
        };
        /**
         * Registered on view models in place of the strong listener, so a long-lived model does
         * not keep discarded cells reachable.
         */
        private final WeakChangeListener<Number> weakAmountChangeListener = new WeakChangeListener<>(amountChangeListener);

        /**
         * buildControls must run before addListeners and before the explicit render call, because
         * the listeners write to counter and render only swaps in the layout once it exists.
         */
        public MenuItemCellFactory(MFXListView<CommunicationUserContactViewModel> listView, CommunicationUserContactViewModel data) {
            super(listView, data);
            setPrefHeight(50);
            setAlignment(Pos.CENTER_LEFT);
            buildControls();
            addListeners();
            // Data may be null; the counter then stays empty and the listener is registered later
            // by the dataProperty listener.
            if(data != null){
                data.unreadAmountProperty().addListener(weakAmountChangeListener);
                counter.setText(data.getUnreadAmount() > 0 ? String.valueOf(data.getUnreadAmount()) : "");
            }
            render(data);
            getStyleClass().add("menu-item");
        }

        /**
         * Three columns: a fixed 26 px column holding the avatar centred, a growing middle column
         * holding the name and counter, and a fixed 26 px right-aligned column.
         */
        private void buildControls(){
            layout = new GridPane();
            HBox.setHgrow(layout, Priority.ALWAYS);

            layout.getRowConstraints().add(new RowConstraints());
            layout.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
            layout.getRowConstraints().get(0).setFillHeight(true);
            layout.getRowConstraints().get(0).setValignment(VPos.CENTER);

            layout.getColumnConstraints().add(new ColumnConstraints());
            layout.getColumnConstraints().add(new ColumnConstraints());
            layout.getColumnConstraints().add(new ColumnConstraints());
            layout.getColumnConstraints().get(0).setMinWidth(26);
            layout.getColumnConstraints().get(0).setMaxWidth(26);
            layout.getColumnConstraints().get(0).setHalignment(HPos.CENTER);
            layout.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
            layout.getColumnConstraints().get(1).setFillWidth(true);
            layout.getColumnConstraints().get(2).setMinWidth(26);
            layout.getColumnConstraints().get(2).setMaxWidth(26);
            layout.getColumnConstraints().get(2).setHalignment(HPos.RIGHT);

            StackPane avatarPane = new StackPane();
            AvatarViewer avatar = new AvatarViewer();
            avatar.setMinSize(26, 26);
            avatar.setMaxSize(26, 26);
            avatar.headerProperty().bind(Bindings.createStringBinding(() -> getData() != null ? getData().getName() : "", dataProperty()));
            avatar.avatarProperty().bind(Bindings.createStringBinding(() -> getData() != null ? getData().getAvatar() : "", dataProperty()));
            MaterialIcon icon = new MaterialIcon(IconCode.PEOPLE);
            // Shows the small people badge over the avatar only for contacts whose type is Group.
            icon.visibleProperty().bind(Bindings.createBooleanBinding(() -> getData().getType() == UserContactType.Group, dataProperty()));
            icon.managedProperty().bind(icon.visibleProperty());
            icon.setIconSize(14);
            icon.setFill(Theme.PRIMARY_DEFAULT());
            StackPane.setAlignment(icon, Pos.BOTTOM_RIGHT);
            avatarPane.getChildren().addAll(avatar, icon);
            GridPane.setColumnIndex(avatarPane, 0);

            HBox text = new HBox();
            text.setAlignment(Pos.CENTER_LEFT);
            GridPane.setMargin(text, new Insets(0, 0, 0, 10));
            GridPane.setColumnIndex(text, 1);

            Label name = new Label();
            name.setPadding(new Insets(0, 0, 0, 3));
            name.setWrapText(false);
            name.setMaxWidth(Double.MAX_VALUE);
            name.textProperty().bind(Bindings.createStringBinding(() -> {
                CommunicationUserContactViewModel data = getData();
                return data != null ? data.getName() : "";
            }, dataProperty()));
            Pane freeSpace = new Pane();
            HBox.setHgrow(freeSpace, Priority.ALWAYS);
            counter = new Label();
            // Visible and managed only while the counter has text, so a contact with no unread
            // messages gives its space to the name.
            counter.visibleProperty().bind(counter.textProperty().isNotEmpty());
            counter.managedProperty().bind(counter.textProperty().isNotEmpty());
            counter.getStyleClass().add("counter");
            text.getChildren().addAll(
                    name,
                    freeSpace,
                    counter
            );

            layout.getChildren().addAll(
                text,
                avatarPane
            );
        }

        /**
         * When the cell is reused for another item, the weak listener moves from the old model to
         * the new one and the counter is refreshed. For example, moving from a model with 3 unread
         * to one with 0 changes "3" to "" and hides the label.
         */
        private void addListeners(){
            dataProperty().addListener((obs, ov, nv) -> {
                if(ov != null){
                    ov.unreadAmountProperty().removeListener(weakAmountChangeListener);
                }
                if(nv != null){
                    nv.unreadAmountProperty().addListener(weakAmountChangeListener);
                    counter.setText(nv.getUnreadAmount() > 0 ? String.valueOf(nv.getUnreadAmount()) : "");
                }
            });
        }

        /**
         * layout is null until buildControls has run, so any earlier call keeps the default
         * content; the constructor calls render again after building.
         */
        @Override
        protected void render(CommunicationUserContactViewModel data) {
            super.render(data);

            // Replace the default cell content with the custom layout
            if(layout != null){
                // Puts the custom layout at child index 1, where super.render placed the default
                // content.
                getChildren().set(1, layout);
            }
        }
    }
}
