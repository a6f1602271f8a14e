/*
 * Lays out four widget panels on a 40 by 40 grid that scales with the dashboard's size. The user
 * can resize a panel by dragging its edges, swap two panels by drag-and-drop, or expand one panel
 * to fill the dashboard, and each layout change is reported as a DashboardWidgetMovedEvent. The
 * constructor takes a map of saved cell ranges keyed by panel name, falls back to defaults for
 * missing keys, and binds each panel's pixel position and size to its integer start and end cells.
 * Edge drags go through ResizeManager to moveGroup, which enforces minimum sizes and pushes
 * overlapped panels back by one cell; header drags go through DragManager to switchGroups. The
 * public list properties are bound into the widgets, and the setOn methods register handlers for
 * widget events that reach the dashboard.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.events.CommunicationWidgetUserOpenedEvent;
import com.selnenia.goodmanagement.controls.events.DashboardWidgetMovedEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetCreateObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetCreateReportEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetDateRangeChangeEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetEditObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetFinishObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetOpenProgramEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetRepeatObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetShowSubordinateObjectivesEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetSubordinateOrderEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetViewReportEvent;
import com.selnenia.goodmanagement.controls.events.PolicyWidgetDirectiveOpenedEvent;
import com.selnenia.goodmanagement.controls.events.StatisticCarouselWeekChangedEvent;
import com.selnenia.goodmanagement.controls.events.StatisticsWidgetStatisticOpenedEvent;
import com.selnenia.goodmanagement.controls.events.StatisticsWidgetStatisticWeekOpenedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.records.Location;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.widgets.CommunicationWidget;
import com.selnenia.goodmanagement.controls.widgets.PlanningWidget;
import com.selnenia.goodmanagement.controls.widgets.PolicyWidget;
import com.selnenia.goodmanagement.controls.widgets.StatisticsWidget;
import com.selnenia.goodmanagement.controls.widgets.settings.DashboardConfig;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class Dashboard extends StackPane {
    /**
     * Which way a dragged edge moved by one cell; NONE means the pointer stayed nearest the
     * current grid line and nothing changes.
     */
    protected enum MoveDirection {NONE, LEFT, UP, RIGHT, DOWN}

    /**
     * Pixel height of one grid row, bound in initialize to height / GRID_SIZE; for example, an 800
     * px tall dashboard gives 20 px rows.
     */
    private final DoubleProperty rowHeight = new SimpleDoubleProperty(0);
    public DoubleProperty rowHeightProperty() {return rowHeight;}
    public double getRowHeight() {return rowHeight.get();}

    /**
     * Pixel width of one grid column, bound to width / GRID_SIZE; every panel's x position and
     * width is computed from it.
     */
    private final DoubleProperty columnWidth = new SimpleDoubleProperty(0);
    public DoubleProperty columnWidthProperty() {return columnWidth;}
    public double getColumnWidth() {return columnWidth.get();}

    /**
     * Bound one-way into PolicyWidget's working folder in buildGroups.
     */
    private final Property<EmployeeWorkingFolderViewModel> workingFolder = new SimpleObjectProperty<>();
    public Property<EmployeeWorkingFolderViewModel> workingFolderProperty(){return workingFolder;}
    public EmployeeWorkingFolderViewModel getWorkingFolder(){return workingFolderProperty().getValue();}
    public void setWorkingFolder(EmployeeWorkingFolderViewModel workingFolder){workingFolderProperty().setValue(workingFolder);}

    /**
     * Bound one-way into CommunicationWidget.contactsProperty in buildGroups, so replacing the
     * list here replaces it in the widget too.
     */
    private final Property<ObservableList<UserViewModel>> contacts = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public Property<ObservableList<UserViewModel>> contactsProperty(){return contacts;}
    public ObservableList<UserViewModel> getContacts(){return contactsProperty().getValue();}
    public void setContacts(ObservableList<UserViewModel> contacts){contactsProperty().setValue(contacts);}

    /**
     * Holds the full list; buildGroups passes only its Active entries to StatisticsWidget, through
     * a filtered view.
     */
    private final ObjectProperty<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public Property<ObservableList<StatisticViewModel>> statisticsProperty(){return statistics;}
    public ObservableList<StatisticViewModel> getStatistics(){return statistics.get();}
    public void setStatistics(ObservableList<StatisticViewModel> statistics){statisticsProperty().setValue(statistics);}

    /**
     * Bound one-way into PlanningWidget.itemsProperty in buildGroups.
     */
    private final ObjectProperty<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public Property<ObservableList<ObjectiveViewModel>> objectivesProperty(){return objectives;}
    public ObservableList<ObjectiveViewModel> getObjectives(){return objectives.get();}
    public void setObjectives(ObservableList<ObjectiveViewModel> objectives){objectivesProperty().setValue(objectives);}

    /**
     * Bound one-way into PlanningWidget.subordinatesProperty in buildGroups.
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> subordinates = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public ObjectProperty<ObservableList<TerminalViewModel>> subordinatesProperty(){return subordinates;}
    public ObservableList<TerminalViewModel> getSubordinates(){return subordinates.get();}
    public void setSubordinates(ObservableList<TerminalViewModel> subordinates){subordinatesProperty().set(subordinates);}

    private final ObjectProperty<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
    public ObjectProperty<ApplicationTerminal> selectedTerminalProperty(){return selectedTerminal;}
    public ApplicationTerminal getSelectedTerminal(){return selectedTerminal.get();}
    public void setSelectedTerminal(ApplicationTerminal subordinates){selectedTerminalProperty().set(subordinates);}

    /**
     * Saved cell ranges keyed by "communication", "policy", "planning" and "statistics". They are
     * read once in buildGroups and are not updated when panels move; moves are reported through
     * DashboardWidgetMovedEvent instead.
     */
    private final Property<HashMap<String, Location>> locations = new SimpleObjectProperty<>();
    public Property<HashMap<String, Location>> locationsProperty(){return locations;}
    public HashMap<String, Location> getLocations(){return locations.getValue();}

    private final Property<DashboardConfig> config = new SimpleObjectProperty<>(null);
    public Property<DashboardConfig> configProperty(){return config;}
    public DashboardConfig getConfig(){return config.getValue();}

    /**
     * Number of cells on each axis. Valid cell indexes run from 0 to 39, and a panel's end index
     * is inclusive.
     */
    private static final int GRID_SIZE = 40;
    /**
     * Pixel gap added before each panel and subtracted from its size, so neighbouring panels leave
     * a space between them.
     */
    private static final int PADDING = 5;

    /**
     * These fields hold the wrapping groups; buildGroups declares local variables with the same
     * names for the widgets inside them.
     */
    private DashboardGroup communicationWidget;
    private DashboardGroup policyWidget;
    private DashboardGroup planningWidget;
    private DashboardGroup statisticsWidget;
    private Pane container;

    /**
     * Both arguments are stored before the panels are built; locations must not be null, because
     * buildGroups calls containsKey on it.
     */
    public Dashboard(HashMap<String, Location> locations, DashboardConfig config){
        locationsProperty().setValue(locations);
        configProperty().setValue(config);

        // Sets up styling and the grid-size bindings; buildGroups then creates, binds and places
        // the four panels.
        initialize();
        buildGroups();
    }

    private void initialize(){
        // requireNonNull makes a missing Dashboard.css beside this class fail right at this call
        // with a NullPointerException.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("Dashboard.css")).toExternalForm());
        getStyleClass().setAll("dashboard");

        // Width is the only dependency, so the column size is recomputed on every resize, and
        // every panel binding that uses it follows.
        columnWidthProperty().bind(Bindings.createDoubleBinding(() -> getWidth() / (double) GRID_SIZE, widthProperty()));
        rowHeightProperty().bind(Bindings.createDoubleBinding(() -> getHeight() / (double) GRID_SIZE, heightProperty()));
    }

    /**
     * For each panel, uses the saved Location if its key is present and otherwise a default; for
     * example, the default communication range (0,0)-(6,13) covers 7 columns by 14 rows. It then
     * binds data into each widget and adds the groups to one Pane.
     */
    private void buildGroups(){
        // Коммуникация
        Location communicationLocation = getLocations().containsKey("communication")
                ? getLocations().get("communication")
                : new Location(0, 0, 6, 13);
        // The last two arguments are the minimum width and height in cells. moveGroup checks them
        // as end minus start, so 5 and 3 require at least 6 columns and 4 rows.
        communicationWidget = createDashboardGroup("КОММУНИКАЦИЯ", new CommunicationWidget(), communicationLocation, 5, 3);

        // Политика
        Location policyLocation = getLocations().containsKey("policy")
                ? getLocations().get("policy")
                : new Location(7, 0, 13, 13);
        policyWidget = createDashboardGroup("ПОЛИТИКА", new PolicyWidget(), policyLocation, 5, 3);

        // Планирование
        Location planningLocation = getLocations().containsKey("planning")
                ? getLocations().get("planning")
                : new Location(14, 0, 39, 39);
        // PlanningWidget receives this dashboard, and the planning panel gets the largest minimum,
        // 12 by 12 cells.
        planningWidget = createDashboardGroup("ПЛАНИРОВАНИЕ", new PlanningWidget(this), planningLocation, 12, 12);

        // Статистика
        Location statisticsLocation = getLocations().containsKey("statistics")
                ? getLocations().get("statistics")
                : new Location(0, 14, 13, 39);
        statisticsWidget = createDashboardGroup("ГРАФИКИ", new StatisticsWidget(), statisticsLocation, 5, 5);

        // Параметры рабочей папки
        PolicyWidget pw = (PolicyWidget) policyWidget.getContent();
        pw.workingFolderProperty().bind(workingFolderProperty());

        // Контакты
        CommunicationWidget communicationWidget = (CommunicationWidget) this.communicationWidget.getContent();
        // The local name hides the field, so from here on the field is reached as
        // this.communicationWidget; the same applies to the planning and statistics locals below.
        communicationWidget.contactsProperty().bind(contactsProperty());

        // Цели
        PlanningWidget planningWidget = (PlanningWidget) this.planningWidget.getContent();
        planningWidget.itemsProperty().bind(objectivesProperty());
        planningWidget.subordinatesProperty().bind(subordinatesProperty());

        // Статистики
        StatisticsWidget statisticsWidget = (StatisticsWidget) this.statisticsWidget.getContent();
        // The binding depends only on the property itself, so it builds a new filtered view when
        // the list object is replaced; changes inside the same list flow through the FilteredList
        // on their own. The list must not be null, since filtered is called on it.
        statisticsWidget.statisticsProperty().bind(Bindings.createObjectBinding(() -> {
            ObservableList<StatisticViewModel> statistics = getStatistics();
            return statistics.filtered(x -> x.getStatus() == StatisticStatus.Active);
        }, statisticsProperty()));

        container = createContainer();
        // A Pane paints later children on top, so where panels overlap, the policy panel is drawn
        // above the others.
        container.getChildren().addAll(this.communicationWidget, this.planningWidget, this.statisticsWidget, policyWidget);

        getChildren().add(container);
    }

    /**
     * A plain Pane does not position its children, so each panel's place comes only from its
     * translate bindings. Pane still resizes managed children to their preferred size, which is
     * where the prefWidth and prefHeight bindings take effect.
     */
    private Pane createContainer(){
        Pane result = new Pane();

        return result;
    }

    /**
     * Wraps the widget in a DashboardGroup, copies the cell range and minimum sizes, attaches the
     * resize handlers, and binds the pixel geometry to the cells and the grid size.
     */
    private DashboardGroup createDashboardGroup(String header, StackPane content, Location location, int minCellWidth, int minCellHeight){
        DashboardGroup result = new DashboardGroup(this);
        result.setContent(content);
        result.setHeader(header);
        result.setStartX(location.startX());
        result.setEndX(location.endX());
        result.setMinCellWidth(minCellWidth);
        result.setMinCellHeight(minCellHeight);
        result.setStartY(location.startY());
        result.setEndY(location.endY());
        makeResizable(result);

        // Left edge in pixels is startX columns plus the padding; for example, startX 7 with 20 px
        // columns gives 145. A fullscreen panel sits at the padding.
        result.translateXProperty().bind(Bindings.createDoubleBinding(() ->
                result.isFullscreen() ? PADDING : result.getStartX() * getColumnWidth() + PADDING,
                columnWidthProperty(), result.startXProperty(), result.fullscreenProperty()));
        result.translateYProperty().bind(Bindings.createDoubleBinding(() ->
                result.isFullscreen() ? PADDING : result.getStartY() * getRowHeight() + PADDING,
                rowHeightProperty(), result.startYProperty(), result.fullscreenProperty()));

        // End indexes are inclusive, so the width covers span + 1 columns minus the padding:
        // startX 0, endX 6 and 20 px columns give 6 * 20 + 20 - 5 = 135. Math.max keeps a reversed
        // range at one column, and a fullscreen panel spans all 40 columns.
        result.prefWidthProperty().bind(Bindings.createDoubleBinding(() -> {
            int span = Math.max(0, result.getEndX() - result.getStartX());
            return result.isFullscreen() ? GRID_SIZE * getColumnWidth() - PADDING : span * getColumnWidth() + getColumnWidth() - PADDING;
        }, columnWidthProperty(), result.startXProperty(), result.endXProperty(), result.fullscreenProperty()));
        // Height follows the same rule with rows; the default statistics range, rows 14 to 39 at
        // 20 px rows, gives 25 * 20 + 20 - 5 = 515.
        result.prefHeightProperty().bind(Bindings.createDoubleBinding(() -> {
            int span = Math.max(0, result.getEndY() - result.getStartY());
            return result.isFullscreen() ? GRID_SIZE * getRowHeight() - PADDING : span * getRowHeight() + getRowHeight() - PADDING;
        }, rowHeightProperty(), result.startYProperty(), result.endYProperty(), result.fullscreenProperty()));

        return result;
    }

    /**
     * Holds per-group state for resizing by the border. mousePressed records which edge was
     * grabbed, mouseDragged snaps that edge one cell at a time through moveGroup, and
     * mouseReleased ends the gesture. makeResizable registers these handlers.
     */
    private class ResizeManager {
        /**
         * Width in pixels of the border band that counts as grabbing an edge.
         */
        private static final int RESIZE_MARGIN = 10;
        private final DashboardGroup group;
        /**
         * Set together with position in mousePressed; position keeps the grabbed edge for the
         * whole drag, even when the pointer leaves the band.
         */
        private boolean dragging;
        private Pos position;

        private ResizeManager(DashboardGroup group) {
            this.group = group;
        }

        /**
         * Clears dragging, so later mouseDragged calls are ignored until the next press inside the
         * border band.
         */
        protected void mouseReleased(MouseEvent event){
            dragging = false;
            group.setCursor(Cursor.DEFAULT);
        }

        /**
         * While dragging, the cursor keeps the grabbed edge's resize shape even outside the band;
         * otherwise it reflects the band under the pointer.
         */
        protected void mouseOver(MouseEvent event){
            if(!isInDraggableZone(event) && !dragging) {
                group.setCursor(Cursor.DEFAULT);
            } else {
                Pos dragPosition = dragging ? position : getDragPosition(event);

                switch (dragPosition) {
                    case TOP_CENTER -> group.setCursor(Cursor.N_RESIZE);
                    case BOTTOM_CENTER -> group.setCursor(Cursor.S_RESIZE);
                    case CENTER_LEFT -> group.setCursor(Cursor.W_RESIZE);
                    case CENTER_RIGHT -> group.setCursor(Cursor.E_RESIZE);
                    default -> group.setCursor(Cursor.DEFAULT);
                }
            }
        }

        /**
         * Tests the pointer, in the group's local coordinates, against the four bands. The far
         * edges are measured from the group's size, and the near edges from its layoutX and
         * layoutY plus the margin.
         */
        protected boolean isInDraggableZone(MouseEvent event) {
            return event.getY() > (group.getHeight() - RESIZE_MARGIN) ||
                    event.getY() < (group.getLayoutY() + RESIZE_MARGIN) ||
                    event.getX() > (group.getWidth() - RESIZE_MARGIN) ||
                    event.getX() < (group.getLayoutX() + RESIZE_MARGIN);
        }

        /**
         * Checks bottom, top, right and left in that order, so in a corner the vertical edge wins;
         * a point near the bottom-right corner gives BOTTOM_CENTER. CENTER comes back only for a
         * point outside every band.
         */
        protected Pos getDragPosition(MouseEvent event) {
            if (event.getY() > (group.getHeight() - RESIZE_MARGIN)) return Pos.BOTTOM_CENTER;
            if (event.getY() < (group.getLayoutY() + RESIZE_MARGIN)) return Pos.TOP_CENTER;
            if (event.getX() > (group.getWidth() - RESIZE_MARGIN)) return Pos.CENTER_RIGHT;
            if (event.getX() < (group.getLayoutX() + RESIZE_MARGIN)) return Pos.CENTER_LEFT;
            return Pos.CENTER;
        }

        /**
         * position is set whenever dragging is, and mousePressed sets it only for a point inside a
         * band, so here it is one of the four edge values the switch handles.
         */
        protected void mouseDragged(MouseEvent event) {
            if (!dragging) return;

            switch (position) {
                case TOP_CENTER -> dragTopSide(event);
                case BOTTOM_CENTER -> dragBottomSide(event);
                case CENTER_LEFT -> dragLeftSide(event);
                case CENTER_RIGHT -> dragRightSide(event);
            }
        }

        /**
         * Snaps the top edge to whichever of three grid lines lies nearest the pointer: one row
         * up, the current top, or one row down. With startY 5 and 20 px rows the lines are at 80,
         * 100 and 120; a pointer at y 85 is nearest 80, so the top moves to row 4. Each event
         * moves the edge by at most one row, so a fast drag catches up over several events.
         */
        private void dragTopSide(MouseEvent event){
            int currentRow = group.getStartY();
            double rowHeight = getRowHeight();
            double previousRowHeight = (rowHeight * currentRow) - rowHeight;
            double currentRowHeight = (rowHeight * currentRow);
            double nextRowHeight = (rowHeight * currentRow) + rowHeight;

            // Converts to the dashboard's coordinates, which are the space the grid lines are
            // measured in, rather than the group's local space, which shifts as the group resizes.
            Point2D point = Dashboard.this.screenToLocal(event.getScreenX(), event.getScreenY());

            double previousDifference = Math.abs(point.getY() - previousRowHeight);
            double currentDifference = Math.abs(point.getY() - currentRowHeight);
            double nextDifference = Math.abs(point.getY() - nextRowHeight);

            // On a tie the previous line is tested first, so a pointer exactly halfway between the
            // previous and current lines moves the edge.
            double bestDifference = Math.min(Math.min(currentDifference, previousDifference), nextDifference);
            int newRow = group.getStartY();

            MoveDirection direction = MoveDirection.NONE;
            // The top cannot go above row 0 or below the bottom row; moveGroup then rejects a
            // range shorter than the minimum height.
            if(bestDifference == previousDifference && (currentRow - 1 >= 0)){
                newRow = currentRow - 1;
                direction = MoveDirection.UP;
            }
            else if(bestDifference == nextDifference && (currentRow + 1 <= group.getEndY())){
                newRow = currentRow + 1;
                direction = MoveDirection.DOWN;
            }

            // These handlers only propose ranges that differ from the current one by one cell on a
            // single edge.
            if(direction != MoveDirection.NONE){
                Location location = new Location(group.getStartX(), newRow, group.getEndX(), group.getEndY());
                moveGroup(group, location, direction);
            }
        }

        /**
         * Mirrors dragTopSide for the bottom edge. Because endY is inclusive, the bottom edge lies
         * at (endY + 1) * rowHeight, so the candidates are one row above that line, the line
         * itself, and one row below; with endY 13 and 20 px rows they are 260, 280 and 300.
         */
        private void dragBottomSide(MouseEvent event){
            int currentRow = group.getEndY();
            double rowHeight = getRowHeight();
            double previousRowHeight = (rowHeight * currentRow);
            double currentRowHeight = (rowHeight * currentRow) + rowHeight;
            double nextRowHeight = (rowHeight * currentRow) + 2 * rowHeight;

            Point2D point = Dashboard.this.screenToLocal(event.getScreenX(), event.getScreenY());

            double previousDifference = Math.abs(point.getY() - previousRowHeight);
            double currentDifference = Math.abs(point.getY() - currentRowHeight);
            double nextDifference = Math.abs(point.getY() - nextRowHeight);

            double bestDifference = Math.min(Math.min(currentDifference, previousDifference), nextDifference);
            int newRow = group.getEndY();

            MoveDirection direction = MoveDirection.NONE;
            // The bottom stays at or below the top row and at most at row 39, the last grid index.
            if(bestDifference == previousDifference && (currentRow - 1 >= group.getStartY())){
                newRow = currentRow - 1;
                direction = MoveDirection.UP;
            }
            else if(bestDifference == nextDifference && (currentRow + 1 <= GRID_SIZE - 1)){
                newRow = currentRow + 1;
                direction = MoveDirection.DOWN;
            }

            if(direction != MoveDirection.NONE){
                Location location = new Location(group.getStartX(), group.getStartY(), group.getEndX(), newRow);
                moveGroup(group, location, direction);
            }
        }

        /**
         * Snaps the left edge the same way along x, using startX and the column width; the edge
         * cannot pass column 0 or the right edge's column.
         */
        private void dragLeftSide(MouseEvent event){
            int currentColumn = group.getStartX();
            double columnWidth = getColumnWidth();
            double previousColumnWidth = (columnWidth * currentColumn) - columnWidth;
            double currentColumnWidth = (columnWidth * currentColumn);
            double nextColumnWidth = (columnWidth * currentColumn) + columnWidth;

            Point2D point = Dashboard.this.screenToLocal(event.getScreenX(), event.getScreenY());

            double previousDifference = Math.abs(point.getX() - previousColumnWidth);
            double currentDifference = Math.abs(point.getX() - currentColumnWidth);
            double nextDifference = Math.abs(point.getX() - nextColumnWidth);

            double bestDifference = Math.min(Math.min(currentDifference, previousDifference), nextDifference);
            int newColumn = group.getStartX();

            MoveDirection direction = MoveDirection.NONE;
            if(bestDifference == previousDifference && (currentColumn - 1 >= 0)){
                newColumn = currentColumn - 1;
                direction = MoveDirection.LEFT;
            }
            else if(bestDifference == nextDifference && (currentColumn + 1 <= group.getEndX())){
                newColumn = currentColumn + 1;
                direction = MoveDirection.RIGHT;
            }

            if(direction != MoveDirection.NONE){
                Location location = new Location(newColumn, group.getStartY(), group.getEndX(), group.getEndY());
                moveGroup(group, location, direction);
            }
        }

        /**
         * Right-edge version: the edge sits at (endX + 1) * columnWidth, and the new end column
         * stays between startX and 39.
         */
        private void dragRightSide(MouseEvent event){
            int currentColumn = group.getEndX();
            double columnWidth = getColumnWidth();
            double previousColumnWidth = (columnWidth * currentColumn);
            double currentColumnWidth = (columnWidth * currentColumn) + columnWidth;
            double nextColumnWidth = (columnWidth * currentColumn) + 2 * columnWidth;

            Point2D point = Dashboard.this.screenToLocal(event.getScreenX(), event.getScreenY());

            double previousDifference = Math.abs(point.getX() - previousColumnWidth);
            double currentDifference = Math.abs(point.getX() - currentColumnWidth);
            double nextDifference = Math.abs(point.getX() - nextColumnWidth);

            double bestDifference = Math.min(Math.min(currentDifference, previousDifference), nextDifference);
            int newRow = group.getEndX();

            MoveDirection direction = MoveDirection.NONE;
            if(bestDifference == previousDifference && (currentColumn - 1 >= group.getStartX())){
                newRow = currentColumn - 1;
                direction = MoveDirection.LEFT;
            }
            else if(bestDifference == nextDifference && (currentColumn + 1 <= GRID_SIZE - 1)){
                newRow = currentColumn + 1;
                direction = MoveDirection.RIGHT;
            }

            if(direction != MoveDirection.NONE){
                Location location = new Location(group.getStartX(), group.getStartY(), newRow, group.getEndY());
                moveGroup(group, location, direction);
            }
        }

        /**
         * A press outside the border band leaves dragging false, so a click in the panel body
         * never starts a resize.
         */
        protected void mousePressed(MouseEvent event) {
            if(!isInDraggableZone(event)) return;
            position = getDragPosition(event);
            dragging = true;
        }
    }

    /**
     * Swaps two panels by drag-and-drop. The drag starts from the header's drag icon, and a drop
     * on another panel exchanges the two panels' cell ranges.
     */
    private class DragManager {
        /**
         * Marker string placed on the dragboard; dragOver accepts only drags carrying it, so other
         * string drags are not taken as panel moves.
         */
        private static final String TAB_DRAG_KEY = "dashboard-group";
        private final DashboardGroup group;
        private DragManager(DashboardGroup group, MaterialIcon icon) {
            this.group = group;
        }

        /**
         * Accepting MOVE here is what lets the drop reach dragDropped on this group; the
         * draggingTab check also requires that a panel drag has started on this dashboard.
         */
        protected void dragOver(DragEvent event) {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString() &&
                    TAB_DRAG_KEY.equals(dragboard.getString()) &&
                    draggingTab.get() != null) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
        }

        /**
         * The gesture source is the group that called startDragAndDrop, and the target is the
         * group that accepted the drag, so dropping panel A on panel B swaps their places. A drop
         * whose two ends are not both groups changes nothing, but it is still reported as
         * completed whenever the dragboard holds a string.
         */
        protected void dragDropped(DragEvent event) {
            Dragboard db = event.getDragboard();
            boolean success = false;
            if (db.hasString()) {
                DashboardGroup target = event.getGestureTarget() instanceof DashboardGroup
                        ? (DashboardGroup) event.getGestureTarget()
                        : null;

                DashboardGroup source = event.getGestureSource() instanceof DashboardGroup
                        ? (DashboardGroup) event.getGestureSource()
                        : null;

                if(target != null && source != null){
                    switchGroups(source, target);
                }

                success = true;
            }
            event.setDropCompleted(success);
            event.consume();
        }

        /**
         * Only the primary button starts a drag. The whole group is the drag source, a snapshot of
         * it becomes the image under the pointer, and the group is recorded in draggingTab, which
         * dragOver checks.
         */
        protected void dragDetected(MouseEvent event) {
            if (event.getButton() != MouseButton.PRIMARY) {
                return;
            }
            Dragboard dragboard = group.startDragAndDrop(TransferMode.MOVE);
            ClipboardContent clipboardContent = new ClipboardContent();
            clipboardContent.putString(TAB_DRAG_KEY);
            dragboard.setContent(clipboardContent);
            WritableImage snapshot = group.snapshot(new SnapshotParameters(), null);
            dragboard.setDragView(snapshot);
            draggingTab.set(group);
            event.consume();
        }
    }
    /**
     * Shared by every DragManager of this dashboard and set when a panel drag starts.
     */
    private final ObjectProperty<DashboardGroup> draggingTab = new SimpleObjectProperty<>(null);


    /**
     * Routes the group's four mouse handlers to one ResizeManager; these set-style handlers
     * replace any the group had before.
     */
    private void makeResizable(DashboardGroup group){
        ResizeManager resizer = new ResizeManager(group);

        group.setOnMousePressed(resizer::mousePressed);
        group.setOnMouseDragged(resizer::mouseDragged);
        group.setOnMouseMoved(resizer::mouseOver);
        group.setOnMouseReleased(resizer::mouseReleased);
    }

    /**
     * Toggles fullscreen. From a fullscreen panel it restores and shows every panel; otherwise it
     * hides and unmanages every other panel and marks the source fullscreen, which its bindings
     * turn into the full 40 by 40 area. Cell ranges are left untouched, so leaving fullscreen
     * returns each panel to its place. The cast relies on the container holding only groups, as
     * buildGroups sets it up.
     */
    protected void fullscreenGroup(DashboardGroup source){
        List<DashboardGroup> items = container.getChildren().stream().map(x -> (DashboardGroup)x).collect(Collectors.toList());

        if(source.isFullscreen()){
            for (DashboardGroup item : items) {
                item.setFullscreen(false);
                item.setVisible(true);
                item.setManaged(true);
            }
        }
        else {
            for (DashboardGroup item : items.stream().filter(x -> x != source).collect(Collectors.toList())) {
                item.setFullscreen(false);
                item.setVisible(false);
                item.setManaged(false);
            }
            source.setFullscreen(true);
        }
    }

    /**
     * Both locations are read before either group changes, because getLocation builds a fresh
     * Location from the current cells and would otherwise see values already overwritten. One
     * moved event is fired for each of the two panels.
     */
    protected void switchGroups(DashboardGroup source, DashboardGroup target){
        Location sourceLocation = source.getLocation();
        Location targetLocation = target.getLocation();

        source.setStartX(targetLocation.startX());
        source.setStartY(targetLocation.startY());
        source.setEndX(targetLocation.endX());
        source.setEndY(targetLocation.endY());

        target.setStartX(sourceLocation.startX());
        target.setStartY(sourceLocation.startY());
        target.setEndX(sourceLocation.endX());
        target.setEndY(sourceLocation.endY());

        saveLocation(source, targetLocation);
        saveLocation(target, sourceLocation);
    }

    /**
     * Applies a proposed range to one panel. The size rule compares end minus start with the
     * minimum, so a minimum of 3 needs at least 4 cells. With no overlap the range is applied
     * directly. With overlaps, each overlapped panel is shrunk by one cell on the side facing the
     * move if all of them can spare it, and otherwise the move is rejected. A moved event is fired
     * for the panel only when its range changes.
     */
    protected void moveGroup(DashboardGroup source, Location location, MoveDirection direction) {
        if(direction == MoveDirection.NONE) return;

        boolean result = false;
        if(location.endY() - location.startY() >= source.getMinCellHeight() && location.endX() - location.startX() >= source.getMinCellWidth()){
            // Checks the new range against every other panel, hidden ones included.
            List<DashboardGroup> overlapItems = container.getChildren().stream()
                    .map(x -> (DashboardGroup)x).filter(x -> x != source)
                    .filter(x -> x.overlap(location))
                    .collect(Collectors.toList());

            if(overlapItems.size() == 0){
                source.setStartX(location.startX());
                source.setStartY(location.startY());
                source.setEndX(location.endX());
                source.setEndY(location.endY());
                result = true;
            }

            if(overlapItems.size() > 0){
                boolean allowed  = forcedMoveAllowed(overlapItems, direction);

                if(!allowed) {
                    return;
                }
                else{
                    // Overlapped neighbours shrink before the source takes its new range, so their
                    // moved events are fired first.
                    forcedMove(overlapItems, direction);

                    source.setStartX(location.startX());
                    source.setStartY(location.startY());
                    source.setEndX(location.endX());
                    source.setEndY(location.endY());

                    result = true;
                }
            }

            if(result){
                saveLocation(source, location);
            }
        }
    }

    /**
     * Each overlapped panel must stay at or above its minimum after losing one cell along the
     * move's axis: with startY 14, endY 39 and minimum 5, the height 25 minus 1 leaves 24, so the
     * move is allowed. NONE matches no case and returns true, though moveGroup has already
     * returned for it.
     */
    private boolean forcedMoveAllowed(List<DashboardGroup> overlapItems, MoveDirection direction) {
        switch (direction) {
            case DOWN, UP -> {
                for (DashboardGroup group : overlapItems) {
                    int height = group.getEndY() - group.getStartY();
                    if ((height - 1) < group.getMinCellHeight()) {
                        return false;
                    }
                }
            }
            case LEFT, RIGHT -> {
                for (DashboardGroup group : overlapItems) {
                    int width = group.getEndX() - group.getStartX();
                    if ((width - 1) < group.getMinCellWidth()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shrinks each overlapped panel from the side the source is growing into: DOWN pushes its top
     * edge down, UP pulls its bottom edge up, LEFT pulls its right edge in, and RIGHT pushes its
     * left edge in. Each change fires its own moved event.
     */
    private void forcedMove(List<DashboardGroup> overlapItems, MoveDirection direction) {
        switch (direction) {
            case DOWN -> {
                for (DashboardGroup group : overlapItems) {
                    group.setStartY(group.getStartY() + 1);
                    saveLocation(group, group.getLocation());
                }
            }
            case UP -> {
                for (DashboardGroup group : overlapItems) {
                    group.setEndY(group.getEndY() - 1);
                    saveLocation(group, group.getLocation());
                }
            }
            case LEFT -> {
                for (DashboardGroup group : overlapItems) {
                    group.setEndX(group.getEndX() - 1);
                    saveLocation(group, group.getLocation());
                }
            }
            case RIGHT -> {
                for (DashboardGroup group : overlapItems) {
                    group.setStartX(group.getStartX() + 1);
                    saveLocation(group, group.getLocation());
                }
            }
        }
    }

    /**
     * Maps the panel's header text, lower-cased, back to the key buildGroups reads locations with,
     * so the event carries that same name; any other header is sent as "default". The event is
     * fired on the dashboard itself, where setOnDashboardWidgetMoved handlers receive it.
     */
    private void saveLocation(DashboardGroup group, Location location){
        String jsonHeader = "default";
        switch (group.getHeader().toLowerCase()){
            case "коммуникация" -> jsonHeader = "communication";
            case "планирование" -> jsonHeader = "planning";
            case "графики" -> jsonHeader = "statistics";
            case "политика" -> jsonHeader = "policy";
        }

        fireEvent(new DashboardWidgetMovedEvent(jsonHeader, location));
    }

    private void showSubordinateOrderDialog(ObjectiveViewModel objective){

    }

    /**
     * Returns null only if the planning group's content has been replaced with another type.
     */
    public PlanningWidget getPlanningWidget(){
        if(planningWidget.getContent() instanceof PlanningWidget widget){
            return widget;
        }
        return null;
    }

    /**
     * Returns null only if the statistics group's content has been replaced with another type.
     */
    public StatisticsWidget getStatisticsWidget(){
        if(statisticsWidget.getContent() instanceof StatisticsWidget widget){
            return widget;
        }
        return null;
    }

    /**
     * Each setOn method calls addEventHandler, so calling it again adds a second handler instead
     * of replacing the first.
     */
    public final void setOnObjectiveCreated(EventHandler<? super PlanningWidgetCreateObjectiveEvent> value) {
        addEventHandler(PlanningWidgetCreateObjectiveEvent.PLANNING_WIDGET_CREATE_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnObjectiveEdited(EventHandler<? super PlanningWidgetEditObjectiveEvent> value) {
        addEventHandler(PlanningWidgetEditObjectiveEvent.PLANNING_WIDGET_EDIT_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnObjectiveFinished(EventHandler<? super PlanningWidgetFinishObjectiveEvent> value) {
        addEventHandler(PlanningWidgetFinishObjectiveEvent.PLANNING_WIDGET_FINISH_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnObjectiveRepeated(EventHandler<? super PlanningWidgetRepeatObjectiveEvent> value) {
        addEventHandler(PlanningWidgetRepeatObjectiveEvent.PLANNING_WIDGET_REPEAT_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnReportCreated(EventHandler<? super PlanningWidgetCreateReportEvent> value) {
        addEventHandler(PlanningWidgetCreateReportEvent.PLANNING_WIDGET_CREATE_REPORT_EVENT_TYPE, value);
    }

    public final void setOnReportView(EventHandler<? super PlanningWidgetViewReportEvent> value) {
        addEventHandler(PlanningWidgetViewReportEvent.PLANNING_WIDGET_VIEW_REPORT_EVENT_TYPE, value);
    }

    public final void setOnProgramOpened(EventHandler<? super PlanningWidgetOpenProgramEvent> value) {
        addEventHandler(PlanningWidgetOpenProgramEvent.PLANNING_WIDGET_OPEN_PROGRAM_EVENT_TYPE, value);
    }

    public final void setOnStatisticOpened(EventHandler<? super StatisticsWidgetStatisticOpenedEvent> value) {
        addEventHandler(StatisticsWidgetStatisticOpenedEvent.STATISTICS_WIDGET_STATISTIC_OPENED_EVENT_TYPE, value);
    }

    public final void setOnStatisticWeekOpened(EventHandler<? super StatisticsWidgetStatisticWeekOpenedEvent> value) {
        addEventHandler(StatisticsWidgetStatisticWeekOpenedEvent.STATISTICS_WIDGET_STATISTIC_WEEK_OPENED_EVENT_TYPE, value);
    }

    public final void setOnUserOpened(EventHandler<? super CommunicationWidgetUserOpenedEvent> value) {
        addEventHandler(CommunicationWidgetUserOpenedEvent.COMMUNICATION_WIDGET_USER_OPENED_EVENT_TYPE, value);
    }

    public final void setOnPolicyOpened(EventHandler<? super PolicyWidgetDirectiveOpenedEvent> value) {
        addEventHandler(PolicyWidgetDirectiveOpenedEvent.POLICY_WIDGET_DIRECTIVE_OPENED_EVENT_TYPE, value);
    }

    /**
     * Receives the events that saveLocation fires after every resize, push and swap.
     */
    public final void setOnDashboardWidgetMoved(EventHandler<? super DashboardWidgetMovedEvent> value) {
        addEventHandler(DashboardWidgetMovedEvent.DASHBOARD_WIDGET_MOVED_EVENT_TYPE, value);
    }

    public final void setOnPlanningDateRangeChanged(EventHandler<? super PlanningWidgetDateRangeChangeEvent> value) {
        addEventHandler(PlanningWidgetDateRangeChangeEvent.PLANNING_WIDGET_DATE_RANGE_CHANGE_EVENT_TYPE, value);
    }

    public final void setOnSubordinateOrderCreated(EventHandler<? super PlanningWidgetSubordinateOrderEvent> value) {
        addEventHandler(PlanningWidgetSubordinateOrderEvent.PLANNING_WIDGET_SUBORDINATE_ORDER_EVENT_TYPE, value);
    }

    public final void setOnShowSubordinateObjectives(EventHandler<? super PlanningWidgetShowSubordinateObjectivesEvent> value) {
        addEventHandler(PlanningWidgetShowSubordinateObjectivesEvent.PLANNING_WIDGET_SHOW_SUBORDINATE_OBJECTIVES_EVENT_TYPE, value);
    }

    public final void setOnWeekChanged(EventHandler<? super StatisticCarouselWeekChangedEvent> value) {
        addEventHandler(StatisticCarouselWeekChangedEvent.STATISTIC_CAROUSEL_WEEK_CHANGED_EVENT_TYPE, value);
    }

    /**
     * A framed panel with a header row (title, drag icon and fullscreen button) above a body
     * holding whatever content is set. Its cell range, from startX to endX and from startY to
     * endY, is inclusive and drives the position and size bindings set in createDashboardGroup.
     */
    private class DashboardGroup extends StackPane {
        private final StringProperty header = new SimpleStringProperty("");
        public StringProperty headerProperty(){return header;}
        public String getHeader(){return header.get();}
        public void setHeader(String header){headerProperty().set(header);}

        private final ObjectProperty<Dashboard> parentDashboard = new SimpleObjectProperty<>(null);
        public ObjectProperty<Dashboard> parentDashboardProperty(){return parentDashboard;}
        public Dashboard getParentDashboard(){return parentDashboard.get();}
        public void setParentDashboard(Dashboard object){parentDashboardProperty().set(object);}

        private final ObjectProperty<StackPane> content = new SimpleObjectProperty<>();
        public ObjectProperty<StackPane> contentProperty(){return content;}
        public StackPane getContent(){return content.get();}
        public void setContent(StackPane object){contentProperty().set(object);}

        private final IntegerProperty startX = new SimpleIntegerProperty(0);
        public IntegerProperty startXProperty(){return startX;}
        public int getStartX(){return startX.get();}
        public void setStartX(int object){startXProperty().set(object);}

        private final IntegerProperty startY = new SimpleIntegerProperty(0);
        public IntegerProperty startYProperty(){return startY;}
        public int getStartY(){return startY.get();}
        public void setStartY(int object){startYProperty().set(object);}

        private final IntegerProperty endX = new SimpleIntegerProperty(0);
        public IntegerProperty endXProperty(){return endX;}
        public int getEndX(){return endX.get();}
        public void setEndX(int object){endXProperty().set(object);}

        private final IntegerProperty endY = new SimpleIntegerProperty(0);
        public IntegerProperty endYProperty(){return endY;}
        public int getEndY(){return endY.get();}
        public void setEndY(int object){endYProperty().set(object);}

        private final BooleanProperty fullscreen = new SimpleBooleanProperty(false);
        public BooleanProperty fullscreenProperty(){return fullscreen;}
        public boolean isFullscreen(){return fullscreen.get();}
        public void setFullscreen(boolean object){fullscreenProperty().set(object);}

        /**
         * Minimum span, measured as end minus start, enforced by moveGroup and forcedMoveAllowed;
         * createDashboardGroup overwrites the default of 3.
         */
        private final IntegerProperty minCellHeight = new SimpleIntegerProperty(3);
        public IntegerProperty minCellHeightProperty(){return minCellHeight;}
        public int getMinCellHeight(){return minCellHeight.get();}
        public void setMinCellHeight(int object){minCellHeightProperty().set(object);}

        private final IntegerProperty minCellWidth = new SimpleIntegerProperty(3);
        public IntegerProperty minCellWidthProperty(){return minCellWidth;}
        public int getMinCellWidth(){return minCellWidth.get();}
        public void setMinCellWidth(int object){minCellWidthProperty().set(object);}


        private VBox container;

        private final WeakListenerManager listenerManager = new WeakListenerManager();

        /**
         * buildGroup must run before initEvents, because the content listener adds to the body
         * VBox that buildGroup creates.
         */
        DashboardGroup(Dashboard parentDashboard) {
            this.parentDashboard.set(parentDashboard);
            setPadding(new Insets(10));

            buildGroup();
            initEvents();
        }

        private void buildGroup(){
            VBox content = new VBox(0);
            content.setFillWidth(true);
            content.getStyleClass().add("dashboard-group");
            ShadowManager.pop(content);

            HBox headerPane = new HBox();
            headerPane.setAlignment(Pos.CENTER_LEFT);
            headerPane.getStyleClass().add("header");

            Label header = new Label();
            header.getStyleClass().add("content");
            // Bound, so a later header change updates the label; saveLocation also reads the
            // header to name the panel in events.
            header.textProperty().bind(headerProperty());
            header.setMaxWidth(Double.MAX_VALUE);

            HBox.setHgrow(header, Priority.ALWAYS);

            MaterialIcon dragIcon = new MaterialIcon(IconCode.DRAG_INDICATOR);
            dragIcon.setIconSize(20);
            dragIcon.setFill(Color.WHITE);
            // Only the icon starts a panel swap, while dragOver and dragDropped are registered on
            // the whole group, so any point of it can be a drop target.
            makeDraggable(this, dragIcon);

            MaterialIcon fullscreenIcon = new MaterialIcon(IconCode.FULLSCREEN);
            fullscreenIcon.setIconSize(20);
            fullscreenIcon.setFill(Color.WHITE);
            MFXButton fullscreen = new MFXButton();
            fullscreen.setPadding(new Insets(0));
            fullscreen.setGraphic(fullscreenIcon);
            fullscreen.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            // Calls the dashboard's fullscreenGroup, so the same button both enters and leaves
            // fullscreen.
            fullscreen.setOnAction(e -> fullscreenGroup(this));

            headerPane.getChildren().addAll(header, dragIcon, fullscreen);

            // Body that the content listener fills; it grows to take all the height left under the
            // header.
            container = new VBox();
            container.setPadding(new Insets(0));
            VBox.setVgrow(container, Priority.ALWAYS);

            content.getChildren().addAll(headerPane, container);
            getChildren().add(content);
        }

        private void makeDraggable(DashboardGroup group, MaterialIcon icon){
            DragManager dragManager = new DragManager(group, icon);
            icon.setOnDragDetected(dragManager::dragDetected);
            group.setOnDragOver(dragManager::dragOver);
            group.setOnDragDropped(dragManager::dragDropped);
        }

        /**
         * The body is refilled whenever the content property changes, so the listener has to be
         * registered before setContent is called, as createDashboardGroup does after construction.
         * Setting null just empties the body, and new content grows to fill the body's height.
         */
        private void initEvents(){
            listenerManager.addChangeListener(contentProperty(), (obs, ov, nv) -> {
                container.getChildren().clear();
                if(nv != null){
                    VBox.setVgrow(nv, Priority.ALWAYS);
                    container.getChildren().add(nv);
                }
            });
        }

        /**
         * A new Location snapshot of the current cells; later changes to the group don't alter it.
         */
        public Location getLocation(){
            return new Location(getStartX(), getStartY(), getEndX(), getEndY());
        }

        /**
         * Inclusive on both axes: ranges that share a cell index overlap, while adjacent ones
         * don't. The default communication columns (0 to 6) and policy columns (7 to 13) don't
         * overlap, because 7 is greater than 6.
         */
        public boolean overlap(Location target){
            Location location = getLocation();
            return target.startX() <= location.endX() && location.startX() <= target.endX()
                    && target.endY() >= location.startY() && location.endY() >= target.startY();
        }
    }
}
