/*
 * Builds a fixed-size dialog that prints the HTML string passed to its constructor. The left
 * column holds combo boxes for printer, page orientation, paper and margins plus a digits-only
 * copies field, and the right side shows the HTML rendered in a WebView. The constructor stores
 * the parent and HTML, then `initialize` builds every control through `buildDialog`, and only then
 * does `initializeEvents` attach listeners. On confirm, `print` turns the current selections into
 * a `PrinterJob` and page layout, then has the WebView's engine print its loaded page and closes
 * the dialog.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.helpers.PrinterMargin;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.util.StringConverter;

public class ObjectivePrintDialog extends JFXDialog {
    /**
     * Set in the constructor before `initialize` runs, because `initialize` reads it to choose the
     * container the dialog opens in.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    /**
     * The array order is the order shown in the paper combo box; A4 is preselected further down.
     */
    private final Paper[] availablePaper = new Paper[]{Paper.NA_LETTER, Paper.TABLOID, Paper.LEGAL,
            Paper.EXECUTIVE, Paper.A3, Paper.A4, Paper.A5, Paper.JIS_B4, Paper.JIS_B5};

    private final PageOrientation[] availablePageOrientation = new PageOrientation[]{
            PageOrientation.PORTRAIT, PageOrientation.LANDSCAPE
    };

    /**
     * The margin converter below finds each entry's label by its `getName()` value, so the labels
     * depend on these names.
     */
    private final PrinterMargin[] availablePrinterMargins = new PrinterMargin[]{
            PrinterMargin.Default, PrinterMargin.Narrow, PrinterMargin.Medium, PrinterMargin.Wide
    };

    private MFXComboBox<Printer> cmbPrinters;
    private MFXComboBox<PageOrientation> cmbPageOrientation;
    private MFXComboBox<Paper> cmbPaper;
    private MFXComboBox<PrinterMargin> cmbMargin;
    private MFXTextField txtCopy;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    /**
     * Holds every change listener this dialog registers, both the copies-field filter and the
     * three selection listeners that call `updatePreview`.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    private WebView previewWeb;
    /**
     * Loaded into the WebView once in `buildDialog`; `print` prints that engine's page, so the
     * printout is this HTML as the WebView renders it.
     */
    private final String html;

    public ObjectivePrintDialog(StackPane parent, String html) {
        this.parent.setValue(parent);
        this.html = html;

        setOnDialogOpened(e -> updatePreview());

        // Must run before `initializeEvents`, which uses the combo boxes and confirm button that
        // `buildDialog` creates; in the reverse order those fields would still be null.
        initialize();
        initializeEvents();
    }

    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        var result = new VBox(20d);
        // The dialog is fixed at 1000×550; the controls column is held at 400 wide and the preview
        // takes the remaining width through its HGrow.
        result.setMinSize(1000, 550);
        result.setMaxSize(1000, 550);
        result.getStyleClass().add("gm-dialog-pane");

        var lblHeader = new Label("Печать статистики");
        lblHeader.getStyleClass().add("title");

        var content = new HBox();
        content.setSpacing(20d);
        VBox.setVgrow(content, Priority.ALWAYS);

        var controls = new VBox(20d);
        controls.setMinWidth(400d);
        controls.setMaxWidth(400d);

        // The available printers are copied into a new list when the dialog is built, so printers
        // added later do not appear until a new dialog is created.
        cmbPrinters = new MFXComboBox<>(FXCollections.observableArrayList(Printer.getAllPrinters()));
        ControlsUtility.makeClickable(cmbPrinters);
        cmbPrinters.setFloatingText("Принтер");
        cmbPrinters.setFloatMode(FloatMode.BORDER);
        cmbPrinters.setMaxWidth(Double.MAX_VALUE);
        // The system default printer is preselected. If no default exists, nothing is selected
        // until the user picks one; MaterialFX throws on selecting an item the list does not
        // hold, null included, so a missing default printer is not passed to it.
        if (Printer.getDefaultPrinter() != null)
            cmbPrinters.getSelectionModel().selectItem(Printer.getDefaultPrinter());

        cmbPageOrientation = new MFXComboBox<>(FXCollections.observableArrayList(availablePageOrientation));
        ControlsUtility.makeClickable(cmbPageOrientation);
        cmbPageOrientation.setFloatingText("Ориентация");
        cmbPageOrientation.setFloatMode(FloatMode.BORDER);
        cmbPageOrientation.setMaxWidth(Double.MAX_VALUE);
        // Picks PORTRAIT, the first entry of `availablePageOrientation`.
        cmbPageOrientation.getSelectionModel().selectFirst();
        cmbPageOrientation.setConverter(new StringConverter<>() {
            @Override
            public String toString(PageOrientation object) {
                if (object == null) return null;
                // Only the two orientations offered in the list get labels; any other value
                // renders as null.
                return switch (object) {
                    case PORTRAIT -> "Книжная ориентация";
                    case LANDSCAPE -> "Альбомная ориентация";
                    default -> null;
                };
            }

            @Override
            public PageOrientation fromString(String string) {
                return null;
            }
        });

        cmbPaper = new MFXComboBox<>(FXCollections.observableArrayList(availablePaper));
        ControlsUtility.makeClickable(cmbPaper);
        cmbPaper.setFloatingText("Формат");
        cmbPaper.setFloatMode(FloatMode.BORDER);
        cmbPaper.setMaxWidth(Double.MAX_VALUE);
        cmbPaper.getSelectionModel().selectItem(Paper.A4);
        cmbPaper.setConverter(new StringConverter<>() {
            @Override
            public String toString(Paper object) {
                if (object == null) return null;
                // Matches on the paper's name string; any name not listed here is shown unchanged
                // through the default branch.
                return switch (object.getName()) {
                    case "Letter" -> "Letter (21,59 см х 27,94 см)";
                    case "Tabloid" -> "Таблоид (27,94 см х 43,18 см)";
                    case "Legal" -> "Legal (21,59 см х 35,56 см)";
                    case "Executive" -> "Executive (18,42 см х 26,67 см)";
                    case "A3" -> "A3 (29,7 см х 42 см)";
                    case "A4" -> "A4 (21 см х 29,7 см)";
                    case "A5" -> "A5 (14,8 см х 21 см)";
                    case "B4" -> "B4(JIS) (25,7 см х 36,4 см)";
                    case "B5" -> "B5(JIS) (18,2 см х 25,7 см)";
                    default -> object.getName();
                };
            }

            @Override
            public Paper fromString(String string) {
                return null;
            }
        });

        cmbMargin = new MFXComboBox<>(FXCollections.observableArrayList(availablePrinterMargins));
        ControlsUtility.makeClickable(cmbMargin);
        cmbMargin.setFloatingText("Поля");
        cmbMargin.setFloatMode(FloatMode.BORDER);
        cmbMargin.setMaxWidth(Double.MAX_VALUE);
        cmbMargin.getSelectionModel().selectItem(PrinterMargin.Default);
        cmbMargin.setConverter(new StringConverter<>() {
            @Override
            public String toString(PrinterMargin object) {
                if (object == null) return null;
                // Labels are chosen by matching the margin's name; an unmatched name is shown as
                // is.
                return switch (object.getName()) {
                    case "Обычные" -> "Обычные (Верхнее: 2 см; Нижнее: 2 см; Левое: 3 см; Правое: 1,5 см)";
                    case "Узкие" -> "Узкие (Верхнее: 1,27 см; Нижнее: 1,27 см; Левое: 1,27 см; Правое: 1,27 см)";
                    case "Средние" -> "Средние (Верхнее: 2,54 см; Нижнее: 2,54 см; Левое: 1,91 см; Правое: 1,91 см)";
                    case "Широкие" -> "Широкие (Верхнее: 2,54 см; Нижнее: 2,54 см; Левое: 5,08 см; Правое: 5,08 см)";
                    default -> object.getName();
                };
            }

            @Override
            public PrinterMargin fromString(String string) {
                return null;
            }
        });

        // An empty pane with no grow priority, so it mostly adds one more 20px spacing gap between
        // the margin combo and the copies field.
        var freeSpace = new Pane();

        txtCopy = new MFXTextField();
        txtCopy.setFloatingText("Копии");
        txtCopy.setFloatMode(FloatMode.BORDER);
        txtCopy.setText("1");

        // Оставляем в поле количества копий только цифры
        listenerManager.addChangeListener(txtCopy.textProperty(), (obs, ov, nv) -> {
            if (!nv.matches("\\d*")) {
                txtCopy.setText(nv.replaceAll("[^\\d]", ""));
            }
        });

        controls.getChildren().addAll(
                cmbPrinters,
                cmbPageOrientation,
                cmbPaper,
                cmbMargin,
                freeSpace,
                txtCopy
        );

        var preview = new VBox();
        preview.setSpacing(5d);
        HBox.setHgrow(preview, Priority.ALWAYS);

        previewWeb = new WebView();
        // `loadContent` is asynchronous, so the page appears in the preview once the engine
        // finishes loading it.
        previewWeb.getEngine().loadContent(html);

        preview.getChildren().addAll(previewWeb);

        content.getChildren().addAll(controls, preview);

        btnConfirm = new MFXButton("ПЕЧАТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        // Closes the dialog without creating a printer job.
        btnCancel.setOnAction(e -> close());

        var actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10d);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
                lblHeader,
                content,
                actions
        );

        updatePreview();

        return result;
    }

    private void initializeEvents() {
        // Each selection change calls `updatePreview`, which does nothing, so the preview still
        // shows the HTML exactly as it was loaded.
        listenerManager.addChangeListener(cmbPaper.getSelectionModel().selectedItemProperty(), (obs, ov, nv) ->
                updatePreview());
        listenerManager.addChangeListener(cmbPageOrientation.getSelectionModel().selectedItemProperty(), (obs, ov, nv) ->
                updatePreview());
        listenerManager.addChangeListener(cmbMargin.getSelectionModel().selectedItemProperty(), (obs, ov, nv) ->
                updatePreview());

        btnConfirm.setOnAction((e) -> print());
    }

    private void updatePreview() {
        // Ничего не делает: предпросмотр показывает сам WebView.
    }

    private void print() {
        // The job is created for the printer selected in the combo box, and the same printer
        // builds the page layout below. Nothing is printed while no printer is selected.
        if (cmbPrinters.getValue() == null) return;
        // JavaFX returns null when it cannot create a job for that printer; in that case the
        // method returns and the dialog stays open.
        var job = PrinterJob.createPrinterJob(cmbPrinters.getValue());
        if (job == null) return;

        // The margins are passed in left, right, top, bottom order, which matches the parameters
        // of `createPageLayout`.
        var layout = cmbPrinters.getValue().createPageLayout(
                cmbPaper.getValue(),
                cmbPageOrientation.getValue(),
                cmbMargin.getValue().getLeftMargin(),
                cmbMargin.getValue().getRightMargin(),
                cmbMargin.getValue().getTopMargin(),
                cmbMargin.getValue().getBottomMargin());

        // Sets the name the job carries when it is sent to the printer.
        job.getJobSettings().setJobName("Good Management. Список задач");
        job.getJobSettings().setPageLayout(layout);

        // Used whenever the text does not parse. For example, "99999999999" exceeds the int range,
        // so the exception is logged and one copy is printed.
        int copyCount = 1;
        try {
            copyCount = Integer.parseInt(txtCopy.getText());
        } catch (Exception e) {
            LogManager.error(e);
        }

        job.getJobSettings().setCopies(copyCount);

        // Печать HTML-содержимого через WebEngine
        previewWeb.getEngine().print(job);
        // Finishes the job so it is sent to the printer; the dialog then closes whether or not the
        // job succeeded.
        job.endJob();
        close();
    }
}
