/*
 * Builds the assistant's main chat page: a shadowed header pinned to the top, laid over a body
 * that holds a twelve-by-twelve grid and a fixed-height document editor. The grid's upper half
 * shows a greeting bubble and its lower half a wrapping row of link buttons. Each link calls a
 * navigation method on the owning assistant and can be reordered by drag and drop. The header's
 * back button and the editor take their state from bindings to the assistant, so the assistant
 * must be stored before any content is built. Documents finished in the editor leave this page as
 * an AssistantChatSendDocumentEvent fired on it.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.chat;

import com.selnenia.goodmanagement.api.requests.communication.SaveDocumentRequest;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.assistant.GMAssistantEditor;
import com.selnenia.goodmanagement.controls.events.AssistantChatSendDocumentEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaOrderChangedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchemaItem;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class GMAssistantChat extends StackPane {

    private final String STYLE_CLASS = "gm-assistant-chat";

    private final String STYLESHEET = ResourceManager.load("css/GMAssistantChat.css");

    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();   // reference to the assistant

    /**
     * Holds the link buttons with 10-pixel horizontal and vertical gaps; its wrap width later
     * follows the grid's width.
     */
    private final FlowPane linksPane = new FlowPane(Orientation.HORIZONTAL, 10, 10);

    private final GridPane chatPane = new GridPane();

    /**
     * Set while the constructor builds the body, and read afterwards by the send action and by
     * clearEditor.
     */
    private GMAssistantEditor editor;

    // for drag&drop
    private final String TAB_DRAG_KEY = "gm-assistant-chat-item";

    /**
     * Create a component that represents the main page of the assistant.
     * @param assistant a parent
     */
    public GMAssistantChat(GMAssistant assistant) {
        // Must run before createContent, because createHeader and createEditor call getAssistant()
        // to bind to it; building first would bind against null.
        this.assistant.setValue(assistant);

        initialize();

        StackPane content = createContent();

        addListeners();

        getChildren().add(content);

    }

    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);
    }

    private StackPane createContent() {
        var result = new StackPane();

        // The body is added first and the header second, so the header is painted on top where the
        // two overlap.
        result.getChildren().addAll(createBody(), createHeader());

        return result;
    }

    private HBox createHeader() {
        var header = new HBox(10.0);
        header.getStyleClass().add("header");
        // Equal min and max fix the header at 65 pixels; with the body's 50-pixel top margin, the
        // header covers the body's top 15 pixels.
        header.setMinHeight(65.0);
        header.setMaxHeight(65.0);
        StackPane.setAlignment(header, Pos.TOP_CENTER);

        var back = IconButtonBuilder.Builder()
                .withIcon(IconCode.ARROW_BACK)
                .withSize(22.0)
                .withColor(Theme.PRIMARY_DEFAULT())
                .build();
        // The back button shows only while the assistant's history has entries; binding managed to
        // visible removes its space when hidden, so the logo moves to the left edge.
        back.visibleProperty().bind(getAssistant().historySizeProperty().greaterThan(0));
        back.managedProperty().bind(back.visibleProperty());
        back.setOnAction(event -> {
            getAssistant().goBack();
        });

        var logo = new ImageView(ResourceManager.load("images/assistant/gm_logo.png"));
        logo.setFitWidth(40.0);
        logo.setFitHeight(40.0);

        var data = new VBox();
        data.setAlignment(Pos.CENTER_LEFT);
        var headerText = new Label();
        headerText.getStyleClass().add("sub-title");
        headerText.setText("Личный помощник");

        var subHeaderText = new Label();
        subHeaderText.getStyleClass().add("title");
        subHeaderText.setText("АЛЬФИНА");

        data.getChildren().addAll(headerText, subHeaderText);

        var clipRect = new Rectangle();
        clipRect.widthProperty().bind(header.widthProperty());
        // The clip matches the header's width but reaches 20 pixels below its height, so the
        // LEVEL1 shadow shows under the bottom edge yet is cut off at the top and sides.
        clipRect.heightProperty().bind(header.heightProperty().add(20.0));

        header.setClip(clipRect);
        header.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));

        header.getChildren().addAll(back, logo, data);

        return header;
    }

    private VBox createBody() {
        var result = new VBox();
        result.getStyleClass().add("body");

        StackPane.setAlignment(result, Pos.TOP_CENTER);
        StackPane.setMargin(result, new Insets(50.0, 0.0, 0.0, 0.0));

        result.getChildren().addAll(createChat(), createEditor());

        return result;
    }

    private GridPane createChat() {
        chatPane.setMinSize(0, 0);

        // 6/6
        int gridSize = 12;

        // Each of the 12 rows and columns gets 100 / 12 ≈ 8.33 percent of the grid; children place
        // themselves by spans, six rows each for the upper and lower halves.
        for (int i = 0; i < gridSize; ++i) {
            // create grid columns
            var column = new ColumnConstraints();
            column.setFillWidth(true);
            column.setMinWidth(0.0);
            column.setPercentWidth(100.0 / gridSize);

            // create grid rows
            var row = new RowConstraints();
            row.setFillHeight(true);
            row.setMinHeight(0.0);
            row.setPercentHeight(100.0 / gridSize);

            // add data to grid
            chatPane.getRowConstraints().add(row);
            chatPane.getColumnConstraints().add(column);
        }

        chatPane.setPadding(new Insets(20.0, 0.0, 0.0, 0.0));

        // Lets the grid take all body height left over after the editor's fixed 200 pixels.
        VBox.setVgrow(chatPane, Priority.ALWAYS);

        // Add the following items to the chat:
        // - the top section of the chat with quick action options
        // - additional chat functions at the bottom of the chat window
        chatPane.getChildren().addAll(createQuickActions(), createLinks(chatPane));

        return chatPane;
    }

    private HBox createQuickActions() {
        var result = new HBox(10.0);
        result.setAlignment(Pos.CENTER_LEFT);
        result.setPadding(new Insets(20.0, 10.0, 0.0, 10.0));
        result.setMaxHeight(50.0);

        // Spans all 12 columns and rows 0 to 5; the 50-pixel max height with TOP alignment keeps
        // the greeting at the top of that upper half.
        GridPane.setColumnSpan(result, 12);
        GridPane.setRowSpan(result, 6);

        GridPane.setValignment(result, VPos.TOP);
        GridPane.setHalignment(result, HPos.LEFT);

        var assistant = new ImageView(ResourceManager.load("images/assistant/assistant_default.png"));
        assistant.setFitHeight(40.0);
        assistant.setFitWidth(40.0);
        assistant.setPreserveRatio(true);

        var messageBubble = createMessageBubble("С чем будем работать?");

        var freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        result.getChildren().addAll(assistant, messageBubble, freeSpace);

        return result;
    }

    private StackPane createMessageBubble(String message) {
        var result = new StackPane();
        result.getStyleClass().add("message-bubble");

        var content = new Label(message);
        content.getStyleClass().add("message");
        // Wrapping lets a long message grow taller instead of widening the bubble beyond its row.
        content.setWrapText(true);

        result.getChildren().add(content);

        return result;
    }

    private FlowPane createLinks(Pane parent) {
        linksPane.setAlignment(Pos.BOTTOM_CENTER);
        // The wrap length tracks the grid width minus 10, so buttons break onto new lines as the
        // page narrows.
        linksPane.prefWrapLengthProperty().bind(parent.widthProperty().subtract(10.0));

        GridPane.setMargin(linksPane, new Insets(0.0, 0.0, 20.0,0.0 ));
        GridPane.setColumnSpan(linksPane, 12);
        // Rows 6 to 11 form the lower half; with BOTTOM_CENTER alignment and the 20-pixel bottom
        // margin, the buttons gather just above the editor.
        GridPane.setRowIndex(linksPane, 6);
        GridPane.setRowSpan(linksPane, 6);

        linksPane.getChildren().add(createLink("РАБОЧИЙ ПЛАН", IconCode.TASK, event -> {
            getAssistant().openWorkingPlan();
        }));
        linksPane.getChildren().add(createLink("ЦЕЛИ", IconCode.STAR, event -> {
            getAssistant().openGoals();
        }));
        linksPane.getChildren().add(createLink("ПОЛИТИКА", IconCode.LIST, event -> {
            getAssistant().openPolicy();
        }));
        linksPane.getChildren().add(createLink("ПРИКАЗЫ", IconCode.WORK, event -> {
            getAssistant().openOrders();
        }));
        linksPane.getChildren().add(createLink("СТРАТЕГИЯ", IconCode.GROUP_WORK, event -> {
            getAssistant().openStrategy();
        }));

        linksPane.getChildren().add(createLink("ДРУГОЕ", IconCode.MORE, event -> {

        }));

        return linksPane;
    }

    private GMAssistantChatLink createLink(String name, IconCode iconCode, EventHandler<ActionEvent> action) {
        var result = new GMAssistantChatLink(name);
        result.getStyleClass().add("link-button");
        result.setOnAction(action);
        // Each link gets drag handlers, so dropping one link on another changes its place in the
        // flow pane.
        makeDraggable(result);    // add drag & drop functionality

        var icon = new MaterialIcon(iconCode);
        icon.setFill(Color.web("#FFFFFF"));
        icon.setIconSize(22.0);
        result.setGraphic(icon);
        result.setContentDisplay(ContentDisplay.LEFT);
        result.setGraphicTextGap(10.0);

        return result;
    }

    private GMAssistantEditor createEditor() {
        editor = new GMAssistantEditor();
        // Sends only when the editor reports a document ready; otherwise the action does nothing.
        // The event is fired on this page with it as source, so handlers here or on ancestors
        // receive the built request.
        editor.setAction(() -> {
            // If a document can be generated and ready, then send it to the assistant
            if (editor.IsNewDocumentAvailableForCreation()) {
                SaveDocumentRequest request = editor.buildNewDocument();

                AssistantChatSendDocumentEvent event = new AssistantChatSendDocumentEvent(this, request);
                fireEvent(event);
            }
        });

        // Binding keeps the editor's terminal lists following the assistant's properties without
        // copying them.
        editor.userTerminalsProperty().bind(getAssistant().userTerminalsProperty());
        editor.recipientTerminalsProperty().bind(getAssistant().availableRecipientsProperty());
        editor.setMinHeight(200.0);
        editor.setMaxHeight(200.0);

        return editor;
    }

    private void addListeners() {

    }

    private void makeDraggable(MFXButton item) {

        item.setOnDragOver(event -> {
            Dragboard dragboard = event.getDragboard();
            // Only marked drags are accepted as MOVE and consumed; other drag-over events stay
            // unconsumed and keep travelling up the scene graph.
            if (dragboard.hasString() && TAB_DRAG_KEY.equals(dragboard.getString())) {
                event.acceptTransferModes(TransferMode.MOVE);

                event.consume();
            }
        });

        item.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;

            if (db.hasString()) {
                Pane parent = (Pane) item.getParent();
                Object source = event.getGestureSource();

                // Both indices are taken in the same parent: the dragged link (gesture source) and
                // the link it was dropped on.
                int sourceIndex = parent.getChildren().indexOf(source);
                int targetIndex = parent.getChildren().indexOf(item);

                List<Node> nodes = new ArrayList<>(parent.getChildren());

                // change order of the items
                if (sourceIndex < targetIndex) {
                    Collections.rotate(nodes.subList(sourceIndex, targetIndex + 1), -1);
                } else {
                    Collections.rotate(nodes.subList(targetIndex, sourceIndex + 1), 1);
                }

                // Reordering a copy and then replacing all children avoids writing into the live
                // child list, where a node would briefly appear twice, which JavaFX rejects.
                parent.getChildren().clear();
                parent.getChildren().addAll(nodes);

                // generate a new list of ID for items
                List<Integer> order = new ArrayList<>();
                for (Node child : parent.getChildren()) {
                    if (child instanceof HoldingSchemaItem) {
                        order.add(((HoldingSchemaItem) child).getItem().getId());
                    }
                }

                // call the event of changes in the order of the items
                HoldingSchemaOrderChangedEvent orderChangedEvent = new HoldingSchemaOrderChangedEvent(order);

                fireEvent(orderChangedEvent);

                success = true;
            }

            // Tells the drag source whether the drop was handled; false when the dragboard holds
            // no string.
            event.setDropCompleted(success);
            event.consume();
        });

        item.setOnDragDetected(event -> {
            // Only primary-button drags start a move; other buttons leave the event unconsumed.
            if (event.getButton() != MouseButton.PRIMARY) return;

            Dragboard dragboard = item.startDragAndDrop(TransferMode.MOVE);

            var clipboardContent = new ClipboardContent();
            clipboardContent.putString(TAB_DRAG_KEY);
            dragboard.setContent(clipboardContent);

            // A snapshot of the button becomes the drag image, so the link appears to follow the
            // pointer.
            WritableImage snapshot = item.snapshot(new SnapshotParameters(), null);
            dragboard.setDragView(snapshot);

            event.consume();
        });

        item.setOnDragDone(event -> {

        });

    }

    public void clearEditor() {
        // Delegates to the editor, which exists once the constructor has finished.
        editor.clearCommunication();
    }

    /**
     * @return assistant's reference
     */
    public GMAssistant getAssistant() {
        return assistant.get();
    }
}
