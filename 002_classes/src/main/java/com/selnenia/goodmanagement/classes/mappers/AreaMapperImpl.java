/*
 * Converts area entries between the strategy DTO and the view model in both directions, either one
 * object or a whole list at a time. The list methods loop over the single-object methods. Each
 * single-object method hands the nested minuses to the shared MinusMapper instance.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.AreaStrategyDto;
import com.selnenia.goodmanagement.classes.models.planning.AreaViewModel;

import java.util.List;

public class AreaMapperImpl implements AreaMapper {

    /**
     * One MinusMapper reference, reused for every area; each area's minuses go through it in both
     * directions.
     */
    private final MinusMapper minusMapper = MinusMapper.INSTANCE;

    @Override
    public AreaViewModel fromAreaStrategyDtoToModel(AreaStrategyDto source) {
        if ( source == null ) {
            return null;
        }

        AreaViewModel areaViewModel = new AreaViewModel();

        areaViewModel.setName( source.getName() );
        areaViewModel.setMinuses( minusMapper.fromTerminalLevelFullDtoToModel( source.getMinuses() ) );

        return areaViewModel;
    }

    @Override
    public AreaStrategyDto fromModelToAreaStrategyDto(AreaViewModel source) {
        if ( source == null ) {
            return null;
        }

        AreaStrategyDto areaStrategyDto = new AreaStrategyDto();

        areaStrategyDto.setName( source.getName() );
        areaStrategyDto.setMinuses( minusMapper.fromModelToMinusStrategyDto( source.getMinuses() ) );

        return areaStrategyDto;
    }

    /**
     * A null source leaves target untouched and returns it. Otherwise target is cleared and
     * refilled in source order, and a null element gives a null entry. Target must be non-null
     * whenever source is non-null.
     */
    @Override
    public List<AreaViewModel> fromAreaStrategyDtoToModel(List<AreaViewModel> target, List<AreaStrategyDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( AreaStrategyDto areaStrategyDto : source ) {
            target.add( fromAreaStrategyDtoToModel( areaStrategyDto ) );
        }

        return target;
    }

    @Override
    public List<AreaStrategyDto> fromModelToAreaStrategyDto(List<AreaStrategyDto> target, List<AreaViewModel> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( AreaViewModel areaViewModel : source ) {
            target.add( fromModelToAreaStrategyDto( areaViewModel ) );
        }

        return target;
    }
}
