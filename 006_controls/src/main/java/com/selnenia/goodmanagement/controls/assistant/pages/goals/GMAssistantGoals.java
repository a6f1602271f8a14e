/*
 * Builds the assistant's goals screen: a header with a back button, a block-type combo box, a save
 * button and a share button, laid over a scrolling list of editable goal cards. The list is bound
 * to the assistant's goals and to the selected type, and it shows only goals of that type,
 * followed by an add button. Typed text stays in each card's text areas until commit copies the
 * title, the description and the row order into the BlockViewModel objects. Saving fires
 * AssistantGoalsSaveEvent with the assistant's whole goals list. Hovering the share button opens a
 * popup that moves the selected goal to another type or fires an order or message event for it.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.goals;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.DynamicTextArea;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsCreateOrderEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsSaveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsSendMessageEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.StringConverter;

/**
 * Root control of the goals page; it holds the header, the list and the lazily created share
 * popup, and keeps the selected card in sync with the list.
 */
public class GMAssistantGoals extends StackPane {
    private final String STYLE_CLASS = "gm-assistant-goals";
    private final String STYLESHEET = ResourceManager.load("css/GMAssistantGoals.css");

    private VBox body;
    private GMAssistantGoalsListView list;
    private MFXComboBox<BlockType> types;
    private MFXButton shareButton;
    private SharePopup sharePopup;

    /**
     * Set once in the constructor and read through getAssistant() by the header, the list bindings
     * and every save action.
     */
    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();
    /**
     * Starts as BriefGoal and is later bound to the combo box value, so it cannot be set directly
     * afterwards; the list's own type property follows it through a binding.
     */
    private final ObjectProperty<BlockType> type = new SimpleObjectProperty<>(BlockType.BriefGoal);
    /**
     * Bound to the list's selection; it disables the share button while null and tells the popup
     * actions which goal to act on.
     */
    private final ObjectProperty<GMAssistantGoalsListView.GMAssistantGoalsListViewItem> selectedItem = new SimpleObjectProperty<>();

