/*
 * Maps blocks between the view model and two DTO shapes, the plain block DTO and the strategy
 * block DTO, both singly and in lists. Conversions into view models return JavaFX observable lists
 * that are empty for null input. The reverse direction turns an id of 0 into null through
 * mapBlockId.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.BlockDto;
import com.selnenia.goodmanagement.api.dto.planning.BlockStrategyDto;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN)
public interface BlockMapper {

    BlockMapper INSTANCE = Mappers.getMapper(BlockMapper.class);

    /**
     * A null source gives an empty observable list. Otherwise the abstract list form fills a fresh
     * ArrayList, which is then copied into an observable list.
     */
    default ObservableList<BlockViewModel> fromBlockDtoToModel(List<BlockDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        return FXCollections.observableArrayList(fromBlockDtoToModel(new ArrayList<>(), source));
    }

    default ObservableList<BlockViewModel> fromBlockStrategyDtoToModel(List<BlockStrategyDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        return FXCollections.observableArrayList(fromBlockStrategyDtoToModel(new ArrayList<>(), source));
    }

    /**
     * Unlike the direction into view models, a null source here returns null. Each element goes
     * through the single-block strategy mapping, so ids of 0 become null.
     */
    default List<BlockStrategyDto> fromModelToBlockStrategyDto(ObservableList<BlockViewModel> source) {
        if (source == null) {
            return null;
        }

        List<BlockStrategyDto> list = new ArrayList<>(source.size());
        for (BlockViewModel blockViewModel : source) {
            list.add(fromModelToBlockStrategyDto(blockViewModel));
        }

        return list;
    }

    default Integer mapBlockId(int id) {
        return id == 0 ? null : id;
    }

    BlockViewModel fromBlockDtoToModel(BlockDto source);

    BlockViewModel fromBlockStrategyDtoToModel(BlockStrategyDto source);

    @Mapping(target = "id", expression = "java(mapBlockId(source.getId()))")
    BlockDto fromModelToBlockDto(BlockViewModel source);

    @Mapping(target = "id", expression = "java(mapBlockId(source.getId()))")
    BlockStrategyDto fromModelToBlockStrategyDto(BlockViewModel source);

    List<BlockViewModel> fromBlockDtoToModel(@MappingTarget List<BlockViewModel> target, List<BlockDto> source);

    List<BlockViewModel> fromBlockStrategyDtoToModel(@MappingTarget List<BlockViewModel> target, List<BlockStrategyDto> source);

    List<BlockDto> fromModelToBlockDto(@MappingTarget List<BlockDto> target, List<BlockViewModel> source);

    List<BlockStrategyDto> fromModelToBlockStrategyDto(@MappingTarget List<BlockStrategyDto> target, List<BlockViewModel> source);
}
