/*
 * Declares MapStruct conversions from strategy, objective and terminal DTOs to JavaFX view models;
 * MapStruct generates the abstract @MappingTarget methods, and the default methods add lookup by
 * id. Each default single-object method returns null for a null DTO, otherwise gets the model for
 * the DTO's id from a Storage and passes it to the generated method to be filled. Each default
 * list method returns an empty ObservableList for a null source, otherwise resolves all ids at
 * once, lets the generated list method update that list and wraps the result in a new
 * ObservableList. Nested objectives, performers and children are routed through @Named qualifiers
 * to methods of this interface.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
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
 * Unmapped target properties are skipped silently while unmapped source properties raise
 * build-time warnings; the uses list lets the generated code call methods of those mappers for
 * nested conversions.
 */
@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN,
        uses = {
                BasicMapper.class, BlockMapper.class,
                IdeaMapper.class, UtilityMapper.class
        }
)
public interface StrategyMapper {

    // Generated implementation obtained through the MapStruct factory; callers share this one
    // instance.
    StrategyMapper INSTANCE =
            Mappers.getMapper(StrategyMapper.class);

    // Interface fields are implicitly public static final, so these three storages are fetched
    // from StorageFactory once, when the interface is initialized, and shared by every default
    // method.
    Storage<StrategyViewModel> storage = StorageFactory.getInstance().getStorage(StrategyViewModel.class);
    Storage<TerminalViewModel> terminalStorage = StorageFactory.getInstance().getStorage(TerminalViewModel.class);
    Storage<ObjectiveViewModel> objectiveStorage = StorageFactory.getInstance().getStorage(ObjectiveViewModel.class);

    // The returned model is the object storage.resolve gave for that id, after the generated
    // method has filled it from the DTO.
    default StrategyViewModel toModel(StrategyDto dto) {
        if (dto == null) {
            return null;
        }
        StrategyViewModel model = storage.resolve(dto.getId());
        return this.fromStrategyDtoToModel(model, dto);
    }

    default StrategyViewModel toModel(StrategyDetailsDto dto) {
        if (dto == null) {
            return null;
        }
        StrategyViewModel model = storage.resolve(dto.getId());
        return this.fromStrategyDetailsDtoToModel(model, dto);
    }

    default StrategyViewModel toModel(StrategyEmptyDto dto) {
        if (dto == null) {
            return null;
        }
        StrategyViewModel model = storage.resolve(dto.getId());
        return this.fromStrategyEmptyDtoToModel(model, dto);
    }

