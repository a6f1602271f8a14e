/*
 * Declares how WeekPlanDto objects become WeekPlanViewModel objects, singly or as lists, with
 * terminal-related fields handled by TerminalMapper and unmapped target properties ignored.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.planning.WeekPlanDto;
import com.selnenia.goodmanagement.classes.models.planning.WeekPlanViewModel;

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
	uses = TerminalMapper.class)
public interface WeekPlanMapper {
	/**
	 * Singleton obtained through MapStruct's Mappers factory.
	 */
	WeekPlanMapper INSTANCE = Mappers.getMapper(WeekPlanMapper.class);

	/**
	 * A null source yields a new, empty, modifiable observable list; otherwise a fresh ArrayList
	 * is filled through the target-list overload and then copied into an observable list.
	 */
	default ObservableList<WeekPlanViewModel> fromWeekPlanDtoToModel(List<WeekPlanDto> source){
		if(source == null)
			return FXCollections.observableArrayList();

		return FXCollections.observableArrayList(fromWeekPlanDtoToModel(new ArrayList<>(), source));
	}

	WeekPlanViewModel fromWeekPlanDtoToModel(WeekPlanDto source);

	List<WeekPlanViewModel> fromWeekPlanDtoToModel(@MappingTarget List<WeekPlanViewModel> target, List<WeekPlanDto> source);
}
