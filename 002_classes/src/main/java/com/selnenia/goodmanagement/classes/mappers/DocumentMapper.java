/*
 * Maps document DTOs at three levels of detail, plus messages and the objective linked to a
 * document, into view models. Documents and objectives are obtained from two shared storages by id
 * and then updated in place by the generated methods, so whatever model storage returns for an id
 * is refreshed rather than replaced. Messages are built new each time. Each default list method
 * collects the ids, resolves them in one call and passes the result to a list update method, which
 * refills it element by element. Terminals, dates, attachments and directives are converted by the
 * mappers named in uses.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.document.DocumentCommunicationDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentFullDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentSummaryDto;
import com.selnenia.goodmanagement.api.dto.document.MessageDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDocumentDto;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.MessageViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.storage.Storage;
import com.selnenia.goodmanagement.classes.storage.StorageFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Named;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/**
 * The uses list lets the generated code delegate properties whose types these other mappers
 * handle; unmapped target properties are ignored, and unused source properties only produce a
 * warning.
 */
@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN,
        uses = {
                BasicMapper.class,
                UserMapper.class,
                TerminalMapper.class,
                PermissionsMapper.class,
                HoldingPermissionsMapper.class,
                UtilityMapper.class,
                AttachmentMapper.class
        }
)
public interface DocumentMapper {

    DocumentMapper INSTANCE = Mappers.getMapper(DocumentMapper.class);
    // Static storages shared by all callers: one holds documents, the other objectives linked to
    // documents.
    Storage<DocumentViewModel> storage = StorageFactory.getInstance().getStorage(DocumentViewModel.class);
    Storage<ObjectiveViewModel> objectiveStorage = StorageFactory.getInstance().getStorage(ObjectiveViewModel.class);

    // Each toModel overload takes the model for the DTO's id from storage and fills it with the
    // fields that DTO type carries, and each of the three DTO types fills a different subset of
    // the model.
    default DocumentViewModel toModel(DocumentCommunicationDto source) {
        if (source == null) return null;
        DocumentViewModel model = storage.resolve(source.getId());
        return fromDocumentCommunicationDtoToModel(model, source);
    }

    default DocumentViewModel toModel(DocumentFullDto source) {
        if (source == null) return null;
        DocumentViewModel model = storage.resolve(source.getId());
        return fromDocumentFullDtoToModel(model, source);
    }

    default DocumentViewModel toModel(DocumentSummaryDto source) {
        if (source == null) return null;
        DocumentViewModel model = storage.resolve(source.getId());
        return fromDocumentSummaryDtoToModel(model, source);
    }

    // The three document list variants follow one path: resolve the ids in one call, let the
    // update overload clear and refill that list, then copy it into a new ObservableList; a null
    // source gives an empty list.
    default ObservableList<DocumentViewModel> fromDocumentCommunicationDtoToModel(List<DocumentCommunicationDto> source) {
        if (source == null) return FXCollections.observableArrayList();

        List<DocumentViewModel> list = storage.resolve(source.stream()
                .map(DocumentCommunicationDto::getId)
                .collect(Collectors.toList()));

        return FXCollections.observableArrayList(fromDocumentCommunicationDtoToModel(list, source));
    }

    default ObservableList<DocumentViewModel> fromDocumentFullDtoToModel(List<DocumentFullDto> source) {
        if (source == null) return FXCollections.observableArrayList();

        List<DocumentViewModel> list = storage.resolve(source.stream()
                .map(DocumentFullDto::getId)
                .collect(Collectors.toList()));

        return FXCollections.observableArrayList(fromDocumentFullDtoToModel(list, source));
    }

    default ObservableList<DocumentViewModel> fromDocumentSummaryDtoToModel(List<DocumentSummaryDto> source) {
        if (source == null) return FXCollections.observableArrayList();

        List<DocumentViewModel> list = storage.resolve(source.stream()
                .map(DocumentSummaryDto::getId)
                .collect(Collectors.toList()));

        return FXCollections.observableArrayList(fromDocumentSummaryDtoToModel(list, source));
    }

    // Messages have no storage, so a fresh ArrayList serves as the target. The result is never
    // null, which decides how the full-document mapping replaces a document's messages.
    default ObservableList<MessageViewModel> fromMessageDtoToModel(List<MessageDto> source) {
        if (source == null) return FXCollections.observableArrayList();

        return FXCollections.observableArrayList(fromMessageDtoToModel(new ArrayList<>(), source));
    }

    // The DTO carries only the directive's id; the implementation turns it into a directive model
    // through BasicMapper.
    @Mapping(target = "directive", source = "directiveId")
    DocumentViewModel fromDocumentCommunicationDtoToModel(@MappingTarget DocumentViewModel target, DocumentCommunicationDto source);

    // The qualifier selects the objective methods below by name, because more than one method here
    // maps an ObjectiveDocumentDto.
    @Mapping(target = "objective", source = "objective", qualifiedByName = "fromObjectiveDocumentDtoToModelDocumentMapper")
    DocumentViewModel fromDocumentFullDtoToModel(@MappingTarget DocumentViewModel target, DocumentFullDto source);

    DocumentViewModel fromDocumentSummaryDtoToModel(@MappingTarget DocumentViewModel target, DocumentSummaryDto source);

    MessageViewModel fromMessageDtoToModel(MessageDto source);

    List<DocumentViewModel> fromDocumentCommunicationDtoToModel(@MappingTarget List<DocumentViewModel> target, List<DocumentCommunicationDto> source);

    List<DocumentViewModel> fromDocumentFullDtoToModel(@MappingTarget List<DocumentViewModel> target, List<DocumentFullDto> source);

    List<DocumentViewModel> fromDocumentSummaryDtoToModel(@MappingTarget List<DocumentViewModel> target, List<DocumentSummaryDto> source);

    List<MessageViewModel> fromMessageDtoToModel(@MappingTarget List<MessageViewModel> target, List<MessageDto> source);

    // All four objective methods carry this name so that the qualified property mapping and the
    // list overload's element mapping resolve to them; this one takes the objective from its own
    // storage before filling it.
    @Named("fromObjectiveDocumentDtoToModelDocumentMapper")
    default ObjectiveViewModel toModel(ObjectiveDocumentDto source) {
        if (source == null) return null;
        ObjectiveViewModel model = objectiveStorage.resolve(source.getId());
        return fromObjectiveDocumentDtoToModel(model, source);
    }

    @Named("fromObjectiveDocumentDtoToModelDocumentMapper")
    default ObservableList<ObjectiveViewModel> fromObjectiveDocumentDtoToModel(List<ObjectiveDocumentDto> source) {
        if (source == null) return FXCollections.observableArrayList();

        List<ObjectiveViewModel> list = objectiveStorage.resolve(source.stream()
                .map(ObjectiveDocumentDto::getId)
                .collect(Collectors.toList()));

        return FXCollections.observableArrayList(fromObjectiveDocumentDtoToModel(list, source));
    }

    @Named("fromObjectiveDocumentDtoToModelDocumentMapper")
    ObjectiveViewModel fromObjectiveDocumentDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveDocumentDto source);

    // IterableMapping applies the same qualifier to each element, so the list overload maps
    // elements through the named toModel.
    @Named("fromObjectiveDocumentDtoToModelDocumentMapper")
    @IterableMapping(qualifiedByName = "fromObjectiveDocumentDtoToModelDocumentMapper")
    List<ObjectiveViewModel> fromObjectiveDocumentDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveDocumentDto> source);
}
