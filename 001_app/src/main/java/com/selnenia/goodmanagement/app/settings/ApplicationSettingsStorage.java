/*
 * Reads and writes config.json in a .goodmanagement folder under the user's home directory,
 * turning its JSON into the shared ApplicationSettings object and back with Gson. The first call
 * to instance creates the folder and, if it is missing, the file, filling a new file with default
 * settings. Call loadUserData before anything else calls ApplicationSettings.getInstance, because
 * loading only takes effect while no instance has been marked initialized. Creating a new file
 * calls getInstance, so on a first run the defaults stay in use.
 */
package com.selnenia.goodmanagement.app.settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.controls.adapters.LocationAdapter;
import com.selnenia.goodmanagement.controls.adapters.WidgetLocationAdapter;
import com.selnenia.goodmanagement.controls.adapters.WindowLocationAdapter;
import com.selnenia.goodmanagement.controls.records.Location;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;
import com.selnenia.goodmanagement.controls.records.WindowLocation;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Класс, через который происходит работа с файлом, в котором находится информация о локальных настройках
 * приложения.
 */
public class ApplicationSettingsStorage {

    private final Path userDataFolderPath;
    private final Path userDataConfigPath;
    private static ApplicationSettingsStorage applicationSettingsStorage;

    /**
     * The folder is ensured before the file because creating the file inside a missing folder
     * would fail. Failures in either step are logged rather than thrown, so construction goes on.
     */
    private ApplicationSettingsStorage() {
        String folderName = ".goodmanagement";
        String configFileName = "config.json";
        this.userDataFolderPath =
                Paths.get(System.getProperty("user.home"), folderName);
        this.ensureUserDataFolderExists();
        this.userDataConfigPath = Paths.get(
                this.userDataFolderPath.toString(),
                configFileName);
        this.ensureUserDataSettingsExists();
    }
    /**
     * Убедиться что папка .goodmanagement существует. Если
     * не существует - создать
     */
    private void ensureUserDataFolderExists() {
        // With NOFOLLOW_LINKS, a symbolic link is not accepted as the folder, even if it points to
        // one.
        if (Files.isDirectory(userDataFolderPath, LinkOption.NOFOLLOW_LINKS)) return;
        try {
            Files.createDirectory(userDataFolderPath);
        } catch (IOException e) {
            LogManager.error(e);
        }
    }
    /**
     * Убедиться что файл config.json существует. Если
     * не существует - создать файл
     */

    private void ensureUserDataSettingsExists() {
        if (Files.exists(this.userDataConfigPath)) return;
        try {
            Files.createFile(this.userDataConfigPath);
            // Writes the defaults right away so the new file holds valid JSON instead of staying
            // empty.
            this.saveUserData();
        } catch (IOException e) {
            LogManager.error(e);
        }
    }
    /**
     * Загрузить с файла параметры локальных настроек.
     */
    public void loadUserData() {
        try (FileReader reader = new FileReader(this.userDataConfigPath.toString())) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Location.class, new LocationAdapter())
                    .registerTypeAdapter(WidgetLocation.class, new WidgetLocationAdapter())
                    .registerTypeAdapter(WindowLocation.class, new WindowLocationAdapter())
                    .setPrettyPrinting()
                    .serializeNulls()
                    .create();

            ApplicationSettings applicationSettings = gson.fromJson(reader, ApplicationSettings.class);
            // If an instance was already marked initialized, this loaded object is dropped and the
            // current settings stay.
            ApplicationSettings.initialize(applicationSettings);
        } catch (FileNotFoundException e) {
            // Each failure only prints to stderr. ApplicationSettings is left untouched, so
            // getInstance later falls back to defaults.
            System.err.println("Не удалось найти файл с локальными настройками.");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            System.err.println("Невозможно прочитать файл с настройками приложения, так как он содержит невалидный json.");
        }
    }
    /**
     * Сохранить параметры локальных настроек в файл.
     */
    public void saveUserData() {
        // FileWriter truncates the file first, so the JSON written here fully replaces the old
        // content.
        try (FileWriter writer = new FileWriter(this.userDataConfigPath.toString())) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Location.class, new LocationAdapter())
                    .registerTypeAdapter(WindowLocation.class, new WindowLocationAdapter())
                    .setPrettyPrinting()
                    .serializeNulls()
                    .create();
            // Serializes whatever getInstance returns; if nothing was loaded before, this creates
            // the default settings and marks them initialized.
            String json = gson.toJson(ApplicationSettings.getInstance(), ApplicationSettings.class);
            writer.write(json);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call runs the constructor, which touches the file system; later calls return the
     * same object.
     */
    public static ApplicationSettingsStorage instance() {
        if (applicationSettingsStorage == null) {
            applicationSettingsStorage = new ApplicationSettingsStorage();
        }
        return applicationSettingsStorage;
    }
}
