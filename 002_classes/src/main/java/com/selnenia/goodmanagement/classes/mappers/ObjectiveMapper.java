/*
 * Converts the objective DTO variants, and the terminal, user and organization DTOs nested in
 * them, into view models kept in shared storages. Each single-object entry point resolves the view
 * model for the DTO's id from the storage for its type. It then lets a MapStruct-generated update
 * method copy the DTO's properties onto that instance, so the result is whatever instance the
 * storage handed back. List entry points resolve all ids in one batch call, run the generated list
 * update and wrap the result in a JavaFX observable list. Nested terminals, users and
 * organizations go through named qualifier groups, which lets each objective variant pick the
 * terminal DTO shape for its creator and performer.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.objective.ObjectiveChildDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDetailedDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDocumentDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveEmptyDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveInspectionDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveListDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveParentDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveProgramDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveChildDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveShortDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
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
 * MapStruct generates the implementation at build time. The conversions this interface doesn't
 * declare, such as those for documents and for the creatorId, strategyId and parentId sources,
 * must come from the listed mappers. Target properties with no source are left untouched silently,
 * while unused source properties only raise a build warning. A renamed DTO field can therefore
 * stop being copied without failing the build.
 */
@Mapper(
        uses = {
                BasicMapper.class,
                DocumentMapper.class,
                StrategyMapper.class,
                UtilityMapper.class
        },
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN
)
public interface ObjectiveMapper {
    // Shared generated instance, obtained once when the interface is initialised.
    ObjectiveMapper INSTANCE = Mappers.getMapper(ObjectiveMapper.class);
    // Interface fields are implicitly public static final. Each storage is fetched once from the
    // factory singleton at interface initialisation and shared by every mapping call.
    Storage<ObjectiveViewModel> storage = StorageFactory.getInstance().getStorage(ObjectiveViewModel.class);
    // Backs the users reached through the user property of the child and short terminal forms.
    Storage<UserViewModel> userStorage = StorageFactory.getInstance().getStorage(UserViewModel.class);
    // Shared by all four terminal groups below, so the same terminal id resolves through one
    // storage whichever DTO shape carried it.
    Storage<TerminalViewModel> terminalStorage = StorageFactory.getInstance().getStorage(TerminalViewModel.class);
    // Within this interface, only reached through the organization property of the short terminal
    // form.
    Storage<OrganizationViewModel> organizationStorage = StorageFactory.getInstance().getStorage(OrganizationViewModel.class);

    // A null DTO gives null. Otherwise the storage's instance for the id becomes the target, and
    // the returned object is that same instance with the DTO's properties copied onto it, not a
    // fresh copy.
    default ObjectiveViewModel toModel(ObjectiveChildDto dto) {
        if (dto == null) {
            return null;
        }
        // The lookup must come first: a @MappingTarget method only writes onto an existing target
        // and never creates one.
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveChildDtoToModel(model, dto);
    }

    // Same resolve-then-update sequence; the detailed form differs in mapping its creator through
    // the short terminal group.
    default ObjectiveViewModel toModel(ObjectiveDetailedDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveDetailedDtoToModel(model, dto);
    }

    // The document form's update method has no custom rules, so only properties matched by name
    // and type are copied.
    default ObjectiveViewModel toModel(ObjectiveDocumentDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveDocumentDtoToModel(model, dto);
    }

    // Like the document form, the empty form is copied with default rules only.
    default ObjectiveViewModel toModel(ObjectiveEmptyDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveEmptyDtoToModel(model, dto);
    }

    // The inspection form maps both creator and performer from the bare terminal group.
    default ObjectiveViewModel toModel(ObjectiveInspectionDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveInspectionDtoToModel(model, dto);
    }

    // Same as the inspection form: creator and performer come from the bare terminal group, and
    // documents are defaulted.
    default ObjectiveViewModel toModel(ObjectiveListDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveListDtoToModel(model, dto);
    }

