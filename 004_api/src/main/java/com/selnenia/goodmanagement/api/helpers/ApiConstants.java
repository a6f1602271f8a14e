/*
 * Shared network timeouts and User-Agent builders; three timeouts are 25000 ms, or 25 seconds, and
 * the call timeout is zero.
 */
package com.selnenia.goodmanagement.api.helpers;

import java.time.Duration;

public class ApiConstants {

    public static final Duration CONNECTION_TIMEOUT = Duration.ofMillis(25000);
    public static final Duration WRITE_TIMEOUT = Duration.ofMillis(25000);
    public static final Duration READ_TIMEOUT = Duration.ofMillis(25000);
    public static final Duration CALL_TIMEOUT = Duration.ofMillis(0);

    private static final String GM_USER_AGENT = "Desktop/%s (%s)";
    private static final String GM_USER_AGENT_LOG = "Desktop/%s (%s) Java-Log";

    /**
     * Fills in the version and the JVM's os.name, so version 1.2.0 on Linux gives Desktop/1.2.0
     * (Linux).
     */
    public static String getUserAgent(String version){
        String os = System.getProperty("os.name");
        return String.format(GM_USER_AGENT, version, os);
    }

    /**
     * Same format, with a Java-Log suffix.
     */
    public static String getLogUserAgent(String version){
        String os = System.getProperty("os.name");
        return String.format(GM_USER_AGENT_LOG, version, os);
    }
}
