/*
 * Shows a horizontal row of five date buttons around a selected date and lets the user step
 * through dates by day or by week. Two observable properties are shared by all the logic: value,
 * the selected date, and mode, DAY or WEEK. Every label's text is bound to both, so any change to
 * either one recomputes every caption. Clicking a neighbour button shifts value by that button's
 * offset. In DAY mode, each step also restyles whichever neighbour shows today's date.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.controls.enums.DateScrollerMode;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A StackPane holding one HBox: a growing spacer, the buttons for two back, one back, current, one
 * forward and two forward, then a second growing spacer.
 */
public class DateScroller extends StackPane {

    //region CustomProperties

    private final Property<LocalDate> value = new SimpleObjectProperty<>(LocalDate.now());

    public final Property<LocalDate> valueProperty() {
        return value;
    }

    public LocalDate getValue() {
        return value.getValue();
    }

    public void setValue(LocalDate value) {
        this.valueProperty().setValue(value);
    }

    /**
     * Starts in DAY mode, where neighbours are one and two days away. In WEEK mode the lower
     * labels show dates 7 and 14 days away, and steps move by whole weeks.
     */
    private final Property<DateScrollerMode> mode = new SimpleObjectProperty<>(DateScrollerMode.DAY);

    private Property<DateScrollerMode> modeProperty() {
        return mode;
    }

    public DateScrollerMode getMode() {
        return mode.getValue();
    }

    public void setMode(DateScrollerMode value) {
        this.modeProperty().setValue(value);
    }

    //endregion

    //region UI Properties
    private HBox content;

    /**
     * Button fields are kept so initializeEvents can attach handlers after buildUserInterface has
     * created them.
     */
    private MFXButton currentDate;
    private MFXButton oneStepForward;
    private MFXButton twoStepForward;
    private MFXButton oneStepBackward;
    private MFXButton twoStepBackward;

    /**
     * Each button has a higher and a lower label stacked in a VBox. These fields let the bindings
     * and the today styling reach them directly.
     */
    private Label currentDateHigherLabel;
    private Label currentDateLowerLabel;

    private Label oneStepForwardHigherLabel;
    private Label oneStepForwardLowerLabel;

    private Label twoStepForwardHigherLabel;
    private Label twoStepForwardLowerLabel;

    private Label oneStepBackwardHigherLabel;
    private Label oneStepBackwardLowerLabel;

    private Label twoStepBackwardHigherLabel;
    private Label twoStepBackwardLowerLabel;
    //endregion

    //region Initialization

    public DateScroller() {
        // The order matters: initializeEvents binds label text and sets button handlers, so the
        // labels and buttons must already exist.
        initialize();
        buildUserInterface();
        initializeEvents();
    }

    private void initialize() {
        // The stylesheet is resolved relative to this class's package as css/DateScroller.css. If
        // that resource is absent, getResource returns null and the constructor fails with a
        // NullPointerException.
        getStylesheets().add(getClass().getResource("css/" + DateScroller.class.getSimpleName() + ".css").toExternalForm());
        getStyleClass().add("content-pane");
    }

    private void buildUserInterface() {

        content = new HBox();
        content.setAlignment(Pos.CENTER);

        buildButtons();

        getChildren().add(content);

    }

    private void buildButtons() {

        currentDateHigherLabel = buildHigherLabel();
        currentDateLowerLabel = buildLowerLabel();

        oneStepForwardHigherLabel = buildHigherLabel();
        oneStepForwardLowerLabel = buildLowerLabel();

        twoStepForwardHigherLabel = buildHigherLabel();
        twoStepForwardLowerLabel = buildLowerLabel();

        oneStepBackwardHigherLabel = buildHigherLabel();
        oneStepBackwardLowerLabel = buildLowerLabel();

        twoStepBackwardHigherLabel = buildHigherLabel();
        twoStepBackwardLowerLabel = buildLowerLabel();

        // The centre button is built like the others and then swapped from the plain style classes
        // to the selected ones. Its action handler is never set, so clicking it does not change
        // the date.
        currentDate = buildDateButton(currentDateHigherLabel, currentDateLowerLabel);
        currentDate.getStyleClass().remove("date-button");
        currentDate.getStyleClass().add("date-button-selected");

        // Removing the plain classes before adding the selected ones keeps both sets of rules from
        // applying to the centre labels at once.
        currentDateHigherLabel.getStyleClass().remove("higher-label");
        currentDateLowerLabel.getStyleClass().remove("lower-label");

        currentDateHigherLabel.getStyleClass().add("higher-label-selected");
        currentDateLowerLabel.getStyleClass().add("lower-label-selected");

        oneStepForward = buildDateButton(oneStepForwardHigherLabel, oneStepForwardLowerLabel);
        twoStepForward = buildDateButton(twoStepForwardHigherLabel, twoStepForwardLowerLabel);

        oneStepBackward = buildDateButton(oneStepBackwardHigherLabel, oneStepBackwardLowerLabel);
        twoStepBackward = buildDateButton(twoStepBackwardHigherLabel, twoStepBackwardLowerLabel);

        // Both spacers grow with Priority.ALWAYS and share any extra width equally, which keeps
        // the five buttons centred in the row.
        Pane leftFreeSpace = new Pane();
        leftFreeSpace.getStyleClass().add("free-space");
        HBox.setHgrow(leftFreeSpace, Priority.ALWAYS);

        Pane rightFreeSpace = new Pane();
        rightFreeSpace.getStyleClass().add("free-space");
        HBox.setHgrow(rightFreeSpace, Priority.ALWAYS);

        // The left-to-right order here is what makes the -2 and -1 buttons appear before the
        // current date and the +1 and +2 buttons after it.
        content.getChildren().addAll(leftFreeSpace, twoStepBackward, oneStepBackward, currentDate, oneStepForward, twoStepForward, rightFreeSpace);

    }

