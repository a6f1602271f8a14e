/*
 * Lazily created singleton that reads the server endpoint, updater endpoint and release channel
 * from an api.properties resource, with hard-coded localhost and updater values when the resource
 * is absent or fails to load. Keys missing from a loaded file fall back to the same values. The
 * static fields are written only by the private constructor, so getInstance must run before any
 * getter. Each api getter appends api/ to its base, which must end with a slash.
 */
package com.selnenia.goodmanagement.api.helpers;

import com.selnenia.goodmanagement.api.enums.ReleaseChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ApiHelper {

    private static ApiHelper instance;

    private static ReleaseChannel CHANNEL;
    private static String BASE_ENDPOINT;
    private static String UPDATER_ENDPOINT;

    private ApiHelper(){
        try {
            loadProperties();
        } catch (IOException exception){
            setDefaults();
        }
    }

    public static ApiHelper getInstance(){
        if(instance == null){
            instance = new ApiHelper();
        }
        return instance;
    }

    private static void loadProperties() throws IOException {
        // A relative name, so the resource is resolved inside this class's package.
        InputStream stream = ApiHelper.class.getResourceAsStream("api.properties");
        if (stream == null) {
            throw new IOException("api.properties not found");
        }
        Properties properties = new Properties();
        properties.load(stream);
        stream.close();
        CHANNEL = ReleaseChannel.valueOf(properties.getProperty("api.channel", "Release"));
        BASE_ENDPOINT = properties.getProperty("api.server", "http://localhost:5000/");
        UPDATER_ENDPOINT = properties.getProperty("api.updater", "http://updater.sample-vendor.example/");
    }

    private static void setDefaults(){
        CHANNEL = ReleaseChannel.Release;
        BASE_ENDPOINT = "http://localhost:5000/";
        UPDATER_ENDPOINT = "http://updater.sample-vendor.example/";
    }

    public String getBaseEndpoint(){
        return BASE_ENDPOINT;
    }

    public String getApiBaseEndpoint(){
        return BASE_ENDPOINT.concat("api/");
    }

    public String getUpdaterBaseEndpoint(){
        return UPDATER_ENDPOINT;
    }

    public String getUpdaterApiBaseEndpoint(){
        return UPDATER_ENDPOINT.concat("api/");
    }

    public ReleaseChannel getChannel(){
        return CHANNEL;
    }
}
