/*
 * Shows one node of an organization chart as a bordered block, made of a header (an optional
 * department label above the terminal card) and below it a container of nested items, one per
 * non-archived child, drawn horizontally or vertically and joined by colored connector shapes.
 * Each nested item is built by the same constructor, so one rebuild recreates the whole subtree.
 * Rebuilding goes through updateItem, which clears the content, detaches listeners from the old
 * view model, rebuilds header, border and children, and then attaches weak listeners to the new
 * model. A change to the children list or to the subject position rebuilds only the children.
 * Siblings can be reordered by drag and drop, which fires an order-changed event with the ids in
 * their new order. The inspection and edit flags are bindings that are granted by the schema
 * level, by the parent item, or at the viewer's own terminal.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.organizationschema;

import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaOrderChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaSelectedItemChangedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.CubicCurve;
import javafx.scene.shape.Line;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Transform;

/**
 * Предоставляет собой контейнер для отображения информации об элементе схемы и её подчиненных элементах
 */
public class OrganizationSchemaItem extends StackPane {

    // регион: Константы

    /**
     * Ширина линии
     */
    private final double LINE_WIDTH = 2.;

    //endregion

    // регион: Свойства

    //region parentSchema: OrganizationSchema - Схема, которой принадлежит данный подчиненный элемент
    private final Property<OrganizationSchema> parentSchema = new SimpleObjectProperty<>(null);

    public Property<OrganizationSchema> parentSchemaProperty() {
        return parentSchema;
    }

    public OrganizationSchema getParentSchema() {
        return parentSchema.getValue();
    }

    /**
     * The permission bindings are created in the constructor against the schema present at that
     * time, so a schema set later does not re-register their dependencies on its inspection and
     * editing levels.
     */
    public void setParentSchema(OrganizationSchema value) {
        parentSchema.setValue(value);
    }
    //endregion

    //region parentSchemaItem: OrganizationSchemaItem - Родительский элемент схемы
    private final Property<OrganizationSchemaItem> parentSchemaItem = new SimpleObjectProperty<>(null);

    public Property<OrganizationSchemaItem> parentSchemaItemProperty() {
        return parentSchemaItem;
    }

    public OrganizationSchemaItem getParentSchemaItem() {
        return parentSchemaItem.getValue();
    }

    /**
     * Both permission bindings list this property as a dependency, so setting a new parent item
     * re-evaluates whether this item inherits inspection and edit rights.
     */
    public void setParentSchemaItem(OrganizationSchemaItem value) {
        parentSchemaItem.setValue(value);
    }
    //endregion

    //region item: TerminalViewModel - Элемент данных организационной структуры
    private final Property<TerminalViewModel> item = new SimpleObjectProperty<>(null);

    public Property<TerminalViewModel> itemProperty() {
        return item;
    }

    public TerminalViewModel getItem() {
        return item.getValue();
    }

    /**
     * Setting a new view model fires the change listener registered in initializeEvents, which
     * calls updateItem and rebuilds the whole block for the new value.
     */
    public void setItem(TerminalViewModel value) {
        this.item.setValue(value);
    }
    //endregion

    //region allowInspection: boolean - Флаг, обозначающий доступность просмотра элемента
    private final BooleanProperty allowInspection = new SimpleBooleanProperty(false);

    public BooleanProperty allowInspectionProperty() {
        return allowInspection;
    }

    /**
     * Bound in initializeEvents: true when the schema's inspection level is Organization, when the
     * parent item allows inspection, or when the level is Descendants and this item's id equals
     * the viewer terminal's id. Every nested item is created with its parent item set, so a grant
     * at the viewer's node carries down to all of its descendants through that chain. The binding
     * is re-evaluated only when the schema's inspection level or the parent-item property changes.
     */
    public boolean isAllowInspection() {
        return allowInspection.get();
    }
    //endregion

    //region allowEdit: boolean - Флаг, обозначающий доступность редактирования данного элемента
    private final BooleanProperty allowEdit = new SimpleBooleanProperty(false);

    public BooleanProperty allowEditProperty() {
        return allowEdit;
    }

    /**
     * Bound by the same rule as inspection but driven by the schema's editing level: Organization
     * grants edit rights everywhere, Descendants grants them at the viewer's terminal, and the
     * parent item passes them down to its children. Re-evaluation happens only when the editing
     * level or the parent-item property changes.
     */
    public boolean isAllowEdit() {
        return allowEdit.get();
    }
    //endregion

    //endregion

    // регион: Поля

    // регион: Интеракт

    /**
     * Прямоугольник границы
     */
    private Rectangle rctBorder;

    /**
     * Основное содержимое
     */
    private Pane content;

    /**
     * Контейнер для отображения голвной части схемы
     */
    private VBox headerBox;

    /**
     * Контейнер для отображения элемента
     */
    private HBox terminalBox;

    /**
     * Контейнер для отображения подразделения
     */
    private HBox departmentBox;

    /**
     * Контейнер для отображения подчиненных элементов
     */
    private Pane childrenContainer;

    /**
     * Контейнер для отображения коннектов
     */
    private Pane connections;
    //endregion

