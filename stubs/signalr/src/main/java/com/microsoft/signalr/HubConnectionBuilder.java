// Stand-in for the SignalR Java client (not served by the registry here): only what the api module calls.
package com.microsoft.signalr;

import io.reactivex.rxjava3.core.Single;

/**
 * Collects the settings of a {@link HubConnection}.
 */
public class HubConnectionBuilder {
    private final String url;
    private Single<String> accessTokenProvider = Single.just("");
    private long handshakeResponseTimeout = 15000;

    private HubConnectionBuilder(String url) {
        this.url = url;
    }

    public static HubConnectionBuilder create(String url) {
        return new HubConnectionBuilder(url);
    }

    /**
     * The provider is asked for the token before every request and sent as "Authorization: Bearer token".
     */
    public HubConnectionBuilder withAccessTokenProvider(Single<String> accessTokenProvider) {
        this.accessTokenProvider = accessTokenProvider;
        return this;
    }

    /**
     * Time in milliseconds the negotiate request may take.
     */
    public HubConnectionBuilder withHandshakeResponseTimeout(long timeoutInMilliseconds) {
        this.handshakeResponseTimeout = timeoutInMilliseconds;
        return this;
    }

    /**
     * Only long polling exists here, so the choice is accepted and long polling is used.
     */
    public HubConnectionBuilder withTransport(TransportEnum transport) {
        return this;
    }

    public HubConnection build() {
        return new HubConnection(url, accessTokenProvider, handshakeResponseTimeout);
    }
}
