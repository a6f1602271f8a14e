/*
 * Lazily builds one shared Retrofit client for the updater service and hands out its
 * IUpdaterService proxy. Construction follows the same steps as LogApi: a manifest version feeds
 * the User-Agent, and HeadersInterceptor adds JSON, keep-alive and User-Agent headers with the
 * shared timeouts. Unlike LogApi, it uses the updater base endpoint as is, with no path suffix. It
 * also uses a plain Gson converter with no custom date adapters.
 */
package com.selnenia.goodmanagement.api;

import com.selnenia.goodmanagement.api.helpers.ApiConstants;
import com.selnenia.goodmanagement.api.helpers.ApiHelper;
import com.selnenia.goodmanagement.api.interceptors.HeadersInterceptor;
import com.selnenia.goodmanagement.api.retrofit.IUpdaterService;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**

 The UpdaterApi class provides a Java client for the Updater API.
 This class is responsible for initializing and configuring the Retrofit service, as well as defining the necessary headers and interceptors.
 */
public class UpdaterApi {
    private final IUpdaterService updaterService;
    /**
     * Null until the first getInstance call, then returned on every later call.
     */
    private static UpdaterApi instance;

    private UpdaterApi() {
        this.updaterService = initializeUpdaterService().create(IUpdaterService.class);
    }

    public static UpdaterApi getInstance() {
        if (instance == null) {
            instance = new UpdaterApi();
        }
        return instance;
    }

    public IUpdaterService getUpdaterService() {
        return updaterService;
    }

    private Retrofit initializeUpdaterService() {
        HashMap<String, Object> defaultRequestHeaders = new HashMap<>();

        // Stays empty only if getApplicationVersion throws. That method returns an empty string
        // rather than null when no version is found.
        String version = "";
        try {
            version = getApplicationVersion();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }

        // The updater client uses getUserAgent, not the log variant, so its User-Agent is built by
        // a different helper than LogApi's.
        String userAgent = ApiConstants.getUserAgent(version);

        // Initialize the default request headers
        defaultRequestHeaders.put("Content-Type", "application/json");
        defaultRequestHeaders.put("Accept", "application/json");
        defaultRequestHeaders.put("Connection", "keep-alive");
        defaultRequestHeaders.put("User-Agent", userAgent);

        // Create an instance of OkHttpClient with the default request headers
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(ApiConstants.CONNECTION_TIMEOUT)
                .callTimeout(ApiConstants.CALL_TIMEOUT)
                .writeTimeout(ApiConstants.WRITE_TIMEOUT)
                .readTimeout(ApiConstants.READ_TIMEOUT)
                .addInterceptor(new HeadersInterceptor(defaultRequestHeaders))
                .build();

        // Create an instance of Retrofit with the OkHttpClient and desired converters
        return new Retrofit.Builder()
                .baseUrl(ApiHelper.getInstance().getUpdaterApiBaseEndpoint())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Scans each META-INF/MANIFEST.MF visible to this class's loader and returns the first
     * Implementation-Version main attribute. Unreadable manifests are skipped. An empty string
     * comes back when no manifest has the attribute or when listing the resources fails.
     */
    private String getApplicationVersion() {
        try {
            Enumeration<URL> resources = UpdaterApi.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
            while (resources.hasMoreElements()) {
                try {
                    Manifest manifest = new Manifest(resources.nextElement().openStream());
                    Attributes attr = manifest.getMainAttributes();
                    String value = attr.getValue("Implementation-Version");
                    if (value != null) {
                        return value;
                    }
                } catch (IOException e) {
                }
            }
        } catch (IOException exception) {
            return "";
        }
        return "";
    }
}
