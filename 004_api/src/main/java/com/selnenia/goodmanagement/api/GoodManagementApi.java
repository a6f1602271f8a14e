/*
 * Keeps one process-wide client for the v2 REST endpoints, tied to a single tenant.
 * getInstance(tenantId) builds it on first use and rebuilds it whenever a different tenant is
 * asked for, while the no-argument getInstance reuses whatever tenant was stored last. Building
 * reads the application version from jar manifests for the User-Agent and wires an OkHttp client,
 * with default headers, authorization and an authenticator, into Retrofit with Gson date adapters.
 * The failure callback is static, so one registration serves every rebuilt instance.
 */
package com.selnenia.goodmanagement.api;

import com.google.gson.GsonBuilder;
import com.selnenia.goodmanagement.api.adapters.LocalDateTypeAdapter;
import com.selnenia.goodmanagement.api.adapters.ZonedDateTimeTypeAdapter;
import com.selnenia.goodmanagement.api.helpers.ApiConstants;
import com.selnenia.goodmanagement.api.helpers.ApiHelper;
import com.selnenia.goodmanagement.api.interceptors.AuthorizationInterceptor;
import com.selnenia.goodmanagement.api.interceptors.GoodManagementAuthenticator;
import com.selnenia.goodmanagement.api.interceptors.HeadersInterceptor;
import com.selnenia.goodmanagement.api.retrofit.IGoodManagementService;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoodManagementApi
{
    private final IGoodManagementService goodManagementApi;

    /**
     * Static so that getTenantId and the no-argument getInstance see the tenant of the most recent
     * construction; it stays null until an instance is built with a tenant.
     */
    private static String tenantId;
    private static GoodManagementApi instance;
    private static AuthenticationFailedCallback _onAuthenticationFailed = null;

    /**
     * Only swaps the static field; clients that already exist pick up the new callback because
     * their authenticator reaches it through a lambda.
     */
    public static void registerAuthenticationFailedCallback(AuthenticationFailedCallback onAuthenticationFailed)
    {
        _onAuthenticationFailed = onAuthenticationFailed;
    }

    private GoodManagementApi(String tenantId)
    {
        // Set before building so the TenantId header and getTenantId agree.
        GoodManagementApi.tenantId = tenantId;
        goodManagementApi = initializeGoodManagement(tenantId).create(IGoodManagementService.class);
    }

    public static GoodManagementApi getInstance(String tenantId)
    {
        if (tenantId == null || tenantId.isBlank())
            throw new RuntimeException("Не указан идентификатор тенанта.");

        if (instance == null)
            instance = new GoodManagementApi(tenantId);
        else if (getTenantId() == null || !getTenantId().equals(tenantId))
        {
            instance = new GoodManagementApi(tenantId);
        }

        return instance;
    }

    public static GoodManagementApi getInstance()
    {
        if (instance == null)
            instance = new GoodManagementApi(tenantId);

        return instance;
    }

    public static String getTenantId()
    {
        return tenantId;
    }

    public IGoodManagementService getGoodManagementApi()
    {
        return goodManagementApi;
    }

    private Retrofit initializeGoodManagement(String tenantId)
    {
        var defaultRequestHeaders = new HashMap<String, Object>();
        var version = "";

        try
        {
            // An exception is printed and leaves version empty; a null from getApplicationVersion
            // is passed on as is.
            version = getApplicationVersion();
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
        }

        final String userAgent = ApiConstants.getUserAgent(version);

        defaultRequestHeaders.put("Content-Type", "application/json");
        defaultRequestHeaders.put("Accept", "application/json");
        defaultRequestHeaders.put("Connection", "keep-alive");
        defaultRequestHeaders.put("User-Agent", userAgent);
        // Each request of this client carries the tenant fixed at construction, which is why a
        // tenant change has to rebuild the client.
        defaultRequestHeaders.put("TenantId", tenantId);

        var httpClient = new OkHttpClient.Builder()
                .connectTimeout(ApiConstants.CONNECTION_TIMEOUT)
                .callTimeout(ApiConstants.CALL_TIMEOUT)
                .writeTimeout(ApiConstants.WRITE_TIMEOUT)
                .readTimeout(ApiConstants.READ_TIMEOUT)
                .authenticator(new GoodManagementAuthenticator(() -> _onAuthenticationFailed))
                .addInterceptor(new HeadersInterceptor(defaultRequestHeaders))
                .addInterceptor(new AuthorizationInterceptor())
                .build();

        var gson = new GsonBuilder()
                .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter())
                .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeTypeAdapter())
                .create();

        return new Retrofit.Builder()
                .baseUrl(ApiHelper.getInstance().getApiBaseEndpoint() + "v2/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    private String getApplicationVersion()
    {
        String result = null;

        try
        {
            Enumeration<URL> resources = GoodManagementApi.class
                    .getClassLoader()
                    .getResources("META-INF/MANIFEST.MF");

            // Gives the Implementation-Version of the first manifest that has one, in class loader
            // order; an unreadable manifest is skipped, and null comes back when none match or the
            // lookup itself fails.
            while (resources.hasMoreElements())
            {
                try
                {
                    Manifest manifest = new Manifest(resources.nextElement().openStream());

                    Attributes attr = manifest.getMainAttributes();
                    final var value = attr.getValue("Implementation-Version");

                    if (value != null)
                    {
                        return value;
                    }
                }
                catch (IOException ignored)
                {
                }
            }
        }
        catch (IOException ignored)
        {
        }

        return result;
    }
}
