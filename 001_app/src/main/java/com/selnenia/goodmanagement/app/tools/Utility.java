/*
 * Reports the application version for Main. When Main is loaded from a jar, the version comes from
 * that jar's manifest; when it is loaded from a classes folder, it comes from the version entry in
 * version.properties on the classpath.
 */
package com.selnenia.goodmanagement.app.tools;

import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.classes.tools.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class Utility {
    /**
     * Scans version.properties line by line and returns the text after the first = on the first
     * line whose key is version, so version=1.4.2 gives 1.4.2. A missing resource, a version line
     * with no value, or a read error is logged and gives 0.0.0, as does a file with no version
     * line.
     */
    private static String getApplicationVersion() {
        try {
            InputStream in = Main.class.getResourceAsStream("/version.properties");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String property;
            while ((property = reader.readLine()) != null) {
                String[] values = property.split("=");
                if (values[0].equals("version")) {
                    return values[1];
                }
            }
        }
        catch (Exception e){
            LogManager.error(e);
        }
        return "0.0.0";
    }
    
    public static String getApplicationVersion(Class<Main> source) {
        try {
            // Only the manifest of the jar holding source counts (every jar on the path has one);
            // outside a jar (a classes folder) the project version from version.properties.
            String own = String.valueOf(source.getResource(source.getSimpleName() + ".class"));
            if (!own.startsWith("jar:")) {
                return getApplicationVersion();
            }
            // Lists the manifest of every jar visible to the class loader; the loop keeps only the
            // one from the jar that holds source.
            Enumeration<URL> resources = source.getClassLoader().getResources("META-INF/MANIFEST.MF");
            while (resources.hasMoreElements()) {
                try {
                    URL url = resources.nextElement();
                    // Builds the expected URL from the class location; for example,
                    // jar:file:/a/app.jar!/com/x/Main.class becomes
                    // jar:file:/a/app.jar!/META-INF/MANIFEST.MF.
                    if (!url.toString().equals(own.substring(0, own.indexOf("!/") + 2) + "META-INF/MANIFEST.MF")) {
                        continue;
                    }
                    Manifest manifest = new Manifest(url.openStream());
                    Attributes attr = manifest.getMainAttributes();
                    String value = attr.getValue("Implementation-Version");
                    // A manifest without Implementation-Version does not end the search; any other
                    // matching entry is still checked.
                    if(value != null) {
                        return value;
                    }
                }
                catch (IOException e) {
                    // unreadable manifests are skipped
                }
            }
            // Reached when the owning jar's manifest has no version attribute, so callers get null
            // rather than a default.
            return null;
        }
        catch (IOException e) {
            // getResources failed, so no manifest could be listed; the error is logged and null
            // returned.
            LogManager.error(e);
            return null;
        }
    }
}
