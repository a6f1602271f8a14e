/*
 * Implements the organizational-policy conversions. Collection methods write onto an existing
 * target: single-object methods set fields on the passed view model, and list methods clear the
 * passed list and refill it through the interface's toModel, which resolves each element from
 * storage. Working folders and policy progress are created new, with directives and terminals
 * handed to DirectiveMapper and TerminalMapper. BasicMapper converts the directives of full
 * collections.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.organizationalpolicy.EmployeeWorkingFolderDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionFullDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyProgressDto;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.PolicyProgressViewModel;

import java.util.List;

import javafx.collections.ObservableList;

public class OrganizationalPolicyMapperImpl implements OrganizationalPolicyMapper {

    /**
     * Singleton instances of the helper mappers named in the interface's uses list.
     */
    private final BasicMapper basicMapper = BasicMapper.INSTANCE;
    private final TerminalMapper terminalMapper = TerminalMapper.INSTANCE;
    private final DirectiveMapper directiveMapper = DirectiveMapper.INSTANCE;

    @Override
    public OrgpolicyCollectionViewModel fromOrgpolicyCollectionDtoToModel(
            OrgpolicyCollectionViewModel orgpolicyCollectionViewModel, OrgpolicyCollectionDto orgpolicyCollectionDto) {
        // A null DTO returns the target unchanged rather than null, unlike the creating methods
        // below.
        if ( orgpolicyCollectionDto == null ) {
            return orgpolicyCollectionViewModel;
        }

        orgpolicyCollectionViewModel.setId( orgpolicyCollectionDto.getId() );
        orgpolicyCollectionViewModel.setName( orgpolicyCollectionDto.getName() );
        // Directives are not touched here, so a view model mapped earlier from a full DTO keeps
        // its directive list after a short-DTO update.
        orgpolicyCollectionViewModel.setType( orgpolicyCollectionDto.getType() );

        return orgpolicyCollectionViewModel;
    }

    @Override
    public OrgpolicyCollectionViewModel fromOrgpolicyCollectionFullDtoToModel(
            OrgpolicyCollectionViewModel orgpolicyCollectionViewModel, OrgpolicyCollectionFullDto orgpolicyCollectionFullDto) {
        if ( orgpolicyCollectionFullDto == null ) {
            return orgpolicyCollectionViewModel;
        }

        orgpolicyCollectionViewModel.setId( orgpolicyCollectionFullDto.getId() );
        orgpolicyCollectionViewModel.setName( orgpolicyCollectionFullDto.getName() );
        orgpolicyCollectionViewModel.setType( orgpolicyCollectionFullDto.getType() );

        // An existing directive list is refilled in place, so the same ObservableList object stays
        // on the view model. For example, a list holding three directives, updated from a DTO with
        // two, ends as that same list with two entries.
        if (orgpolicyCollectionViewModel.getDirectives() != null) {
            ObservableList<DirectiveViewModel> directives = basicMapper.toDirectiveModel(
                    orgpolicyCollectionFullDto.getDirectives());
            // When the converter returns null, the existing list is dropped by setting the
            // property to null rather than being cleared.
            if (directives != null) {
                orgpolicyCollectionViewModel.getDirectives().clear();
                orgpolicyCollectionViewModel.getDirectives().addAll(directives);
            } else
                orgpolicyCollectionViewModel.setDirectives(null);
        } else {
            // With no existing list, a non-null result is stored as is, and a null result leaves
            // the property null.
            ObservableList<DirectiveViewModel> directives = basicMapper.toDirectiveModel(
                    orgpolicyCollectionFullDto.getDirectives());
            if (directives != null)
                orgpolicyCollectionViewModel.setDirectives(directives);
        }
        return orgpolicyCollectionViewModel;
    }

    @Override
    public EmployeeWorkingFolderViewModel fromEmployeeWorkingFolderDtoToModel(EmployeeWorkingFolderDto employeeWorkingFolderDto) {
        if ( employeeWorkingFolderDto == null ) {
            return null;
        }

        EmployeeWorkingFolderViewModel employeeWorkingFolderViewModel = new EmployeeWorkingFolderViewModel();

        employeeWorkingFolderViewModel.setReadDirectiveCounter( employeeWorkingFolderDto.getReadDirectiveCounter() );
        employeeWorkingFolderViewModel.setTotalDirectiveCounter( employeeWorkingFolderDto.getTotalDirectiveCounter() );
        // Directive entries are converted by DirectiveMapper; the two counters are copied as
        // given.
        employeeWorkingFolderViewModel.setDirectives( directiveMapper.fromDirectiveEmployeeDtoToModel( employeeWorkingFolderDto.getDirectives() ) );

        return employeeWorkingFolderViewModel;
    }

    @Override
    public PolicyProgressViewModel fromPolicyProgressDtoToModel(PolicyProgressDto policyProgressDto) {
        if ( policyProgressDto == null ) {
            return null;
        }

        PolicyProgressViewModel policyProgressViewModel = new PolicyProgressViewModel();

        policyProgressViewModel.setFullName( policyProgressDto.getFullName() );
        policyProgressViewModel.setRead( policyProgressDto.isRead() );
        policyProgressViewModel.setTerminals( terminalMapper.fromTerminalPolicyProgressDtoToModel( policyProgressDto.getTerminals() ) );

        return policyProgressViewModel;
    }

    @Override
    public List<OrgpolicyCollectionViewModel> fromOrgpolicyCollectionDtoToModel(
            List<OrgpolicyCollectionViewModel> list, List<OrgpolicyCollectionDto> orgpolicyCollectionDtos) {
        // A null source list returns the passed list untouched, contents included.
        if ( orgpolicyCollectionDtos == null ) {
            return list;
        }

        // Clearing first discards whatever the list held, including any views the caller resolved.
        // Each element is then resolved again through toModel, so the output order matches the DTO
        // order.
        list.clear();
        for ( OrgpolicyCollectionDto dto : orgpolicyCollectionDtos ) {
            // A null element becomes a null entry, because toModel returns null for it.
            list.add(toModel(dto));
        }

        return list;
    }

    @Override
    public List<OrgpolicyCollectionViewModel> fromOrgpolicyCollectionFullDtoToModel(
            List<OrgpolicyCollectionViewModel> list, List<OrgpolicyCollectionFullDto> orgpolicyCollectionFullDtos) {
        if ( orgpolicyCollectionFullDtos == null ) {
            return list;
        }

        // Same clear-and-refill, but toModel picks the full-DTO overload, so each element's
        // directives are refreshed.
        list.clear();
        for ( OrgpolicyCollectionFullDto dto : orgpolicyCollectionFullDtos ) {
            list.add(toModel(dto));
        }

        return list;
    }

    @Override
    public List<EmployeeWorkingFolderViewModel> fromEmployeeWorkingFolderDtoToModel(
            List<EmployeeWorkingFolderViewModel> list, List<EmployeeWorkingFolderDto> employeeWorkingFolderDtos) {
        if ( employeeWorkingFolderDtos == null ) {
            return list;
        }

        list.clear();
        for ( EmployeeWorkingFolderDto employeeWorkingFolderDto : employeeWorkingFolderDtos ) {
            list.add( fromEmployeeWorkingFolderDtoToModel( employeeWorkingFolderDto ) );
        }

        return list;
    }

    @Override
    public List<PolicyProgressViewModel> fromPolicyProgressDtoToModel(
            List<PolicyProgressViewModel> list, List<PolicyProgressDto> policyProgressDtos) {
        if ( policyProgressDtos == null ) {
            return list;
        }

        // The list is likewise emptied, then filled with one new progress model per DTO, or null
        // for a null DTO.
        list.clear();
        for ( PolicyProgressDto policyProgressDto : policyProgressDtos ) {
            list.add( fromPolicyProgressDtoToModel( policyProgressDto ) );
        }

        return list;
    }
}
