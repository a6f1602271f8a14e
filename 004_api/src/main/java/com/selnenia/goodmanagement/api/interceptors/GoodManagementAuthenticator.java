package com.selnenia.goodmanagement.api.interceptors;

import com.selnenia.goodmanagement.api.AuthenticationFailedCallback;
import com.selnenia.goodmanagement.api.TokenStorage;
import com.selnenia.goodmanagement.api.services.AuthenticationService;

import java.util.concurrent.Callable;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoodManagementAuthenticator implements Authenticator {

    private final Callable<AuthenticationFailedCallback> _onAuthenticationFailedCallback;

    public GoodManagementAuthenticator(Callable<AuthenticationFailedCallback> onAuthenticationFailedCallback) {
        this._onAuthenticationFailedCallback = onAuthenticationFailedCallback;
    }

    @Nullable
    @Override
    public synchronized Request authenticate(@Nullable Route route,@NotNull Response response) {
        // A call sent without credentials (auth, auth/refresh) is refused for its own data, not for
        // an expired token: OkHttp hands its 401 on to the caller.
        if (response.request().header("Authorization") == null) {
            return null;
        }
        try {
            // The callback supplier is invoked on every challenge; any failure surfaces as an
            // unchecked exception carrying only the message.
            AuthenticationService.refreshToken(this._onAuthenticationFailedCallback.call());
        }catch (Exception e){
            throw new RuntimeException(e.getMessage());
        }
        // Retries the original request with the refreshed token.
        Request request = response.request().
                newBuilder().
                header("Authorization", String.format("Bearer %s", TokenStorage.getToken())).
                build();

        return request;
    }
}
