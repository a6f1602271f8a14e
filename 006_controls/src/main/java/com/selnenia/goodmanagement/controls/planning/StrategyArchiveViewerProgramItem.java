/*
 * Shows one program as a fixed-size card with a header (number and status), the program name, a
 * per-status legend and pie chart of its children, and a details button. The constructor stores
 * the parent viewer and model, builds the nodes, listens for model changes, and then fills the
 * card from the current model. Each later model change reruns the same refill. Five integer
 * properties hold the per-status child counts; the legend labels and pie slices are bound to them,
 * so refreshing the counts updates both without further code. Pressing the button hands the
 * current model to the parent viewer as the selected program.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.chart.PieChart;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * Карточка программы в просмотрщике архива стратегии
 * <p>
 * Показывает номер, статус и имя программы, а также диаграмму статусов её
 * дочерних элементов
 */
public class StrategyArchiveViewerProgramItem extends StackPane {
    /**
     * Parent viewer that receives the selected program when the details button is pressed; it is
     * read only at click time and must be set by then.
     */
    private final Property<StrategyArchiveViewer> parentControl = new SimpleObjectProperty<>();
    /**
     * Card width in pixels; initialize() derives the fixed size from it, so the default 230 gives
     * a height of 230 / 1.3 ≈ 176.9.
     */
    private final DoubleProperty itemWidth = new SimpleDoubleProperty(230);
    private final Property<ObjectiveViewModel> value = new SimpleObjectProperty<>();
    private HBox hbxHeader;
    private HBox hbxActions;
    private VBox vbxInformation;
    private Label lblNumber;
    private Label lblStatus;
    private Label lblName;
    private Label lblLegendPublished;
    private Label lblLegendAwaiting;
    private Label lblLegendNeedsWork;
    private Label lblLegendCancelled;
    private Label lblLegendDone;
    private PieChart pchPrograms;
    /**
     * Child counts per status; they start at 0, so every legend label is hidden and every slice is
     * empty until updateLegend runs.
     */
    private final IntegerProperty legendPublished = new SimpleIntegerProperty(0);
    private final IntegerProperty legendAwaiting = new SimpleIntegerProperty(0);
    private final IntegerProperty legendNeedsWork = new SimpleIntegerProperty(0);
    private final IntegerProperty legendCancelled = new SimpleIntegerProperty(0);
    private final IntegerProperty legendDone = new SimpleIntegerProperty(0);

    /**
     * Holds the change listener that initializeEvents registers on value.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public final Property<StrategyArchiveViewer> parentControlProperty() {
        return parentControl;
    }

    public DoubleProperty itemWidthProperty() {
        return itemWidth;
    }

    public Property<ObjectiveViewModel> valueProperty() {
        return value;
    }

    public ObjectiveViewModel getValue() {
        return valueProperty().getValue();
    }

    public void setValue(ObjectiveViewModel value) {
        valueProperty().setValue(value);
    }

    /**
     * The nodes must be built before updateValue, because the update methods write to the label
     * and pane fields. The explicit updateValue call is needed because the listener only reacts to
     * later changes, and the value was set before the listener existed.
     */
    public StrategyArchiveViewerProgramItem(StrategyArchiveViewer parentControl, ObjectiveViewModel value) {
        parentControlProperty().setValue(parentControl);
        valueProperty().setValue(value);

        initialize();
        buildUserInterface();
        initializeEvents();

        updateValue(valueProperty().getValue());
    }