    //region Другие поля

    /**
     * Отображение подразделения
     */
    private OrganizationSchemaDepartment rootDepartment;

    /**
     * Отображение элемента (терминала)
     */
    private OrganizationSchemaTerminal rootTerminal;

    /**
     * Прослушиватель событий коллекции дочерних элементов
     */
    private final ListChangeListener<TerminalViewModel> childrenListener = createChildrenListener();
    /**
     * The weak wrapper is what gets registered on the view model's children list; the strong
     * listener field keeps it alive for as long as this item exists, so the view model holds no
     * strong reference back to this item.
     */
    private final WeakListChangeListener<TerminalViewModel> weakChildrenListener = new WeakListChangeListener<>(childrenListener);

    /**
     * Прослушиватель события изменения позиции диаграмм элементов подчиненной схемы
     */
    private final ChangeListener<SubjectsPosition> positionListener = createSubjectsPositionListener();
    /**
     * Registered on the view model's subject position the same way, so a change of layout
     * direction rebuilds only the children, not the header.
     */
    private final WeakChangeListener<SubjectsPosition> weakPositionListener = new WeakChangeListener<>(positionListener);

    /**
     * Ключ класса для перетаскиваемого узла
     */
    private static final String TAB_DRAG_KEY = "organization-schema-item";

    /**
     * Перетаскиваемый узел
     */
    private final ObjectProperty<OrganizationSchemaItem> draggingTab = new SimpleObjectProperty<>(null);

    /**
     * Менеджер управления слабыми ссылками на слушатели свойств
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    //endregion

    //endregion

    // регион: Методы

    /**
     * Получает список элементов, отображающихся в данной схеме
     *
     * @return Список узлов, являющихся подчиненными диаграммами
     */
    public List<Node> getItems() {
        // Returns the live child list of the container built by the last rebuild. The container is
        // replaced on every rebuild, so a list obtained earlier no longer reflects what is shown.
        // If no view model was set at construction the container has never been created and this
        // call throws NullPointerException.
        return childrenContainer.getChildren();
    }

    /**
     * Конструктор
     *
     * @param parentSchema     Схема, которой принадлежит данный подчиненный элемент
     * @param parentSchemaItem Родительский элемент схемы
     * @param item             Элемент данных организационной структуры
     */
    public OrganizationSchemaItem(OrganizationSchema parentSchema, OrganizationSchemaItem parentSchemaItem, TerminalViewModel item) {
        // The three properties are set before anything else because the permission bindings and
        // the rebuild read them. The parent schema must not be null, since initializeEvents reads
        // its level properties without a check.
        this.parentSchema.setValue(parentSchema);
        this.parentSchemaItem.setValue(parentSchemaItem);
        this.item.setValue(item);
        // The border, connection pane and content must exist before updateItem runs, because
        // updateItem starts by clearing content and connections.
        createUserInterface();
        initializeEvents();
        // The item listener added in initializeEvents only reacts to later changes, so the first
        // build is started explicitly with no old value.
        updateItem(null, this.item.getValue());
    }

    /**
     * Создание пользователского интерфейса узла шаблона
     */
    private void createUserInterface() {

        // The border rectangle is unmanaged, so it takes no part in layout; its width and height
        // follow the item's own size, which outlines the header together with all nested children.
        rctBorder = new Rectangle();
        rctBorder.setArcWidth(10);
        rctBorder.setArcHeight(10);
        rctBorder.setStroke(Color.BLACK);
        rctBorder.setStrokeWidth(2);
        rctBorder.setStrokeDashOffset(5);
        rctBorder.setFill(Color.TRANSPARENT);
        rctBorder.widthProperty().bind(widthProperty());
        rctBorder.heightProperty().bind(heightProperty());
        rctBorder.setManaged(false);

        // Content stacks the header above the children container with 70 px between them; the
        // horizontal-mode connectors run through that gap, 15 to 30 px below the parent terminal.
        content = new VBox(70.);
        content.setPadding(new Insets(10, 30, 10, 30));

        // The connector overlay is unmanaged, so the shapes drawn in it never change the size or
        // position of the laid-out content.
        connections = new Pane();
        connections.setManaged(false);

        // StackPane paints later children on top: the border sits at the bottom, the connectors
        // above it, and the content over both.
        getChildren().addAll(rctBorder, connections, content);

    }

