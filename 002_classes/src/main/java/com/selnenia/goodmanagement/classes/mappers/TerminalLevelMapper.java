/*
 * Declares the MapStruct mapping from terminal-level DTOs to TerminalLevelViewModel, with
 * PermissionsMapper and HoldingPermissionsMapper as helpers. The default methods first obtain a
 * model for each id from a shared Storage. They then hand it to the abstract fill methods, which
 * TerminalLevelMapperImpl implements. Unmapped target properties are ignored, while unmapped
 * source properties are reported as warnings.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelDetailedDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelFullDto;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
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

@Mapper(
        unmappedTargetPolicy = ReportingPolicy.IGNORE, unmappedSourcePolicy = ReportingPolicy.WARN,
        uses = { PermissionsMapper.class, HoldingPermissionsMapper.class }
)
public interface TerminalLevelMapper {
    // Mappers.getMapper loads the implementation class named with the Impl suffix. Interface
    // fields are implicitly static final, so storage is a single instance shared by every caller.
    TerminalLevelMapper INSTANCE = Mappers.getMapper( TerminalLevelMapper.class );
    Storage<TerminalLevelViewModel> storage = StorageFactory.getInstance().getStorage( TerminalLevelViewModel.class );
    
    // Декоратор
    default TerminalLevelViewModel toModel( TerminalLevelDetailedDto dto ) {
        // A null dto yields null rather than an empty model. Otherwise the model that storage
        // returns for the dto's id is filled from the dto and returned.
        if ( dto == null ) {
            return null;
        }
        TerminalLevelViewModel model = storage.resolve( dto.getId() );
        return fromTerminalLevelDetailedDtoToModel( model, dto );
    }
    default TerminalLevelViewModel toModel( TerminalLevelFullDto dto ) {
        if ( dto == null ) {
            return null;
        }
        TerminalLevelViewModel model = storage.resolve( dto.getId() );
        return fromTerminalLevelFullDtoToModel( model, dto );
    }
    
    // A null source yields an empty observable list, not null. Otherwise the models resolved for
    // all ids are passed to the list fill method, and its result is copied into a new
    // ObservableList.
    default ObservableList<TerminalLevelViewModel> fromTerminalLevelDetailedDtoToModel( List<TerminalLevelDetailedDto> source ) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }
        
        List<TerminalLevelViewModel> list = storage.resolve( source.stream().map( TerminalLevelDetailedDto::getId ).collect( Collectors.toList() ) );
    
        return FXCollections
                .observableArrayList( fromTerminalLevelDetailedDtoToModel( list, source ) );
    }
    // Full-DTO counterpart of the detailed list conversion, with the same empty-list result for a
    // null source.
    default ObservableList<TerminalLevelViewModel> fromTerminalLevelFullDtoToModel( List<TerminalLevelFullDto> source ) {
        if ( source == null ) {
            return FXCollections.observableArrayList();
        }
    
        List<TerminalLevelViewModel> list = storage.resolve( source.stream().map( TerminalLevelFullDto::getId ).collect( Collectors.toList() ) );
        
        return FXCollections
                .observableArrayList( fromTerminalLevelFullDtoToModel( list, source ) );
    }
    
    // A null id gives null. Otherwise the id is written back onto the model returned by storage.
    default TerminalLevelViewModel toModel( Integer id ) {
        if ( id == null ) {
            return null;
        }
    
        TerminalLevelViewModel model = storage.resolve( id );
        model.setId( id );
        
        return model;
    }
    
    // Wraps the plain list from toListModel in a new ObservableList.
    default ObservableList<TerminalLevelViewModel> toModel( List<Integer> ids ) {
        List<TerminalLevelViewModel> list = toListModel( ids );
        return FXCollections.observableArrayList( list );
    }
    List<TerminalLevelViewModel> toListModel( List<Integer> ids );
    
    // Основной маппинг
    TerminalLevelViewModel fromTerminalLevelDetailedDtoToModel( @MappingTarget TerminalLevelViewModel target, TerminalLevelDetailedDto source );
    // The full variant additionally carries permissions and holding permissions, converted by the
    // helper mappers.
    TerminalLevelViewModel fromTerminalLevelFullDtoToModel( @MappingTarget TerminalLevelViewModel target, TerminalLevelFullDto source );
    
    // The list fill methods reuse the target list they are given and return it.
    List<TerminalLevelViewModel> fromTerminalLevelDetailedDtoToModel( @MappingTarget List<TerminalLevelViewModel> target, List<TerminalLevelDetailedDto> source );
    List<TerminalLevelViewModel> fromTerminalLevelFullDtoToModel( @MappingTarget List<TerminalLevelViewModel> target, List<TerminalLevelFullDto> source );
}
