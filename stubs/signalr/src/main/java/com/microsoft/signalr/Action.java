// Stand-in for the SignalR Java client (not served by the registry here): only what the api module calls.
package com.microsoft.signalr;

/**
 * Handler for a hub message without argument.
 */
@FunctionalInterface
public interface Action {
    void invoke();
}
