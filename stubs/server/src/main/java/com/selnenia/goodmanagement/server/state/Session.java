package com.selnenia.goodmanagement.server.state;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Base64;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A login: the access token (sent as Bearer), its expiry and the refresh token. Both tokens carry
 * the user, the tenant, the expiry and the login's random id, signed with a fixed key, so they are
 * checked without any table and outlive the stand-in's restarts, as a real server's tokens do.
 */
public class Session {
    private static final byte[] KEY = "good-management-stand-in-tokens".getBytes(StandardCharsets.UTF_8);

    public final String token;
    public final String refreshToken;
    public final int userId;
    public final int tenantId;
    public final ZonedDateTime expires;

    public Session(int userId, int tenantId, ZonedDateTime expires, String id) {
        this.userId = userId;
        this.tenantId = tenantId;
        this.expires = expires;
        this.token = sign(String.format("a.%d.%d.%d.%s", userId, tenantId, expires.toEpochSecond(), id));
        this.refreshToken = sign(String.format("r.%d.%d.%d.%s", userId, tenantId, expires.toEpochSecond(), id));
    }

    public boolean isExpired() {
        return !expires.isAfter(ZonedDateTime.now());
    }

    /** The session one of whose tokens (access or refresh) this is, or null when its signature fails. */
    public static Session read(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 6) {
            return null;
        }
        try {
            Session session = new Session(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                    ZonedDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(parts[3])), ZoneOffset.UTC), parts[4]);
            return token.equals(session.token) || token.equals(session.refreshToken) ? session : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String sign(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            byte[] signature = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            return payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
