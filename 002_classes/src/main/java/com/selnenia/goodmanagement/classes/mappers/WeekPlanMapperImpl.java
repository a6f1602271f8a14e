package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.WeekPlanDto;
import com.selnenia.goodmanagement.classes.models.planning.WeekPlanViewModel;

import java.util.List;

/**
 * Builds week-plan view models from DTOs, delegating the responsible and terminal fields to the
 * shared TerminalMapper instance.
 */
public class WeekPlanMapperImpl implements WeekPlanMapper {

    /**
     * Shared TerminalMapper singleton, read once at construction.
     */
    private final TerminalMapper terminalMapper = TerminalMapper.INSTANCE;

    /**
     * A null source returns null rather than an empty model; otherwise a new model gets id, from,
     * to, responsible and terminal.
     */
    @Override
    public WeekPlanViewModel fromWeekPlanDtoToModel(WeekPlanDto source) {
        if ( source == null ) {
            return null;
        }

        WeekPlanViewModel weekPlanViewModel = new WeekPlanViewModel();

        weekPlanViewModel.setId( source.getId() );
        weekPlanViewModel.setTo( source.getTo() );
        weekPlanViewModel.setFrom( source.getFrom() );
        // Both responsible and terminal go through terminalMapper.toModel, with the overload
        // chosen by each getter's type.
        weekPlanViewModel.setResponsible( terminalMapper.toModel( source.getResponsible() ) );
        weekPlanViewModel.setTerminal( terminalMapper.toModel( source.getTerminal() ) );

        return weekPlanViewModel;
    }

    /**
     * A null source returns the target unchanged; otherwise the target is cleared and refilled in
     * source order, so a null element becomes a null entry.
     */
    @Override
    public List<WeekPlanViewModel> fromWeekPlanDtoToModel(List<WeekPlanViewModel> target, List<WeekPlanDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( WeekPlanDto weekPlanDto : source ) {
            target.add( fromWeekPlanDtoToModel( weekPlanDto ) );
        }

        return target;
    }
}
