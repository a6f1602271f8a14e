package com.selnenia.goodmanagement.app.helpers;

import com.selnenia.goodmanagement.app.Main;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

/**
 * Loads an FXML scene by its name relative to the app package, e.g. "scenes/SceneLogin" for
 * scenes/SceneLogin.fxml beside Main.
 */
public class FXMLHelper {
    public static Parent loadFXML(String fxml) throws IOException {
        // The name is resolved against Main's package with ".fxml" appended; a name with no such
        // file leaves the loader without a location, so load fails.
        FXMLLoader loader = new FXMLLoader(Main.class.getResource(fxml + ".fxml"));
        return loader.load();
    }
}
