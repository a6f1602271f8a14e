/*
 * Serves GET users/app-user under the V2 base: the caller resolved by Request.user() becomes an
 * ApplicationUserDto with its organisation, its terminals from Holding.roles and one
 * holding-structure entry per organisation of its tenant. String keys become enum constants
 * through valueOf, so an unknown key throws and the router answers 500. A level's id and order are
 * depth plus one (depth 0 gives 1); holding-permission organisation lists and weekend changes are
 * always empty.
 */
package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.dto.application.ApplicationOrganizationDto;
import com.selnenia.goodmanagement.api.dto.application.ApplicationTerminalDto;
import com.selnenia.goodmanagement.api.dto.application.ApplicationUserDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.HoldingLevelDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.HoldingStructureDto;
import com.selnenia.goodmanagement.api.dto.permissions.HoldingPermissionDto;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.IntegrationSource;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.Holding;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.Terminal;
import com.selnenia.goodmanagement.server.state.User;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server): users/app-user, the caller (from
 * the Bearer token) with their organisation, the terminals they hold (roles) with permissions, and
 * the tenant's holding structure (each organisation with its parent; its holding level is its
 * depth in the holding tree).
 */
public class UserHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "users/app-user", this::getApplicationUserInfo);
    }

    private Response getApplicationUserInfo(Request request) {
        User user = request.user();
        return Response.json(toApplicationUserDto(user));
    }

    public static ApplicationUserDto toApplicationUserDto(User user) {
        ApplicationUserDto dto = new ApplicationUserDto();
        dto.setId(user.id);
        dto.setLogin(user.login);
        dto.setFirstName(user.firstName);
        dto.setLastName(user.lastName);
        dto.setMiddleName(user.middleName);
        dto.setAvatar(user.avatar);
        dto.setOrganizationTerminal(toApplicationOrganizationDto(Holding.organizationOf(user)));
        dto.setRoleTerminals(Holding.roles(user.id).stream().map(UserHandlers::toApplicationTerminalDto)
                .collect(Collectors.toList()));
        dto.setHoldings(Holding.organizations(user.tenantId).stream().map(UserHandlers::toHoldingStructureDto)
                .collect(Collectors.toList()));
        return dto;
    }

    public static ApplicationOrganizationDto toApplicationOrganizationDto(Organization organization) {
        ApplicationOrganizationDto dto = new ApplicationOrganizationDto();
        dto.setId(organization.id);
        dto.setSubUnitName(organization.subUnitName);
        dto.setHeadTerminalId(organization.headTerminalId);
        HashMap<IntegrationSource, String> settings = new HashMap<>();
        organization.integrationSettings.forEach((k, v) -> settings.put(IntegrationSource.valueOf(k), v));
        dto.setIntegrationSettings(settings);
        return dto;
    }

    public static ApplicationTerminalDto toApplicationTerminalDto(Terminal terminal) {
        ApplicationTerminalDto dto = new ApplicationTerminalDto();
        dto.setId(terminal.id);
        dto.setName(terminal.name);
        Map<Permission, String> permissions = new EnumMap<>(Permission.class);
        terminal.permissions.forEach((k, v) -> permissions.put(Permission.valueOf(k), v));
        dto.setPermissions(permissions);
        Map<HoldingPermission, HoldingPermissionDto> holdingPermissions = new EnumMap<>(HoldingPermission.class);
        terminal.holdingPermissions.forEach((k, v) -> {
            HoldingPermissionDto value = new HoldingPermissionDto();
            value.setValue(v);
            value.setOrganizations(new ArrayList<>());
            holdingPermissions.put(HoldingPermission.valueOf(k), value);
        });
        dto.setHoldingPermissions(holdingPermissions);
        return dto;
    }

    public static HoldingStructureDto toHoldingStructureDto(Organization organization) {
        int depth = Holding.depth(organization);
        HoldingLevelDto level = new HoldingLevelDto();
        level.setId(depth + 1);
        level.setOrder(depth + 1);
        level.setName(depth == 0 ? "Головная организация" : String.format("Уровень %d", depth + 1));
        HoldingStructureDto dto = new HoldingStructureDto();
        dto.setId(organization.id);
        dto.setParentId(organization.parentId);
        dto.setLevel(level);
        dto.setWeekendChanges(new ArrayList<>());
        return dto;
    }

}
