package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.tools.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Objects;

/**
 * Tool class that explicitly loads resources from project folders
 *
 */
public class ResourceManager {

    /**
     * Private constructor
     */
    private ResourceManager() {
    }

    /**
     * The path is resolved relative to this class's package unless it starts with a slash; a
     * missing resource yields null.
     */
    public static URL loadURL(String path) {
        return ResourceManager.class
                .getResource(path);
    }

    /**
     * This throws NullPointerException when the resource is missing.
     */
    public static String load(String path) {
        return loadURL(path).toString();
    }

    public static InputStream loadAsStream(String path) {
        return ResourceManager.class
                .getResourceAsStream(path);
    }

    /**
     * This throws NullPointerException when the resource is missing.
     */
    public static String loadToExternalForm(String path) {
        return loadURL(path).toExternalForm();
    }

    /**
     * The absolute path is checked with requireNonNull, so a missing stylesheet fails here with an
     * exception.
     */
    public static String getApplicationStylesheet() {
        return Objects.requireNonNull(ResourceManager.class
                        .getResource("/com/selnenia/goodmanagement/controls/goodmanagement.css"))
                .toExternalForm();
    }

    /**
     * Each line is followed by a line feed, so the line structure is kept. A read error returns
     * null; a missing resource makes the reader creation throw NullPointerException, which is not
     * caught. The reader uses the platform default charset.
     */
    public static String loadAsText(String path) {
        try {
            String result = "";
            InputStream content = (ResourceManager.class
                    .getResourceAsStream(path));
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(content));
            String newLine;
            while ((newLine = reader.readLine()) != null)
                result = result.concat(newLine).concat("\n");
            return result;
        } catch (IOException e) {
            LogManager.error(e);
            return null;
        }
    }
}
