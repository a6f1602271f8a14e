/*
 * Shows a month calendar: a header with the month name and previous and next buttons, a row of
 * weekday names, and a grid of 42 day buttons covering six weeks that start on a Monday. The
 * displayed date drives a derived grid start date, and each day button binds its own date, text
 * and style states to that start plus its week and day offsets. Clicking a cell writes the shared
 * selected date, and a secondary click opens a popup that fires a task-creation event with the
 * cell's date. An optional date range marks cells as start, middle or end, and dropping an
 * objective board item that holds a personal task onto a cell sets that task's deadline to the
 * cell's date.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.events.CalendarCreateTaskEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;
import com.selnenia.goodmanagement.controls.widgets.PlanningWidget;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

public class Calendar extends StackPane {

    /**
     * Displayed month, held as its first day: today minus (day of month - 1), so 17 March gives 1
     * March. Because it stays on day 1, the month buttons' plusMonths and minusMonths never clamp
     * the day.
     */
    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(LocalDate.now()
            .minusDays(LocalDate.now().getDayOfMonth() - 1));

    /**
     * The initial value is only a placeholder; the constructor binds this to the Monday on or
     * before the displayed date.
     */
    private final Property<LocalDate> gridStartDate = new SimpleObjectProperty<>(LocalDate.now());

    /**
     * Starts as today; day buttons compare their own date against it to set the current
     * pseudo-class.
     */
    private final Property<LocalDate> selectedDate = new SimpleObjectProperty<>(LocalDate.now());

    /**
     * Null means no range is highlighted; every day button's range binding depends on this
     * property.
     */
    private final ObjectProperty<DateRange> dateRange = new SimpleObjectProperty<>(null);

    /**
     * Shared by all day buttons to register the listeners that turn their boolean and range
     * properties into pseudo-classes.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public Calendar(){
        // requireNonNull makes construction fail with a NullPointerException when Calendar.css is
        // not found next to this class.
        this.getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("Calendar.css")).toExternalForm());
        this.getStyleClass().add("calendar");

        buildControl();

        // The grid starts on the Monday of the week that contains the displayed date
        gridStartDate.bind(Bindings.createObjectBinding(() -> {
            // Example: if the displayed date is a Wednesday (value 3), the difference is 1 - 3 =
            // -2, so the grid starts two days earlier on Monday; a Monday gives 0.
            int difference = DayOfWeek.MONDAY.getValue() - getDate().getDayOfWeek().getValue();
            return  getDate().plusDays(difference);
        }, dateProperty()));
    }

    private void buildControl(){
        VBox content = new VBox();
        HBox header = buildHeader();
        TilePane grid = buildGrid();
        content.getChildren().addAll(header, grid);
        this.getChildren().add(content);
    }

    private HBox buildHeader(){
        HBox result = new HBox();
        result.setAlignment(Pos.CENTER_LEFT);

        Label month = new Label();
        // The label is recomputed whenever the displayed date changes; only its first character is
        // upper-cased, using Locale.ROOT so the result does not depend on the default locale.
        month.textProperty().bind(Bindings.createStringBinding(() -> {
            String date = DateTimeConverter.toString(getDate(), "LLLL yyyy");
            return date.substring(0, 1).toUpperCase(Locale.ROOT).concat(date.substring(1));
        }, dateProperty()));
        month.setPadding(new Insets(0, 0, 0, 4));
        month.setMaxWidth(Double.MAX_VALUE);

        HBox.setHgrow(month, Priority.ALWAYS);

        MaterialIcon leftIcon = new MaterialIcon(IconCode.CHEVRON_LEFT);
        leftIcon.setIconSize(22);
        leftIcon.setFill(Theme.PRIMARY_DEFAULT());

        MFXButton left = new MFXButton();
        left.setGraphic(leftIcon);
        left.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        left.setOnAction(e -> {
            // Shifts the displayed date back one month; the month label and, through the grid
            // start binding, every day cell update from this change.
            date.set(getDate().minusMonths(1));
        });

        MaterialIcon rightIcon = new MaterialIcon(IconCode.CHEVRON_RIGHT);
        rightIcon.setIconSize(22);
        rightIcon.setFill(Theme.PRIMARY_DEFAULT());

        MFXButton right = new MFXButton();
        right.setGraphic(rightIcon);
        right.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        right.setOnAction(e -> {
            date.set(getDate().plusMonths(1));
        });

        result.getChildren().addAll(month, left, right);
        return result;
    }

    private TilePane buildGrid(){
        TilePane tile = new TilePane();
        tile.setPrefTileWidth(33.0);
        tile.setPrefTileHeight(33.0);

        // Weekday labels are added before the day buttons, so they take the first tiles of the
        // pane.
        buildDaysNames(tile);
        buildDays(tile);
        return tile;
    }

    private void buildDaysNames(TilePane parent){

        for(int i = 0; i < 7; i++){
            // DayOfWeek.of(1) is Monday and of(7) is Sunday, matching the day index 0 to 6 that
            // the buttons add to a Monday grid start.
            DayOfWeek day = DayOfWeek.of(i + 1);

            Label label = new Label(day.getDisplayName(TextStyle.SHORT, Locale.getDefault()).toUpperCase(Locale.ROOT));
            label.setAlignment(Pos.CENTER);
            label.setMaxWidth(Double.MAX_VALUE);
            label.setMaxHeight(Double.MAX_VALUE);

            parent.getChildren().add(label);
        }
    }

    private void buildDays(TilePane parent){
        // Six weeks of seven days make 42 cells, enough for any month whose first day falls late
        // in the week; w runs 1 to 6 and is stored as week index 0 to 5.
        for(int w = 1; w < 7; w++){
            for(int d = 0; d < 7; d++){
                DayButton button = new DayButton();
                button.setMaxWidth(Double.MAX_VALUE);
                button.setMaxHeight(Double.MAX_VALUE);
                button.setWeek(w - 1);
                button.setDay(d);

                makeDroppable(button);

                parent.getChildren().add(button);
            }
        }
    }

    private void makeDroppable(DayButton item){
        item.setOnDragOver(event -> {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString()) {
                // Any drag carrying a string is accepted as a move; the source is checked only
                // when the drop happens.
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
        });

        item.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;
            if (db.hasString()) {

                // Only drags that come from an objective board item change data; other string
                // drops are still reported as completed.
                if (event.getGestureSource() instanceof PlanningWidget.ObjectiveBoard.ObjectiveBoardItem source) {

                    if(source.getItem() != null && source.getItem().getLevel() == TaskLevel.PersonalTask){
                        DayButton target = (DayButton) event.getGestureTarget();
                        // The task's deadline becomes the date that the target button's text
                        // binding last computed.
                        source.getItem().setDeadline(target.getDate());

                        source.forceBoardUpdate();
                    }
                }

                // Set whenever the dragboard has a string, even if the item was not a personal
                // task and nothing was changed.
                success = true;
            }
            event.setDropCompleted(success);
            event.consume();
        });
    }

    public ObjectProperty<LocalDate> dateProperty(){
        return date;
    }

    public LocalDate getDate(){
        return date.get();
    }

    public Property<LocalDate> gridStartDateProperty(){
        return gridStartDate;
    }

    public LocalDate getGridStartDate(){
        return gridStartDate.getValue();
    }

    public Property<LocalDate> selectedDateProperty(){
        return selectedDate;
    }

    public LocalDate getSelectedDate(){
        return selectedDate.getValue();
    }

    public void setSelectedDate(LocalDate selectedDate){
        selectedDateProperty().setValue(selectedDate);
    }

    public DateRange getDateRange() {
        return dateRange.get();
    }

    public Property<DateRange> dateRangeProperty() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRangeProperty().setValue(dateRange);
    }

    public final void setOnTaskCreated(EventHandler<? super CalendarCreateTaskEvent> value) {
        // Uses addEventHandler, so every call adds another handler instead of replacing an earlier
        // one.
        addEventHandler(CalendarCreateTaskEvent.CALENDAR_CREATE_TASK_EVENT_TYPE, value);
    }

    /**
     * Where a cell sits relative to the highlighted date range; each value except NONE maps to one
     * pseudo-class.
     */
    protected enum RangeDisplayType {
        START,
        MID,
        END,
        NONE
    }

    /**
     * Both ends are inclusive in the cell binding; nothing checks that from is on or before to.
     */
    public record DateRange(LocalDate from, LocalDate to){

    }

    private class DayButton extends MFXButton{

        /**
         * Week index 0 to 5 and day index 0 to 6 within the grid; together with the grid start
         * they give the cell's date.
         */
        private final IntegerProperty week = new SimpleIntegerProperty(0);
        private final IntegerProperty day = new SimpleIntegerProperty(0);
        private final BooleanProperty otherMonth = new SimpleBooleanProperty(false);
        private final BooleanProperty today = new SimpleBooleanProperty(false);
        private final BooleanProperty current = new SimpleBooleanProperty(false);
        /**
         * Written as a side effect of the text binding, so it holds the date from the last time
         * that binding was evaluated.
         */
        private final Property<LocalDate> date = new SimpleObjectProperty<>(null);
        private final Property<RangeDisplayType> range = new SimpleObjectProperty<>(RangeDisplayType.NONE);

        private static final PseudoClass OTHER_MONTH_PSEUDO_CLASS = PseudoClass.getPseudoClass("other-month");
        private static final PseudoClass CURRENT_PSEUDO_CLASS = PseudoClass.getPseudoClass("current");
        private static final PseudoClass TODAY_PSEUDO_CLASS = PseudoClass.getPseudoClass("today");
        private static final PseudoClass START_RANGE_PSEUDO_CLASS = PseudoClass.getPseudoClass("start-range");
        private static final PseudoClass MID_RANGE_PSEUDO_CLASS = PseudoClass.getPseudoClass("mid-range");
        private static final PseudoClass END_RANGE_PSEUDO_CLASS = PseudoClass.getPseudoClass("end-range");

        /**
         * Each cell owns its own popup, built once in the constructor.
         */
        private final MFXPopup menuPopup;

        public DayButton(){
            menuPopup = buildMenuPopup();

            setAlignment(Pos.CENTER);

            getStyleClass().add("day-button");

            listenerManager.addChangeListener(otherMonth, (obs, ov, nv) ->
                    pseudoClassStateChanged(OTHER_MONTH_PSEUDO_CLASS, otherMonth.get()));

            listenerManager.addChangeListener(current, (obs, ov, nv) ->
                    pseudoClassStateChanged(CURRENT_PSEUDO_CLASS, current.get()));

            listenerManager.addChangeListener(today, (obs, ov, nv) ->
                    pseudoClassStateChanged(TODAY_PSEUDO_CLASS, today.get()));

            // Exactly one of the three range pseudo-classes is on for START, MID or END, and none
            // is on for NONE.
            listenerManager.addChangeListener(range, (obs, ov, nv) -> {
                pseudoClassStateChanged(START_RANGE_PSEUDO_CLASS, nv == RangeDisplayType.START);
                pseudoClassStateChanged(MID_RANGE_PSEUDO_CLASS, nv == RangeDisplayType.MID);
                pseudoClassStateChanged(END_RANGE_PSEUDO_CLASS, nv == RangeDisplayType.END);
            });

            textProperty().bind(Bindings.createStringBinding(() -> {
                // Example: with the grid starting on Monday 26 February, week 1 and day 2 give 26
                // February + 7 + 2 days = 6 March.
                LocalDate date = getGridStartDate().plusWeeks(getWeek()).plusDays(getDay());
                this.date.setValue(date);

                // Today is worked out only when this binding recomputes, so the flag does not move
                // to the next day on its own.
                setToday(LocalDate.now().isEqual(date));

                // Comparing only the month is enough, because the 42-day grid never reaches the
                // same month in another year.
                setOtherMonth(date.getMonth() != Calendar.this.getDate().getMonth());
                return DateTimeConverter.toString(date, "d");
            }, gridStartDateProperty(), weekProperty(), dayProperty()));

            rangeProperty().bind(Bindings.createObjectBinding(() -> {
                if(getDateRange() == null)
                    return RangeDisplayType.NONE;

                LocalDate date = getGridStartDate().plusWeeks(getWeek()).plusDays(getDay());

                // START is checked first, so a range whose from and to are the same day shows as
                // START; MID needs the date strictly between both ends.
                if(getDateRange().from.isEqual(date)){
                    return RangeDisplayType.START;
                } else if(getDateRange().to.isEqual(date)){
                    return RangeDisplayType.END;
                } else if(getDateRange().from.isBefore(date) && getDateRange().to.isAfter(date)){
                    return RangeDisplayType.MID;
                }

                return RangeDisplayType.NONE;
            }, dateRangeProperty(), gridStartDateProperty(), weekProperty(), dayProperty()));

            setOnAction(e -> {
                // Inside DayButton, getDate refers to this cell's own date, not the calendar's
                // displayed date.
                Calendar.this.setSelectedDate(getDate());
            });

            // Depends on this cell's date property, which the text binding fills, and on the
            // calendar's selected date.
            currentProperty().bind(Bindings.createBooleanBinding(() -> getDate().isEqual(getSelectedDate()),
                    selectedDateProperty(), dateProperty()));

            setOnMouseClicked(e -> {
                if(e.getButton() == MouseButton.SECONDARY){
                    // Only the secondary button opens the menu, anchored to the clicked cell;
                    // primary clicks go to the action handler above.
                    menuPopup.show((MFXButton)e.getSource());
                }
            });
        }

        private MFXPopup buildMenuPopup(){
            MFXPopup result = new MFXPopup();

            VBox content = new VBox();
            content.getStyleClass().add("gm-popup-pane");
            content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL2));

            MFXButton createTask = new MFXButton("Создать задачу");
            createTask.setMaxWidth(Double.MAX_VALUE);
            createTask.setAlignment(Pos.CENTER_LEFT);

            createTask.setOnAction(e -> {
                // The popup is hidden before the event fires, so handlers of the task-creation
                // event run with the menu already closed.
                menuPopup.hide();

                // Fired on the calendar rather than on the cell, so handlers added through
                // setOnTaskCreated receive it with this cell's date.
                Calendar.this.fireEvent(new CalendarCreateTaskEvent(getDate()));
            });

            content.getChildren().addAll(createTask);

            result.setContent(content);

            return result;
        }

        public IntegerProperty weekProperty(){
            return week;
        }

        public int getWeek(){
            return week.get();
        }

        public void setWeek(int week){
            weekProperty().set(week);
        }

        public IntegerProperty dayProperty(){
            return day;
        }

        public int getDay(){
            return day.get();
        }

        public void setDay(int day){
            dayProperty().set(day);
        }

        public void setOtherMonth(boolean otherMonth){
            this.otherMonth.set(otherMonth);
        }

        public boolean isOtherMonth(){
            return otherMonth.get();
        }

        public void setToday(boolean today){
            this.today.set(today);
        }

        public boolean isToday(){
            return today.get();
        }

        public BooleanProperty currentProperty(){
            return current;
        }

        public void setCurrent(boolean current){
            this.current.set(current);
        }

        public boolean getCurrent(){
            return current.get();
        }

        public Property<LocalDate> dateProperty(){
            return date;
        }

        public LocalDate getDate(){
            return date.getValue();
        }

        public RangeDisplayType getRange() {
            return range.getValue();
        }

        public Property<RangeDisplayType> rangeProperty(){
            return range;
        }

        public void setRange(RangeDisplayType range) {
            this.range.setValue(range);
        }
    }
}