    /**
     * Инициализация событий и обработчиков событий
     */
    private void initializeEvents() {
        // Подключение обработчика события изменения элемента, к которому привязан данный элемент
        listenerManager.addChangeListener(item, (obs, ov, nv) -> updateItem(ov, nv));

        // Подключение обработчика события меняющего выбранный в схеме элемент при нажатии на элемент
        setOnMouseClicked(e -> {
            // A primary-button double click selects this item only when it has at least one
            // non-archived child. A double click on a leaf is not consumed, so it bubbles to the
            // nearest enclosing item that has children, which then selects itself.
            if (getItem() != null && getItem().getChildren().stream().anyMatch(x -> x.getState() != TerminalState.Archived)
                    && e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2) {
                fireEvent(new OrganizationSchemaSelectedItemChangedEvent(getItem()));
                // Consuming here stops the click from also reaching enclosing items, so only the
                // innermost qualifying item fires the selection event.
                e.consume();
            }
        });

        // Привязка свойства доступности просмотра данного элемента схемы
        allowInspection.bind(Bindings.createBooleanBinding(() ->
                        (getParentSchema().getInspectionLevel() == HierarchyAccess.Organization)
                                || (getParentSchemaItem() != null && getParentSchemaItem().isAllowInspection())
                                || (getParentSchema().getInspectionLevel() == HierarchyAccess.Descendants && getItem() != null && getParentSchema().getViewerTerminal() != null
                                && getItem().getId() == getParentSchema().getViewerTerminal().getId()),
                getParentSchema().inspectionLevelProperty(), parentSchemaItemProperty()));

        // Привязка свойства доступности редактирования данного элемента схемы
        allowEdit.bind(Bindings.createBooleanBinding(() -> ((getParentSchema().getEditingAllowed() == HierarchyAccess.Organization)
                        || (getParentSchemaItem() != null && getParentSchemaItem().isAllowEdit())
                        || (getParentSchema().getEditingAllowed() == HierarchyAccess.Descendants && getItem() != null && getParentSchema().getViewerTerminal() != null
                        && getItem().getId() == getParentSchema().getViewerTerminal().getId())),
                getParentSchema().editingAllowedProperty(), parentSchemaItemProperty()));
    }

    /**
     * Обновление данных о данном элементе и его подчинённых элементах в схеме согласно структуре данных
     *
     * @param ov Старое отображаемое значение элемента
     * @param nv Новое отображаемое значение элемента
     */
    private void updateItem(TerminalViewModel ov, TerminalViewModel nv) {
        // Old header, children and connectors are discarded in full; a rebuild never reuses nodes.
        content.getChildren().clear();
        connections.getChildren().clear();

        // When the old and new values are the same object (refresh, removeChild, appendChild), the
        // listeners are removed here and added again at the end, so each model never carries more
        // than one copy of them.
        if (ov != null) {
            ov.getChildren().removeListener(weakChildrenListener);
            ov.subjectPositionProperty().removeListener(weakPositionListener);
        }

        // With no view model the item stays empty and no listeners are attached.
        if (nv == null) {
            // nothing to do
            return;
        }

        // updateRoot must run first: the connector bindings built in updateChildren read
        // rootTerminal, headerBox and terminalBox, which only updateRoot assigns.
        updateRoot(nv);
        updateBackground(nv);
        updateChildren(nv);

        // Listeners are attached only after the build, so building the children does not itself
        // set off a second rebuild.
        nv.getChildren().addListener(weakChildrenListener);
        nv.subjectPositionProperty().addListener(weakPositionListener);
    }

    /**
     * Обновление основной части схемы
     *
     * @param nv Новое значение основного элемента
     */
    private void updateRoot(TerminalViewModel nv) {
        // A new department and terminal view are created on every rebuild and replace the previous
        // ones held in the fields.
        rootDepartment = new OrganizationSchemaDepartment(this, nv);
        departmentBox = new HBox(rootDepartment);
        departmentBox.setAlignment(Pos.CENTER);
        // The department label is shown only when the model has at least one non-archived child
        // and a non-blank sub-unit name. The binding depends on the children property itself; the
        // children-list listener rebinds it when the list changes.
        departmentBox.visibleProperty().bind(Bindings.createBooleanBinding(() -> nv.getChildren() != null && nv.getChildren().stream().anyMatch(x -> x.getState() != TerminalState.Archived)
                        && nv.getSubUnitName() != null && !nv.getSubUnitName().isBlank(),
                nv.childrenProperty()));
        // Tying managed to visible means a hidden department takes no space, so the terminal moves
        // up to the top of the header.
        departmentBox.managedProperty().bind(departmentBox.visibleProperty());

        // The terminal card is always shown, whatever the children and sub-unit name are.
        rootTerminal = new OrganizationSchemaTerminal(this, nv);
        terminalBox = new HBox(rootTerminal);
        terminalBox.setAlignment(Pos.CENTER);
        // Department goes above terminal with 10 px between them when both are visible.
        headerBox = new VBox(departmentBox, terminalBox);
        headerBox.setSpacing(10);
        content.getChildren().addAll(headerBox);
    }

    /**
     * Обновление оформления фона и границы
     *
     * @param nv Новое значение основного элемента
     */
    private void updateBackground(TerminalViewModel nv) {
        // The border takes its stroke color from the model's color and is visible only when the
        // model has at least one non-archived child, so leaf items show no outline.
        rctBorder.strokeProperty().bind(nv.colorProperty());
        // Like the department binding, this depends on the children property; the children
        // listener calls updateBackground again to rebind it after list changes.
        rctBorder.visibleProperty().bind(Bindings.createBooleanBinding(()
                        -> nv.getChildren() != null && nv.getChildren().stream().anyMatch(x -> x.getState() != TerminalState.Archived),
                nv.childrenProperty()));
    }

