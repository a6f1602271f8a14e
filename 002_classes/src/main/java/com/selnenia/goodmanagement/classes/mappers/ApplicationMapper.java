/*
 * Declares MapStruct conversions from application DTOs for the user, its organization and its
 * terminals. The three toModel overloads differ only by parameter type, so the user mapping can
 * call the terminal overload for nested terminals. Holding, permission and holding-permission
 * conversions come from the mappers listed in uses.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.application.ApplicationOrganizationDto;
import com.selnenia.goodmanagement.api.dto.application.ApplicationTerminalDto;
import com.selnenia.goodmanagement.api.dto.application.ApplicationUserDto;
import com.selnenia.goodmanagement.classes.application.ApplicationOrganization;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;
import org.mapstruct.factory.Mappers;

/** Маппер для приложения */
@Mapper(
	unmappedTargetPolicy = ReportingPolicy.IGNORE,
	unmappedSourcePolicy = ReportingPolicy.WARN,
	uses = {
		HoldingMapper.class,
		PermissionsMapper.class,
		HoldingPermissionsMapper.class
	}
)
public interface ApplicationMapper
{
	// Resolved by MapStruct to ApplicationMapperImpl by naming convention.
	ApplicationMapper INSTANCE = Mappers.getMapper(ApplicationMapper.class);

	/** from ApplicationUserDto to ApplicationUser */
	ApplicationUser toModel(ApplicationUserDto source);

	/** from ApplicationOrganizationDto to ApplicationOrganization */
	ApplicationOrganization toModel(ApplicationOrganizationDto source);

	/** from ApplicationTerminalDto to ApplicationTerminal */
	ApplicationTerminal toModel(ApplicationTerminalDto source);
}
