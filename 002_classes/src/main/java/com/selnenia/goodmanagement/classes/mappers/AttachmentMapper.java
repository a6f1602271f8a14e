/*
 * Declares the mapping from attachment DTOs to view models, with one shared implementation
 * obtained through MapStruct's Mappers.getMapper and a helper that yields a JavaFX observable
 * list. Target properties with no source are ignored, while unused source properties only produce
 * a warning.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.attacments.AttachmentDto;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;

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
public interface AttachmentMapper {

    AttachmentMapper INSTANCE = Mappers.getMapper(AttachmentMapper.class);

    /**
     * A fresh ArrayList is the target, so a null source leaves it empty and the result is an empty
     * observable list rather than null.
     */
    default ObservableList<AttachmentViewModel> toModel(List<AttachmentDto> source) {
        return FXCollections.observableArrayList(fromAttachmentDtoToModel(new ArrayList<>(), source));
    }

    AttachmentViewModel toModel(AttachmentDto source);

    List<AttachmentViewModel> fromAttachmentDtoToModel(@MappingTarget List<AttachmentViewModel> target, List<AttachmentDto> source);
}
