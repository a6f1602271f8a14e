/*
 * Maps week plan DTOs to view models and turns a view model back into an edit request. The request
 * flattens the plan's terminal into a list of statistic ids. It adds one entry per direct child
 * terminal, each with its own statistic ids.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.planning.WeekPlanDtoOld;
import com.selnenia.goodmanagement.api.contracts.planning.WeekPlanInfoDto;
import com.selnenia.goodmanagement.api.requests.planning.EditWeekPlanRequest;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.WeekPlanViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import java.util.ArrayList;

public class PlanningMapperOld {
    /**
     * The terminal and the responsible are each mapped through TerminalMapperOld, with no null
     * check here.
     */
    public static WeekPlanViewModel toModel(WeekPlanDtoOld dto){
        WeekPlanViewModel model = new WeekPlanViewModel();
        model.setId(dto.getId());
        model.setTo(dto.getTo());
        model.setFrom(dto.getFrom());
        model.setTerminal(TerminalMapperOld.toModel(dto.getTerminal()));
        model.setResponsible(TerminalMapperOld.toModel(dto.getResponsible()));
        return model;
    }

    /**
     * Requires a responsible, a terminal, and non-null statistics and children lists on the
     * terminal and on each child, since all of them are read without checks.
     */
    public static EditWeekPlanRequest toEditWeekPlanRequest(WeekPlanViewModel model){
        EditWeekPlanRequest dto = new EditWeekPlanRequest();
        dto.setId(model.getId());
        dto.setResponsibleId(model.getResponsible().getId());
        dto.setStatistics(new ArrayList<>());
        // The plan terminal's own statistics are sent as ids, in list order.
        for (StatisticViewModel statistic: model.getTerminal().getStatistics()) {
            dto.getStatistics().add(statistic.getId());
        }

        dto.setChildren(new ArrayList<>());
        // Only direct children are visited, so deeper descendants are not sent. Each child entry
        // keeps the child's terminal id, statistic ids and order.
        for (TerminalViewModel child: model.getTerminal().getChildren()) {
            WeekPlanInfoDto childDto = new WeekPlanInfoDto();
            childDto.setTerminalId(child.getId());
            childDto.setStatistics(new ArrayList<>());
            for (StatisticViewModel statistic: child.getStatistics()) {
                childDto.getStatistics().add(statistic.getId());
            }
            childDto.setOrder(child.getOrder());
            dto.getChildren().add(childDto);
        }
        return dto;
    }
}
