package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.hub.Hub;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Tenant;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Stand-in server only: calls for tests, under /stub/, that the client never makes.
 * PUT /stub/tenancy/{slug}/subscription {"starts","ends","limitedAccessEnds","type"} sets the
 * tenant's subscription (billing is outside the product; without this call every tenant is
 * unpaid), DELETE the same path clears it; GET /stub/logs lists the posted log events;
 * POST /stub/hub/push {"target","payload","userIds"} pushes a hub message (payload: any JSON,
 * sent as its text); PUT /stub/updates/minimal-version {"minimalVersion"} sets the minimal version
 * of every release (updates/releases answers it), to try the launcher or the login.
 */
public class TestHandlers implements HandlerGroup {
    public static final String PREFIX = "/stub/";

    static class SubscriptionBody {
        ZonedDateTime starts;
        ZonedDateTime ends;
        ZonedDateTime limitedAccessEnds;
        String type;
    }

    static class MinimalVersionBody {
        String minimalVersion;
    }

    static class PushBody {
        String target;
        com.google.gson.JsonElement payload;
        List<Integer> userIds;
    }

    @Override
    public void register(Router router) {
        router.put(PREFIX + "tenancy/{slug}/subscription", this::setSubscription);
        router.delete(PREFIX + "tenancy/{slug}/subscription", this::clearSubscription);
        router.get(PREFIX + "logs", request -> Response.json(Store.logs().all()));
        router.post(PREFIX + "hub/push", this::push);
        router.put(PREFIX + "updates/minimal-version", this::setMinimalVersion);
    }

    private static Tenant tenant(Request request) {
        String slug = request.param("slug");
        return Store.tenants().first(t -> t.slug.equalsIgnoreCase(slug))
                .orElseThrow(() -> HttpError.notFound(String.format("Тенант «%s» не найден", slug)));
    }

    private Response setSubscription(Request request) {
        Tenant tenant = tenant(request);
        SubscriptionBody body = request.body(SubscriptionBody.class);
        if (body == null || (body.ends == null && body.limitedAccessEnds == null)) {
            throw HttpError.badRequest("Нужны ends и/или limitedAccessEnds");
        }
        tenant.subscriptionStarts = body.starts == null ? ZonedDateTime.now() : body.starts;
        tenant.subscriptionEnds = body.ends;
        tenant.subscriptionLimitedAccessEnds = body.limitedAccessEnds;
        tenant.subscriptionType = body.type;
        return Response.ok();
    }

    private Response clearSubscription(Request request) {
        Tenant tenant = tenant(request);
        tenant.subscriptionStarts = null;
        tenant.subscriptionEnds = null;
        tenant.subscriptionLimitedAccessEnds = null;
        tenant.subscriptionType = null;
        return Response.ok();
    }

    private Response setMinimalVersion(Request request) {
        MinimalVersionBody body = request.body(MinimalVersionBody.class);
        if (body == null || body.minimalVersion == null || body.minimalVersion.isBlank()) {
            throw HttpError.badRequest("Нужен minimalVersion");
        }
        Store.releases().all().forEach(release -> release.minimalVersion = body.minimalVersion);
        return Response.ok();
    }

    private Response push(Request request) {
        PushBody body = request.body(PushBody.class);
        if (body == null || body.target == null || body.userIds == null) {
            throw HttpError.badRequest("Нужны target и userIds");
        }
        Object payload = body.payload == null || body.payload.isJsonNull() ? null
                : body.payload.isJsonPrimitive() && body.payload.getAsJsonPrimitive().isString()
                ? body.payload.getAsString() : body.payload.toString();
        Hub.push(body.target, payload, body.userIds);
        return Response.ok();
    }
}
