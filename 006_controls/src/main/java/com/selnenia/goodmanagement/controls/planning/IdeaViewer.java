/*
 * Displays and edits one idea as two pages stacked in a StackPane: a view page whose left column
 * of section buttons refills one scrolling container with blocks, minuses, situation or why, and
 * an edit page with a minus editor, two expanding text areas and a list of short-term goal blocks.
 * Setting the idea runs updateIdea, which unbinds the previous idea, binds the text areas to the
 * new one in both directions and rebuilds the block items sorted by order. Changing the mode
 * cross-fades the two pages with ChangeVisibilityAnimation. Blocks are reordered by lifting an
 * item into a popup when its drag is entered, moving the popup with the pointer and dropping the
 * item back into the list when the drag exits. commitChanges writes each block's list position as
 * its 1-based order, commits the items and copies minuses and areas back to the idea, while the
 * two texts already reach it through their bindings.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.dlsc.gemsfx.ExpandingTextArea;
import com.jfoenix.transitions.CachedTransition;
import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.planning.IdeaViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.util.Duration;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class IdeaViewer extends StackPane {
    /**
     * Starts in VIEW, which matches the initial page state: the view page is shown and the edit
     * page is transparent and unmanaged. The text areas' editable flags, the add button and every
     * edit-list block item are bound to it, and its change listener runs the page animation.
     * Setting the same value again fires no change, so no animation runs.
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    private final BooleanProperty maximized = new SimpleBooleanProperty(false);
    public Property<EditingMode> modeProperty() {
        return mode;
    }
    public EditingMode getMode() {return mode.getValue();}
    public void setMode(EditingMode value) {modeProperty().setValue(value);}
    public BooleanProperty maximizedProperty() {
        return maximized;
    }
    public boolean isMaximized() {return maximized.get();}
    public void setMaximized(boolean value) {maximizedProperty().setValue(value);}


    /**
     * Starts empty. Its change listener passes the old and new idea to updateIdea, which rebuilds
     * both pages. Assigning a value equal to the current one fires no change and rebuilds nothing.
     */
    private final Property<IdeaViewModel> idea =
            new SimpleObjectProperty<>(null);
    public Property<IdeaViewModel> ideaProperty() {
        return idea;
    }
    public IdeaViewModel getIdea() {return idea.getValue();}
    public void setIdea(IdeaViewModel value) {ideaProperty().setValue(value);}

    /**
     * The two pages stacked in this pane; after each mode animation finishes, only one of them is
     * visible and managed.
     */
    private StackPane editPane;
    private StackPane viewPane;
    // панель строки для редактирования задач
    private VBox editingBlocksContainer;
    /**
     * Shared output area of the view page. Each loader clears it before adding its content, so it
     * shows only the last section loaded.
     */
    private VBox viewContainer;
    // текстовые поля для редактирования описании и причины идеи
    private ExpandingTextArea situationTextArea;
    private ExpandingTextArea whyTextArea;
    // редактор мнуса
    private MinusViewer minusViewer;

    /**
     * The selected section button carries the "sections-button-selected" style class; each open
     * method leaves that class on its own button only.
     */
    private MFXButton minusButton;
    private MFXButton viewButton;
    private MFXButton situationButton;
    private MFXButton whyButton;
    // всплывающее окно с перетаскиваемым блоком
    private final Popup draggedItem = new Popup();

    /**
     * Holds the listeners this control registers on mode, on idea and on the why area's height.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * The order matters: listeners are registered last, so the panes, text areas and buttons used
     * by updateIdea and updateEditing already exist when the first change arrives.
     */
    public IdeaViewer() {
        initialize();
        buildUserInterface();
        initializeEvents();
    }

    private void initialize() {
        // requireNonNull makes a missing IdeaViewer.css beside this class fail here, at
        // construction, with a NullPointerException.
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("IdeaViewer.css")).toExternalForm());
    }
    private void buildUserInterface() {
        // создаем страницы режимов просмотра и редактирования
        viewPane = this.buildViewPane();
        // The edit page is added after the view page, so it lies above it in the stack. It starts
        // transparent, invisible and unmanaged, so until edit mode it neither draws, receives
        // mouse input nor takes layout space.
        editPane = this.buildEditPane();

        // добавляем страницы редактирования и просмотра на панель
        getChildren().addAll(viewPane, editPane);
    }

    private StackPane buildViewPane() {
        StackPane result = new StackPane();
        result.setPadding(new Insets(0, 5, 5, 0));

        // создаем кнопки для панели разделов
        VBox sectionsBox = new VBox();
        // Left column of section buttons; each button refills viewContainer through its open
        // method and marks itself as selected.
        sectionsBox.getStyleClass().setAll("sections-pane");
        // кнопка перехода к разделу краткое представление идеи
        IconNode viewIcon = new IconNode(GoogleMaterialDesignIcons.VISIBILITY);
        viewIcon.setIconSize(22);
        viewButton = new MFXButton("Просмотр");
        viewButton.getStyleClass().add("sections-button");
        viewButton.getStyleClass().add("top-section-button");
        viewButton.setGraphic(viewIcon);
        viewButton.setOnAction(event -> openViewSection());
        // Binding the icon fill to the button's text fill makes the icon follow whatever colour
        // the CSS gives the button, including the selected style.
        viewIcon.fillProperty().bind(viewButton.textFillProperty());
        // кнопка перехода к разделу минусы
        IconNode minusIcon = new IconNode(GoogleMaterialDesignIcons.ROOM);
        minusIcon.setIconSize(22);
        minusButton = new MFXButton("Минусы");
        minusButton.getStyleClass().add("sections-button");
        minusButton.setGraphic(minusIcon);
        minusButton.setOnAction(event -> openMinusSection());
        minusIcon.fillProperty().bind(minusButton.textFillProperty());
        // кнопка перехода к разделу ситуация
        IconNode situationIcon = new IconNode(GoogleMaterialDesignIcons.FLASH_ON);
        situationIcon.setIconSize(22);
        situationButton = new MFXButton("Ситуация");
        situationButton.getStyleClass().add("sections-button");
        situationButton.setGraphic(situationIcon);
        situationButton.setOnAction(event -> openSituationSection());
        situationIcon.fillProperty().bind(situationButton.textFillProperty());
        // кнопка перехода к разделу "почему"
        IconNode whyIcon = new IconNode(GoogleMaterialDesignIcons.HELP);
        whyIcon.setIconSize(22);
        whyButton = new MFXButton("Почему");
        whyButton.getStyleClass().add("sections-button");
        whyButton.setGraphic(whyIcon);
        whyButton.setOnAction(event -> openWhySection());
        whyIcon.fillProperty().bind(whyButton.textFillProperty());
        // добавляем кнопки на панель
        sectionsBox.getChildren().addAll(viewButton, minusButton, situationButton, whyButton);


        // панель для отображения инфорации по выбранному разделу
        viewContainer = new VBox();
        // viewContainer sits in a width-fitting scroll pane, so wrapped labels break at the
        // visible width, and the scroll pane takes all the width the button column leaves.
        viewContainer.setPadding(new Insets(5));
        MFXScrollPane pane = new MFXScrollPane();
        pane.setFitToWidth(true);
        pane.setContent(viewContainer);
        HBox.setHgrow(pane, Priority.ALWAYS);

        HBox box = new HBox(sectionsBox, pane);
        result.getChildren().add(box);
        return result;
    }

    private StackPane buildEditPane() {
        StackPane result = new StackPane();
        result.setPadding(new Insets(0, 5, 5, 0));
        result.setOpacity(0);
        result.setVisible(false);
        result.setManaged(false);
        MFXScrollPane scrollPane = new MFXScrollPane();
        scrollPane.setFitToWidth(true);
        VBox box = new VBox();
        box.setFillWidth(true);
        box.setSpacing(20);

        // создаем панель для редактирования мнусов
        VBox minusBox = this.buildMinusBox();
        VBox situationBox = this.buildSituationBox();
        // создаем панель для редактирования почему
        VBox whyBox = this.buildWhyBox();
        // создаем панель для редактирования задач
        VBox blocksBox = this.buildBlockBox();

        // размещаем все боксы на экране редактирования
        box.getChildren().addAll(minusBox, situationBox, whyBox, blocksBox);

        scrollPane.setContent(box);
        // добавляем созданный скрол пейн на экран
        result.getChildren().add(scrollPane);
        return result;
    }

    private VBox buildMinusBox(){
        VBox result = new VBox();
        result.setPadding(new Insets(5, 5, 5, 5));
        Label header = new Label("Минусы");
        header.getStyleClass().setAll("editing-title-label");
        HBox headerBox = new HBox(header);
        headerBox.getStyleClass().add("editing-title-pane");
        minusViewer = new MinusViewer();
        // The edit page's minus viewer is put in EDIT mode once and is not bound to mode, because
        // it lives only on the edit page.
        minusViewer.setMode(EditingMode.EDIT);
        result.getChildren().addAll(headerBox, minusViewer);
        return result;
    }

    private VBox buildSituationBox(){
        VBox result = new VBox();
        result.setPadding(new Insets(5, 5, 5, 5));
        Label header = new Label("Ситуация");
        header.getStyleClass().setAll("editing-title-label");
        HBox headerBox = new HBox(header);
        headerBox.getStyleClass().add("editing-title-pane");
        situationTextArea = new ExpandingTextArea();
        situationTextArea.getStyleClass().add("default-font-text");
        situationTextArea.setPromptText("Описание ситуации");
        situationTextArea.setPadding(new Insets(0, 0, 0, 8));
        // The flag is bound rather than set, so the area turns read-only as soon as mode leaves
        // EDIT; while it is bound, calling setEditable directly would throw.
        situationTextArea.editableProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        result.getChildren().addAll(headerBox, situationTextArea);
        return result;
    }

    private VBox buildWhyBox() {
        VBox result = new VBox();
        result.setFillWidth(true);
        result.setPadding(new Insets(5, 5, 5, 5));
        Label header = new Label("Почему");
        header.getStyleClass().setAll("editing-title-label");
        HBox headerBox = new HBox(header);
        headerBox.getStyleClass().add("editing-title-pane");
        whyTextArea = new ExpandingTextArea();
        whyTextArea.getStyleClass().add("default-font-text");
        whyTextArea.setPromptText("Описание проблем");
        whyTextArea.setPadding(new Insets(0, 0, 0, 8));
        whyTextArea.editableProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        // The expanding area changes height as its text grows, and requesting layout of its box on
        // each height change makes the surrounding content resize with it.
        listenerManager.addInvalidationListener(whyTextArea.heightProperty(), obs -> result.requestLayout());
        result.getChildren().addAll(headerBox, whyTextArea);
        return result;
    }

    private VBox buildBlockBox(){
        VBox result = new VBox();
        result.setPadding(new Insets(5, 5, 5, 5));
        Label header = new Label("Краткосрочная цель");
        header.getStyleClass().setAll("editing-title-label");
        Pane freeSpace = new Pane();
        // The growing empty pane pushes the add button to the right end of the header.
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        IconNode addIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
        addIcon.setIconSize(18);
        addIcon.setFill(Theme.TEXT_MEDIUM());
        MFXButton addButton = new MFXButton();
        addButton.setGraphic(addIcon);
        addButton.setTooltip(new Tooltip("Добавить краткосрочную цель"));
        addButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Both visible and managed follow the mode, so outside EDIT the button is hidden and
        // leaves no gap in the header.
        addButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        addButton.managedProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        addButton.setOnAction(event -> addBlock());

        HBox headerBox = new HBox(header, freeSpace, addButton);
        headerBox.getStyleClass().add("editing-title-pane");
        // Holds BlockItem nodes in display order. commitChanges casts every child and derives
        // block order from child positions, and detectItemIndex reads their on-screen positions.
        editingBlocksContainer = new VBox();
        editingBlocksContainer.setPadding(new Insets(0, 0, 0, 8));
        result.getChildren().addAll(headerBox, editingBlocksContainer);
        return result;
    }

    /**
     * Rebuilds both pages for a new idea. The old idea's text properties are unbound first, so
     * later typing cannot write into it. The editors are reset even when the new idea is null, so
     * nothing from the old idea stays on screen.
     */
    private void updateIdea(IdeaViewModel ov, IdeaViewModel nv){
        if (ov != null) {
            // отключаем привязку данных причины и ситуации
            whyTextArea.textProperty().unbindBidirectional(ov.whyProperty());
            situationTextArea.textProperty().unbindBidirectional(ov.situationProperty());
        }

        // очищаем мнусы и подразделения
        minusViewer.setMinuses(null);
        minusViewer.setAreas(null);
        // очищаем блоки
        editingBlocksContainer.getChildren().clear();
        // переходим к виду просмотра
        viewButton.fire();

        // When the idea was cleared, the method stops here with the edit list empty and the view
        // page empty too, because viewButton.fire() ran loadViewItems against the null idea.
        if(nv == null) return;

        // привязываем данные причины и ситуации
        whyTextArea.textProperty().bindBidirectional(nv.whyProperty());
        // bindBidirectional first copies the idea's value into the text area and then keeps both
        // in sync. Whatever is typed therefore lands in the idea directly, and commitChanges does
        // not need to copy these texts.
        situationTextArea.textProperty().bindBidirectional(nv.situationProperty());

        // загружаем мнусы и подразделения для редактирования
        minusViewer.setMinuses(nv.getMinuses());
        minusViewer.setAreas(nv.getAreas());

        // добавляем новые блоки
        List<BlockViewModel> blocks = nv.getBlocks();
        // сортируем блоки
        blocks.sort(Comparator.comparing(BlockViewModel::getOrder));
        // The list returned by getBlocks is sorted in place by order before the items are built.
        // For orders 3, 1 and 2, the edit list shows the blocks with orders 1, 2 and 3 from top to
        // bottom, and the later openViewSection call in view mode lists them in that order too.
        for (BlockViewModel blockViewModel : blocks) {
            BlockItem item = this.createBlockItem(blockViewModel);
            editingBlocksContainer.getChildren().add(item);
        }

        // если просматриваем идею, то сразу переходим к отображению блоков
        if(mode.getValue() == EditingMode.VIEW)
            openViewSection();
        // если редактируем, то загружаем данные инфопанели
        else {
            // In edit mode the four loaders run in turn, and because each one clears viewContainer
            // first, the container ends up holding the why text.
            this.loadViewItems();
            this.loadSituationItem();
            this.loadMinuses();
            this.loadWhyItem();
        }
    }

    /**
     * добавление блока
     */
    private void addBlock() {
        // создаем блок
        BlockViewModel model = new BlockViewModel();
        // A new block is typed as an idea block, added to the current idea's block list when there
        // is one, and inserted at the top of the edit list. Its order is assigned only when a drag
        // drops it into the list or commitChanges renumbers the list.
        model.setType(BlockType.Idea);
        // добавляем блок в контекст
        if(idea.getValue() != null)
            idea.getValue().getBlocks().add(model);
        // добавляем блок на редактирование
        BlockItem item = this.createBlockItem(model);
        editingBlocksContainer.getChildren().add(0, item);
    }

    /**
     * Every edit-list item is built here, so it follows mode through a binding and reports drag
     * and delete events to this viewer. Items on the view page are made in loadViewItems without
     * these hooks.
     */
    private BlockItem createBlockItem(BlockViewModel model){
        BlockItem item = new BlockItem(model);
        item.modeProperty().bind(mode);
        item.setOnItemDragEntered(event -> dragStart(item, event));
        item.setOnItemDragged(event -> drag(item, event));
        item.setOnItemDragExited(event -> dragExit(item, event));
        item.setOnItemDeleted(event -> deleteBlock(item));
        return item;
    }

    /**
     * Removes the block from both the idea and the edit list, then refills viewContainer with the
     * idea's remaining blocks.
     */
    private void deleteBlock(BlockItem item) {
        // удаляем блок на контекста
        if (idea.getValue() != null)
            idea.getValue().getBlocks().remove(item.getItem());
        // удаляем блок со страницы редатирования
        editingBlocksContainer.getChildren().remove(item);
        // обновляем панель быстрого просмотра
        this.loadViewItems();
    }

    /**
     * Each of the four open methods removes the selected style from the other buttons and adds it
     * to its own only when it is missing, so the class is never listed twice. It then loads its
     * section into viewContainer.
     */
    private void openViewSection(){
        minusButton.getStyleClass().remove("sections-button-selected");
        situationButton.getStyleClass().remove("sections-button-selected");
        whyButton.getStyleClass().remove("sections-button-selected");
        if (!viewButton.getStyleClass().contains("sections-button-selected"))
            viewButton.getStyleClass().add("sections-button-selected");
        this.loadViewItems();
    }

    private void openMinusSection(){
        viewButton.getStyleClass().remove("sections-button-selected");
        situationButton.getStyleClass().remove("sections-button-selected");
        whyButton.getStyleClass().remove("sections-button-selected");
        if (!minusButton.getStyleClass().contains("sections-button-selected"))
            minusButton.getStyleClass().add("sections-button-selected");
        this.loadMinuses();
    }

    private void openSituationSection() {
        minusButton.getStyleClass().remove("sections-button-selected");
        viewButton.getStyleClass().remove("sections-button-selected");
        whyButton.getStyleClass().remove("sections-button-selected");
        if (!situationButton.getStyleClass().contains("sections-button-selected"))
            situationButton.getStyleClass().add("sections-button-selected");
        this.loadSituationItem();
    }

    private void openWhySection() {
        minusButton.getStyleClass().remove("sections-button-selected");
        situationButton.getStyleClass().remove("sections-button-selected");
        viewButton.getStyleClass().remove("sections-button-selected");
        if (!whyButton.getStyleClass().contains("sections-button-selected"))
            whyButton.getStyleClass().add("sections-button-selected");
        this.loadWhyItem();
    }

    // подразделы содержимое панели быстрого просмотра

    private void loadViewItems() {
        // Builds fresh BlockItem nodes for display instead of reusing the edit-list items, because
        // a JavaFX node can have only one parent and adding an edit item here would pull it out of
        // editingBlocksContainer. The spacing set here is not reset by the other loaders.
        viewContainer.getChildren().clear();
        viewContainer.setSpacing(20);
        if (idea.getValue() == null) return;
        for (BlockViewModel block : idea.getValue().getBlocks()) {
            BlockItem item = new BlockItem(block);
            viewContainer.getChildren().add(item);
        }
    }

    /**
     * Загрузка ситуации
     */
    private void loadSituationItem() {
        // The label gets the situation text as it is at load time and is not bound, so edits show
        // on the view page only after the section is opened again.
        viewContainer.getChildren().clear();
        if (idea.getValue() == null) return;
        Label content = new Label(idea.getValue().getSituation());
        content.getStyleClass().add("default-font-text");
        content.setWrapText(true);
        viewContainer.getChildren().add(content);
    }

    /**
     * Works like the situation section, as a snapshot of the why text at load time.
     */
    private void loadWhyItem() {
        viewContainer.getChildren().clear();
        if (idea.getValue() == null) return;
        Label content = new Label(idea.getValue().getWhy());
        content.getStyleClass().add("default-font-text");
        content.setWrapText(true);
        viewContainer.getChildren().add(content);
    }

    /**
     * A separate MinusViewer shows the minuses and areas on the view page, apart from the edit
     * page's minusViewer; it is given the lists the idea holds at load time.
     */
    private void loadMinuses() {
        viewContainer.getChildren().clear();
        if (idea.getValue() == null) return;
        MinusViewer viewer = new MinusViewer();
        viewer.setMinuses(idea.getValue().getMinuses());
        viewer.setAreas(idea.getValue().getAreas());
        viewContainer.getChildren().add(viewer);
    }

    /**
     * Регистрация обработчиков смены режима и идеи
     */
    private void initializeEvents() {
        // Any mode other than EDIT takes the view path of updateEditing.
        listenerManager.addChangeListener(mode, (obs, ov, nv) -> this.updateEditing(nv == EditingMode.EDIT));
        listenerManager.addChangeListener(idea, (obs, ov, nv) -> updateIdea(ov, nv));

    }

    /**
     * DragStart == MouseEntered
     *
     * @param item  - BlockItem
     * @param event - MouseEvent
     */
    private void dragStart(BlockItem item, MouseEvent event) {
        // A drag starts only on a single primary-button press; double clicks and other buttons
        // leave the item in place.
        if (event.getClickCount() > 1 || event.getButton() != MouseButton.PRIMARY)
            return;
        getScene().setCursor(Cursor.CLOSED_HAND);
        // Only one block may sit in the popup, so if it holds a different item, releaseDraggedItem
        // first puts that one back into the list.
        if (draggedItem.getContent().size() > 0 && draggedItem.getContent().get(0) != item)
            this.releaseDraggedItem();
        // Adding the item to the popup content detaches it from editingBlocksContainer, because a
        // node has one parent. Layout Y is reset so the item sits at the popup's top, and its max
        // width is pinned to its list width so it keeps that size outside the VBox.
        item.setLayoutY(0.0);
        item.setMaxWidth(item.getWidth());
        draggedItem.getContent().add(item);
        // The popup is anchored 15 px left of and above the pointer, so with the pointer at screen
        // (400, 300) it opens at (385, 285).
        draggedItem.show(getScene().getWindow(), event.getScreenX() - 15,
                event.getScreenY() - 15);
    }

    private void drag(BlockItem item, MouseEvent event) {
        // Keeps the popup at the same 15 px offset from the pointer while the pointer moves.
        draggedItem.setAnchorX(event.getScreenX() - 15);
        draggedItem.setAnchorY(event.getScreenY() - 15);
    }

    private void dragExit(BlockItem item, MouseEvent event) {
        // The cursor is restored and the popup hidden on every exit, even when no drag was
        // started.
        getScene().setCursor(Cursor.DEFAULT);
        draggedItem.hide();
        // Nothing more happens when dragStart skipped this item, because the item is then not in
        // the popup.
        if (item == null || !draggedItem.getContent().contains(item)) return;
        // The pointer's screen position is converted to the list's local coordinates. A drop
        // inside the list inserts the item at the pointer; a drop anywhere else puts the item back
        // at its stored order.
        if(editingBlocksContainer.contains(
                editingBlocksContainer.screenToLocal(event.getScreenX(), event.getScreenY())))
            this.updateOrder(item, event);
        else this.releaseDraggedItem();
    }

    /**
     * Вернуть блок на место возвращения
     */
    private void releaseDraggedItem() {
        // Precondition: the popup holds a BlockItem, because get(0) and the cast fail otherwise;
        // both callers check for this first.
        draggedItem.hide();
        BlockItem item = (BlockItem) draggedItem.getContent().get(0);
        // Lifting the width cap lets the VBox stretch the item to full width again.
        item.setMaxWidth(Double.MAX_VALUE);
        // Block order is 1-based, so the item goes back to index order - 1. The index is kept
        // within the current child count, so an uncommitted block (order 0) returns to the top.
        int index = Math.max(0, Math.min(item.getItem().getOrder() - 1, editingBlocksContainer.getChildren().size()));
        // For example, order 3 with five children in the list gives index 2, while order 9 with
        // four children is clamped to 4 and the item is appended at the end.
        editingBlocksContainer.getChildren().add(index, item);
    }

    /**
     * Обновить позицию блока
     */
    private void updateOrder(BlockItem item, MouseEvent event) {
        // The item is still in the popup, so the index counts only the blocks left in the list.
        // Only the moved block's order changes here; the others keep theirs until commitChanges
        // renumbers the whole list.
        int index = detectItemIndex(editingBlocksContainer, event.getSceneY());
        editingBlocksContainer.getChildren().add(index, item);
        item.setMaxWidth(Double.MAX_VALUE);
        item.getItem().setOrder(index + 1);
    }

    /**
     * Counts the children whose top edge, in scene coordinates, is at or above the pointer's scene
     * Y minus 15, stopping at the first child below that line. With tops at 100, 160 and 220 and
     * the pointer at 190, the threshold is 175, so the first two children are counted and the item
     * goes in at index 2, before the third.
     */
    private int detectItemIndex(VBox parent, double offset) {
        int index = 0;
        for (Node child : parent.getChildren()) {
            if ((child.localToScene(child.getBoundsInLocal()).getMinY()) > (offset - 15)) break;
            index++;
        }
        return index;
    }

    /**
     * The hide and show animations are chained through onFinished, so within one switch the
     * incoming page starts only after the outgoing one finishes. On the way back to view, firing
     * the view button first puts the block list into viewContainer before the view page reappears.
     */
    private void updateEditing(boolean editing){
        if (editing) {
            // анимируем скрытие панели просмотра
            ChangeVisibilityAnimation hide = new ChangeVisibilityAnimation(this, viewPane, true);
            hide.setOnFinished(event -> {
                // анимируем показ панели редактирования
                ChangeVisibilityAnimation show = new ChangeVisibilityAnimation(this, editPane, false);
                show.play();
            });
            hide.play();
        }
        else {
            // умолчательно переходим к просмотру блоков
            viewButton.fire();
            // анимируем скрытие панели редактирования
            ChangeVisibilityAnimation hide = new ChangeVisibilityAnimation(this, editPane, true);
            hide.setOnFinished(event -> {
                // анимируем показ панели просмотра
                ChangeVisibilityAnimation show = new ChangeVisibilityAnimation(this, viewPane, false);
                show.play();
            });
            hide.play();
        }
    }

    /**
     * Fades a page between two states. The visible argument is the state the page starts in, and
     * it ends in the opposite state.
     */
    private static class ChangeVisibilityAnimation extends CachedTransition {
        ChangeVisibilityAnimation(StackPane view, Node control, boolean visible){
            // With visible true, opacity goes 1, then 0.5 at 500 ms, then 0 at 1000 ms, while
            // visible and managed stay true until the last frame turns them false. With visible
            // false, opacity goes 0, then 0.5, then 1, and visible and managed turn true only at
            // the last frame. DISCRETE values switch at the end of their interval.
            super(view, new Timeline(
                    new KeyFrame(Duration.millis(0),
                            new KeyValue(control.opacityProperty(), visible ?1 :0, Interpolator.EASE_BOTH),
                            new KeyValue(control.visibleProperty(), visible, Interpolator.DISCRETE),
                            new KeyValue(control.managedProperty(), visible, Interpolator.DISCRETE)
                    ),
                    new KeyFrame(Duration.millis(500),
                                    new KeyValue(control.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
                                    new KeyValue(control.visibleProperty(), visible, Interpolator.DISCRETE),
                                    new KeyValue(control.managedProperty(), visible, Interpolator.DISCRETE)
                    ),
                    new KeyFrame(Duration.millis(1000),
                            new KeyValue(control.opacityProperty(), visible ?0: 1, Interpolator.EASE_BOTH),
                            new KeyValue(control.visibleProperty(), !visible, Interpolator.DISCRETE),
                            new KeyValue(control.managedProperty(), !visible, Interpolator.DISCRETE)
                    )
            ));
            // The 0.25 s cycle duration, not the keyframe times, sets how long the transition
            // runs, and the zero delay starts it as soon as it is played.
            setCycleDuration(Duration.seconds(0.25));
            setDelay(Duration.seconds(0.0));
        }
    }

    /**
     * Примменить данные идеи
     */
    public void commitChanges(){
        // сохраняем блоки
        for (Node node : editingBlocksContainer.getChildren()) {
            // Renumbers the blocks from their positions in the edit list, 1-based, before each
            // item commits, so three items get orders 1, 2 and 3 from top to bottom. Every child
            // must be a BlockItem because each one is cast, and a block sitting in the drag popup
            // at that moment is not in the list and is skipped.
            BlockItem block = (BlockItem) node;
            block.getItem().setOrder(editingBlocksContainer.getChildren().indexOf(node) + 1);
            block.commit();
        }
        // сохраняем мнусы и их подразделения
        if(idea.getValue() != null){
            // Minuses and areas are copied from the edit viewer only when an idea is set.
            // Situation and why need no copy because they are already bound in both directions.
            idea.getValue().setMinuses(minusViewer.getMinuses());
            idea.getValue().setAreas(minusViewer.getAreas());
        }
    }
}
