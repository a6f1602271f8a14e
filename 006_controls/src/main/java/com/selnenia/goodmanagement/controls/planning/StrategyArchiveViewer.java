/*
 * A JavaFX pane for browsing strategies, with two grids stacked in one StackPane and only one
 * shown at a time. Setting the items property splits the list: the first non-archived strategy
 * becomes the active one, shown in a header button, and the archived ones fill the list. Picking
 * either one sets selectedItem, which fills the idea blocks and the program cards. Setting
 * selectedProgram to a non-null value fades to a second grid with a read-only program viewer
 * beside a report viewer, and setting it back to null fades back. The constructor builds every
 * control before wiring listeners, because the listeners and bindings use those controls.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.ReportViewer;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.animations.basic.VisibilityAnimation;
import com.selnenia.goodmanagement.controls.cells.StrategyCellFactory;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerShowReportEvent;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class StrategyArchiveViewer extends StackPane {

    /**
     * The listener on this property fires when a different list is set. Adding or removing
     * elements in the current list changes no property value, so nothing here reacts to it.
     */
    private final Property<ObservableList<StrategyViewModel>> items = new SimpleObjectProperty<>();
    public Property<ObservableList<StrategyViewModel>> itemsProperty() { return items; }
    public ObservableList<StrategyViewModel> getItems() { return items.getValue(); }
    public void setItems(ObservableList<StrategyViewModel> value) { itemsProperty().setValue(value); }

    /**
     * Derived from items in updateItems, and also settable from outside. Its null check alone
     * decides whether the current-strategy button is visible.
     */
    private final Property<StrategyViewModel> activeStrategy = new SimpleObjectProperty<>();
    public Property<StrategyViewModel> activeStrategyProperty() { return activeStrategy; }
    public StrategyViewModel getActiveStrategy() { return activeStrategy.getValue(); }
    public void setActiveStrategy(StrategyViewModel value) { activeStrategyProperty().setValue(value); }

    private final Property<StrategyViewModel> selectedItem = new SimpleObjectProperty<>();
    public Property<StrategyViewModel> selectedItemProperty() { return selectedItem; }
    public StrategyViewModel getSelectedItem() { return selectedItem.getValue(); }
    public void setSelectedItem(StrategyViewModel value) { selectedItemProperty().setValue(value); }

    /**
     * Bound into the ProgramViewer. A null value means the strategy grid is shown and a non-null
     * value means the program grid is shown, switched by updateSelectedProgram.
     */
    private final Property<ObjectiveViewModel> selectedProgram = new SimpleObjectProperty<>(null);
    public Property<ObjectiveViewModel> selectedProgramProperty() { return selectedProgram;}
    public ObjectiveViewModel getSelectedProgram() { return selectedProgram.getValue(); }
    public void setSelectedProgram(ObjectiveViewModel value) { selectedProgramProperty().setValue(value); }

    private final Property<DocumentViewModel> selectedReport = new SimpleObjectProperty<>(null);
    public Property<DocumentViewModel> selectedReportProperty() { return selectedReport; }
    public DocumentViewModel getSelectedReport() { return selectedReport.getValue(); }
    public void setSelectedReport(DocumentViewModel value) { selectedReportProperty().setValue(value); }

    private GridPane grdStrategies;
    private GridPane grdProgram;
    private MFXListView<StrategyViewModel> lstStrategies;
    private VBox vbxIdea;
    private FlowPane flwPrograms;
    private Label lblNumber;
    private Label lblFrom;
    private ReportViewer reportViewer;
    private MFXButton btnCurrentStrategy;
    /**
     * Shared card width for every program card. In initializeEvents it is bound to a third of the
     * flow pane width less 50, so a 740-wide pane gives (740 − 50) / 3 = 230 per card.
     */
    private final DoubleProperty itemWidth = new SimpleDoubleProperty(230);
    private final WeakListenerManager listenerManager = new WeakListenerManager();


    /**
     * Order matters: initializeEvents binds to lstStrategies, flwPrograms and btnCurrentStrategy,
     * which buildUserInterface creates.
     */
    public StrategyArchiveViewer() {
        initialize();
        buildUserInterface();
        initializeEvents();
    }

    private void initialize() {
        // The stylesheet is looked up next to this class; requireNonNull makes construction fail
        // at once with a NullPointerException if it is absent.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("StrategyArchiveViewer.css")).toExternalForm());
    }

    private void buildUserInterface() {
        grdStrategies = buildContent();
        grdProgram = buildProgramView();
        // The program grid is added last, so it is on top in the StackPane, but it starts hidden
        // and unmanaged.
        getChildren().addAll(grdStrategies, grdProgram);
    }

    /**
     * Layout: column 0 is fixed at 325 wide and holds the strategy pane across both rows. Column 1
     * grows, with the idea pane in row 0, fixed at 250 high, and the program cards in row 1, which
     * takes the remaining height.
     */
    private GridPane buildContent() {
        GridPane result = new GridPane();
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getRowConstraints().get(0).setVgrow(Priority.NEVER);
        result.getRowConstraints().get(0).setFillHeight(true);
        result.getRowConstraints().get(0).setMinHeight(250);
        result.getRowConstraints().get(0).setMaxHeight(250);

        result.getRowConstraints().get(1).setVgrow(Priority.ALWAYS);
        result.getRowConstraints().get(1).setFillHeight(true);

        result.getColumnConstraints().get(0).setHgrow(Priority.NEVER);
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(0).setMinWidth(325);
        result.getColumnConstraints().get(0).setMaxWidth(325);

        result.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        result.getColumnConstraints().get(1).setFillWidth(true);

        GMContainer strategies = buildStrategiesPane();
        GMContainer idea = buildStrategyIdea();
        GMContainer programs = buildPrograms();

        result.getChildren().addAll(strategies, idea, programs);
        return result;
    }

    private GMContainer buildStrategiesPane() {
        GMContainer result = new GMContainer("Стратегии");
        GridPane.setColumnIndex(result, 0);
        GridPane.setRowSpan(result, 2);

        VBox currentStrategy = buildCurrentStrategy();
        VBox strategyList = buildStrategyList();

        VBox content = new VBox(currentStrategy, strategyList);
        VBox.setVgrow(content, Priority.ALWAYS);

        result.setContent(content);
        return result;
    }

    private VBox buildCurrentStrategy() {
        VBox result = new VBox();
        result.setFillWidth(true);
        result.getStyleClass().add("strategy-header-pane");

        Label header = new Label("ТЕКУЩАЯ");
        header.getStyleClass().add("strategy-header-title-label");

        lblNumber = new Label();
        lblNumber.getStyleClass().add("current-strategy-label");

        lblFrom = new Label();
        lblFrom.getStyleClass().add("current-strategy-label");
        VBox content = new VBox(lblNumber, lblFrom);

        btnCurrentStrategy = new MFXButton();
        btnCurrentStrategy.getStyleClass().add("current-strategy-button");
        btnCurrentStrategy.setPadding(new Insets(5));
        btnCurrentStrategy.setMaxWidth(Double.MAX_VALUE);
        btnCurrentStrategy.setGraphic(content);
        btnCurrentStrategy.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // The list selection is cleared first, so any selection-driven update of selectedItem runs
        // before the active strategy is assigned, and the active strategy is the value that
        // remains.
        btnCurrentStrategy.setOnAction(event -> {
            lstStrategies.getSelectionModel().clearSelection();
            selectedItem.setValue(activeStrategy.getValue());
        });

        result.getChildren().addAll(header, btnCurrentStrategy);
        return result;
    }

    private VBox buildStrategyList() {
        VBox result = new VBox();
        VBox.setVgrow(result, Priority.ALWAYS);

        Label header = new Label("АРХИВ");
        header.getStyleClass().add("strategy-header-title-label");

        lstStrategies = MFXListViewBuilder.buildDefaultListView();
        // The factory receives the list view itself as well as the item passed in by MFXListView.
        lstStrategies.setCellFactory(t -> new StrategyCellFactory(lstStrategies, t));
        VBox.setVgrow(lstStrategies, Priority.ALWAYS);

        result.getChildren().addAll(header, lstStrategies);
        return result;
    }

    private GMContainer buildStrategyIdea() {
        GMContainer result = new GMContainer("Краткосрочная цель");
        GridPane.setColumnIndex(result, 1);

        vbxIdea = new VBox();
        vbxIdea.setPadding(new Insets(5));

        MFXScrollPane pane = new MFXScrollPane(vbxIdea);
        pane.setFitToWidth(true);
        VBox.setVgrow(pane, Priority.ALWAYS);

        VBox content = new VBox(pane);
        result.setContent(content);

        return result;
    }

    private GMContainer buildPrograms() {
        GMContainer result = new GMContainer("Программы");
        GridPane.setRowIndex(result, 1);
        GridPane.setColumnIndex(result, 1);

        flwPrograms = new FlowPane();
        flwPrograms.setPadding(new Insets(5));
        // Gaps of 10 between cards, together with the padding, are what the 50 subtracted in the
        // itemWidth binding leaves room for.
        flwPrograms.setHgap(10);
        flwPrograms.setVgap(10);
        flwPrograms.setPadding(new Insets(5));

        MFXScrollPane pane = new MFXScrollPane(flwPrograms);
        pane.setFitToWidth(true);
        VBox.setVgrow(pane, Priority.ALWAYS);

        VBox content = new VBox(pane);
        result.setContent(content);

        return result;
    }

    private GridPane buildProgramView() {
        GridPane result = new GridPane();
        // Invisible, unmanaged and fully transparent, so at start it takes no layout space and the
        // strategy grid alone is seen; the visibility animations change this later.
        result.setVisible(false);
        result.setManaged(false);
        result.setOpacity(0);
        result.getRowConstraints().add(new RowConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        result.getRowConstraints().get(0).setFillHeight(true);
        result.getColumnConstraints().get(0).setFillWidth(true);
        // Two equal halves: the program viewer on the left and the report on the right.
        result.getColumnConstraints().get(0).setPercentWidth(50);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(1).setPercentWidth(50);

        ProgramViewer program = buildProgramViewerPane();
        program.setReadOnly(true);
        program.setAllowedReports(true);

        MFXButton backButton = buildBackButton();
        GMContainer report = buildReportViewerPane();

        // The back button keeps the default column 0 and row 0, so it overlays the program
        // viewer's top-right corner because of its right and top alignment.
        result.getChildren().addAll(program, backButton, report);
        return result;
    }

    private ProgramViewer buildProgramViewerPane() {
        ProgramViewer result = new ProgramViewer();
        result.programProperty().bind(selectedProgramProperty());
        GridPane.setColumnIndex(result, 0);
        return result;
    }

    private MFXButton buildBackButton() {
        IconNode back = new IconNode(GoogleMaterialDesignIcons.FORMAT_LIST_BULLETED);
        back.setIconSize(18);
        back.setFill(Color.web("#FFFFFF"));

        MFXButton backButton = new MFXButton();
        backButton.setTooltip(new Tooltip("Вернуться к списку стратегий"));
        backButton.setGraphic(back);
        backButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Setting selectedProgram to null triggers updateSelectedProgram, which animates back to
        // the strategy grid.
        backButton.setOnAction(event -> setSelectedProgram(null));
        GridPane.setMargin(backButton, new Insets(5, 5, 0, 0));
        GridPane.setHalignment(backButton, HPos.RIGHT);
        GridPane.setValignment(backButton, VPos.TOP);

        return backButton;
    }

    private GMContainer buildReportViewerPane() {
        GMContainer result = new GMContainer("Отчёт об исполнении");
        GridPane.setColumnIndex(result, 1);

        reportViewer = new ReportViewer();
        reportViewer.reportProperty().bind(selectedReport);
        VBox.setVgrow(reportViewer, Priority.ALWAYS);

        VBox content = new VBox(reportViewer);
        result.setContent(content);

        return result;
    }

    private void initializeEvents() {
        // The selection property holds a map of selected entries; its first entry becomes
        // selectedItem, so the archive list drives the same property as the current-strategy
        // button.
        listenerManager.addChangeListener(lstStrategies.getSelectionModel().selectionProperty(),
                (obs, ov, nv) -> selectedItem.setValue(MapGetter.getFirstEntry(nv)));
        listenerManager.addChangeListener(items, (obs, ov, nv) -> updateItems(nv));
        listenerManager.addChangeListener(activeStrategy, (obs, ov, nv) -> updateCurrentStrategy(nv));
        listenerManager.addChangeListener(selectedItem, (obs, ov, nv) -> updateSelectedItem(nv));
        listenerManager.addChangeListener(selectedProgram, (obs, ov, nv) -> updateSelectedProgram(nv));
        // Binding replaces the initial 230 with a value that follows the flow pane width from now
        // on.
        itemWidth.bind(flwPrograms.widthProperty().subtract(50).divide(3));
        // The button is shown only while an active strategy exists; the labels still receive their
        // text in updateCurrentStrategy when none exists.
        btnCurrentStrategy.visibleProperty().bind(Bindings.createBooleanBinding(() -> activeStrategy.getValue() != null, activeStrategy));
    }

    private void updateItems(ObservableList<StrategyViewModel> nv) {
        // The first non-archived strategy is the active one; archived ones go to the list
        StrategyViewModel strategy = nv.stream().filter(x -> ! x.isArchived()).findFirst().orElse(null);
        // Assigning the active strategy fires updateCurrentStrategy only when the value differs
        // from the previous one, and items already holds the new list at this point.
        activeStrategy.setValue(strategy);
        // Clearing the selection empties the idea and program panes, so content from a strategy in
        // the previous list is not left on screen.
        selectedItem.setValue(null);
        // Stream order is kept, so the archive list shows archived strategies in the order they
        // come in the items list.
        List<StrategyViewModel> list = nv.stream().filter(StrategyViewModel::isArchived).collect(Collectors.toList());
        lstStrategies.setItems(FXCollections.observableArrayList(list));
    }

    /**
     * Falls back to placeholder text when there is no list or no active strategy.
     */
    private void updateCurrentStrategy(StrategyViewModel nv) {
        if (items.getValue() == null || nv == null) {
            lblNumber.setText("Активная стратегия");
            lblFrom.setText("Отсутствует");

            return;
        }

        // The number is the size of the whole items list, archived ones included. With three
        // archived strategies and one active one, the label shows number 4.
        String number = String.format("Стратегия №%d", items.getValue().size());
        lblNumber.setText(number);
        // Dates are shown as day.month.two-digit-year; a missing opened date gives fixed
        // placeholder text instead.
        String from = nv.getOpened() != null ? String.format("Начата: %s", DateTimeConverter.toString(nv.getOpened(), "dd.MM.yy"))
                                             : "Начата:Неизвестно";
        lblFrom.setText(from);
    }

    /**
     * Both panes are cleared before the null check, so a null selection leaves them empty and a
     * new selection never adds to stale content.
     */
    private void updateSelectedItem(StrategyViewModel nv) {
        vbxIdea.getChildren().clear();
        flwPrograms.getChildren().clear();

        if (nv == null) { return; }

        for (BlockViewModel block : nv.getIdea().getBlocks()) {
            // Each idea block is rendered read-only through EditingMode.VIEW.
            BlockItem item = new BlockItem(block);
            item.setMode(EditingMode.VIEW);
            vbxIdea.getChildren().add(item);
        }

        for (ObjectiveViewModel program : nv.getObjectives()) {
            // Each card receives this viewer along with its objective, and its width follows the
            // shared itemWidth, so resizing the flow pane resizes all cards together.
            StrategyArchiveViewerProgramItem item = new StrategyArchiveViewerProgramItem(this, program);
            item.itemWidthProperty().bind(itemWidth);
            flwPrograms.getChildren().add(item);
        }
    }

    private void updateSelectedProgram(ObjectiveViewModel nv) {
        if (nv == null) {
            showStrategies();
            return;
        }

        showProgram();
    }

    /**
     * The next animation starts from the first one's finished handler, so the program grid
     * finishes its animation before the strategy grid starts its own, and the two never animate
     * together.
     */
    private void showStrategies() {
        VisibilityAnimation hide = new VisibilityAnimation(this, grdProgram, true);
        hide.setOnFinished(event -> {
            VisibilityAnimation show = new VisibilityAnimation(this, grdStrategies, false);
            show.play();
        });

        hide.play();
    }

    /**
     * Mirrors showStrategies: the strategy grid's animation runs to completion before the program
     * grid's animation starts.
     */
    private void showProgram() {
        VisibilityAnimation hide = new VisibilityAnimation(this, grdStrategies, true);
        hide.setOnFinished(event -> {
            VisibilityAnimation show = new VisibilityAnimation(this, grdProgram, false);
            show.play();
        });

        hide.play();
    }

    /**
     * Despite the setter-style name, each call adds another handler for this event type on the
     * pane, and handlers from earlier calls stay registered.
     */
    public final void setOnShowReport(EventHandler<? super ProgramViewerShowReportEvent> value) {
        addEventHandler(ProgramViewerShowReportEvent.PROGRAM_VIEWER_SHOW_REPORT_EVENT_TYPE, value);
    }

    /**
     * Delegates to the report viewer, which exists once the constructor has run.
     */
    public final void setOnFileDownloaded(EventHandler<? super AttachmentListFileDownloadedEvent> value) {
        reportViewer.setOnFileDownloaded(value);
    }
}
