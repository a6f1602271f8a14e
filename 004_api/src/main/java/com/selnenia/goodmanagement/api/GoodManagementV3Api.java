/*
 * Keeps one process-wide client for the v3 REST endpoints, tied to a single tenant.
 * getInstance(tenantId) builds it on first use and rebuilds it for any other tenant; the
 * no-argument getInstance reuses the tenant stored last. Building reads the application version
 * from jar manifests for the User-Agent, then wires an OkHttp client into Retrofit with Gson date
 * adapters. That client carries default headers, authorization, an authenticator and fixed
 * connection specs. The static failure callback is read through a lambda, so a registration made
 * at any time reaches every instance.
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
import com.selnenia.goodmanagement.api.retrofit.IGoodManagementV3Service;

import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoodManagementV3Api
{
    /**
     * Retrofit-generated v3 service; it is replaced along with the whole instance when the tenant
     * changes.
     */
    private final IGoodManagementV3Service goodManagementApi;

    /**
     * Static so that getTenantId and the no-argument getInstance see the tenant of the most recent
     * construction; it is null until some instance is built with one.
     */
    private static String tenantId;
    private static GoodManagementV3Api instance;
    private static AuthenticationFailedCallback _onAuthenticationFailed = null;

    /**
     * Only swaps the static field; authenticators of clients already built see the new value the
     * next time their lambda runs.
     */
    public static void registerAuthenticationFailedCallback(AuthenticationFailedCallback onAuthenticationFailed)
    {
        _onAuthenticationFailed = onAuthenticationFailed;
    }

    private GoodManagementV3Api(String tenantId)
    {
        // Assigned before building so that the TenantId header and getTenantId hold the same
        // tenant.
        GoodManagementV3Api.tenantId = tenantId;
        goodManagementApi = initializeGoodManagement(tenantId).create(IGoodManagementV3Service.class);
    }

    public static GoodManagementV3Api getInstance(String tenantId)
    {
        if (tenantId == null || tenantId.isBlank())
            throw new RuntimeException("Не указан идентификатор тенанта.");

        if (instance == null)
            instance =  new GoodManagementV3Api(tenantId);
        else if (getTenantId() == null || !getTenantId().equals(tenantId))
        {
            instance =  new GoodManagementV3Api(tenantId);
        }

        return instance;
    }

    public static GoodManagementV3Api getInstance()
    {
        if (instance == null)
            instance =  new GoodManagementV3Api(tenantId);

        return instance;
    }

    public static String getTenantId()
    {
        return tenantId;
    }

    public IGoodManagementV3Service getApi()
    {
        return goodManagementApi;
    }

    private Retrofit initializeGoodManagement(String tenantId)
    {
        var defaultRequestHeaders = new HashMap<String, Object>();

        var version = "";

        try
        {
            // An exception here is printed and leaves version empty; a null from
            // getApplicationVersion goes to getUserAgent unchanged.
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
        // Each request of this client carries the tenant chosen at construction, which is why a
        // tenant change rebuilds the client.
        defaultRequestHeaders.put("TenantId", tenantId);

        var httpClient = new OkHttpClient.Builder()
                .connectTimeout(ApiConstants.CONNECTION_TIMEOUT)
                .callTimeout(ApiConstants.CALL_TIMEOUT)
                .connectionSpecs(createConnectionSpecs())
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
                .baseUrl(ApiHelper.getInstance().getApiBaseEndpoint() + "v3/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * The cleartext spec keeps plain HTTP URLs allowed; without it an http base endpoint would
     * fail to connect. HTTPS is restricted to TLS 1.2 and the suites listed. OkHttp enables only
     * those the platform also supports, and a handshake fails if no listed suite is available.
     */
    private static List<ConnectionSpec> createConnectionSpecs()
    {
        ConnectionSpec clear_spec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();

        // Создаем спецификацию TLS-соединения
        ConnectionSpec tls_spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                // Настраиваем версии TLS
                .tlsVersions(TlsVersion.TLS_1_2)

                // Настраиваем наборы шифров
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA
                )

                .build();

        return Arrays.asList(clear_spec, tls_spec);
    }

    private String getApplicationVersion()
    {
        String result = null;

        try
        {
            Enumeration<URL> resources = GoodManagementV3Api.class
                    .getClassLoader()
                    .getResources("META-INF/MANIFEST.MF");

            // Gives the Implementation-Version of the first manifest that has one, in class loader
            // order; an unreadable manifest is skipped, and null is returned when none match or
            // getResources fails.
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
