/*
 * Chooses the weekday that closes the week for a date from dated WeekendChange entries, then lets
 * DateHelper.getCurrentWeekEnd compute the week-end day.
 */
package com.selnenia.goodmanagement.classes.tools;

import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.models.WeekendChange;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

public class StatisticsWeekHelper {

    public static LocalDate getWeekendForDay(LocalDate date, List<WeekendChange> weekendChangeList){
        if(weekendChangeList == null || weekendChangeList.size() == 0){
            // No changes recorded, so Thursday is the default.
            return DateHelper.getCurrentWeekEnd(date, DayOfWeek.THURSDAY);
        }else if(weekendChangeList.size() == 1){
            // A single change applies to every date, even dates before its from.
            return DateHelper.getCurrentWeekEnd(date, weekendChangeList.get(0).getDay());
        }else{
            // Sorts the caller's list in place, newest from first, so the first entry with from on
            // or before the date wins.
            weekendChangeList.sort(Comparator.comparing(WeekendChange::getFrom).reversed());
            for (WeekendChange weekendChange : weekendChangeList) {
                if(date.isAfter(weekendChange.getFrom()) || date.isEqual(weekendChange.getFrom())){
                    return DateHelper.getCurrentWeekEnd(date, weekendChange.getDay());
                }
            }
            // The date precedes every change, so the earliest change is used.
            return DateHelper.getCurrentWeekEnd(date, weekendChangeList.get(weekendChangeList.size()-1).getDay());
        }
    }
}
