/*
 * Declares how directive DTOs of four shapes (employee, full, preview, version) and their nested
 * organization, terminal and policy-collection DTOs become view models. DirectiveMapperImpl
 * supplies the bodies of the abstract methods. Each single-item default method asks a storage for
 * the model with the DTO's id, then overwrites that model's fields through the matching
 * @MappingTarget method. Each list default method resolves all ids in one storage call and hands
 * that list to the list overload. The overload clears the list, refills it item by item through
 * the single-item defaults, and the result is copied into a new ObservableList.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.directive.DirectiveEmployeeDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveFullDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectivePreviewDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveVersionDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDirectiveDto;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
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

/** MapStruct-интерфейс для преобразования DirectiveDto в DirectiveViewModel.
 * Реализация будет создана плагином как {@literal {ИмяИнтерфейса}Impl} */
@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE, // отсутствие поля в dto или
        unmappedSourcePolicy = ReportingPolicy.WARN,   // в Model не значит, что нужно создавать error
        uses = {BasicMapper.class, DistributionMapper.class, UserMapper.class, PermissionsMapper.class,
                HoldingPermissionsMapper.class, UtilityMapper.class}
)
public interface DirectiveMapper {

    // Interface fields are implicitly public static final, so all five are created once, when the
    // interface is initialized, and are shared by every caller. Mappers.getMapper loads the class
    // named after the interface plus Impl, here DirectiveMapperImpl.
    DirectiveMapper INSTANCE = Mappers.getMapper(DirectiveMapper.class);
    // Every directive toModel overload and every directive list method resolves its target here
    // before any field is copied.
    Storage<DirectiveViewModel> storage = StorageFactory.getInstance().getStorage(DirectiveViewModel.class);
    // Only the single-item and list default methods use these storages. A directive's nested
    // creator, organization and series are filled through the @MappingTarget overloads instead, so
    // they are not looked up here.
    Storage<OrganizationViewModel> organizationStorage = StorageFactory.getInstance().getStorage(OrganizationViewModel.class);
    Storage<TerminalViewModel> terminalStorage = StorageFactory.getInstance().getStorage(TerminalViewModel.class);
    Storage<OrgpolicyCollectionViewModel> policyCollectionStorage = StorageFactory.getInstance().getStorage(OrgpolicyCollectionViewModel.class);

    // Null input maps to null. Otherwise the object storage.resolve returns for the id gets id,
    // number, title, type, from and read, and that same object is returned.
    default DirectiveViewModel toModel(DirectiveEmployeeDto dirEmp) {
        if (dirEmp == null)
            return null;
        DirectiveViewModel model = storage.resolve(dirEmp.getId());
        return fromDirectiveEmployeeDtoToModel(model, dirEmp);
    }

    // Same resolve-then-fill path as above. The full DTO also copies original, body, versions and
    // the nested creator, organization and series.
    default DirectiveViewModel toModel(DirectiveFullDto dirFull) {
        if (dirFull == null)
            return null;
        DirectiveViewModel model = storage.resolve(dirFull.getId());
        return fromDirectiveFullDtoToModel(model, dirFull);
    }

    // Preview DTOs fill the same fields as full ones, except original, body and versions.
    default DirectiveViewModel toModel(DirectivePreviewDto dirPre) {
        if (dirPre == null)
            return null;
        DirectiveViewModel model = storage.resolve(dirPre.getId());
        return fromDirectivePreviewDtoToModel(model, dirPre);
    }

    // Version DTOs fill only scalar fields: no distribution code, no nested objects and no
    // versions.
    default DirectiveViewModel toModel(DirectiveVersionDto dirVer) {
        if (dirVer == null)
            return null;
        DirectiveViewModel model = storage.resolve(dirVer.getId());
        return fromDirectiveVersionDtoToModel(model, dirVer);
    }

    // A null list gives a new empty ObservableList rather than null. The list storage.resolve
    // returns must be modifiable, because the list overload clears it. The result follows DTO
    // order: DTOs with ids 5 then 3 yield the models for 5 then 3, and a null DTO in the list
    // becomes a null entry.
    default ObservableList<DirectiveViewModel> fromDirectiveEmployeeDtoToModel(List<DirectiveEmployeeDto> val) {
        if (val == null)
            return FXCollections.observableArrayList();
        List<DirectiveViewModel> list = storage.resolve(
                val.stream().map(DirectiveEmployeeDto::getId).collect(Collectors.toList())
        );
        // The copy into a fresh ObservableList means the caller never receives the list object
        // that storage.resolve produced.
        return FXCollections.observableArrayList(fromDirectiveEmployeeDtoToModel(list, val));
    }

    default ObservableList<DirectiveViewModel> fromDirectiveFullDtoToModel(List<DirectiveFullDto> val) {
        if (val == null)
            return FXCollections.observableArrayList();
        List<DirectiveViewModel> list = storage.resolve(
                val.stream().map(DirectiveFullDto::getId).collect(Collectors.toList())
        );
        return FXCollections.observableArrayList(fromDirectiveFullDtoToModel(list, val));
    }

