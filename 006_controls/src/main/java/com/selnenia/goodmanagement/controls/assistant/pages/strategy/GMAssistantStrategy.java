/*
 * Builds the assistant's strategy page: a fixed header with back and save buttons drawn over a
 * scrolling list of editable strategy blocks. The list is bound to the assistant's strategy
 * property and rebuilds one item per BlockViewModel, followed by an add button, whenever that
 * strategy is replaced. Items keep edits in their text areas and copy them into their block only
 * on commit. Both save buttons commit the list, which also numbers each block's order by its
 * position, and then fire an AssistantStrategySaveEvent carrying the strategy's block list. The
 * list tracks one selected item and mirrors it as a "selected" pseudo-class on the items.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.strategy;

import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.controls.DynamicTextArea;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.events.AssistantStrategySaveEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * The GMAssistant passed to the constructor must be non-null, because the header and the list bind
 * to its properties while the page is being built.
 */
public class GMAssistantStrategy extends StackPane {

    private final String STYLE_CLASS = "gm-assistant-strategy";
    private final String STYLESHEET = ResourceManager.load("css/GMAssistantStrategy.css");

    /**
     * Assigned once by createObjectiveList during construction; both save handlers call commit on
     * it.
     */
    private GMAssistantStrategyListView list;

    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();
    /**
     * Bound to the list's selection, so it is a read-only mirror: setting it directly would throw
     * while the binding is in place.
     */
    private final ObjectProperty<GMAssistantStrategyListView.GMAssistantStrategyListViewItem> selectedItem = new SimpleObjectProperty<>();

    /**
     * The assistant is stored before createContent runs because createHeader and
     * createObjectiveList read it through getAssistant().
     */
    public GMAssistantStrategy(GMAssistant assistant) {
        this.assistant.setValue(assistant);

        initialize();
        StackPane content = createContent();
        getChildren().add(content);
    }

    protected void initialize() {
        this.getStyleClass().add(STYLE_CLASS);
        this.getStylesheets().add(STYLESHEET);
    }

    private StackPane createContent() {
        StackPane result = new StackPane();
        // The body is added first and the header second, so the header paints on top. The body's
        // 50 px top margin is smaller than the header's fixed 65 px height, so the top 15 px of
        // the list scroll under the header and its shadow.
        result.getChildren().addAll(createBody(), createHeader());
        return result;
    }

