/*
 * Lazily builds one shared Retrofit client for the logging service and exposes its ILogService
 * proxy. The first getInstance call runs the private constructor, which calls initializeService.
 * That method reads the application version from a jar manifest and turns it into a User-Agent. It
 * attaches JSON, keep-alive and User-Agent headers plus the shared timeouts through
 * HeadersInterceptor, and registers Gson adapters for LocalDate and ZonedDateTime. Requests go to
 * the API base endpoint with "v2/" appended, so ILogService paths resolve under that prefix.
 */
package com.selnenia.goodmanagement.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnenia.goodmanagement.api.adapters.LocalDateTypeAdapter;
import com.selnenia.goodmanagement.api.adapters.ZonedDateTimeTypeAdapter;
import com.selnenia.goodmanagement.api.helpers.ApiConstants;
import com.selnenia.goodmanagement.api.helpers.ApiHelper;
import com.selnenia.goodmanagement.api.interceptors.HeadersInterceptor;
import com.selnenia.goodmanagement.api.retrofit.ILogService;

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

public class LogApi {

    /**
     * Stays null until the first getInstance call and is reused afterwards, so the service is
     * configured once per process.
     */
    private static LogApi instance;

    private final ILogService service;

    private LogApi() {
        this.service = initializeService().create(ILogService.class);
    }

    public static LogApi getInstance() {
        if (instance == null)
            instance = new LogApi();

        return instance;
    }

    public ILogService getService() {
        return service;
    }

    /**
     * Initializes, sets http intrectors and adapters of nessecary objects for desilizing of service.
     *
     * @return Retrofit instance
     */
    private Retrofit initializeService() {

        HashMap<String, Object> defaultRequestHeaders = new HashMap<>();

        // This starting value is kept only if getApplicationVersion throws. When no manifest has a
        // version, that call returns null, and the null reaches the user-agent builder.
        String version = "";
        try {
            version = getApplicationVersion();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        String userAgent = ApiConstants.getLogUserAgent(version);

        //Headers
        defaultRequestHeaders.put("Content-Type", "application/json");
        defaultRequestHeaders.put("Accept", "application/json");
        defaultRequestHeaders.put("Connection", "keep-alive");
        defaultRequestHeaders.put("User-Agent", userAgent);

        //Building http client
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(ApiConstants.CONNECTION_TIMEOUT)
                .callTimeout(ApiConstants.CALL_TIMEOUT)
                .writeTimeout(ApiConstants.WRITE_TIMEOUT)
                .readTimeout(ApiConstants.READ_TIMEOUT)
                .addInterceptor(new HeadersInterceptor(defaultRequestHeaders))
                .build();

        //Building gson object with type adapters
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter())
                .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeTypeAdapter())
                .create();

        //Building retrofit adapter to desirialize objets based on gson
        return new Retrofit.Builder()
                .baseUrl(ApiHelper.getInstance().getApiBaseEndpoint() + "v2/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Asks the class loader of GoodManagementApi for every META-INF/MANIFEST.MF on the class path
     * and returns the first Implementation-Version main attribute it finds. It returns null when
     * no manifest has one or when listing the resources fails.
     */
    private String getApplicationVersion() {
        try {
            Enumeration<URL> resources = GoodManagementApi.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
            while (resources.hasMoreElements()) {
                try {
                    // A manifest that cannot be read is skipped, so later ones are still checked.
                    Manifest manifest = new Manifest(resources.nextElement().openStream());
                    Attributes attr = manifest.getMainAttributes();
                    String value = attr.getValue("Implementation-Version");
                    if (value != null)
                        return value;
                } catch (IOException E) {
                }
            }
        } catch (IOException exception) {
            return null;
        }
        return null;
    }
}
