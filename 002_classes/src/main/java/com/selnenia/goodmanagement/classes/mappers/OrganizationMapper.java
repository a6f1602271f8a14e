/*
 * Turns organization and terminal DTOs into JavaFX view models by updating models fetched from
 * shared storage instead of building new ones. Each default entry point checks for null, asks
 * storage for the model or models matching the DTO ids, then passes them to an abstract
 * @MappingTarget method that copies fields onto them in place. List entry points wrap the refilled
 * list in a new ObservableList and return an empty one for a null input. Terminals nested in
 * organizations go through their own storage and named qualifiers.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organization.OrganizationCreatedDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationEditedDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationFullDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationHoldingDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationStatisticDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalHoldingDto;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.storage.Storage;
import com.selnenia.goodmanagement.classes.storage.StorageFactory;

import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * IGNORE skips target properties with no matching source silently, so they keep whatever the
 * stored model already held. WARN reports unused source properties when the mapping is built. The
 * uses list supplies helper conversions, such as parentId to a parent model and the color
 * conversion the implementation calls.
 */
@Mapper(
		unmappedTargetPolicy = ReportingPolicy.IGNORE,
		unmappedSourcePolicy = ReportingPolicy.WARN,
		uses = {BasicMapper.class, StatisticMapper.class, OrganizationSettingsMapper.class, UtilityMapper.class}
)
public interface OrganizationMapper {

	// Mappers.getMapper loads the implementation class named after this interface with an Impl
	// suffix, so all callers share this one instance.
	OrganizationMapper INSTANCE = Mappers.getMapper(OrganizationMapper.class);

	// Interface fields are implicitly public static final, so this storage and the terminal one
	// below are looked up once, when the interface is initialised, and are shared by every method
	// and caller.
	Storage<OrganizationViewModel> storage = StorageFactory.getInstance().getStorage(OrganizationViewModel.class);
	Storage<TerminalViewModel> terminalStorage = StorageFactory.getInstance().getStorage(TerminalViewModel.class);

	// A null DTO gives null without touching storage. Otherwise the model that storage hands back
	// for the id is the object that gets updated and returned, so any holder of that same instance
	// sees the new values.
	default OrganizationViewModel toModel(OrganizationCreatedDto dto) {
		if (dto == null) {
			return null;
		}

		OrganizationViewModel organizationViewModel = storage.resolve(dto.getId());
		return fromOrganizationCreatedDtoToModel(organizationViewModel, dto);
	}

	// The matching copy method sets only id, name and archived, so other properties of the stored
	// model stay as they were.
	default OrganizationViewModel toModel(OrganizationDto dto) {
		if (dto == null) {
			return null;
		}

		OrganizationViewModel organizationViewModel = storage.resolve(dto.getId());
		return fromOrganizationDtoToModel(organizationViewModel, dto);
	}

	default OrganizationViewModel toModel(OrganizationEditedDto dto) {
		if (dto == null) {
			return null;
		}

		OrganizationViewModel organizationViewModel = storage.resolve(dto.getId());
		return fromOrganizationEditedDtoToModel(organizationViewModel, dto);
	}

	// Full DTOs also update parent, color, subjects position and archived.
	default OrganizationViewModel toModel(OrganizationFullDto dto) {
		if (dto == null) {
			return null;
		}

		OrganizationViewModel organizationViewModel = storage.resolve(dto.getId());
		return fromOrganizationFullDtoToModel(organizationViewModel, dto);
	}

	// Holding DTOs carry nested terminals and children, so this call can recurse down a whole
	// organization tree and resolve every child through the same storage.
	default OrganizationViewModel toModel(OrganizationHoldingDto dto) {
		if (dto == null) {
			return null;
		}

		OrganizationViewModel organizationViewModel = storage.resolve(dto.getId());
		return fromOrganizationHoldingDtoToModel(organizationViewModel, dto);
	}

	// Short DTOs change only id and name.
	default OrganizationViewModel toModel(OrganizationShortDto dto) {
		if (dto == null) {
			return null;
		}

		OrganizationViewModel organizationViewModel = storage.resolve(dto.getId());
		return fromOrganizationShortDtoToModel(organizationViewModel, dto);
	}

	// Statistic DTOs also replace settings and statistics on the stored model.
	default OrganizationViewModel toModel(OrganizationStatisticDto dto) {
		if (dto == null) {
			return null;
		}

		OrganizationViewModel organizationViewModel = storage.resolve(dto.getId());
		return fromOrganizationStatisticDtoToModel(organizationViewModel, dto);
	}