    private HBox createHeader() {
        var header = new HBox(10);
        header.getStyleClass().add("header");
        header.setAlignment(Pos.CENTER_LEFT);
        StackPane.setAlignment(header, Pos.TOP_CENTER);
        header.setMinHeight(65);
        header.setMaxHeight(65);

        var back = IconButtonBuilder.Builder()
                .withIcon(IconCode.ARROW_BACK)
                .withSize(22)
                .withColor(Theme.PRIMARY_DEFAULT())
                .build();
        // The back button shows only while the assistant has history. Binding managed to visible
        // makes a hidden button take no space in the HBox, so the logo moves to the left edge.
        back.visibleProperty().bind(getAssistant().historySizeProperty().greaterThan(0));
        back.managedProperty().bind(back.visibleProperty());
        back.setOnAction((e) -> getAssistant().goBack());

        var logo = new ImageView(ResourceManager.load("images/assistant/gm_logo.png"));
        logo.setFitWidth(40);
        logo.setFitHeight(40);

        var data = new VBox();
        data.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(data, Priority.ALWAYS);

        var headerText = new Label("Личный помощник");
        headerText.getStyleClass().add("sub-title");

        var subHeaderText = new Label("СТРАТЕГИЯ");
        subHeaderText.getStyleClass().add("title");
        data.getChildren().addAll(headerText, subHeaderText);

        var save = IconButtonBuilder.Builder()
                .withColor(Theme.PRIMARY_DEFAULT())
                .withIcon(IconCode.SAVE)
                .withSize(18)
                .build();
        // Commit runs first so that every block holds the current text of its fields before the
        // event hands the block list on; without it the event would carry the text from the last
        // load or save.
        save.setOnAction((e) -> {
            list.commit();
            fireEvent(new AssistantStrategySaveEvent(this, getAssistant().getStrategy().getBlocks()));
        });

        header.getChildren().addAll(back, logo, data, save);

        // the clip reaches below the header so only the bottom shadow stays visible
        var clipRect = new Rectangle();
        clipRect.widthProperty().bind(header.widthProperty());
        clipRect.heightProperty().bind(header.heightProperty().add(20));
        header.setClip(clipRect);

        header.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL3));

        return header;
    }

    private VBox createBody() {
        var result = new VBox();
        StackPane.setAlignment(result, Pos.TOP_CENTER);
        // Leaves room at the top for the header, which is laid over this body in the same
        // StackPane.
        StackPane.setMargin(result, new Insets(50, 0, 0, 0));

        result.getChildren().addAll(createObjectiveList());
        return result;
    }

    private GMAssistantStrategyListView createObjectiveList() {
        list = new GMAssistantStrategyListView();
        // Through this binding, replacing the assistant's strategy clears and rebuilds all items
        // via updateItems.
        list.strategyProperty().bind(getAssistant().strategyProperty());
        VBox.setVgrow(list, Priority.ALWAYS);
        selectedItem.bind(list.selectedItemProperty());

        return list;
    }

    ////<editor-fold defaultstate="collapsed" desc="Getters/Setters">
    public GMAssistant getAssistant() {
        return assistant.get();
    }
    ////</editor-fold>

    private class GMAssistantStrategyListView extends MFXScrollPane {
        private final String STYLE_CLASS = "gm-assistant-strategy-list-view";
        private VBox container;
        private final ObjectProperty<StrategyViewModel> strategy = new SimpleObjectProperty<>();
        private final ObjectProperty<GMAssistantStrategyListViewItem> selectedItem = new SimpleObjectProperty<>();

        /**
         * Created in the field initializer, before the constructor body runs, so the constructor
         * can append it to the container.
         */
        private MFXButton addGoalButton = createAddGoalButton();

        public GMAssistantStrategyListView() {
            this.initialize();
            this.createContent();
            this.addListeners();

            // Until a strategy arrives, the container holds only this add button.
            this.container.getChildren().add(addGoalButton);
        }

        private void initialize() {
            this.getStyleClass().add(STYLE_CLASS);

            this.setFitToWidth(true);
        }

        private void createContent() {
            container = new VBox(20);
            container.setPadding(new Insets(30, 0, 10, 0));
            // Bottom alignment keeps the items and the add button at the bottom of the viewport
            // when they are shorter than it.
            container.setAlignment(Pos.BOTTOM_CENTER);

            this.setContent(container);
        }

        private MFXButton createAddGoalButton() {
            var result = new MFXButton("Добавить текст стратегии (Ctrl+Enter при вводе текста)");
            result.setOnAction((e) -> addGoal());
            result.getStyleClass().add("create-button");

            MaterialIcon icon = new MaterialIcon(IconCode.ADD_CIRCLE);
            icon.setFill(Theme.BORDER());
            icon.setIconSize(24);

            result.setGraphic(icon);
            result.setContentDisplay(ContentDisplay.LEFT);

            return result;
        }

        private void addListeners() {
            // Fires only when the value changes, so binding to a non-null assistant strategy
            // triggers the first build.
            strategyProperty().addListener((obs, ov, nv) -> updateItems(nv));

            // Clears the pseudo-class on the previous item and sets it on the new one, so only the
            // current selection is styled as selected.
            selectedItem.addListener((obs, ov, nv) -> {
                if (ov != null)
                    ov.setSelected(false);

                if (nv != null)
                    nv.setSelected(true);
            });
        }

        /**
         * Clearing first means a null strategy leaves the container completely empty, with no add
         * button. Items follow the block list's order, and the vvalue of 1 scrolls to the bottom.
         */
        private void updateItems(StrategyViewModel nv) {
            this.container.getChildren().clear();

            if (nv == null)
                return;

            List<Node> nodes = new ArrayList<>();
            for (BlockViewModel goal : nv.getBlocks()) {
                var item = new GMAssistantStrategyListViewItem(this, goal);
                nodes.add(item);
            }

            // This adds a fresh button rather than the addGoalButton field. addGoal removes
            // whatever child is last, so it handles either button.
            nodes.add(createAddGoalButton());
            this.container.getChildren().setAll(nodes);
            this.setVvalue(1);
        }

        ////<editor-fold defaultstate="collapsed" desc="Getters/Setters">
        public ObjectProperty<StrategyViewModel> strategyProperty() {
            return strategy;
        }

        public ObjectProperty<GMAssistantStrategyListViewItem> selectedItemProperty() {
            return selectedItem;
        }
        ////</editor-fold>

        public GMAssistantStrategyListViewItem addGoal() {
            // Appends a new StrategyDescription block to the model and shows its item just above
            // the add button. The strategy must be non-null, or the blocks lookup throws.
            var goal = new BlockViewModel();
            goal.setType(BlockType.StrategyDescription);
            strategy.get().getBlocks().add(goal);

            var item = new GMAssistantStrategyListViewItem(this, goal);
            // the last child is the add button; it is put back after the new item
            this.container.getChildren().remove(container.getChildren().get(container.getChildren().size() - 1));
            this.container.getChildren().addAll(item, addGoalButton);

            // Deferred so the scroll to the bottom happens after the next layout pass includes the
            // new item; setting it right away would use the old content height.
            Platform.runLater(() -> setVvalue(1));

            return item;
        }

        /**
         * Removes the block from the model and the node from the view together.
         * List.remove(Object) matches by equals and drops only the first match.
         */
        public void removeGoal(GMAssistantStrategyListViewItem item) {
            strategy.get().getBlocks().remove(item.getData());
            this.container.getChildren().remove(item);
        }

        /**
         * Numbers blocks from 1 by their position among the container's children. For example,
         * items at indices 0, 1 and 2 get orders 1, 2 and 3. The add button is always last, so it
         * never shifts the numbering. indexOf scans the children again for each item.
         */
        public void commit() {
            for (Node node : this.container.getChildren()) {
                if (node instanceof GMAssistantStrategyListViewItem item) {
                    item.getData().setOrder(this.container.getChildren().indexOf(node) + 1);
                    item.commit();
                }
            }
        }

        public void setSelectedItem(GMAssistantStrategyListViewItem item) {
            selectedItem.set(item);
        }

        /**
         * One editable block: a title row with save and delete buttons, and a description area
         * below it. The text is loaded from the block on construction, and the edits are written
         * back only in commit.
         */
        private class GMAssistantStrategyListViewItem extends StackPane {
            private final ObjectProperty<GMAssistantStrategyListView> listView = new SimpleObjectProperty<>();
            private final ObjectProperty<BlockViewModel> data = new SimpleObjectProperty<>();

            private VBox content;
            private Label type;
            private DynamicTextArea title;
            private DynamicTextArea description;

            private ChangeListener<BlockViewModel> dataChangeListener = (obs, ov, nv) -> updateData(ov, nv);
            /**
             * The weak wrapper keeps the data property from holding the item alive. The strong
             * lambda is kept in the field above so that the listener lives exactly as long as the
             * item.
             */
            private WeakChangeListener<BlockViewModel> weakDataChangeListener = new WeakChangeListener<>(dataChangeListener);
            protected final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");


            public GMAssistantStrategyListViewItem(GMAssistantStrategyListView listView, BlockViewModel item) {
                this.listView.set(listView);
                this.data.set(item);

                // Every item starts with the selected pseudo-class off.
                this.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, false);
                this.initialize();
                this.createContent();
                this.addListeners();

                // Called by hand because the data listener is added after the initial value is
                // set, so it never sees the first block.
                updateData(null, item);
            }

            private void initialize() {
                this.getStyleClass().add("item");
            }

            private void createContent() {
                content = new VBox(15);
                content.setPadding(new Insets(45, 45, 30, 45));
                content.getChildren().addAll(createTitle(), createDescription());

                getChildren().addAll(content);
            }

            private HBox createTitle() {
                HBox result = new HBox();
                result.setAlignment(Pos.TOP_LEFT);
                title = new DynamicTextArea();
                title.setPromptText("Заголовок цели стратегии");

                // Ctrl+Enter appends a new goal at the end of the list and puts the caret in its
                // description. Backspace removes this item when both fields are empty at the
                // moment the key is pressed.
                title.setOnKeyPressed((e) -> {
                    if (e.isControlDown() && e.getCode() == KeyCode.ENTER) {
                        var item = addGoal();
                        item.startEditing();
                    }

                    if (e.getCode() == KeyCode.BACK_SPACE) {
                        boolean descriptionEmpty = description.getText() == null || description.getText().isEmpty();
                        boolean titleEmpty = title.getText() == null || title.getText().isEmpty();
                        if (descriptionEmpty && titleEmpty) {
                            // Inside the lambda, this is the item, and the call goes to the
                            // enclosing list's removeGoal.
                            removeGoal(this);
                        }
                    }
                });
                HBox.setHgrow(title, Priority.ALWAYS);


                var save = IconButtonBuilder.Builder()
                        .withColor(Theme.PRIMARY_DEFAULT())
                        .withIcon(IconCode.SAVE)
                        .withSize(22)
                        .withTooltip("Сохранить стратегию")
                        .build();
                // Does the same as the header save. GMAssistantStrategy.this makes the page the
                // event source rather than this item.
                save.setOnAction((e) -> {
                    list.commit();
                    fireEvent(new AssistantStrategySaveEvent(GMAssistantStrategy.this, getAssistant().getStrategy().getBlocks()));
                });

                var delete = IconButtonBuilder.Builder()
                        .withColor(Color.RED)
                        .withIcon(IconCode.DELETE)
                        .withSize(22)
                        .withTooltip("Удалить цель стратегии")
                        .build();
                // Deletion changes only the in-memory block list; nothing is persisted until a
                // save fires the event.
                delete.setOnAction((e) -> removeGoal(this));

                result.getChildren().addAll(title, save, delete);
                return result;
            }

            private DynamicTextArea createDescription() {

                description = new DynamicTextArea();
                description.setPromptText("Текст цели стратегии");
                // Uses the same Ctrl+Enter and Backspace handling as the title field, checking
                // both fields for emptiness.
                description.setOnKeyPressed((e) -> {
                    if (e.isControlDown() && e.getCode() == KeyCode.ENTER) {
                        var item = addGoal();
                        item.startEditing();
                    }

                    if (e.getCode() == KeyCode.BACK_SPACE) {
                        boolean descriptionEmpty = description.getText() == null || description.getText().isEmpty();
                        boolean titleEmpty = title.getText() == null || title.getText().isEmpty();
                        if (descriptionEmpty && titleEmpty) {
                            removeGoal(this);
                        }
                    }
                });

                return description;
            }

            private void addListeners() {
                // Replacing the block through dataProperty refreshes both text areas.
                dataProperty().addListener(weakDataChangeListener);

                // Focusing either text area, by clicking or by tabbing, makes this item the list's
                // selection.
                title.focusedProperty().addListener((obs, ov, nv) -> {
                    if (nv)
                        listView.get().setSelectedItem(this);
                });
                description.focusedProperty().addListener((obs, ov, nv) -> {
                    if (nv)
                        listView.get().setSelectedItem(this);
                });

                this.setOnMouseClicked((e) -> {
                    listView.get().setSelectedItem(this);
                });
            }

            /**
             * A null new block leaves the previous text in the fields; the old value is not used.
             */
            private void updateData(BlockViewModel ov, BlockViewModel nv) {
                if (nv != null) {
                    title.setText(nv.getTitle());
                    description.setText(nv.getDescription());
                }
            }

            ////<editor-fold defaultstate="collapsed" desc="Getters/Setters">
            public ObjectProperty<BlockViewModel> dataProperty() {
                return data;
            }

            public BlockViewModel getData() {
                return data.get();
            }
            ////</editor-fold>

            public void setSelected(boolean b) {
                this.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, b);
            }

            /**
             * Focuses the description, not the title, so typing after Ctrl+Enter goes into the
             * body text.
             */
            public void startEditing() {
                this.description.requestFocus();
            }

            /**
             * Does nothing without a block. Otherwise the field text, even when null or empty,
             * replaces the block's title and description.
             */
            public void commit() {
                if (this.getData() == null)
                    return;

                this.getData().setTitle(title.getText());
                this.getData().setDescription(description.getText());
            }
        }
    }

}
