/*
 * Implements MinusMapper by copying the description, the only field mapped, into a new object of
 * the other type. The list methods clear the target and refill it with one converted element per
 * source item, in order.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.MinusStrategyDto;
import com.selnenia.goodmanagement.classes.models.planning.MinusViewModel;

import java.util.List;

public class MinusMapperImpl implements MinusMapper {

    @Override
    public MinusViewModel fromMinusStrategyDtoToModel( MinusStrategyDto minusStrategyDto ) {
        // A null DTO gives null, which the list method then adds as a null element.
        if ( minusStrategyDto == null ) {
            return null;
        }

        MinusViewModel minus = new MinusViewModel();

        minus.setDescription( minusStrategyDto.getDescription() );

        return minus;
    }

    @Override
    public MinusStrategyDto fromModelToMinusStrategyDto( MinusViewModel minusViewModel ) {
        if ( minusViewModel == null ) {
            return null;
        }

        MinusStrategyDto minus = new MinusStrategyDto();

        minus.setDescription( minusViewModel.getDescription() );

        return minus;
    }

    @Override
    public List<MinusViewModel> fromMinusStrategyDtoToModel( List<MinusViewModel> target, List<MinusStrategyDto> source ) {
        if (source == null) {
            return target;
        }

        target.clear();

        for ( MinusStrategyDto minusStrategyDto : source ) {
            target.add( fromMinusStrategyDtoToModel( minusStrategyDto ) );
        }

        return target;
    }

    @Override
    public List<MinusStrategyDto> fromModelToMinusStrategyDto( List<MinusStrategyDto> target,
            List<MinusViewModel> source ) {
        if (source == null) {
            return target;
        }

        // Clearing makes the target reflect only this source. A null source skips this step and
        // returns the target untouched.
        target.clear();

        for ( MinusViewModel minus : source ){
            target.add( fromModelToMinusStrategyDto(minus) );
        }

        return target;
    }
}
