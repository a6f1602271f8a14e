/*
 * Implements each abstract method of DirectiveMapper by copying fields into a target model that
 * the caller supplies. Single-item methods return the target untouched when the DTO is null.
 * Otherwise they overwrite its fields and recurse into nested creator, organization, series and
 * user objects. List methods clear the target and refill it through the interface's
 * storage-resolving default methods. Distribution codes and the original directive come from
 * BasicMapper, and terminal users come from UserMapper.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.directive.DirectiveEmployeeDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveFullDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectivePreviewDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveVersionDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDirectiveDto;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import java.util.List;

import javafx.collections.ObservableList;

public class DirectiveMapperImpl implements DirectiveMapper {

    /**
     * The INSTANCE constants of BasicMapper and UserMapper.
     */
    private final BasicMapper basicMapper = BasicMapper.INSTANCE;
    private final UserMapper userMapper = UserMapper.INSTANCE;

    /**
     * Copies six fields only. Any status, to, body or nested values the model already had are left
     * as they were.
     */
    @Override
    public DirectiveViewModel fromDirectiveEmployeeDtoToModel(DirectiveViewModel model, DirectiveEmployeeDto dir) {
        // A non-null DTO with a null model throws NullPointerException at the first setter.
        if (dir == null) {
            return model;
        }
        
        model.setId( dir.getId() );
        model.setNumber( dir.getNumber() );
        model.setTitle( dir.getTitle() );
        model.setType( dir.getType() );
        model.setFrom( dir.getFrom() );
        model.setRead( dir.isRead() );
        
        return model;
    }

    @Override
    public DirectiveViewModel fromDirectiveFullDtoToModel(DirectiveViewModel model, DirectiveFullDto dir) {
        if (dir == null) {
            return model;
        }
        
        // Original and distribution code are rebuilt from ids by BasicMapper on every call,
        // replacing the previous values.
        model.setOriginal( basicMapper.toDirectiveModel( dir.getOriginalId() ) );
        model.setDistributionCode( basicMapper.toDistributionCodeModel( dir.getCodeId() ) );
        // An existing creator is updated in place, so the same TerminalViewModel instance is kept.
        // A new one is created only when the model has none, and a null DTO creator clears the
        // field. Organization and series below follow the same rule.
        if ( dir.getCreator() != null ) {
            if ( model.getCreator() == null ) {
                model.setCreator( new TerminalViewModel() );
            }
            fromTerminalDirectiveDtoToModel( model.getCreator(), dir.getCreator() );
        }
        else {
            model.setCreator( null );
        }
        if ( dir.getOrganization() != null ) {
            if ( model.getOrganization() == null ) {
                model.setOrganization( new OrganizationViewModel() );
            }
            fromOrganizationShortDtoToModel( model.getOrganization(), dir.getOrganization() );
        }
        else {
            model.setOrganization( null );
        }
        if ( dir.getSeries() != null ) {
            if ( model.getSeries() == null ) {
                model.setSeries( new OrgpolicyCollectionViewModel() );
            }
            fromOrgpolicyCollectionDtoToModel( model.getSeries(), dir.getSeries() );
        }
        else {
            model.setSeries( null );
        }
        model.setId( dir.getId() );
        model.setNumber( dir.getNumber() );
        model.setTitle( dir.getTitle() );
        model.setStatus( dir.getStatus() );
        model.setType( dir.getType() );
        model.setFrom( dir.getFrom() );
        model.setTo( dir.getTo() );
        model.setBody( dir.getBody() );
        model.setCreated( dir.getCreated() );
        // A null ordinal leaves the model's current ordinal unchanged instead of clearing it,
        // unlike the other scalar fields.
        if ( dir.getOrdinal() != null ) {
            model.setOrdinal( dir.getOrdinal() );
        }
        model.setVersion( dir.getVersion() );
        // The version-list default method returns an empty list for null input, so a DTO without
        // versions empties them. When the model already has a versions list, that same list object
        // is kept and only its contents are replaced. For example, a model with 3 versions mapped
        // from a DTO with 2 ends with those 2 in the same list.
        if ( model.getVersions() != null ) {
            ObservableList<DirectiveViewModel> observableList2 = fromDirectiveVersionDtoToModel( dir.getVersions() );
            if ( observableList2 != null ) {
                model.getVersions().clear();
                model.getVersions().addAll( observableList2 );
            }
            else {
                model.setVersions( null );
            }
        }
        else {
            // With no existing list, the new ObservableList is set directly.
            ObservableList<DirectiveViewModel> observableList2 = fromDirectiveVersionDtoToModel( dir.getVersions() );
            if ( observableList2 != null ) {
                model.setVersions( observableList2 );
            }
        }
        
        return model;
    }

    @Override
    public DirectiveViewModel fromDirectivePreviewDtoToModel(DirectiveViewModel model, DirectivePreviewDto dir) {
        if (dir == null) {
            return model;
        }
        
        // Mirrors the full mapping, minus original, body and versions, which keep whatever the
        // model held.
        model.setDistributionCode( basicMapper.toDistributionCodeModel( dir.getCodeId() ) );
        if ( dir.getCreator() != null ) {
            if ( model.getCreator() == null ) {
                model.setCreator( new TerminalViewModel() );
            }
            fromTerminalDirectiveDtoToModel( model.getCreator(), dir.getCreator() );
        }
        else {
            model.setCreator( null );
        }
        if ( dir.getOrganization() != null ) {
            if ( model.getOrganization() == null ) {
                model.setOrganization( new OrganizationViewModel() );
            }
            fromOrganizationShortDtoToModel( model.getOrganization(), dir.getOrganization() );
        }
        else {
            model.setOrganization( null );
        }
        if ( dir.getSeries() != null ) {
            if ( model.getSeries() == null ) {
                model.setSeries( new OrgpolicyCollectionViewModel() );
            }
            fromOrgpolicyCollectionDtoToModel( model.getSeries(), dir.getSeries() );
        }
        else {
            model.setSeries( null );
        }
        model.setId( dir.getId() );
        model.setNumber( dir.getNumber() );
        model.setTitle( dir.getTitle() );
        model.setStatus( dir.getStatus() );
        model.setType( dir.getType() );
        model.setFrom( dir.getFrom() );
        model.setTo( dir.getTo() );
        model.setCreated( dir.getCreated() );
        if ( dir.getOrdinal() != null ) {
            model.setOrdinal( dir.getOrdinal() );
        }
        model.setVersion( dir.getVersion() );
        
        return model;
    }

    /**
     * Leaves the distribution code and nested objects untouched; only scalar fields change.
     */
    @Override
    public DirectiveViewModel fromDirectiveVersionDtoToModel(DirectiveViewModel model, DirectiveVersionDto dir) {
        if (dir == null) {
            return model;
        }
        
        model.setId( dir.getId() );
        model.setNumber( dir.getNumber() );
        model.setTitle( dir.getTitle() );
        model.setStatus( dir.getStatus() );
        model.setType( dir.getType() );
        model.setFrom( dir.getFrom() );
        model.setTo( dir.getTo() );
        model.setCreated( dir.getCreated() );
        if ( dir.getOrdinal() != null ) {
            model.setOrdinal( dir.getOrdinal() );
        }
        model.setVersion( dir.getVersion() );
        
        return model;
    }

    /**
     * Whatever the target held is discarded. Each DTO goes through toModel, which resolves its own
     * model from storage by id. A null source returns the target unchanged.
     */
    @Override
    public List<DirectiveViewModel> fromDirectiveEmployeeDtoToModel(List<DirectiveViewModel> model, List<DirectiveEmployeeDto> dir) {
        if (dir == null) {
            return model;
        }
        
        model.clear();
        
        for (DirectiveEmployeeDto directiveEmployeeDto : dir) {
            model.add(toModel(directiveEmployeeDto));
        }
        
        return model;
    }

    @Override
    public List<DirectiveViewModel> fromDirectiveFullDtoToModel(List<DirectiveViewModel> model, List<DirectiveFullDto> dir) {
        if (dir == null) {
            return model;
        }
        
        model.clear();
        
        for (DirectiveFullDto directiveFullDto : dir) {
            model.add(toModel(directiveFullDto));
        }
        
        return model;
    }

    @Override
    public List<DirectiveViewModel> fromDirectivePreviewDtoToModel(List<DirectiveViewModel> model, List<DirectivePreviewDto> dir) {
        if (dir == null) {
            return model;
        }
        
        model.clear();
        
        for (DirectivePreviewDto directivePreviewDto : dir) {
            model.add(toModel(directivePreviewDto));
        }
        
        return model;
    }

    /**
     * Reached from the interface's version-list default method when a full DTO's versions are
     * mapped. Elements are added in DTO order.
     */
    @Override
    public List<DirectiveViewModel> fromDirectiveVersionDtoToModel(List<DirectiveViewModel> model, List<DirectiveVersionDto> dir) {
        if (dir == null) {
            return model;
        }
        
        model.clear();
        
        for (DirectiveVersionDto directiveVersionDto : dir) {
            model.add(toModel(directiveVersionDto));
        }
        
        return model;
    }

    /**
     * Only id and name are copied.
     */
    @Override
    public OrganizationViewModel fromOrganizationShortDtoToModel(OrganizationViewModel model, OrganizationShortDto dir) {
        if (dir == null) {
            return model;
        }
        
        model.setId( dir.getId() );
        model.setName( dir.getName() );
        
        return model;
    }

    @Override
    public List<OrganizationViewModel> fromOrganizationShortDtoToModel(List<OrganizationViewModel> model, List<OrganizationShortDto> dir) {
        if (dir == null) {
            return model;
        }
        
        model.clear();
        
        // Each element goes through the storage-resolving single-item default, so the list holds
        // resolved organization models, or null for a null DTO.
        for (OrganizationShortDto organizationShortDto : dir) {
            model.add(fromOrganizationShortDtoToModel(organizationShortDto));
        }
        
        return model;
    }

    @Override
    public TerminalViewModel fromTerminalDirectiveDtoToModel(TerminalViewModel model, TerminalDirectiveDto dir) {
        if (dir == null) {
            return model;
        }
        
        model.setId( dir.getId() );
        model.setName( dir.getName() );
        // User follows the same in-place rule as creator: an existing UserViewModel is reused, a
        // missing one is created, and a null DTO user clears the field.
        if ( dir.getUser() != null ) {
            if ( model.getUser() == null ) {
                model.setUser( new UserViewModel() );
            }
            userMapper.fromUserDirectiveDtoToModel( model.getUser(), dir.getUser() );
        }
        else {
            model.setUser( null );
        }
        
        return model;
    }

    @Override
    public List<TerminalViewModel> fromTerminalDirectiveDtoToModel(List<TerminalViewModel> model, List<TerminalDirectiveDto> dir) {
        if (dir == null) {
            return model;
        }
        
        model.clear();
        
        for (TerminalDirectiveDto terminalDirectiveDto : dir) {
            // Each element is resolved from terminalStorage through the single-item default.
            model.add(fromTerminalDirectiveDtoToModel(terminalDirectiveDto));
        }
        
        return model;
    }

    /**
     * Copies id, name and type.
     */
    @Override
    public OrgpolicyCollectionViewModel fromOrgpolicyCollectionDtoToModel(OrgpolicyCollectionViewModel model, OrgpolicyCollectionDto dir) {
        if (dir == null) {
            return model;
        }
        
        model.setId( dir.getId() );
        model.setName( dir.getName() );
        model.setType( dir.getType() );
        
        return model;
    }

    @Override
    public List<OrgpolicyCollectionViewModel> fromOrgpolicyCollectionDtoToModel(List<OrgpolicyCollectionViewModel> model, List<OrgpolicyCollectionDto> dir) {
        if (dir == null) {
            return model;
        }
        
        model.clear();
        
        for (OrgpolicyCollectionDto orgpolicyCollectionDto : dir) {
            // toModel here is the single-item policy-collection default, which resolves each
            // element from policyCollectionStorage.
            model.add(toModel(orgpolicyCollectionDto));
        }
        
        return model;
    }
}
