/*
 * Converts distribution-code DTOs into view models that are obtained from a shared storage by id
 * and then filled in place. The default methods pass each DTO's id to storage.resolve and hand the
 * result to the abstract update methods, whose bodies MapStruct generates. Those update methods
 * write the code's own fields onto that model and build the nested rules, organization rule and
 * terminal rule models as new objects.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.distribution.DistributionCodeDto;
import com.selnenia.goodmanagement.api.dto.distribution.DistributionRulesDto;
import com.selnenia.goodmanagement.api.dto.distribution.OrganizationRuleDto;
import com.selnenia.goodmanagement.api.dto.distribution.TerminalRuleDto;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionRulesViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrganizationRuleViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.TerminalRuleViewModel;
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

/**
 * IGNORE lets target properties without a matching source pass silently, while WARN reports source
 * properties that no target uses when the mapper is generated.
 */
@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN
)
public interface DistributionMapper {

    /**
     * Mappers.getMapper loads the generated implementation of this interface, here
     * DistributionMapperImpl.
     */
    DistributionMapper INSTANCE = Mappers.getMapper(DistributionMapper.class);
    /**
     * Interface fields are implicitly static and final, so every caller of the mapper shares this
     * one storage for DistributionCodeViewModel.
     */
    Storage<DistributionCodeViewModel> storage = StorageFactory.getInstance().getStorage(DistributionCodeViewModel.class);

    default DistributionCodeViewModel toModel(DistributionCodeDto source) {
        if (source == null) return null;
        // The model comes from storage by id rather than from a constructor, and the update
        // overload below writes the DTO's fields into it.
        DistributionCodeViewModel model = storage.resolve(source.getId());
        return fromDistributionCodeDtoToModel(model, source);
    }

    default ObservableList<DistributionCodeViewModel> fromDistributionCodeDtoToModel(List<DistributionCodeDto> source) {
        if (source == null) return FXCollections.observableArrayList();

        // The resolved list becomes the target of the list overload, which clears it and refills
        // it one DTO at a time, so resolve must hand back a mutable list.
        List<DistributionCodeViewModel> list = storage.resolve(source.stream()
                .map(DistributionCodeDto::getId)
                .collect(Collectors.toList()));

        // Copies the refilled list into a new ObservableList; a null source yields an empty list
        // rather than null.
        return FXCollections.observableArrayList(fromDistributionCodeDtoToModel(list, source));
    }


    DistributionCodeViewModel fromDistributionCodeDtoToModel(@MappingTarget DistributionCodeViewModel target, DistributionCodeDto source);


    DistributionRulesViewModel fromDistributionRulesDtoToModel(DistributionRulesDto source);


    OrganizationRuleViewModel fromOrganizationRuleDtoToModel(OrganizationRuleDto source);


    TerminalRuleViewModel fromTerminalRuleDtoToModel(TerminalRuleDto source);


    List<DistributionCodeViewModel> fromDistributionCodeDtoToModel(@MappingTarget List<DistributionCodeViewModel> target, List<DistributionCodeDto> source);
}
