/*
 * Builds application user, organization and terminal models from their DTOs; each method creates a
 * new object and copies fields one by one. The user conversion reuses the terminal overload for
 * the organization terminal and for each role terminal. It passes holdings, permissions and
 * holding permissions to the mappers held as fields. Every method returns null for a null source,
 * and that null carries through: a missing organization terminal or role list leaves the model
 * field null.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.application.ApplicationOrganizationDto;
import com.selnenia.goodmanagement.api.dto.application.ApplicationTerminalDto;
import com.selnenia.goodmanagement.api.dto.application.ApplicationUserDto;
import com.selnenia.goodmanagement.api.enums.IntegrationSource;
import com.selnenia.goodmanagement.classes.application.ApplicationOrganization;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationMapperImpl implements ApplicationMapper
{
	private final HoldingMapper holdingMapper = HoldingMapper.INSTANCE;
	private final PermissionsMapper permissionsMapper = PermissionsMapper.INSTANCE;
	private final HoldingPermissionsMapper holdingPermissionsMapper = HoldingPermissionsMapper.INSTANCE;

	/** from ApplicationUserDto to ApplicationUser */
	@Override
	public ApplicationUser toModel(ApplicationUserDto source)
	{
		if ( source == null ) {
			return null;
		}

		ApplicationUser applicationUser = new ApplicationUser();

		applicationUser.setAvatar( source.getAvatar() );
		applicationUser.setId( source.getId() );
		applicationUser.setLogin( source.getLogin() );
		applicationUser.setFirstName( source.getFirstName() );
		applicationUser.setLastName( source.getLastName() );
		// The argument type selects the ApplicationTerminalDto overload.
		applicationUser.setOrganizationTerminal( toModel( source.getOrganizationTerminal() ) );
		applicationUser.setRoleTerminals( applicationTerminalDtoListToApplicationTerminalList( source.getRoleTerminals() ) );
		applicationUser.setMiddleName( source.getMiddleName() );
		applicationUser.setHoldings( holdingMapper.fromHoldingStructureDtoToModel(source.getHoldings()) );

		return applicationUser;
	}

	/** from ApplicationOrganizationDto to ApplicationOrganization */
	@Override
	public ApplicationOrganization toModel(ApplicationOrganizationDto source)
	{
		if ( source == null ) {
			return null;
		}

		ApplicationOrganization applicationOrganization = new ApplicationOrganization();

		applicationOrganization.setId( source.getId() );
		applicationOrganization.setSubUnitName( source.getSubUnitName() );
		// The settings map is copied into a new HashMap so that later edits to the DTO's map do
		// not reach the model; the copy is shallow, so keys and values are shared. A null map
		// leaves the model's settings as the new object had them.
		HashMap<IntegrationSource, String> map = source.getIntegrationSettings();
		if ( map != null ) {
			applicationOrganization.setIntegrationSettings( new HashMap<IntegrationSource, String>( map ) );
		}
		applicationOrganization.setHeadTerminalId( source.getHeadTerminalId() );

		return applicationOrganization;
	}

	/** from ApplicationTerminalDto to ApplicationTerminal */
	@Override
	public ApplicationTerminal toModel(ApplicationTerminalDto source)
	{
		if ( source == null )
			return null;

		ApplicationTerminal applicationTerminal = new ApplicationTerminal();

		applicationTerminal.setId( source.getId() );
		applicationTerminal.setName( source.getName() );
		// Permissions and holding permissions are converted by the injected mappers rather than
		// copied.
		applicationTerminal.setPermissions( permissionsMapper.fromStringMapToModel(source.getPermissions()) );
		applicationTerminal.setHoldingPermissions( holdingPermissionsMapper.fromMapToModel(source.getHoldingPermissions()) );

		return applicationTerminal;
	}

	/**
	 * Keeps list order and size. A null element becomes a null entry because toModel returns null
	 * for it, and a null list gives null rather than an empty list.
	 */
	protected List<ApplicationTerminal> applicationTerminalDtoListToApplicationTerminalList(List<ApplicationTerminalDto> list) {
        if ( list == null ) {
            return null;
        }

        // Sized to the input up front, because each element adds exactly one entry.
        List<ApplicationTerminal> list1 = new ArrayList<ApplicationTerminal>( list.size() );
        for ( ApplicationTerminalDto applicationTerminalDto : list ) {
            list1.add( toModel( applicationTerminalDto ) );
        }

        return list1;
    }
}
