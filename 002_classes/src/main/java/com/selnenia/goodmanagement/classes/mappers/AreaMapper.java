/*
 * Converts area strategy DTOs to area view models and back through MapStruct, with MinusMapper
 * handling the nested values it covers. MapStruct implements the abstract single-item and list
 * methods, and the two default methods wrap them for observable lists. Null handling differs by
 * direction: a null DTO list becomes an empty observable list, while a null view model list
 * becomes null.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.AreaStrategyDto;
import com.selnenia.goodmanagement.classes.models.planning.AreaViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/** Маппер для зоны */
@Mapper(
	unmappedTargetPolicy = ReportingPolicy.IGNORE,
	unmappedSourcePolicy = ReportingPolicy.WARN,
	uses = MinusMapper.class
)
public interface AreaMapper
{
	/**
	 * Mappers.getMapper loads the implementation class named after this interface.
	 */
	AreaMapper INSTANCE = Mappers.getMapper(AreaMapper.class);

	/** from AreaStrategyDto to AreaViewModel */
	AreaViewModel fromAreaStrategyDtoToModel(AreaStrategyDto source);

	/** from AreaViewModel to AreaStrategyDto */
	AreaStrategyDto fromModelToAreaStrategyDto(AreaViewModel source);

	/** from List<AreaStrategyDto> to List<AreaViewModel> */
	List<AreaViewModel> fromAreaStrategyDtoToModel(@MappingTarget List<AreaViewModel> target, List<AreaStrategyDto> source);

	/** from List<AreaViewModel> to List<AreaStrategyDto> */
	List<AreaStrategyDto> fromModelToAreaStrategyDto(@MappingTarget List<AreaStrategyDto> target, List<AreaViewModel> source);

	/** from List<AreaStrategyDto> to ObservableList<AreaViewModel> */
	default ObservableList<AreaViewModel> fromTerminalLevelFullDtoToModel(List<AreaStrategyDto> source)
	{
		// Returns an empty observable list rather than null, so callers can iterate without a null
		// check.
		if ( source == null )
			return FXCollections.observableArrayList();

		// A fresh ArrayList is the target, so the list method has nothing earlier to clear or
		// reuse; the result is then copied into an observable list.
		return FXCollections.observableArrayList(fromAreaStrategyDtoToModel(new ArrayList<>(), source));
	}

	/** from ObservableList<AreaViewModel> to List<AreaStrategyDto> */
	default List<AreaStrategyDto> fromModelToMinusStrategyDto(ObservableList<AreaViewModel> source)
	{
		// Unlike the DTO direction, a null source gives null here.
		if ( source == null )
			return null;

		List<AreaStrategyDto> list = new ArrayList<>(source.size());
		// Each element goes through the single-item method, in source order.
		for ( AreaViewModel areaViewModel: source )
		{
			list.add(fromModelToAreaStrategyDto(areaViewModel));
		}
		return list;
	}
}
