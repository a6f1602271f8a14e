/*
 * Renders one attachment as a row with a file icon, a name label and a type label, followed by
 * controls that appear by status: a progress spinner, download, open, an error mark and delete.
 * The extension property is bound to the item's name, and the icon colour and type label are bound
 * to that extension. The status property decides which controls are visible, and the owning list's
 * deletion flag decides whether open or delete is shown. The download button opens a save dialog,
 * remembers the chosen file and fires a downloaded event; open actions launch that remembered file
 * once the status is DONE. Removal is passed to the owning list.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.controls.enums.AttachmentItemStatus;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.IconStyle;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXProgressSpinner;

import java.io.File;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

public class AttachmentListItem extends StackPane {

    /**
     * The owning list: it answers isDeletionAllowed, receives remove(this) on delete, and may be
     * null until set, in which case the delete button stays hidden.
     */
    private final Property<AttachmentList> listView = new SimpleObjectProperty<>(null);

    public Property<AttachmentList> listViewProperty() { return listView; }
    public AttachmentList getListView() { return listView.getValue(); }
    public void setListView(AttachmentList listView) { listViewProperty().setValue(listView); }


    private final Property<AttachmentViewModel> item = new SimpleObjectProperty<>(null);

    public Property<AttachmentViewModel> itemProperty() { return item; }
    public AttachmentViewModel getItem() { return item.getValue(); }
    public void setItem(AttachmentViewModel item) { this.item.setValue(item); }


    /**
     * Has no setter because initializeEvents binds it to the item's name; outside code can only
     * read or observe it.
     */
    private final StringProperty extension = new SimpleStringProperty();

    public StringProperty extensionProperty() { return extension; }
    public String getExtension() { return extension.getValue(); }


    /**
     * Fed to the spinner, which is only visible while status is IN_PROGRESS, so progress set in
     * other states is not shown.
     */
    private final DoubleProperty progress = new SimpleDoubleProperty(0);

    public DoubleProperty progressProperty() { return progress; }
    public double getProgress() { return progress.get(); }
    public void setProgress(double progress) { this.progress.set(progress); }


    /**
     * IDLE shows none of the status controls; READY shows download, IN_PROGRESS the spinner, DONE
     * the open button when the list disallows deletion, and ERROR the red error icon.
     */
    private final Property<AttachmentItemStatus> status = new SimpleObjectProperty<>(AttachmentItemStatus.IDLE);

    public Property<AttachmentItemStatus> statusProperty() { return status; }
    public AttachmentItemStatus getStatus() { return status.getValue(); }
    public void setStatus(AttachmentItemStatus status) { this.status.setValue(status); }


    /**
     * Chooses white icons and the "-alternative" style classes; buildControls reads it once for
     * classes and fixed fills, so later changes only reach the file icon's fill, and only when the
     * extension changes.
     */
    private final BooleanProperty alternative = new SimpleBooleanProperty(false);

    public BooleanProperty alternativeProperty() { return alternative; }
    public boolean isAlternative() { return alternative.get(); }
    public void setAlternative(boolean alternative) { alternativeProperty().set(alternative); }


    /**
     * Set by downloadFile to the location picked in the save dialog; openFile does nothing while
     * it is null.
     */
    private File savedFile;

    /**
     * alternative is set before buildControls because the build reads it once for style classes
     * and fills, and listView is set first so the delete button's initial binding sees the list.
     */
    public AttachmentListItem(AttachmentList listView, AttachmentViewModel item, boolean isAlternative) {
        this.listView.setValue(listView);
        this.alternative.set(isAlternative);
        this.item.setValue(item);

        buildControls();
        initializeEvents();
    }

    /**
     * Leaves alternative false, giving the default black icons and plain style classes.
     */
    public AttachmentListItem(AttachmentList listView, AttachmentViewModel item) {
        this.listView.setValue(listView);
        this.item.setValue(item);

        buildControls();
        initializeEvents();
    }

    /**
     * With no list set, the delete button stays hidden until a list is assigned through
     * setListView.
     */
    public AttachmentListItem() {
        buildControls();
        initializeEvents();
    }

    private void buildControls() {
        HBox content = new HBox(10.0);
        content.getStyleClass().add("item-pane");

        MaterialIcon icon = new MaterialIcon(IconCode.INSERT_DRIVE_FILE);
        icon.setIconStyle(IconStyle.Outlined);
        icon.setIconSize(48.0);

        // Recomputed whenever the extension changes; null or unlisted extensions fall back to
        // white or black by alternative, e.g. "txt" gets black in the default style, while "docx"
        // gets the Word-group colour.
        icon.fillProperty().bind(Bindings.createObjectBinding(() -> {
            String extension = getExtension();
            if (extension == null)
                return isAlternative() ? Color.WHITE : Color.BLACK;
            return switch (extension) {
                case "pdf" -> Color.web("#ee0013");
                case "mp3", "wav", "ogg", "flac" -> Color.web("#bf4cf4");
                case "mp4", "mkv", "flv", "avi", "wmv", "mov", "vob", "mpg", "webm" -> Color.web("#f4a74c");
                case "doc", "docx", "docm" -> Color.web("#185abd");
                case "xls", "xlsx", "xlsm" -> Color.web("#107c41");
                case "ppt", "pptx" -> Color.web("#c43e1c");
                default -> isAlternative() ? Color.WHITE : Color.BLACK;
            };
        }, extensionProperty()));

        // Clicking the icon opens the file only in the state where the open button is shown:
        // status DONE and the list not allowing deletion.
        icon.setOnMouseClicked(e -> {
            if (getStatus() != AttachmentItemStatus.DONE || getListView().isDeletionAllowed()) return;
            openFile();
        });

        VBox description = new VBox(3.0);
        description.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(description, Priority.ALWAYS);

        Label name = new Label();
        name.getStyleClass().add(isAlternative() ? "name-label-alternative" : "name-label");
        // Shows an empty string while no item is set, so the label never displays "null".
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            AttachmentViewModel item = getItem();
            return item == null ? "" : item.getName();
        }, itemProperty()));
        name.setOnMouseClicked(e -> {
            if (getStatus() != AttachmentItemStatus.DONE || getListView().isDeletionAllowed()) return;
            openFile();
        });

        Label extensionDescription = new Label();
        extensionDescription.getStyleClass().add(isAlternative() ? "description-label-alternative" : "attachment-description-label");
        // Maps each extension group to a type label, with a fallback for null and unlisted
        // extensions; image and text extensions get their own label here even though the icon
        // colour switch gives them the default fill.
        extensionDescription.textProperty().bind(Bindings.createStringBinding(() -> {
            String extension = getExtension();
            if (extension == null)
                return "Неизвестный тип файла";
            return switch (extension) {
                case "pdf" -> "PDF";
                case "mp3", "wav", "ogg", "flac" -> "Аудиофайл";
                case "mp4", "mkv", "flv", "avi", "wmv", "mov", "vob", "mpg", "webm" -> "Видеофайл";
                case "doc", "docx", "docm" -> "Документ Word";
                case "xls", "xlsx", "xlsm" -> "Таблица Excel";
                case "ppt", "pptx" -> "Презентация PowerPoint";
                case "jpg", "png", "tff", "webp", "gif", "jpeg" -> "Изображение";
                case "txt" ->  "Текстовый документ";
                default -> "Неизвестный тип файла";
            };
        }, extensionProperty()));
        extensionDescription.setOnMouseClicked(e -> {
            if (getStatus() != AttachmentItemStatus.DONE || getListView().isDeletionAllowed()) return;
            openFile();
        });

        description.getChildren().addAll(name, extensionDescription);

        MFXProgressSpinner progress = new MFXProgressSpinner();
        progress.getStyleClass().add("progress-spinner");
        progress.progressProperty().bind(progressProperty());
        progress.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                getStatus() == AttachmentItemStatus.IN_PROGRESS, statusProperty()
        ));
        // Binding managed to visible takes hidden controls out of the HBox layout, so only the
        // active ones occupy space.
        progress.managedProperty().bind(progress.visibleProperty());

        MaterialIcon downloadIcon = new MaterialIcon(IconCode.DOWNLOAD);
        downloadIcon.setFill(isAlternative() ? Color.web("#FFFFFF") : Color.web("#000000"));

        MFXButton download = new MFXButton();
        download.getStyleClass().add(isAlternative() ? "download-button-alternative" : "download-button");
        download.setGraphic(downloadIcon);
        download.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        download.setOnAction(e -> downloadFile());
        // Visible only at READY, so a save location can be picked only before the transfer starts.
        download.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                getStatus() == AttachmentItemStatus.READY, statusProperty()
        ));
        download.managedProperty().bind(download.visibleProperty());

        MaterialIcon openIcon = new MaterialIcon(IconCode.OPEN_IN_NEW);
        openIcon.setFill(isAlternative() ? Color.web("#FFFFFF") : Color.web("#000000"));

        MFXButton open = new MFXButton();
        open.getStyleClass().add(isAlternative() ? "download-button-alternative" : "download-button");
        open.setGraphic(openIcon);
        open.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        open.setOnAction(e -> openFile());
        // Shown at DONE only when the list disallows deletion, so a finished item in deletion mode
        // shows delete instead of open.
        open.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                getStatus() == AttachmentItemStatus.DONE && !getListView().isDeletionAllowed(), statusProperty()
        ));
        open.managedProperty().bind(open.visibleProperty());

        MaterialIcon error = new MaterialIcon(IconCode.ERROR);
        error.setIconSize(22.0);
        error.setFill(Color.RED);
        error.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                getStatus() == AttachmentItemStatus.ERROR, statusProperty()
        ));
        error.managedProperty().bind(error.visibleProperty());

        MaterialIcon deleteIcon = new MaterialIcon(IconCode.DELETE);
        deleteIcon.setFill(isAlternative() ? Color.web("#FFFFFF") : Color.web("#000000"));

        MFXButton delete = new MFXButton();
        delete.getStyleClass().add(isAlternative() ? "download-button-alternative" : "download-button");
        delete.setGraphic(deleteIcon);
        delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        delete.setOnAction(e -> deleteFile());
        delete.visibleProperty().bind(deleteVisibleBinding(getListView()));
        // Each list change binds the button to a fresh binding for the new list; bind replaces the
        // previous one, so it follows the new list's deletion flag, and a null list gives a
        // constant false.
        listViewProperty().addListener((obs, oldList, newList) -> delete.visibleProperty().bind(deleteVisibleBinding(newList)));
        delete.managedProperty().bind(delete.visibleProperty());

        content.getChildren().addAll(icon, description, progress, download, open, error, delete);
        getChildren().add(content);
    }

    /**
     * Depends on both status and the list's deletionAllowedProperty, so the button reacts to
     * either changing; for example READY with deletion allowed gives true, and IN_PROGRESS gives
     * false whatever the flag.
     */
    private BooleanBinding deleteVisibleBinding(AttachmentList list) {
        if (list == null)
            return Bindings.createBooleanBinding(() -> false);
        return Bindings.createBooleanBinding(() ->
                getStatus() != AttachmentItemStatus.IN_PROGRESS && list.isDeletionAllowed(), statusProperty(), list.deletionAllowedProperty()
        );
    }

    /**
     * Opens a save dialog prefilled with the item's name and a single all-files filter; cancelling
     * returns with savedFile and status unchanged.
     */
    private void downloadFile() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Выберите место сохранения...");
        fileChooser.setInitialFileName(getItem().getName());
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Все файлы (*.*)", "*.*"));
        fileChooser.setSelectedExtensionFilter(fileChooser.getExtensionFilters().get(0));

        // Blocks until the dialog closes and needs this control to be in a scene that has a
        // window.
        File selectedFile = fileChooser.showSaveDialog(getScene().getWindow());
        if (selectedFile == null)
            return;

        // Stored before the event fires, so the path is already in place for openFile if a handler
        // moves the status to DONE.
        savedFile = selectedFile;
        fireEvent(new AttachmentListFileDownloadedEvent(this, selectedFile));
    }

    /**
     * Picks the launcher from the lowercased os.name: explorer when it contains "win", open -R
     * when it contains "mac", otherwise xdg-open. The process is started and not waited on, and
     * launch errors are logged, not rethrown.
     */
    private void openFile() {
        if (savedFile == null || getStatus() != AttachmentItemStatus.DONE)
            return;
        String os_name = System.getProperty("os.name").toLowerCase();
        String filePath = savedFile.getAbsolutePath();
        try {
            // The path is passed as a separate argument so spaces and special characters stay intact
            if (os_name.contains("win")) {
                Runtime.getRuntime().exec(new String[]{"explorer", filePath});
            } else
            if (os_name.contains("mac")) {
                Runtime.getRuntime().exec(new String[]{"open", "-R", filePath});
            } else {
                Runtime.getRuntime().exec(new String[]{"xdg-open", filePath});
            }
        }
        catch (Exception E) {
            LogManager.error(E);
        }
    }

    /**
     * Removal is left to the list, and the button that calls this is only visible when a list is
     * set.
     */
    private void deleteFile() {
        getListView().remove(this);
    }

    private void initializeEvents() {
        // Takes the last dot-separated part of the name, lowercased; "Report.Final.PDF" gives
        // "pdf", a name without a dot such as "README" gives "readme", which falls to the
        // defaults, and no item gives null.
        extension.bind(Bindings.createStringBinding(() -> {
            AttachmentViewModel item = getItem();
            if (item == null)
                return null;
            String[] components = item.getName().split("\\.");
            return components[components.length - 1].toLowerCase();
        }, itemProperty()));
    }

    /**
     * The event starts at this item and travels up through its parents, such as the list; the item
     * records no acknowledged state itself.
     */
    public void acknowledge() {
        fireEvent(new AttachmentListFileAcknowledgedEvent(this));
    }
}
