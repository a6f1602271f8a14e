/*
 * Implements the two abstract conversions of WeeklyStatisticsMapper. The single-item method copies
 * actual, quota, weekEnd and state from the DTO into a new view model. The list method rebuilds
 * the given target list by calling the single-item method for each element.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.statistic.WeeklyStatisticsDto;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;

import java.util.List;

public class WeeklyStatisticsMapperImpl implements WeeklyStatisticsMapper {

    @Override
    public WeeklyStatisticsViewModel fromWeeklyStatisticDtoToModel(WeeklyStatisticsDto source) {
        // A null DTO maps to null, so a null element in a source list becomes a null entry in the
        // target.
        if (source == null) {
            return null;
        }

        WeeklyStatisticsViewModel weeklyStatisticsViewModel = new WeeklyStatisticsViewModel();

        weeklyStatisticsViewModel.setActual(source.getActual());
        weeklyStatisticsViewModel.setQuota(source.getQuota());
        weeklyStatisticsViewModel.setWeekEnd(source.getWeekEnd());
        weeklyStatisticsViewModel.setState(source.getState());

        return weeklyStatisticsViewModel;
    }

    @Override
    public List<WeeklyStatisticsViewModel> fromWeeklyStatisticDtoToModel(List<WeeklyStatisticsViewModel> target, List<WeeklyStatisticsDto> source) {
        // With no source the target comes back untouched, keeping whatever it held before.
        if (source == null) {
            return target;
        }

        // Clearing first makes the target mirror the source exactly instead of accumulating
        // entries from earlier calls.
        target.clear();

        for (WeeklyStatisticsDto weeklyStatisticsDto : source) {
            target.add(fromWeeklyStatisticDtoToModel(weeklyStatisticsDto));
        }

        return target;
    }
}
