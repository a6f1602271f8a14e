/*
 * Shows a fixed-width dialog that lists open-source libraries read from a JSON resource, sorted by
 * name, with a close button. The constructor loads the data with Gson into LicenseInfo objects
 * before it builds the content, because the list view is filled from the loaded list. Clicking the
 * list opens the URL of the selected entry in the system browser. It uses java.awt.Desktop when
 * that is supported and otherwise an operating-system command.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.cells.AboutLicenseCellFactory;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;

import java.awt.Desktop;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Диалог со списком используемых библиотек с открытым исходным кодом.
 * По щелчку по библиотеке открывает её адрес во внешнем браузере.
 *
 * @see JFXDialog
 */
public class AboutDialog extends JFXDialog {

    //region Fields

    /** Контейнер для отображения диалога. */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    /** Список используемых библиотек. */
    private List<LicenseInfo> licenses;

    /**
     * Read by the click handler set in buildDialog to find the selected entry.
     */
    private MFXListView<LicenseInfo> list;

    //endregion

    //region Constructors

    public AboutDialog(StackPane parent) {
        this.parent.setValue(parent);

        loadData();
        initialize();
    }

    //endregion

    //region Methods

    /** Прочитать сведения о библиотеках. */
    private void loadData() {
        Gson gson = new Gson();
        String json = ResourceManager.loadAsText("text/library.json");
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // create LicenseInfo objects instead of generic maps.
        Type listOfMyClassObject = new TypeToken<ArrayList<LicenseInfo>>() {}.getType();
        licenses = gson.fromJson(json, listOfMyClassObject);

        // Sorting uses natural String order, which is case-sensitive, so names with an uppercase
        // first letter come before names with a lowercase one.
        licenses.sort(Comparator.comparing(LicenseInfo::getName));
    }

    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    /** Создать диалоговое окно. */
    private VBox buildDialog() {
        VBox result = new VBox(20);
        // Equal minimum and maximum widths fix the content at 700 pixels, and the list below is
        // capped at 300 pixels high so a longer list scrolls.
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");

        Label header = new Label("Список использованных библиотек с открытым исходным кодом:");
        header.setWrapText(true);
        header.getStyleClass().add("title");

        list = MFXListViewBuilder.buildDefaultListView();
        list.setItems(FXCollections.observableArrayList(licenses));
        list.setMaxHeight(300);
        list.setCellFactory(view ->
                new AboutLicenseCellFactory(list, view));

        // The selection is read after the click, so the first selected entry's URL is opened; when
        // nothing is selected, the click does nothing.
        list.setOnMouseClicked(e -> {
            if(list.getSelectionModel().getSelectedValues().size()  > 0)
                openInExternalBrowser(list.getSelectionModel().getSelectedValues().get(0).getUrl());
        });

        MFXButton btnConfirm = new MFXButton("ЗАКРЫТЬ");
        btnConfirm.getStyleClass().add("action");

        btnConfirm.setOnAction(e -> close());

        HBox actions = new HBox(btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(header, list, actions);

        return result;
    }

    private void openInExternalBrowser(String url) {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                desktop.browse(new URI(url));
            } else {
                // This path runs only when Desktop is unavailable. A lowercased name such as
                // "linux" matches "nux" and runs xdg-open, a name containing "mac" runs open, and
                // any other system opens nothing.
                String os = System.getProperty("os.name").toLowerCase();
                Runtime runtime = Runtime.getRuntime();
                if (os.contains("mac")) {
                    runtime.exec(new String[]{"open", url});
                } else if (os.contains("nix") || os.contains("nux")) {
                    runtime.exec(new String[]{"xdg-open", url});
                }
            }
        } catch(Exception e) {
            // Malformed URIs, failed launches and unsupported actions are all logged here and not
            // rethrown, so a failed open leaves the dialog as it is.
            LogManager.error(e);
        }
    }

    //endregion

    //region Inner classes

    public class LicenseInfo {

        /**
         * Each object in the JSON array maps to one LicenseInfo through these key names.
         */
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;
        @SerializedName("license")
        private String license;

        //region Getters & Setters

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLicense() {
            return license;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        //endregion
    }

    //endregion
}
