/*
 * Keeps one lazily created system-tray icon for the application, built only on Windows hosts where
 * the AWT system tray is supported; elsewhere the icon and the about item stay null and the
 * icon-dependent calls return without effect. The constructor builds the icon and its popup menu
 * from the bundled tray image, initialize adds it to the tray, setIconImage swaps its picture and
 * setOnAboutClick wires the first menu item. showNotification hops to the JavaFX thread to store
 * the text and click listener and take the icon out of the tray, then re-adds it on the Swing
 * thread and shows a balloon message.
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

	/**
	 * Set on the first getInstance call and returned by every later one.
	 */
	private static TrayManager instance;
	private final TrayIcon icon;
	private String header;
	private String message;
	/**
	 * The listener currently attached to the icon, kept so replaceAction can detach it before
	 * attaching the next notification's listener.
	 */
	private ActionListener action;
	/**
	 * Stays null when buildIcon returns early, which turns setOnAboutClick into a no-op.
	 */
	private MenuItem aboutItem;

	public enum IconImageType {
		DEFAULT, MAIL
	}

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

		// A throwaway TrayIcon is built only to read the tray's preferred icon size; its width,
		// with height -1, lets getScaledInstance keep the image's aspect ratio.
		int trayIconWidth = new TrayIcon(trayIconImage).getSize().width;

		// ==========Menu items
		aboutItem = new MenuItem("О программе");
		MenuItem changeUserItem = new MenuItem("Сменить пользователя");
		MenuItem exitItem = new MenuItem("Выход");

		aboutItem.setEnabled(true);
		changeUserItem.setEnabled(false);
		exitItem.setEnabled(false);

		PopupMenu popup = new PopupMenu();
		popup.add(aboutItem);
		popup.addSeparator();
		popup.add(changeUserItem);
		popup.add(exitItem);

		TrayIcon trayIcon = new TrayIcon(trayIconImage.getScaledInstance(trayIconWidth, -1, Image.SCALE_SMOOTH),
				"Good Management");

		trayIcon.setPopupMenu(popup);

		return trayIcon;
	}

	private BufferedImage getTrayImage() {
		BufferedImage trayIconImage = null;

		try {
			// The name resolves relative to TrayManager's package; a missing resource makes
			// requireNonNull throw NullPointerException, which this IOException catch does not
			// handle.
			trayIconImage = ImageIO.read(Objects.requireNonNull(TrayManager.class.getResource("tray.png")));
		} catch (IOException e) {
			LogManager.error(e);
			return null;
		}

		return trayIconImage;
	}

	private void addToTray() {

		// Goes through getInstance rather than this; both refer to the same object once the
		// instance exists.
		if (getInstance().getIcon() == null) {
            return;
        }

		try {
			SystemTray tray = SystemTray.getSystemTray();
			tray.add(getInstance().getIcon());
		} catch (AWTException e) {
			LogManager.error(e);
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

	public void setIconImage(IconImageType iconImageType) {

		if (icon == null) {
            return;
        }

		String fileName = null;

		switch (iconImageType) {
			case DEFAULT:
				fileName = "tray.png";
				break;

			case MAIL:
				fileName = "tray_notification.png";
				break;
		}

		BufferedImage trayIconImage = null;

		try {
			trayIconImage = ImageIO.read(Objects.requireNonNull(TrayManager.class.getResource(fileName)));
		} catch (IOException e) {
			LogManager.error(e);
		}

		assert trayIconImage != null;
		// Same size lookup as in buildIcon, so a swapped image is scaled to the tray's width just
		// like the first one.
		int trayIconWidth = new TrayIcon(trayIconImage).getSize().width;

		this.icon.setImage(trayIconImage.getScaledInstance(trayIconWidth, -1, Image.SCALE_SMOOTH));
	}

	public void setOnAboutClick(Runnable action) {
		if (aboutItem != null) {
			// Each call adds one more listener; listeners from earlier calls stay attached.
			aboutItem.addActionListener(e -> action.run());
		}
	}

	public void showNotification(String header, String message, ActionListener action) {

		// The work is queued for the JavaFX application thread, so this method returns before the
		// fields change or the message appears.
		Platform.runLater(() -> {

			if (!System.getProperty("os.name").toLowerCase().contains("win")
					|| this.icon == null) {
				return;
			}

			this.header = header;
			this.message = message;
			// The icon is taken out of the tray here and put back by showNotification() on the
			// Swing thread, just before displayMessage is called.
			SystemTray.getSystemTray().remove(this.icon);
			replaceAction(action);
			showNotification();
		});
	}

	private void replaceAction(ActionListener action) {

		if (this.icon == null) {
            return;
        }

		// Detaching the old listener means a click on the icon triggers only the listener from the
		// latest notification.
		if (this.action != null) {
            this.icon.removeActionListener(this.action);
        }

		this.action = action;

		this.icon.addActionListener(this.action);
	}

	private void showNotification() {
		SwingUtilities.invokeLater(() -> {
			try {
				// If re-adding fails, the AWTException is logged and no message is shown.
				SystemTray.getSystemTray().add(icon);
				icon.displayMessage(header, message, TrayIcon.MessageType.NONE);
			} catch (AWTException e) {
				LogManager.error(e);
			}
		});
	}
}
