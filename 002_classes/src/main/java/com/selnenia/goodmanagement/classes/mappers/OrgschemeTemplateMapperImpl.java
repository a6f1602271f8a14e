/*
 * Implements the org-scheme template conversions by writing onto existing targets. Single-object
 * methods set fields on the passed view model. List methods clear the passed list and refill it by
 * calling the interface's toModel for each DTO, which resolves each template from storage. Only
 * the full DTO carries a schema, which TerminalMapper converts.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateShortDto;
import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;

import java.util.List;

public class OrgschemeTemplateMapperImpl implements OrgschemeTemplateMapper {

    private final TerminalMapper terminalMapper = TerminalMapper.INSTANCE;

    @Override
    public OrgschemeTemplateViewModel fromOrgschemeTemplateDtoToModel(
            OrgschemeTemplateViewModel orgschemeTemplateViewModel, OrgschemeTemplateDto orgschemeTemplateDto) {
        // A null source returns the target untouched instead of null.
        if ( orgschemeTemplateDto == null ) {
            return orgschemeTemplateViewModel;
        }

        orgschemeTemplateViewModel.setId( orgschemeTemplateDto.getId() );
        orgschemeTemplateViewModel.setName( orgschemeTemplateDto.getName() );
        // The DTO's schema is passed straight to TerminalMapper, and its result replaces the
        // stored value.
        orgschemeTemplateViewModel.setSchema( terminalMapper.fromTerminalOrgschemeTemplateDtoToModel( orgschemeTemplateDto.getSchema() ) );

        return orgschemeTemplateViewModel;
    }

    @Override
    public OrgschemeTemplateViewModel fromOrgschemeTemplateShortDtoToModel(
            OrgschemeTemplateViewModel orgschemeTemplateViewModel, OrgschemeTemplateShortDto orgschemeTemplateShortDto) {
        if ( orgschemeTemplateShortDto == null ) {
            return orgschemeTemplateViewModel;
        }

        orgschemeTemplateViewModel.setId( orgschemeTemplateShortDto.getId() );
        orgschemeTemplateViewModel.setName( orgschemeTemplateShortDto.getName() );

        return orgschemeTemplateViewModel;
    }

    @Override
    public List<OrgschemeTemplateViewModel> fromOrgschemeTemplateDtoToModel(List<OrgschemeTemplateViewModel> list, List<OrgschemeTemplateDto> dtoList) {
        if ( dtoList == null ) {
            return list;
        }

        // Prior contents, including anything the caller resolved, are discarded. Entries then
        // follow the DTO order, and a null DTO gives a null entry.
        list.clear();
        for ( OrgschemeTemplateDto orgschemeTemplateDto : dtoList ) {
            list.add(toModel(orgschemeTemplateDto));
        }

        return list;
    }

    @Override
    public List<OrgschemeTemplateViewModel> fromOrgschemeTemplateShortDtoToModel(List<OrgschemeTemplateViewModel> list, List<OrgschemeTemplateShortDto> dtoList) {
        if ( dtoList == null ) {
            return list;
        }

        // Same refill for short DTOs, which leaves each template's schema as it was.
        list.clear();
        for ( OrgschemeTemplateShortDto orgschemeTemplateShortDto : dtoList ) {
            list.add(toModel(orgschemeTemplateShortDto));
        }

        return list;
    }
}
