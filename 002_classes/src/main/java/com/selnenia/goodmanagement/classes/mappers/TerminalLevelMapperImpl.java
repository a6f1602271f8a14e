/*
 * Implements TerminalLevelMapper by hand. Single-DTO methods copy scalar fields into the target,
 * and the full variant also converts permission maps. List methods rebuild the target list through
 * the interface's storage-backed toModel defaults.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelDetailedDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelFullDto;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;

import java.util.ArrayList;
import java.util.List;

public class TerminalLevelMapperImpl implements TerminalLevelMapper{
    private final PermissionsMapper permissionsMapper = PermissionsMapper.INSTANCE;
    private final HoldingPermissionsMapper holdingPermissionsMapper = HoldingPermissionsMapper.INSTANCE;
    
    /**
     * A null id list gives null. Otherwise each id is converted by toModel(Integer) in order, so a
     * null id inside the list becomes a null entry.
     */
    @Override
    public List<TerminalLevelViewModel> toListModel( List<Integer> ids ) {
        if ( ids == null ) {
            return null;
        }
    
        List<TerminalLevelViewModel> list = new ArrayList<TerminalLevelViewModel>( ids.size() );
        for ( Integer integer : ids ) {
            list.add( toModel( integer ) );
        }
    
        return list;
    }
    
    /**
     * Copies id, order, name and the three display flags; permissions on the target are left
     * unchanged.
     */
    public TerminalLevelViewModel fromTerminalLevelDetailedDtoToModel( TerminalLevelViewModel target, TerminalLevelDetailedDto source ) {
        if ( source == null ) {
            return target;
        }
    
        target.setId( source.getId() );
        target.setOrder( source.getOrder() );
        target.setName( source.getName() );
        target.setShowPerfectPicture( source.isShowPerfectPicture() );
        target.setShowCKP( source.isShowCKP() );
        target.setChartAlignTerminals( source.isChartAlignTerminals() );
    
        return target;
    }
    
    public TerminalLevelViewModel fromTerminalLevelFullDtoToModel( TerminalLevelViewModel target, TerminalLevelFullDto source ) {
        if ( source == null ) {
            return target;
        }
    
        target.setId( source.getId() );
        target.setOrder( source.getOrder() );
        target.setName( source.getName() );
        target.setShowPerfectPicture( source.isShowPerfectPicture() );
        target.setShowCKP( source.isShowCKP() );
        // The plain permissions come from a string map through permissionsMapper, and the holding
        // permissions from their own map through holdingPermissionsMapper.
        target.setPermissions( permissionsMapper.fromStringMapToModel( source.getPermissions() ) );
        target.setHoldingPermissions( holdingPermissionsMapper.fromMapToModel( source.getHoldingPermissions() ) );
        target.setChartAlignTerminals( source.isChartAlignTerminals() );
    
        return target;
    }
    
    /**
     * A null source returns the target unchanged. Otherwise the target is cleared, and each DTO is
     * resolved from storage and filled through toModel, then appended in source order.
     */
    public List<TerminalLevelViewModel> fromTerminalLevelDetailedDtoToModel( List<TerminalLevelViewModel> target, List<TerminalLevelDetailedDto> source ) {
        if ( source == null ) {
            return target;
        }
    
        target.clear();
        for ( TerminalLevelDetailedDto terminalLevelDetailedDto : source ) {
            target.add( toModel( terminalLevelDetailedDto ) );
        }
    
        return target;
    }
    
    /**
     * Same clear-and-append pattern for full DTOs, so every appended model also gets its
     * permissions converted.
     */
    public List<TerminalLevelViewModel> fromTerminalLevelFullDtoToModel( List<TerminalLevelViewModel> target, List<TerminalLevelFullDto> source ) {
        if ( source == null ) {
            return target;
        }
    
        target.clear();
        for ( TerminalLevelFullDto terminalLevelFullDto : source ) {
            target.add( toModel( terminalLevelFullDto ) );
        }
    
        return target;
    }
}
