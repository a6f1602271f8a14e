/*
 * Converts terminal DTOs of many shapes, and group-member DTOs, into TerminalViewModel objects for
 * a JavaFX client, using MapStruct to generate the field-copying code. Each single-DTO path looks
 * up a model for the DTO's id in a shared Storage and then writes the DTO's values onto that
 * instance. The result is that differently shaped DTOs for one id update the same model object.
 * List paths resolve all ids in one storage call, fill that list through a generated list method
 * and return a new ObservableList. Orgscheme templates are the exception: they bypass storage and
 * always produce fresh models.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.groups.GroupMemberDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalActiveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalAnnouncementDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalChildrenDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeChildDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDetailedDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDetailedParentDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDirectiveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDocumentDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalHoldingDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalInspectionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalMailingDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveChildDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalOrgschemeTemplateDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalPolicyProgressDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalSchemeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalStatisticDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalTemplateDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalWeekPlanShortDto;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.storage.Storage;
import com.selnenia.goodmanagement.classes.storage.StorageFactory;

import java.util.ArrayList;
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

/**
 * MapStruct looks in the listed mappers for conversions it cannot do itself, such as id fields
 * turned into organization or parent models. Unmapped source properties produce build warnings, so
 * a new DTO field that nothing consumes shows up at compile time. Unmapped target properties are
 * ignored, so any model property a given DTO lacks keeps whatever value the resolved instance
 * already held.
 */
@Mapper(uses = {BasicMapper.class, UserMapper.class, PermissionsMapper.class, HoldingPermissionsMapper.class,
        OrganizationMapper.class, ObjectiveMapper.class, StatisticMapper.class, DirectiveMapper.class,
        TerminalLevelMapper.class, UtilityMapper.class},
        unmappedSourcePolicy = ReportingPolicy.WARN,
        unmappedTargetPolicy = ReportingPolicy.IGNORE)
public interface TerminalMapper {

    // Interface fields are implicitly public static final, so this one generated implementation is
    // created when the interface is first initialized and is shared by every caller.
    TerminalMapper INSTANCE = Mappers.getMapper(TerminalMapper.class);

    // Also implicitly static and final, so every mapping in this interface resolves ids against
    // this one storage for TerminalViewModel, obtained once from the factory singleton.
    Storage<TerminalViewModel> storage = StorageFactory.getInstance().getStorage(TerminalViewModel.class);

    // A null DTO yields null rather than an empty model, so callers must null-check the
    // single-object overloads. Otherwise the id selects the target instance, and the generated
    // update method copies the DTO's properties onto it and returns it.
    default TerminalViewModel toModel(TerminalActiveDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        // The model returned for this id becomes the mapping target, so the DTO's values land on
        // that instance rather than on a newly built object; any other holder of the same instance
        // sees the change.
        model = storage.resolve(dto.getId());

        return fromTerminalActiveDtoToModel(model, dto);
    }

    // Follows the same resolve-then-update steps; the update method it calls also turns the DTO's
    // organizationId into the model's organization.
    default TerminalViewModel toModel(TerminalAnnouncementDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalAnnouncementDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalChildrenDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalChildrenDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalCodeChildDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalCodeChildDtoToModel(model, dto);
    }

    // The update method used here replaces a null children list with an empty list, so a code DTO
    // never leaves the model's children null.
    default TerminalViewModel toModel(TerminalCodeDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalCodeDtoToModel(model, dto);
    }

    // The detailed DTO goes through the plain generated update with no custom mappings, so only
    // same-named properties are copied.
    default TerminalViewModel toModel(TerminalDetailedDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalDetailedDtoToModel(model, dto);
    }

    // Besides the same-named properties, parentId is converted into the model's parent by a mapper
    // from the uses list.
    default TerminalViewModel toModel(TerminalDetailedParentDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalDetailedParentDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalDirectiveDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalDirectiveDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalDocumentDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalDocumentDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalEmptyDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalEmptyDtoToModel(model, dto);
    }

    // Like the announcement path, this maps organizationId into the organization property of the
    // resolved model.
    default TerminalViewModel toModel(TerminalHoldingDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalHoldingDtoToModel(model, dto);
    }

