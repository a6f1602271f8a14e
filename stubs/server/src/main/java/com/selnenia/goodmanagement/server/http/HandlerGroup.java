package com.selnenia.goodmanagement.server.http;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A group of endpoints. Every public class in the package com.selnenia.goodmanagement.server.handlers
 * that implements this interface (and has a no-argument constructor) is found at start and registered,
 * so a new group is just a new file there.
 */
public interface HandlerGroup {
    void register(Router router);
}
