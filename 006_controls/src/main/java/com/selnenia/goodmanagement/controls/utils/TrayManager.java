/*
 * Puts a single application icon into the desktop system tray and uses it to show balloon
 * notifications. getInstance creates the one instance on first use, and its constructor builds the
 * icon and its popup menu. The icon is null unless the OS name contains "win", the tray is
 * supported and the image loads. When it is null, every public method does nothing. initialize
 * must be called to place the icon in the tray. showNotification passes from the JavaFX thread to
 * the Swing thread and hands the header, message and click listener over through instance fields.
 */
package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.classes.tools.LogManager;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Objects;

import javafx.application.Platform;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

public class TrayManager {

    public enum IconImageType {
        DEFAULT,
        MAIL
    }

    private static TrayManager instance;
    private final TrayIcon icon;

    private String header;
    private String message;
    private ActionListener action;

    private MenuItem aboutItem;

    private TrayManager() {
        icon = buildIcon();
    }

    private TrayIcon buildIcon() {
        if (!System.getProperty("os.name").toLowerCase().contains("win") || !SystemTray.isSupported()) {
            return null;
        }

        BufferedImage trayIconImage = getTrayImage();
        if (trayIconImage == null) {
            return null;
        }

        // A throwaway TrayIcon reports the size the tray gives icons, and its width becomes the
        // target width. A height of -1 keeps the image's aspect ratio when scaling.
        int trayIconWidth = new TrayIcon(trayIconImage).getSize().width;

        aboutItem = new MenuItem("О программе");
        var changeUserItem = new MenuItem("Сменить пользователя");
        var exitItem = new MenuItem("Выход");

        // Only the about item is enabled. No listeners are attached here; the about action is
        // added later through setOnAboutClick.
        aboutItem.setEnabled(true);
        changeUserItem.setEnabled(false);
        exitItem.setEnabled(false);

        var popup = new PopupMenu();
        popup.add(aboutItem);
        popup.addSeparator();
        popup.add(changeUserItem);
        popup.add(exitItem);

        var trayIcon = new TrayIcon(trayIconImage.getScaledInstance(trayIconWidth, -1, Image.SCALE_SMOOTH), "Good Management");
        trayIcon.setPopupMenu(popup);

        return trayIcon;
    }

    private BufferedImage getTrayImage() {
        try {
            // A missing resource makes requireNonNull throw NullPointerException, which is not
            // caught here. Only read failures are logged and turned into null.
            return ImageIO.read(Objects.requireNonNull(TrayManager.class.getResource("tray.png")));
        } catch (IOException exception) {
            LogManager.error(exception);
            return null;
        }
    }

    private void addToTray() {
        if (getInstance().getIcon() == null) {
            return;
        }

        try {
            SystemTray tray = SystemTray.getSystemTray();
            tray.add(getInstance().getIcon());
        } catch (AWTException exception) {
            LogManager.error(exception);
        }
    }

    public static TrayManager getInstance() {
        if (instance == null) {
            instance = new TrayManager();
        }
        return instance;
    }

    public TrayIcon getIcon() {
        return icon;
    }

    public void initialize() {
        addToTray();
    }

    public void setIconImage(IconImageType type) {
        if (icon == null) {
            return;
        }

        // Each enum constant maps to an image file next to this class. The image is rescaled to
        // the tray width in the same way as in buildIcon.
        String fileName = null;
        switch (type) {
            case DEFAULT -> fileName = "tray.png";
            case MAIL -> fileName = "tray_notification.png";
        }

        BufferedImage trayIconImage = null;
        try {
            trayIconImage = ImageIO.read(Objects.requireNonNull(TrayManager.class.getResource(fileName)));
        } catch (IOException exception) {
            LogManager.error(exception);
        }
        assert (trayIconImage != null);

        int trayIconWidth = new TrayIcon(trayIconImage).getSize().width;
        icon.setImage(trayIconImage.getScaledInstance(trayIconWidth, -1, Image.SCALE_SMOOTH));
    }

    public void setOnAboutClick(Runnable action) {
        if (aboutItem == null) {
            return;
        }
        // Each call adds another listener, so after two calls one click runs both actions.
        aboutItem.addActionListener(l -> action.run());
    }

    public void showNotification(String header, String message, ActionListener listener) {
        Platform.runLater(() -> {
            if (!System.getProperty("os.name").toLowerCase().contains("win") || icon == null) {
                return;
            }

            this.header = header;
            this.message = message;
            // The icon is removed here and added back in the no-argument showNotification, so the
            // message is displayed on a freshly added icon.
            SystemTray.getSystemTray().remove(icon);
            replaceAction(listener);
            showNotification();
        });
    }

    private void replaceAction(ActionListener newAction) {
        if (icon == null) {
            return;
        }

        if (action != null) {
            icon.removeActionListener(action);
        }
        // Only the latest listener stays attached, so a click on the icon runs the action of the
        // most recent notification.
        action = newAction;
        icon.addActionListener(action);
    }

    private void showNotification() {
        SwingUtilities.invokeLater(() -> {
            try {
                SystemTray.getSystemTray().add(icon);
                icon.displayMessage(header, message, TrayIcon.MessageType.NONE);
            } catch (AWTException exception) {
                LogManager.error(exception);
            }
        });
    }
}