    /**
     * The assistant must be stored before createContent runs, because both the header and the list
     * bind to its properties at creation time; a null assistant makes createHeader throw.
     */
    public GMAssistantGoals(GMAssistant assistant) {
        this.assistant.setValue(assistant);

        initialize();
        StackPane content = createContent();
        getChildren().add(content);
    }

    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);
    }

    private StackPane createContent() {
        StackPane result = new StackPane();
        // The body is added first so the header, added later, is drawn above it; createBody also
        // runs before createHeader, so the list exists before any header action can reach it.
        result.getChildren().addAll(
                createBody(),
                createHeader()
        );
        return result;
    }

    private VBox createHeader() {
        HBox topHeader = new HBox(10);
        topHeader.setAlignment(Pos.CENTER_LEFT);
        topHeader.setMinHeight(65);
        topHeader.setMaxHeight(65);

        MFXButton back = IconButtonBuilder.Builder()
                .withIcon(IconCode.ARROW_BACK)
                .withSize(22)
                .withColor(Theme.PRIMARY_DEFAULT())
                .build();
        // The back button shows only while the assistant has history, and binding managed to
        // visible keeps a hidden button from taking space in the row.
        back.visibleProperty().bind(getAssistant().historySizeProperty().greaterThan(0));
        back.managedProperty().bind(back.visibleProperty());
        back.setOnAction(event -> {
            getAssistant().goBack();
        });

        ImageView logo = new ImageView(
                ResourceManager.load("images/assistant/gm_logo.png")
        );

        logo.setFitWidth(40);
        logo.setFitHeight(40);

        VBox data = new VBox();
        data.setAlignment(Pos.CENTER_LEFT);

        Label headerText = new Label("Личный помощник");
        headerText.getStyleClass().add("sub-title");

        Label subHeaderText = new Label("ЦЕЛИ");
        subHeaderText.getStyleClass().add("title");

        data.getChildren().addAll(headerText, subHeaderText);

        topHeader.getChildren().addAll(back, logo, data);

        HBox botHeader = new HBox(5);
        botHeader.setPadding(new Insets(0, 10, 0, 0));
        botHeader.setFillHeight(true);
        botHeader.setAlignment(Pos.CENTER_LEFT);
        botHeader.setMinHeight(45);
        botHeader.setMaxHeight(45);



        // Only these three block types can be chosen; the converter below turns each into its
        // Russian label, and any other type would display as an empty string because the switch
        // has no default.
        types = new MFXComboBox<>(
                FXCollections.observableArrayList(
                    BlockType.BriefGoal,
                    BlockType.ArchitecturalGoal,
                    BlockType.Note
                )
        );
        types.setFloatingText("Тип");
        types.setFloatMode(FloatMode.BORDER);
        types.setConverter(new StringConverter<>() {
            @Override
            public String toString(BlockType blockType) {
                if (blockType == null)
                    return "";
                String result = "";
                switch (blockType) {
                    case Note -> result = "Заметки";
                    case BriefGoal -> result = "Краткие";
                    case ArchitecturalGoal -> result = "Архитектурные";
                }
                return result;
            }

            @Override
            public BlockType fromString(String s) {
                // Text is never parsed back into a type; the combo box is only read through its
                // selected value.
                return null;
            }
        });
        types.setMinWidth(200);
        // Selecting BriefGoal before the binding means the bound type keeps its default value, so
        // binding causes no change and no list rebuild.
        types.getSelectionModel().selectItem(BlockType.BriefGoal);
        this.typeProperty().bind(types.valueProperty());

        //Spacer
        Pane freeSpace = new Pane();
        // The spacer takes all free width, pushing the save and share buttons to the right edge.
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        MFXButton save = IconButtonBuilder.Builder()
                .withColor(Theme.PRIMARY_DEFAULT())
                .withIcon(IconCode.SAVE)
                .withSize(18)
                .build();
        // Commit first so the view models hold the text now in the visible cards; the event then
        // carries the assistant's full goals list, goals of hidden types included.
        save.setOnAction(event -> {
            this.list.commit();
            this.fireEvent(new AssistantGoalsSaveEvent(this, getAssistant().getGoals()));
        });

        this.shareButton = IconButtonBuilder.Builder()
                .withColor(Theme.PRIMARY_DEFAULT())
                .withIcon(IconCode.SHARE)
                .withSize(18)
                .build();
        // The share button is usable only with a selected card, and its popup opens on mouse entry
        // rather than on a click.
        shareButton.disableProperty().bind(selectedItem.isNull());
        shareButton.setOnMouseEntered(event -> {
            showSharePopup();
        });

        botHeader.getChildren().addAll(types, freeSpace, save, shareButton);

        VBox header = new VBox(topHeader, botHeader);
        header.getStyleClass().add("header");
        header.setMinHeight(110);
        header.setMaxHeight(110);
        header.setFillWidth(true);
        header.setAlignment(Pos.TOP_LEFT);
        StackPane.setAlignment(header, Pos.TOP_CENTER);

        // The clip is 20 px taller than the header, so the depth shadow shows only as a 20 px band
        // below the header and is cut off at the top and sides.
        Rectangle clipRect = new Rectangle();
        clipRect.widthProperty().bind(header.widthProperty());
        clipRect.heightProperty().bind(header.heightProperty().add(20));

        header.setClip(clipRect);
        header.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL3));

        return header;
    }

    private VBox createBody() {
        VBox result = new VBox();
        StackPane.setAlignment(result, Pos.TOP_CENTER);
        // The 86 px top margin is 24 px less than the 110 px header, so the header overlaps the
        // top of the list; the list's 30 px top padding keeps the first card clear of it.
        StackPane.setMargin(result, new Insets(86, 0, 0, 0));

        result.getChildren().addAll(
                createObjectiveList()
        );

        return result;
    }

    private GMAssistantGoalsListView createObjectiveList() {
        list = new GMAssistantGoalsListView();
        // Binding calls the goals listener registered in the list's constructor, which builds the
        // first set of rows; the list's type then follows the panel's type.
        list.goalsProperty().bind(getAssistant().goalsProperty());
        list.typeProperty().bind(typeProperty());
        VBox.setVgrow(list, Priority.ALWAYS);

        // The panel's selection mirrors the list's selection, so clearing the list's property also
        // clears this one.
        selectedItem.bind(list.selectedItemProperty());

        return list;
    }

    //region Popup
    private static class SharePopup extends Popup {
        /**
         * Used both as the fixed content width and as the x offset in show, which lines up the
         * popup's right edge with the share button's right edge.
         */
        private final double width = 125d;
        private final GMAssistantGoals goals;
        private final MFXButton parent;
        private VBox content;
        private final WeakListenerManager listenerManager = new WeakListenerManager();

        public SharePopup(MFXButton parent, GMAssistantGoals goals) {
            this.parent = parent;
            this.goals = goals;

            buildUserInterface();
            initializeEvents();
        }

        //region Init
        private void buildUserInterface() {
            content = new VBox();
            content.setFillWidth(true);
            content.setMinWidth(width);
            content.setMaxWidth(width);
            content.getStylesheets().add(ResourceManager.load("css/GMAssistantGoals.css"));
            content.getStyleClass().add("share-pane");
            JFXDepthManager.pop(content);

            MFXButton briefButton = new MFXButton("В краткие");
            briefButton.setOnAction(event-> {
                // After moving the item the popup hides, then the remaining items are committed
                // and saved; the moved item's text is committed before its row is removed.
                this.goals.sendSelectedTo(BlockType.BriefGoal);
                this.hide();
                this.goals.list.commit();
                this.goals.fireEvent(new AssistantGoalsSaveEvent(this.goals, this.goals.getAssistant().getGoals()));
            });
            // A max width of Double.MAX_VALUE lets each button fill the fixed 125 px column,
            // because the VBox fills its width.
            briefButton.setMaxWidth(Double.MAX_VALUE);

            MFXButton architecturalButton = new MFXButton("В архитектурные");
            architecturalButton.setOnAction(event-> {
                // Same order as the brief button: move the goal, hide the popup, commit the
                // remaining rows, then save.
                this.goals.sendSelectedTo(BlockType.ArchitecturalGoal);
                this.hide();
                this.goals.list.commit();
                this.goals.fireEvent(new AssistantGoalsSaveEvent(this.goals, this.goals.getAssistant().getGoals()));
            });
            architecturalButton.setMaxWidth(Double.MAX_VALUE);

            MFXButton notesButton = new MFXButton("В заметки");
            notesButton.setOnAction(event-> {
                // Moving a goal to Note hides it from this list unless Note is the type already
                // shown, in which case sendSelectedTo does nothing.
                this.goals.sendSelectedTo(BlockType.Note);
                this.hide();
                this.goals.list.commit();
                this.goals.fireEvent(new AssistantGoalsSaveEvent(this.goals, this.goals.getAssistant().getGoals()));
            });
            notesButton.setMaxWidth(Double.MAX_VALUE);

            MFXButton orderButton = new MFXButton("Приказ");
            // The event is fired on the share button, so it bubbles up through the share button's
            // parents, this page included; the goal keeps its type and stays in the list.
            orderButton.setOnAction(event-> {
                this.parent.fireEvent(
                        new AssistantGoalsCreateOrderEvent(
                                this.goals.selectedItem.get().getData()
                        )
                );

                this.hide();
                this.goals.list.commit();
                this.goals.fireEvent(new AssistantGoalsSaveEvent(this.goals, this.goals.getAssistant().getGoals()));
            });
            orderButton.setMaxWidth(Double.MAX_VALUE);

            MFXButton messageButton = new MFXButton("Послание");
            // Works like the order button but fires AssistantGoalsSendMessageEvent for the
            // selected goal's data.
            messageButton.setOnAction(event-> {
                this.parent.fireEvent(
                        new AssistantGoalsSendMessageEvent(
                                this.goals.selectedItem.get().getData()
                        )
                );

                this.hide();
                this.goals.list.commit();
                this.goals.fireEvent(new AssistantGoalsSaveEvent(this.goals, this.goals.getAssistant().getGoals()));
            });
            messageButton.setMaxWidth(Double.MAX_VALUE);

            content.getChildren().addAll(
                    briefButton,
                    architecturalButton,
                    notesButton,
                    orderButton,
                    messageButton
            );

            this.getContent().add(content);
        }

        private void initializeEvents() {
            // The popup is a window of its own: the button loses hover before the popup gains it,
            // so the check waits for the popup's pointer events.
            listenerManager.addInvalidationListener(parent.hoverProperty(), obs -> Platform.runLater(this::hidePopup));
            // Leaving the popup is checked at once, because by then the pointer is either back on
            // the button or outside both.
            listenerManager.addInvalidationListener(content.hoverProperty(), obs -> hidePopup());
        }
        //endregion

        //region Methods
        private void hidePopup() {
            // The popup stays open while the pointer is over either the share button or the popup
            // content, and hides only when it is over neither.
            if (!parent.isHover() && !content.isHover()) {
                hide();
            }
        }
        //endregion

        //region Override
        @Override
        public void show(Window window) {
            // Screen coordinates of the share button; for example, a button whose maxX is 800 and
            // maxY is 100 puts the popup at (675, 95).
            Bounds parentInScene = parent.localToScreen(parent.getBoundsInLocal());

            // Subtracting 5 from the button's bottom makes the popup overlap the button by 5 px,
            // so there is no gap for the pointer to cross.
            super.show(window, parentInScene.getMaxX() - width, parentInScene.getMaxY() - 5);

            this.content.requestFocus();
        }
        //endregion
    }
    //endregion

    //region Methods
    private void showSharePopup() {
        // With no selection there is no goal for the popup's actions to use, so nothing opens.
        if (selectedItem.get() == null)
            return;

        if (sharePopup == null) {
            sharePopup = new SharePopup(shareButton, this);
        }

        // show is overridden in SharePopup to place the popup under the button, so only the owner
        // window is passed here.
        sharePopup.show(getScene().getWindow());
    }
    //endregion

    //region Data Properties
    public GMAssistant getAssistant() {
        return assistant.get();
    }

    public ObjectProperty<BlockType> typeProperty() {
        return type;
    }

    public BlockType getType() {
        return type.get();
    }

    /**
     * Moves the selected goal to another block type: it commits the row's text, changes the type,
     * and removes the row from the current view; the view model stays in the assistant's goals
     * list and appears when its new type is chosen in the combo box.
     */
    public void sendSelectedTo(BlockType type) {
        GMAssistantGoalsListView.GMAssistantGoalsListViewItem selected = this.selectedItem.get();
        if (selected == null)
            return;

        // Sending a goal to the type it already has leaves the row in place and keeps the
        // selection.
        if (selected.getData().getType() == type)
            return;

        BlockViewModel data = selected.getData();
        // The commit must come before the row is removed, or text typed since the last commit
        // would be lost along with the row's text areas.
        selected.commit();
        data.setType(type);
        list.removeItem(selected);
        // Clearing the list's selection also clears the page's bound selection, which disables the
        // share button again.
        list.selectedItemProperty().set(null);
    }
    //endregion

    private class GMAssistantGoalsListView extends MFXScrollPane {
        //region Fields
        private final String STYLE_CLASS = "gm-assistant-goals-list-view";

        private VBox container;
        private final ObjectProperty<ObservableList<BlockViewModel>> goals = new SimpleObjectProperty<>();
        private final ObjectProperty<BlockType> type = new SimpleObjectProperty<>(BlockType.BriefGoal);
        private final ObjectProperty<GMAssistantGoalsListViewItem> selectedItem = new SimpleObjectProperty<>();
        /**
         * Created in the field initializer before the constructor body runs; addGoal expects the
         * add button to be the last child of the container.
         */
        private MFXButton addGoalButton = createAddGoalButton();
        //endregion

        public GMAssistantGoalsListView() {
            initialize();
            createContent();
            addListeners();

            container.getChildren().add(addGoalButton);
        }

        private void initialize() {
            getStyleClass().add(STYLE_CLASS);
            setFitToWidth(true);
        }

        private void createContent() {
            container = new VBox(20);
            // Bottom alignment keeps a short list of cards against the add button, and together
            // with scrolling to the bottom it shows the newest goals.
            container.setPadding(new Insets(30, 0, 10, 0));
            container.setAlignment(Pos.BOTTOM_CENTER);

            setContent(container);
        }

        private MFXButton createAddGoalButton() {
            MFXButton result = new MFXButton("Добавить цель (Ctrl+Enter при вводе текста)");
            result.setOnAction(event -> addGoal());
            result.getStyleClass().add("create-button");
            MaterialIcon icon = new MaterialIcon(IconCode.ADD_CIRCLE);
            icon.setFill(Theme.BORDER());
            icon.setIconSize(24);
            result.setGraphic(icon);
            result.setContentDisplay(ContentDisplay.LEFT);
            return result;
        }

        private void addListeners() {
            // Only replacing the whole goals list triggers a rebuild; goals added inside the list
            // are shown by addGoal itself.
            this.goalsProperty().addListener((obs, ov, nv) -> updateItems(nv, this.type.get()));

            // The rows still show the old type here, so they are committed before updateItems
            // clears them; otherwise their unsaved text would be dropped.
            this.typeProperty().addListener((obs, ov, nv) -> {
                this.selectedItemProperty().set(null);
                commit();
                updateItems(this.goals.get(), nv);
            });

            // Moves the selected pseudo class from the old card to the new one, so at most one
            // card is styled as selected.
            selectedItem.addListener((obs, ov, nv) -> {
                if (ov != null)
                    ov.setSelected(false);
                if (nv != null)
                    nv.setSelected(true);
            });
        }

        //region Methods
        private void updateItems(ObservableList<BlockViewModel> nv, BlockType type) {
            // Rebuilds from scratch: for goals [Brief A, Note B, Brief C] and type BriefGoal, the
            // container becomes A's card, C's card, then a new add button.
            container.getChildren().clear();

            List<Node> nodes = new ArrayList<>();
            for (BlockViewModel goal : nv.filtered(x -> x.getType() == type)) {
                GMAssistantGoalsListViewItem item = new GMAssistantGoalsListViewItem(this, goal);
                nodes.add(item);
            }

            nodes.add(createAddGoalButton());

            container.getChildren().setAll(nodes);
            // Scrolls to the bottom so the add button and the last cards are visible after the
            // rebuild.
            setVvalue(1);
        }
        //endregion

        //region Data Properties
        public ObjectProperty<ObservableList<BlockViewModel>> goalsProperty() {
            return goals;
        }

        public ObjectProperty<BlockType> typeProperty() {
            return type;
        }

        public ObjectProperty<GMAssistantGoalsListViewItem> selectedItemProperty() {
            return selectedItem;
        }

        /**
         * The new goal gets the page's current type and goes into the backing list at once, so a
         * later save includes it even if it is never committed with text.
         */
        public GMAssistantGoalsListViewItem addGoal() {
            BlockViewModel goal = new BlockViewModel();
            goal.setType(getType());

            this.goals.get().add(goal);

            GMAssistantGoalsListViewItem item = new GMAssistantGoalsListViewItem(this, goal);

            // Removes the last child, which is expected to be the add button, and appends the new
            // card followed by the reusable add button.
            this.container.getChildren().remove(this.container.getChildren().get(this.container.getChildren().size() - 1));
            this.container.getChildren().addAll(item, addGoalButton);

            // Deferred because the content grows only after the next layout pass; scrolling now
            // would stop short of the new card.
            Platform.runLater(()->setVvalue(1));

            return item;
        }

        /**
         * Deletes the goal from the backing data, unlike removeItem, which only drops the card
         * from view.
         */
        public void removeGoal(GMAssistantGoalsListViewItem item) {
            goals.get().remove(item.getData());

            this.container.getChildren().remove(item);
        }

        public void removeItem(GMAssistantGoalsListViewItem item) {
            this.container.getChildren().remove(item);
        }

        /**
         * Copies text from each visible card into its view model and numbers the cards from 1 in
         * their on-screen order; for cards A and C followed by the add button, A gets order 1 and
         * C gets order 2. Goals of other types keep their earlier order.
         */
        public void commit() {
            for (Node node : this.container.getChildren()) {
                if (node instanceof GMAssistantGoalsListViewItem) {
                    GMAssistantGoalsListViewItem item = (GMAssistantGoalsListViewItem) node;

                    item.getData().setOrder(this.container.getChildren().indexOf(node) + 1);
                    item.commit();
                }
            }
        }

        public void setSelectedItem(GMAssistantGoalsListViewItem item) {
            selectedItem.set(item);
        }
        //endregion

        //region Goals List Item
        private class GMAssistantGoalsListViewItem extends StackPane
        {
            //region Fields
            private final ObjectProperty<GMAssistantGoalsListView> listView = new SimpleObjectProperty<>();
            private final ObjectProperty<BlockViewModel> data = new SimpleObjectProperty<>();
            private VBox content;
            private Label type;
            private DynamicTextArea title;
            private DynamicTextArea description;

            /**
             * The strong reference in this field keeps the listener alive as long as the card,
             * because the WeakChangeListener below holds it only weakly.
             */
            private ChangeListener<BlockViewModel> dataChangeListener = (obs, ov, nv) -> updateData(ov, nv);
            private WeakChangeListener<BlockViewModel> weakDataChangeListener = new WeakChangeListener<>(dataChangeListener);

            /**
             * Matches :selected in the stylesheet; setSelected toggles it.
             */
            protected final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");
            //endregion

            public GMAssistantGoalsListViewItem(GMAssistantGoalsListView listView, BlockViewModel item) {
                this.listView.set(listView);
                this.data.set(item);

                pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, false);

                initialize();
                createContent();
                addListeners();

                // The data listener reacts only to later changes, so the text areas are filled
                // here from the initial goal.
                updateData(null, item);
            }

            private void initialize() {
                this.getStyleClass().add("item");
            }

            private void createContent() {
                content = new VBox(15);
                content.setPadding(new Insets(45, 45, 30, 45));
                content.getChildren().addAll(createTitle(), createDescription());

                this.getChildren().addAll(content);
            }

            private HBox createTitle() {
                HBox result = new HBox();
                result.setAlignment(Pos.TOP_LEFT);

                title = new DynamicTextArea();
                title.setPromptText("Заголовок цели");
                // Ctrl+Enter appends a new goal and places the cursor in its description, so the
                // user can keep typing goals from the keyboard.
                title.setOnKeyPressed(event -> {
                    if (event.isControlDown() && event.getCode() == KeyCode.ENTER) {
                        GMAssistantGoalsListViewItem item = addGoal();
                        item.startEditing();
                    }

                    // The check runs on key press, before Backspace edits the text: a row is
                    // removed only when Backspace is pressed with both fields already empty, not
                    // when it deletes the last character.
                    if (event.getCode() == KeyCode.BACK_SPACE) {
                        boolean descriptionEmpty = description.getText() == null || description.getText().isEmpty();
                        boolean titleEmpty = title.getText() == null || title.getText().isEmpty();

                        if (descriptionEmpty && titleEmpty)
                            removeGoal(this);
                    }
                });
                HBox.setHgrow(title, Priority.ALWAYS);

                MFXButton save = IconButtonBuilder.Builder()
                        .withColor(Theme.PRIMARY_DEFAULT())
                        .withIcon(IconCode.SAVE)
                        .withSize(22)
                        .withTooltip("Сохранить цели")
                        .build();
                // Does the same as the header save: it commits every visible card, then fires the
                // save event with the assistant's whole goals list.
                save.setOnAction(event -> {
                    GMAssistantGoals.this.list.commit();
                    fireEvent(new AssistantGoalsSaveEvent(GMAssistantGoals.this, GMAssistantGoals.this.getAssistant().getGoals()));
                });

                MFXButton delete = IconButtonBuilder.Builder()
                        .withColor(Color.RED)
                        .withIcon(IconCode.DELETE)
                        .withSize(22)
                        .withTooltip("Удалить цель")
                        .build();
                // Deleting removes the goal from the backing list immediately; the removal is only
                // sent on as part of the next save event.
                delete.setOnAction(event -> removeGoal(this));
                result.getChildren().addAll(title, save, delete);

                return result;
            }

            private DynamicTextArea createDescription() {
                description = new DynamicTextArea();
                description.setPromptText("Текст цели");
                description.setOnKeyPressed(event -> {
                    if (event.isControlDown() && event.getCode() == KeyCode.ENTER) {
                        GMAssistantGoalsListViewItem item = addGoal();
                        item.startEditing();
                    }

                    if (event.getCode() == KeyCode.BACK_SPACE) {
                        boolean descriptionEmpty = description.getText() == null || description.getText().isEmpty();
                        boolean titleEmpty = title.getText() == null || title.getText().isEmpty();

                        if (descriptionEmpty && titleEmpty)
                            GMAssistantGoalsListView.this.removeGoal(this);
                    }
                });

                return description;
            }

            private void addListeners() {
                // Registered through the weak wrapper, so this property does not keep the listener
                // reachable by itself.
                this.dataProperty().addListener(weakDataChangeListener);

                // Focusing either text area selects the card, which makes it the target of the
                // share popup.
                this.title.focusedProperty().addListener((obs, ov, nv) -> {
                    if (nv)
                        this.listView.get().setSelectedItem(this);
                });

                this.description.focusedProperty().addListener((obs, ov, nv) -> {
                    if (nv)
                        this.listView.get().setSelectedItem(this);
                });

                // A click anywhere on the card selects it, including clicks outside the text
                // areas.
                this.setOnMouseClicked(event -> {
                    this.listView.get().setSelectedItem(this);
                });
            }

            //region Methods

            private void updateData(BlockViewModel ov, BlockViewModel nv) {
                // A null new value leaves the current text in place.
                if (nv != null) {
                    this.title.setText(nv.getTitle());
                    this.description.setText(nv.getDescription());
                }
            }
            //endregion

            //region Data Properties
            public ObjectProperty<BlockViewModel> dataProperty() {
                return data;
            }

            public BlockViewModel getData() {
                return data.get();
            }

            public void setSelected(boolean selected) {
                pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, selected);
            }

            /**
             * Editing starts in the description rather than in the title.
             */
            public void startEditing() {
                this.description.requestFocus();
            }

            /**
             * Copies the current text into the goal only; saving happens separately through the
             * save event, and a card with no data does nothing.
             */
            public void commit() {
                if (this.getData() == null)
                    return;

                this.getData().setTitle(this.title.getText());
                this.getData().setDescription(this.description.getText());
            }
            //endregion
        }
        //endregion
    }
}
