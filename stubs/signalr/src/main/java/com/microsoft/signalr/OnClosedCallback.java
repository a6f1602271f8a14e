// Stand-in for the SignalR Java client (not served by the registry here): only what the api module calls.
package com.microsoft.signalr;

/**
 * Called when a connection ends: with the cause when it dropped, with null when stop() closed it.
 */
@FunctionalInterface
public interface OnClosedCallback {
    void invoke(Exception exception);
}
