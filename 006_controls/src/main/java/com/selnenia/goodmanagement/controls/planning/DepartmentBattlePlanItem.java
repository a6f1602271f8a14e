/*
 * Builds a read-only card for one department from a TerminalViewModel, with all nodes created once
 * in the constructor. The card shows a title, then one row per statistic, then the objectives or a
 * placeholder line. Each statistic row reads only the first weekly entry. That entry supplies a
 * coloured state caption and a two-by-two grid of quota and actual figures. Each objective is
 * drawn by DepartmentBattlePlanObjectiveItem. Every section is appended to a single VBox, which
 * becomes this pane's only child.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.NumericDisplayField;
import com.selnenia.goodmanagement.controls.utils.Theme;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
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
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class DepartmentBattlePlanItem extends StackPane {

    /**
     * Vertical stack that receives every section in the order built. It is attached to this
     * StackPane only at the end of buildUserInterface.
     */
    private VBox content;
    private final TerminalViewModel model;

    /**
     * The model must be assigned before buildUserInterface runs, because building dereferences it
     * immediately. A null model fails with a NullPointerException at the first getSubUnitName
     * call.
     */
    public DepartmentBattlePlanItem(TerminalViewModel model) {
        this.model = model;
        buildUserInterface();
    }

    private void buildUserInterface() {
        this.content = new VBox();
        this.content.getStyleClass().setAll("item-pane");
        this.content.setPadding(new Insets(5));

        var titleBox = new VBox();
        // A null or blank name, such as "   ", falls back to the fixed placeholder caption. Any
        // other name is upper-cased with the default locale, so "sales" becomes "SALES".
        var departmentName = model.getSubUnitName() == null || model.getSubUnitName().isBlank()
                ? "БЕЗЫМЯННОЕ ПОДРАЗДЕЛЕНИЕ"
                : model.getSubUnitName().toUpperCase();
        var departmentLabel = new Label(departmentName);
        departmentLabel.setPadding(new Insets(0, 0, 3, 0));
        departmentLabel.getStyleClass().setAll("terminal-name-label");
        titleBox.getChildren().addAll(departmentLabel);
        content.getChildren().addAll(titleBox);


        // The header is created only when there is at least one statistic, and it sits directly
        // above the statistic rows.
        if (model.getStatistics().size() > 0) {
            var statisticsHeaderText = "";
            var statisticHeader = new Label(statisticsHeaderText);
            // The header is hidden and takes no space while its text is empty
            statisticHeader.visibleProperty().bind(statisticHeader.textProperty().isNotEmpty());
            statisticHeader.managedProperty().bind(statisticHeader.textProperty().isNotEmpty());
            statisticHeader.setPadding(new Insets(10, 0, 0, 0));
            statisticHeader.getStyleClass().setAll("header-name-label");
            content.getChildren().add(statisticHeader);
        }

        for (var statistic : model.getStatistics()) {


            // Only the first element of the weekly collection is used, in whatever order getWeekly
            // returns. An empty collection gives null, which shows the "no data" label in place of
            // the state and skips the figures grid below.
            var week = statistic.getWeekly().stream().findFirst().orElse(null);

            var statisticBox = new HBox();
            statisticBox.setSpacing(10);
            statisticBox.setPadding(new Insets(10, 0, 0, 0));

            var descriptionBox = new VBox();
            descriptionBox.setSpacing(3);

            var statisticName = new Label(statistic.getName());
            statisticName.setWrapText(true);
            statisticName.getStyleClass().setAll("header-name-label");

            descriptionBox.getChildren().add(statisticName);
            if (week != null) {

                var statusIcon = new IconNode(GoogleMaterialDesignIcons.BRIGHTNESS_1);
                statusIcon.setIconSize(14.0);
                var statisticStatus = new Label();
                statisticStatus.getStyleClass().setAll("description-label");
                statisticStatus.setGraphic(statusIcon);

                // Maps the weekly state to an icon colour and a caption. A state not listed here
                // leaves the icon at its default fill and the label text empty. A null state makes
                // the enum switch throw NullPointerException.
                switch (week.getState()) {
                    case Plenty:
                        statusIcon.setFill(Color.web("#00d2ff"));
                        statisticStatus.setText("ИЗОБИЛИЕ");
                        break;
                    case Norm:
                        statusIcon.setFill(Color.web("#30bb00"));
                        statisticStatus.setText("НОРМА");
                        break;
                    case Emergency:
                        statusIcon.setFill(Color.web("#ff8300"));
                        statisticStatus.setText("ЧРЕЗВЫЧАЙНОЕ ПОЛОЖЕНИЕ");
                        break;
                    case Danger:
                        statusIcon.setFill(Color.web("#e10000"));
                        statisticStatus.setText("ОПАСНОСТЬ");
                        break;
                    case NonExistence:
                        statusIcon.setFill(Color.web("#700000"));
                        statisticStatus.setText("НЕСУЩЕСТВОВАНИЕ");
                        break;
                }

                descriptionBox.getChildren().add(statisticStatus);

            } else {

                var dataMissing = new Label("Отсутствуют данные за неделю");
                dataMissing.setWrapText(true);
                dataMissing.getStyleClass().setAll("description-label");
                descriptionBox.getChildren().add(dataMissing);
            }

            // The empty pane grows to take all spare width, which pushes the figures grid to the
            // right edge of the row.
            var freePane = new Pane();
            HBox.setHgrow(freePane, Priority.ALWAYS);

            statisticBox.getChildren().addAll(descriptionBox, freePane);

            if (week != null) {
                // The grid is two by two. Column 0 holds the captions and column 1 the values,
                // with row 0 for quota and row 1 for actual. Both columns keep at least 83 px and
                // centre their content.
                var statisticGrid = new GridPane();
                statisticGrid.getRowConstraints().add(new RowConstraints());
                statisticGrid.getRowConstraints().add(new RowConstraints());

                statisticGrid.getColumnConstraints().add(new ColumnConstraints());
                statisticGrid.getColumnConstraints().add(new ColumnConstraints());
                statisticGrid.getColumnConstraints().get(0).setFillWidth(true);
                statisticGrid.getColumnConstraints().get(0).setMinWidth(83);
                statisticGrid.getColumnConstraints().get(0).setHalignment(HPos.CENTER);
                statisticGrid.getColumnConstraints().get(1).setFillWidth(true);
                statisticGrid.getColumnConstraints().get(1).setMinWidth(83);
                statisticGrid.getColumnConstraints().get(1).setHalignment(HPos.CENTER);

                var quotaHeader = new Label("НОРМА");
                quotaHeader.setAlignment(Pos.CENTER);
                quotaHeader.getStyleClass().setAll("table-label");
                var quotaPane = wrapInAnchorPane(quotaHeader);
                // BorderWidths take top, right, bottom, left. The top-left cell draws all four
                // sides, and cells in row 1 drop their top edge. Cells in column 1 drop their left
                // edge, so neighbouring cells share one 1 px line rather than doubling it.
                quotaPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1, 1, 1, 1))));

                var actualHeader = new Label("ФАКТ");
                actualHeader.setAlignment(Pos.CENTER);
                actualHeader.getStyleClass().setAll("table-label");
                var actualPane = wrapInAnchorPane(actualHeader);
                actualPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 1))));

                var quotaValue = new NumericDisplayField();
                quotaValue.getStyleClass().add("input-text-field");
                quotaValue.getStyleClass().add("table-label");
                // Both figures are display-only; setEditable(false) keeps the user from changing
                // them.
                quotaValue.setValue(week.getQuota());
                quotaValue.setEditable(false);
                var quota = wrapInAnchorPane(quotaValue);
                quota.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1, 1, 1, 0))));

                var actualValue = new NumericDisplayField();
                actualValue.setValue(week.getActual());
                actualValue.setEditable(false);
                actualValue.getStyleClass().add("input-text-field");
                actualValue.getStyleClass().add("table-label");
                var actual = wrapInAnchorPane(actualValue);
                actual.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 0))));

                // Cell placement comes from these index constraints, not from the addAll order
                // below. That order only affects which child is drawn on top.
                GridPane.setColumnIndex(quotaPane, 0);
                GridPane.setColumnIndex(actualPane, 0);
                GridPane.setColumnIndex(actual, 1);
                GridPane.setColumnIndex(quota, 1);

                GridPane.setRowIndex(quotaPane, 0);
                GridPane.setRowIndex(actualPane, 1);
                GridPane.setRowIndex(quota, 0);
                GridPane.setRowIndex(actual, 1);

                statisticGrid.getChildren().addAll(actualPane, quotaPane, quota, actual);

                statisticBox.getChildren().add(statisticGrid);
            }

            content.getChildren().addAll(statisticBox);
        }

        // Objectives become one item each, in the model's order and spaced 10 px apart. An empty
        // list shows a placeholder sentence instead.
        if (model.getObjectives().size() > 0) {

            var objectives = new VBox();
            objectives.setSpacing(10);
            objectives.setPadding(new Insets(10, 0, 10, 0));
            for (var objective : model.getObjectives()) {
                var item = new DepartmentBattlePlanObjectiveItem(objective);
                objectives.getChildren().add(item);
            }
            content.getChildren().addAll(objectives);

        } else {

            var description = new Label("Задачи на данную неделю отсутствуют");
            description.setAlignment(Pos.CENTER);
            description.setPadding(new Insets(0, 0, 10, 10));
            description.setWrapText(true);
            description.getStyleClass().setAll("description-label");
            content.getChildren().add(description);
        }

        getChildren().add(content);
    }

    /**
     * All four anchors are set to 0, so the control stretches to fill the AnchorPane. The border
     * set on the returned pane then outlines the whole grid cell.
     */
    private AnchorPane wrapInAnchorPane(Node control) {
        var result = new AnchorPane(control);
        AnchorPane.setTopAnchor(control, 0.0);
        AnchorPane.setLeftAnchor(control, 0.0);
        AnchorPane.setBottomAnchor(control, 0.0);
        AnchorPane.setRightAnchor(control, 0.0);
        return result;
    }
}