    // The inspection update copies workingFolder into directives and defaults directives,
    // statistics and objectives to empty lists when the DTO holds null for them.
    default TerminalViewModel toModel(TerminalInspectionDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalInspectionDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalMailingDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalMailingDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalObjectiveChildDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalObjectiveChildDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalObjectiveDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalObjectiveDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalObjectiveShortDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalObjectiveShortDtoToModel(model, dto);
    }

    // The policy-progress update builds a new organization object from the DTO's id and name
    // through mapOrganization, rather than going through the uses mappers.
    default TerminalViewModel toModel(TerminalPolicyProgressDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalPolicyProgressDtoToModel(model, dto);
    }

    // A scheme DTO with null children still leaves the model with an empty children list, because
    // of the default expression on its update method.
    default TerminalViewModel toModel(TerminalSchemeDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalSchemeDtoToModel(model, dto);
    }

    // The group-member id is resolved in the same terminal storage as every terminal DTO, so a
    // member and a terminal with equal ids end up as the same model instance.
    default TerminalViewModel toModel(GroupMemberDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromGroupMemberDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalShortDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalShortDtoToModel(model, dto);
    }

    default TerminalViewModel toModel(TerminalStatisticDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalStatisticDtoToModel(model, dto);
    }

    // The template update maps both organizationId and parentId and defaults children to an empty
    // list, combining the rules of the holding, parent and scheme paths.
    default TerminalViewModel toModel(TerminalTemplateDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalTemplateDtoToModel(model, dto);
    }

    // The week-plan update defaults objectives, statistics and children to empty lists when the
    // DTO carries null for them.
    default TerminalViewModel toModel(TerminalWeekPlanDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalWeekPlanDtoToModel(model, dto);
    }

    // The short week-plan DTO has no custom mappings, so only matching property names reach the
    // resolved model.
    default TerminalViewModel toModel(TerminalWeekPlanShortDto dto) {
        TerminalViewModel model = null;
        if (dto == null) {
            return model;
        }
        model = storage.resolve(dto.getId());

        return fromTerminalWeekPlanShortDtoToModel(model, dto);
    }

