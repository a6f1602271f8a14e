/*
 * Converts strategy and detail idea DTOs into IdeaViewModel, and converts a view model back into
 * an IdeaDetailsDto. Blocks, minuses and areas are delegated to BlockMapper, MinusMapper and
 * AreaMapper, listed under uses. The default list methods give a fresh ArrayList to the matching
 * list overload and wrap the result in a new ObservableList. A null source returns an empty
 * ObservableList.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.IdeaDetailsDto;
import com.selnenia.goodmanagement.api.dto.planning.IdeaStrategyDto;
import com.selnenia.goodmanagement.classes.models.planning.IdeaViewModel;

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
        unmappedSourcePolicy = ReportingPolicy.WARN,
        uses = {BlockMapper.class, MinusMapper.class, AreaMapper.class})
public interface IdeaMapper {

    // Backed by IdeaMapperImpl, which Mappers.getMapper finds from this interface's name.
    IdeaMapper INSTANCE = Mappers.getMapper(IdeaMapper.class);

    default ObservableList<IdeaViewModel> fromIdeaStrategyDtoModel(List<IdeaStrategyDto> source) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }
        return FXCollections.observableArrayList(
                fromIdeaStrategyDtoModel( new ArrayList<>(), source )
        );
    }

    default ObservableList<IdeaViewModel> fromIdeaDetailsDtoToModel(List<IdeaDetailsDto> source) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }
        return FXCollections.observableArrayList(
                fromIdeaDetailsDtoToModel( new ArrayList<>(), source )
        );
    }

    IdeaViewModel fromIdeaStrategyDtoModel(IdeaStrategyDto source);
    IdeaViewModel fromIdeaDetailsDtoToModel(IdeaDetailsDto source);
    // The reverse direction to a DTO is declared only for the detailed form.
    IdeaDetailsDto fromModelToIdeaDetailsDto(IdeaViewModel source);

    List<IdeaViewModel> fromIdeaStrategyDtoModel(@MappingTarget List<IdeaViewModel> target, List<IdeaStrategyDto> source);
    List<IdeaViewModel> fromIdeaDetailsDtoToModel(@MappingTarget List<IdeaViewModel> target, List<IdeaDetailsDto> source);

}
