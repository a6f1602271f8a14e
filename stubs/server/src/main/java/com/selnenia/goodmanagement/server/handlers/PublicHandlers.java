package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserPublicDto;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.Holding;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Tenant;

import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server): the calls the login window makes
 * before a token exists, for the tenant of the TenantId header: public/organizations and
 * public/accounts/org/{id} (the organisation's active accounts).
 */
public class PublicHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "public/organizations", this::getOrganizations);
        router.get(Router.V2 + "public/accounts/org/{id}", this::getTerminalUserAccounts);
    }

    private Response getOrganizations(Request request) {
        Tenant tenant = request.headerTenant();
        return Response.json(Holding.organizations(tenant.id).stream().map(o -> {
            OrganizationShortDto dto = new OrganizationShortDto();
            dto.setId(o.id);
            dto.setName(o.name);
            return dto;
        }).collect(Collectors.toList()));
    }

    private Response getTerminalUserAccounts(Request request) {
        Tenant tenant = request.headerTenant();
        Organization organization = Store.organizations().require(request.intParam("id"));
        if (organization.tenantId != tenant.id) {
            throw HttpError.notFound(String.format("Организация %d не найдена", organization.id));
        }
        return Response.json(Holding.users(organization.id).stream().map(u -> {
            UserPublicDto dto = new UserPublicDto();
            dto.setId(u.id);
            dto.setLogin(u.login);
            dto.setOrganizationId(u.organizationId);
            return dto;
        }).collect(Collectors.toList()));
    }
}
