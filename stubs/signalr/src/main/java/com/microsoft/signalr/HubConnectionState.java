// Stand-in for the SignalR Java client (not served by the registry here): only what the api module calls.
package com.microsoft.signalr;

/**
 * State of a {@link HubConnection}. CONNECTING lasts from start() until the negotiate answer.
 */
public enum HubConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
