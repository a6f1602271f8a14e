/*
 * Maps announcement DTOs onto view models through MapStruct, reusing view model objects resolved
 * from a storage by id instead of always building new ones. The default toModel and list methods
 * resolve the target objects first, then pass them to the abstract update methods, which fill them
 * in place. AnnouncementMapperImpl implements those update methods. Recipients come from the DTO's
 * terminals, and channels fall back to an empty list.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.announcements.AnnouncementDto;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.storage.Storage;
import com.selnenia.goodmanagement.classes.storage.StorageFactory;

import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/** Маппер для объявлений */
@Mapper(
	unmappedTargetPolicy = ReportingPolicy.IGNORE,
	unmappedSourcePolicy = ReportingPolicy.WARN,
	uses = {
		BasicMapper.class,
		TerminalMapper.class,
		UtilityMapper.class
	}
)
public interface AnnouncementMapper
{
	// Mappers.getMapper loads the implementation class named after this interface with the Impl
	// suffix.
	AnnouncementMapper INSTANCE = Mappers.getMapper(AnnouncementMapper.class);
	// An interface constant, created once when the interface is initialized and shared by every
	// call.
	Storage<AnnouncementViewModel> storage = StorageFactory.getInstance().getStorage(AnnouncementViewModel.class);

	/** from AnnouncementDto to AnnouncementViewModel */
	default AnnouncementViewModel toModel(AnnouncementDto source)
	{
		if (source == null)
			return null;

		// The resolved object is filled in place and returned, rather than a new one being built.
		AnnouncementViewModel model = storage.resolve(source.getId());
		return toModel(model, source);
	}

	/** from List<AnnouncementDto> to ObservableList<AnnouncementViewModel> */
	default ObservableList<AnnouncementViewModel> fromAnnouncementDtoToModel(List<AnnouncementDto> source)
	{
		if (source == null)
			return FXCollections.observableArrayList();

		// The batch-resolved list serves only as the target: the list overload in
		// AnnouncementMapperImpl clears it and resolves each DTO again through
		// toModel(AnnouncementDto). A null source gives an empty observable list, not null.
		List<AnnouncementViewModel> list = storage.resolve(source.stream().map(AnnouncementDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromAnnouncementDtoToModel(list, source));
	}

	/** from AnnouncementDto to AnnouncementViewModel */
	@Mappings(
		{
			// Channels get an empty list when the source value is missing, whereas recipients have
			// no default.
			@Mapping(target = "recipients", source = "terminals"),
			@Mapping(target = "channels", defaultExpression = "java(UtilityMapper.getEmptyList())")
		}
	)
	AnnouncementViewModel toModel(@MappingTarget AnnouncementViewModel target, AnnouncementDto source);

	/** from List<AnnouncementDto> to List<AnnouncementViewModel> */
	List<AnnouncementViewModel> fromAnnouncementDtoToModel(@MappingTarget List<AnnouncementViewModel> target, List<AnnouncementDto> source);
}