    // The ids are gathered in DTO order and resolved in a single storage call. That list is handed
    // to the generated list method as its target, and the result is copied into a new
    // ObservableList. For two DTOs with ids 5 and 7, the id list [5, 7] is resolved at once, and
    // the returned list is filled from both DTOs before being wrapped.
    default ObservableList<TerminalViewModel> fromTerminalActiveDtoToModel(List<TerminalActiveDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            // Unlike the single-object overloads, a null list gives a new empty ObservableList, so
            // callers can bind or iterate the result without a null check; each call returns a
            // separate list.
            return FXCollections.observableArrayList();
        }
        // Collectors.toList keeps the stream order, so the ids passed to storage line up position
        // by position with the DTO list.
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalActiveDto::getId).collect(Collectors.toList()));

        // FXCollections.observableArrayList copies the elements into a new observable list, so
        // later changes to the intermediate list are not reflected in the returned one.
        models = FXCollections.observableArrayList(fromTerminalActiveDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalAnnouncementDtoToModel(List<TerminalAnnouncementDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalAnnouncementDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalAnnouncementDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalChildrenDtoToModel(List<TerminalChildrenDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalChildrenDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalChildrenDtoToModel(list, dto));

        return models;
    }

    // Code-child DTOs follow the same batch path; the element models come from the storage lookup,
    // not from fresh construction.
    default ObservableList<TerminalViewModel> fromTerminalCodeChildDtoToModel(List<TerminalCodeChildDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalCodeChildDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalCodeChildDtoToModel(list, dto));

        return models;
    }

    // Same batch path for code DTOs; the children default from the single-object update method is
    // declared on that method, not on the list method used here.
    default ObservableList<TerminalViewModel> fromTerminalCodeDtoToModel(List<TerminalCodeDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalCodeDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalCodeDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalDetailedDtoToModel(List<TerminalDetailedDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalDetailedDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalDetailedDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalDetailedParentDtoToModel(List<TerminalDetailedParentDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalDetailedParentDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalDetailedParentDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalDirectiveDtoToModel(List<TerminalDirectiveDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalDirectiveDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalDirectiveDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalDocumentDtoToModel(List<TerminalDocumentDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalDocumentDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalDocumentDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalEmptyDtoToModel(List<TerminalEmptyDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalEmptyDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalEmptyDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalHoldingDtoToModel(List<TerminalHoldingDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalHoldingDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalHoldingDtoToModel(list, dto));

        return models;
    }

    // The batch variant for inspections goes through the generated list method, which is declared
    // separately from the single-object inspection update and carries none of its annotations.
    default ObservableList<TerminalViewModel> fromTerminalInspectionDtoToModel(List<TerminalInspectionDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalInspectionDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalInspectionDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalMailingDtoToModel(List<TerminalMailingDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalMailingDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalMailingDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalObjectiveChildDtoToModel(List<TerminalObjectiveChildDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalObjectiveChildDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalObjectiveChildDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalObjectiveDtoToModel(List<TerminalObjectiveDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalObjectiveDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalObjectiveDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalObjectiveShortDtoToModel(List<TerminalObjectiveShortDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalObjectiveShortDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalObjectiveShortDtoToModel(list, dto));

        return models;
    }

    // Policy-progress DTOs are resolved by id in bulk just like the others; the per-item
    // organization handling is declared on the single-object update.
    default ObservableList<TerminalViewModel> fromTerminalPolicyProgressDtoToModel(List<TerminalPolicyProgressDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalPolicyProgressDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalPolicyProgressDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalSchemeDtoToModel(List<TerminalSchemeDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalSchemeDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalSchemeDtoToModel(list, dto));

        return models;
    }

    // Group-member lists are resolved in the terminal storage as well, so the returned list can
    // hold the same instances that terminal DTOs with matching ids already populated.
    default ObservableList<TerminalViewModel> fromGroupMemberDtoToModel(List<GroupMemberDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(GroupMemberDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromGroupMemberDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalShortDtoToModel(List<TerminalShortDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalShortDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalShortDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalStatisticDtoToModel(List<TerminalStatisticDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalStatisticDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalStatisticDtoToModel(list, dto));

        return models;
    }

    // Template DTO lists use the same storage-backed path; the parent and organization conversions
    // are declared on the single-object template update.
    default ObservableList<TerminalViewModel> fromTerminalTemplateDtoToModel(List<TerminalTemplateDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalTemplateDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalTemplateDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalWeekPlanDtoToModel(List<TerminalWeekPlanDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalWeekPlanDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalWeekPlanDtoToModel(list, dto));

        return models;
    }

    default ObservableList<TerminalViewModel> fromTerminalWeekPlanShortDtoToModel(List<TerminalWeekPlanShortDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = storage.resolve(dto.stream().map(TerminalWeekPlanShortDto::getId).collect(Collectors.toList()));

        models = FXCollections.observableArrayList(fromTerminalWeekPlanShortDtoToModel(list, dto));

        return models;
    }

    // This list path never touches storage. It passes a new empty ArrayList as the target, so the
    // models it returns are not the shared cached instances and carry only what the template DTOs
    // hold.
    default ObservableList<TerminalViewModel> fromTerminalOrgschemeTemplateDtoToModel(List<TerminalOrgschemeTemplateDto> dto) {
        ObservableList<TerminalViewModel> models = null;
        if (dto == null) {
            return FXCollections.observableArrayList();
        }

        // The ArrayList is created here because no resolved list exists for templates; it serves
        // only as the target to fill before being copied into the ObservableList.
        models = FXCollections.observableArrayList(fromTerminalOrgschemeTemplateDtoToModel(new ArrayList<>(), dto));

        return models;
    }

    // Always creates a new OrganizationViewModel holding just the id and name, with no storage
    // lookup, so two calls with the same id return different objects. The policy-progress mapping
    // calls it from its expression, because a two-argument method cannot be chosen automatically
    // as a property conversion.
    default OrganizationViewModel mapOrganization(int id, String name) {
        var organization = new OrganizationViewModel();
        organization.setId(id);
        organization.setName(name);
        return organization;
    }

    // MapStruct generates this method: it writes the source's matching properties onto the given
    // model and returns it. Model properties without a matching source are left untouched under
    // the IGNORE target policy.
    TerminalViewModel fromTerminalActiveDtoToModel(@MappingTarget TerminalViewModel model, TerminalActiveDto source);

    // The organization model is built from the id by a conversion that one of the mappers in the
    // uses list has to provide, because nothing in this interface maps an id to an organization.
    @Mapping(source = "organizationId", target = "organization")
    TerminalViewModel fromTerminalAnnouncementDtoToModel(@MappingTarget TerminalViewModel model, TerminalAnnouncementDto source);

    TerminalViewModel fromTerminalChildrenDtoToModel(@MappingTarget TerminalViewModel model, TerminalChildrenDto source);

    TerminalViewModel fromTerminalCodeChildDtoToModel(@MappingTarget TerminalViewModel model, TerminalCodeChildDto source);

    // When the source's children are null, the default expression puts an empty list into the
    // model instead of clearing the field to null.
    @Mapping(target = "children", defaultExpression = "java(UtilityMapper.getEmptyList())")
    TerminalViewModel fromTerminalCodeDtoToModel(@MappingTarget TerminalViewModel model, TerminalCodeDto source);

    TerminalViewModel fromTerminalDetailedDtoToModel(@MappingTarget TerminalViewModel model, TerminalDetailedDto source);

    // parentId becomes the model's parent through a conversion supplied by the used mappers; the
    // DTO's raw parentId is not copied under its own name.
    @Mapping(source = "parentId", target = "parent")
    TerminalViewModel fromTerminalDetailedParentDtoToModel(@MappingTarget TerminalViewModel model, TerminalDetailedParentDto source);

    TerminalViewModel fromTerminalDirectiveDtoToModel(@MappingTarget TerminalViewModel model, TerminalDirectiveDto source);

    TerminalViewModel fromTerminalDocumentDtoToModel(@MappingTarget TerminalViewModel model, TerminalDocumentDto source);

    TerminalViewModel fromTerminalEmptyDtoToModel(@MappingTarget TerminalViewModel model, TerminalEmptyDto source);

    // Same organizationId conversion as the announcement mapping, applied to holding DTOs.
    @Mapping(source = "organizationId", target = "organization")
    TerminalViewModel fromTerminalHoldingDtoToModel(@MappingTarget TerminalViewModel model, TerminalHoldingDto source);

    // directives is filled from the differently named workingFolder, so a DTO directives property
    // would not reach the model here. Each of the three targets falls back to an empty list when
    // its source is null.
    @Mappings({
            @Mapping(target = "directives", source = "workingFolder", defaultExpression = "java(UtilityMapper.getEmptyList())"),
            @Mapping(target = "statistics", defaultExpression = "java(UtilityMapper.getEmptyList())"),
            @Mapping(target = "objectives", defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    TerminalViewModel fromTerminalInspectionDtoToModel(@MappingTarget TerminalViewModel model, TerminalInspectionDto source);

    TerminalViewModel fromTerminalMailingDtoToModel(@MappingTarget TerminalViewModel model, TerminalMailingDto source);

    TerminalViewModel fromTerminalObjectiveChildDtoToModel(@MappingTarget TerminalViewModel model, TerminalObjectiveChildDto source);

    TerminalViewModel fromTerminalObjectiveDtoToModel(@MappingTarget TerminalViewModel model, TerminalObjectiveDto source);

    TerminalViewModel fromTerminalObjectiveShortDtoToModel(@MappingTarget TerminalViewModel model, TerminalObjectiveShortDto source);

    // The expression reads the organization id and name straight from the source and passes them
    // to mapOrganization, so the model receives a new organization object on every update.
    @Mapping(target = "organization", expression = "java(mapOrganization(source.getOrganizationId(), source.getOrganizationName()))")
    TerminalViewModel fromTerminalPolicyProgressDtoToModel(@MappingTarget TerminalViewModel model, TerminalPolicyProgressDto source);

    // Guarantees a non-null children list after a scheme update, even when the DTO holds null.
    @Mapping(target = "children", defaultExpression = "java(UtilityMapper.getEmptyList())")
    TerminalViewModel fromTerminalSchemeDtoToModel(@MappingTarget TerminalViewModel model, TerminalSchemeDto source);

    TerminalViewModel fromGroupMemberDtoToModel(@MappingTarget TerminalViewModel model, GroupMemberDto source);

    TerminalViewModel fromTerminalShortDtoToModel(@MappingTarget TerminalViewModel model, TerminalShortDto source);

    TerminalViewModel fromTerminalStatisticDtoToModel(@MappingTarget TerminalViewModel model, TerminalStatisticDto source);

    // Combines the template's three conversions: the organization from its id, the parent from its
    // id, and an empty children list when the source has none.
    @Mappings({
            @Mapping(source = "organizationId", target = "organization"),
            @Mapping(target = "parent", source = "parentId"),
            @Mapping(target = "children", defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    TerminalViewModel fromTerminalTemplateDtoToModel(@MappingTarget TerminalViewModel model, TerminalTemplateDto source);

    // Any of objectives, statistics or children that is null in the source becomes an empty list
    // on the model.
    @Mappings({
            @Mapping(target = "objectives", defaultExpression = "java(UtilityMapper.getEmptyList())"),
            @Mapping(target = "statistics", defaultExpression = "java(UtilityMapper.getEmptyList())"),
            @Mapping(target = "children", defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    TerminalViewModel fromTerminalWeekPlanDtoToModel(@MappingTarget TerminalViewModel model, TerminalWeekPlanDto source);

    TerminalViewModel fromTerminalWeekPlanShortDtoToModel(@MappingTarget TerminalViewModel model, TerminalWeekPlanShortDto source);

    // Without a MappingTarget, MapStruct creates the TerminalViewModel itself, so this is the one
    // single-DTO mapping whose result is a new object rather than a storage instance.
    @Mapping(target = "children", defaultExpression = "java(UtilityMapper.getEmptyList())")
    TerminalViewModel fromTerminalOrgschemeTemplateDtoToModel(TerminalOrgschemeTemplateDto dto);

    // Generated list update used by the batch method above, with the already resolved list as its
    // target. How it fills that list is decided in MapStruct's generated code, not here.
    List<TerminalViewModel> fromTerminalActiveDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalActiveDto> source);

    List<TerminalViewModel> fromTerminalAnnouncementDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalAnnouncementDto> source);

    List<TerminalViewModel> fromTerminalChildrenDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalChildrenDto> source);

    List<TerminalViewModel> fromTerminalCodeChildDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalCodeChildDto> source);

    List<TerminalViewModel> fromTerminalCodeDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalCodeDto> source);

    List<TerminalViewModel> fromTerminalDetailedDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalDetailedDto> source);

    List<TerminalViewModel> fromTerminalDetailedParentDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalDetailedParentDto> source);

    List<TerminalViewModel> fromTerminalDirectiveDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalDirectiveDto> source);

    List<TerminalViewModel> fromTerminalDocumentDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalDocumentDto> source);

    List<TerminalViewModel> fromTerminalEmptyDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalEmptyDto> source);

    List<TerminalViewModel> fromTerminalHoldingDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalHoldingDto> source);

    // None of the inspection property rules are written on this list declaration; any per-element
    // rules come from whichever element conversion MapStruct picks in the generated code.
    List<TerminalViewModel> fromTerminalInspectionDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalInspectionDto> source);

    List<TerminalViewModel> fromTerminalMailingDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalMailingDto> source);

    List<TerminalViewModel> fromTerminalObjectiveChildDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalObjectiveChildDto> source);

    List<TerminalViewModel> fromTerminalObjectiveDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalObjectiveDto> source);

    List<TerminalViewModel> fromTerminalObjectiveShortDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalObjectiveShortDto> source);

    List<TerminalViewModel> fromTerminalPolicyProgressDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalPolicyProgressDto> source);

    List<TerminalViewModel> fromTerminalSchemeDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalSchemeDto> source);

    // The group-member list update receives the list resolved from terminal storage, like the
    // terminal DTO lists.
    List<TerminalViewModel> fromGroupMemberDtoToModel(@MappingTarget List<TerminalViewModel> model, List<GroupMemberDto> source);

    List<TerminalViewModel> fromTerminalShortDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalShortDto> source);

    List<TerminalViewModel> fromTerminalStatisticDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalStatisticDto> source);

    List<TerminalViewModel> fromTerminalTemplateDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalTemplateDto> source);

    List<TerminalViewModel> fromTerminalWeekPlanDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalWeekPlanDto> source);

    List<TerminalViewModel> fromTerminalWeekPlanShortDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalWeekPlanShortDto> source);

    // Receives the fresh ArrayList from the orgscheme batch method, so whatever it fills is
    // independent of the shared storage.
    List<TerminalViewModel> fromTerminalOrgschemeTemplateDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalOrgschemeTemplateDto> source);

}
