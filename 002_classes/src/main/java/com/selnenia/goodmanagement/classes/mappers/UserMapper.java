/*
 * Turns user DTOs of many shapes, and the short terminal DTOs nested in user details, into
 * UserViewModel and TerminalViewModel objects taken from shared storages rather than built fresh.
 * Each single-DTO entry point looks the model up in storage by the DTO's id, then hands it with
 * the DTO to a MapStruct-generated update method that writes the DTO's properties into it. The
 * list entry points do the same for a whole list: they collect the ids, resolve them in one
 * storage call, let the generated list update method fill the result and wrap it in a JavaFX
 * ObservableList. Null input gives null for a single DTO and an empty ObservableList for a list.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserContactDto;
import com.selnenia.goodmanagement.api.dto.user.UserDetailsDto;
import com.selnenia.goodmanagement.api.dto.user.UserDirectiveDto;
import com.selnenia.goodmanagement.api.dto.user.UserDocumentDto;
import com.selnenia.goodmanagement.api.dto.user.UserEmptyDto;
import com.selnenia.goodmanagement.api.dto.user.UserMailingDto;
import com.selnenia.goodmanagement.api.dto.user.UserOrganizationDto;
import com.selnenia.goodmanagement.api.dto.user.UserPublicDto;
import com.selnenia.goodmanagement.api.dto.user.UserSchemaDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortWithAvatarDto;
import com.selnenia.goodmanagement.api.dto.user.UserTerminalChildDto;
import com.selnenia.goodmanagement.api.dto.user.UserWeekPlanDto;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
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
 * MapStruct generates the implementation at build time. View-model properties that a DTO does not
 * supply are ignored silently, while DTO properties with no target only raise build warnings.
 * Conversions not declared here can be looked up in the three listed mappers.
 */
@Mapper(
        uses = {
                BasicMapper.class, ContactMapper.class,
                OrganizationMapper.class
        },
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN
)
public interface UserMapper {

    // Holds the generated implementation loaded by MapStruct's factory; callers go through this
    // field because an interface cannot be instantiated itself.
    UserMapper INSTANCE = Mappers.getMapper(UserMapper.class);
    // Interface fields are implicitly public static final, so this storage is fetched once, when
    // the interface is first initialized, and every mapping call shares it.
    Storage<UserViewModel> storage = StorageFactory.getInstance().getStorage(UserViewModel.class);
    // Separate storage used only by the terminal methods at the end, so terminals nested in user
    // details are looked up by id the same way users are.
    Storage<TerminalViewModel> terminalStorage = StorageFactory.getInstance().getStorage(TerminalViewModel.class);

    // toModel

    default UserViewModel toModel(UserContactDto dto) {
        // A null DTO returns null before its id is read, so storage is never consulted for it.
        if (dto == null) { return null; }
        // The model updated and returned is the one storage gives for this id, not an object built
        // by the mapper; every toModel overload below follows this pattern.
        UserViewModel model = storage.resolve(dto.getId());
        // The generated update method copies the DTO's mapped properties onto the resolved model
        // and returns that same model.
        return fromUserContactDtoToModel(model, dto);
    }
    // Details DTOs go through the only update method with defaults for contacts and terminals, so
    // those two properties get special handling on this path.
    default UserViewModel toModel(UserDetailsDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserDetailsDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserDirectiveDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserDirectiveDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserDocumentDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserDocumentDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserEmptyDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserEmptyDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserMailingDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserMailingDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserOrganizationDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserOrganizationDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserPublicDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserPublicDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserSchemaDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserSchemaDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserShortDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserShortDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserShortWithAvatarDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserShortWithAvatarDtoToModel(model, dto);
    }
    default UserViewModel toModel(UserTerminalChildDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserTerminalChildDtoToModel(model, dto);
    }
    // Like every overload above, this returns null only for a null DTO; otherwise it returns the
    // stored model after the update.
    default UserViewModel toModel(UserWeekPlanDto dto) {
        if (dto == null) { return null; }
        UserViewModel model = storage.resolve(dto.getId());
        return fromUserWeekPlanDtoToModel(model, dto);
    }

    // fromUserXxxDtoToModel

