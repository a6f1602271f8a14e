/*
 * Downloads an image over HTTP and returns its body as a stream. getImage builds a GET request
 * with the TenantId header, sends it synchronously on a newly created client and returns the body
 * only for status 200. A null url or any other status gives null, while a malformed url or a
 * network failure is thrown as an exception.
 */
package com.selnenia.goodmanagement.classes.tools;

import com.selnenia.goodmanagement.api.helpers.ApiHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class AvatarService {

    public static InputStream getImage(String url) throws URISyntaxException, IOException, InterruptedException {
        if (url == null) {
            return null;
        }

        HttpRequest request = getRequest(url);
        HttpResponse<InputStream> response = getResponse(request);

        // The caller owns the returned stream and should close it after reading.
        return (response.statusCode() == 200) ? response.body() : null;
    }

    private static HttpRequest getRequest(String url) throws URISyntaxException {
        return HttpRequest.newBuilder()
            .uri(new URI(url))
            .header("TenantId", ApiHeaders.TENANT_VALUE)
            .GET()
            .build();
    }

    private static HttpResponse<InputStream> getResponse(HttpRequest request) throws IOException, InterruptedException {
        HttpClient client = HttpClient.newHttpClient();
        return client.send(request, HttpResponse.BodyHandlers.ofInputStream());
    }

}
