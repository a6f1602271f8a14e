/*
 * Copies user DTOs of many shapes into UserViewModel objects, and terminal DTOs into
 * TerminalViewModel objects, by writing into a target the caller supplies and returning that same
 * target. Each single-object method copies only the fields its DTO carries and leaves every other
 * property of the target as it was, so one model can be filled in stages from different DTOs. Each
 * list method clears its target and refills it by passing every source element to a one-argument
 * overload inherited from UserMapper. Organization data is either built from an id by BasicMapper
 * or merged from a nested DTO by OrganizationMapper, and contacts go through ContactMapper.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserContactDto;
import com.selnenia.goodmanagement.api.dto.user.UserDetailsDto;
import com.selnenia.goodmanagement.api.dto.user.UserDirectiveDto;
import com.selnenia.goodmanagement.api.dto.user.UserDocumentDto;
import com.selnenia.goodmanagement.api.dto.user.UserEmptyDto;
import com.selnenia.goodmanagement.api.dto.user.UserMailingDto;
import com.selnenia.goodmanagement.api.dto.user.UserOrganizationDto;
import com.selnenia.goodmanagement.api.dto.user.UserPublicDto;
import com.selnenia.goodmanagement.api.dto.user.UserSchemaDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortWithAvatarDto;
import com.selnenia.goodmanagement.api.dto.user.UserTerminalChildDto;
import com.selnenia.goodmanagement.api.dto.user.UserWeekPlanDto;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.ContactViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import java.util.List;

import javafx.collections.ObservableList;

public class UserMapperImpl implements UserMapper {

    /**
     * Shared singleton mapper instances, read once when this object is constructed; besides these
     * three references the class holds no state between calls.
     */
    private final BasicMapper basicMapper = BasicMapper.INSTANCE;
    private final ContactMapper contactMapper = ContactMapper.INSTANCE;
    private final OrganizationMapper organizationMapper = OrganizationMapper.INSTANCE;

    /**
     * Copies id, avatar, the three name parts and gender, and sets the organization from the
     * organization id. A null source returns the target untouched; a null target with a non-null
     * source throws NullPointerException at the first setter.
     */
    @Override
    public UserViewModel fromUserContactDtoToModel(UserViewModel target, UserContactDto source) {
        if ( source == null ) {
            // Returning the target instead of null lets callers use the return value whether or
            // not a DTO was supplied.
            return target;
        }

        // The organization reference is swapped for whatever BasicMapper.toOrganizationModel
        // returns for the id, unlike the details mapping, which updates the existing organization
        // object in place.
        target.setOrganization( basicMapper.toOrganizationModel( source.getOrganizationId() ) );
        target.setId( source.getId() );
        target.setAvatar( source.getAvatar() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );
        target.setGender( source.getGender() );

        return target;
    }

    /**
     * The fullest user mapping: it refreshes contacts and terminals, copies identity, login,
     * birthday, gender and the fired flag, merges the nested organization and copies trainee only
     * when present. The target must be non-null unless the source is null.
     */
    @Override
    public UserViewModel fromUserDetailsDtoToModel(UserViewModel target, UserDetailsDto source) {
        if ( source == null ) {
            return target;
        }

        // When the target already has a contacts list, that same list object is cleared and
        // refilled instead of replaced, so listeners or views holding a reference to it see the
        // new contents.
        if ( target.getContacts() != null ) {
            ObservableList<ContactViewModel> contacts = contactMapper.fromContactDtoToModel( source.getContacts() );
            if ( contacts != null ) {
                target.getContacts().clear();
                target.getContacts().addAll( contacts );
            }
            else {
                // A null mapping result leaves the target with the shared list from
                // UtilityMapper.getEmptyList, which is FXCollections' unmodifiable empty
                // observable list.
                target.setContacts( UtilityMapper.getEmptyList() );
            }
        }
        else {
            // Without an existing list, the freshly mapped list is installed directly as the
            // target's contacts.
            ObservableList<ContactViewModel> contacts = contactMapper.fromContactDtoToModel( source.getContacts() );
            if ( contacts != null ) {
                target.setContacts( contacts );
            }
            else {
                target.setContacts( UtilityMapper.getEmptyList() );
            }
        }
        // Terminals follow the same reuse-or-replace rule as contacts, with the source list mapped
        // through the one-argument fromTerminalShortDtoToModel overload.
        if ( target.getTerminals() != null ) {
            ObservableList<TerminalViewModel> observableList = fromTerminalShortDtoToModel( source.getTerminals() );
            if ( observableList != null ) {
                target.getTerminals().clear();
                target.getTerminals().addAll( observableList );
            }
            else {
                target.setTerminals( UtilityMapper.getEmptyList() );
            }
        }
        else {
            ObservableList<TerminalViewModel> observableList = fromTerminalShortDtoToModel( source.getTerminals() );
            if ( observableList != null ) {
                target.setTerminals( observableList );
            }
            else {
                target.setTerminals( UtilityMapper.getEmptyList() );
            }
        }
        // These scalar fields are overwritten unconditionally, so a null in the source, such as a
        // missing birthday, replaces any earlier value on the target with null.
        target.setId( source.getId() );
        target.setAvatar( source.getAvatar() );
        target.setLogin( source.getLogin() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );
        target.setBirthday( source.getBirthday() );
        target.setGender( source.getGender() );
        // A nested organization is merged into the target's existing OrganizationViewModel, which
        // is created only when absent, so the same organization object survives repeated
        // refreshes; a null organization clears the target's.
        if ( source.getOrganization() != null ) {
            if ( target.getOrganization() == null ) {
                target.setOrganization( new OrganizationViewModel() );
            }
            organizationMapper.fromOrganizationShortDtoToModel( target.getOrganization(), source.getOrganization() );
        }
        else {
            target.setOrganization( null );
        }
        // The fired flag is always copied, but trainee is copied only when non-null: a target
        // holding trainee true and a source with trainee null still ends with true.
        target.setFired( source.isFired() );
        if ( source.getTrainee() != null ) {
            target.setTrainee( source.getTrainee() );
        }

        return target;
    }

    /**
     * Copies only id and the three name parts, plus the organization built from its id; avatar,
     * gender and the remaining properties keep their previous values.
     */
    @Override
    public UserViewModel fromUserDirectiveDtoToModel(UserViewModel target, UserDirectiveDto source) {
        if ( source == null ) {
            return target;
        }

        target.setOrganization( basicMapper.toOrganizationModel( source.getOrganizationId() ) );
        target.setId( source.getId() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );

        return target;
    }

    /**
     * Copies id, avatar and names; the organization is left untouched, unlike the contact and
     * directive mappings.
     */
    @Override
    public UserViewModel fromUserDocumentDtoToModel(UserViewModel target, UserDocumentDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setAvatar( source.getAvatar() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );

        return target;
    }

    /**
     * Sets only the id, so it can key a model without disturbing any other property.
     */
    @Override
    public UserViewModel fromUserEmptyDtoToModel(UserViewModel target, UserEmptyDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );

        return target;
    }

    /**
     * The same fields as the contact mapping, plus the fired flag and a trainee value copied only
     * when non-null.
     */
    @Override
    public UserViewModel fromUserMailingDtoToModel(UserViewModel target, UserMailingDto source) {
        if ( source == null ) {
            return target;
        }

        target.setOrganization( basicMapper.toOrganizationModel( source.getOrganizationId() ) );
        target.setId( source.getId() );
        target.setAvatar( source.getAvatar() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );
        target.setGender( source.getGender() );
        target.setFired( source.isFired() );
        if ( source.getTrainee() != null ) {
            target.setTrainee( source.getTrainee() );
        }

        return target;
    }

    /**
     * Copies identity, names, gender and the fired flag, and merges the nested organization as the
     * details mapping does: reused if present, created if absent, set to null when the source has
     * none.
     */
    @Override
    public UserViewModel fromUserOrganizationDtoToModel(UserViewModel target, UserOrganizationDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setAvatar( source.getAvatar() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );
        target.setGender( source.getGender() );
        if ( source.getOrganization() != null ) {
            if ( target.getOrganization() == null ) {
                target.setOrganization( new OrganizationViewModel() );
            }
            organizationMapper.fromOrganizationShortDtoToModel( target.getOrganization(), source.getOrganization() );
        }
        else {
            target.setOrganization( null );
        }
        target.setFired( source.isFired() );

        return target;
    }

    /**
     * Copies only id, login and the organization built from its id; name fields are left as they
     * were.
     */
    @Override
    public UserViewModel fromUserPublicDtoToModel(UserViewModel target, UserPublicDto source) {
        if ( source == null ) {
            return target;
        }

        target.setOrganization( basicMapper.toOrganizationModel( source.getOrganizationId() ) );
        target.setId( source.getId() );
        target.setLogin( source.getLogin() );

        return target;
    }

    /**
     * The same fields as the contact mapping: organization from its id, then id, avatar, names and
     * gender.
     */
    @Override
    public UserViewModel fromUserSchemaDtoToModel(UserViewModel target, UserSchemaDto source) {
        if ( source == null ) {
            return target;
        }

        target.setOrganization( basicMapper.toOrganizationModel( source.getOrganizationId() ) );
        target.setId( source.getId() );
        target.setAvatar( source.getAvatar() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );
        target.setGender( source.getGender() );

        return target;
    }

    /**
     * Copies id and the three name parts only.
     */
    @Override
    public UserViewModel fromUserShortDtoToModel(UserViewModel target, UserShortDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );

        return target;
    }

    /**
     * Copies id, avatar and names; organization, gender and flags are left unchanged.
     */
    @Override
    public UserViewModel fromUserShortWithAvatarDtoToModel(UserViewModel target, UserShortWithAvatarDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setAvatar( source.getAvatar() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );

        return target;
    }

    /**
     * Matches the mailing mapping field for field, including a trainee value copied only when
     * non-null.
     */
    @Override
    public UserViewModel fromUserTerminalChildDtoToModel(UserViewModel target, UserTerminalChildDto source) {
        if ( source == null ) {
            return target;
        }

        target.setOrganization( basicMapper.toOrganizationModel( source.getOrganizationId() ) );
        target.setId( source.getId() );
        target.setAvatar( source.getAvatar() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );
        target.setGender( source.getGender() );
        target.setFired( source.isFired() );
        if ( source.getTrainee() != null ) {
            target.setTrainee( source.getTrainee() );
        }

        return target;
    }

    /**
     * Copies id, names and gender, and trainee only when non-null; avatar and organization are not
     * touched.
     */
    @Override
    public UserViewModel fromUserWeekPlanDtoToModel(UserViewModel target, UserWeekPlanDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setFirstName( source.getFirstName() );
        target.setLastName( source.getLastName() );
        target.setMiddleName( source.getMiddleName() );
        target.setGender( source.getGender() );
        if ( source.getTrainee() != null ) {
            target.setTrainee( source.getTrainee() );
        }

        return target;
    }

    /**
     * A null source list returns the target as it was, not cleared; otherwise the target is
     * emptied and receives one model per source element, in source order. For example, a target
     * holding [a, b] and a source [x, y, z] ends as three models built from x, y and z. New models
     * come from the one-argument toModel overload, so the earlier element objects are dropped
     * rather than updated.
     */
    @Override
    public List<UserViewModel> fromUserContactDtoToModel(List<UserViewModel> target, List<UserContactDto> source) {
        if ( source == null ) {
            return target;
        }

        // Clearing before the loop makes the result reflect only this source; the target must
        // therefore be a modifiable list.
        target.clear();
        for ( UserContactDto userContactDto : source ) {
            target.add( toModel( userContactDto ) );
        }

        return target;
    }

    /**
     * Duplicate entries in the source produce separate models, and a null element is handed to
     * toModel as it is.
     */
    @Override
    public List<UserViewModel> fromUserDetailsDtoToModel(List<UserViewModel> target, List<UserDetailsDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserDetailsDto userDetailsDto : source ) {
            target.add( toModel( userDetailsDto ) );
        }

        return target;
    }

    /**
     * Follows the contact list's contract; an empty source leaves the target empty.
     */
    @Override
    public List<UserViewModel> fromUserDirectiveDtoToModel(List<UserViewModel> target, List<UserDirectiveDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserDirectiveDto userDirectiveDto : source ) {
            target.add( toModel( userDirectiveDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserDocumentDtoToModel(List<UserViewModel> target, List<UserDocumentDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserDocumentDto userDocumentDto : source ) {
            target.add( toModel( userDocumentDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserEmptyDtoToModel(List<UserViewModel> target, List<UserEmptyDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserEmptyDto userEmptyDto : source ) {
            target.add( toModel( userEmptyDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserMailingDtoToModel(List<UserViewModel> target, List<UserMailingDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserMailingDto userMailingDto : source ) {
            target.add( toModel( userMailingDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserOrganizationDtoToModel(List<UserViewModel> target, List<UserOrganizationDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserOrganizationDto userOrganizationDto : source ) {
            target.add( toModel( userOrganizationDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserPublicDtoToModel(List<UserViewModel> target, List<UserPublicDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserPublicDto userPublicDto : source ) {
            target.add( toModel( userPublicDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserSchemaDtoToModel(List<UserViewModel> target, List<UserSchemaDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserSchemaDto userSchemaDto : source ) {
            target.add( toModel( userSchemaDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserShortDtoToModel(List<UserViewModel> target, List<UserShortDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserShortDto userShortDto : source ) {
            target.add( toModel( userShortDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserShortWithAvatarDtoToModel(List<UserViewModel> target, List<UserShortWithAvatarDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserShortWithAvatarDto userShortWithAvatarDto : source ) {
            target.add( toModel( userShortWithAvatarDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserTerminalChildDtoToModel(List<UserViewModel> target, List<UserTerminalChildDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserTerminalChildDto userTerminalChildDto : source ) {
            target.add( toModel( userTerminalChildDto ) );
        }

        return target;
    }

    @Override
    public List<UserViewModel> fromUserWeekPlanDtoToModel(List<UserViewModel> target, List<UserWeekPlanDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( UserWeekPlanDto userWeekPlanDto : source ) {
            target.add( toModel( userWeekPlanDto ) );
        }

        return target;
    }

    /**
     * Copies id and name onto the given terminal model; its other properties stay as they were. A
     * null source returns the target.
     */
    @Override
    public TerminalViewModel fromTerminalShortDtoToModel(TerminalViewModel target, TerminalShortDto source) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setName( source.getName() );

        return target;
    }

    /**
     * Replaces the target's contents with one new TerminalViewModel per source element, built by
     * the one-argument fromTerminalShortDtoToModel overload; a null source leaves the target as it
     * was, and an empty source leaves it empty.
     */
    @Override
    public List<TerminalViewModel> fromTerminalShortDtoToModel(List<TerminalViewModel> target, List<TerminalShortDto> source) {
        if ( source == null ) {
            return target;
        }

        target.clear();
        for ( TerminalShortDto terminalShortDto : source ) {
            target.add( fromTerminalShortDtoToModel( terminalShortDto ) );
        }

        return target;
    }

}
