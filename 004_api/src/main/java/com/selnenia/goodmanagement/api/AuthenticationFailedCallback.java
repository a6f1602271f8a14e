/*
 * Boolean hook the API singletons store and hand to their authenticators.
 */
package com.selnenia.goodmanagement.api;

public interface AuthenticationFailedCallback
{
    boolean call();
}
