package com.selnenia.goodmanagement.server.state;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * Queries over the core state shared by handler groups: a tenant's organisations, an
 * organisation's place in the holding tree, terminals (positions) and who holds them.
 */
public final class Holding {
    private Holding() {
    }

    public static List<Organization> organizations(int tenantId) {
        return Store.organizations().where(o -> o.tenantId == tenantId);
    }

    /** 0 for a top organisation, 1 for its children, and so on. */
    public static int depth(Organization organization) {
        int depth = 0;
        Integer parentId = organization.parentId;
        while (parentId != null && depth < 100) {
            Organization parent = Store.organizations().get(parentId);
            if (parent == null) {
                break;
            }
            depth++;
            parentId = parent.parentId;
        }
        return depth;
    }

    /** The organisation's descendants in the holding (children, their children...). */
    public static List<Organization> descendants(Organization organization) {
        List<Organization> result = new ArrayList<>();
        for (Organization child : Store.organizations().where(o -> o.parentId != null && o.parentId == organization.id)) {
            result.add(child);
            result.addAll(descendants(child));
        }
        return result;
    }

    /** Terminals of an organisation, archived ones included. */
    public static List<Terminal> terminals(int organizationId) {
        return Store.terminals().where(t -> t.organizationId == organizationId);
    }

    /** The terminals (roles) a user holds, archived ones left out, by id. */
    public static List<Terminal> roles(int userId) {
        return Store.terminals().where(t -> !t.archived && t.userId != null && t.userId == userId);
    }

    /** Child terminals of a terminal in the chart. */
    public static List<Terminal> children(Terminal terminal) {
        return Store.terminals().where(t -> t.parentId != null && t.parentId == terminal.id);
    }

    /** Levels of an organisation's chart, from the top. */
    public static List<TerminalLevel> levels(int organizationId) {
        return Store.levels().where(l -> l.organizationId == organizationId).stream()
                .sorted(Comparator.comparingInt(l -> l.ordinal))
                .collect(Collectors.toList());
    }

    /** Active accounts of an organisation. */
    public static List<User> users(int organizationId) {
        return Store.users().where(u -> u.active && u.organizationId == organizationId);
    }

    /** The user's organisation, checked to be in the tenant. */
    public static Organization organizationOf(User user) {
        return Store.organizations().require(user.organizationId);
    }
}