    // The parent form maps only its performer through a qualifier, using the short terminal group.
    default ObjectiveViewModel toModel(ObjectiveParentDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveParentDtoToModel(model, dto);
    }

    // Creator and performer of the program form both come from the short terminal group.
    default ObjectiveViewModel toModel(ObjectiveProgramDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveProgramDtoToModel(model, dto);
    }

    // The strategy-details form uses default rules, like the document and empty forms.
    default ObjectiveViewModel toModel(ObjectiveStrategyDetailsDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveStrategyDetailsDtoToModel(model, dto);
    }

    // The strategy form is the only one whose creator, strategy and parent are built from id
    // properties.
    default ObjectiveViewModel toModel(ObjectiveStrategyDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveStrategyDtoToModel(model, dto);
    }

    // The week-plan form follows the same creator, performer and documents rules as the inspection
    // and list forms.
    default ObjectiveViewModel toModel(ObjectiveWeekPlanDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = storage.resolve(dto.getId());
        return fromObjectiveWeekPlanDtoToModel(model, dto);
    }

    // A null list yields a new empty observable list, never null, so callers can bind to the
    // result directly. Otherwise ids are collected in source order and resolved in a single
    // storage call. For DTOs with ids 5, 7 and 5, the call receives [5, 7, 5], duplicates
    // included. The generated list update then fills that list, and its elements are copied into a
    // new observable list, so each call returns a distinct list object.
    default ObservableList<ObjectiveViewModel> fromObjectiveChildDtoToModel(List<ObjectiveChildDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // An empty source still reaches the storage, with an empty id list.
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveChildDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveChildDtoToModel(list, source));
    }

    // Same batch resolve and wrap as the child list. Listeners on a previous result won't see this
    // call's list.
    default ObservableList<ObjectiveViewModel> fromObjectiveDetailedDtoToModel(List<ObjectiveDetailedDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveDetailedDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveDetailedDtoToModel(list, source));
    }

    // Same batch pattern; elements end up copied with the document form's default rules.
    default ObservableList<ObjectiveViewModel> fromObjectiveDocumentDtoToModel(List<ObjectiveDocumentDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveDocumentDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveDocumentDtoToModel(list, source));
    }

    // Same batch pattern for the empty form.
    default ObservableList<ObjectiveViewModel> fromObjectiveEmptyDtoToModel(List<ObjectiveEmptyDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveEmptyDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveEmptyDtoToModel(list, source));
    }

    // Same batch pattern for the inspection form.
    default ObservableList<ObjectiveViewModel> fromObjectiveInspectionDtoToModel(List<ObjectiveInspectionDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveInspectionDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveInspectionDtoToModel(list, source));
    }

    // Same batch pattern for the list form.
    default ObservableList<ObjectiveViewModel> fromObjectiveListDtoToModel(List<ObjectiveListDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveListDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveListDtoToModel(list, source));
    }

    // Same batch pattern for the parent form.
    default ObservableList<ObjectiveViewModel> fromObjectiveParentDtoToModel(List<ObjectiveParentDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveParentDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveParentDtoToModel(list, source));
    }

    // Same batch pattern for the program form.
    default ObservableList<ObjectiveViewModel> fromObjectiveProgramDtoToModel(List<ObjectiveProgramDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveProgramDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveProgramDtoToModel(list, source));
    }

    // Same batch pattern for the strategy-details form.
    default ObservableList<ObjectiveViewModel> fromObjectiveStrategyDetailsDtoToModel(List<ObjectiveStrategyDetailsDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveStrategyDetailsDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveStrategyDetailsDtoToModel(list, source));
    }

    // Same batch pattern for the strategy form.
    default ObservableList<ObjectiveViewModel> fromObjectiveStrategyDtoToModel(List<ObjectiveStrategyDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveStrategyDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveStrategyDtoToModel(list, source));
    }

    // Same batch pattern for the week-plan form, the last of the objective list entry points.
    default ObservableList<ObjectiveViewModel> fromObjectiveWeekPlanDtoToModel(List<ObjectiveWeekPlanDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> list = storage.resolve(source.stream().map(ObjectiveWeekPlanDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromObjectiveWeekPlanDtoToModel(list, source));
    }

    // The performer comes from the child terminal group, which also maps that terminal's user.
    // When the documents source is null, UtilityMapper.getEmptyList() is written instead of null.
    @Mappings({
            @Mapping(target = "performer", qualifiedByName = "fromTerminalObjectiveChildDtoToModelObjectiveMapper"),
            @Mapping(target = "documents", defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    ObjectiveViewModel fromObjectiveChildDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveChildDto dto);

    // The creator goes through the short terminal group, which in turn maps its user and
    // organization. Documents get the same null default as the child form.
    @Mappings({
            @Mapping(target = "creator", qualifiedByName = "fromTerminalObjectiveShortDtoToModelObjectiveMapper"),
            @Mapping(target = "documents", defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    ObjectiveViewModel fromObjectiveDetailedDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveDetailedDto dto);

    // With no qualifiers, MapStruct chooses conversions by type alone, from this interface and the
    // used mappers.
    ObjectiveViewModel fromObjectiveDocumentDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveDocumentDto dto);

    ObjectiveViewModel fromObjectiveEmptyDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveEmptyDto dto);

    // The creator and performer use the bare terminal group, which copies no nested user or
    // organization.
    @Mappings({
            @Mapping(target = "creator", qualifiedByName = "fromTerminalEmptyDtoToModelObjectiveMapper"),
            @Mapping(target = "performer", qualifiedByName = "fromTerminalEmptyDtoToModelObjectiveMapper"),
            @Mapping(target = "documents", defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    ObjectiveViewModel fromObjectiveInspectionDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveInspectionDto dto);

    // Same rules as the inspection form. Changing one without the other makes the two forms map
    // terminals differently.
    @Mappings({
            @Mapping(target = "creator", qualifiedByName = "fromTerminalEmptyDtoToModelObjectiveMapper"),
            @Mapping(target = "performer", qualifiedByName = "fromTerminalEmptyDtoToModelObjectiveMapper"),
            @Mapping(target = "documents", defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    ObjectiveViewModel fromObjectiveListDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveListDto dto);

    // Documents have no default here, so a null documents source is handled by MapStruct's default
    // behaviour rather than replaced by the empty list.
    @Mapping(target = "performer", qualifiedByName = "fromTerminalObjectiveShortDtoToModelObjectiveMapper")
    ObjectiveViewModel fromObjectiveParentDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveParentDto dto);

    // Both terminal properties use the short terminal group, which has no nested rules. Like the
    // parent form, documents get no default.
    @Mappings({
            @Mapping(target = "creator", qualifiedByName = "fromTerminalShortDtoToModelObjectiveMapper"),
            @Mapping(target = "performer", qualifiedByName = "fromTerminalShortDtoToModelObjectiveMapper")
    })
    ObjectiveViewModel fromObjectiveProgramDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveProgramDto dto);

    // Default rules only, like the document and empty forms.
    ObjectiveViewModel fromObjectiveStrategyDetailsDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveStrategyDetailsDto dto);

    // Creator, strategy and parent are built from bare id properties, so matching id-to-model
    // conversions must exist in this interface or the used mappers. The performer comes from the
    // short terminal group.
    @Mappings({
            @Mapping(target = "creator", source = "creatorId"),
            @Mapping(target = "performer", qualifiedByName = "fromTerminalShortDtoToModelObjectiveMapper"),
            @Mapping(target = "strategy", source = "strategyId"),
            @Mapping(target = "parent", source = "parentId"),
            @Mapping(target = "documents", defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    ObjectiveViewModel fromObjectiveStrategyDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveStrategyDto dto);

    // Same creator, performer and documents rules as the inspection and list forms.
    @Mappings({
            @Mapping(target = "creator", qualifiedByName = "fromTerminalEmptyDtoToModelObjectiveMapper"),
            @Mapping(target = "performer", qualifiedByName = "fromTerminalEmptyDtoToModelObjectiveMapper"),
            @Mapping(target = "documents", defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    ObjectiveViewModel fromObjectiveWeekPlanDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveWeekPlanDto dto);

    // Generated list updates fill the batch-resolved target lists. MapStruct selects each element
    // conversion by the element types. Unlike the terminal, user and organization lists below,
    // these carry no qualifier.
    List<ObjectiveViewModel> fromObjectiveChildDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveChildDto> source);

    List<ObjectiveViewModel> fromObjectiveDetailedDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveDetailedDto> source);

    List<ObjectiveViewModel> fromObjectiveDocumentDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveDocumentDto> source);

    List<ObjectiveViewModel> fromObjectiveEmptyDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveEmptyDto> source);

    List<ObjectiveViewModel> fromObjectiveInspectionDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveInspectionDto> source);

    List<ObjectiveViewModel> fromObjectiveListDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveListDto> source);

    List<ObjectiveViewModel> fromObjectiveParentDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveParentDto> source);

    List<ObjectiveViewModel> fromObjectiveProgramDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveProgramDto> source);

    List<ObjectiveViewModel> fromObjectiveStrategyDetailsDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveStrategyDetailsDto> source);

    List<ObjectiveViewModel> fromObjectiveStrategyDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveStrategyDto> source);

    // As with the other objective list updates, the element conversion is whatever method
    // MapStruct resolves for week-plan DTO to view model.
    List<ObjectiveViewModel> fromObjectiveWeekPlanDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveWeekPlanDto> source);

    // This qualifier name is shared by the four user methods. MapStruct tells them apart by
    // parameter and return types, so a qualifiedByName reference gets the single or list form to
    // match the property's type. Renaming the string means updating every qualifiedByName that
    // cites it.
    @Named("fromUserShortDtoToModelObjectiveMapper")
    default UserViewModel toModel(UserShortDto dto) {
        if (dto == null) {
            return null;
        }
        // Same resolve-then-update order as the objective forms, but against the user storage.
        UserViewModel model = userStorage.resolve(dto.getId());
        return fromUserShortDtoToModel(model, dto);
    }

    // A null list gives an empty observable list. Otherwise ids are resolved in one batch, as for
    // objectives.
    @Named("fromUserShortDtoToModelObjectiveMapper")
    default ObservableList<UserViewModel> fromUserShortDtoToModel(List<UserShortDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = userStorage.resolve(source.stream().map(UserShortDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserShortDtoToModel(list, source));
    }

    // Copies the short user DTO onto the resolved user with default rules.
    @Named("fromUserShortDtoToModelObjectiveMapper")
    UserViewModel fromUserShortDtoToModel(@MappingTarget UserViewModel target, UserShortDto dto);

    // The IterableMapping qualifier limits element conversion to this named group, so elements
    // can't fall back to unqualified methods.
    @Named("fromUserShortDtoToModelObjectiveMapper")
    @IterableMapping(qualifiedByName = "fromUserShortDtoToModelObjectiveMapper")
    List<UserViewModel> fromUserShortDtoToModel(@MappingTarget List<UserViewModel> target, List<UserShortDto> source);

    // Qualifier group for the child terminal form, reached from the child objective form's
    // performer.
    @Named("fromTerminalObjectiveChildDtoToModelObjectiveMapper")
    default TerminalViewModel fromTerminalObjectiveChildDtoToModel(TerminalObjectiveChildDto dto) {
        if (dto == null) {
            return null;
        }
        // Resolves through the shared terminal storage, so this terminal is the same instance
        // other groups return for its id.
        TerminalViewModel model = terminalStorage.resolve(dto.getId());
        return fromTerminalObjectiveChildDtoToModel(model, dto);
    }

    // List form of the child terminal group, with the same null-to-empty and batch-resolve
    // behaviour.
    @Named("fromTerminalObjectiveChildDtoToModelObjectiveMapper")
    default ObservableList<TerminalViewModel> fromTerminalObjectiveChildDtoToModel(List<TerminalObjectiveChildDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = terminalStorage.resolve(source.stream().map(TerminalObjectiveChildDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromTerminalObjectiveChildDtoToModel(list, source));
    }

    // The nested user goes through the user group, so mapping this terminal also updates the user
    // storage's instance for that user's id.
    @Named("fromTerminalObjectiveChildDtoToModelObjectiveMapper")
    @Mapping(target = "user", qualifiedByName = "fromUserShortDtoToModelObjectiveMapper")
    TerminalViewModel fromTerminalObjectiveChildDtoToModel(@MappingTarget TerminalViewModel target, TerminalObjectiveChildDto dto);

    // Element conversion is restricted to the child terminal group.
    @Named("fromTerminalObjectiveChildDtoToModelObjectiveMapper")
    @IterableMapping(qualifiedByName = "fromTerminalObjectiveChildDtoToModelObjectiveMapper")
    List<TerminalViewModel> fromTerminalObjectiveChildDtoToModel(@MappingTarget List<TerminalViewModel> target, List<TerminalObjectiveChildDto> source);

    // Qualifier group for the short terminal form, reached from the detailed objective's creator
    // and the parent objective's performer.
    @Named("fromTerminalObjectiveShortDtoToModelObjectiveMapper")
    default TerminalViewModel fromTerminalObjectiveShortDtoToModel(TerminalObjectiveShortDto dto) {
        if (dto == null) {
            return null;
        }
        TerminalViewModel model = terminalStorage.resolve(dto.getId());
        return fromTerminalObjectiveShortDtoToModel(model, dto);
    }

    // List form of the short terminal group; a null source gives an empty observable list.
    @Named("fromTerminalObjectiveShortDtoToModelObjectiveMapper")
    default ObservableList<TerminalViewModel> fromTerminalObjectiveShortDtoToModel(List<TerminalObjectiveShortDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = terminalStorage.resolve(source.stream().map(TerminalObjectiveShortDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromTerminalObjectiveShortDtoToModel(list, source));
    }

    // The only terminal group that maps both a user and an organization, each through its own
    // named group.
    @Named("fromTerminalObjectiveShortDtoToModelObjectiveMapper")
    @Mappings({
            @Mapping(target = "user", qualifiedByName = "fromUserShortDtoToModelObjectiveMapper"),
            @Mapping(target = "organization", qualifiedByName = "fromOrganizationShortDtoToModelObjectiveMapper")
    })
    TerminalViewModel fromTerminalObjectiveShortDtoToModel(@MappingTarget TerminalViewModel target, TerminalObjectiveShortDto dto);

    // Element conversion stays within the short terminal group.
    @Named("fromTerminalObjectiveShortDtoToModelObjectiveMapper")
    @IterableMapping(qualifiedByName = "fromTerminalObjectiveShortDtoToModelObjectiveMapper")
    List<TerminalViewModel> fromTerminalObjectiveShortDtoToModel(@MappingTarget List<TerminalViewModel> target, List<TerminalObjectiveShortDto> source);

    // Qualifier group for the bare terminal form, used by the inspection, list and week-plan
    // objectives for creator and performer.
    @Named("fromTerminalEmptyDtoToModelObjectiveMapper")
    default TerminalViewModel fromTerminalEmptyDtoToModel(TerminalEmptyDto dto) {
        if (dto == null) {
            return null;
        }
        TerminalViewModel model = terminalStorage.resolve(dto.getId());
        return fromTerminalEmptyDtoToModel(model, dto);
    }

    // List form of the bare terminal group, with the same batch resolve.
    @Named("fromTerminalEmptyDtoToModelObjectiveMapper")
    default ObservableList<TerminalViewModel> fromTerminalEmptyDtoToModel(List<TerminalEmptyDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = terminalStorage.resolve(source.stream().map(TerminalEmptyDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromTerminalEmptyDtoToModel(list, source));
    }

    // No nested rules, so only the terminal's own matching properties are copied.
    @Named("fromTerminalEmptyDtoToModelObjectiveMapper")
    TerminalViewModel fromTerminalEmptyDtoToModel(@MappingTarget TerminalViewModel target, TerminalEmptyDto dto);

    // Element conversion stays within the bare terminal group.
    @Named("fromTerminalEmptyDtoToModelObjectiveMapper")
    @IterableMapping(qualifiedByName = "fromTerminalEmptyDtoToModelObjectiveMapper")
    List<TerminalViewModel> fromTerminalEmptyDtoToModel(@MappingTarget List<TerminalViewModel> target, List<TerminalEmptyDto> source);

    // Qualifier group for the TerminalShortDto form, used by the program and strategy objectives.
    @Named("fromTerminalShortDtoToModelObjectiveMapper")
    default TerminalViewModel fromTerminalShortDtoToModel(TerminalShortDto dto) {
        if (dto == null) {
            return null;
        }
        TerminalViewModel model = terminalStorage.resolve(dto.getId());
        return fromTerminalShortDtoToModel(model, dto);
    }

    // List form of the TerminalShortDto group.
    @Named("fromTerminalShortDtoToModelObjectiveMapper")
    default ObservableList<TerminalViewModel> fromTerminalShortDtoToModel(List<TerminalShortDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> list = terminalStorage.resolve(source.stream().map(TerminalShortDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromTerminalShortDtoToModel(list, source));
    }

    // Default rules only; a user or organization on this DTO is not routed through the named
    // groups.
    @Named("fromTerminalShortDtoToModelObjectiveMapper")
    TerminalViewModel fromTerminalShortDtoToModel(@MappingTarget TerminalViewModel target, TerminalShortDto dto);

    // Element conversion stays within the TerminalShortDto group.
    @Named("fromTerminalShortDtoToModelObjectiveMapper")
    @IterableMapping(qualifiedByName = "fromTerminalShortDtoToModelObjectiveMapper")
    List<TerminalViewModel> fromTerminalShortDtoToModel(@MappingTarget List<TerminalViewModel> target, List<TerminalShortDto> source);

    // Resolves an organization from its storage and copies the short DTO onto it; a null DTO gives
    // null.
    @Named("fromOrganizationShortDtoToModelObjectiveMapper")
    default OrganizationViewModel fromOrganizationShortDtoToModel(OrganizationShortDto dto) {
        if (dto == null) {
            return null;
        }
        OrganizationViewModel model = organizationStorage.resolve(dto.getId());
        return fromOrganizationShortDtoToModel(model, dto);
    }

    // A null list gives an empty observable list; otherwise ids are batch-resolved from the
    // organization storage.
    @Named("fromOrganizationShortDtoToModelObjectiveMapper")
    default ObservableList<OrganizationViewModel> fromOrganizationShortDtoToModel(List<OrganizationShortDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<OrganizationViewModel> list = organizationStorage.resolve(source.stream().map(OrganizationShortDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromOrganizationShortDtoToModel(list, source));
    }

    // Default-rule copy onto the resolved organization.
    @Named("fromOrganizationShortDtoToModelObjectiveMapper")
    OrganizationViewModel fromOrganizationShortDtoToModel(@MappingTarget OrganizationViewModel target, OrganizationShortDto dto);

    // Element conversion is limited to the organization group, closing the chain that starts at
    // the short terminal form.
    @Named("fromOrganizationShortDtoToModelObjectiveMapper")
    @IterableMapping(qualifiedByName = "fromOrganizationShortDtoToModelObjectiveMapper")
    List<OrganizationViewModel> fromOrganizationShortDtoToModel(@MappingTarget List<OrganizationViewModel> target, List<OrganizationShortDto> source);
}
