/*
 * Drives the launcher window shown before the program. It lets the window be dragged by its root
 * pane. It downloads and starts an update on a background thread, and opens the login window
 * instead when no download succeeds. Status text and progress appear in labels and a progress bar
 * that leave no empty layout space when hidden.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.selnenia.goodmanagement.api.UpdaterApi;
import com.selnenia.goodmanagement.api.contracts.application.ReleasesDto;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.tools.UpdateManager;
import com.selnenia.goodmanagement.classes.tools.LogManager;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXTextField;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class SceneLauncherController implements Initializable {

    /**
     * Offset from the pointer to the window's top-left corner, captured on mouse press and reused
     * while dragging.
     */
    private double xOffset;
    private double yOffset;

    @FXML private StackPane apMain;

    @FXML private Label lbProgress;
    @FXML private Label lbStatus;
    @FXML private ProgressBar pbProgress;
    @FXML public MFXTextField tfPassword;
    @FXML public MFXButton btnUpdate;
    @FXML public Label lbInstallStatus;
    private final UpdaterApi api = UpdaterApi.getInstance();
    private UpdateManager updateManager;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The lowercased OS name and this controller are handed to the UpdateManager that later
        // performs the download and the launch.
        updateManager = new UpdateManager(System.getProperty("os.name").toLowerCase(), this);
        init_events();

        // Binding managed to visible makes a hidden node drop out of layout, so the remaining
        // controls close up instead of leaving a gap.
        lbProgress.managedProperty().bind(lbProgress.visibleProperty());
        lbStatus.managedProperty().bind(lbStatus.visibleProperty());
        pbProgress.managedProperty().bind(pbProgress.visibleProperty());

        tfPassword.managedProperty().bind(tfPassword.visibleProperty());
        btnUpdate.managedProperty().bind(btnUpdate.visibleProperty());
        lbInstallStatus.managedProperty().bind(lbInstallStatus.visibleProperty());
    }

    /**
     * Opens the program's login window (it asks for the connection code when none is stored), then
     * hides the launcher. If the login window can't be built, the launcher stays open.
     */
    public void launchApp() {
        try {
            Main.showLogin(null);
        } catch (IOException e) {
            LogManager.error(e);
            return;
        }

        apMain.getScene().getWindow().hide();
    }

    /**
     * Runs launchUpdate in a JavaFX Task on a new thread, so the download does not block the
     * JavaFX application thread.
     */
    public void update(ReleasesDto releases) {
        Task<Void> update = new Task<Void>() {
            @Override
            protected Void call() {
                return launchUpdate(releases);
            }
        };

        Thread updateThread = new Thread(update);
        updateThread.start();
    }

    private Void launchUpdate(ReleasesDto releases) {
        Platform.runLater(() -> lbStatus.setText("Инициализация приложения..."));

        // The CDN address is tried first, and the plain download address only if that throws. If
        // both fail, the launcher opens the program instead of updating.
        try {
            updateManager.download(releases.getCdnUrl());
        } catch (Exception E) {
            try {
                updateManager.download(releases.getDownloadUrl());
            } catch (Exception ignored) {
                // Окна можно создавать только в потоке JavaFX
                Platform.runLater(this::launchApp);
                return null;
            }
        }

        // Reached only after one of the two downloads completed without throwing.
        updateManager.launchUpdate();
        return null;
    }

    private void init_events() {
        apMain.setOnMousePressed(event -> {
            Stage primaryStage = (Stage) apMain.getScene().getWindow();
            // Example: a window at x=100 pressed at screen x=150 gives xOffset=-50; dragging to
            // 170 moves the window to 120, keeping the pointer at the same spot on the window.
            xOffset = primaryStage.getX() - event.getScreenX();
            yOffset = primaryStage.getY() - event.getScreenY();
        });

        apMain.setOnMouseDragged(event -> {
            Stage primaryStage = (Stage) apMain.getScene().getWindow();
            primaryStage.setX(event.getScreenX() + xOffset);
            primaryStage.setY(event.getScreenY() + yOffset);
        });
    }

    /**
     * These setters change controls directly, without Platform.runLater, unlike launchUpdate,
     * which wraps its own status change.
     */
    public void setStatus(String status) {
        lbStatus.setText(status);
    }

    public void setProgressVisible(boolean visible) {
        pbProgress.setVisible(visible);
    }

    public void setProgress(double progress) {
        pbProgress.setProgress(progress);
    }
}
