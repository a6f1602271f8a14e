/*
 * Declares how WeekendChangesDto objects become WeekendChange models, singly or as lists, using
 * UtilityMapper for the day conversion and ignoring unmapped target properties. The default
 * methods always start from new objects, while the abstract ones write into a supplied target.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.WeekendChangesDto;
import com.selnenia.goodmanagement.classes.models.WeekendChange;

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
	uses = UtilityMapper.class)
public interface WeekendMapper {
	/**
	 * Singleton obtained through MapStruct's Mappers factory.
	 */
	WeekendMapper INSTANCE = Mappers.getMapper(WeekendMapper.class);

	/**
	 * Always creates a new WeekendChange, so a null source yields a blank model rather than null.
	 */
	default WeekendChange fromWeekendChangeToModel(WeekendChangesDto source){
		return fromWeekendChangeToModel(new WeekendChange(), source);
	}

	/**
	 * A null list yields a new, empty, modifiable observable list; otherwise the items are built
	 * into a fresh ArrayList and copied into an observable list.
	 */
	default ObservableList<WeekendChange> fromWeekendChangeToModel(List<WeekendChangesDto> source) {
		if(source == null)
			return FXCollections.observableArrayList();

		return FXCollections.observableArrayList(fromWeekendChangeToModel(new ArrayList<>(), source));
	}

	List<WeekendChange> fromWeekendChangeToModel(@MappingTarget List<WeekendChange> target, List<WeekendChangesDto> source);

	WeekendChange fromWeekendChangeToModel(@MappingTarget WeekendChange target, WeekendChangesDto source);
}
