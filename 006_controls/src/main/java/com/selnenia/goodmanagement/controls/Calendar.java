/*
 * Shows a month calendar: a header with the month name and previous/next buttons, then a tile grid
 * of seven weekday labels followed by 42 day buttons covering six weeks. The shown month is held
 * in the date property, and gridStartDate is derived from it as the Monday of its week. Every day
 * button works out its own date as that start plus its week and day offsets, so moving the month
 * relabels the whole grid through bindings. Clicking a button selects its date, and right-clicking
 * opens a menu that fires a task-creation event. Dropping a personal task from the planning board
 * onto a button sets that task's deadline, and an optional date range is highlighted through CSS
 * pseudo-classes.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.events.CalendarCreateTaskEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.skins.dashboard.widgets.GMPlanningWidgetSkin;
import com.selnenia.goodmanagement.controls.utils.Theme;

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
     * Starts on the first day of the current month by subtracting dayOfMonth - 1 days; on day 17,
     * for example, it subtracts 16. The header buttons only add or subtract whole months, so
     * through them it stays on day 1 of a month.
     */
    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(LocalDate.now().minusDays(LocalDate.now().getDayOfMonth() - 1));

    /**
     * Its initial today value is replaced once bindProperties binds it to the Monday of the week
     * containing date.
     */
    private final Property<LocalDate> gridStartDate = new SimpleObjectProperty<>(LocalDate.now());
    /**
     * The date the user last clicked, starting as today; each day button marks itself current when
     * its own date equals this.
     */
    private final Property<LocalDate> selectedDate = new SimpleObjectProperty<>(LocalDate.now());
    /**
     * Range to highlight; while null, no button gets a range pseudo-class.
     */
    private final ObjectProperty<DateRange> dateRange = new SimpleObjectProperty<>(null);

    /**
     * A single manager shared by all 42 day buttons to register their pseudo-class listeners.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public Calendar() {
        // Throws NullPointerException if Calendar.css is not found next to this class.
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("Calendar.css")).toExternalForm());
        getStyleClass().add("calendar");

        buildControl();
        bindProperties();
    }

    private void buildControl() {
        VBox content = new VBox();
        HBox header = buildHeader();
        TilePane grid = buildGrid();
        content.getChildren().addAll(header, grid);
        getChildren().add(content);
    }

    private void bindProperties() {
        // The grid starts on the Monday of the week containing the shown date
        gridStartDate.bind(Bindings.createObjectBinding(() -> {
            // DayOfWeek values run from 1 (Monday) to 7 (Sunday), so difference is between 0 and
            // -6; a Thursday gives 1 - 4 = -3, which steps back three days.
            int difference = DayOfWeek.MONDAY.getValue() - getDate().getDayOfWeek().getValue();
            return getDate().plusDays(difference);
        }, dateProperty()));
    }

    private HBox buildHeader() {
        HBox result = new HBox();
        result.setAlignment(Pos.CENTER_LEFT);

        Label month = new Label();
        month.textProperty().bind(
                Bindings.createStringBinding(
                        () -> {
                            // Only the first character is upper-cased, and it uses the root locale
                            // so the result doesn't depend on the default locale's case rules.
                            String date = DateTimeConverter.toString(getDate(), "LLLL yyyy");
                            return date.substring(0, 1).toUpperCase(Locale.ROOT).concat(date.substring(1));
                        },
                        dateProperty()));
        month.setPadding(new Insets(0, 0, 0, 4));
        month.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(month, Priority.ALWAYS);

        MaterialIcon leftIcon = new MaterialIcon(IconCode.CHEVRON_LEFT);
        leftIcon.setIconSize(22);
        leftIcon.setFill(Theme.PRIMARY_DEFAULT());
        MFXButton left = new MFXButton();
        left.setGraphic(leftIcon);
        left.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Stepping by whole months from day 1 keeps the day at 1. The change re-derives
        // gridStartDate and with it every button's text.
        left.setOnAction(e -> date.set(getDate().minusMonths(1)));

        MaterialIcon rightIcon = new MaterialIcon(IconCode.CHEVRON_RIGHT);
        rightIcon.setIconSize(22);
        rightIcon.setFill(Theme.PRIMARY_DEFAULT());
        MFXButton right = new MFXButton();
        right.setGraphic(rightIcon);
        right.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        right.setOnAction(e -> date.set(getDate().plusMonths(1)));

        result.getChildren().addAll(month, left, right);
        return result;
    }

    private TilePane buildGrid() {
        TilePane tile = new TilePane();
        // Children are added in groups of seven (the weekday labels, then each week), so the rows
        // line up only when the pane's width fits seven 33-pixel tiles.
        tile.setPrefTileWidth(33);
        tile.setPrefTileHeight(33);

        // The weekday labels must be added before the day buttons so that they form the first row.
        buildDaysNames(tile);
        buildDays(tile);

        return tile;
    }

    private void buildDaysNames(TilePane parent) {
        for (int i = 0; i < 7; i++) {
            // DayOfWeek.of takes 1 to 7 with Monday first, which matches the Monday start of
            // gridStartDate.
            DayOfWeek day = DayOfWeek.of(i + 1);
            Label label = new Label(day.getDisplayName(TextStyle.SHORT, Locale.getDefault()).toUpperCase(Locale.ROOT));
            label.setAlignment(Pos.CENTER);
            label.setMaxWidth(Double.MAX_VALUE);
            label.setMaxHeight(Double.MAX_VALUE);

            parent.getChildren().add(label);
        }
    }

    private void buildDays(TilePane parent) {
        // w runs from 1 to 6 and is stored as 0 to 5, giving six rows of seven. A month starts in
        // the first row and needs at most 6 + 31 = 37 cells, which fits within 42.
        for (int w = 1; w < 7; w++) {
            for (int d = 0; d < 7; d++) {
                DayButton button = new DayButton();
                button.setMaxWidth(Double.MAX_VALUE);
                button.setMaxHeight(Double.MAX_VALUE);
                // Offsets from gridStartDate: week 2, day 3 shows the date 2 × 7 + 3 = 17 days
                // after it.
                button.setWeek(w - 1);
                button.setDay(d);

                makeDroppable(button);
                parent.getChildren().add(button);
            }
        }
    }

    private void makeDroppable(DayButton item) {
        // Any drag that carries a string is accepted as a move; the kind of source is checked only
        // when it is dropped.
        item.setOnDragOver(event -> {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString()) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }});

        item.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;

            if (db.hasString()) {
                Object gestureSource = event.getGestureSource();
                // Only objective board items from the planning widget skin are handled; other
                // string drags are still reported as completed.
                if (gestureSource instanceof GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem source) {
                    // Only personal tasks get a new deadline, set to the date of the button under
                    // the drop; forceBoardUpdate is then called on the source item.
                    if (source.getItem() != null && source.getItem().getLevel() == TaskLevel.PersonalTask) {
                        DayButton target = (DayButton) event.getGestureTarget();
                        source.getItem().setDeadline(target.getDate());
                        source.forceBoardUpdate();
                    }

                }
                // Reported as successful whenever the dragboard held a string, whether or not a
                // deadline changed.
                success = true;
            }
            event.setDropCompleted(success);
            event.consume();
        });


    }

    public ObjectProperty<LocalDate> dateProperty() {
        return date;
    }

    public LocalDate getDate() {
        return date.get();
    }

    public Property<LocalDate> gridStartDateProperty() {
        return gridStartDate;
    }

    public LocalDate getGridStartDate() {
        return gridStartDate.getValue();
    }

    public Property<LocalDate> selectedDateProperty() {
        return selectedDate;
    }

    public LocalDate getSelectedDate() {
        return selectedDate.getValue();
    }

    public void setSelectedDate(LocalDate selectedDate) {
        selectedDateProperty().setValue(selectedDate);
    }

    public DateRange getDateRange() {
        return dateRange.get();
    }

    public Property<DateRange> dateRangeProperty() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        dateRangeProperty().setValue(dateRange);
    }

    /**
     * Because this uses addEventHandler, each call adds another handler instead of replacing the
     * previous one. The event is fired on the Calendar from a day button's context menu.
     */
    public final void setOnTaskCreated(EventHandler<? super CalendarCreateTaskEvent> value) {
        addEventHandler(CalendarCreateTaskEvent.CALENDAR_CREATE_TASK_EVENT_TYPE, value);
    }

    /**
     * One cell of the grid. Its date is never set from outside: the text binding computes it from
     * the grid start plus the week and day offsets and stores it as a side effect. The flags it
     * sets drive the CSS pseudo-classes.
     */
    private class DayButton extends MFXButton {
        private final IntegerProperty week = new SimpleIntegerProperty(0);
        private final IntegerProperty day = new SimpleIntegerProperty(0);
        private final BooleanProperty otherMonth = new SimpleBooleanProperty(false);
        private final BooleanProperty today = new SimpleBooleanProperty(false);
        private final BooleanProperty current = new SimpleBooleanProperty(false);
        private final Property<LocalDate> date = new SimpleObjectProperty<>(null);
        /**
         * The part of the calendar's date range this cell falls on; NONE outside the range or when
         * there is no range.
         */
        private final Property<RangeDisplayType> range = new SimpleObjectProperty<>(RangeDisplayType.NONE);

        private final static PseudoClass OTHER_MONTH_PSEUDO_CLASS = PseudoClass.getPseudoClass("other-month");
        private final static PseudoClass CURRENT_PSEUDO_CLASS = PseudoClass.getPseudoClass("current");
        private final static PseudoClass TODAY_PSEUDO_CLASS = PseudoClass.getPseudoClass("today");
        private final static PseudoClass START_RANGE_PSEUDO_CLASS = PseudoClass.getPseudoClass("start-range");
        private final static PseudoClass MID_RANGE_PSEUDO_CLASS = PseudoClass.getPseudoClass("mid-range");
        private final static PseudoClass END_RANGE_PSEUDO_CLASS = PseudoClass.getPseudoClass("end-range");

        /**
         * Built once per button; its create-task entry uses this button's date.
         */
        private final MFXPopup menuPopup;

        public DayButton() {
            this.menuPopup = buildMenuPopup();
            setAlignment(Pos.CENTER);
            getStyleClass().add("day-button");

            // These listeners fire only on changes, which matches the false defaults that leave
            // the pseudo-classes off at first.
            listenerManager.addChangeListener(otherMonth, (obs, ov, nv) -> pseudoClassStateChanged(OTHER_MONTH_PSEUDO_CLASS, otherMonth.get()));
            listenerManager.addChangeListener(current, (obs, ov, nv) -> pseudoClassStateChanged(CURRENT_PSEUDO_CLASS, current.get()));
            listenerManager.addChangeListener(today, (obs, ov, nv) -> pseudoClassStateChanged(TODAY_PSEUDO_CLASS, today.get()));
            // At most one of the three range pseudo-classes is on at a time, and NONE turns all
            // three off.
            listenerManager.addChangeListener(range, (obs, ov, nv) -> {
                pseudoClassStateChanged(START_RANGE_PSEUDO_CLASS, nv == RangeDisplayType.START);
                pseudoClassStateChanged(MID_RANGE_PSEUDO_CLASS, nv == RangeDisplayType.MID);
                pseudoClassStateChanged(END_RANGE_PSEUDO_CLASS, nv == RangeDisplayType.END);
            });

            textProperty().bind(Bindings.createStringBinding(
                    () -> {
                        // Besides returning the day number, this binding sets the cell's date,
                        // today and other-month flags. Those values therefore follow changes of
                        // grid start, week or day only through this binding.
                        LocalDate date = getGridStartDate().plusWeeks(getWeek()).plusDays(getDay());
                        this.date.setValue(date);
                        setToday(LocalDate.now().isEqual(date));
                        // Calendar.this.getDate() is the shown month, while a plain getDate() in
                        // this class is the cell's own date. Only the month is compared, not the
                        // year, so leading and trailing cells from neighbouring months are
                        // flagged.
                        setOtherMonth(date.getMonth() != Calendar.this.getDate().getMonth());

                        return DateTimeConverter.toString(date, "d");
                    },
                    gridStartDateProperty(), weekProperty(), dayProperty()));

            // The cell's date is recomputed here instead of being read from the date property, so
            // this binding does not depend on the text binding having run first.
            rangeProperty().bind(
                    Bindings.createObjectBinding(
                            () -> {
                                if (getDateRange() == null) return RangeDisplayType.NONE;
                                LocalDate date = getGridStartDate().plusWeeks(getWeek()).plusDays(getDay());
                                // START is tested before END, so a range whose from and to are the
                                // same day shows START. MID requires the date to lie strictly
                                // between the two ends.
                                if (getDateRange().from.isEqual(date)) return RangeDisplayType.START;
                                if (getDateRange().to.isEqual(date)) return RangeDisplayType.END;
                                if (getDateRange().from.isBefore(date) && getDateRange().to.isAfter(date)) return RangeDisplayType.MID;

                                return RangeDisplayType.NONE;
                            },
                            dateRangeProperty(), gridStartDateProperty(), weekProperty(), dayProperty()
                    )
            );

            // getDate here is the cell's own date, so a click selects this cell's day.
            setOnAction(e -> setSelectedDate(getDate()));
            // The cell is current when its own date equals the calendar's selected date; this is
            // re-evaluated when either of the two changes.
            currentProperty().bind(
                    Bindings.createBooleanBinding(
                            () -> getDate().isEqual(getSelectedDate()),
                            selectedDateProperty(), dateProperty()
                    )
            );

            // Only the secondary button opens the menu, anchored at the clicked button; a primary
            // click goes through setOnAction instead.
            setOnMouseClicked(e -> {
                if (e.getButton() == MouseButton.SECONDARY)
                    menuPopup.show((MFXButton) e.getSource());
            });
        }

        private MFXPopup buildMenuPopup() {
            MFXPopup result = new MFXPopup();
            VBox content = new VBox();
            content.getStyleClass().add("gm-popup-pane");
            content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL2));

            MFXButton createTask = new MFXButton("Создать задачу");
            createTask.setMaxWidth(Double.MAX_VALUE);
            createTask.setAlignment(Pos.CENTER_LEFT);
            // Hides the menu first, then fires the event on the Calendar itself so that handlers
            // registered through setOnTaskCreated receive this cell's date.
            createTask.setOnAction(e -> {
                menuPopup.hide();
                Calendar.this.fireEvent(new CalendarCreateTaskEvent(getDate()));
            });


            content.getChildren().addAll(createTask);
            result.setContent(content);
            return result;
        }

        public IntegerProperty weekProperty() {
            return week;
        }
        public int getWeek() {
            return week.get();
        }
        public void setWeek(int week) {
            weekProperty().set(week);
        }

        public IntegerProperty dayProperty() {
            return day;
        }
        public int getDay() {
            return day.get();
        }
        public void setDay(int day) {
            dayProperty().set(day);
        }

        public void setOtherMonth(boolean otherMonth) {
            this.otherMonth.set(otherMonth);
        }
        public boolean isOtherMonth() {
            return otherMonth.get();
        }

        public void setToday(boolean today) {
            this.today.set(today);
        }
        public boolean isToday() {
            return today.get();
        }

        public BooleanProperty currentProperty() {
            return current;
        }
        public void setCurrent(boolean current) {
            this.current.set(current);
        }
        public boolean getCurrent() {
            return current.get();
        }

        public Property<LocalDate> dateProperty() {
            return date;
        }

        public LocalDate getDate() {
            return date.getValue();
        }

        public RangeDisplayType getRange() {
            return range.getValue();
        }

        public Property<RangeDisplayType> rangeProperty() {
            return range;
        }

        public void setRange(RangeDisplayType range) {
            this.range.setValue(range);
        }
    }

    /**
     * Each value except NONE maps onto one pseudo-class: start-range, mid-range or end-range.
     */
    protected enum RangeDisplayType {
        START, MID, END, NONE
    }

    /**
     * Both ends are highlighted, as START and END, so the range is inclusive.
     */
    public record DateRange(LocalDate from, LocalDate to) {  }
}
