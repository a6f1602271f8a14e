/*
 * Shows a dialog inside a StackPane where the user picks a start date and an end date, then
 * presses confirm to ask for totals over that range. Confirm passes its click to the handler
 * stored in the action property but does not close the dialog. The caller reads getFrom and getTo,
 * computes the figures and passes them to update. The first update reveals a hidden 3-by-2 summary
 * table: the period in the top row, the two column captions in the middle and the quota and actual
 * values below. Cancel only closes the dialog.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StatisticRangeTotalDialog extends JFXDialog {
    /**
     * Handler run on each confirm click; it can be replaced at any time, because the button looks
     * it up only when clicked.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() { return action; }
    public EventHandler<ActionEvent> getAction() { return action.getValue(); }
    public void setAction(EventHandler<ActionEvent> value) { actionProperty().setValue(value); }

    private final ObjectProperty<StatisticViewModel> statistic = new SimpleObjectProperty<>(null);
    public ObjectProperty<StatisticViewModel> statisticProperty() { return statistic; }
    public StatisticViewModel getStatistic() { return statistic.get(); }
    public void setStatistic(StatisticViewModel value) { statisticProperty().set(value); }

    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    private MFXDatePicker dtpFrom;
    private MFXDatePicker dtpTo;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private Label lblTitle;
    private Label lblQuota;
    private Label lblActual;
    private GridPane gridSummary;

    /**
     * Parent and statistic are stored before building, because initialize reads parent to set the
     * dialog container. The controls exist only after initialize, so initializeEvents must come
     * after it.
     */
    public StatisticRangeTotalDialog(StackPane parent, StatisticViewModel statistic) {
        this.parent.setValue(parent);
        this.statistic.set(statistic);

        initialize();
        initializeEvents();
    }

    private void initialize() {
        // The dialog is shown inside this StackPane and appears with the CENTER transition.
        setDialogContainer((StackPane) parent.getValue());
        setTransitionType(JFXDialog.DialogTransition.CENTER);

        setContent(buildDialog());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        Label lblHeader = new Label("Итоги за период");
        lblHeader.getStyleClass().add("title");

        Label lblDescription = new Label("Укажите период, за который необходимо рассчитать итоговые значения.");
        lblDescription.setWrapText(true);
        lblDescription.getStyleClass().add("supporting-text");

        this.dtpFrom = new MFXDatePicker();
        this.dtpFrom.setFloatingText("Начало периода");
        this.dtpFrom.setFloatMode(FloatMode.BORDER);
        // The default range is the last three months ending today; minusMonths clamps a day past
        // the end of a shorter month to that month's last day.
        this.dtpFrom.setValue(LocalDate.now().minusMonths(3));

        this.dtpTo = new MFXDatePicker();
        this.dtpTo.setFloatingText("Окончание периода");
        this.dtpTo.setFloatMode(FloatMode.BORDER);
        this.dtpTo.setValue(LocalDate.now());

        // The summary grid sits between the pickers and the buttons and starts out hidden.
        this.gridSummary = buildGrid();

        this.btnConfirm = new MFXButton("РАССЧИТАТЬ");
        this.btnConfirm.getStyleClass().add("action");

        this.btnCancel = new MFXButton("ЗАКРЫТЬ");
        this.btnCancel.getStyleClass().add("action");
        // Cancel only closes; confirm is wired separately in initializeEvents through a binding.
        this.btnCancel.setOnAction(e -> close());

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, lblDescription, dtpFrom, dtpTo, gridSummary, actions);

        return result;
    }

    /**
     * Lays out a 3-row, 2-column table: row 0 holds the period title spanning both columns, row 1
     * the captions and row 2 the values. Each column takes 50% of the width and each row 33.33% of
     * the height. Cells with no row or column index set fall at index 0.
     */
    private GridPane buildGrid() {
        var result = new GridPane();
        // Hidden until the first call to update()
        result.setVisible(false);
        // Unmanaged as well as invisible, so the VBox leaves no empty gap for it until update
        // shows it.
        result.setManaged(false);

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().get(0).setPercentWidth(50);
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setPercentWidth(50);
        result.getColumnConstraints().get(1).setFillWidth(true);

        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().get(0).setPercentHeight(33.33);
        result.getRowConstraints().get(0).setFillHeight(true);
        result.getRowConstraints().get(1).setPercentHeight(33.33);
        result.getRowConstraints().get(1).setFillHeight(true);
        result.getRowConstraints().get(2).setPercentHeight(33.33);
        result.getRowConstraints().get(2).setFillHeight(true);

        lblTitle = new Label("");
        lblTitle.setMinWidth(0);
        lblTitle.setAlignment(Pos.CENTER);
        lblTitle.getStyleClass().add("table-label");
        AnchorPane title = wrapInAnchorPane(lblTitle);
        // BorderWidths run top, right, bottom, left. Neighbouring cells share edges, so each inner
        // line is drawn by one cell only; the title has no bottom edge because the captions below
        // draw their top.
        title.setBorder(new Border(new BorderStroke(
                Theme.BORDER(),
                BorderStrokeStyle.SOLID,
                CornerRadii.EMPTY,
                new BorderWidths(1, 1, 0, 1))));
        GridPane.setColumnSpan(title, 2);
        GridPane.setColumnIndex(title, 0);
        GridPane.setHgrow(title, Priority.ALWAYS);
        GridPane.setFillWidth(title, true);

        Label lblNorm = new Label("НОРМА");
        lblNorm.setMinWidth(0);
        lblNorm.setAlignment(Pos.CENTER);
        lblNorm.getStyleClass().add("table-label");
        AnchorPane normPane = wrapInAnchorPane(lblNorm);
        normPane.setBorder(new Border(new BorderStroke(
                Theme.BORDER(),
                BorderStrokeStyle.SOLID,
                CornerRadii.EMPTY,
                new BorderWidths(1, 1, 1, 1))));
        GridPane.setRowIndex(normPane, 1);
        GridPane.setColumnIndex(normPane, 0);
        GridPane.setHgrow(normPane, Priority.ALWAYS);
        GridPane.setFillWidth(normPane, true);

        // This local variable shadows the lblActual field and is only the static caption; the
        // field is assigned further down through this.
        Label lblActual = new Label("ФАКТ");
        lblActual.setMinWidth(0);
        lblActual.setAlignment(Pos.CENTER);
        lblActual.getStyleClass().add("table-label");
        AnchorPane actualPane = wrapInAnchorPane(lblActual);
        // No left edge, because the caption to its left already draws that line.
        actualPane.setBorder(new Border(new BorderStroke(
                Theme.BORDER(),
                BorderStrokeStyle.SOLID,
                CornerRadii.EMPTY,
                new BorderWidths(1, 1, 1, 0))));
        GridPane.setRowIndex(actualPane, 1);
        GridPane.setColumnIndex(actualPane, 1);

        this.lblQuota = new Label();
        this.lblQuota.setMinWidth(0);
        this.lblQuota.setAlignment(Pos.CENTER);
        this.lblQuota.getStyleClass().add("table-label");
        AnchorPane quotaPane = wrapInAnchorPane(this.lblQuota);
        // No top edge, since the caption above draws it; the column index stays at its default of
        // 0.
        quotaPane.setBorder(new Border(new BorderStroke(
                Theme.BORDER(),
                BorderStrokeStyle.SOLID,
                CornerRadii.EMPTY,
                new BorderWidths(0, 1, 1, 1))));
        GridPane.setRowIndex(quotaPane, 2);

        this.lblActual = new Label();
        this.lblActual.setMinWidth(0);
        this.lblActual.setAlignment(Pos.CENTER);
        // Uses a different style class from the other cells, so the actual value can be styled on
        // its own.
        this.lblActual.getStyleClass().add("table-label-medium");
        AnchorPane actualValuePane = wrapInAnchorPane(this.lblActual);
        actualValuePane.setBorder(new Border(new BorderStroke(
                Theme.BORDER(),
                BorderStrokeStyle.SOLID,
                CornerRadii.EMPTY,
                new BorderWidths(0, 1, 1, 0))));
        GridPane.setRowIndex(actualValuePane, 2);
        GridPane.setColumnIndex(actualValuePane, 1);

        result.getChildren().addAll(title, normPane, actualPane, quotaPane, actualValuePane);

        return result;
    }

    /**
     * Anchors the node to all four sides at 0, so the label fills the whole cell and its CENTER
     * alignment centres the text within the bordered cell.
     */
    private AnchorPane wrapInAnchorPane(Node control) {
        var result = new AnchorPane(control);
        AnchorPane.setTopAnchor(control, 0.0);
        AnchorPane.setLeftAnchor(control, 0.0);
        AnchorPane.setBottomAnchor(control, 0.0);
        AnchorPane.setRightAnchor(control, 0.0);

        return result;
    }

    private void initializeEvents() {
        // The onAction property is bound, so calling setOnAction on btnConfirm elsewhere would
        // throw; change the action property instead. The wrapper reads action when the button is
        // clicked.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> (EventHandler<ActionEvent>) event -> action.get().handle(event), action));
    }

    /**
     * Returns the picker's current value, which differs from the default once the user edits it.
     */
    public LocalDate getFrom() {
        return dtpFrom.getValue();
    }

    public LocalDate getTo() {
        return dtpTo.getValue();
    }

    /**
     * Called after confirm with the computed figures. The dates are formatted as dd.MM.yyyy
     * through DateTimeConverter and joined with " - ".
     */
    public void update(LocalDate from, LocalDate to, Double quota, Double actual) {
        // Only the first call has to reveal the grid; later calls just overwrite the three labels.
        if (!this.gridSummary.isVisible()) {
            this.gridSummary.setVisible(true);
            this.gridSummary.setManaged(true);
        }

        this.lblTitle.setText(String.format("%s - %s",
                DateTimeConverter.toString(from, "dd.MM.yyyy"),
                DateTimeConverter.toString(to, "dd.MM.yyyy")));
        // A null value clears the cell. Otherwise the value gets two decimals in the default
        // locale, so 1234.5 shows as 1234.50 or 1234,50 depending on the decimal separator.
        this.lblQuota.setText(quota == null ? "" : String.format("%.2f", quota));
        this.lblActual.setText(actual == null ? "" : String.format("%.2f", actual));
    }
}
