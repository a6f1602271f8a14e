/*
 * Renders one ObjectiveViewModel as a raised row with a status icon, the goal text, the deadline
 * and a level dot. The model lives in an observable property, and a change listener repaints the
 * row whenever setItem or the property replaces it. The constructor stores the value, loads the
 * stylesheet, builds the nodes and registers the listener. It then paints once directly, because
 * storing the first value happens before any listener exists. A null item skips painting, so the
 * row keeps black icons and empty labels.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.utils.Theme;

import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class DepartmentBattlePlanObjectiveItem extends StackPane {

    /**
     * Holds the displayed objective. Writes through setItem or itemProperty reach updateValue via
     * the listener registered in initializeEventListeners.
     */
    private final Property<ObjectiveViewModel> item = new SimpleObjectProperty<>(null);
    private IconNode status;
    private IconNode level;
    private Label date;
    private Label goal;
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public Property<ObjectiveViewModel> itemProperty() {
        return this.item;
    }

    public ObjectiveViewModel getItem() {
        return this.item.getValue();
    }

    public void setItem(ObjectiveViewModel value) {
        this.itemProperty().setValue(value);
    }

    /**
     * The order matters: updateValue writes to the status, level, goal and date fields, which
     * exist only after buildUserInterface. Setting the item before the listener is added fires no
     * event, so the explicit updateValue call does the first paint.
     */
    public DepartmentBattlePlanObjectiveItem(ObjectiveViewModel item) {
        this.item.setValue(item);
        initialize();
        buildUserInterface();
        initializeEventListeners();
        updateValue(item);
    }

    private void initialize() {
        // requireNonNull makes a missing stylesheet resource fail here with a
        // NullPointerException, instead of passing null to toExternalForm.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("DepartmentBattlePlan.css")).toExternalForm());
    }

    private void buildUserInterface() {

        var content = new HBox();
        content.getStyleClass().add("content-pane");
        content.setPadding(new Insets(5));
        content.setSpacing(3);

        status = new IconNode(GoogleMaterialDesignIcons.LABEL);
        status.setIconSize(16);
        status.setFill(Color.BLACK);
        HBox.setMargin(status, new Insets(1, 0, 0, 0));

        goal = new Label();
        goal.setMaxWidth(Double.MAX_VALUE);
        goal.setTextAlignment(TextAlignment.JUSTIFY);
        goal.setWrapText(true);
        HBox.setHgrow(goal, Priority.ALWAYS);

        date = new Label();
        date.setAlignment(Pos.CENTER);
        date.setMinWidth(60);

        level = new IconNode(GoogleMaterialDesignIcons.BRIGHTNESS_1);
        level.setIconSize(12);
        level.setFill(Color.BLACK);
        HBox.setMargin(level, new Insets(3, 0, 0, 0));

        content.getChildren().addAll(status, goal, date, level);

        // Applies a JFoenix depth effect, a shadow, so the row appears raised.
        JFXDepthManager.pop(content);
        getChildren().add(content);
    }

    /**
     * A null value returns early and leaves the previous text and colours on screen. For example,
     * setItem(null) after a valid objective still shows the old goal.
     */
    private void updateValue(ObjectiveViewModel value) {
        if (value == null) {
            return;
        }

        updateStatus(value.getStatus());
        updateLevel(value.getLevel());
        goal.setText(value.getGoal());
        // The deadline is formatted with the pattern dd.MM, a two-digit day then month. A missing
        // deadline shows "-".
        date.setText(value.getDeadline() != null ? DateTimeConverter.toString(value.getDeadline(), "dd.MM") : "-");
    }

    /**
     * Each status sets a fill colour and installs a new tooltip caption on the icon. A status not
     * listed keeps the previous fill, and a null status makes the switch throw
     * NullPointerException.
     */
    private void updateStatus(TaskStatus value) {
        switch (value) {
            case Published:
                status.setFill(Color.web("#0095fe"));
                Tooltip.install(status, new Tooltip("В работе"));
                break;
            case AwaitingConfirmation:
                status.setFill(Color.web("#d2d400"));
                Tooltip.install(status, new Tooltip("Ожидает подтверждения"));
                break;
            case NeedsWork:
                status.setFill(Color.web("#9f0000"));
                Tooltip.install(status, new Tooltip("Требуется доработка"));
                break;
            case Done:
                status.setFill(Theme.PRIMARY_DEFAULT());
                Tooltip.install(status, new Tooltip("Завершено"));
                break;
            case Cancelled:
                status.setFill(Color.web("#5a5a5a"));
                Tooltip.install(status, new Tooltip("Отменено"));
                break;
        }
    }

    private void updateLevel(TaskLevel value) {
        switch (value) {
            // Program and ProgramTask share the same red and differ only in their tooltip.
            case Program:
                level.setFill(Color.web("#FF0000"));
                Tooltip.install(level, new Tooltip("Программа"));
                break;
            case ProgramTask:
                level.setFill(Color.web("#FF0000"));
                Tooltip.install(level, new Tooltip("Задача программы"));
                break;
            // ReadDirectiveTask falls through to RegularTask, so both get the same colour and the
            // same tooltip caption.
            case ReadDirectiveTask:
            case RegularTask:
                level.setFill(Color.web("#3ab2d0"));
                Tooltip.install(level, new Tooltip("Приказ"));
                break;
            case PersonalTask:
                level.setFill(Color.web("#000000"));
                Tooltip.install(level, new Tooltip("Личная"));
                break;
        }
    }

    private void initializeEventListeners() {
        // Every replacement of the item, including one to null, goes through updateValue.
        listenerManager.addChangeListener(item, (obs, oldValue, newValue) -> {
            updateValue(newValue);
        });
    }
}
