/*
 * OkHttp interceptor that stamps a fixed set of headers onto every outgoing request, using each
 * map value's toString as the header text.
 */
package com.selnenia.goodmanagement.api.interceptors;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class HeadersInterceptor implements Interceptor {
    private final HashMap<String, Object> headers;

    /**
     * The map is kept by reference, so later changes to it reach later requests; null is refused
     * at construction.
     */
    public HeadersInterceptor(HashMap<String, Object> headers) {
        if(headers == null)
            throw new NullPointerException("Headers are not specified.");
        this.headers = headers;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request.Builder newRequestBuilder = chain.request().newBuilder();
        for (Map.Entry<String, Object> header: this.headers.entrySet()) {
            // Null values are skipped; header() replaces any existing value of that name rather
            // than adding another.
            if(header.getValue() != null)
                newRequestBuilder.header(header.getKey(), header.getValue().toString());
        }

        Request newRequest = newRequestBuilder.build();
        return chain.proceed(newRequest);
    }
}
