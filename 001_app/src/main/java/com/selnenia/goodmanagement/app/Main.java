/*
 * Starts the desktop client. main stores a tenant id taken from a link-style first argument,
 * registers the icon font, loads user settings and launches JavaFX. start then asks the update
 * service for the minimal release version for the detected operating system and channel, and
 * compares it with the running version. If the server is ahead, the stage shows the launcher scene
 * that runs the update; every other outcome, including failed requests or unparsable versions,
 * opens the login view.
 */
package com.selnenia.goodmanagement.app;

import com.selnenia.goodmanagement.api.UpdaterApi;
import com.selnenia.goodmanagement.api.contracts.application.ReleasesDto;
import com.selnenia.goodmanagement.api.enums.OperatingSystem;
import com.selnenia.goodmanagement.api.helpers.ApiHelper;
import com.selnenia.goodmanagement.app.controllers.LoginController;
import com.selnenia.goodmanagement.app.controllers.SceneLauncherController;
import com.selnenia.goodmanagement.app.models.LoginModel;
import com.selnenia.goodmanagement.app.settings.ApplicationSettingsStorage;
import com.selnenia.goodmanagement.app.tools.AppPreferences;
import com.selnenia.goodmanagement.app.tools.Utility;
import com.selnenia.goodmanagement.app.views.LoginView;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.controls.fonts.FontManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconFontFX;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Main extends Application {
    @Override
    public void start(Stage stage) throws IOException {
        FontManager.loadFonts();
        // Set first so that exceptions escaping any thread, including network callback threads,
        // are written to the log.
        Thread.setDefaultUncaughtExceptionHandler((t, exception) -> {
            LogManager.error(exception);
        });

        UpdaterApi api = UpdaterApi.getInstance();
        try {
            // Any os.name containing "win" maps to Win, then "mac" to Mac; every other name falls
            // back to Linux.
            var osName = System.getProperty("os.name").toLowerCase();
            OperatingSystem os;

            if (osName.contains("win")) {
                os = OperatingSystem.Win;
            } else if (osName.contains("mac")) {
                os = OperatingSystem.Mac;
            } else {
                os = OperatingSystem.Linux;
            }

            // The request is asynchronous: start returns before any scene is shown, and one of the
            // callbacks below fills the stage later.
            Call<ReleasesDto> call = api.getUpdaterService().getReleaseInfo(os, ApiHelper.getInstance().getChannel());
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(Call<ReleasesDto> call, Response<ReleasesDto> response) {
                    if (response.isSuccessful()) {
                        // A null body or a version part that is not an integer throws here; the
                        // catch below then logs it and opens login, so a bad reply cannot stop
                        // startup.
                        try {
                            ReleasesDto releases = response.body();

                            if (updateRequired(releases.getMinimalVersion(), Utility
                                    .getApplicationVersion(Main.class))) {
                                // Callbacks may run off the JavaFX thread, so each scene change
                                // goes through Platform.runLater.
                                Platform.runLater(() -> {
                                    try {

                                        startUpdate(stage, releases);
                                    } catch (IOException e) {
                                        LogManager.error(e);
                                    }
                                });
                            } else {
                                Platform.runLater(() -> {
                                    try {
                                        showLogin(stage);
                                    } catch (IOException e) {
                                        LogManager.error(e);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LogManager.error(e);
                            Platform.runLater(() -> {
                                try {
                                    showLogin(stage);
                                } catch (IOException ex) {
                                    LogManager.error(ex);
                                }
                            });
                        }
                    } else {
                        // A non-successful reply skips the version check and opens login.
                        Platform.runLater(() -> {
                            try {
                                showLogin(stage);
                            } catch (IOException e) {
                                LogManager.error(e);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<ReleasesDto> call, Throwable t) {
                    LogManager.error(t);

                    Platform.runLater(() -> {
                        try {
                            showLogin(stage);
                        } catch (IOException e) {
                            LogManager.error(e);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueuing the call throws; start runs on the JavaFX
            // thread, so login opens directly without runLater.
            LogManager.error(e);
            showLogin(stage);
        }
    }

    private void startUpdate(Stage stage, ReleasesDto releases) throws IOException {
        FXMLLoader loader = new FXMLLoader(Main.class.getResource("scenes/SceneLauncher.fxml"));
        Parent root = loader.load();
        Scene scene = new Scene(root);
        scene.setFill(Color.TRANSPARENT);

        stage.setTitle("Проверка обновлений");
        stage.setResizable(false);
        // The stage style can only be set before the stage is first shown, so this must stay above
        // stage.show().
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.setScene(scene);

        SceneLauncherController controller = loader.getController();
        // Registered before show so the controller starts the update on the first WINDOW_SHOWN
        // event, once the window is visible.
        stage.addEventHandler(WindowEvent.WINDOW_SHOWN, window -> controller.update(releases));
        stage.show();

        stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
    }

    /**
     * Reads TENANT_ID, which protocolLauncherHandler may have stored before launch, into the login
     * model and wires that model to its controller and view.
     */
    public static void showLogin(Stage stage) throws IOException {
        LoginModel model = new LoginModel(AppPreferences.getString("TENANT_ID"));
        LoginController controller = new LoginController(model);
        LoginView view = new LoginView(controller, model);
        view.show();
    }

    /**
     * Compares dot-separated integer versions from the left, and the first differing component
     * decides. Server 2.1.0 against local 2.0.9 gives true at the second component; server 1.9
     * against local 2.0 stops at the first component with false. Only as many components as both
     * strings have are compared, so 1.2 against 1.2.5 gives false.
     */
    private boolean updateRequired(String serverVersion, String localVersion) {
        boolean updateRequired = false;

        var server = Arrays.stream(serverVersion.split("\\.")).map(Integer::parseInt).collect(Collectors.toList());
        var local = Arrays.stream(localVersion.split("\\.")).map(Integer::parseInt).collect(Collectors.toList());
        int size = Math.min(server.size(), local.size());
        for (int i = 0; i < size; i++) {
            if (server.get(i) > local.get(i)) {
                updateRequired = true;
                break;
            } else if (server.get(i) < local.get(i)) {
                break;
            }
        }

        return updateRequired;
    }

    /**
     * Link parameters and user settings are applied before launch, which blocks until the JavaFX
     * application exits.
     */
    public static void main(String[] args) {
        applyLaunchParameters(args);
        IconFontFX.register(GoogleMaterialDesignIcons.getIconFont());
        ApplicationSettingsStorage.instance().loadUserData();
        launch();
    }

    private static void applyLaunchParameters(String[] args) {
        if ((args == null) || (args.length < 1)) {
            return;
        }

        protocolLauncherHandler(args[0]);
    }

    private static void protocolLauncherHandler(String command) {
        try {
            // Below six characters nothing would be left after the five skipped ones. A remainder
            // of user/42 stores 42 as TENANT_ID, while a single segment or any other first segment
            // changes nothing. Any exception is only logged, so a malformed link never stops
            // startup.
            if (command == null || command.isBlank() || command.length() < 6) {
                return;
            }

            // Skip the first five characters (link prefix) and split the rest into path segments
            String[] params = command.substring(5).split("/");
            if (params.length < 2) {
                return;
            }

            if (params[0].equals("user")) {
                AppPreferences.setString("TENANT_ID", params[1]);
            }
        } catch (Exception e) {
            LogManager.error(e);
        }
    }

    @Override
    public void stop() throws Exception {
        super.stop();
    }
}