    /**
     * The stylesheet is resolved next to this class; if it is missing, requireNonNull throws
     * instead of passing null on. Min and max are bound to the same value, so the card stays
     * exactly itemWidth wide and itemWidth / 1.3 high whatever its parent offers.
     */
    private void initialize() {
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("StrategyArchiveViewerProgramItem.css")).toExternalForm());
        minWidthProperty().bind(itemWidth);
        maxWidthProperty().bind(minWidthProperty());
        minHeightProperty().bind(itemWidth.divide(1.3));
        maxHeightProperty().bind(minHeightProperty());
    }

    private void buildUserInterface() {
        VBox content = buildContent();
        getChildren().add(content);
    }

    private VBox buildContent() {
        VBox result = new VBox();
        result.getStyleClass().add("item-pane");

        hbxHeader = buildHeader();
        vbxInformation = buildInformation();
        hbxActions = buildActions();

        result.getChildren().addAll(hbxHeader, vbxInformation, hbxActions);

        JFXDepthManager.pop(result);

        return result;
    }

    private HBox buildHeader() {
        HBox result = new HBox();
        result.getStyleClass().add("header-pane");

        lblNumber = new Label();
        lblNumber.getStyleClass().add("header-label");

        // An empty pane that grows horizontally, pushing lblStatus to the right edge of the
        // header.
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        lblStatus = new Label();
        lblStatus.getStyleClass().add("header-label");

        result.getChildren().addAll(lblNumber, freeSpace, lblStatus);

        return result;
    }

    private VBox buildInformation() {
        VBox result = new VBox();
        result.setFillWidth(true);
        result.setAlignment(Pos.TOP_LEFT);
        VBox.setVgrow(result, Priority.ALWAYS);

        lblName = new Label();
        lblName.setWrapText(true);
        lblName.getStyleClass().add("name-label");

        GridPane programInfo = buildProgramInfo();

        result.getChildren().addAll(lblName, programInfo);

        return result;
    }

    /**
     * Two columns: the legend in a fixed 100-pixel column and the chart in a column that takes the
     * remaining width. Each child picks its column through the index set in buildLegend and
     * buildChart.
     */
    private GridPane buildProgramInfo() {
        GridPane result = new GridPane();
        result.setPadding(new Insets(5));
        VBox.setVgrow(result, Priority.ALWAYS);

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getColumnConstraints().get(0).setMinWidth(100);
        result.getColumnConstraints().get(0).setMaxWidth(100);
        result.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);

        VBox legend = buildLegend();
        VBox chart = buildChart();

        result.getChildren().addAll(legend, chart);

        return result;
    }

    private VBox buildLegend() {
        VBox result = new VBox();
        result.setAlignment(Pos.CENTER_LEFT);
        result.setSpacing(3);
        GridPane.setColumnIndex(result, 0);

        lblLegendPublished = createLegendLabel(Color.web("#0095fe"), "В РАБОТЕ", legendPublished);
        lblLegendAwaiting = createLegendLabel(Color.web("#d2d400"), "ОЖИДАНИЕ", legendAwaiting);
        lblLegendNeedsWork = createLegendLabel(Color.web("#9f0000"), "ДОРАБОТКА", legendNeedsWork);
        lblLegendCancelled = createLegendLabel(Color.web("#5a5a5a"), "ОТМЕНЕНО", legendCancelled);
        lblLegendDone = createLegendLabel(Color.web("#00ff00"), "ЗАВРЕШЕНО", legendDone);

        result.getChildren().addAll(lblLegendPublished, lblLegendAwaiting, lblLegendNeedsWork,
                lblLegendCancelled, lblLegendDone);

        return result;
    }

    /**
     * The label text is the name, a space, and the live count, so a count of 3 shows the name
     * followed by " 3". The label is visible only for counts above zero. Binding managed to
     * visible means hidden rows also give up their space in the legend column.
     */
    private Label createLegendLabel(Color color, String name, IntegerProperty property) {
        IconNode published = new IconNode(GoogleMaterialDesignIcons.BRIGHTNESS_1);
        published.setIconSize(8);
        published.setFill(color);

        Label result = new Label();
        result.getStyleClass().add("legend-label");
        result.setGraphic(published);
        result.setContentDisplay(ContentDisplay.LEFT);
        result.textProperty().bind(Bindings.createStringBinding(() ->
                String.format("%s %d", name, property.get()), property));

        result.visibleProperty().bind(Bindings.createBooleanBinding(() -> property.get() > 0
                , property));
        result.managedProperty().bind(result.visibleProperty());

        return result;
    }

    private VBox buildChart() {
        VBox result = new VBox();
        GridPane.setColumnIndex(result, 1);

        pchPrograms = new PieChart();
        pchPrograms.setPadding(new Insets(0));
        pchPrograms.setMinSize(0, 0);
        pchPrograms.setLegendVisible(false);
        pchPrograms.setLabelsVisible(false);

        // Slices are bound below by position, so the add order here must stay in step with the
        // indices 0 to 4 used in the bindings.
        pchPrograms.getData().add(new PieChart.Data("Published", 0));
        pchPrograms.getData().add(new PieChart.Data("AwaitingConfirmation", 0));
        pchPrograms.getData().add(new PieChart.Data("NeedsWork", 0));
        pchPrograms.getData().add(new PieChart.Data("Cancelled", 0));
        pchPrograms.getData().add(new PieChart.Data("Done", 0));

        // Each slice value follows its integer count. Slices with a count of zero take no share of
        // the pie.
        pchPrograms.getData().get(0).pieValueProperty().bind(legendPublished);
        pchPrograms.getData().get(1).pieValueProperty().bind(legendAwaiting);
        pchPrograms.getData().get(2).pieValueProperty().bind(legendNeedsWork);
        pchPrograms.getData().get(3).pieValueProperty().bind(legendCancelled);
        pchPrograms.getData().get(4).pieValueProperty().bind(legendDone);

        result.getChildren().add(pchPrograms);

        return result;
    }

    private HBox buildActions() {
        HBox result = new HBox();
        result.getStyleClass().add("actions-pane");
        result.setAlignment(Pos.CENTER_LEFT);
        result.setFillHeight(true);

        MFXButton detailed = new MFXButton("ПОДРОБНЕЕ");
        detailed.getStyleClass().add("detailed-button");
        detailed.setPadding(new Insets(5));
        detailed.setMaxWidth(Double.MAX_VALUE);
        // Reads getValue() at click time, so the parent receives whatever model the card shows at
        // that moment.
        detailed.setOnAction(event -> parentControl.getValue().setSelectedProgram(getValue()));

        result.getChildren().add(detailed);

        return result;
    }

    private void initializeEvents() {
        listenerManager.addChangeListener(value, (obs, oldValue, newValue) -> updateValue(newValue));
    }

    /**
     * Refreshes every visible part from the given model; null clears the texts and hides the
     * information block.
     */
    private void updateValue(ObjectiveViewModel nv) {
        updateNumber(nv);
        updateStatus(nv);
        updateName(nv);

        updateLegend(nv);
    }

    private void updateNumber(ObjectiveViewModel nv) {
        if (nv == null) {
            lblNumber.setText("");
            return;
        }

        // A positive number is appended after the prefix, so 5 gives the prefix followed by 5.
        // Zero or a negative number shows the bare word without a number.
        String number = nv.getNumber() > 0
                ? String.format("Программа №%d", nv.getNumber())
                : "Программа";

        lblNumber.setText(number);
    }

    private void updateStatus(ObjectiveViewModel nv) {
        if (nv == null) {
            lblStatus.setText("");
            return;
        }

        // Defaults used when the status matches none of the cases below: a generic text and an
        // empty style class.
        String status = "Неизвестно";
        String className = "";

        switch (nv.getStatus()) {
            case Done: {
                status = "ЗАВЕРШЕНО";
                className = "done-pane";
                break;
            }
            case Cancelled: {
                status = "ОТМЕНЕНО";
                className = "cancelled-pane";
                break;
            }
            case AwaitingConfirmation: {
                status = "ОЖИДАНИЕ";
                className = "awaiting-pane";
                break;
            }
            case NeedsWork: {
                status = "ДОРАБОТКА";
                className = "needs-work-pane";
                break;
            }
            case Published: {
                status = "В РАБОТЕ";
                className = "published-pane";
                break;
            }
        }

        lblStatus.setText(status);

        // Оставляем только базовый класс "header-pane" перед добавлением класса статуса
        if (hbxHeader.getStyleClass().size() > 1) {
            hbxHeader.getStyleClass().remove(1, hbxHeader.getStyleClass().size());
        }

        // Adds the class for the current status, so the stylesheet can color the header per
        // status. In the unmatched case the empty string is added as is.
        hbxHeader.getStyleClass().add(className);
    }

    private void updateName(ObjectiveViewModel nv) {
        if (nv == null) {
            lblName.setText("");
            return;
        }

        // A null or whitespace-only name is replaced by a placeholder, so the label is never left
        // blank for a non-null model.
        String name = nv.getName() == null || nv.getName().isBlank()
                ? "Имя отсутствует"
                : nv.getName();

        lblName.setText(name);
    }

    private void updateLegend(ObjectiveViewModel nv) {
        // With no model or no children, the whole information block is hidden, including lblName.
        // The counts keep their previous values because the method returns before resetting them.
        if (nv == null || nv.getChildren().size() == 0) {
            vbxInformation.setVisible(false);
            return;
        }

        vbxInformation.setVisible(true);

        // Each status is counted in its own pass over the children. For example, children with
        // statuses Published, Done, Done give published 1, done 2 and zero elsewhere, so two
        // legend rows appear and the pie splits 1:2. A child whose status is none of these five is
        // counted in no slice.
        legendPublished.setValue(nv.getChildren().stream()
                .filter(x -> x.getStatus() == TaskStatus.Published).count());
        legendAwaiting.setValue(nv.getChildren().stream()
                .filter(x -> x.getStatus() == TaskStatus.AwaitingConfirmation).count());
        legendNeedsWork.setValue(nv.getChildren().stream()
                .filter(x -> x.getStatus() == TaskStatus.NeedsWork).count());
        legendCancelled.setValue(nv.getChildren().stream()
                .filter(x -> x.getStatus() == TaskStatus.Cancelled).count());
        legendDone.setValue(nv.getChildren().stream()
                .filter(x -> x.getStatus() == TaskStatus.Done).count());
    }
}
