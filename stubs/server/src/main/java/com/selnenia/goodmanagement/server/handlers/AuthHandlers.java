package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.dto.authentication.AuthenticationTokenDto;
import com.selnenia.goodmanagement.api.requests.authentication.BasicAuthenticationRequest;
import com.selnenia.goodmanagement.api.requests.authentication.RefreshTokenRequest;
import com.selnenia.goodmanagement.server.Json;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.Session;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Tenant;
import com.selnenia.goodmanagement.server.state.User;

import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.Objects;

/**
 * Stand-in server (replaces the outside GoodManagement server): auth (user id + password of the
 * TenantId header's tenant -> access token, refresh token, expiry) and auth/refresh (a matching
 * token pair -> a new pair, the old one forgotten). The tokens are signed (see Session), so they
 * hold across the stand-in's restarts. A wrong password, an unknown user or an unknown pair
 * answers 401 with the reason as text.
 */
public class AuthHandlers implements HandlerGroup {
    /** Lifetime of an access token; after it, calls answer 401 until the client refreshes. */
    private static final long TOKEN_MINUTES = Long.getLong("stub.tokenMinutes", 60);
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Router router) {
        router.post(Router.V2 + "auth", this::authenticate);
        router.post(Router.V2 + "auth/refresh", this::refreshAccessToken);
    }

    private Response authenticate(Request request) {
        Tenant tenant = request.headerTenant();
        BasicAuthenticationRequest body = request.body(BasicAuthenticationRequest.class);
        if (body == null) {
            throw HttpError.badRequest("Пустой запрос авторизации");
        }
        User user = Store.users().get(body.getUserId());
        if (user == null || user.tenantId != tenant.id) {
            throw HttpError.unauthorized("Пользователь не найден");
        }
        if (!user.active) {
            throw HttpError.unauthorized("Учётная запись заблокирована");
        }
        if (!Objects.equals(user.password, body.getPassword())) {
            throw HttpError.unauthorized("Неверный пароль");
        }
        return Response.json(toDto(open(user)));
    }

    private Response refreshAccessToken(Request request) {
        RefreshTokenRequest body = request.body(RefreshTokenRequest.class);
        Session old = body == null ? null : Store.sessionByRefreshToken(body.getRefreshToken());
        if (old == null || !old.token.equals(body.getAuthenticationToken())) {
            throw HttpError.unauthorized("Токен обновления недействителен");
        }
        Store.removeSession(old);
        User user = Store.users().get(old.userId);
        if (user == null || !user.active) {
            throw HttpError.unauthorized("Учётная запись заблокирована");
        }
        return Response.json(toDto(open(user)));
    }

    /** A new session (token pair) for the user. */
    public static Session open(User user) {
        return new Session(user.id, user.tenantId,
                ZonedDateTime.now(ZoneOffset.UTC).plusMinutes(TOKEN_MINUTES).withNano(0), randomToken());
    }

    private static AuthenticationTokenDto toDto(Session session) {
        return Json.build(AuthenticationTokenDto.class, "userId", session.userId, "authToken", session.token,
                "refreshToken", session.refreshToken, "expires", session.expires);
    }

    private static String randomToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
