/*
 * OkHttp interceptor that swaps an existing Authorization header for a bearer token from
 * TokenStorage, so callers mark a request as authenticated by adding the header with any value;
 * requests without it pass through unchanged.
 */
package com.selnenia.goodmanagement.api.interceptors;

import com.selnenia.goodmanagement.api.TokenStorage;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import static com.selnenia.goodmanagement.api.helpers.ApiHeaders.AUTHORIZATION;

public class AuthorizationInterceptor implements Interceptor {
    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();

        // If the request already have an authorization header
        if (request.header(AUTHORIZATION) != null) {
            // Get access token from storage
            Request.Builder newRequestBuilder = request.newBuilder();
            String accessToken = TokenStorage.getToken();
            // A stored token abc is sent as Bearer abc.
            accessToken = String.format("Bearer %s", accessToken);
            newRequestBuilder.header(AUTHORIZATION, accessToken);
            request = newRequestBuilder.build();
        }
        return chain.proceed(request);
    }
}