    default ObservableList<DirectiveViewModel> fromDirectivePreviewDtoToModel(List<DirectivePreviewDto> val) {
        if (val == null)
            return FXCollections.observableArrayList();
        List<DirectiveViewModel> list = storage.resolve(
                val.stream().map(DirectivePreviewDto::getId).collect(Collectors.toList())
        );
        return FXCollections.observableArrayList(fromDirectivePreviewDtoToModel(list, val));
    }

    // The full mapping uses this method for the versions field. Because it returns an empty list
    // for null, a full DTO without versions empties the model's versions.
    default ObservableList<DirectiveViewModel> fromDirectiveVersionDtoToModel(List<DirectiveVersionDto> val) {
        if (val == null)
            return FXCollections.observableArrayList();
        List<DirectiveViewModel> list = storage.resolve(
                val.stream().map(DirectiveVersionDto::getId).collect(Collectors.toList())
        );
        return FXCollections.observableArrayList(fromDirectiveVersionDtoToModel(list, val));
    }

    // PREVIEW ***************************************************************************************
    @Mappings({
        // codeId does not match the name distributionCode, so it is mapped explicitly; the impl
        // converts it with BasicMapper.toDistributionCodeModel. The three qualified names select
        // the @Named methods below. The impl fills an existing nested model in place, creates one
        // when missing, and sets the field to null when the DTO's nested value is null.
        @Mapping(target = "distributionCode", source = "codeId"),
        @Mapping(target = "creator", qualifiedByName = "fromTerminalDirectiveDtoToModelDirectiveMapper"),
        @Mapping(target = "organization", qualifiedByName = "fromOrganizationShortDtoToModelDirectiveMapper"),
        @Mapping(target = "series", qualifiedByName = "fromOrgpolicyCollectionDtoToModelDirectiveMapper"),
    })
    DirectiveViewModel fromDirectivePreviewDtoToModel(@MappingTarget DirectiveViewModel model, DirectivePreviewDto dir);

    // FULL ******************************************************************************************
    @Mappings({
        // Adds original from originalId, converted with BasicMapper.toDirectiveModel. The
        // remaining mappings match the preview, and body and versions are copied because their
        // names match.
        @Mapping(target = "original", source = "originalId"),
        @Mapping(target = "distributionCode", source = "codeId"),
        @Mapping(target = "creator", qualifiedByName = "fromTerminalDirectiveDtoToModelDirectiveMapper"),
        @Mapping(target = "organization", qualifiedByName = "fromOrganizationShortDtoToModelDirectiveMapper"),
        @Mapping(target = "series", qualifiedByName = "fromOrgpolicyCollectionDtoToModelDirectiveMapper"),
    })
    DirectiveViewModel fromDirectiveFullDtoToModel(@MappingTarget DirectiveViewModel model, DirectiveFullDto dir);

    // VERSION **************************************************************************************
    DirectiveViewModel fromDirectiveVersionDtoToModel(@MappingTarget DirectiveViewModel model, DirectiveVersionDto dir);

    // EMPLOYEE **************************************************************************************

    DirectiveViewModel fromDirectiveEmployeeDtoToModel(@MappingTarget DirectiveViewModel model, DirectiveEmployeeDto dir);


    // These list overloads need a non-null target whenever the source is non-null. They clear the
    // target and add one toModel result per DTO, so each element is resolved from storage by its
    // own id.
    List<DirectiveViewModel> fromDirectiveEmployeeDtoToModel(@MappingTarget List<DirectiveViewModel> model, List<DirectiveEmployeeDto> dir);

    List<DirectiveViewModel> fromDirectiveFullDtoToModel(@MappingTarget List<DirectiveViewModel> model, List<DirectiveFullDto> dir);

    List<DirectiveViewModel> fromDirectivePreviewDtoToModel(@MappingTarget List<DirectiveViewModel> model, List<DirectivePreviewDto> dir);

    List<DirectiveViewModel> fromDirectiveVersionDtoToModel(@MappingTarget List<DirectiveViewModel> model, List<DirectiveVersionDto> dir);

    // ***************************************************************************************
    // OrganizationShortDto -> OrganizationViewModel
    @Named("fromOrganizationShortDtoToModelDirectiveMapper")
    default OrganizationViewModel fromOrganizationShortDtoToModel(OrganizationShortDto dto) {
        // Null maps to null. A non-null DTO updates the organization model resolved for its id,
        // setting only id and name.
        if (dto == null)
            return null;
        OrganizationViewModel model = organizationStorage.resolve(dto.getId());
        return fromOrganizationShortDtoToModel(model, dto);
    }

    // Null gives an empty ObservableList. Otherwise the resolved list is refilled through the
    // single-item method above, in DTO order.
    @Named("fromOrganizationShortDtoToModelDirectiveMapper")
    default ObservableList<OrganizationViewModel> fromOrganizationShortDtoToModel(List<OrganizationShortDto> val) {
        if (val == null)
            return FXCollections.observableArrayList();
        List<OrganizationViewModel> list = organizationStorage.resolve(
                val.stream().map(OrganizationShortDto::getId).collect(Collectors.toList())
        );
        return FXCollections.observableArrayList(fromOrganizationShortDtoToModel(list, val));
    }

