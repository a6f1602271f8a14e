/*
 * Builds a print dialog for a statistic chart, with a column of print settings on the left and a
 * scalable, page-sized preview on the right. The constructor stores the host pane, statistic and
 * source chart, builds every control, then wires listeners to them. Chart settings are copied once
 * from the source chart into chartPreview, and chartPrint is bound to chartPreview so both render
 * the same thing. Changes to paper, orientation, margin or scale call updatePreview, which resizes
 * the white page pane. The print button sends chartPrint to the chosen printer with a page layout
 * built from the same selections.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.helpers.PrinterMargin;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.statistics.Chart;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXSlider;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class StatisticPrintDialog extends JFXDialog {

    /**
     * Constructor arguments are held in properties. chart must be non-null because buildDialog
     * reads its orientation and axes, and statistic must be non-null because print reads its name.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    private final Property<StatisticViewModel> statistic = new SimpleObjectProperty<>(null);
    private final Property<Chart> chart = new SimpleObjectProperty<>(null);
    /**
     * Papers offered by the format combo, in list order; A4 is preselected in buildDialog.
     */
    private final Paper[] availablePaper = new Paper[]{Paper.NA_LETTER, Paper.TABLOID, Paper.LEGAL, Paper.EXECUTIVE, Paper.A3, Paper.A4, Paper.A5, Paper.JIS_B4, Paper.JIS_B5};
    private final PageOrientation[] availablePageOrientation = new PageOrientation[]{PageOrientation.PORTRAIT, PageOrientation.LANDSCAPE};
    private final PrinterMargin[] availablePrinterMargins = new PrinterMargin[]{PrinterMargin.Default, PrinterMargin.Narrow, PrinterMargin.Medium, PrinterMargin.Wide};
    private StackPane stcPane;
    private MFXComboBox<Printer> cmbPrinters;
    private MFXComboBox<PageOrientation> cmbPageOrientation;
    private MFXComboBox<Paper> cmbPaper;
    private MFXComboBox<PrinterMargin> cmbMargin;
    private MFXTextField txtCopy;
    private MFXSlider slScale;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    /**
     * chartPrint is never added to the dialog's scene graph; its display properties are bound to
     * chartPreview, and it is the node handed to the printer job.
     */
    private final Chart chartPrint = new Chart();
    private Chart chartPreview;

    /**
     * Each change listener this dialog adds is registered through this manager.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public StatisticPrintDialog(StackPane parent, StatisticViewModel statistic, Chart chart){
        this.parent.setValue(parent);
        this.chart.setValue(chart);
        this.statistic.setValue(statistic);
        // The preview is recomputed when the dialog opens as well as at the end of buildDialog.
        setOnDialogOpened(event -> updatePreview());
        // initialize must run before initializeEvents, because buildDialog creates the slider,
        // combos and buttons that initializeEvents dereferences.
        initialize();
        initializeEvents();
    }

    private void initialize(){
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setMinSize(1000, 550);
        result.setMaxSize(1000, 550);
        result.getStyleClass().add("gm-dialog-pane");

        Label lblHeader = new Label("Печать статистики");
        lblHeader.getStyleClass().add("title");

        HBox content = new HBox();
        content.setSpacing(20);
        VBox.setVgrow(content, Priority.ALWAYS);

        VBox controls = new VBox(20);
        controls.setMinWidth(400);
        controls.setMaxWidth(400);

        // The printer list is filled once, when the dialog is built, so printers added later do
        // not appear.
        cmbPrinters = new MFXComboBox<>(FXCollections.observableArrayList(Printer.getAllPrinters()));
        ControlsUtility.makeClickable(cmbPrinters);
        cmbPrinters.setFloatingText("Принтер");
        cmbPrinters.setFloatMode(FloatMode.BORDER);
        cmbPrinters.setMaxWidth(Double.MAX_VALUE);
        // If there is no default printer, nothing is selected, and print() does nothing until a
        // printer is picked. MaterialFX throws on selecting an item the list does not hold, null
        // included, so a missing default printer is not passed to it.
        if (Printer.getDefaultPrinter() != null)
            cmbPrinters.getSelectionModel().selectItem(Printer.getDefaultPrinter());

        cmbPageOrientation = new MFXComboBox<>(FXCollections.observableArrayList(availablePageOrientation));
        ControlsUtility.makeClickable(cmbPageOrientation);
        cmbPageOrientation.setFloatingText("Ориентация");
        cmbPageOrientation.setFloatMode(FloatMode.BORDER);
        cmbPageOrientation.setMaxWidth(Double.MAX_VALUE);
        // Orientation follows the source chart: a vertical chart gives portrait, and any other
        // orientation gives landscape.
        cmbPageOrientation.getSelectionModel().selectItem(chart.getValue().getOrientation() == Orientation.VERTICAL ? PageOrientation.PORTRAIT : PageOrientation.LANDSCAPE);
        cmbPageOrientation.setConverter(new StringConverter<PageOrientation>() {
            @Override
            public String toString(PageOrientation object) {
                if(object == null)
                    return null;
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
        // Hidden and left out of layout, so the user cannot change it, and the chart-derived value
        // above is what updatePreview and print use.
        cmbPageOrientation.setVisible(false);
        cmbPageOrientation.setManaged(false);

        cmbPaper = new MFXComboBox<>(FXCollections.observableArrayList(availablePaper));
        ControlsUtility.makeClickable(cmbPaper);
        cmbPaper.setFloatingText("Формат");
        cmbPaper.setFloatMode(FloatMode.BORDER);
        cmbPaper.setMaxWidth(Double.MAX_VALUE);
        cmbPaper.getSelectionModel().selectItem(Paper.A4);
        cmbPaper.setConverter(new StringConverter<Paper>() {
            @Override
            public String toString(Paper object) {
                if(object == null)
                    return null;
                // Matches on Paper.getName(). A name with no case falls back to the raw name, so a
                // non-null paper never gets a null label.
                return switch (object.getName()){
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
        cmbMargin.setConverter(new StringConverter<PrinterMargin>() {
            @Override
            public String toString(PrinterMargin object) {
                if(object == null)
                    return null;
                // Matches on PrinterMargin.getName(), and any unmatched name is shown as is.
                return switch (object.getName()){
                    case "Обычные" -> "Обычные (Верхнее: 2 см; Нижнее: 2 см; Левое: 3 см; Правое: 1,5 см)";
                    case "Средние" -> "Средние (Верхнее: 2,54 см; Нижнее: 2,54 см; Левое: 1,91 см; Правое: 1,91 см)";
                    case "Узкие" -> "Узкие (Верхнее: 1,27 см; Нижнее: 1,27 см; Левое: 1,27 см; Правое: 1,27 см)";
                    case "Широкие" -> "Широкие (Верхнее: 2,54 см; Нижнее: 2,54 см; Левое: 5,08 см; Правое: 5,08 см)";
                    default -> object.getName();
                };
            }

            @Override
            public PrinterMargin fromString(String string) {
                return null;
            }
        });

        Pane freeSpace = new Pane();

        txtCopy = new MFXTextField();
        txtCopy.setFloatingText("Копии");
        txtCopy.setFloatMode(FloatMode.BORDER);
        txtCopy.setText("1");

        // Keeps only digits. For input 1a2 the listener sets 12, which fires the listener again,
        // but 12 matches, so it stops there. An empty field passes because \d* matches it, and
        // print handles that case.
        listenerManager.addChangeListener(txtCopy.textProperty(), (obs, ov, nv) -> {
            if(!nv.matches("\\d*")){
                txtCopy.setText(nv.replaceAll("[^\\d]", ""));
            }
        });

        controls.getChildren().addAll(cmbPrinters, cmbPageOrientation, cmbPaper, cmbMargin, freeSpace, txtCopy);

        VBox preview = new VBox();
        preview.setSpacing(5);
        HBox.setHgrow(preview, Priority.ALWAYS);

        chartPreview = new Chart();
        chartPreview.setValue(statistic.getValue());
        chartPreview.setReadOnly(true);
        // The end date, weekends, orientation and tick count are copied by value from the source
        // chart at build time.
        chartPreview.getDateAxis().setEndDate(chart.getValue().getDateAxis().getEndDate());
        chartPreview.setWeekends(chart.getValue().getWeekends());
        chartPreview.setOrientation(chart.getValue().getOrientation());
        // Value-axis bounds are copied only when the source chart uses a fixed range. An automatic
        // source leaves the preview axis as Chart sets it up.
        if(!chart.getValue().getValueAxis().isAuto()){
            chartPreview.getValueAxis().setAuto(false);
            chartPreview.getValueAxis().setMinValue(chart.getValue().getValueAxis().getMinValue());
            chartPreview.getValueAxis().setMaxValue(chart.getValue().getValueAxis().getMaxValue());
        }
        chartPreview.setOrientation(chart.getValue().getOrientation());
        chartPreview.getDateAxis().setTickCount(chart.getValue().getDateAxis().getTickCount());

        // The preferred size tracks chartPreview's laid-out size, which is the page minus its
        // margins. The slider scale is a transform on stcPane and does not change these widths.
        chartPrint.prefWidthProperty().bind(chartPreview.widthProperty());
        chartPrint.prefHeightProperty().bind(chartPreview.heightProperty());
        chartPrint.valueProperty().bind(chartPreview.valueProperty());
        chartPrint.readOnlyProperty().bind(chartPreview.readOnlyProperty());
        chartPrint.getDateAxis().endDateProperty().bind(chartPreview.getDateAxis().endDateProperty());
        chartPrint.getValueAxis().autoProperty().bind(chartPreview.getValueAxis().autoProperty());
        chartPrint.getValueAxis().minValueProperty().bind(chartPreview.getValueAxis().minValueProperty());
        chartPrint.getValueAxis().maxValueProperty().bind(chartPreview.getValueAxis().maxValueProperty());
        chartPrint.orientationProperty().bind(chartPreview.orientationProperty());
        chartPrint.weekendsProperty().bind(chartPreview.weekendsProperty());
        chartPrint.getDateAxis().tickCountProperty().bind(chartPreview.getDateAxis().tickCountProperty());

        stcPane = new StackPane(chartPreview);
        stcPane.setStyle("-fx-background-color:white;");
        // A Group's bounds include its children's transforms, so wrapping the page in one makes
        // the scroll pane scroll the page at its shown scale, not its unscaled size.
        Group group = new Group(stcPane);

        BorderPane border = new BorderPane();
        border.setCenter(group);

        // Fitting to width and height lets the BorderPane fill the viewport and center a smaller
        // page. A value of 0.5 on both bars starts a larger page centered.
        MFXScrollPane scrollPane = new MFXScrollPane(border);
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(true);
        scrollPane.setHvalue(0.5);
        scrollPane.setVvalue(0.5);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setStyle("-fx-background-color:#00000022");
        VBox.setVgrow(scrollPane, Priority.ALWAYS);

        slScale = new MFXSlider();
        // The scale is in percent: 50 shows the page at half size, and the range of 10 to 150
        // gives factors of 0.1 to 1.5 through the bindings in initializeEvents.
        slScale.setValue(50);
        slScale.setMin(10);
        slScale.setMax(150);
        slScale.setMaxWidth(150);
        slScale.setMinWidth(150);


        preview.getChildren().addAll(scrollPane, slScale);

        content.getChildren().addAll(controls, preview);

        btnConfirm = new MFXButton("ПЕЧАТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(event -> {
            close();
        });

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, content, actions);

        updatePreview();

        return result;
    }

    private void initializeEvents(){
        // The percent is divided by 100 on both axes, so 75 gives a factor of 0.75 and the page
        // keeps its proportions.
        stcPane.scaleXProperty().bind(slScale.valueProperty().divide(100));
        stcPane.scaleYProperty().bind(slScale.valueProperty().divide(100));

        listenerManager.addChangeListener(cmbPaper.getSelectionModel().selectedItemProperty(), (obs, ov, nv) -> updatePreview());
        listenerManager.addChangeListener(cmbPageOrientation.getSelectionModel().selectedItemProperty(), (obs, ov, nv) -> updatePreview());
        listenerManager.addChangeListener(cmbMargin.getSelectionModel().selectedItemProperty(), (obs, ov, nv) -> updatePreview());
        listenerManager.addChangeListener(slScale.valueProperty(), (obs, ov, nv) -> updatePreview());

        btnConfirm.setOnAction(event -> {
            print();
        });

    }

    private void updatePreview(){
        // Returns early while no orientation is selected. Paper and margin are read without a
        // check, so they must hold a selection.
        if(cmbPageOrientation.getValue() == null)
            return;

        // Paper sizes are given in portrait. A paper w wide and h tall gives a page pane w by h in
        // portrait, and the swap gives h wide by w tall in landscape.
        switch (cmbPageOrientation.getValue()){
            case PORTRAIT -> {
                stcPane.setMinSize(cmbPaper.getValue().getWidth(), cmbPaper.getValue().getHeight());
                stcPane.setPrefSize(cmbPaper.getValue().getWidth(), cmbPaper.getValue().getHeight());
                stcPane.setMaxSize(cmbPaper.getValue().getWidth(), cmbPaper.getValue().getHeight());
            }
            case LANDSCAPE -> {
                stcPane.setMinSize(cmbPaper.getValue().getHeight(), cmbPaper.getValue().getWidth());
                stcPane.setPrefSize(cmbPaper.getValue().getHeight(), cmbPaper.getValue().getWidth());
                stcPane.setMaxSize(cmbPaper.getValue().getHeight(), cmbPaper.getValue().getWidth());
            }
        }

        // Insets take top, right, bottom, left. Insetting chartPreview inside the white page shows
        // the area left after the margins.
        StackPane.setMargin(chartPreview, new Insets(cmbMargin.getValue().getTopMargin(), cmbMargin.getValue().getRightMargin(),
                cmbMargin.getValue().getBottomMargin(), cmbMargin.getValue().getLeftMargin()));
    }

    /**
     * Prints chartPrint as a single page with the paper, orientation and margins chosen in the
     * dialog, and closes the dialog only when the page is printed.
     */
    private void print(){
        // Nothing is printed while no printer is selected, or when createPrinterJob returns null
        // because no job can be created.
        if (cmbPrinters.getValue() == null)
            return;
        PrinterJob job = PrinterJob.createPrinterJob(cmbPrinters.getValue());
        if (job == null)
            return;
        // createPageLayout takes margins as left, right, top, bottom, which is a different order
        // from the Insets in updatePreview; both read the same four values.
        PageLayout layout = cmbPrinters.getValue().createPageLayout(cmbPaper.getValue(), cmbPageOrientation.getValue(),
                cmbMargin.getValue().getLeftMargin(), cmbMargin.getValue().getRightMargin(),
                cmbMargin.getValue().getTopMargin(), cmbMargin.getValue().getBottomMargin());
        job.getJobSettings().setJobName(statistic.getValue().getName());
        job.getJobSettings().setPageLayout(layout);
        // Falls back to one copy when the field cannot be parsed, for example when it is empty or
        // holds a number too large for int. The exception goes to LogManager.error and does not
        // stop printing.
        int copyCount = 1;
        try{
            copyCount = Integer.parseInt(txtCopy.getText());
        }catch (Exception e){
            LogManager.error(e);
        }
        job.getJobSettings().setCopies(copyCount);
        chartPrint.setStyle("-fx-border-width:0 0 0 0;");
        // A CSS and layout pass on the page pane brings chartPreview's size up to date, and
        // chartPrint's bound preferred size follows it.
        stcPane.applyCss();
        stcPane.layout();
        // When printPage returns false, the job is not ended and the dialog stays open.
        boolean printed = job.printPage(chartPrint);
        if(printed){
            job.endJob();
            close();
        }
    }

}
