/*
 * Declares conversions from org-scheme template DTOs, full and short, to JavaFX view models. Each
 * toModel overload takes the view model that the shared storage returns for the DTO's id and
 * writes the DTO's fields onto it. The list helpers resolve all ids up front, pass that list as
 * the @MappingTarget, and wrap the result in an ObservableList. Full DTOs also carry the schema,
 * which is converted through TerminalMapper.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateShortDto;
import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.storage.Storage;
import com.selnenia.goodmanagement.classes.storage.StorageFactory;

import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE, unmappedSourcePolicy = ReportingPolicy.WARN,
        uses = TerminalMapper.class)
public interface OrgschemeTemplateMapper {

  OrgschemeTemplateMapper INSTANCE = Mappers.getMapper(OrgschemeTemplateMapper.class);

  /**
   * Fetched once when the interface initializes and shared by all default methods of this mapper.
   */
  Storage<OrgschemeTemplateViewModel> storage = StorageFactory.getInstance().getStorage(OrgschemeTemplateViewModel.class);

   /**
    * Target is updated in place and must be non-null; a null source returns it unchanged.
    */
   OrgschemeTemplateViewModel fromOrgschemeTemplateDtoToModel(
          @MappingTarget OrgschemeTemplateViewModel target,
          OrgschemeTemplateDto source
  );

   default OrgschemeTemplateViewModel toModel(OrgschemeTemplateDto source) {
    if (source == null) return null;
    OrgschemeTemplateViewModel target = storage.resolve(source.getId());
    return fromOrgschemeTemplateDtoToModel(target, source);
  }

  default OrgschemeTemplateViewModel toModel (OrgschemeTemplateShortDto source) {
    if (source == null) return null;
    OrgschemeTemplateViewModel target = storage.resolve(source.getId());
    // Short DTOs set only the id and the name, so a stored template keeps its schema from an
    // earlier full mapping.
    return fromOrgschemeTemplateShortDtoToModel(target, source);
  }

  OrgschemeTemplateViewModel fromOrgschemeTemplateShortDtoToModel(
          @MappingTarget OrgschemeTemplateViewModel target,
          OrgschemeTemplateShortDto source
  );

  List<OrgschemeTemplateViewModel> fromOrgschemeTemplateDtoToModel(
          @MappingTarget List<OrgschemeTemplateViewModel> target,
          List<OrgschemeTemplateDto> source
  );

  default ObservableList<OrgschemeTemplateViewModel> fromOrgschemeTemplateDtoToModel(List<OrgschemeTemplateDto> source) {
    // A null source gives a new empty observable list, not null.
    if (source == null)
      return FXCollections.observableArrayList();

    // Each element must be non-null for getId. The resolved list must accept clear and add,
    // because the implementation refills it.
    List<OrgschemeTemplateViewModel> target = storage.resolve(
            source.stream().map(OrgschemeTemplateDto::getId).collect(Collectors.toList()));
    return FXCollections.observableArrayList(fromOrgschemeTemplateDtoToModel(target, source));
  }

  List<OrgschemeTemplateViewModel> fromOrgschemeTemplateShortDtoToModel(
          @MappingTarget List<OrgschemeTemplateViewModel> target,
          List<OrgschemeTemplateShortDto> source
  );

  default ObservableList<OrgschemeTemplateViewModel> fromOrgschemeTemplateShortDtoToModel(
          List<OrgschemeTemplateShortDto> source
  ) {
    if (source == null)
      return FXCollections.observableArrayList();
    // Same flow for short DTOs; the resulting templates get only the id and the name.
    List<OrgschemeTemplateViewModel> target = storage.resolve(
            source.stream().map(OrgschemeTemplateShortDto::getId).collect(Collectors.toList()));
    return FXCollections.observableArrayList(fromOrgschemeTemplateShortDtoToModel(target, source));
  }
}