    // Fills id and name on the given model. The impl uses this overload to update a directive's
    // organization in place.
    @Named("fromOrganizationShortDtoToModelDirectiveMapper")
    OrganizationViewModel fromOrganizationShortDtoToModel(@MappingTarget OrganizationViewModel model, OrganizationShortDto dir);

    // @IterableMapping applies the same qualifier to the elements, so each element is mapped by
    // the named single-item method.
    @Named("fromOrganizationShortDtoToModelDirectiveMapper")
    @IterableMapping(qualifiedByName = "fromOrganizationShortDtoToModelDirectiveMapper")
    List<OrganizationViewModel> fromOrganizationShortDtoToModel(@MappingTarget List<OrganizationViewModel> model, List<OrganizationShortDto> dir);

    // ***************************************************************************************
    // TerminalDirectiveDto -> TerminalViewModel
    @Named("fromTerminalDirectiveDtoToModelDirectiveMapper")
    default TerminalViewModel fromTerminalDirectiveDtoToModel(TerminalDirectiveDto dto) {
        // Null maps to null. The resolved terminal gets id and name, plus a user that the impl
        // maps through UserMapper.fromUserDirectiveDtoToModel into the existing UserViewModel or a
        // new one.
        if (dto == null)
            return null;
        TerminalViewModel model = terminalStorage.resolve(dto.getId());
        return fromTerminalDirectiveDtoToModel(model, dto);
    }

    @Named("fromTerminalDirectiveDtoToModelDirectiveMapper")
    default ObservableList<TerminalViewModel> fromTerminalDirectiveDtoToModel(List<TerminalDirectiveDto> val) {
        if (val == null)
            return FXCollections.observableArrayList();
        List<TerminalViewModel> list = terminalStorage.resolve(
                val.stream().map(TerminalDirectiveDto::getId).collect(Collectors.toList())
        );
        return FXCollections.observableArrayList(fromTerminalDirectiveDtoToModel(list, val));
    }

    // The impl updates a directive's creator in place through this overload.
    @Named("fromTerminalDirectiveDtoToModelDirectiveMapper")
    TerminalViewModel fromTerminalDirectiveDtoToModel(@MappingTarget TerminalViewModel model, TerminalDirectiveDto dir);

    @Named("fromTerminalDirectiveDtoToModelDirectiveMapper")
    @IterableMapping(qualifiedByName = "fromTerminalDirectiveDtoToModelDirectiveMapper")
    List<TerminalViewModel> fromTerminalDirectiveDtoToModel(@MappingTarget List<TerminalViewModel> model, List<TerminalDirectiveDto> dir);

    // ***************************************************************************************
    // OrgpolicyCollectionDto -> OrgpolicyCollectionViewModel
    @Named("fromOrgpolicyCollectionDtoToModelDirectiveMapper")
    default OrgpolicyCollectionViewModel toModel(OrgpolicyCollectionDto dto) {
        // Named toModel, unlike its siblings, but it carries the policy-collection qualifier, and
        // the impl's list overload calls it for each element. It fills id, name and type on the
        // model resolved for the DTO's id.
        if (dto == null)
            return null;
        OrgpolicyCollectionViewModel model = policyCollectionStorage.resolve(dto.getId());
        return fromOrgpolicyCollectionDtoToModel(model, dto);
    }

    @Named("fromOrgpolicyCollectionDtoToModelDirectiveMapper")
    default ObservableList<OrgpolicyCollectionViewModel> fromOrgpolicyCollectionDtoToModel(List<OrgpolicyCollectionDto> val) {
        if (val == null)
            return FXCollections.observableArrayList();
        List<OrgpolicyCollectionViewModel> list = policyCollectionStorage.resolve(
                val.stream().map(OrgpolicyCollectionDto::getId).collect(Collectors.toList())
        );
        return FXCollections.observableArrayList(fromOrgpolicyCollectionDtoToModel(list, val));
    }

    // Used in place for a directive's series field; copies id, name and type.
    @Named("fromOrgpolicyCollectionDtoToModelDirectiveMapper")
    OrgpolicyCollectionViewModel fromOrgpolicyCollectionDtoToModel(@MappingTarget OrgpolicyCollectionViewModel model, OrgpolicyCollectionDto dir);

    // The qualifier on elements routes each one through toModel above, so every element is
    // resolved from policyCollectionStorage.
    @Named("fromOrgpolicyCollectionDtoToModelDirectiveMapper")
    @IterableMapping(qualifiedByName = "fromOrgpolicyCollectionDtoToModelDirectiveMapper")
    List<OrgpolicyCollectionViewModel> fromOrgpolicyCollectionDtoToModel(@MappingTarget List<OrgpolicyCollectionViewModel> model, List<OrgpolicyCollectionDto> dir);

}