	// A null list gives an empty ObservableList, never null. Otherwise all ids are resolved in one
	// call, and that resulting list is the target that the implementation clears and refills
	// element by element, so it must be mutable.
	default ObservableList<OrganizationViewModel> fromOrganizationCreatedDtoToModel(List<OrganizationCreatedDto> dtoList) {
		if (dtoList == null) {
			return FXCollections.observableArrayList();
		}

		List<OrganizationViewModel> organizationViewModels = storage.resolve(dtoList.stream().map(OrganizationCreatedDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromOrganizationCreatedDtoToModel(organizationViewModels, dtoList));
	}

	// Same list pattern: a DTO list of three gives a new ObservableList of three models, with a
	// null entry wherever the DTO element was null.
	default ObservableList<OrganizationViewModel> fromOrganizationDtoToModel(List<OrganizationDto> dtoList) {
		if (dtoList == null) {
			return FXCollections.observableArrayList();
		}

		List<OrganizationViewModel> organizationViewModels = storage.resolve(dtoList.stream().map(OrganizationDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromOrganizationDtoToModel(organizationViewModels, dtoList));
	}

	default ObservableList<OrganizationViewModel> fromOrganizationEditedDtoToModel(List<OrganizationEditedDto> dtoList) {
		if (dtoList == null) {
			return FXCollections.observableArrayList();
		}

		List<OrganizationViewModel> organizationViewModels = storage.resolve(dtoList.stream().map(OrganizationEditedDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromOrganizationEditedDtoToModel(organizationViewModels, dtoList));
	}

	default ObservableList<OrganizationViewModel> fromOrganizationFullDtoToModel(List<OrganizationFullDto> dtoList) {
		if (dtoList == null) {
			return FXCollections.observableArrayList();
		}

		List<OrganizationViewModel> organizationViewModels = storage.resolve(dtoList.stream().map(OrganizationFullDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromOrganizationFullDtoToModel(organizationViewModels, dtoList));
	}

	default ObservableList<OrganizationViewModel> fromOrganizationHoldingDtoToModel(List<OrganizationHoldingDto> dtoList) {
		if (dtoList == null) {
			return FXCollections.observableArrayList();
		}

		List<OrganizationViewModel> organizationViewModels = storage.resolve(dtoList.stream().map(OrganizationHoldingDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromOrganizationHoldingDtoToModel(organizationViewModels, dtoList));
	}

	default ObservableList<OrganizationViewModel> fromOrganizationShortDtoToModel(List<OrganizationShortDto> dtoList) {
		if (dtoList == null) {
			return FXCollections.observableArrayList();
		}

		List<OrganizationViewModel> organizationViewModels = storage.resolve(dtoList.stream().map(OrganizationShortDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromOrganizationShortDtoToModel(organizationViewModels, dtoList));
	}

	default ObservableList<OrganizationViewModel> fromOrganizationStatisticDtoToModel(List<OrganizationStatisticDto> dtoList) {
		if (dtoList == null) {
			return FXCollections.observableArrayList();
		}

		List<OrganizationViewModel> organizationViewModels = storage.resolve(dtoList.stream().map(OrganizationStatisticDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromOrganizationStatisticDtoToModel(organizationViewModels, dtoList));
	}

	// parentId holds an id, not an object, so a helper from uses turns it into the parent model.
	@Mapping(target = "parent", source = "parentId")
	OrganizationViewModel fromOrganizationCreatedDtoToModel(@MappingTarget OrganizationViewModel organizationViewModel, OrganizationCreatedDto createdDto);

	// No explicit mappings here, so only properties with matching names are copied.
	OrganizationViewModel fromOrganizationDtoToModel(@MappingTarget OrganizationViewModel organizationViewModel, OrganizationDto dto);

	OrganizationViewModel fromOrganizationEditedDtoToModel(@MappingTarget OrganizationViewModel organizationViewModel, OrganizationEditedDto editedDto);

	@Mapping(target = "parent", source = "parentId")
	OrganizationViewModel fromOrganizationFullDtoToModel(@MappingTarget OrganizationViewModel organizationViewModel, OrganizationFullDto fullDto);

	// terminals is limited to the named holding-terminal group below, so nested terminals are
	// resolved through terminalStorage one by one.
	@Mappings({
			@Mapping(target = "parent", source = "parentId"),
			@Mapping(target = "terminals", qualifiedByName = "fromTerminalHoldingDtoToModelOrganizationMapper")
	})
	OrganizationViewModel fromOrganizationHoldingDtoToModel(@MappingTarget OrganizationViewModel organizationViewModel, OrganizationHoldingDto holdingDto);

	OrganizationViewModel fromOrganizationShortDtoToModel(@MappingTarget OrganizationViewModel organizationViewModel, OrganizationShortDto shortDto);

	// Besides id and name, settings and statistics are delegated to the settings and statistic
	// mappers.
	OrganizationViewModel fromOrganizationStatisticDtoToModel(@MappingTarget OrganizationViewModel organizationViewModel, OrganizationStatisticDto shortDto);

	// Each list overload clears the target and appends toModel for every DTO, so earlier contents
	// are dropped. A null DTO list returns the target unchanged.
	List<OrganizationViewModel> fromOrganizationCreatedDtoToModel(@MappingTarget List<OrganizationViewModel> organizationViewModels, List<OrganizationCreatedDto> createdDtos);

	List<OrganizationViewModel> fromOrganizationDtoToModel(@MappingTarget List<OrganizationViewModel> organizationViewModels, List<OrganizationDto> dtos);

	List<OrganizationViewModel> fromOrganizationEditedDtoToModel(@MappingTarget List<OrganizationViewModel> organizationViewModels, List<OrganizationEditedDto> editedDtos);

	List<OrganizationViewModel> fromOrganizationFullDtoToModel(@MappingTarget List<OrganizationViewModel> organizationViewModels, List<OrganizationFullDto> fullDtos);

	List<OrganizationViewModel> fromOrganizationHoldingDtoToModel(@MappingTarget List<OrganizationViewModel> organizationViewModels, List<OrganizationHoldingDto> holdingDtos);

	List<OrganizationViewModel> fromOrganizationShortDtoToModel(@MappingTarget List<OrganizationViewModel> organizationViewModels, List<OrganizationShortDto> shortDtos);

	List<OrganizationViewModel> fromOrganizationStatisticDtoToModel(@MappingTarget List<OrganizationViewModel> organizationViewModels, List<OrganizationStatisticDto> statisticDtos);

	///////////////////TERMINAL/////////////////////

	@Named("fromTerminalEmptyDtoToModelOrganizationMapper")
	default TerminalViewModel fromTerminalEmptyDtoToModel(TerminalEmptyDto dto) {
		// A null DTO gives null. Otherwise the terminalStorage model for the id is updated with
		// just the id.
		if (dto == null) {
			return null;
		}
		TerminalViewModel terminalViewModel = terminalStorage.resolve(dto.getId());
		return fromTerminalEmptyDtoToModel(terminalViewModel, dto);
	}

	// Every overload in this group shares one qualifier name, and MapStruct tells them apart by
	// parameter types. The @IterableMapping below keeps list elements inside the same group.
	@Named("fromTerminalEmptyDtoToModelOrganizationMapper")
	default ObservableList<TerminalViewModel> fromTerminalEmptyDtoToModel(List<TerminalEmptyDto> dtoList) {
		if (dtoList == null) {
			return FXCollections.observableArrayList();
		}
		// All ids are resolved in one call. The resolved list then serves as the target that the
		// list copy method clears and rebuilds.
		List<TerminalViewModel> terminalViewModels = terminalStorage.resolve(dtoList.stream().map(TerminalEmptyDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromTerminalEmptyDtoToModel(terminalViewModels, dtoList));
	}

	// Copies only the id onto the target.
	@Named("fromTerminalEmptyDtoToModelOrganizationMapper")
	TerminalViewModel fromTerminalEmptyDtoToModel(@MappingTarget TerminalViewModel terminalViewModel, TerminalEmptyDto terminalEmptyDto);

	// Elements are mapped by the single-argument default method, which resolves each id again
	// through terminalStorage.
	@Named("fromTerminalEmptyDtoToModelOrganizationMapper")
	@IterableMapping(qualifiedByName = "fromTerminalEmptyDtoToModelOrganizationMapper")
	List<TerminalViewModel> fromTerminalEmptyDtoToModel(@MappingTarget List<TerminalViewModel> terminalViewModels, List<TerminalEmptyDto> terminalEmptyDtos);

	// The holding organization's terminals mapping refers to this qualifier name.
	@Named("fromTerminalHoldingDtoToModelOrganizationMapper")
	default TerminalViewModel fromTerminalHoldingDtoToModel(TerminalHoldingDto dto) {
		// A null DTO gives null. Otherwise the resolved model receives parent, id, name and
		// sub-unit name.
		if (dto == null) {
			return null;
		}
		TerminalViewModel terminalViewModel = terminalStorage.resolve(dto.getId());
		return fromTerminalHoldingDtoToModel(terminalViewModel, dto);
	}

	@Named("fromTerminalHoldingDtoToModelOrganizationMapper")
	default ObservableList<TerminalViewModel> fromTerminalHoldingDtoToModel(List<TerminalHoldingDto> dtoList) {
		// A null list yields an empty ObservableList, so a holding organization without terminals
		// ends up with an empty terminal list, not null.
		if (dtoList == null) {
			return FXCollections.observableArrayList();
		}
		List<TerminalViewModel> terminalViewModels = terminalStorage.resolve(dtoList.stream().map(TerminalHoldingDto::getId).collect(Collectors.toList()));
		return FXCollections.observableArrayList(fromTerminalHoldingDtoToModel(terminalViewModels, dtoList));
	}

	// parent is restricted to the empty-DTO group, so a terminal's parent receives only its id.
	@Named("fromTerminalHoldingDtoToModelOrganizationMapper")
	@Mapping(target = "parent", qualifiedByName = {"fromTerminalEmptyDtoToModelOrganizationMapper"})
	TerminalViewModel fromTerminalHoldingDtoToModel(@MappingTarget TerminalViewModel terminalViewModel, TerminalHoldingDto terminalEmptyDto);

	// List form for nested terminals: the resolved list is cleared and rebuilt one DTO at a time.
	@Named("fromTerminalHoldingDtoToModelOrganizationMapper")
	@IterableMapping(qualifiedByName = "fromTerminalHoldingDtoToModelOrganizationMapper")
	List<TerminalViewModel> fromTerminalHoldingDtoToModel(@MappingTarget List<TerminalViewModel> terminalViewModels, List<TerminalHoldingDto> terminalEmptyDtos);
}
