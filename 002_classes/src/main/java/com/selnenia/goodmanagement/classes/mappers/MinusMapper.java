/*
 * Maps minuses between MinusStrategyDto and MinusViewModel in both directions, singly and as
 * lists. The default methods handle the JavaFX side. The inbound one fills a fresh ArrayList
 * through the list overload and wraps it in an ObservableList. The outbound one builds a plain
 * list element by element.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.MinusStrategyDto;
import com.selnenia.goodmanagement.classes.models.planning.MinusViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN
)
public interface MinusMapper {

    MinusMapper INSTANCE = Mappers.getMapper(MinusMapper.class);

    default ObservableList<MinusViewModel> fromTerminalLevelFullDtoToModel( List<MinusStrategyDto> source) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }
        return FXCollections.observableArrayList(
                fromMinusStrategyDtoToModel( new ArrayList<>(), source  )
        );
    }

    /**
     * Unlike the inbound direction, a null source gives null here, not an empty list. The list is
     * presized to the source size so it never has to grow. Each element is converted by the
     * single-object overload, which is chosen by the MinusViewModel argument type.
     */
    default List<MinusStrategyDto> fromModelToMinusStrategyDto( ObservableList<MinusViewModel> source){
        if ( source == null ){
            return null;
        }

        List<MinusStrategyDto> list = new ArrayList<MinusStrategyDto>( source.size() );
        for (MinusViewModel minusViewModel : source) {
            list.add( fromModelToMinusStrategyDto( minusViewModel ) );
        }

        return list;
    }

    MinusViewModel fromMinusStrategyDtoToModel(MinusStrategyDto source);
    MinusStrategyDto fromModelToMinusStrategyDto(MinusViewModel source);

    List<MinusViewModel> fromMinusStrategyDtoToModel(@MappingTarget List<MinusViewModel> target, List<MinusStrategyDto> minusStrategyDtos);
    List<MinusStrategyDto> fromModelToMinusStrategyDto(@MappingTarget List<MinusStrategyDto> target, List<MinusViewModel> source);

}
