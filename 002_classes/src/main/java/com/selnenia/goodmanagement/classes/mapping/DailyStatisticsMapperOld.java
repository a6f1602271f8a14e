/*
 * Builds daily statistics view models either from a flat statistics DTO, where one call cuts out a
 * seven-day week, or from per-day DTOs one at a time or as a list. Weekday labels come from
 * DateHelper in the first case and from the DTO itself in the others.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.statistics.DailyStatisticsDto;
import com.selnenia.goodmanagement.api.contracts.statistics.StatisticsDataDtoOld;
import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.models.statistics.DailyStatisticsViewModel;

import java.util.ArrayList;
import java.util.List;

public class DailyStatisticsMapperOld {

    public static List<DailyStatisticsViewModel> toModel (StatisticsDataDtoOld dto, int index)
    {
        List<DailyStatisticsViewModel> result = new ArrayList<>(7);
        // Weeks sit back to back in the flat lists: index 2 reads positions 14 to 20, while
        // dayCount runs 0 to 6 for the weekday. Both lists need at least startIndex+7 entries, or
        // get throws IndexOutOfBoundsException.
        int startIndex = index*7;
        int dayCount = 0;
        for (int i = startIndex; i < startIndex+7; i++)
        {
            DailyStatisticsViewModel day = new DailyStatisticsViewModel();
            day.setDay(DateHelper.getDayOfWeek(dayCount));
            // A null entry leaves that day's value at the model default instead of being set.
            if(dto.getActual().get(i) != null) day.setActual(dto.getActual().get(i));
            if(dto.getQuota().get(i) != null) day.setQuota(dto.getQuota().get(i));
            result.add(day);
            dayCount++;
        }
        return result;
    }

    public static DailyStatisticsViewModel toModel (DailyStatisticsDto dto)
    {
        DailyStatisticsViewModel model = new DailyStatisticsViewModel();
        model.setId(dto.getId());
        if (dto.getActual() != null) model.setActual(dto.getActual());
        if (dto.getQuota() != null) model.setQuota(dto.getQuota());
        model.setDay(dto.getDay());
        return model;
    }

    public static List<DailyStatisticsViewModel> toModel (List<DailyStatisticsDto> listDto)
    {
        ArrayList<DailyStatisticsViewModel> listModel = new ArrayList<>(listDto.size());
        for (DailyStatisticsDto dto : listDto) listModel.add(toModel(dto));
        return listModel;
    }


}
