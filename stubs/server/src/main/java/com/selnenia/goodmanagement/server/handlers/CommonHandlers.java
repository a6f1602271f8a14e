package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.Holding;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.User;

import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server): common/roles/{id}, the terminals
 * (positions) of an organisation of the caller's tenant, archived ones left out.
 */
public class CommonHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "common/roles/{id}", this::getAllOrganizationTerminals);
    }

    private Response getAllOrganizationTerminals(Request request) {
        request.terminal();
        User user = request.user();
        Organization organization = Store.organizations().require(request.intParam("id"));
        if (organization.tenantId != user.tenantId) {
            throw HttpError.notFound(String.format("Организация %d не найдена", organization.id));
        }
        return Response.json(Holding.terminals(organization.id).stream().filter(t -> !t.archived).map(t -> {
            TerminalShortDto dto = new TerminalShortDto();
            dto.setId(t.id);
            dto.setName(t.name);
            return dto;
        }).collect(Collectors.toList()));
    }
}
