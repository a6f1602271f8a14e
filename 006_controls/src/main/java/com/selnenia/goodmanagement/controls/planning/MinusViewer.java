/*
 * Shows and edits a list of minuses (short text descriptions) along with named areas that group
 * some of them, switching between a read-only summary and an editor through the mode property. The
 * areas and minuses properties hold the model lists. Replacing either list rebuilds its editor
 * nodes and the summary, while edits made through the UI change the current lists in place and
 * rebuild the summary by hand. In the editor a top-level minus card can be dragged, through a
 * popup that follows the cursor, onto an area in the right-hand column, which moves its model into
 * that area. Double-clicking an area swaps the editor rows for a folder view of its minuses, where
 * each one can be deleted or returned to the general list. The nested item classes call back into
 * the viewer's private methods for every change, so model lists, editor nodes and counters stay in
 * step only through those methods.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.selnenia.goodmanagement.classes.models.planning.AreaViewModel;
import com.selnenia.goodmanagement.classes.models.planning.MinusViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Popup;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class MinusViewer extends StackPane {
    /**
     * Starts in VIEW; initializeEvents binds which of the two stacked top-level boxes is shown to
     * this value.
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    /**
     * The listener on this property fires only when the whole list is replaced, not when areas are
     * added to or removed from it, so in-place edits must update the area cards themselves.
     */
    private final Property<ObservableList<AreaViewModel>> areas =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Top-level minuses that belong to no area. The initial empty list set here never reaches
     * updateMinuses, because the listener is registered later in initializeEvents.
     */
    private final Property<ObservableList<MinusViewModel>> minuses =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Title of the folder view; loadArea sets it to the opened area's name.
     */
    private Label folderNameLabel;
    /**
     * The three rows of the editor are the input row, the minuses-and-areas row and the folder
     * view. loadArea and closeArea switch between the first two rows and the third.
     */
    private HBox editEnterBox;
    private HBox editContainerBox;
    private HBox editFolderBox;
    private VBox viewBox;
    private VBox editableBox;
    private VBox areasContainer;
    /**
     * Editor cards for the top-level minuses; each mutating method keeps its children in step with
     * the minuses list by hand.
     */
    private FlowPane minusesContainer;
    /**
     * Cards of the area currently open in the folder view; loadArea refills it each time.
     */
    private FlowPane folderMinusesContainer;
    private TextField areaName;
    private TextField minusName;
    /**
     * Carries the card being dragged so it can float above the window and follow the cursor.
     */
    private final Popup draggedItem = new Popup();
    /**
     * Registers the two property listeners set up in initializeEvents.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }

    public Property<ObservableList<AreaViewModel>> areasProperty() {
        return areas;
    }

    public ObservableList<AreaViewModel> getAreas() {
        return areas.getValue();
    }

    public void setAreas(ObservableList<AreaViewModel> value) {
        areasProperty().setValue(value);
    }

    public Property<ObservableList<MinusViewModel>> minusesProperty() {
        return minuses;
    }

    public ObservableList<MinusViewModel> getMinuses() {
        return minuses.getValue();
    }

    public void setMinuses(ObservableList<MinusViewModel> value) {
        minusesProperty().setValue(value);
    }

    public MinusViewer() {
        initialize();
        buildUserInterface();
        // Must run last, because it binds and listens on the boxes that buildUserInterface
        // creates.
        initializeEvents();
    }

    private void initialize() {
        // Loads IdeaViewer.css from this class's package; requireNonNull makes construction fail
        // with a NullPointerException if the resource is absent.
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("IdeaViewer.css")).toExternalForm());
    }

    private void buildUserInterface() {
        viewBox = buildViewBox();
        editableBox = buildEditableBox();
        // Both boxes are stacked, and the mode bindings make only one of them visible and managed
        // at a time.
        getChildren().addAll(viewBox,editableBox);
    }

    /**
     * Starts empty; updateView refills it whenever the data changes.
     */
    private VBox buildViewBox() {
        var result = new VBox();
        return result;
    }

    private VBox buildEditableBox() {
        var result = new VBox();

        editEnterBox = buildEditEnterBox();
        editContainerBox = buildEditContainerBox();
        editFolderBox = buildEditFolderBox();
        // editFolderBox starts hidden and unmanaged, so at first only the input row and the two
        // lists take space.
        result.getChildren().addAll(editEnterBox,editContainerBox,editFolderBox);

        return result;
    }

    private HBox buildEditEnterBox() {
        var editBox = new HBox();

        minusName = new TextField();
        minusName.getStyleClass().add("default-font-text");
        minusName.setPromptText("Описание минуса");
        // The description field takes all leftover width, while the area field below is held at
        // 280 px.
        HBox.setHgrow(minusName, Priority.ALWAYS);

        var addIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
        addIcon.setIconSize(18);
        addIcon.setFill(Theme.TEXT_MEDIUM());
        MFXButton addButton = new MFXButton();
        addButton.setGraphic(addIcon);
        addButton.setTooltip(new Tooltip("Добавить минус"));
        addButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Both buttons ignore blank input; see addMinus and addArea.
        addButton.setOnAction(event -> addMinus());

        var addAreaIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
        addAreaIcon.setIconSize(18);
        addAreaIcon.setFill(Theme.TEXT_MEDIUM());
        MFXButton addAreaButton = new MFXButton();
        addAreaButton.setGraphic(addAreaIcon);
        addAreaButton.setTooltip(new Tooltip("Добавить область"));
        addAreaButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        addAreaButton.setOnAction(event -> addArea());

        areaName = new TextField();
        areaName.getStyleClass().add("default-font-text");
        areaName.setMinWidth(280);
        areaName.setPrefWidth(280);
        areaName.setPromptText("Область минусов");

        editBox.getChildren().addAll(minusName,addButton,areaName, addAreaButton);

        return editBox;
    }

    private HBox buildEditContainerBox() {
        var viewBox = new HBox();

        // The left pane grows with the window and wraps minus cards. The right pane is a fixed 305
        // px column of areas, which is also the drop target for dragged cards.
        var minusPane = new MFXScrollPane();
        minusPane.setFitToWidth(true);
        minusesContainer = new FlowPane();
        minusesContainer.setHgap(5);
        minusesContainer.setVgap(5);
        minusPane.setContent(minusesContainer);
        HBox.setHgrow(minusPane,Priority.ALWAYS);

        var areaPane = new MFXScrollPane();
        areaPane.setMinWidth(305);
        areaPane.setPrefWidth(305);
        areaPane.setFitToWidth(true);
        areasContainer = new VBox();
        areasContainer.setFillWidth(true);
        areasContainer.setSpacing(5);
        areaPane.setContent(areasContainer);

        viewBox.getChildren().addAll(minusPane,areaPane);

        return viewBox;
    }

    private HBox buildEditFolderBox() {
        var result = new HBox();
        // Stays hidden and unmanaged until loadArea shows it, so it takes no space in the editor's
        // VBox.
        result.setVisible(false);
        result.setManaged(false);
        var headerBox = new HBox();
        headerBox.setAlignment(Pos.CENTER_LEFT);

        var returnIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_BACK);
        returnIcon.setFill(Theme.TEXT_MEDIUM());
        returnIcon.setIconSize(18);

        MFXButton returnButton = new MFXButton();
        returnButton.setGraphic(returnIcon);
        returnButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        returnButton.setOnAction(event -> closeArea());

        folderNameLabel = new Label();
        folderNameLabel.getStyleClass().setAll("editing-title-label");

        headerBox.getChildren().addAll(returnButton,folderNameLabel);

        // Folder cards get no drag handlers, so they can't be dragged from here.
        folderMinusesContainer = new FlowPane();
        VBox.setVgrow(folderMinusesContainer, Priority.ALWAYS);

        var content = new VBox(headerBox,folderMinusesContainer);

        result.getChildren().add(content);

        return result;
    }

    private void initializeEvents() {
        // Replacing either list rebuilds its editor nodes and the summary. A null list only clears
        // the editor nodes.
        listenerManager.addChangeListener(areas,(obs,ov,nv) -> updateAreas(nv));
        listenerManager.addChangeListener(minuses,(obs,ov,nv) -> updateMinuses(nv));
        // visible and managed are both bound, so the hidden box also gives up its layout space.
        // When mode is VIEW only viewBox shows, and when it is EDIT only editableBox shows.
        viewBox.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                mode.getValue() == EditingMode.VIEW,mode));
        viewBox.managedProperty().bind(Bindings.createBooleanBinding(() ->
                mode.getValue() == EditingMode.VIEW,mode));
        editableBox.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                mode.getValue() == EditingMode.EDIT,mode));
        editableBox.managedProperty().bind(Bindings.createBooleanBinding(() ->
                mode.getValue() == EditingMode.EDIT,mode));
    }

    /**
     * Rebuilds the read-only summary from scratch. It adds an "Общие" section for the top-level
     * minuses, then one section for each area that has at least one minus, each a title label
     * followed by a padded column of descriptions. Empty sections are left out entirely, so with
     * no minuses anywhere the box stays empty.
     */
    private void updateView() {
        viewBox.getChildren().clear();
        // The minuses list is expected to be non-null here; only areas is checked for null.
        if (minuses.getValue().size() > 0) {
            var label = new Label("Общие");
            label.getStyleClass().add("view-area-title");
            viewBox.getChildren().add(label);

            var itemsBox = new VBox();
            // The 20 px bottom padding separates each section from the next title.
            itemsBox.setPadding(new Insets(0,0,20,0));
            for (var minus : minuses.getValue()) {
                var minusDescription = new Label(minus.getDescription());
                minusDescription.getStyleClass().add("default-font-text");
                itemsBox.getChildren().add(minusDescription);
            }

            viewBox.getChildren().add(itemsBox);
        }

        if (areas.getValue() != null) {
            for (var area : areas.getValue()) {
                if (area.getMinuses().size() > 0) {
                    var areaLabelName = new Label(area.getName());
                    areaLabelName.getStyleClass().add("view-area-title");
                    viewBox.getChildren().add(areaLabelName);

                    var listBox = new VBox();
                    listBox.setPadding(new Insets(0,0,20,0));
                    for (var minus : area.getMinuses()) {
                        var minusDescription = new Label(minus.getDescription());
                        minusDescription.getStyleClass().add("default-font-text");
                        listBox.getChildren().add(minusDescription);
                    }

                    viewBox.getChildren().add(listBox);
                }
            }
        }
    }

    private void updateAreas(List<AreaViewModel> areas) {
        areasContainer.getChildren().clear();
        // The column is cleared before this check, so setting a null list empties it.
        if (areas == null)
            return;

        for (var area : areas) {
            var item = new AreaItem(this,area);
            // Only a primary-button double click opens the area; single clicks and other buttons
            // do nothing.
            item.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && event.getButton() == MouseButton.PRIMARY) {
                    loadArea(item);
                }
            });
            areasContainer.getChildren().add(item);
        }

        // This is not reached for a null list, so in that case the summary keeps its previous
        // content.
        updateView();
    }

    private void updateMinuses(List<MinusViewModel> minuses) {
        minusesContainer.getChildren().clear();
        if (minuses == null)
            return;

        // Each card gets the same three drag handlers as the cards that addMinus creates.
        for (var minus : minuses) {
            var item = new MinusItem(this,minus);
            item.setOnMousePressed(event -> dragStart(item,event));
            item.setOnMouseDragged(event -> drag(item,event));
            item.setOnMouseReleased(event -> dragExit(item,event));
            minusesContainer.getChildren().add(item);
        }

        updateView();
    }

    /**
     * Creates a model from the description field, adds its card and its model to the top-level
     * lists, and refreshes the summary. Whitespace-only text is ignored and stays in the field.
     */
    private void addMinus() {
        if (minusName.getText().isBlank())
            return;

        var viewModel = new MinusViewModel();
        viewModel.setDescription(minusName.getText());
        var item = new MinusItem(this,viewModel);
        item.setOnMousePressed(event -> dragStart(item,event));
        item.setOnMouseDragged(event -> drag(item,event));
        item.setOnMouseReleased(event -> dragExit(item,event));
        // The card and the model are appended separately, because the property listener won't
        // fire: the list itself is not replaced.
        minusesContainer.getChildren().add(item);
        minuses.getValue().add(viewModel);

        updateView();

        // The field is cleared only after a successful add.
        minusName.setText("");
    }

    /**
     * Deletes a top-level minus: its model leaves the minuses list and its card leaves the editor.
     */
    private void deleteMinus(MinusItem item) {
        minuses.getValue().remove(item.getItem());
        minusesContainer.getChildren().remove(item);

        updateView();
    }

    /**
     * Deletes a minus from inside the opened area. The area's counter label is not bound, so it is
     * refreshed here.
     */
    private void deleteMinus(MinusItem item, AreaItem area) {
        area.getItem().getMinuses().remove(item.getItem());
        folderMinusesContainer.getChildren().remove(item);
        area.updateCounter();

        updateView();
    }

    /**
     * Moves a minus from an area back to the top-level list. updateMinuses rebuilds every
     * top-level card, which gives the returned model a fresh card with drag handlers and no area.
     * The old folder card is removed from the folder view last.
     */
    private void removeFromArea(MinusItem item, AreaItem area) {
        area.getItem().getMinuses().remove(item.getItem());
        area.updateCounter();

        minuses.getValue().add(item.getItem());
        updateMinuses(minuses.getValue());

        updateView();

        folderMinusesContainer.getChildren().remove(item);
    }

    /**
     * Works like addMinus, but for areas: blank names are ignored, the new card gets the
     * double-click handler, and the name field is cleared afterwards.
     */
    private void addArea() {
        if (areaName.getText().isBlank())
            return;

        var viewModel = new AreaViewModel();
        viewModel.setName(areaName.getText());
        var item = new AreaItem(this,viewModel);
        item.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2 && event.getButton() == MouseButton.PRIMARY) {
                loadArea(item);
            }
        });
        areasContainer.getChildren().add(item);
        areas.getValue().add(viewModel);

        updateView();

        areaName.setText("");
    }

    /**
     * Deleting an area also drops its minuses; they are not moved back to the top-level list.
     */
    private void deleteArea(AreaItem item) {
        areas.getValue().remove(item.getItem());
        areasContainer.getChildren().remove(item);

        updateView();
    }

    /**
     * Opens an area in the folder view. Its name becomes the title and its minuses are shown as
     * cards linked to it. The input and list rows are hidden and unmanaged while the folder row is
     * shown.
     */
    private void loadArea(AreaItem item) {
        folderNameLabel.setText(item.getItem().getName());

        folderMinusesContainer.getChildren().clear();
        for (var minus : item.getItem().getMinuses()) {
            // Passing the area makes this a folder card: its return button shows, and its delete
            // goes to the area's list.
            var minusItem = new MinusItem(this,minus,item);
            folderMinusesContainer.getChildren().add(minusItem);
        }

        editEnterBox.setVisible(false);
        editEnterBox.setManaged(false);
        editContainerBox.setVisible(false);
        editContainerBox.setManaged(false);
        editFolderBox.setVisible(true);
        editFolderBox.setManaged(true);
    }

    /**
     * Reverses the row switch done in loadArea. The folder cards stay in place until the next
     * loadArea clears them.
     */
    private void closeArea() {
        editEnterBox.setVisible(true);
        editEnterBox.setManaged(true);
        editContainerBox.setVisible(true);
        editContainerBox.setManaged(true);
        editFolderBox.setVisible(false);
        editFolderBox.setManaged(false);
    }

    /**
     * Handles a mouse press on a top-level card: it switches the scene cursor to a closed hand and
     * lifts the card into the popup at the cursor.
     */
    private void dragStart(MinusItem item, MouseEvent event) {
        getScene().setCursor(Cursor.CLOSED_HAND);

        // A card left in the popup by an earlier drag is put back in the list first.
        if (draggedItem.getContent().size() > 0)
            releaseDraggedItem();

        // The item is moved into a popup that follows the cursor while dragging
        item.setLayoutX(0);
        // The card is reset to the popup's origin, because its old position in the FlowPane would
        // otherwise offset it inside the popup.
        item.setLayoutY(0);
        // Fixes the current width so the card keeps its size outside the FlowPane;
        // releaseDraggedItem lifts this cap.
        item.setMaxWidth(item.getWidth());
        // A JavaFX node has a single parent, so adding the card here also removes it from
        // minusesContainer.
        draggedItem.getContent().add(item);
        // The 15 px offset puts the cursor inside the card's top-left corner: with the cursor at
        // screen (400, 300), the popup is anchored at (385, 285).
        draggedItem.show(getScene().getWindow(),
                event.getScreenX() - 15,
                event.getScreenY() - 15);
    }

    private void drag(MinusItem item, MouseEvent event) {
        // Uses the same 15 px offset as dragStart, so the card keeps its place under the cursor.
        draggedItem.setAnchorX(event.getScreenX() - 15);
        draggedItem.setAnchorY(event.getScreenY() - 15);
    }

    /**
     * On release, restores the default cursor. A drop inside the areas column goes to
     * sendToFolder; anywhere else, the card is put back at the end of the top-level list.
     */
    private void dragExit(MinusItem item, MouseEvent event) {
        getScene().setCursor(Cursor.DEFAULT);

        // screenToLocal converts the release point into areasContainer's coordinates before the
        // bounds test.
        if (areasContainer.contains(areasContainer.screenToLocal(event.getScreenX(),event.getScreenY())))
            sendToFolder(item, event);
        else
            minusesContainer.getChildren().add(item);
    }

    // Returns the index of the child under the cursor, or the child count if there is none
    private int detectItemIndex(VBox parent,MouseEvent event) {
        // Walks the children in order, and the first one whose bounds hold the point wins. With
        // three areas and the point over the second, the loop stops at 1; with the point in the
        // gap below the last, it ends at 3.
        int index = 0;
        for (var child : parent.getChildren()) {
            if (child.contains(child.screenToLocal(event.getScreenX(),event.getScreenY())))
                break;
            index++;
        }

        return index;
    }

    /**
     * Completes a drop over the areas column. If an area card is under the cursor, the minus model
     * moves from the top-level list to that area, and the card is dropped along with the popup
     * content. Otherwise, for example when the card is released in a gap or below the last area,
     * the card returns to the end of the top-level list. In both cases the popup is hidden.
     */
    private void sendToFolder(MinusItem item, MouseEvent event) {
        int index = detectItemIndex(areasContainer,event);
        if (index < areasContainer.getChildren().size()) {
            minuses.getValue().remove(item.getItem());
            // The cast holds because areasContainer only ever receives AreaItem nodes, from
            // updateAreas and addArea.
            var area = (AreaItem)areasContainer.getChildren().get(index);
            area.getItem().getMinuses().add(item.getItem());
            area.updateCounter();

            // The card is not reused; loadArea builds new cards for the area's minuses when it is
            // opened.
            draggedItem.getContent().clear();
        } else {
            minusesContainer.getChildren().add(item);
        }

        updateView();

        draggedItem.hide();
    }

    /**
     * Hides the popup and returns its first node to the end of the top-level list with its width
     * cap removed. The caller has already checked that the popup is not empty.
     */
    private void releaseDraggedItem() {
        draggedItem.hide();
        var item = (MinusItem)draggedItem.getContent().get(0);
        item.setMaxWidth(Double.MAX_VALUE);
        minusesContainer.getChildren().add(item);
    }

    /**
     * Editor card for one minus, with its description, a return-to-general button and a delete
     * button. The area property is null for cards in the top-level list and holds the owning area
     * card for folder cards. That value decides whether the return button shows and where delete
     * sends the request.
     */
    private static class MinusItem extends StackPane {
        private final MinusViewer parentViewer;
        private final MinusViewModel item;
        private final Property<AreaItem> area = new SimpleObjectProperty<>(null);

        /**
         * Builds a card for the top-level list, with no area.
         */
        public MinusItem(MinusViewer parent, MinusViewModel item) {
            this.item = item;
            this.parentViewer = parent;

            initialize();
            buildUserInterface();
        }

        private void initialize() {
            getStylesheets().add(Objects.requireNonNull(this.getClass()
                            .getResource("IdeaViewer.css"))
                    .toExternalForm());
        }

        /**
         * Builds a folder card. Unlike the other constructor, it doesn't load the stylesheet
         * itself.
         */
        public MinusItem(MinusViewer parent,MinusViewModel item,AreaItem area) {
            this.item = item;
            this.parentViewer = parent;
            this.area.setValue(area);

            buildUserInterface();
        }

        private void buildUserInterface() {
            var container = new HBox();
            container.setPadding(new Insets(0,5,0,0));
            container.setFillHeight(true);
            container.getStyleClass().add("minus-item-pane");

            var descriptionLabel = new Label();
            descriptionLabel.setWrapText(true);
            descriptionLabel.getStyleClass().setAll("minus-name-label");
            // Bound both ways to the model, so the card shows changes made to the description
            // elsewhere.
            descriptionLabel.textProperty().bindBidirectional(item.descriptionProperty());

            var emptyPane = new Pane();
            HBox.setHgrow(emptyPane,Priority.ALWAYS);

            var upIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_UPWARD);
            upIcon.setFill(Theme.TEXT_MEDIUM());
            upIcon.setIconSize(18);

            var upButton = new MFXButton();
            upButton.setTooltip(new Tooltip("Вернуть в общую область"));
            upButton.setPadding(new Insets(0));
            upButton.setGraphic(upIcon);
            upButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            // The return button appears only on folder cards. managed follows visible, so
            // top-level cards leave no gap for it.
            upButton.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                    area.getValue() != null, area));
            upButton.managedProperty().bind(upButton.visibleProperty());
            upButton.setOnAction(event -> removeFromArea());

            var deleteIcon = new IconNode(GoogleMaterialDesignIcons.DELETE);
            deleteIcon.setFill(Color.web("#FF0000"));
            deleteIcon.setIconSize(18);

            var delete = new MFXButton();
            delete.setTooltip(new Tooltip("Удалить минус"));
            delete.setPadding(new Insets(0));
            delete.setGraphic(deleteIcon);
            delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            delete.setOnAction(event -> deleteItem());

            container.getChildren().addAll(descriptionLabel,emptyPane,upButton,delete);

            getChildren().add(container);
        }

        /**
         * Picks the viewer method according to where the card lives.
         */
        private void deleteItem() {
            if (area.getValue() == null)
                parentViewer.deleteMinus(this);
            else
                parentViewer.deleteMinus(this,area.getValue());
        }

        private void removeFromArea() {
            parentViewer.removeFromArea(this,area.getValue());
        }

        public MinusViewModel getItem() {
            return item;
        }
    }

    /**
     * Row in the areas column that shows the count of the area's minuses, its name and a delete
     * button.
     */
    private static class AreaItem extends StackPane {
        private Label counter;
        private final MinusViewer parentViewer;
        private final AreaViewModel item;

        public AreaItem(MinusViewer parent,AreaViewModel item) {
            this.item = item;
            this.parentViewer = parent;

            initialize();
            buildUserInterface();
        }

        private void initialize() {
            getStylesheets().add(Objects.requireNonNull(this.getClass()
                            .getResource("IdeaViewer.css"))
                    .toExternalForm());
        }

        private void buildUserInterface() {
            var container = new HBox();
            container.setFillHeight(true);
            container.getStyleClass().add("area-item-pane");

            counter = new Label();
            counter.getStyleClass().setAll("area-counter-label");
            // Set once here, so updateCounter must be called after each change to the area's
            // minuses, for example from 2 to 3 after a drop.
            counter.setText(String.valueOf(item.getMinuses().size()));

            var name = new Label();
            name.getStyleClass().setAll("area-name-label");
            // The name is set once, not bound, so later changes to the model's name don't show
            // here.
            name.setText(item.getName());

            var emptyPane = new Pane();
            HBox.setHgrow(emptyPane,Priority.ALWAYS);

            var deleteIcon = new IconNode(GoogleMaterialDesignIcons.DELETE);
            deleteIcon.setFill(Color.web("#FF0000"));
            deleteIcon.setIconSize(18);

            var delete = new MFXButton();
            delete.setTooltip(new Tooltip("Удалить область"));
            delete.setGraphic(deleteIcon);
            delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            // The delete button shows only while the pointer is over the row. managed is not
            // bound, so its space stays reserved.
            delete.visibleProperty().bind(container.hoverProperty());
            delete.setOnAction(event -> deleteItem());

            container.getChildren().addAll(counter,name,emptyPane,delete);

            getChildren().add(container);
        }

        private void deleteItem() {
            parentViewer.deleteArea(this);
        }

        public AreaViewModel getItem() {
            return item;
        }

        /**
         * Reads the size again from the area's current list.
         */
        public void updateCounter() {
            counter.setText(String.valueOf(item.getMinuses().size()));
        }
    }
}
