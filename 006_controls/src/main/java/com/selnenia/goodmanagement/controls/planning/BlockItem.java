/*
 * Shows one planning block as a card with two views: read-only labels while the mode property is
 * VIEW, and editable text areas with drag, delete and share controls while it is EDIT. The
 * constructor stores the block, builds both containers and copies the block's text into them. Only
 * then does it bind visibility to the mode, since those bindings need the controls. Typed text
 * stays in the text areas until commit copies it into the labels, which are two-way bound to the
 * block. Deleting and every share-popup action are reported by firing events up the scene graph,
 * and the card itself neither removes the block nor changes its type.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.DynamicTextArea;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.BlockItemChangeTypeEvent;
import com.selnenia.goodmanagement.controls.events.BlockItemCreateObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.BlockItemCreateOrderEvent;
import com.selnenia.goodmanagement.controls.events.BlockItemDeleteEvent;
import com.selnenia.goodmanagement.controls.events.BlockItemSendMessageEvent;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import javafx.stage.Window;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class BlockItem extends StackPane {

    // Properties.
    private final Property<EditingMode> mode
            = new SimpleObjectProperty<>(EditingMode.VIEW);

    /**
     * Starts in VIEW. initializeEvents binds the visible and managed flags of both containers, and
     * of the share button, to this value, so setting it is what swaps the card between its two
     * views.
     */
    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }

    /**
     * Set by the constructor. The label bindings and the share button's type dependency are made
     * against the block present then, so replacing the value later through itemProperty does not
     * rewire them.
     */
    private final Property<BlockViewModel> item
            = new SimpleObjectProperty<>(null);

    public Property<BlockViewModel> itemProperty() {
        return item;
    }

    public BlockViewModel getItem() {
        return item.getValue();
    }

    // Containers.
    private VBox viewContainer;
    private VBox editContainer;

    // Immediate children.
    private Label title;
    private Label description;

    /**
     * Editing copies, filled once by loadItem and not bound to the block. Typing here changes
     * nothing until commit copies the text into the labels.
     */
    private DynamicTextArea titleField;
    private DynamicTextArea descriptionField;

    private MFXButton shareButton;
    private MFXButton deleteButton;

    private IconNode dragIcon;

    // Popups.
    private SharePopup sharePopup;

    // Listener manager.
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    // C-tor.
    public BlockItem(BlockViewModel item) {
        // The block must be stored first, because createControls ends in loadItem, which reads it.
        // initializeEvents comes last, because its bindings use controls that createControls
        // creates. A null block leaves the card empty.
        itemProperty().setValue(item);

        initialize();
        createControls();
        initializeEvents();
    }

    // Initialization.
    private void initialize() {
        // requireNonNull makes a missing BlockItem.css fail construction with a
        // NullPointerException.
        this.getStylesheets().add(
                Objects.requireNonNull(getClass().getResource("BlockItem.css")).toExternalForm());
        this.getStyleClass().setAll("content-pane");
    }

    private void createControls() {
        viewContainer = createViewContainer();
        editContainer = createEditContainer();

        // Hidden from the start. initializeEvents later binds both flags to the mode, and after
        // that, calling setVisible or setManaged directly would throw because the properties are
        // bound.
        editContainer.setVisible(false);
        editContainer.setManaged(false);

        this.getChildren().addAll(
                viewContainer,
                editContainer);

        loadItem();
    }

    private VBox createViewContainer() {
        VBox result = new VBox();

        title = new Label();
        title.setWrapText(true);
        title.getStyleClass().setAll("title-text");

        description = new Label();
        description.setWrapText(true);
        description.getStyleClass().setAll("description-text");

        result.getChildren().addAll(
                title,
                description);

        return result;
    }

    private VBox createEditContainer() {
        VBox result = new VBox();

        HBox titleBox = new HBox();
        titleBox.setFillHeight(true);
        titleBox.setAlignment(Pos.CENTER_LEFT);
        titleBox.setSpacing(5);

        titleField = new DynamicTextArea();
        titleField.setPromptText("Название (необязательно)");
        titleField.getStyleClass().add("title-text");
        titleField.getStyleClass().add("title-text-area");

        // Plain Tab puts the caret at the end of the description field, focuses that field and
        // consumes the key. Ctrl+Tab is consumed too, and a copy of the press with the Control
        // flag cleared is fired on this same field.
        titleField.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.TAB) {
                if (event.isControlDown()) {
                    titleField.fireEvent(recodeWithoutControlDown(event));
                    event.consume();
                } else {
                    descriptionField.end();
                    descriptionField.requestFocus();

                    event.consume();
                }
            }
        });

        HBox.setHgrow(titleField, Priority.ALWAYS);

        // Whenever the title field's height changes, the card requests a new layout so the
        // StackPane re-measures the edit container.
        listenerManager.addInvalidationListener(
                titleField.heightProperty(),
                obs -> this.requestLayout());

        dragIcon = new IconNode(GoogleMaterialDesignIcons.DRAG_HANDLE);
        dragIcon.setIconSize(18);
        dragIcon.setFill(Theme.PRIMARY_DEFAULT());

        IconNode shareIcon = new IconNode(GoogleMaterialDesignIcons.SHARE);
        shareIcon.setIconSize(18);
        shareIcon.setFill(Theme.PRIMARY_DEFAULT());

        shareButton = new MFXButton();
        shareButton.setGraphic(shareIcon);
        shareButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        IconNode deleteIcon = new IconNode(GoogleMaterialDesignIcons.DELETE);
        deleteIcon.setIconSize(18);
        deleteIcon.setFill(Color.RED);

        deleteButton = new MFXButton();
        deleteButton.setTooltip(new Tooltip("Удалить"));
        deleteButton.setGraphic(deleteIcon);
        deleteButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        titleBox.getChildren().addAll(
                dragIcon,
                titleField,
                deleteButton,
                shareButton);

        descriptionField = new DynamicTextArea();
        descriptionField.setWrapText(true);
        descriptionField.setPromptText("Описание");
        descriptionField.getStyleClass().add("description-text");

        // Mirrors the title handler: plain Tab jumps back to the end of the title field, so Tab
        // alternates focus between the two fields.
        descriptionField.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.TAB) {
                if (event.isControlDown()) {
                    descriptionField.fireEvent(recodeWithoutControlDown(event));
                    event.consume();
                } else {
                    titleField.end();
                    titleField.requestFocus();

                    event.consume();
                }
            }
        });

        VBox.setVgrow(descriptionField, Priority.ALWAYS);

        result.getChildren().addAll(
                titleBox,
                descriptionField);

        return result;
    }

    private void initializeEvents() {
        // The title label hides and gives up its space while its text is empty or null, so an
        // untitled block shows only its description.
        title.visibleProperty().bind(title.textProperty().isNotEmpty());
        title.managedProperty().bind(title.textProperty().isNotEmpty());

        // VIEW shows only the labels and EDIT only the text areas; any mode other than these two
        // would hide both containers.
        viewContainer.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> mode.getValue() == EditingMode.VIEW,
                mode));
        viewContainer.managedProperty().bind(Bindings.createBooleanBinding(
                () -> mode.getValue() == EditingMode.VIEW,
                mode));

        editContainer.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> mode.getValue() == EditingMode.EDIT,
                mode));
        editContainer.managedProperty().bind(Bindings.createBooleanBinding(
                () -> mode.getValue() == EditingMode.EDIT,
                mode));

        // Shown only while editing a Note block. The type dependency is taken only when an item is
        // present, since the card may be built with a null item.
        shareButton.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> mode.getValue() == EditingMode.EDIT && item.getValue() != null &&
                        item.getValue().getType() == BlockType.Note,
                mode,
                item,
                item.getValue() != null ? item.getValue().typeProperty() : item
                ));
        // Uses the same condition as the visibility binding, so a hidden share button also gives
        // up its space in the title row.
        shareButton.managedProperty().bind(Bindings.createBooleanBinding(
                () -> mode.getValue() == EditingMode.EDIT && item.getValue() != null &&
                        item.getValue().getType() == BlockType.Note,
                mode,
                item,
                item.getValue() != null ? item.getValue().typeProperty() : item
        ));
        shareButton.setOnMouseEntered(event -> showSharePopup());

        deleteButton.setOnAction(event -> deleteItem());
    }

    /**
     * Fires the event from the card with its block, which is null if none was given. Removing the
     * card or the block is left to the handlers.
     */
    private void deleteItem() {
        this.fireEvent(new BlockItemDeleteEvent(getItem()));
    }

    private void loadItem() {
        // Without a block nothing is bound or copied, so the labels and fields stay empty.
        if (item.getValue() == null) return;

        // Two-way bindings keep the labels showing the block's title and description. Text set on
        // the labels, as commit does, is written back into the block. The text areas below only
        // get a one-time copy.
        title.textProperty().bindBidirectional(item.getValue().titleProperty());
        description.textProperty().bindBidirectional(item.getValue().descriptionProperty());

        titleField.setText(item.getValue().getTitle());
        descriptionField.setText(item.getValue().getDescription());

        shareButton.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> mode.getValue() == EditingMode.EDIT && item.getValue() != null &&
                        item.getValue().getType() == BlockType.Note,
                mode,
                item,
                item.getValue().typeProperty()));
        shareButton.managedProperty().bind(Bindings.createBooleanBinding(
                () -> mode.getValue() == EditingMode.EDIT && item.getValue() != null &&
                        item.getValue().getType() == BlockType.Note,
                mode,
                item,
                item.getValue().typeProperty()));
    }

    /**
     * The three drag hooks attach to press, drag and release on the drag handle only. Each call
     * replaces the handler from the previous call, since each setOnMouse property holds one
     * handler.
     */
    public void setOnItemDragEntered(EventHandler<? super MouseEvent> handler) {
        dragIcon.setOnMousePressed(handler);
    }

    public void setOnItemDragged(EventHandler<? super MouseEvent> handler) {
        dragIcon.setOnMouseDragged(handler);
    }

    public void setOnItemDragExited(EventHandler<? super MouseEvent> handler) {
        dragIcon.setOnMouseReleased(handler);
    }

    // Work.
    public void commit() {
        // Setting the labels writes the text into the block through loadItem's two-way bindings;
        // with no block, only the labels change. The mode is left as it is.
        title.setText(titleField.getText());
        description.setText(descriptionField.getText());
    }

    /**
     * addEventHandler adds a new handler on every call rather than replacing the earlier one.
     */
    public final void setOnItemDeleted(EventHandler<? super BlockItemDeleteEvent> value) {
        addEventHandler(BlockItemDeleteEvent.BLOCK_ITEM_DELETE_EVENT_TYPE, value);
    }

    /**
     * Runs when the pointer hovers the share button. The popup is built on first use and reused
     * afterwards. The card must be in a scene with a window at that moment, because
     * getScene().getWindow() is dereferenced.
     */
    private void showSharePopup() {
        if (sharePopup == null) {
            sharePopup = new SharePopup(shareButton, this);
        }

        sharePopup.show(getScene().getWindow());
    }

    /**
     * Copies the event type, character, text, key code and the Shift, Alt and Meta flags, forcing
     * Control to false. Source and target are set when fireEvent dispatches the copy.
     */
    private KeyEvent recodeWithoutControlDown(KeyEvent event) {
        return new KeyEvent(
                event.getEventType(),
                event.getCharacter(),
                event.getText(),
                event.getCode(),
                event.isShiftDown(),
                false, // Don't allow ControlDown.
                event.isAltDown(),
                event.isMetaDown());
    }

    public void forceFocus() {
        titleField.requestFocus();
    }

    // Helper classes.
    private static class SharePopup extends Popup {

        // Properties.
        private final double width = 125;

        /**
         * The share button anchors the popup, supplies one of the two hover states the popup
         * watches, and is the source of every event the popup fires. item is the card those events
         * carry.
         */
        private final MFXButton parent;
        private final BlockItem item;

        // Containers.
        private VBox content;

        // Listener manager.
        private final WeakListenerManager listenerManager = new WeakListenerManager();

        // C-tor.
        public SharePopup(MFXButton parent, BlockItem item) {
            this.parent = parent;
            this.item = item;

            buildUserInterface();

            initializeEvents();
        }

        // Initialization.
        private void buildUserInterface() {
            content = new VBox();
            content.setFillWidth(true);
            // Fixed at 125, the same value as the width field that show subtracts to right-align
            // the popup; change them together.
            content.setMinWidth(125);
            content.setMaxWidth(125);
            content.getStylesheets().add(Objects.requireNonNull(getClass().getResource("BlockItem.css")).toExternalForm());
            content.getStyleClass().add("share-pane");

            JFXDepthManager.pop(content);

            MFXButton briefButton = new MFXButton("Краткая");
            // Each action fires its event from the share button, so the event bubbles through the
            // card and its ancestors, and then hides the popup. These first two request the
            // BriefGoal or ArchitecturalGoal type.
            briefButton.setOnAction(event -> {
                parent.fireEvent(new BlockItemChangeTypeEvent(item, BlockType.BriefGoal));
                hide();
            });
            briefButton.setMaxWidth(Double.MAX_VALUE);

            MFXButton architecturalButton = new MFXButton("Архитектурная");
            architecturalButton.setOnAction(event -> {
                parent.fireEvent(new BlockItemChangeTypeEvent(item, BlockType.ArchitecturalGoal));
                hide();
            });
            architecturalButton.setMaxWidth(Double.MAX_VALUE);

            MFXButton todayButton = new MFXButton("Задача на сегодня");
            todayButton.setOnAction(event -> {
                // The today button passes true, and the week button below passes false.
                parent.fireEvent(new BlockItemCreateObjectiveEvent(item, true));
                hide();
            });
            todayButton.setMaxWidth(Double.MAX_VALUE);

            MFXButton weekButton = new MFXButton("Задача на неделю");
            weekButton.setOnAction(event -> {
                parent.fireEvent(new BlockItemCreateObjectiveEvent(item, false));
                hide();
            });
            weekButton.setMaxWidth(Double.MAX_VALUE);

            MFXButton orderButton = new MFXButton("Приказ");
            orderButton.setOnAction(event -> {
                parent.fireEvent(new BlockItemCreateOrderEvent(item));
                hide();
            });
            orderButton.setMaxWidth(Double.MAX_VALUE);

            MFXButton messageButton = new MFXButton("Послание");
            messageButton.setOnAction(event -> {
                parent.fireEvent(new BlockItemSendMessageEvent(item));
                hide();
            });
            messageButton.setMaxWidth(Double.MAX_VALUE);

            content.getChildren().addAll(
                    briefButton,
                    architecturalButton,
                    todayButton,
                    weekButton,
                    orderButton,
                    messageButton
            );

            this.getContent().add(content);
        }

        private void initializeEvents() {
            // Hover changes on the button and on the content run the same check, so the popup
            // stays open while the pointer crosses from the button onto it.
            listenerManager.addInvalidationListener(
                    parent.hoverProperty(),
                    obs -> hidePopup());

            listenerManager.addInvalidationListener(
                    content.hoverProperty(),
                    obs -> hidePopup());
        }

        private void hidePopup() {
            // Example: leaving the button fires its listener, but if the pointer is already over
            // the popup, content.isHover() is true and the popup stays open.
            if (!parent.isHover() && !content.isHover()) hide();
        }

        // Work.
        @Override
        public void show(Window window) {
            Bounds parentInScene = parent.localToScreen(parent.getBoundsInLocal());

            // Positions are in screen coordinates: the right edges line up, and the top sits 5
            // pixels above the button's bottom. Example: a button ending at x 400, y 300 puts the
            // popup at 275, 295, overlapping the button by 5 pixels.
            super.show(
                    window,
                    parentInScene.getMaxX() - width,
                    parentInScene.getMaxY() - 5);

            content.requestFocus();
        }
    }
}
