/*
 * Fills WeekendChange models from DTOs; the list method builds each element through the
 * interface's one-argument default, which creates a new model and calls the target-taking method
 * below.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.WeekendChangesDto;
import com.selnenia.goodmanagement.classes.models.WeekendChange;

import java.util.List;

public class WeekendMapperImpl implements WeekendMapper {

    /**
     * Shared UtilityMapper singleton, read once at construction.
     */
    private final UtilityMapper utilityMapper = UtilityMapper.INSTANCE;

    /**
     * A null source returns the target unchanged; otherwise the target is cleared and refilled,
     * and a null element becomes a blank WeekendChange instead of null.
     */
    @Override
    public List<WeekendChange> fromWeekendChangeToModel(List<WeekendChange> target, List<WeekendChangesDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( WeekendChangesDto weekendChangesDto : source ) {
            target.add( fromWeekendChangeToModel( weekendChangesDto ) );
        }

        return target;
    }

    @Override
    public WeekendChange fromWeekendChangeToModel(WeekendChange target, WeekendChangesDto source) {
        if ( source == null ) {
            return target;
        }

        // Both fields are overwritten, the day after conversion by utilityMapper.map; for a
        // WeekDay that is WeekDay.convertToDayOfWeek.
        target.setFrom( source.getFrom() );
        target.setDay( utilityMapper.map( source.getDay() ) );

        return target;
    }
}