    /**
     * Обновление дочерних элементов
     *
     * @param nv Новое значение основного элемента
     */
    private void updateChildren(TerminalViewModel nv) {
        // The previous children container is taken out of content before a new one is built, so
        // only one container is ever shown below the header.
        if (childrenContainer != null && content != null) {
            content.getChildren().remove(childrenContainer);
        }

        // Existing connectors are bound to the old container's nodes, so they are cleared before
        // new ones are drawn.
        if (connections != null) {
            connections.getChildren().clear();
        }
        // The schema's selected terminal always lays out its children horizontally, whatever its
        // own subject position says. The comparison is by reference to the current view model.
        SubjectsPosition position = getParentSchema().getSelectedTerminal() == getItem()
                ? SubjectsPosition.Horizontal
                : nv.getSubjectPosition();
        // A null position makes the switch throw NullPointerException. A value other than
        // Horizontal or Vertical builds no container.
        switch (position) {
            case Horizontal -> updateChildrenHorizontal(nv);
            case Vertical -> updateChildrenVertical(nv);
            default -> {
            }
        }
    }

    /**
     * Обновление дочерних элементов (в горизонтальном режиме)
     *
     * @param nv Новое значение основного элемента
     */
    private void updateChildrenHorizontal(TerminalViewModel nv) {
        // Children are placed side by side with 10 px spacing. Archived children are left out and
        // the rest are sorted by ascending getOrder, so a child with order 1 comes before one with
        // order 3 whatever their position in the model list.
        childrenContainer = new HBox(10.);
        for (TerminalViewModel child : nv.getChildren()
                .filtered(x -> x.getState() != TerminalState.Archived)
                .sorted(Comparator.comparing(TerminalViewModel::getOrder))) {
            // Each child item is built by the full constructor, which runs updateItem for it and
            // in turn builds its own subtree, so rebuilding this level recreates every descendant.
            OrganizationSchemaItem item = new OrganizationSchemaItem(parentSchema.getValue(), this, child);
            childrenContainer.getChildren().add(item);

            // Подключение линии
            connectItemsHorizontal(rootTerminal, item);

            // The drag handlers are installed on the child but run in this item's context, so this
            // item holds the dragging state and fires the reorder event.
            makeDraggable(item);
        }

        // The container is added after the header, so it sits below the header with the content's
        // 70 px spacing.
        content.getChildren().add(childrenContainer);
    }

    /**
     * Обновление дочерних элементов (в вертикальном режиме)
     *
     * @param nv Новое значение основного элемента
     */
    private void updateChildrenVertical(TerminalViewModel nv) {
        // Vertical mode stacks the children top to bottom with 10 px spacing, using the same
        // archive filter and order sort as horizontal mode.
        childrenContainer = new VBox(10.);
        for (TerminalViewModel child : nv.getChildren()
                .filtered(x -> x.getState() != TerminalState.Archived)
                .sorted(Comparator.comparing(TerminalViewModel::getOrder))) {
            OrganizationSchemaItem item = new OrganizationSchemaItem(parentSchema.getValue(), this, child);
            childrenContainer.getChildren().add(item);

            // Подключение линии
            connectItemsVertical(rootTerminal, item);

            makeDraggable(item);
        }

        // Added below the header; the vertical connectors then run down the left side of this
        // column.
        content.getChildren().add(childrenContainer);
    }

