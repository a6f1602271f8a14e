/*
 * Converts holding structure and holding level DTOs into their models, one at a time or as JavaFX
 * observable lists. Each default list method passes a fresh ArrayList as the target of the
 * matching list overload, then copies the filled list into a new ObservableList. A null source
 * gives an empty ObservableList rather than null. Weekend changes inside a structure are mapped
 * with WeekendMapper, listed under uses.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.HoldingLevelDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.HoldingStructureDto;
import com.selnenia.goodmanagement.classes.HoldingLevel;
import com.selnenia.goodmanagement.classes.models.HoldingStructure;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE,
        unmappedSourcePolicy = ReportingPolicy.WARN,
        uses = { WeekendMapper.class }
)
public interface HoldingMapper {

    // Resolved through Mappers.getMapper to HoldingMapperImpl, the class with this interface's
    // name plus Impl.
    HoldingMapper INSTANCE = Mappers.getMapper(HoldingMapper.class);

    default ObservableList<HoldingStructure> fromHoldingStructureDtoToModel(List<HoldingStructureDto> source) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }
        // The list overload returns the ArrayList it was given, and the observable list is a copy
        // of it, so later changes to one do not reach the other.
        return FXCollections.observableArrayList(
                fromHoldingStructureDtoToModel( new ArrayList<>(), source )
        );
    }

    default ObservableList<HoldingLevel> fromHoldingLevelDtoToModel(List<HoldingLevelDto> source) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }
        return FXCollections.observableArrayList(
                fromHoldingLevelDtoToModel( new ArrayList<>(), source )
        );
    }

    HoldingStructure fromHoldingStructureDtoToModel(HoldingStructureDto source);

    HoldingLevel fromHoldingLevelDtoToModel(HoldingLevelDto source);

    List<HoldingStructure> fromHoldingStructureDtoToModel(@MappingTarget List<HoldingStructure> target, List<HoldingStructureDto> source);
    List<HoldingLevel> fromHoldingLevelDtoToModel(@MappingTarget List<HoldingLevel> target, List<HoldingLevelDto> source);

}
