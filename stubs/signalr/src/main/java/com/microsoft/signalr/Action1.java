// Stand-in for the SignalR Java client (not served by the registry here): only what the api module calls.
package com.microsoft.signalr;

/**
 * Handler for a hub message with one argument.
 */
@FunctionalInterface
public interface Action1<T1> {
    void invoke(T1 param1);
}