    default ObservableList<UserViewModel> fromUserContactDtoToModel(List<UserContactDto> source) {
        // Unlike the single-DTO methods, a null list yields a new empty ObservableList, so callers
        // can iterate or bind the result without a null check.
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // Ids are gathered in source order and resolved in a single storage call. For DTOs with
        // ids 5 and 9, storage is asked for [5, 9]. Collectors.toList keeps null ids, so a DTO
        // without an id is passed through as it stands.
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserContactDto::getId).collect(Collectors.toList()));
        // The resolved list is the target of the generated list update method, and that method's
        // result is copied into a new ObservableList rather than returned directly.
        return FXCollections.observableArrayList(fromUserContactDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserDetailsDtoToModel(List<UserDetailsDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserDetailsDto::getId).collect(Collectors.toList()));
        // Same steps as the contact list method, applied to details DTOs.
        return FXCollections.observableArrayList(fromUserDetailsDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserDirectiveDtoToModel(List<UserDirectiveDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserDirectiveDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserDirectiveDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserDocumentDtoToModel(List<UserDocumentDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserDocumentDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserDocumentDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserEmptyDtoToModel(List<UserEmptyDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserEmptyDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserEmptyDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserMailingDtoToModel(List<UserMailingDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserMailingDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserMailingDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserOrganizationDtoToModel(List<UserOrganizationDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserOrganizationDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserOrganizationDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserPublicDtoToModel(List<UserPublicDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserPublicDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserPublicDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserSchemaDtoToModel(List<UserSchemaDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserSchemaDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserSchemaDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserShortDtoToModel(List<UserShortDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserShortDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserShortDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserShortWithAvatarDtoToModel(List<UserShortWithAvatarDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserShortWithAvatarDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserShortWithAvatarDtoToModel(list, source));
    }
    default ObservableList<UserViewModel> fromUserTerminalChildDtoToModel(List<UserTerminalChildDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserTerminalChildDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserTerminalChildDtoToModel(list, source));
    }
    // Week-plan lists follow the same steps; their DTOs match an update method with no explicit
    // property mappings.
    default ObservableList<UserViewModel> fromUserWeekPlanDtoToModel(List<UserWeekPlanDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<UserViewModel> list = storage.resolve(source.stream()
                .map(UserWeekPlanDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(fromUserWeekPlanDtoToModel(list, source));
    }


    // Fills the model's organization from the DTO's organizationId, using a conversion found in
    // this mapper or its used mappers for that id type. The directive, mailing, public, schema and
    // terminal-child update methods repeat this mapping.
    @Mapping(target = "organization", source = "organizationId")
    UserViewModel fromUserContactDtoToModel(@MappingTarget UserViewModel model, UserContactDto dto);
    // When the details DTO's contacts or terminals are null, the default expression supplies the
    // value from UtilityMapper.getEmptyList() instead. The terminals are converted only through
    // methods carrying the named qualifier at the end of the interface.
    @Mappings({
            @Mapping(target = "contacts", defaultExpression = "java(UtilityMapper.getEmptyList())"),
            @Mapping(target = "terminals", qualifiedByName = "fromTerminalShortDtoToModelUserMapper",
                    defaultExpression = "java(UtilityMapper.getEmptyList())")
    })
    UserViewModel fromUserDetailsDtoToModel(@MappingTarget UserViewModel model, UserDetailsDto dto);

    @Mapping(target = "organization", source = "organizationId")
    UserViewModel fromUserDirectiveDtoToModel(@MappingTarget UserViewModel model, UserDirectiveDto dto);
    // The document, empty, organization, short, short-with-avatar and week-plan update methods
    // declare no mappings, so only properties whose names match between DTO and model are copied.
    UserViewModel fromUserDocumentDtoToModel(@MappingTarget UserViewModel model, UserDocumentDto dto);
    UserViewModel fromUserEmptyDtoToModel(@MappingTarget UserViewModel model, UserEmptyDto dto);
    @Mapping(target = "organization", source = "organizationId")
    UserViewModel fromUserMailingDtoToModel(@MappingTarget UserViewModel model, UserMailingDto dto);
    UserViewModel fromUserOrganizationDtoToModel(@MappingTarget UserViewModel model, UserOrganizationDto dto);
    @Mapping(target = "organization", source = "organizationId")
    UserViewModel fromUserPublicDtoToModel(@MappingTarget UserViewModel model, UserPublicDto dto);
    @Mapping(target = "organization", source = "organizationId")
    UserViewModel fromUserSchemaDtoToModel(@MappingTarget UserViewModel model, UserSchemaDto dto);
    UserViewModel fromUserShortDtoToModel(@MappingTarget UserViewModel model, UserShortDto dto);
    UserViewModel fromUserShortWithAvatarDtoToModel(@MappingTarget UserViewModel model, UserShortWithAvatarDto dto);
    @Mapping(target = "organization", source = "organizationId")
    UserViewModel fromUserTerminalChildDtoToModel(@MappingTarget UserViewModel model, UserTerminalChildDto dto);
    UserViewModel fromUserWeekPlanDtoToModel(@MappingTarget UserViewModel model, UserWeekPlanDto dto);

    // The list entry points above call these after resolving the DTOs' ids. MapStruct generates
    // the loop and chooses the element conversion by matching each DTO type to a UserViewModel
    // result.
    List<UserViewModel> fromUserContactDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                  List<UserContactDto> source);
    List<UserViewModel> fromUserDetailsDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                  List<UserDetailsDto> source);
    List<UserViewModel> fromUserDirectiveDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                    List<UserDirectiveDto> source);
    List<UserViewModel> fromUserDocumentDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                   List<UserDocumentDto> source);
    List<UserViewModel> fromUserEmptyDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                List<UserEmptyDto> source);
    List<UserViewModel> fromUserMailingDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                  List<UserMailingDto> source);
    List<UserViewModel> fromUserOrganizationDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                       List<UserOrganizationDto> source);
    List<UserViewModel> fromUserPublicDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                 List<UserPublicDto> source);
    List<UserViewModel> fromUserSchemaDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                 List<UserSchemaDto> source);
    List<UserViewModel> fromUserShortDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                List<UserShortDto> source);
    List<UserViewModel> fromUserShortWithAvatarDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                          List<UserShortWithAvatarDto> source);
    List<UserViewModel> fromUserTerminalChildDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                        List<UserTerminalChildDto> source);
    List<UserViewModel> fromUserWeekPlanDtoToModel(@MappingTarget List<UserViewModel> targets,
                                                   List<UserWeekPlanDto> source);

    // The qualifier is on all four terminal methods. MapStruct uses @Named methods only where a
    // mapping asks for that name, so unqualified conversions elsewhere will not select them.
    @Named("fromTerminalShortDtoToModelUserMapper")
    default TerminalViewModel fromTerminalShortDtoToModel(TerminalShortDto dto) {
        // Follows the same null rule as the user toModel methods: a null DTO returns null.
        if (dto == null) { return null; }
        // Terminals are resolved from the terminal storage, not the user storage, and the returned
        // model is then written by the named update method below.
        TerminalViewModel model = terminalStorage.resolve(dto.getId());
        return fromTerminalShortDtoToModel(model, dto);
    }
    @Named("fromTerminalShortDtoToModelUserMapper")
    default ObservableList<TerminalViewModel> fromTerminalShortDtoToModel(List<TerminalShortDto> source) {
        // A null terminal list becomes a new empty ObservableList, matching the user list methods.
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        // Collects the terminal ids in source order for a single lookup; three terminals with ids
        // 1, 2 and 3 produce one resolve call with [1, 2, 3].
        List<TerminalViewModel> list = terminalStorage.resolve(source.stream()
                .map(TerminalShortDto::getId).collect(Collectors.toList()));
        // Copies the updated terminal list into a new ObservableList, as the user list methods do.
        return FXCollections.observableArrayList(fromTerminalShortDtoToModel(list, source));
    }
    // Generated write of a short terminal DTO onto an existing TerminalViewModel. The default
    // single-terminal method above calls it after the storage lookup.
    @Named("fromTerminalShortDtoToModelUserMapper")
    TerminalViewModel fromTerminalShortDtoToModel(@MappingTarget TerminalViewModel model, TerminalShortDto dto);
    // @IterableMapping limits the element conversion to methods with the same name. Of those
    // shown, only the default single-DTO method takes one TerminalShortDto and returns a
    // TerminalViewModel, so each element is also resolved from terminal storage.
    @Named("fromTerminalShortDtoToModelUserMapper")
    @IterableMapping(qualifiedByName = "fromTerminalShortDtoToModelUserMapper")
    List<TerminalViewModel> fromTerminalShortDtoToModel(@MappingTarget List<TerminalViewModel> targets,
                                                        List<TerminalShortDto> source);
}
