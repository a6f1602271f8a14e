/*
 * Turns statistics DTOs into JavaFX observable view models for weekly tables and their daily
 * breakdown. There are two input shapes: a list of WeeklyStatisticsDto, mapped item by item
 * through the generated implementation, and a StatisticDataDto holding parallel lists (labels,
 * actual, quota) read by position. mapWeeks combines the two: it builds one week row per label
 * from one StatisticDataDto, then attaches to week i the seven daily rows stored at positions 7i
 * to 7i+6 of a second StatisticDataDto. All conversions build new model objects, and a null input
 * gives an empty list.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.statistic.StatisticDataDto;
import com.selnenia.goodmanagement.api.dto.statistic.WeeklyStatisticsDto;
import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.models.statistics.DailyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * MapStruct stays silent about target properties it cannot fill and only warns about unused source
 * properties.
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE, unmappedSourcePolicy = ReportingPolicy.WARN)
public interface WeeklyStatisticsMapper {

    /**
     * Mappers.getMapper loads the implementing class named after this interface with the Impl
     * suffix, so WeeklyStatisticsMapperImpl must keep that name and package.
     */
    WeeklyStatisticsMapper INSTANCE = Mappers.getMapper(WeeklyStatisticsMapper.class);

    default ObservableList<WeeklyStatisticsViewModel> fromTerminalLevelFullDtoToModel(List<WeeklyStatisticsDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        return FXCollections.observableArrayList(fromWeeklyStatisticDtoToModel(new ArrayList<>(), source));
    }

    default ObservableList<DailyStatisticsViewModel> fromStatisticDataDtoToDailyObservable(StatisticDataDto dto, int index) {
        return FXCollections.observableArrayList(fromStatisticDataDtoToDaily(dto, index));
    }

    /**
     * Reads one block of seven consecutive entries from the flat actual and quota lists. For index
     * 2 it reads positions 14 to 20, labelling them with day offsets 0 to 6. Both lists must hold
     * at least (index + 1) * 7 entries, otherwise List.get throws. A null dto gives an empty list.
     */
    default List<DailyStatisticsViewModel> fromStatisticDataDtoToDaily(StatisticDataDto dto, int index) {
        if (dto == null) {
            return new ArrayList<>();
        }
        List<DailyStatisticsViewModel> result = new ArrayList<>(7);
        int startIndex = index * 7;
        int dayCount = 0;
        // dayCount runs 0 to 6 independently of i, so the day names depend only on the position
        // inside the week, not on which week is read.
        for (int i = startIndex; i < startIndex + 7; i++) {
            DailyStatisticsViewModel day = new DailyStatisticsViewModel();
            day.setDay(DateHelper.getDayOfWeek(dayCount));
            // Null entries are skipped, so that day keeps the model's default actual or quota
            // value instead of being set to null.
            if (dto.getActual().get(i) != null) {
                day.setActual(dto.getActual().get(i));
            }
            if (dto.getQuota().get(i) != null) {
                day.setQuota(dto.getQuota().get(i));
            }
            result.add(day);
            dayCount++;
        }
        return result;
    }

    default ObservableList<WeeklyStatisticsViewModel> fromStatisticDataDtoToWeeklyObservable(StatisticDataDto dto) {
        return FXCollections.observableArrayList(fromStatisticDataDtoToWeekly(dto));
    }

    /**
     * One week per label. The actual and quota lists are read at the same index, so each must be
     * at least as long as labels. A null entry leaves the week's default value in place.
     */
    default List<WeeklyStatisticsViewModel> fromStatisticDataDtoToWeekly(StatisticDataDto dto) {
        if (dto == null) {
            return new ArrayList<>();
        }
        List<WeeklyStatisticsViewModel> models = new ArrayList<>(dto.getLabels().size());
        for (int i = 0; i < dto.getLabels().size(); i++) {
            WeeklyStatisticsViewModel week = new WeeklyStatisticsViewModel();
            if (dto.getActual().get(i) != null) {
                week.setActual(dto.getActual().get(i));
            }
            if (dto.getQuota().get(i) != null) {
                week.setQuota(dto.getQuota().get(i));
            }
            week.setWeekEnd(dto.getLabels().get(i));
            models.add(week);
        }
        return models;
    }

    /**
     * Without weeks the result is empty. Without days the weeks are returned with no daily
     * statistics. The days dto must hold seven entries per week row.
     */
    default ObservableList<WeeklyStatisticsViewModel> mapWeeks(StatisticDataDto weeks, StatisticDataDto days) {
        if (weeks == null) {
            return FXCollections.observableArrayList();
        }
        ObservableList<WeeklyStatisticsViewModel> list = FXCollections.observableArrayList(toModel(weeks));
        if (days != null) {
            for (int i = 0; i < list.size(); i++)  {
                list.get(i).setDailyStatistics(fromStatisticDataDtoToDailyObservable(days, i));
            }
        }
        return list;
    }

    /**
     * Produces the same output as fromStatisticDataDtoToWeekly. mapWeeks uses this one.
     */
    default List<WeeklyStatisticsViewModel> toModel(StatisticDataDto dto) {
        if (dto == null) {
            return new ArrayList<>();
        }
        List<WeeklyStatisticsViewModel> models = new ArrayList<>(dto.getLabels().size());
        for (int i = 0; i < dto.getLabels().size(); i++) {
            WeeklyStatisticsViewModel week = new WeeklyStatisticsViewModel();
            if (dto.getActual().get(i) != null) {
                week.setActual(dto.getActual().get(i));
            }
            if (dto.getQuota().get(i) != null) {
                week.setQuota(dto.getQuota().get(i));
            }
            week.setWeekEnd(dto.getLabels().get(i));
            models.add(week);
        }
        return models;
    }

    WeeklyStatisticsViewModel fromWeeklyStatisticDtoToModel(WeeklyStatisticsDto source);

    /**
     * Implemented by clearing target and refilling it. The same list instance is returned.
     */
    List<WeeklyStatisticsViewModel> fromWeeklyStatisticDtoToModel(@MappingTarget List<WeeklyStatisticsViewModel> target, List<WeeklyStatisticsDto> source);
}