    /**
     * Подключение элементов друг к другу
     * <p>
     * HorizontalPosition Режим работы - линия между указанным подчиненным элементом и корневым элементом
     */
    private void connectItemsHorizontal(OrganizationSchemaTerminal parent, OrganizationSchemaItem child) {
        // Without both ends no connector can be computed, so nothing is drawn for that child.
        if (parent == null) {
            return;
        }

        if (child == null) {
            return;
        }

        // Объявление длины основной линии
        final double ln2N = 30.;
        // ln2N is the horizontal distance, 30 px, above which the connector gets full 15 px
        // rounded corners; ln2M is that corner size, 15 px, and also the drop below the terminal
        // at which the horizontal run lies.
        final double ln2M = 15.;

        // region Вертикальная линия

        Path connection = new Path();
        connection.setFill(Color.TRANSPARENT);
        connection.strokeProperty().bind(parent.getItem().colorProperty());
        connection.setStrokeWidth(LINE_WIDTH);

        MoveTo start = new MoveTo();
        start.xProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    return pb.getCenterX();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        start.yProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    return pb.getMaxY();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // endregion Вертикальная линия


        // region Коннект 1

        CubicCurve parentConnect = new CubicCurve();
        // Every coordinate binding below uses the parent terminal's bounds mapped up through
        // terminalBox and headerBox into content space, and the child's schema bounds mapped from
        // childrenContainer into the same space. Each one depends on both nodes' boundsInParent,
        // so the shapes follow layout changes.
        parentConnect.setFill(Color.TRANSPARENT);
        parentConnect.strokeProperty().bind(parent.getItem().colorProperty());
        parentConnect.setStrokeWidth(LINE_WIDTH);
        // The first curve starts at the bottom center of the parent terminal. Example: terminal
        // center x 200 and bottom y 50 give a start point of (200, 50).
        parentConnect.startXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    return pb.getCenterX();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.startYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    return pb.getMaxY();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.controlX1Property().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getCenterX();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.controlY1Property().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        // When the child's center is more than ln2N away, the curve ends ln2M to the child's side.
        // With the child centered at 320 and delta 120 it ends at 215. With the child at 210 and
        // delta 10 it ends halfway, at 205.
        parentConnect.controlX2Property().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    if (delta > ln2N) {
                        return cb.getCenterX() < pb.getCenterX()
                                ? pb.getCenterX() - ln2M
                                : pb.getCenterX() + ln2M;
                    }
                    return cb.getCenterX() < pb.getCenterX()
                            ? pb.getCenterX() - (delta / 2)
                            : pb.getCenterX() + (delta / 2);
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        // The first curve ends 15 px below the terminal, at y 65 in the example, which is the
        // height of the horizontal run.
        parentConnect.controlY2Property().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.endXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    if (delta > ln2N) {
                        return cb.getCenterX() < pb.getCenterX()
                                ? pb.getCenterX() - ln2M
                                : pb.getCenterX() + ln2M;
                    }
                    return cb.getCenterX() < pb.getCenterX()
                            ? pb.getCenterX() - (delta / 2)
                            : pb.getCenterX() + (delta / 2);
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        parentConnect.endYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // endregion Коннект 1


        // region Горизонтальная линия

        Line connectionLine = new Line();
        // The horizontal run starts where the first curve ends and stops ln2M short of the child's
        // center on the parent side: 320 - 15 = 305 in the example. When delta is at most ln2N,
        // start and end are both the halfway point, so the run has zero length.
        connectionLine.setFill(Color.TRANSPARENT);
        connectionLine.strokeProperty().bind(parent.getItem().colorProperty());
        connectionLine.setStrokeWidth(LINE_WIDTH);
        connectionLine.startXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    if (delta > ln2N) {
                        return cb.getCenterX() < pb.getCenterX()
                                ? pb.getCenterX() - ln2M
                                : pb.getCenterX() + ln2M;
                    }
                    return cb.getCenterX() < pb.getCenterX()
                            ? pb.getCenterX() - (delta / 2)
                            : pb.getCenterX() + (delta / 2);
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        connectionLine.startYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        connectionLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    if (delta > ln2N) {
                        return cb.getCenterX() < pb.getCenterX()
                                ? cb.getCenterX() + ln2M
                                : cb.getCenterX() - ln2M;
                    }
                    return cb.getCenterX() < pb.getCenterX()
                            ? pb.getCenterX() - (delta / 2)
                            : pb.getCenterX() + (delta / 2);
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        connectionLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // endregion Горизонтальная линия


        // region Коннект 2

        CubicCurve childConnect = new CubicCurve();
        // The second curve turns from the horizontal run down toward the child. Its control and
        // end x use the child's own boundsInParent center, and it ends 30 px below the terminal:
        // (320, 80) in the example.
        childConnect.setFill(Color.TRANSPARENT);
        childConnect.strokeProperty().bind(parent.getItem().colorProperty());
        childConnect.setStrokeWidth(LINE_WIDTH);
        childConnect.startXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    if (delta > ln2N) {
                        return cb.getCenterX() < pb.getCenterX()
                                ? cb.getCenterX() + ln2M
                                : cb.getCenterX() - ln2M;
                    }
                    return cb.getCenterX() < pb.getCenterX()
                            ? pb.getCenterX() - (delta / 2)
                            : pb.getCenterX() + (delta / 2);
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.startYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.controlX1Property().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return cb.getCenterX();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.controlY1Property().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.controlX2Property().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return cb.getCenterX();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.controlY2Property().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M * 2;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.endXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return cb.getCenterX();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childConnect.endYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M * 2;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // endregion Коннект 2

        // region Вертикальная линия Коннекта 2

        Line childLine = new Line();
        // The last segment drops straight down at the child's center from 30 px below the parent
        // terminal, and in the usual layout it ends one pixel above the top of the child's schema
        // bounds.
        childLine.setFill(Color.TRANSPARENT);
        childLine.strokeProperty().bind(parent.getItem().colorProperty());
        childLine.setStrokeWidth(LINE_WIDTH);
        childLine.startXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return cb.getCenterX();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childLine.startYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M * 2;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return cb.getCenterX();
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));
        childLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    Bounds pb = terminalBox.localToParent(parent.getBoundsInParent());
                    double delta = Math.abs(cb.getCenterX() - pb.getCenterX());
                    return pb.getMaxY() + ln2M * 2 > cb.getMinY()
                            ? 0
                            : cb.getMinY() - 1;
                },
                parent.boundsInParentProperty(), child.boundsInParentProperty()));

        // endregion Вертикальная линия Коннекта 2


        // Подключение вспылвющей подсказки
        OrganizationSchemaPopup popup = new OrganizationSchemaPopup(this);
        // A single popup created for this parent is shared by all four shapes of the connector, so
        // hovering any part of it shows the same popup.
        addConnectionPopup(popup, parentConnect);
        addConnectionPopup(popup, connectionLine);
        addConnectionPopup(popup, childConnect);
        addConnectionPopup(popup, childLine);

        // Only these four shapes are added to the overlay; their order sets their paint order
        // within it.
        connections.getChildren().addAll(parentConnect, connectionLine, childConnect, childLine);
    }

    /**
     * Подключение элементов друг к другу
     * VerticalPosition Режим работы - линия между указанным подчиненным элементом и корневым элементом
     */
    private void connectItemsVertical(OrganizationSchemaTerminal parent, OrganizationSchemaItem child) {
        // Without both ends no connector can be computed, so nothing is drawn for that child.
        if (parent == null) {
            return;
        }

        if (child == null) {
            return;
        }

        // region Линия от основного к коннекту

        Line parentLine = new Line();
        parentLine.setFill(Color.TRANSPARENT);
        parentLine.strokeProperty().bind(parent.getItem().colorProperty());
        parentLine.setStrokeWidth(LINE_WIDTH);
        // The first line runs horizontally at the terminal's vertical middle, from its left edge
        // to the child's left x. Example: terminal minX 100 and middle y 30, child minX 30, gives
        // (100, 30) to (30, 30).
        parentLine.startXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    return pb.getMinX();
                },
                parent.boundsInParentProperty()));
        parentLine.startYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    return pb.getMinY() + (pb.getHeight() / 2);
                },
                parent.boundsInParentProperty()));
        parentLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
                    return cb.getMinX();
                },
                child.boundsInParentProperty()));
        parentLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds pb = headerBox.localToParent(terminalBox.localToParent(parent.getBoundsInParent()));
                    return pb.getMinY() + (pb.getHeight() / 2);
                },
                parent.boundsInParentProperty()));

        // endregion Линия от основного к коннекту


        // region Коннект 1

        CubicCurve parentConnect = new CubicCurve();
        // Each following shape is chained to the end point of the previous one, so only the first
        // line and the two child-based end points depend directly on layout bounds.
        parentConnect.setFill(Color.TRANSPARENT);
        parentConnect.strokeProperty().bind(parent.getItem().colorProperty());
        parentConnect.setStrokeWidth(LINE_WIDTH);
        parentConnect.startXProperty().bind(parentLine.endXProperty());
        parentConnect.startYProperty().bind(parentLine.endYProperty());
        // The corner curve bends 15 px left and 15 px down: in the example from (30, 30) to (15,
        // 45).
        parentConnect.controlX1Property().bind(parentConnect.startXProperty().subtract(15));
        parentConnect.controlY1Property().bind(parentConnect.startYProperty());
        parentConnect.controlX2Property().bind(parentConnect.startXProperty().subtract(15));
        parentConnect.controlY2Property().bind(parentConnect.startYProperty().add(15));
        parentConnect.endXProperty().bind(parentConnect.startXProperty().subtract(15));
        parentConnect.endYProperty().bind(parentConnect.startYProperty().add(15));

        // endregion Коннект 1


        // region Вертикальная линия от коннекта  к подчинённому

        Line connectionLine = new Line();
        connectionLine.setFill(Color.TRANSPARENT);
        connectionLine.strokeProperty().bind(parent.getItem().colorProperty());
        connectionLine.setStrokeWidth(LINE_WIDTH);
        // The vertical run goes down at 15 px left of the child item to 15 px above the middle of
        // the child's schema bounds: with a schema center y of 200 it runs from (15, 45) to (15,
        // 185).
        connectionLine.startXProperty().bind(parentConnect.endXProperty());
        connectionLine.startYProperty().bind(parentConnect.endYProperty());
        connectionLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getBoundsInParent());
                    return cb.getMinX() - 15;
                },
                child.boundsInParentProperty()));
        connectionLine.endYProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    return cb.getCenterY() - 15;
                },
                child.boundsInParentProperty()));

        // endregion Вертикальная линия от коннекта  к подчинённому


        // region Коннект 2

        CubicCurve childConnect = new CubicCurve();
        childConnect.setFill(Color.TRANSPARENT);
        childConnect.strokeProperty().bind(parent.getItem().colorProperty());
        childConnect.setStrokeWidth(LINE_WIDTH);
        // The second corner bends 15 px right and 15 px down, reaching the child's left x at its
        // schema middle: (15, 185) to (30, 200) in the example.
        childConnect.startXProperty().bind(connectionLine.endXProperty());
        childConnect.startYProperty().bind(connectionLine.endYProperty());
        childConnect.controlX1Property().bind(childConnect.startXProperty());
        childConnect.controlY1Property().bind(childConnect.startYProperty().add(15));
        childConnect.controlX2Property().bind(childConnect.startXProperty().add(15));
        childConnect.controlY2Property().bind(childConnect.startYProperty().add(15));
        childConnect.endXProperty().bind(childConnect.startXProperty().add(15));
        childConnect.endYProperty().bind(childConnect.startYProperty().add(15));

        // endregion Коннект 2


        // region Горизонтальная линия Коннекта 2

        Line childLine = new Line();
        childLine.setFill(Color.TRANSPARENT);
        childLine.strokeProperty().bind(parent.getItem().colorProperty());
        childLine.setStrokeWidth(LINE_WIDTH);
        // The final stub stays at that height and ends half a line width before the left edge of
        // the child's schema bounds, so the stroke meets the card edge without overlapping it. For
        // a leaf those bounds are its terminal card, which can lie right of the item's left edge.
        childLine.startXProperty().bind(childConnect.endXProperty());
        childLine.startYProperty().bind(childConnect.endYProperty());
        childLine.endXProperty().bind(Bindings.createDoubleBinding(() -> {
                    Bounds cb = childrenContainer.localToParent(child.getSchemaBounds());
                    return cb.getMinX() - LINE_WIDTH / 2;
                },
                child.boundsInParentProperty()));
        childLine.endYProperty().bind(childLine.startYProperty());

        // endregion Горизонтальная линия Коннекта 2


        // Подключение вспылвющей подсказки
        OrganizationSchemaPopup popup = new OrganizationSchemaPopup(this);
        // All five shapes share the same popup for this child connection.
        addConnectionPopup(popup, parentLine);
        addConnectionPopup(popup, parentConnect);
        addConnectionPopup(popup, connectionLine);
        addConnectionPopup(popup, childConnect);
        addConnectionPopup(popup, childLine);

        // The five shapes are added in the order of the path, from the parent terminal to the
        // child.
        connections.getChildren().addAll(parentLine, parentConnect, connectionLine, childConnect, childLine);
    }

    /**
     * Добавление подсказки к линии подключения
     *
     * @param popup Подсказка
     * @param shape Линия
     */
    private void addConnectionPopup(OrganizationSchemaPopup popup, Shape shape) {
        // The setOn handlers replace any enter or exit handler already on the shape, so each shape
        // carries the handlers of one popup only.
        shape.setOnMouseEntered(event -> popup.show((MouseEvent) event));
        shape.setOnMouseExited(event -> popup.hide((MouseEvent) event));
    }
    //endregion

    // регион: Обработка событий узла

    /**
     * Получение верхней границы с учетом имеющихся внутренних подчиненных схем на уровне схемы самого верхнего уровня
     *
     * @return Граница схемы
     */
    public Bounds getSchemaBounds() {
        // With no view model the whole item box is used.
        if (item.getValue() == null) {
            return getBoundsInParent();
        }
        // A leaf (no non-archived children) reports its terminal card's bounds instead of the
        // padded item box, so connectors reach the card itself. Items with children report the
        // whole box, whose top edge is the border.
        if (item.getValue().getChildren().stream().noneMatch(x -> x.getState() != TerminalState.Archived)) {
            return getMainParentBounds(rootTerminal);
        }
        return getBoundsInParent();
    }

    /**
     * Получение границы узла заголовка в координатах родителя данного элемента
     *
     * @param node Узел данной границы
     * @return Граница главного узла
     */
    private Bounds getMainParentBounds(Node node) {
        // The node must be a direct child of terminalBox. Its bounds are mapped through
        // terminalBox, headerBox, content and this item into the coordinate space of this item's
        // parent, the space the connector code expects from childrenContainer.
        return localToParent(content.localToParent(headerBox.localToParent(terminalBox.localToParent(node.getBoundsInParent()))));
    }

    /**
     * Создание обработчика события изменения диаграмм элементов внутренней подчиненной схемы
     *
     * @return Событие
     */
    private ListChangeListener<TerminalViewModel> createChildrenListener() {
        // The listener field is created during field initialization, before the constructor body
        // runs, but it only reads fields when the list actually changes, by which time they are
        // set.
        return c -> {
            // This rebuilds the children and the border binding after any add, remove or replace
            // in the list, but it does not recreate the header views.
            content.getChildren().remove(childrenContainer);
            updateChildren(item.getValue());
            updateBackground(item.getValue());
            // The department visibility is rebound so its condition is evaluated again against the
            // changed list, using whatever view model the item holds at this point.
            departmentBox.visibleProperty().bind(Bindings.createBooleanBinding(() -> item.getValue().getChildren() != null && item.getValue().getChildren().stream().anyMatch(x -> x.getState() != TerminalState.Archived)
                            && item.getValue().getSubUnitName() != null && !item.getValue().getSubUnitName().isBlank(),
                    item.getValue().childrenProperty()));
        };
    }

    /**
     * Создание обработчика события изменения позиции диаграмм элементов внутренней подчиненной схемы
     *
     * @return Событие
     */
    private ChangeListener<SubjectsPosition> createSubjectsPositionListener() {
        // A change of subject position only switches the children between the horizontal and
        // vertical layouts; the header and border are left as they are.
        return (obs, ov, nv) -> updateChildren(item.getValue());
    }
    //endregion

    // регион: Обработка событий взаимодействия с пользователем

    /**
     * Возможность перемещения
     *
     * @param item Текущий узел
     */
    private void makeDraggable(final OrganizationSchemaItem item) {

        // Логика когда элементы проплывают друг над другом
        item.setOnDragOver((DragEvent event) -> {
            // A drag is accepted only when its text marker matches the key set at drag start and
            // this parent has recorded a dragged item; draggingTab belongs to the parent that
            // installed these handlers.
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString() && TAB_DRAG_KEY.equals(dragboard.getString())) {
                OrganizationSchemaItem draggingItem = draggingTab.get();
                if (draggingItem != null) {
                    // Accepting MOVE is what lets the drop handler below receive the drop; without
                    // it the gesture ends with no drop on this item.
                    event.acceptTransferModes(TransferMode.MOVE);
                    event.consume();
                }
            }
        });

        // Логика когда элемент падает на другой
        item.setOnDragDropped((DragEvent event) -> {
            Dragboard db = event.getDragboard();
            boolean success = false;
            if (db.hasString()) {
                // The item's parent is the children container of the item that made these
                // handlers, so a reorder only ever shuffles nodes inside that one container.
                Pane parent = (Pane) item.getParent();
                Object source = event.getGestureSource();
                // The index is that of the gesture source in the target's own container. For a
                // source from another container the result is -1, and the event is left to the
                // handlers of the enclosing items.
                int sourceIndex = parent.getChildren().indexOf(source);
                // Both indices refer to the same container; the existing comment explains the
                // source index of -1.
                int targetIndex = parent.getChildren().indexOf(item);
                if (sourceIndex < 0) {
                    return;
                }

                // Перемещение
                List<Node> nodes = new ArrayList<>(parent.getChildren());
                // Rotation puts the dragged node at the target's index and shifts the nodes in
                // between. [A,B,C,D], dragging A onto C: rotating [A,B,C] by -1 gives [B,C,A,D].
                // Dragging D onto B: rotating [B,C,D] by 1 gives [A,D,B,C]. Dropping a node on
                // itself changes nothing, but the event still fires.
                if (sourceIndex < targetIndex) {
                    Collections.rotate(nodes.subList(sourceIndex, targetIndex + 1), -1);
                } else {
                    Collections.rotate(nodes.subList(targetIndex, sourceIndex + 1), 1);
                }
                parent.getChildren().clear();
                parent.getChildren().addAll(nodes);

                // Обновление очереди
                List<Integer> order = new ArrayList<>();
                // Only nested schema items add ids, taken in their new visual order. The view
                // models' getOrder values are not changed here, and a rebuild sorts by getOrder
                // again.
                for (Node child : parent.getChildren()) {
                    if (child instanceof OrganizationSchemaItem) {
                        order.add(((OrganizationSchemaItem) child).getItem().getId());
                    }
                }

                // Генерация события
                fireEvent(new OrganizationSchemaOrderChangedEvent(order));

                success = true;
            }
            // When the dragboard carries no string the drop is reported as not completed.
            event.setDropCompleted(success);
            event.consume();
        });

        // Перетаскивание узла, если его тянуть
        item.setOnDragDetected((MouseEvent event) -> {
            // Dragging starts only with the primary button and only while the schema is not in
            // VIEW mode. The schema's drag-active flag is set here and cleared by the drag-done
            // handler whatever the outcome.
            if (event.getButton() == MouseButton.PRIMARY && getParentSchema().getMode() != EditingMode.VIEW) {
                getParentSchema().setDragActive(true);
                Dragboard dragboard = item.startDragAndDrop(TransferMode.MOVE);
                ClipboardContent content = new ClipboardContent();

                // This marker string is what the drag-over handler checks before accepting the
                // move.
                content.putString(TAB_DRAG_KEY);
                dragboard.setContent(content);

                SnapshotParameters params = new SnapshotParameters();
                // The drag image is a snapshot of the whole item, with its subtree, scaled to 70%.
                params.setTransform(Transform.scale(.7, .7));

                WritableImage snapshot = item.snapshot(params, null);
                dragboard.setDragView(snapshot);

                // Recording the dragged item on this parent is what makes its other children
                // accept the drag over them.
                draggingTab.set(item);
                event.consume();
            }
        });

        // Таскание элемента завершено
        item.setOnDragDone((DragEvent event) -> getParentSchema().setDragActive(false));
    }

    /**
     * Удаление заданного элемента из дочерних
     *
     * @param child Дочерний элемент для удаления
     */
    public void removeChild(OrganizationSchemaItem child) {
        // Removes the child's view model from this item's model list; the list listener reacts to
        // that, and the full updateItem that follows then also rebuilds the header. A child that
        // is not in the list still causes a rebuild.
        item.getValue().getChildren().remove(child.getItem());
        updateItem(item.getValue(), item.getValue());
    }

    /**
     * Добавление заданного элемента к дочерним
     *
     * @param child Дочерний элемент для добавления
     */
    public void appendChild(OrganizationSchemaItem child) {
        // Adding is skipped when the list already contains the model, using the list's equality
        // check, so a duplicate append causes neither a change nor a rebuild.
        if (!item.getValue().getChildren().contains(child.getItem())) {
            item.getValue().getChildren().add(child.getItem());
            updateItem(item.getValue(), item.getValue());
        }
    }

    /**
     * Повторная отрисовка схемы
     */
    public void refresh() {
        // Passing the same model as old and new value rebuilds everything from its current state
        // and reattaches the listeners exactly once.
        updateItem(getItem(), getItem());
    }
    //endregion
}
