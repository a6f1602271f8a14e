/*
 * Declares conversions from organizational-policy DTOs to JavaFX view models. Policy collections
 * are not built fresh: toModel asks the shared storage for the view model under the DTO's id and
 * writes the DTO's fields onto that instance. The list helpers resolve all ids first and hand the
 * resolved list to the matching @MappingTarget list method. Working folders and policy progress
 * are built new. Every list helper returns an ObservableList, which is empty when the source is
 * null.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationalpolicy.EmployeeWorkingFolderDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionFullDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyProgressDto;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.PolicyProgressViewModel;
import com.selnenia.goodmanagement.classes.storage.Storage;
import com.selnenia.goodmanagement.classes.storage.StorageFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * Nested values are converted through the listed mappers, whose INSTANCE singletons the
 * implementation holds.
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE, unmappedSourcePolicy = ReportingPolicy.WARN,
        uses = {BasicMapper.class, TerminalMapper.class, DirectiveMapper.class})
public interface OrganizationalPolicyMapper {
  OrganizationalPolicyMapper INSTANCE = Mappers.getMapper(OrganizationalPolicyMapper.class);

  // This is an interface constant, so one Storage is fetched from the factory when the interface
  // initializes and is shared by every default method here.
  Storage<OrgpolicyCollectionViewModel> storage = StorageFactory.getInstance().getStorage(OrgpolicyCollectionViewModel.class);

  // Updates target in place and returns it. Target must be non-null because the implementation
  // calls its setters directly; a null source leaves it untouched.
  OrgpolicyCollectionViewModel fromOrgpolicyCollectionDtoToModel(
          @MappingTarget OrgpolicyCollectionViewModel target,
          OrgpolicyCollectionDto source
  );

  default OrgpolicyCollectionViewModel toModel(OrgpolicyCollectionDto source) {
    if (source == null) return null;
    // Whatever storage returns for the id becomes the mapping target, so the result is that stored
    // object with the DTO's fields written onto it.
    OrgpolicyCollectionViewModel target = storage.resolve(source.getId());
    return fromOrgpolicyCollectionDtoToModel(target, source);
  }

  default OrgpolicyCollectionViewModel toModel(OrgpolicyCollectionFullDto source) {
    if (source == null) return null;
    OrgpolicyCollectionViewModel target = storage.resolve(source.getId());
    return fromOrgpolicyCollectionFullDtoToModel(target, source);
  }

  OrgpolicyCollectionViewModel fromOrgpolicyCollectionFullDtoToModel(
          @MappingTarget OrgpolicyCollectionViewModel target,
          OrgpolicyCollectionFullDto source
  );

  EmployeeWorkingFolderViewModel fromEmployeeWorkingFolderDtoToModel(EmployeeWorkingFolderDto source);

  PolicyProgressViewModel fromPolicyProgressDtoToModel(PolicyProgressDto source);

  List<OrgpolicyCollectionViewModel> fromOrgpolicyCollectionDtoToModel(
          @MappingTarget List<OrgpolicyCollectionViewModel> target,
          List<OrgpolicyCollectionDto> source
  );

  default ObservableList<OrgpolicyCollectionViewModel> fromOrgpolicyCollectionDtoToModel(
          List<OrgpolicyCollectionDto> source
  ) {
    if (source == null)
      return FXCollections.observableArrayList();
    // Every element must be non-null, because getId is called on each one before any mapping.
    // Resolve must return a list that can be cleared and added to, since the list method empties
    // and refills it.
    List<OrgpolicyCollectionViewModel> target = storage.resolve(
            source.stream().map(OrgpolicyCollectionDto::getId).collect(Collectors.toList()));

    // observableArrayList builds a new list holding the mapped elements, so later changes to it
    // leave the resolved list alone.
    return FXCollections.observableArrayList(fromOrgpolicyCollectionDtoToModel(target, source));
  }

  List<OrgpolicyCollectionViewModel> fromOrgpolicyCollectionFullDtoToModel(
          @MappingTarget List<OrgpolicyCollectionViewModel> target,
          List<OrgpolicyCollectionFullDto> source
  );

  default ObservableList<OrgpolicyCollectionViewModel> fromOrgpolicyCollectionFullDtoToModel(
          List<OrgpolicyCollectionFullDto> source
  ) {
    if (source == null)
      return FXCollections.observableArrayList();
    // Same resolve-then-map sequence, here with full DTOs so directives are mapped too.
    List<OrgpolicyCollectionViewModel> target = storage.resolve(
            source.stream().map(OrgpolicyCollectionFullDto::getId).collect(Collectors.toList()));

    return FXCollections.observableArrayList(fromOrgpolicyCollectionFullDtoToModel(target, source));
  }


  List<EmployeeWorkingFolderViewModel> fromEmployeeWorkingFolderDtoToModel(
          @MappingTarget List<EmployeeWorkingFolderViewModel> target,
          List<EmployeeWorkingFolderDto> source
  );

  default ObservableList<EmployeeWorkingFolderViewModel> fromEmployeeWorkingFolderDtoToModel(
          List<EmployeeWorkingFolderDto> source
  ) {
    if (source == null)
      return FXCollections.observableArrayList();
    // Working folders need no storage lookup: an empty ArrayList is filled with newly built view
    // models and then copied.
    return FXCollections.observableArrayList(
            fromEmployeeWorkingFolderDtoToModel(new ArrayList<>(), source));
  }

  List<PolicyProgressViewModel> fromPolicyProgressDtoToModel(
          @MappingTarget List<PolicyProgressViewModel> target,
          List<PolicyProgressDto> source
  );

  default ObservableList<PolicyProgressViewModel> fromPolicyProgressDtoToModel(
          List<PolicyProgressDto> source
  ) {
    if (source == null)
      return FXCollections.observableArrayList();
    // Policy progress rows are likewise built new into a throwaway ArrayList.
    return FXCollections.observableArrayList(
            fromPolicyProgressDtoToModel(new ArrayList<>(), source));
  }
}
