/*
 * Declares the mapping from contact DTOs to view models, singly and as a list, with a helper that
 * returns a JavaFX observable list. Unmapped target properties are ignored and unused source
 * properties produce a warning.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.staff.ContactDto;
import com.selnenia.goodmanagement.classes.models.staff.ContactViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN)
public interface ContactMapper {

    ContactMapper INSTANCE = Mappers.getMapper(ContactMapper.class);

    /**
     * A null source leaves the fresh ArrayList empty, giving an empty observable list instead of
     * null.
     */
    default ObservableList<ContactViewModel> fromContactDtoToModel(List<ContactDto> source) {
        return FXCollections.observableArrayList(fromContactDtoToModel(new ArrayList<>(), source));
    }

    ContactViewModel fromContactDtoToModel(ContactDto source);

    List<ContactViewModel> fromContactDtoToModel(@MappingTarget List<ContactViewModel> target, List<ContactDto> source);
}