    private Label buildHigherLabel() {
        Label result = new Label();
        result.getStyleClass().add("higher-label");

        return result;
    }

    private Label buildLowerLabel() {
        Label result = new Label();
        result.getStyleClass().add("lower-label");

        return result;

    }

    private MFXButton buildDateButton(Label higherLabel, Label lowerLabel) {
        MFXButton result = new MFXButton();

        // This local VBox shadows the content field. The field still refers to the outer HBox, and
        // each button gets its own VBox.
        VBox content = new VBox(higherLabel, lowerLabel);
        content.setAlignment(Pos.CENTER);

        result.setGraphic(content);
        // GRAPHIC_ONLY means only the label VBox is displayed. The button's own text, which is
        // never set, plays no part in the layout.
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        result.getStyleClass().add("date-button");

        return result;
    }

    private void initializeEvents() {

        // Each binding lists both mode and value as dependencies, so switching mode alone also
        // rewrites every caption. In WEEK mode the higher label is always the same fixed word.
        this.currentDateHigherLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return "по";
            // In DAY mode the higher label is the day of month and the lower label is formatted
            // with MMM. For example, with value on the 10th, the five higher labels read 08, 09,
            // 10, 11, 12.
            return DateTimeConverter.toString(value.getValue(), "dd");
        }, mode, value));
        this.currentDateLowerLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return DateTimeConverter.toString(value.getValue(), "dd.MM");
            return DateTimeConverter.toString(value.getValue(), "MMM");
        }, mode, value));

        // Neighbour labels repeat the centre logic with an offset. In DAY mode the offset is ±1 or
        // ±2 days. In WEEK mode it is ±7 or ±14 days, applied to the lower label only.
        this.oneStepBackwardHigherLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return "по";
            return DateTimeConverter.toString(value.getValue().minusDays(1), "dd");
        }, mode, value));
        // For example, in WEEK mode with value on 10.03, the lower labels from left to right read
        // 24.02, 03.03, 10.03, 17.03, 24.03.
        this.oneStepBackwardLowerLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return DateTimeConverter.toString(value.getValue().minusDays(7), "dd.MM");
            return DateTimeConverter.toString(value.getValue().minusDays(1), "MMM");
        }, mode, value));

        this.twoStepBackwardHigherLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return "по";
            return DateTimeConverter.toString(value.getValue().minusDays(2), "dd");
        }, mode, value));
        this.twoStepBackwardLowerLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return DateTimeConverter.toString(value.getValue().minusDays(14), "dd.MM");
            return DateTimeConverter.toString(value.getValue().minusDays(2), "MMM");
        }, mode, value));

        this.oneStepForwardHigherLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return "по";
            return DateTimeConverter.toString(value.getValue().plusDays(1), "dd");
        }, mode, value));
        this.oneStepForwardLowerLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return DateTimeConverter.toString(value.getValue().plusDays(7), "dd.MM");
            return DateTimeConverter.toString(value.getValue().plusDays(1), "MMM");
        }, mode, value));

        this.twoStepForwardHigherLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return "по";
            return DateTimeConverter.toString(value.getValue().plusDays(2), "dd");
        }, mode, value));
        this.twoStepForwardLowerLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            if (mode.getValue() == DateScrollerMode.WEEK)
                return DateTimeConverter.toString(value.getValue().plusDays(14), "dd.MM");
            return DateTimeConverter.toString(value.getValue().plusDays(2), "MMM");
        }, mode, value));

        // Each neighbour moves by the same number of steps as its distance from the centre, so the
        // clicked date becomes the new centre.
        this.oneStepForward.setOnAction((event) -> {
            makeStep(1);
        });
        this.twoStepForward.setOnAction((event) -> {
            makeStep(2);
        });
        this.oneStepBackward.setOnAction((event) -> {
            makeStep(-1);
        });
        this.twoStepBackward.setOnAction((event) -> {
            makeStep(-2);
        });
    }

    //endregion

    //region Event Handlers

    private void makeStep(int count) {

        // The switch has no default branch, so a mode other than DAY or WEEK leaves value
        // unchanged.
        switch (mode.getValue()) {
            case DAY:
                value.setValue(value.getValue().plusDays(count));

                // Today's marking is only refreshed here, after a DAY-mode step. Changing the date
                // with setValue, switching mode, or stepping in WEEK mode does not update it.
                updateDateLabels();

                break;
            case WEEK:
                // plusWeeks(count) matches the 7- and 14-day offsets shown in WEEK mode. For
                // example, twoStepForward moves from 10.03 to 24.03.
                value.setValue(value.getValue().plusWeeks(count));
                break;
        }
    }
    //endregion

    // Marks the neighbouring button that shows today's date
    private void updateDateLabels() {

        // The difference is today minus value, in days. For example, with value on the 3rd and
        // today on the 5th, it is 2, so the +2 button, which shows the 5th, gets the today
        // classes.
        var difference = (int) ChronoUnit.DAYS.between(value.getValue(), LocalDate.now());
        // Each case gives the today classes to exactly one neighbour and restores the plain
        // classes on the other three. The centre labels are never touched.
        switch (difference) {
            case -2:
                setLabelStyle(twoStepBackwardHigherLabel, "higher-label-today", "higher-label");
                setLabelStyle(twoStepBackwardLowerLabel, "lower-label-today", "lower-label");

                setLabelStyle(oneStepBackwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(oneStepBackwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(oneStepForwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(oneStepForwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(twoStepForwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(twoStepForwardLowerLabel, "lower-label", "lower-label-today");
                break;
            case -1:
                setLabelStyle(twoStepBackwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(twoStepBackwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(oneStepBackwardHigherLabel, "higher-label-today", "higher-label");
                setLabelStyle(oneStepBackwardLowerLabel, "lower-label-today", "lower-label");

                setLabelStyle(oneStepForwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(oneStepForwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(twoStepForwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(twoStepForwardLowerLabel, "lower-label", "lower-label-today");
                break;
            case 1:
                setLabelStyle(twoStepBackwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(twoStepBackwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(oneStepBackwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(oneStepBackwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(oneStepForwardHigherLabel, "higher-label-today", "higher-label");
                setLabelStyle(oneStepForwardLowerLabel, "lower-label-today", "lower-label");

                setLabelStyle(twoStepForwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(twoStepForwardLowerLabel, "lower-label", "lower-label-today");
                break;
            case 2:
                setLabelStyle(twoStepBackwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(twoStepBackwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(oneStepBackwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(oneStepBackwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(oneStepForwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(oneStepForwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(twoStepForwardHigherLabel, "higher-label-today", "higher-label");
                setLabelStyle(twoStepForwardLowerLabel, "lower-label-today", "lower-label");
                break;
            // Covers a difference of 0 and any distance beyond two days. In both cases today is
            // not among the neighbours, so all four neighbours go back to the plain classes.
            default:
                setLabelStyle(twoStepBackwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(twoStepBackwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(oneStepBackwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(oneStepBackwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(oneStepForwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(oneStepForwardLowerLabel, "lower-label", "lower-label-today");

                setLabelStyle(twoStepForwardHigherLabel, "higher-label", "higher-label-today");
                setLabelStyle(twoStepForwardLowerLabel, "lower-label", "lower-label-today");
                break;

        }
    }

    /**
     * Swaps one style class for another on a label or button. Calling it again with the same
     * arguments changes nothing.
     */
    private void setLabelStyle(Control button, String styleToAdd, String styleToRemove) {
        // The contains check avoids adding the class a second time, because each DAY-mode step
        // re-applies the same class to most labels.
        button.getStyleClass().remove(styleToRemove);
        if (!button.getStyleClass().contains(styleToAdd))
            button.getStyleClass().add(styleToAdd);
    }
}
