package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.dto.subscription.SubscriptionDto;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Tenant;

/**
 * Stand-in server (replaces the outside billing behind tenancy/{id}/subscription): the tenant's
 * subscription by slug. A tenant without a subscription (every tenant, until a test sets one
 * through TestHandlers) answers 204 with no body: "no active subscription", which the login window
 * shows as its warning.
 */
public class TenancyHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "tenancy/{id}/subscription", this::getSubscriptionStatus);
    }

    private Response getSubscriptionStatus(Request request) {
        String slug = request.param("id");
        Tenant tenant = Store.tenants().first(t -> t.slug.equalsIgnoreCase(slug))
                .orElseThrow(() -> HttpError.notFound(String.format("Тенант «%s» не найден", slug)));
        if (tenant.subscriptionEnds == null && tenant.subscriptionLimitedAccessEnds == null) {
            return Response.noContent();
        }
        SubscriptionDto dto = new SubscriptionDto();
        dto.setEnds(tenant.subscriptionEnds);
        dto.setLimitedAccessEnds(tenant.subscriptionLimitedAccessEnds);
        return Response.json(dto);
    }
}
