package com.selnenia.goodmanagement.server.state;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * The whole in-memory state. Each entity class has one Table: Store.table(Channel.class); new
 * job entities just need their own Entity subclass, no change here. Every routed handler runs
 * while holding LOCK, so handlers may read and change several tables at once safely.
 */
public final class Store {
    public static final Object LOCK = new Object();

    private static final Map<Class<?>, Table<?>> tables = new HashMap<>();
    private static final Set<String> spentRefreshTokens = new HashSet<>();

    private Store() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> Table<T> table(Class<T> type) {
        synchronized (tables) {
            return (Table<T>) tables.computeIfAbsent(type, t -> new Table<>(t.getSimpleName()));
        }
    }

    public static Table<Tenant> tenants() {
        return table(Tenant.class);
    }

    public static Table<Organization> organizations() {
        return table(Organization.class);
    }

    public static Table<TerminalLevel> levels() {
        return table(TerminalLevel.class);
    }

    public static Table<Terminal> terminals() {
        return table(Terminal.class);
    }

    public static Table<User> users() {
        return table(User.class);
    }

    public static Table<Release> releases() {
        return table(Release.class);
    }

    public static Table<LogEntry> logs() {
        return table(LogEntry.class);
    }

    // region sessions (tokens)

    /** The session of an access token (see Session), or null. */
    public static Session sessionByToken(String token) {
        Session session = Session.read(token);
        return session != null && session.token.equals(token) ? session : null;
    }

    /** The session of a refresh token not yet exchanged (see Session), or null. */
    public static Session sessionByRefreshToken(String refreshToken) {
        Session session = Session.read(refreshToken);
        synchronized (spentRefreshTokens) {
            return session != null && session.refreshToken.equals(refreshToken)
                    && !spentRefreshTokens.contains(refreshToken) ? session : null;
        }
    }

    /** Forgets the session's refresh token, once exchanged for a new pair. */
    public static void removeSession(Session session) {
        synchronized (spentRefreshTokens) {
            spentRefreshTokens.add(session.refreshToken);
        }
    }

    // endregion
}
