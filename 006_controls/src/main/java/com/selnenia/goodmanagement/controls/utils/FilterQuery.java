/*
 * Decides whether a planning objective passes the current planning filter, and signals every
 * filter change through one counter. The fourteen filter settings are JavaFX properties that
 * callers bind to or set. A listener on each one increments checksCounter, so code that watches
 * the counter can re-run check over its objectives. check first applies a date window chosen by
 * the widget's date range. It then drops objectives whose level or status has been switched off,
 * and finally applies the before- and after-deadline switches, which are measured against today's
 * date.
 */
package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPlanningWidget;
import com.selnenia.goodmanagement.controls.enums.PlanningDateRange;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class FilterQuery {
    /**
     * Goes up by one each time any filter property changes. Its value has no meaning of its own;
     * listeners only care that it changed.
     */
    private final Property<Long> checksCounter = new SimpleObjectProperty<>(0L);

    /**
     * Reference day for the DAY and WEEK windows in check. The deadline switches do not use it;
     * they compare against the system date.
     */
    private final Property<LocalDate> date;
    private final Property<PlanningDateRange> dateRange;
    private final BooleanProperty showingPrograms;
    private final BooleanProperty showingProgramsTasks;
    private final BooleanProperty showingOrders;
    private final BooleanProperty showingDirectives;
    private final BooleanProperty showingPersonal;
    private final BooleanProperty showingPublished;
    private final BooleanProperty showingAwaitingConfirmation;
    private final BooleanProperty showingNeedsWork;
    private final BooleanProperty showingCancelled;
    private final BooleanProperty showingDone;
    private final BooleanProperty showingPreDeadline;
    private final BooleanProperty showingPastDeadline;
    private final GMPlanningWidget widget;

    /**
     * Starts on today's date with the DAY range and every switch on, so a fresh query filters only
     * by the date window.
     */
    public FilterQuery(GMPlanningWidget widget) {
        this.date = new SimpleObjectProperty<>(LocalDate.now());
        this.dateRange = new SimpleObjectProperty<>(PlanningDateRange.DAY);
        this.showingPrograms = new SimpleBooleanProperty(true);
        this.showingProgramsTasks = new SimpleBooleanProperty(true);
        this.showingOrders = new SimpleBooleanProperty(true);
        this.showingDirectives = new SimpleBooleanProperty(true);
        this.showingPersonal = new SimpleBooleanProperty(true);
        this.showingPublished = new SimpleBooleanProperty(true);
        this.showingAwaitingConfirmation = new SimpleBooleanProperty(true);
        this.showingNeedsWork = new SimpleBooleanProperty(true);
        this.showingCancelled = new SimpleBooleanProperty(true);
        this.showingDone = new SimpleBooleanProperty(true);
        this.showingPreDeadline = new SimpleBooleanProperty(true);
        this.showingPastDeadline = new SimpleBooleanProperty(true);
        this.widget = widget;

        // A JavaFX change listener fires only when the value actually differs, so setting a
        // property to its current value does not bump the counter.
        this.date.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.dateRange.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingPrograms.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingProgramsTasks.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingOrders.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingDirectives.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingPersonal.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingPublished.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingAwaitingConfirmation.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingNeedsWork.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingCancelled.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingDone.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingPreDeadline.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
        this.showingPastDeadline.addListener((observable, oldValue, newValue) -> checksCounter.setValue(checksCounter.getValue() + 1));
    }

    /**
     * Returns false for null. Otherwise it applies the checks in order and returns false at the
     * first one that fails, so only an objective that passes all of them yields true.
     */
    public boolean check(ObjectiveViewModel o) {
        if (o == null)
            return false;

        // A null range from the widget makes this switch throw NullPointerException.
        switch (widget.getDateRange()) {
            // A deadline is required. Published, NeedsWork and AwaitingConfirmation objectives
            // stay while they are due on or before the date, so overdue open work carries forward.
            // Done and Cancelled objectives stay only when due exactly on the date. With the date
            // on day 10: Published due day 8 stays, Published due day 12 is dropped, Done due day
            // 8 is dropped, and Done due day 10 stays.
            case DAY -> {
                if (!(o.getDeadline() != null &&
                        (!o.getDeadline().isAfter(date.getValue()) || (o.getStatus() != TaskStatus.Published && o.getStatus() != TaskStatus.NeedsWork && o.getStatus() != TaskStatus.AwaitingConfirmation)) &&
                        (o.getDeadline().isEqual(date.getValue()) || (o.getStatus() != TaskStatus.Done && o.getStatus() != TaskStatus.Cancelled))))
                    return false;
            }
            // Keeps deadlines from the date through six days later, both ends included. With the
            // date on day 3, deadlines on days 3 to 9 stay. An objective with no deadline is
            // dropped.
            case WEEK -> {
                if (o.getDeadline() == null ||
                        o.getDeadline().isBefore(date.getValue()) || o.getDeadline().isAfter(date.getValue().plusDays(6)))
                    return false;
            }
            // There is no deadline condition, so objectives without a deadline pass. Done and
            // Cancelled are dropped here whatever the Done and Cancelled switches say.
            case ALL -> {
                if (o.getStatus() == TaskStatus.Done || o.getStatus() == TaskStatus.Cancelled)
                    return false;
            }
        }

        // Each level switch, when off, drops objectives of exactly one level. A level that has no
        // switch is never dropped by this group.
        if (!showingPrograms.get())
            if (o.getLevel() == TaskLevel.Program)
                return false;

        if (!showingProgramsTasks.get())
            if (o.getLevel() == TaskLevel.ProgramTask)
                return false;

        if (!showingOrders.get())
            if (o.getLevel() == TaskLevel.RegularTask)
                return false;

        if (!showingDirectives.get())
            if (o.getLevel() == TaskLevel.ReadDirectiveTask)
                return false;

        if (!showingPersonal.get())
            if (o.getLevel() == TaskLevel.PersonalTask)
                return false;

        // The status switches work the same way, one status each.
        if (!showingPublished.get())
            if (o.getStatus() == TaskStatus.Published)
                return false;

        if (!showingAwaitingConfirmation.get())
            if (o.getStatus() == TaskStatus.AwaitingConfirmation)
                return false;

        if (!showingNeedsWork.get())
            if (o.getStatus() == TaskStatus.NeedsWork)
                return false;

        if (!showingCancelled.get())
            if (o.getStatus() == TaskStatus.Cancelled)
                return false;

        if (!showingDone.get())
            if (o.getStatus() == TaskStatus.Done)
                return false;

        // Turning this off drops objectives due today or later, and also those with no deadline.
        if (!showingPreDeadline.get())
            if (o.getDeadline() == null || o.getDeadline().isEqual(LocalDate.now()) || o.getDeadline().isAfter(LocalDate.now()))
                return false;

        // Turning this off drops objectives due before today. Objectives with no deadline pass
        // this check.
        if (!showingPastDeadline.get())
            if (o.getDeadline() != null && o.getDeadline().isBefore(LocalDate.now()))
                return false;

        return true;
    }

    public Property<Long> checksCounterProperty() {
        return checksCounter;
    }

    /**
     * This accessor and the ones below return the live property, not its value. A binding or a set
     * on it updates the filter and bumps the counter.
     */
    public Property<LocalDate> dateProperty() {
        return date;
    }

    public Property<PlanningDateRange> dateRangeProperty() {
        return dateRange;
    }

    public BooleanProperty showingProgramsProperty() {
        return showingPrograms;
    }

    public BooleanProperty showingProgramsTasksProperty() {
        return showingProgramsTasks;
    }

    public BooleanProperty showingOrdersProperty() {
        return showingOrders;
    }

    public BooleanProperty showingDirectivesProperty() {
        return showingDirectives;
    }

    public BooleanProperty showingPersonalProperty() {
        return showingPersonal;
    }

    public BooleanProperty showingPublishedProperty() {
        return showingPublished;
    }

    public BooleanProperty showingAwaitingConfirmationProperty() {
        return showingAwaitingConfirmation;
    }

    public BooleanProperty showingNeedsWorkProperty() {
        return showingNeedsWork;
    }

    public BooleanProperty showingCancelledProperty() {
        return showingCancelled;
    }

    public BooleanProperty showingDoneProperty() {
        return showingDone;
    }

    public BooleanProperty showingPreDeadlineProperty() {
        return showingPreDeadline;
    }

    public BooleanProperty showingPastDeadlineProperty() {
        return showingPastDeadline;
    }
}
