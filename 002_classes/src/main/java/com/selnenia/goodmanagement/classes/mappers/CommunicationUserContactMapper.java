/*
 * Converts communication user contact DTOs into view models through a MapStruct-generated
 * implementation, exposing the list form as a JavaFX observable list. The default method creates
 * an empty list and hands it to the generated list mapping, which builds each entry with the
 * single-element mapping.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.communication.CommunicationUserContactDto;
import com.selnenia.goodmanagement.classes.models.communication.CommunicationUserContactViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * Unmapped target properties are ignored silently, while unmapped source properties produce build
 * warnings.
 */
@Mapper(unmappedTargetPolicy = ReportingPolicy.IGNORE, unmappedSourcePolicy = ReportingPolicy.WARN, uses = { TerminalMapper.class })
public interface CommunicationUserContactMapper {
    // Shared generated instance for callers outside dependency injection.
    CommunicationUserContactMapper INSTANCE = Mappers.getMapper(CommunicationUserContactMapper.class);

    default ObservableList<CommunicationUserContactViewModel> fromContactDtoToModel(List<CommunicationUserContactDto> source){
        var target = new ArrayList<CommunicationUserContactViewModel>();

        // The fresh target is filled by the generated list mapping, then wrapped so JavaFX views
        // can observe it.
        return FXCollections.observableArrayList(fromContactDtoToModel(target, source));
    }

    CommunicationUserContactViewModel fromContactDtoToModel(CommunicationUserContactDto source);

    // Writes into the supplied target list rather than allocating one.
    List<CommunicationUserContactViewModel> fromContactDtoToModel(@MappingTarget List<CommunicationUserContactViewModel> target, List<CommunicationUserContactDto> source);
}
