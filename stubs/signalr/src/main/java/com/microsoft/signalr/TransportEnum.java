// Stand-in for the SignalR Java client (not served by the registry here): only what the api module calls.
package com.microsoft.signalr;

/**
 * Transport choice. This stand-in only speaks HTTP long polling (see tools/HUB.md), so ALL means long polling.
 */
public enum TransportEnum {
    ALL
}
