/*
 * Maps statistics DTOs into view models and builds save requests from them. In an organization
 * statistics bundle, the organization goes through OrganizationMapperOld and each statistic goes
 * through this class. Each statistic brings in its responsible terminal, its weekly entries
 * through WeeklyStatisticsMapperOld, and its daily entries through DailyStatisticsMapperOld. The
 * daily entries are attached to the weekly entries by position.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.statistics.OrganizationStatisticsDtoOld;
import com.selnenia.goodmanagement.api.contracts.statistics.StatisticDtoOld;
import com.selnenia.goodmanagement.api.requests.statistics.SaveStatisticRequest;
import com.selnenia.goodmanagement.classes.models.statistics.OrganizationStatisticsViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import java.util.ArrayList;
import java.util.List;

import static javafx.collections.FXCollections.observableArrayList;

public class StatisticsMapperOld {
    public static OrganizationStatisticsViewModel toModel(OrganizationStatisticsDtoOld dto){
        OrganizationStatisticsViewModel model = new OrganizationStatisticsViewModel();
        model.setOrganization(OrganizationMapperOld.toModel(dto.getOrganization()));
        // Both the organization and the statistics list are mapped without null checks, so the DTO
        // must carry both.
        model.setStatistics(observableArrayList(toModel(dto.getStatistics())));
        return model;
    }

    public static StatisticViewModel toModel(StatisticDtoOld dto){
        StatisticViewModel model = new StatisticViewModel();
        model.setId(dto.getId());
        model.setName(dto.getName());
        model.setDescription(dto.getDescription());
        model.setType(dto.getType());
        model.setReversed(dto.getReversed());
        model.setResponsibleCanEditQuota(dto.isResponsibleCanEditQuota());
        model.setCreated(dto.getCreated());
        model.setIco(dto.isIco());
        model.setFirstWeekend(dto.getFirstWeekend());
        model.setLastWeekend(dto.getLastWeekend());
        model.setStatus(dto.getStatus());

        // Optional numeric fields are copied only when present, so a null leaves the model's own
        // value in place.
        if (dto.getIcoOrdinal() != null) {
            model.setIcoOrdinal(dto.getIcoOrdinal());
        }
        if (dto.getMaxOy() != null) {
            model.setMaxOy(dto.getMaxOy());
        }
        if (dto.getMinOy() != null) {
            model.setMinOy(dto.getMinOy());
        }

        if (dto.getResponsibleRole() != null) {
            model.setResponsible(TerminalMapperOld.toModel(dto.getResponsibleRole()));
        }
        // Weekly entries must be set on the model before the daily loop below, because that loop
        // reads them back from the model.
        if (dto.getWeekly() != null) {
            model.setWeekly(observableArrayList(WeeklyStatisticsMapperOld.toModel(dto.getWeekly())));
        }

        // Daily data is attached only when both lists exist. For each weekly entry at index i, the
        // whole daily DTO list is passed along with i. For example, three weekly entries make
        // three calls, with indexes 0, 1 and 2.
        if (dto.getWeekly() != null && dto.getDaily() != null){
            for (int i = 0; i < model.getWeekly().size(); i++) {
                model.getWeekly().get(i).setDailyStatistics(observableArrayList(DailyStatisticsMapperOld.toModel(dto.getDaily(), i)));
            }
        }
        return model;
    }

    public static List<StatisticViewModel> toModel(List<StatisticDtoOld> listDto) {
        ArrayList<StatisticViewModel> listModel = new ArrayList<>(listDto.size());
        for (StatisticDtoOld dto: listDto) {
            listModel.add(toModel(dto));
        }
        return listModel;
    }

    /**
     * The responsible id, min and max are set only when present in the model; the other fields are
     * copied directly. Fields such as ico, weekends and weekly data are not sent.
     */
    public static SaveStatisticRequest toSaveStatisticRequest(StatisticViewModel model){
        SaveStatisticRequest request = new SaveStatisticRequest();
        request.setId(model.getId());
        request.setName(model.getName());
        request.setDescription(model.getDescription());
        request.setType(model.getType());
        request.setStatus(model.getStatus());
        if (model.getResponsible() != null) {
            request.setResponsibleId(model.getResponsible().getId());
        }
        if (model.getMinOy() != null) {
            request.setMinOy(model.getMinOy());
        }
        if (model.getMaxOy() != null) {
            request.setMaxOy(model.getMaxOy());
        }
        request.setReversed(model.isReversed());
        request.setResponsibleCanEditQuota(model.isResponsibleCanEditQuota());
        request.setCreated(model.getCreated());
        return request;
    }
}
