/*
 * Shows one attachment as a row with an icon tinted by file extension, the file name, a type
 * description, and buttons whose visibility follows the status property. The extension is derived
 * from the item's name by a binding set up in initializeEvents, and the icon and description
 * bindings built earlier in buildControls read it. Downloading asks the user for a target file,
 * remembers it, and fires an event from the owning list view. Opening works only once that target
 * is known and the status is DONE.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.controls.enums.AttachmentItemStatus;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.IconStyle;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXProgressSpinner;

import java.io.File;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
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

public class AttachmentIconListViewItem extends StackPane {
    /**
     * Owning list view: it supplies the deletion flag, removes this item, and is the source of
     * every event fired here. It stays null after the no-argument constructor until setListView is
     * called.
     */
    private final Property<AttachmentIconListView> listView = new SimpleObjectProperty<>(null);
    private final Property<AttachmentViewModel> item = new SimpleObjectProperty<>(null);
    /**
     * There is no setter because initializeEvents binds this property, and JavaFX throws if a
     * bound property is set directly.
     */
    private final StringProperty extension = new SimpleStringProperty();
    private final DoubleProperty progress = new SimpleDoubleProperty(0);
    /**
     * Status decides which of the spinner, download, open and error controls shows, and whether
     * delete may show. In the initial IDLE state none of the first four is visible, so at most the
     * delete button appears.
     */
    private final Property<AttachmentItemStatus> status = new SimpleObjectProperty<>(AttachmentItemStatus.IDLE);
    /**
     * Set only when the user picks a target in downloadFile. A DONE status reached without such a
     * pick gives openFile nothing to open.
     */
    private File savedFile;

    public Property<AttachmentIconListView> listViewProperty() {
        return this.listView;
    }

    public AttachmentIconListView getListView() {
        return this.listViewProperty().getValue();
    }

    public void setListView(AttachmentIconListView listView) {
        this.listViewProperty().setValue(listView);
    }

    public Property<AttachmentViewModel> itemProperty() {
        return this.item;
    }

    public AttachmentViewModel getItem() {
        return this.itemProperty().getValue();
    }

    public void setItem(AttachmentViewModel item) {
        this.itemProperty().setValue(item);
    }

    public StringProperty extensionProperty() {
        return this.extension;
    }

    public String getExtension() {
        return this.extensionProperty().getValue();
    }

    public DoubleProperty progressProperty() {
        return this.progress;
    }

    public double getProgress() {
        return this.progressProperty().get();
    }

    public void setProgress(double progress) {
        this.progressProperty().set(progress);
    }

    public Property<AttachmentItemStatus> statusProperty() {
        return this.status;
    }

    public AttachmentItemStatus getStatus() {
        return this.statusProperty().getValue();
    }

    public void setStatus(AttachmentItemStatus status) {
        this.statusProperty().setValue(status);
    }

    /**
     * The list view is stored before buildControls runs because createDeleteVisibleBinding reads
     * it while building. The listener added there reacts only to later changes.
     */
    public AttachmentIconListViewItem(AttachmentIconListView listView, AttachmentViewModel item) {
        super();

        this.listView.setValue(listView);
        this.item.setValue(item);

        this.buildControls();
        this.initializeEvents();
    }

    /**
     * This constructor builds the controls before any list view is set, and the delete button
     * stays hidden until one is set.
     */
    public AttachmentIconListViewItem() {
        super();

        this.buildControls();
        this.initializeEvents();
    }

    private void buildControls() {
        // Container
        HBox content = new HBox(10);
        content.getStyleClass().add("item-pane");

        // File Icon
        MaterialIcon icon = new MaterialIcon(IconCode.INSERT_DRIVE_FILE);

        icon.setIconStyle(IconStyle.Outlined);
        icon.setIconSize(48);

        // Only the document, spreadsheet, presentation, PDF, audio and video extensions get a
        // tint. Images, txt and unknown types fall to the default black, as does a null extension
        // when there is no item.
        icon.fillProperty().bind(Bindings.createObjectBinding(() -> {
            String extension = this.getExtension();

            if (extension == null) {
                return Color.BLACK;
            }

            Color color;
            switch (extension) {
                case "docx", "doc", "docm" -> color = Color.web("#185abd");
                case "xlsx", "xls", "xlsm" -> color = Color.web("#107c41");
                case "pptx", "ppt" -> color = Color.web("#c43e1c");
                case "pdf" -> color = Color.web("#ee0013");
                case "mp3", "ogg", "wav", "flac" -> color = Color.web("#bf4cf4");
                case "webm", "mkv", "flv", "vob", "avi", "mov", "wmv", "mpg", "mp4" -> color = Color.web("#f4a74c");
                default -> color = Color.BLACK;
            }

            return color;
        }, this.extensionProperty()));

        // Uses the same condition as the open button's visibility, so clicking the icon opens the
        // file exactly when that button would be shown.
        icon.setOnMouseClicked(e -> {
            if (this.getStatus() == AttachmentItemStatus.DONE && !this.getListView().isDeletionAllowed()) {
                this.openFile();
            }
        });

        // Description
        VBox description = new VBox(3);
        description.setAlignment(Pos.CENTER_LEFT);

        HBox.setHgrow(description, Priority.ALWAYS);

        // Name Label
        Label name = new Label();
        name.getStyleClass().add("name-label");

        name.textProperty().bind(Bindings.createStringBinding(() -> {
            AttachmentViewModel item = this.getItem();

            // The name shows as empty while no item is set.
            return item == null ? "" : item.getName();
        }, this.itemProperty()));

        name.setOnMouseClicked(e -> {
            if (this.getStatus() == AttachmentItemStatus.DONE && !this.getListView().isDeletionAllowed()) {
                this.openFile();
            }
        });

        // Attachment Description Label
        Label extensionDescription = new Label();
        extensionDescription.getStyleClass().add("attachment-description-label");

        // The cases match in lower case only, which is safe because the extension is lower-cased
        // when it is derived.
        extensionDescription.textProperty().bind(Bindings.createStringBinding(() -> {
            String extension = this.getExtension();

            if (extension == null) {
                return "Неизвестный тип файл";
            }

            return switch (extension) {
                case "docx", "doc", "docm" -> "Документ Word";
                case "xlsx", "xls", "xlsm" -> "Таблица Excel";
                case "pptx", "ppt" -> "Презентация PowerPoint";
                case "pdf" -> "PDF";
                case "mp3", "ogg", "wav", "flac" -> "Аудиофайл";
                case "webm", "mkv", "flv", "vob", "avi", "mov", "wmv", "mpg", "mp4" -> "Видеофайл";
                case "jpg", "jpeg", "png", "gif", "tff", "webp" -> "Изображение";
                case "txt" -> "Текстовый документ";
                default -> "Неизвестный тип файла";
            };
        }, this.extensionProperty()));

        extensionDescription.setOnMouseClicked(e -> {
            if (this.getStatus() == AttachmentItemStatus.DONE && !this.getListView().isDeletionAllowed()) {
                this.openFile();
            }
        });

        description.getChildren().addAll(name, extensionDescription);

        // Progress spinner
        MFXProgressSpinner progress = new MFXProgressSpinner();
        progress.getStyleClass().add("progress-spinner");

        progress.progressProperty().bind(this.progressProperty());
        // The spinner shows only during IN_PROGRESS.
        progress.visibleProperty().bind(Bindings.createBooleanBinding(() -> this.getStatus() == AttachmentItemStatus.IN_PROGRESS, this.statusProperty()));
        // Binding managed to visible, here and for the other controls, makes a hidden control take
        // no space in the HBox.
        progress.managedProperty().bind(progress.visibleProperty());

        // Download Icon
        MaterialIcon downloadIcon = new MaterialIcon(IconCode.DOWNLOAD);
        downloadIcon.setFill(Color.web("#000000"));

        // Download Button
        MFXButton download = new MFXButton();
        download.getStyleClass().add("download-button");
        download.setGraphic(downloadIcon);
        download.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        download.setOnAction(e -> this.downloadFile());
        // Download is offered only in the READY state.
        download.visibleProperty().bind(Bindings.createBooleanBinding(() -> this.getStatus() == AttachmentItemStatus.READY, this.statusProperty()));
        download.managedProperty().bind(download.visibleProperty());

        // Open in New Icon
        MaterialIcon openIcon = new MaterialIcon(IconCode.OPEN_IN_NEW);
        openIcon.setFill(Color.web("#000000"));

        // Open in New Button
        MFXButton open = new MFXButton();
        open.getStyleClass().add("download-button");
        open.setGraphic(openIcon);
        open.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        open.setOnAction(e -> this.openFile());
        // Open is shown only in DONE while deletion is off, so a list in deletion mode shows the
        // delete button in its place.
        open.visibleProperty().bind(Bindings.createBooleanBinding(() -> this.getStatus() == AttachmentItemStatus.DONE && !this.getListView().isDeletionAllowed(), this.statusProperty()));
        open.managedProperty().bind(open.visibleProperty());

        // Error Icon
        MaterialIcon error = new MaterialIcon(IconCode.ERROR);
        error.setIconSize(22);
        error.setFill(Color.RED);
        // The red icon shows only in the ERROR state.
        error.visibleProperty().bind(Bindings.createBooleanBinding(() -> this.getStatus() == AttachmentItemStatus.ERROR, this.statusProperty()));
        error.managedProperty().bind(error.visibleProperty());

        // Delete Icon
        MaterialIcon deleteIcon = new MaterialIcon(IconCode.DELETE);
        deleteIcon.setFill(Color.web("#000000"));

        // Delete Button
        MFXButton delete = new MFXButton();
        delete.getStyleClass().add("download-button");
        delete.setGraphic(deleteIcon);
        delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        delete.setOnAction(e -> this.deleteFile());
        // This is the only binding that also depends on the list view's deletion flag, so it is
        // rebuilt whenever the list view changes. Deletion is hidden while a transfer is in
        // progress, so an item cannot be removed mid-download.
        delete.visibleProperty().bind(this.createDeleteVisibleBinding());
        // Calling bind again drops the previous binding. That binding captured the old list view
        // and would otherwise keep following the old deletion flag.
        this.listViewProperty().addListener((obs, oldValue, newValue) -> delete.visibleProperty().bind(this.createDeleteVisibleBinding()));
        delete.managedProperty().bind(delete.visibleProperty());

        // Add to content
        content.getChildren().addAll(icon, description, progress, download, open, error, delete);

        // Root element
        this.getChildren().add(content);
    }

    /**
     * Captures the list view current at call time. With none, the result is a constant false.
     * Otherwise an item with status READY in a list with deletion allowed yields true, while
     * IN_PROGRESS yields false whatever the flag.
     */
    private BooleanBinding createDeleteVisibleBinding() {
        AttachmentIconListView listView = this.getListView();

        if (listView == null) {
            return Bindings.createBooleanBinding(() -> false);
        }

        return Bindings.createBooleanBinding(() -> this.getStatus() != AttachmentItemStatus.IN_PROGRESS && listView.isDeletionAllowed(), this.statusProperty(), listView.deletionAllowedProperty());
    }

    private void downloadFile() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Выберите место сохранения...");
        // The item's name is the suggested file name, and the dialog is owned by the scene's
        // window, so the item must be in a shown scene.
        fileChooser.setInitialFileName(this.getItem().getName());

        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Все файлы (*.*)", "*.*"));
        fileChooser.setSelectedExtensionFilter(fileChooser.getExtensionFilters().get(0));

        File selectedFile = fileChooser.showSaveDialog(this.getScene().getWindow());

        // A cancelled dialog returns null, which leaves savedFile and the status unchanged.
        if (selectedFile == null) {
            return;
        }

        // Stored before the event fires, so openFile can use it as soon as a handler moves the
        // status to DONE.
        this.savedFile = selectedFile;

        // This item does not perform the transfer itself. It reports the chosen target, and
        // whoever handles the event is expected to drive the progress and status. The event is
        // fired from the list view: this item sits in its popup, whose events reach no handler above.
        this.getListView().fireEvent(new AttachmentIconListViewFileDownloadedEvent(this, selectedFile));
    }

    /**
     * Returns silently unless a target was chosen and the status is DONE. The command is chosen
     * from the os.name property. Arguments are passed as an array, so a path with spaces stays one
     * argument. The started process is not waited for, and any exception is only logged.
     */
    private void openFile() {
        if (this.savedFile == null || this.getStatus() != AttachmentItemStatus.DONE) {
            return;
        }

        String os_name = System.getProperty("os.name").toLowerCase();
        String filePath = this.savedFile.getAbsolutePath();

        try {
            if (os_name.contains("win")) {
                Runtime.getRuntime().exec(new String[]{"explorer", filePath});
            } else if (os_name.contains("mac")) {
                // On macOS, -R reveals the file in its folder instead of opening it.
                Runtime.getRuntime().exec(new String[]{"open", "-R", filePath});
            } else {
                Runtime.getRuntime().exec(new String[]{"xdg-open", filePath});
            }
        } catch (Exception E) {
            LogManager.error(E);
        }
    }

    /**
     * Removal is left to the list view. The delete button is visible only when a list view is set.
     */
    private void deleteFile() {
        this.getListView().remove(this);
    }

    private void initializeEvents() {
        // Recomputes whenever the item changes, and gives null when there is no item.
        this.extension.bind(Bindings.createStringBinding(() -> {
            AttachmentViewModel item = this.getItem();

            if (item == null) {
                return null;
            }

            // split takes a regex, hence the escaped dot. For example, "Report.Final.PDF" splits
            // into three parts and the last gives "pdf". A name with no dot such as "README"
            // yields "readme", which falls to the default cases.
            String[] components = item.getName().split("\\.");

            return components[components.length - 1].toLowerCase();
        }, this.itemProperty()));
    }

    /**
     * Fires an acknowledgement event for this item from its list view (this item sits in the list
     * view's popup) so that handlers up the scene graph can react to it.
     */
    public void acknowledge() {
        // Requires a list view to be set, since the event is fired from it.
        this.getListView().fireEvent(new AttachmentIconListViewFileAcknowledgedEvent(this));
    }

}
