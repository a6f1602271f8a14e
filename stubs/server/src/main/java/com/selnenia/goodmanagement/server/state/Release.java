package com.selnenia.goodmanagement.server.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A release known to the updater endpoint. system null = every operating system.
 */
public class Release extends Entity {
    /** OperatingSystem name or null. */
    public String system;
    /** ReleaseChannel name. */
    public String channel;
    public String latestVersion;
    public String minimalVersion;
    /** "Os/architecture" (e.g. "Linux/x64") or "Os" -> package file path, relative to the seed file. */
    public Map<String, String> files = new HashMap<>();
}
