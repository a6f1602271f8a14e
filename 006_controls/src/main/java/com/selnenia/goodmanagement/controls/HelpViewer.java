/*
 * Shows a help article as HTML in a WebView, with a zoom slider and a print button. Setting the
 * article property moves a content listener from the old article to the new one and reloads the
 * page. The page is either a template, read at construction and filled with the article, or a
 * separate empty page when the article has no text. One percentage zoom value drives the WebView
 * zoom and is shared by the slider, Ctrl+scroll and automatic fitting to the control's width.
 * After each page load, links are rewired to open in the system browser.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.HTMLFormatter;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;

import io.github.palexdev.materialfx.beans.NumberRange;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXSlider;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.concurrent.Worker;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.PrinterJob;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Screen;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;

public class HelpViewer extends StackPane {

    /*
        Properties
     */
    private final StringProperty pattern = new SimpleStringProperty(null);
    /**
     * HTML shown for an article without content; read once at construction and null if reading
     * failed.
     */
    private final StringProperty emptyPage = new SimpleStringProperty(null);
    /**
     * Current article; null clears the view and hides the print button.
     */
    private final Property<HelpArticleViewModel> article = new SimpleObjectProperty<>(null);
    public Property<HelpArticleViewModel> articleProperty() { return article; }
    public HelpArticleViewModel getArticle() { return article.getValue(); }
    public void setArticle(HelpArticleViewModel value) { articleProperty().setValue(value); }

    /**
     * Zoom in percent; the WebView receives this value divided by 100, e.g. 70 gives 0.7. The
     * bidirectional binding to the slider in initializeEvents replaces the initial 70 with the
     * slider's 75.
     */
    private final DoubleProperty zoom = new SimpleDoubleProperty(70d);
    public DoubleProperty zoomProperty() { return zoom; }
    public double getZoom() { return zoom.getValue(); }
    public void setZoom(double value) { zoomProperty().set(value); }

    private MFXSlider sldScale;
    private WebView wbvContent;

    private MFXButton btnPrint;

    /*
        Listeners
     */
    private final ChangeListener<String> contentListener = createDirectiveContentListener();
    private final WeakChangeListener<String> weakContentListener = new WeakChangeListener<>(contentListener);
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /*
        Constructors
     */
    public HelpViewer() {
        // Order matters: initialize loads the template, createControls creates wbvContent,
        // sldScale and btnPrint, and initializeEvents binds to those controls, so it would fail on
        // null fields if run earlier.
        initialize();
        createControls();
        initializeEvents();
    }

    /*
        Initialize
     */
    private void initialize() {
        this.getStylesheets().add(
                Objects.requireNonNull(getClass().getResource("css/HelpViewer.css")).toExternalForm());
        this.getStyleClass().add("content-pane");

        // Both HTML resources are read once here and reused for every article.
        pattern.setValue(loadPattern());
        emptyPage.setValue(loadEmptyPage());
    }

    /*
        Controls
     */
    private void createControls() {
        var vbxContainer = buildContainer();
        this.getChildren().add(vbxContainer);
    }

    private GMContainer buildContainer() {
        var result = new GMContainer("Просмотр");

        btnPrint = IconButtonBuilder
                .Builder()
                .withContainerStyle(IconCode.PRINT)
                .withTooltip("Печатать")
                .build();
        btnPrint.setOnAction(e -> print());

        var actions = new HBox(btnPrint);
        actions.setAlignment(Pos.CENTER_RIGHT);

        var stcView = buildViewPane();
        VBox.setVgrow(stcView, Priority.ALWAYS);
        var content = new VBox(stcView);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    private StackPane buildViewPane() {
        var result = new StackPane();

        var vbxContent = new VBox();
        vbxContent.setFillWidth(true);

        /* Browser */
        wbvContent = new WebView();
        // A filter runs before the WebView's own handling, so consuming Ctrl+scroll in
        // zoomOnScroll keeps the page from scrolling.
        wbvContent.addEventFilter(ScrollEvent.SCROLL, event -> zoomOnScroll(event));
        VBox.setVgrow(wbvContent, Priority.ALWAYS);

        var hbxToolbar = new HBox();
        hbxToolbar.getStyleClass().setAll("toolbar-pane");

        sldScale = new MFXSlider();
        sldScale.setId("scaleSlider");
        sldScale.setMin(50);
        sldScale.setMax(150);
        sldScale.setValue(75);
        sldScale.getRanges1().add(NumberRange.of(sldScale.getMin(), sldScale.getMax()));

        hbxToolbar.getChildren().add(sldScale);

        vbxContent.getChildren().addAll(wbvContent, hbxToolbar);
        result.getChildren().addAll(vbxContent);

        return result;
    }

    private void loadViewPane(HelpArticleViewModel newValue) {
        // Clearing first means a null article leaves a blank page rather than the previous one.
        wbvContent.getEngine().loadContent("");

        if (newValue == null) return;
        loadContentToWebView(newValue);
    }

    private void loadContentToWebView(HelpArticleViewModel value) {
        try {
            WebEngine webEngine = wbvContent.getEngine();

            String html;
            // Null or blank content selects the empty page; otherwise HTMLFormatter fills the
            // template with the article.
            if(value.getContent() != null && !value.getContent().isBlank()) {
                html = HTMLFormatter.formatHelpArticle(pattern.get(), value);
            } else {
                html = emptyPage.get();
            }

            // The load is queued on the FX thread, and updateScale then refits the zoom to the
            // current width; it does nothing while no article is set.
            Platform.runLater(() -> {
                webEngine.loadContent(html);
                updateScale(getWidth());
            });
        } catch (Exception e) {
            LogManager.error(e);
        }
    }

    private String loadPattern() {
        try
        {
            String result = "";
            // Lines are joined without line breaks, so the template becomes a single line; a read
            // failure is logged and null is returned.
            InputStream stream = this.getClass().getResourceAsStream("/com/selnenia/goodmanagement/controls/help/Base.html");
            var reader = new BufferedReader(new InputStreamReader(stream));
            String newLine;
            while ((newLine = reader.readLine()) != null) {
                result = result.concat(newLine);
            }
            return result;
        }
        catch (IOException e)
        {
            LogManager.error(e);
            return null;
        }
    }

    private String loadEmptyPage() {
        try
        {
            String result = "";
            // Read the same way as the template: lines joined without breaks, null after a logged
            // read failure.
            InputStream stream = this.getClass().getResourceAsStream("/com/selnenia/goodmanagement/controls/help/Empty.html");
            var reader = new BufferedReader(new InputStreamReader(stream));
            String newLine;
            while ((newLine = reader.readLine()) != null) {
                result = result.concat(newLine);
            }
            return result;
        }
        catch (IOException e)
        {
            LogManager.error(e);
            return null;
        }
    }

    public void print(PrinterJob job) {
        // A4 portrait with all four margins zero; the job is ended right after printing, so
        // callers pass a job they have not ended.
        PageLayout layout = job.getPrinter().createPageLayout(
                Paper.A4, PageOrientation.PORTRAIT, 0, 0, 0, 0);
        job.getJobSettings().setPageLayout(layout);
        wbvContent.getEngine().print(job);
        job.endJob();
    }

    public void print() {
        PrinterJob job = PrinterJob.createPrinterJob();
        // createPrinterJob returns null when no printer is available, and then nothing happens.
        if(job == null) return;

        // Requires the viewer to be in a scene with a window; false means the user cancelled the
        // dialog.
        boolean proceed = job.showPrintDialog(getScene().getWindow());
        if (proceed) print(job);
    }

    /*
        Methods
     */
    private ChangeListener<String> createDirectiveContentListener() {
        return (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // Any change to the current article's content re-renders the whole page from the
            // article's present state; the old and new values passed in are not used.
            loadContentToWebView(article.getValue());
        };
    }

    /**
     * Page width in screen pixels is 210 mm at the primary screen's DPI. For example, 96 dpi gives
     * round(210 * 96 / 25.4) = 794.
     */
    private double getPagePixelWidth() {
        // Определения соотношения размеров
        double dpi = Screen.getPrimary().getDpi();

        // Вычисление значения ширины страницы в пикселях
        return Math.round(((210 * dpi) / 25.4)); // 210 - ширина страницы А4 в миллиметрах
    }

    private void updateScale(double width) {
        if(getArticle() == null)
            return;

        var currentZoom = zoom.get() / 100d;
        var pageWidth = getPagePixelWidth() * currentZoom + 100;

        // Fits the zoomed page plus 100 px into the width. It shrinks when the page is wider, and
        // grows when narrower only while zoom is below 100. The fitted result is capped at 100.
        // With a 794 px page and zoom 75, pageWidth = 695.5. At width 600 the zoom becomes 600 *
        // 0.75 / 695.5 ≈ 64.7. At width 1000 the result ≈ 1.08 is clamped to 1, so the zoom
        // becomes 100.
        if (pageWidth > width || pageWidth < width && currentZoom < 1.0d)
        {
            var newZoom = (width * currentZoom / pageWidth);
            newZoom = Math.max(Math.min(newZoom, 1d), 0d);
            zoom.set(newZoom * 100);
        }
    }

    private void redirectLink(Worker.State value) {
        if (value == Worker.State.SUCCEEDED) {
            // Runs after every successful load, because each load creates a new document whose
            // anchors have no listeners yet.
            NodeList nodeList = wbvContent.getEngine().getDocument().getElementsByTagName("a");
            for (int i = 0; i < nodeList.getLength(); i++) {
                org.w3c.dom.Node node = nodeList.item(i);
                EventTarget eventTarget = (EventTarget) node;
                eventTarget.addEventListener("click", evt -> {
                    // The current target is the anchor the listener was added to, so clicks on
                    // elements nested inside it still resolve to the anchor's href.
                    EventTarget target = evt.getCurrentTarget();
                    HTMLAnchorElement anchorElement = (HTMLAnchorElement) target;
                    String href = anchorElement.getHref();
                    //handle opening URL outside JavaFX WebView
                    if (Desktop.isDesktopSupported()) {
                        try {
                            // Opens the link in the system browser. preventDefault below stops the
                            // WebView from navigating itself, even when Desktop is unsupported and
                            // nothing opens.
                            Desktop.getDesktop().browse(new URI(href));
                        } catch (IOException | URISyntaxException e) {
                            LogManager.error(e);
                        }
                    }
                    evt.preventDefault();
                }, false);
            }
        }
    }

    private void zoomOnScroll(ScrollEvent event) {
        double deltaY = event.getDeltaY();
        // Each Ctrl+scroll step scales the zoom by 1.05, e.g. 100 becomes 105 upward or about 95.2
        // downward. Scrolling without Ctrl is left to the WebView.
        if (event.isControlDown() && (deltaY > 0)) {
            zoom.set(zoom.get() * 1.05);
            event.consume();
        }
        else if (event.isControlDown() && (deltaY < 0)) {
            zoom.set(zoom.get() / 1.05);
            event.consume();
        }
    }

    private void initializeEvents() {
        listenerManager.addChangeListener(article, (ObservableValue<? extends HelpArticleViewModel> obs, HelpArticleViewModel ov, HelpArticleViewModel nv) -> updateArticle(ov, nv));

        wbvContent.zoomProperty().bind(Bindings.createDoubleBinding(() -> zoom.get() / 100d, zoom));
        // Link rewiring is tied to the load worker's state, so it follows every loadContent call.
        listenerManager.addChangeListener(wbvContent.getEngine().getLoadWorker().stateProperty(), (ObservableValue<? extends Worker.State> obs, Worker.State ov, Worker.State nv) -> redirectLink(nv));

        zoom.bindBidirectional(sldScale.valueProperty());

        // Every width change refits the zoom through updateScale.
        listenerManager.addChangeListener(widthProperty(), (ObservableValue<? extends Number> obs, Number ov, Number nv) -> updateScale(nv.doubleValue()));

        btnPrint.visibleProperty().bind(Bindings.createBooleanBinding(() -> getArticle() != null, articleProperty()));
        // managed follows visible, so the hidden button takes no layout space.
        btnPrint.managedProperty().bind(btnPrint.visibleProperty());
    }

    private void updateArticle(HelpArticleViewModel oldValue, HelpArticleViewModel newValue) {
        // The listener moves from the old article to the new one, so edits to a replaced article
        // no longer reload the view.
        if(oldValue != null) oldValue.contentProperty().removeListener(weakContentListener);
        if(newValue != null) newValue.contentProperty().addListener(weakContentListener);
        loadViewPane(newValue);
    }
}
