/*
 * Shared conversion helpers that other mappers call: color strings to JavaFX colors, the WeekDay
 * enum to DayOfWeek, document maps to lists of DocumentViewModel, zoned timestamps to local time
 * in the system zone, and an empty observable list. All of its methods have default or static
 * bodies, so nothing is left abstract.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(unmappedSourcePolicy = ReportingPolicy.WARN)
public interface UtilityMapper {
	/**
	 * Singleton obtained through MapStruct's Mappers factory.
	 */
	UtilityMapper INSTANCE = Mappers.getMapper(UtilityMapper.class);

	/**
	 * Null stays null; any other string is parsed by Color.web, which throws
	 * IllegalArgumentException for text it cannot read as a color.
	 */
	default Color map(String color) {
		if (color == null)
			return null;

		return Color.web(color);
	}

	/**
	 * Null handling and the actual conversion are left entirely to WeekDay.convertToDayOfWeek.
	 */
	default DayOfWeek map(WeekDay value) {
		return WeekDay.convertToDayOfWeek(value);
	}

	default ObservableList<DocumentViewModel> documentMapToObservableList(Map<Integer, DocumentType> documents) {
		return FXCollections.observableArrayList(toModel(documents));
	}

	/**
	 * Builds one DocumentViewModel per map entry, with the key as id and the value as type, in the
	 * map's iteration order; a null map throws NullPointerException.
	 */
	default List<DocumentViewModel> toModel(Map<Integer, DocumentType> documents) {
		return documents.entrySet().stream()
				.map(x -> {
					DocumentViewModel document = new DocumentViewModel();
					document.setId(x.getKey());
					document.setType(x.getValue());
					return document;
				}).collect(Collectors.toList());
	}

	/**
	 * Keeps the same instant but expresses it in the JVM's default zone, so 12:00 at +03:00
	 * becomes 09:00 on a machine set to UTC; null stays null.
	 */
	default LocalDateTime fromZonedDateTimeToLocalTimeZone(ZonedDateTime dateTime) {
		return dateTime != null
				? dateTime.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
				: null;
	}

	/**
	 * Shared, unmodifiable empty list; clear or add on it throws UnsupportedOperationException.
	 */
	static <T> ObservableList<T> getEmptyList() {
		return FXCollections.emptyObservableList();
	}

}
