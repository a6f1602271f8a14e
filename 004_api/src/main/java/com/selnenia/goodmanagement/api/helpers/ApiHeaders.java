/*
 * Request header names used by the API client, plus a mutable, initially empty tenant value.
 */
package com.selnenia.goodmanagement.api.helpers;

public class ApiHeaders {

    public static final String GM_TERMINAL_ID = "selected-terminal-id";
    public final static String AUTHORIZATION = "Authorization";
    public static final String TENANT = "TenantId";

    public static String TENANT_VALUE = "";
}