    // Ids are gathered in source order and resolved in one call; the generated list method then
    // receives that resolved list as its target together with the source DTOs.
    default ObservableList<StrategyViewModel> fromStrategyDtoToModel(List<StrategyDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<StrategyViewModel> target = storage.resolve(source.stream().map(StrategyDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(this.fromStrategyDtoToModel(target, source));
    }

    default ObservableList<StrategyViewModel> fromStrategyDetailsDtoToModel(List<StrategyDetailsDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<StrategyViewModel> target = storage.resolve(source.stream().map(StrategyDetailsDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(this.fromStrategyDetailsDtoToModel(target, source));
    }

    default ObservableList<StrategyViewModel> fromStrategyEmptyDtoToModel(List<StrategyEmptyDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<StrategyViewModel> target = storage.resolve(source.stream().map(StrategyEmptyDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(this.fromStrategyEmptyDtoToModel(target, source));
    }

    // Objectives go through the methods of this interface carrying that qualifier name, rather
    // than any other candidate MapStruct might find in the used mappers.
    @Mapping(target = "objectives", qualifiedByName = "fromObjectiveStrategyDtoToModelStrategyMapper")
    StrategyViewModel fromStrategyDtoToModel(@MappingTarget StrategyViewModel target, StrategyDto dto);

    @Mapping(target = "objectives", qualifiedByName = "fromObjectiveStrategyDetailsDtoToModelStrategyMapper")
    StrategyViewModel fromStrategyDetailsDtoToModel(@MappingTarget StrategyViewModel target, StrategyDetailsDto dto);

    // No property rules here, so every property uses whatever conversion MapStruct picks by name
    // and type.
    StrategyViewModel fromStrategyEmptyDtoToModel(@MappingTarget StrategyViewModel target, StrategyEmptyDto dto);

    List<StrategyViewModel> fromStrategyDtoToModel(@MappingTarget List<StrategyViewModel> target, List<StrategyDto> source);

    List<StrategyViewModel> fromStrategyDetailsDtoToModel(@MappingTarget List<StrategyViewModel> target, List<StrategyDetailsDto> source);

    List<StrategyViewModel> fromStrategyEmptyDtoToModel(@MappingTarget List<StrategyViewModel> target, List<StrategyEmptyDto> source);

    // Several methods share this qualifier name, and MapStruct chooses among them by source and
    // target types, so one qualifier covers both a single terminal and a list of them.
    @Named("fromTerminalShortDtoToModelStrategyMapper")
    default TerminalViewModel fromTerminalShortDtoToModel(TerminalShortDto dto) {
        if (dto == null) {
            return null;
        }
        TerminalViewModel model = terminalStorage.resolve(dto.getId());
        return this.fromTerminalShortDtoToModel(model, dto);
    }

    @Named("fromTerminalShortDtoToModelStrategyMapper")
    default ObservableList<TerminalViewModel> fromTerminalShortDtoToModel(List<TerminalShortDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<TerminalViewModel> target = terminalStorage.resolve(source.stream().map(TerminalShortDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(this.fromTerminalShortDtoToModel(target, source));
    }

    @Named("fromTerminalShortDtoToModelStrategyMapper")
    TerminalViewModel fromTerminalShortDtoToModel(@MappingTarget TerminalViewModel target, TerminalShortDto dto);

    // @IterableMapping makes the generated loop map each element with a method of the same
    // qualifier instead of an unqualified one.
    @Named("fromTerminalShortDtoToModelStrategyMapper")
    @IterableMapping(qualifiedByName = "fromTerminalShortDtoToModelStrategyMapper")
    List<TerminalViewModel> fromTerminalShortDtoToModel(@MappingTarget List<TerminalViewModel> target, List<TerminalShortDto> source);

    @Named("fromObjectiveStrategyDtoToModelStrategyMapper")
    default ObjectiveViewModel fromObjectiveStrategyDtoToModel(ObjectiveStrategyDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = objectiveStorage.resolve(dto.getId());
        return this.fromObjectiveStrategyDtoToModel(model, dto);
    }

    @Named("fromObjectiveStrategyDtoToModelStrategyMapper")
    default ObservableList<ObjectiveViewModel> fromObjectiveStrategyDtoToModel(List<ObjectiveStrategyDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> target = objectiveStorage.resolve(source.stream().map(ObjectiveStrategyDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(this.fromObjectiveStrategyDtoToModel(target, source));
    }

    // The id fields strategyId, creatorId and parentId feed the strategy, creator and parent
    // properties, and when documents is null in the source, UtilityMapper.getEmptyList() is used
    // instead. Children reuse this objective qualifier, so nested objectives are converted
    // recursively through the same methods, one call level per level of nesting.
    @Named("fromObjectiveStrategyDtoToModelStrategyMapper")
    @Mappings({
            @Mapping(target = "strategy", source = "strategyId"),
            @Mapping(target = "creator", source = "creatorId"),
            @Mapping(target = "parent", source = "parentId"),
            @Mapping(target = "documents", defaultExpression = "java(UtilityMapper.getEmptyList())"),
            @Mapping(target = "performer", qualifiedByName = "fromTerminalShortDtoToModelStrategyMapper"),
            @Mapping(target = "children", qualifiedByName = "fromObjectiveStrategyDtoToModelStrategyMapper")
    })
    ObjectiveViewModel fromObjectiveStrategyDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveStrategyDto source);

    @Named("fromObjectiveStrategyDtoToModelStrategyMapper")
    @IterableMapping(qualifiedByName = "fromObjectiveStrategyDtoToModelStrategyMapper")
    List<ObjectiveViewModel> fromObjectiveStrategyDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveStrategyDto> source);

    // Named toModel rather than after its qualifier, yet it carries the details qualifier, so it
    // can be reached both as an overload and by qualified name.
    @Named("fromObjectiveStrategyDetailsDtoToModelStrategyMapper")
    default ObjectiveViewModel toModel(ObjectiveStrategyDetailsDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectiveViewModel model = objectiveStorage.resolve(dto.getId());
        return this.fromObjectiveStrategyDetailsDtoToModel(model, dto);
    }

    @Named("fromObjectiveStrategyDetailsDtoToModelStrategyMapper")
    default ObservableList<ObjectiveViewModel> fromObjectiveStrategyDetailsDtoToModel(List<ObjectiveStrategyDetailsDto> source) {
        if (source == null) {
            return FXCollections.observableArrayList();
        }
        List<ObjectiveViewModel> target = objectiveStorage.resolve(source.stream().map(ObjectiveStrategyDetailsDto::getId).collect(Collectors.toList()));
        return FXCollections.observableArrayList(this.fromObjectiveStrategyDetailsDtoToModel(target, source));
    }

    // Unlike the plain objective mapping, no property rules are given, so ids and nested fields
    // here rely on MapStruct's default matching by name and type.
    @Named("fromObjectiveStrategyDetailsDtoToModelStrategyMapper")
    ObjectiveViewModel fromObjectiveStrategyDetailsDtoToModel(@MappingTarget ObjectiveViewModel target, ObjectiveStrategyDetailsDto source);

    // The element-wise update applies the details qualifier to each entry.
    @Named("fromObjectiveStrategyDetailsDtoToModelStrategyMapper")
    @IterableMapping(qualifiedByName = "fromObjectiveStrategyDetailsDtoToModelStrategyMapper")
    List<ObjectiveViewModel> fromObjectiveStrategyDetailsDtoToModel(@MappingTarget List<ObjectiveViewModel> target, List<ObjectiveStrategyDetailsDto> source);
}
