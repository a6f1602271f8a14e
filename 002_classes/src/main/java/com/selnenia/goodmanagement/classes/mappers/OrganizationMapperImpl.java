/*
 * Implements the field-by-field copies declared by OrganizationMapper, writing each DTO's values
 * onto an existing view model and returning that same model. Single-object methods return the
 * target untouched for a null DTO. List methods return the target unchanged for a null list, and
 * otherwise clear it and append one toModel result per DTO, so each element is resolved again
 * through the interface's storage. Nested terminals, children and statistics are refilled in place
 * when the model already owns a list.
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
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import java.util.List;

import javafx.collections.ObservableList;

public class OrganizationMapperImpl implements OrganizationMapper {

	/**
	 * These are the shared INSTANCE objects of the mappers named in uses. basicMapper turns parent
	 * ids into models, utilityMapper converts colors, and the other two handle settings and
	 * statistics.
	 */
	private final BasicMapper basicMapper = BasicMapper.INSTANCE;
	private final StatisticMapper statisticMapper = StatisticMapper.INSTANCE;
	private final OrganizationSettingsMapper organizationSettingsMapper = OrganizationSettingsMapper.INSTANCE;
	private final UtilityMapper utilityMapper = UtilityMapper.INSTANCE;

	@Override
	public OrganizationViewModel fromOrganizationCreatedDtoToModel(OrganizationViewModel organizationViewModel, OrganizationCreatedDto createdDto) {
		// A null DTO leaves the model as it was. The model must be non-null whenever the DTO is,
		// because the setters below are called on it directly.
		if (createdDto == null) {
			return organizationViewModel;
		}

		// The parent is rebuilt from the id by basicMapper. No archived flag is set here, so a
		// created DTO leaves the stored archived value alone.
		organizationViewModel.setParent(basicMapper.toOrganizationModel(createdDto.getParentId()));
		organizationViewModel.setId(createdDto.getId());
		organizationViewModel.setColor(utilityMapper.map(createdDto.getColor()));
		organizationViewModel.setSubjectsPosition(createdDto.getSubjectsPosition());
		organizationViewModel.setName(createdDto.getName());

		return organizationViewModel;
	}

	@Override
	public OrganizationViewModel fromOrganizationDtoToModel(OrganizationViewModel organizationViewModel, OrganizationDto dto) {
		if (dto == null) {
			return organizationViewModel;
		}

		// Only id, name and archived change; color, parent, terminals and the rest keep their
		// earlier values.
		organizationViewModel.setId(dto.getId());
		organizationViewModel.setName(dto.getName());
		organizationViewModel.setArchived(dto.isArchived());

		return organizationViewModel;
	}

	@Override
	public OrganizationViewModel fromOrganizationEditedDtoToModel(OrganizationViewModel organizationViewModel, OrganizationEditedDto editedDto) {
		if (editedDto == null) {
			return organizationViewModel;
		}

		// Same three fields as the plain DTO copy.
		organizationViewModel.setId(editedDto.getId());
		organizationViewModel.setName(editedDto.getName());
		organizationViewModel.setArchived(editedDto.isArchived());

		return organizationViewModel;

	}

	@Override
	public OrganizationViewModel fromOrganizationFullDtoToModel(OrganizationViewModel organizationViewModel, OrganizationFullDto fullDto) {
		if (fullDto == null) {
			return organizationViewModel;
		}

		// Covers the created-DTO fields plus archived.
		organizationViewModel.setParent(basicMapper.toOrganizationModel(fullDto.getParentId()));
		organizationViewModel.setId(fullDto.getId());
		organizationViewModel.setColor(utilityMapper.map(fullDto.getColor()));
		organizationViewModel.setSubjectsPosition(fullDto.getSubjectsPosition());
		organizationViewModel.setName(fullDto.getName());
		organizationViewModel.setArchived(fullDto.isArchived());

		return organizationViewModel;
	}

	@Override
	public OrganizationViewModel fromOrganizationHoldingDtoToModel(OrganizationViewModel organizationViewModel, OrganizationHoldingDto holdingDto) {
		if (holdingDto == null) {
			return organizationViewModel;
		}

		organizationViewModel.setParent(basicMapper.toOrganizationModel(holdingDto.getParentId()));
		// When the model already owns a terminals list, its contents are swapped in place, so the
		// same ObservableList instance and its observers stay attached. The default list method
		// returns an empty list for a null DTO list, so a holding DTO without terminals empties
		// the existing list.
		if (organizationViewModel.getTerminals() != null) {
			ObservableList<TerminalViewModel> observableList = fromTerminalHoldingDtoToModel(holdingDto.getTerminals());
			if (observableList != null) {
				organizationViewModel.getTerminals().clear();
				organizationViewModel.getTerminals().addAll(observableList);
			} else {
				organizationViewModel.setTerminals(null);
			}
		} else {
			// With no list yet, the newly built ObservableList is installed as is.
			ObservableList<TerminalViewModel> observableList = fromTerminalHoldingDtoToModel(holdingDto.getTerminals());
			if (observableList != null) {
				organizationViewModel.setTerminals(observableList);
			}
		}

		organizationViewModel.setId(holdingDto.getId());
		organizationViewModel.setColor(utilityMapper.map(holdingDto.getColor()));
		organizationViewModel.setSubjectsPosition(holdingDto.getSubjectsPosition());
		organizationViewModel.setName(holdingDto.getName());
		// Children work the same way, and each child goes through toModel for holding DTOs. A
		// three-level tree is therefore resolved and updated from the root down, one storage
		// lookup per node plus one batch lookup per child list.
		if (organizationViewModel.getChildren() != null) {
			ObservableList<OrganizationViewModel> observableList = fromOrganizationHoldingDtoToModel(holdingDto.getChildren());
			if (observableList != null) {
				organizationViewModel.getChildren().clear();
				organizationViewModel.getChildren().addAll(observableList);
			} else {
				organizationViewModel.setChildren(null);
			}
		} else {
			ObservableList<OrganizationViewModel> observableList = fromOrganizationHoldingDtoToModel(holdingDto.getChildren());
			if (observableList != null) {
				organizationViewModel.setChildren(observableList);
			}
		}
		// Order is set only by this holding mapping.
		organizationViewModel.setOrder(holdingDto.getOrder());
		organizationViewModel.setArchived(holdingDto.isArchived());

		return organizationViewModel;
	}

	@Override
	public OrganizationViewModel fromOrganizationShortDtoToModel(OrganizationViewModel organizationViewModel, OrganizationShortDto shortDto) {
		if (shortDto == null) {
			return organizationViewModel;
		}

		organizationViewModel.setId(shortDto.getId());
		organizationViewModel.setName(shortDto.getName());

		return organizationViewModel;
	}

	@Override
	public OrganizationViewModel fromOrganizationStatisticDtoToModel(OrganizationViewModel organizationViewModel, OrganizationStatisticDto shortDto) {
		if(shortDto == null) {
			return organizationViewModel;
		}

		organizationViewModel.setId(shortDto.getId());
		organizationViewModel.setName(shortDto.getName());
		// Settings are replaced with the converted object from organizationSettingsMapper rather
		// than merged.
		organizationViewModel.setSettings(organizationSettingsMapper.fromOrganizationSettingsStatisticsDtoToModel(shortDto.getSettings()));

		// Statistics follow the same in-place refill as terminals. If the converter returns null
		// while a list exists, the model's statistics reference is set to null.
		if (organizationViewModel.getStatistics() != null) {
			ObservableList<StatisticViewModel> statisticOrganizationViewModels = statisticMapper.fromStatisticOrganizationDtoToModel(shortDto.getStatistics());
			if (statisticOrganizationViewModels != null) {
				organizationViewModel.getStatistics().clear();
				organizationViewModel.getStatistics().addAll(statisticOrganizationViewModels);
			} else {
				organizationViewModel.setStatistics(null);;
			}
		} else {
			ObservableList<StatisticViewModel> statisticOrganizationViewModels = statisticMapper.fromStatisticOrganizationDtoToModel(shortDto.getStatistics());
			if (statisticOrganizationViewModels != null) {
				organizationViewModel.setStatistics(statisticOrganizationViewModels);
			}
		}

		return organizationViewModel;
	}

	@Override
	public List<OrganizationViewModel> fromOrganizationCreatedDtoToModel(List<OrganizationViewModel> organizationViewModels, List<OrganizationCreatedDto> createdDtos) {
		if (createdDtos == null) {
			return organizationViewModels;
		}

		// The target list, which the default method obtained from storage.resolve, is cleared
		// first. For DTOs with ids 5 and 9, it ends up holding toModel for 5 then toModel for 9,
		// in input order.
		organizationViewModels.clear();

		for (OrganizationCreatedDto organizationCreatedDto : createdDtos) {
			// toModel resolves the id again and returns null for a null element, so null entries
			// keep their positions.
			organizationViewModels.add(toModel(organizationCreatedDto));
		}

		return organizationViewModels;
	}

	@Override
	public List<OrganizationViewModel> fromOrganizationDtoToModel(List<OrganizationViewModel> organizationViewModels, List<OrganizationDto> dtos) {
		if (dtos == null) {
			return organizationViewModels;
		}

		organizationViewModels.clear();

		for (OrganizationDto organizationDto : dtos) {
			// Each element is fetched from storage again rather than taken from the cleared list.
			organizationViewModels.add(toModel(organizationDto));
		}

		return organizationViewModels;
	}

	@Override
	public List<OrganizationViewModel> fromOrganizationEditedDtoToModel(List<OrganizationViewModel> organizationViewModels, List<OrganizationEditedDto> editedDtos) {
		if (editedDtos == null) {
			return organizationViewModels;
		}

		organizationViewModels.clear();

		for (OrganizationEditedDto organizationEditedDto : editedDtos) {
			organizationViewModels.add(toModel(organizationEditedDto));
		}

		return organizationViewModels;
	}

	@Override
	public List<OrganizationViewModel> fromOrganizationFullDtoToModel(List<OrganizationViewModel> organizationViewModels, List<OrganizationFullDto> fullDtos) {
		if (fullDtos == null) {
			return organizationViewModels;
		}

		organizationViewModels.clear();

		for (OrganizationFullDto organizationFullDto : fullDtos) {
			// Per-element copy uses the full mapping, so archived is refreshed for each entry.
			organizationViewModels.add(toModel(organizationFullDto));
		}

		return organizationViewModels;
	}

	@Override
	public List<OrganizationViewModel> fromOrganizationHoldingDtoToModel(List<OrganizationViewModel> organizationViewModels, List<OrganizationHoldingDto> holdingDtos) {
		if (holdingDtos == null) {
			return organizationViewModels;
		}

		organizationViewModels.clear();

		for (OrganizationHoldingDto organizationHoldingDto : holdingDtos) {
			// Each holding element may pull in its own terminals and children recursively.
			organizationViewModels.add(toModel(organizationHoldingDto));
		}

		return organizationViewModels;
	}

	@Override
	public List<OrganizationViewModel> fromOrganizationShortDtoToModel(List<OrganizationViewModel> organizationViewModels, List<OrganizationShortDto> shortDtos) {
		if (shortDtos == null) {
			return organizationViewModels;
		}

		organizationViewModels.clear();

		for (OrganizationShortDto organizationShortDto : shortDtos) {
			organizationViewModels.add(toModel(organizationShortDto));
		}

		return organizationViewModels;
	}

	@Override
	public List<OrganizationViewModel> fromOrganizationStatisticDtoToModel(List<OrganizationViewModel> organizationViewModels, List<OrganizationStatisticDto> statisticDtos) {
		if (statisticDtos == null) {
			return organizationViewModels;
		}

		organizationViewModels.clear();

		for (OrganizationStatisticDto organizationStatisticDto : statisticDtos) {
			// Each element goes through the statistic copy, which also refreshes settings and
			// statistics.
			organizationViewModels.add(toModel(organizationStatisticDto));
		}

		return organizationViewModels;
	}

	////////////////////////// TERMINAL ////////////////////////////

	@Override
	public TerminalViewModel fromTerminalEmptyDtoToModel(TerminalViewModel terminalViewModel, TerminalEmptyDto terminalEmptyDto) {
		if (terminalEmptyDto == null) {
			return terminalViewModel;
		}

		// An empty terminal DTO contributes only its id; name and sub-unit name stay as they were.
		terminalViewModel.setId(terminalEmptyDto.getId());

		return terminalViewModel;
	}

	@Override
	public List<TerminalViewModel> fromTerminalEmptyDtoToModel(List<TerminalViewModel> terminalViewModels, List<TerminalEmptyDto> terminalEmptyDtos) {
		if (terminalEmptyDtos == null) {
			return terminalViewModels;
		}

		terminalViewModels.clear();

		for (TerminalEmptyDto terminalEmptyDto : terminalEmptyDtos) {
			// Uses the single-argument default method, so each element is resolved through
			// terminalStorage.
			terminalViewModels.add(fromTerminalEmptyDtoToModel(terminalEmptyDto));
		}

		return terminalViewModels;
	}

	@Override
	public TerminalViewModel fromTerminalHoldingDtoToModel(TerminalViewModel terminalViewModel, TerminalHoldingDto terminalHoldingDto) {
		if (terminalHoldingDto == null) {
			return terminalViewModel;
		}

		// A parent in the DTO updates the existing parent model. When there is none, a new
		// TerminalViewModel is created here, not taken from terminalStorage, and only its id is
		// filled in. An absent parent clears the link.
		if (terminalHoldingDto.getParent() != null) {
			if (terminalViewModel.getParent() == null) {
				terminalViewModel.setParent(new TerminalViewModel());
			}
			fromTerminalEmptyDtoToModel(terminalViewModel.getParent(), terminalHoldingDto.getParent());
		} else {
			terminalViewModel.setParent(null);
		}

		// Id, name and sub-unit name are copied after the parent is settled.
		terminalViewModel.setId(terminalHoldingDto.getId());
		terminalViewModel.setName(terminalHoldingDto.getName());
		terminalViewModel.setSubUnitName(terminalHoldingDto.getSubUnitName());

		return terminalViewModel;
	}

	@Override
	public List<TerminalViewModel> fromTerminalHoldingDtoToModel(List<TerminalViewModel> terminalViewModels, List<TerminalHoldingDto> terminalHoldingDtos) {
		if (terminalHoldingDtos == null) {
			return terminalViewModels;
		}

		// The target is cleared, then receives one resolved model per DTO, with null for a null
		// element.
		terminalViewModels.clear();

		for (TerminalHoldingDto terminalHoldingDto : terminalHoldingDtos) {
			terminalViewModels.add(fromTerminalHoldingDtoToModel(terminalHoldingDto));
		}

		return terminalViewModels;
	}
}
