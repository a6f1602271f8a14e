/*
 * Extends the JavaFX HTML editor by hiding its two built-in toolbars and placing a custom toolbar
 * above an enlarged WebView, with alignment, list, font-style, image and link controls.
 * Customization runs once, when a scene or skin event finds that the skin's grid exists. It first
 * lays out the standard parts again, then builds the custom toolbar, then creates the link dialog.
 * Custom toggles are tied to the hidden standard toggles whenever the toolbars' item lists change,
 * so formatting still runs through the stock editor. Images and links are inserted by running a
 * JavaScript snippet in the WebView that replaces the current selection with an HTML fragment.
 */
package com.selnenia.goodmanagement.controls;

import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Base64;
import java.util.Objects;
import java.util.Set;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.HTMLEditor;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Расширенная реализация стандартного контрола HTMLEditor для редактирования текста.
 */
public class AdvancedTextEditor extends HTMLEditor {

    /**
     * Container in which the link dialog is shown. It starts as null and is read each time the
     * dialog opens, so it must be set before the link button is used with an empty selection.
     */
    private final Property<StackPane> dialogPane = new SimpleObjectProperty<>(null);

    public Property<StackPane> dialogPaneProperty() { return dialogPane; }

    public StackPane getDialogPane() { return dialogPane.getValue(); }

    public void setDialogPane(StackPane value) { dialogPaneProperty().setValue(value); }

    /**
     * Created by createLinkDialog and read by the dialog's OK handler; its text becomes both the
     * href and the visible text of the inserted link.
     */
    private TextField txfLink;
    private static final int MAX_IMAGE_WIDTH = 700;

    /**
     * Custom toggles, each paired with a hidden standard toggle by bindToggles; the four alignment
     * toggles share one ToggleGroup.
     */
    private ToggleButton tglAlignLeft, tglAlignCenter, tglAlignRight, tglAlignJustify;
    private ToggleButton tglBold, tglItalic,tglUnderline, tglStrikethrough;
    private ToggleButton tglBullet, tglNumbered;

    /**
     * Taken from the standard skin by lookup, so it stays null until customize finds it; every
     * insert operation uses it.
     */
    private WebView webView;
    private JFXDialog linkDialog;
    /**
     * Every listener in this class is registered through this manager.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    /**
     * Guards customize so the layout, toolbar and dialog are built at most once, even though the
     * scene and skin listeners can fire many times.
     */
    private boolean customized;

    public AdvancedTextEditor() {
        initialize();
    }

    private void initialize() {
        // requireNonNull fails with a NullPointerException when the stylesheet is missing from the
        // css folder next to this class.
        this.getStylesheets().add(Objects.requireNonNull(getClass().getResource("css/AdvancedTextEditor.css")).toExternalForm());
        this.getStyleClass().add("advanced-text-editor");

        // The editor is customized once, when a scene is attached or a skin is set and the grid exists. The
        // built-in toolbars and WebView only exist after skinning, and the lookups below depend on
        // them.
        listenerManager.addInvalidationListener(sceneProperty(), it -> {
            if(this.getScene() != null) customize();
        });

        listenerManager.addInvalidationListener(skinProperty(), it -> {
            if(this.getSkin() != null) customize();
        });
    }

    private void customize() {
        // Returns early both after a completed run and while the skin has not yet produced the
        // grid; in the second case a later scene or skin event tries again.
        if (customized || this.lookup(".grid") == null) return;
        // Setting the flag before the steps below means any later scene or skin event, including
        // one fired while they run, stops at the check above.
        customized = true;
        updateStandardControls();
        addCustomControls();
        // Built last; insertLink needs both this dialog and webView, and neither exists before
        // this point.
        createLinkDialog();
    }

    private void updateStandardControls() {
        // The stock toolbars stay in the scene graph but are invisible and unmanaged. They take no
        // layout space, yet their buttons can still be found by lookup and fired.
        hideByClass(this, ".top-toolbar", ".bottom-toolbar");

        Node top = this.lookup(".top-toolbar");
        if (top != null) {
            // Moved into cell (0,0), the cell the custom toolbar also uses; being unmanaged, it
            // does not affect that cell's size.
            GridPane.setConstraints(top, 0, 0, 1, 1);
            ToolBar bar = (ToolBar) top;
            // Bindings are made on each invalidation of the item list, because the standard
            // toggles can only be found by lookup once they are among its items.
            listenerManager.addInvalidationListener(bar.getItems(), it -> createBindingsForTopToolBar());
        }

        Node bot = this.lookup(".bottom-toolbar");
        if (bot != null) {
            GridPane.setConstraints(bot, 0, 0, 1, 1);
            ToolBar bar = (ToolBar) bot;
            listenerManager.addInvalidationListener(bar.getItems(), it -> createBindingsForBottomToolBar());
        }

        Node web = this.lookup("WebView");
        if (web != null) {
            webView = (WebView) web;
            initializeWebViewEvents();
            // Spans rows 1 and 2 and grows in both directions, so the text area fills all space
            // below the toolbar row.
            GridPane.setConstraints(web, 0, 1, 1, 2);
            GridPane.setHgrow(webView, Priority.ALWAYS);
            GridPane.setVgrow(webView, Priority.ALWAYS);
            GridPane.setMargin(web, new Insets(0, 0, 0, 0));
        }

        Node grid = this.lookup(".grid");
        if (grid != null) {
            GridPane parent = (GridPane) grid;

            // Two constraints are appended to any the grid already has. The get(0) and get(1)
            // calls below assume the list was empty, which makes these rows 0 and 1.
            parent.getRowConstraints().add(new RowConstraints());
            parent.getRowConstraints().add(new RowConstraints());

            // Row 0 holds the toolbar: at least 70 px tall and never growing, while row 1 takes
            // all extra height.
            parent.getRowConstraints().get(0).setMinHeight(70);
            parent.getRowConstraints().get(0).setVgrow(Priority.NEVER);
            parent.getRowConstraints().get(1).setVgrow(Priority.ALWAYS);
            parent.getRowConstraints().get(1).setFillHeight(true);
        }
    }

    private void addCustomControls() {
        Node node = this.lookup(".grid");
        if (node != null) {
            GridPane grid = (GridPane) node;
            // Added as the last child, sharing cell (0,0) with the hidden stock toolbars.
            grid.getChildren().add(buildCustomToolbar());
        }
    }

    /**
     * Three sections, each a bordered VBox of controls above a caption label, laid side by side
     * with no gap.
     */
    private HBox buildCustomToolbar() {
        HBox result = new HBox();
        result.getStyleClass().setAll("toolbar-box");
        result.setSpacing(0);
        GridPane.setConstraints(result, 0, 0, 1, 1);

        VBox paragraphSection = buildParagraphSection();
        VBox fontSection = buildFontSection();
        VBox insertSection = buildInsertSection();

        result.getChildren().addAll(paragraphSection, fontSection, insertSection);

        return result;
    }

    private VBox buildParagraphSection() {
        VBox result = new VBox();
        result.getStyleClass().setAll("toolbar-section-border");
        result.setSpacing(8.0);

        HBox controls = new HBox();
        controls.setPadding(new Insets(5));
        controls.setSpacing(3.0);

        ToggleGroup grpAlignment = initializeAlignmentGroup();
        tglAlignLeft = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_ALIGN_LEFT, grpAlignment);
        tglAlignCenter = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_ALIGN_CENTER, grpAlignment);
        tglAlignRight = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_ALIGN_RIGHT, grpAlignment);
        tglAlignJustify = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_ALIGN_JUSTIFY, grpAlignment);

        // Empty spacer, at least 24 px wide, between the alignment toggles and the list toggles.
        Pane separatedPane = new Pane();
        separatedPane.setMinWidth(24);
        separatedPane.setMinWidth(24);
        tglBullet = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_LIST_BULLETED);
        tglNumbered = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_LIST_NUMBERED);

        controls.getChildren().addAll(tglAlignLeft, tglAlignCenter, tglAlignRight, tglAlignJustify, separatedPane, tglBullet, tglNumbered);

        HBox hbxDescription = new HBox();
        hbxDescription.setAlignment(Pos.CENTER);

        Label lblDescription = new Label("Абзац");
        hbxDescription.getChildren().add(lblDescription);

        result.getChildren().addAll(controls, hbxDescription);
        return result;
    }

    private ToggleGroup initializeAlignmentGroup() {
        ToggleGroup result = new ToggleGroup();
        // A toggle group lets the user deselect every member. This listener reselects justify
        // whenever the selection becomes null, so one alignment is always chosen. tglAlignJustify
        // is read when the listener runs, after it has been assigned.
        listenerManager.addChangeListener(result.selectedToggleProperty(), (obs, ov, nv) -> {
            if(nv == null) result.selectToggle(tglAlignJustify);
        });

        return result;
    }

    private VBox buildFontSection() {
        VBox result = new VBox();
        result.getStyleClass().setAll("toolbar-section-border");
        result.setSpacing(8.0);

        HBox controls = new HBox();
        controls.setPadding(new Insets(5));
        controls.setSpacing(3.0);

        tglBold = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_BOLD);
        tglItalic = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_ITALIC);
        tglUnderline = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_UNDERLINED);
        tglStrikethrough = buildToggleToolbarItem(GoogleMaterialDesignIcons.FORMAT_STRIKETHROUGH);

        controls.getChildren().addAll(tglBold, tglItalic, tglUnderline, tglStrikethrough);

        HBox hbxDescription = new HBox();
        hbxDescription.setAlignment(Pos.CENTER);

        Label lblDescription = new Label("Шрифт");
        hbxDescription.getChildren().add(lblDescription);

        result.getChildren().addAll(controls, hbxDescription);
        return result;
    }

    private VBox buildInsertSection() {
        VBox result = new VBox();
        result.getStyleClass().setAll("toolbar-section-border");
        result.setSpacing(8.0);

        HBox controls = new HBox();
        controls.setPadding(new Insets(5));
        controls.setSpacing(3.0);

        // These buttons act on the WebView directly instead of mirroring hidden standard controls.
        MFXButton btnImage = buildButtonToolbarItem(GoogleMaterialDesignIcons.INSERT_PHOTO, event -> insertImage());
        MFXButton btnLink = buildButtonToolbarItem(GoogleMaterialDesignIcons.INSERT_LINK, event -> insertLink());

        controls.getChildren().addAll(btnImage, btnLink);

        HBox hbxDescription = new HBox();
        hbxDescription.setAlignment(Pos.CENTER);

        Label lblDescription = new Label("Вставка");
        hbxDescription.getChildren().add(lblDescription);

        result.getChildren().addAll(controls, hbxDescription);
        return result;
    }

    /**
     * Ungrouped toggle, used for the list and font-style buttons, which switch independently.
     */
    private ToggleButton buildToggleToolbarItem(GoogleMaterialDesignIcons icon) {
        return buildToggleToolbarItem(icon, null);
    }

    private ToggleButton buildToggleToolbarItem(GoogleMaterialDesignIcons icon, ToggleGroup group) {
        ToggleButton result = new ToggleButton();
        result.getStyleClass().add("toolbar-toggle");
        // With a group, selecting this toggle deselects the other members of that group.
        if(group != null) group.getToggles().add(result);
        result.setMinSize(32, 32);
        result.setMaxSize(32, 32);

        IconNode iconControl = new IconNode(icon);
        iconControl.setIconSize(20);
        // The icon colour follows the button's text fill, so any CSS state that changes the text
        // fill also recolours the icon.
        iconControl.fillProperty().bind(result.textFillProperty());
        result.setGraphic(iconControl);
        return result;
    }

    private MFXButton buildButtonToolbarItem(GoogleMaterialDesignIcons icon, EventHandler<ActionEvent> action) {
        MFXButton result = new MFXButton();
        result.setOnAction(action);
        result.getStyleClass().add("toolbar-button");
        result.setMinSize(32, 32);
        result.setMaxSize(32, 32);

        IconNode iconControl = new IconNode(icon);
        iconControl.setIconSize(20);
        iconControl.fillProperty().bind(result.textFillProperty());
        result.setGraphic(iconControl);
        return result;
    }

    //region Toolbar Bindings
    private void createBindingsForTopToolBar() {
        // Each custom toggle is paired with the hidden stock toggle that has the given style
        // class; if no such toggle is found, the custom toggle stays unconnected.
        bindToggles(tglAlignLeft, ".html-editor-align-left");
        bindToggles(tglAlignCenter, ".html-editor-align-center");
        bindToggles(tglAlignRight, ".html-editor-align-right");
        bindToggles(tglAlignJustify, ".html-editor-align-justify");
        bindToggles(tglBullet, ".html-editor-bullets");
        bindToggles(tglNumbered, ".html-editor-numbers");
    }

    private void createBindingsForBottomToolBar() {
        bindToggles(tglBold, ".html-editor-bold");
        bindToggles(tglItalic, ".html-editor-italic");
        bindToggles(tglUnderline, ".html-editor-underline");
        bindToggles(tglStrikethrough, ".html-editor-strike");
    }

    private void hideByClass(Node parent, String... selectors) {
        for(String selector : selectors) {
            // lookupAll searches the parent and its whole subtree, so every match is hidden, not
            // only the first.
            Set<Node> nodes = parent.lookupAll(selector);
            for(Node node : nodes) {
                node.setVisible(false);
                node.setManaged(false);
            }
        }
    }

    private void bindToggles(ToggleButton toggle, String selector) {
        // Null when no node has this class or the match is not a ToggleButton; both branches below
        // then do nothing.
        ToggleButton defaultToggle = getToggleByClass(selector);

        // The bold toggle forwards clicks to the standard button and mirrors its state instead of a bidirectional binding
        if(selector.equals(".html-editor-bold") && defaultToggle != null) {
            toggle.setOnMouseClicked(e -> {
                // Only a primary-button click is forwarded; fire() on the stock toggle changes its
                // selection and runs its formatting action.
                if(e.getButton() == MouseButton.PRIMARY) defaultToggle.fire();
            });

            // Whenever the stock toggle's selection changes, the custom toggle is set to match,
            // but only if it differs.
            listenerManager.addChangeListener(defaultToggle.selectedProperty(), (obs, ov, nv) -> {
                if(toggle.isSelected() != nv) {
                    toggle.setSelected(nv);
                }
            });
        }
        else if(defaultToggle != null && !toggle.selectedProperty().isBound()) {
            // Keeps both selections equal in both directions. The isBound check stops a second
            // binding when the toolbar items are invalidated again.
            toggle.selectedProperty().bindBidirectional(defaultToggle.selectedProperty());
        }
    }

    private ToggleButton getToggleByClass(String selector) {
        Node node = this.lookup(selector);
        // instanceof is false for null, so a failed lookup also yields null.
        return node instanceof ToggleButton ? (ToggleButton) node : null;
    }
    //endregion

    // Navigation inside the editor is opened in the system browser
    private void initializeWebViewEvents() {
        // Every change of the engine's location, such as following a clicked link, hands the new
        // address to the desktop's default browser. A malformed address or a failed browse is only
        // logged.
        listenerManager.addChangeListener(webView.getEngine().locationProperty(), (obs, ov, nv) -> {
            try { Desktop.getDesktop().browse(new URI(nv)); }
            catch (IOException | URISyntaxException ex) { LogManager.error(ex); }
        });
    }

    //region Insert Image
    private void insertImage() {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Выберите изображение...");

        // Blocks until the user picks a file or cancels; a cancel returns null and nothing is
        // inserted.
        File selectedFile = fileChooser.showOpenDialog(this.getScene().getWindow());
        if(selectedFile == null) return;

        String base64 = getBase64Image(selectedFile.getPath());
        // Null means the file could not be read or encoded; the error has already been logged.
        if(base64 == null) return;

        // Embeds the picture as a data URI, so the HTML carries the whole image and needs no
        // external file.
        String html = String.format("<img alt=\"Embedded Image\" draggable=\"false\" src=\"data:image/jpg;base64, %s\"/>", base64);
        webView.getEngine().executeScript(getInsertHtmlAtCursorJS(html));
    }

    private String getBase64Image(String filePath){
        try {
            File file = new File(filePath);
            // ImageIO.read returns null when no reader handles the file. The write below then
            // throws, and the catch turns that into a logged null result.
            BufferedImage sourceImage = ImageIO.read(file);

            BufferedImage targetImage = sourceImage;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Re-encoded as PNG in memory, whatever the source format was.
            ImageIO.write(targetImage,"png",outputStream);
            byte[] bytes = outputStream.toByteArray();

            // Standard Base64 alphabet with padding and no line breaks, in a form that fits inside
            // a data URI.
            return Base64.getEncoder().encodeToString(bytes);
        }
        catch (Exception ex) {
            LogManager.error(ex);
            return null;
        }
    }
    //endregion

    //region Insert Link
    private void insertLink() {
        // Reads the selected page text. When it is not blank, the selection itself becomes the
        // link address and is replaced by the anchor, e.g. selecting a.org yields an anchor with
        // href a.org and text a.org.
        String selected = (String)webView.getEngine().executeScript("window.getSelection().toString();");

        if(!selected.isBlank()) {
            String html = buildLinkHtml(selected);
            webView.getEngine().executeScript(getInsertHtmlAtCursorJS(html));
        }
        else {
            // Otherwise the address is asked for in the dialog, shown inside the dialogPane
            // container, which must be set by then.
            linkDialog.setDialogContainer(dialogPane.getValue());
            linkDialog.show();
        }
    }

    private void createLinkDialog() {
        linkDialog = new JFXDialog();

        // Nothing here clears this field, so its text remains between openings of the dialog.
        txfLink  = new TextField();
        txfLink.setPromptText("Например, http://www.google.com...");

        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(new Label("Введите ссылку"));
        layout.setBody(txfLink);

        MFXButton cancel = new MFXButton("ОТМЕНА");
        cancel.setOnAction(event -> linkDialog.close());

        MFXButton confirm = new MFXButton("ОК");
        confirm.setOnAction(event -> {
            // Replaces whatever is selected when OK is pressed; empty text gives an anchor with an
            // empty href and no visible text.
            String html = buildLinkHtml(txfLink.getText());
            webView.getEngine().executeScript(getInsertHtmlAtCursorJS(html));
            linkDialog.close();
        });

        layout.setActions(confirm, cancel);

        linkDialog.setContent(layout);
        linkDialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
    }

    private String buildLinkHtml(String link) {
        // Escapes &, <, > and double quotes, so the text cannot close the href attribute or add
        // markup; e.g. a&b becomes a&amp;b in both places. Null is treated as empty.
        String encoded = StringEscapeUtils.escapeHtml4(link == null ? "" : link);
        return String.format("<a href=\"%s\">%s</a>", encoded, encoded);
    }
    //endregion

    // Builds a script that replaces the current selection with the given HTML fragment
    private String getInsertHtmlAtCursorJS(String html)
    {
        // Escapes backslashes first, then single quotes and line breaks, so the fragment forms a
        // valid single-quoted JavaScript string; e.g. it's becomes it\'s. Backslashes must come
        // first, or the ones added for quotes would be doubled again.
        String escaped = html.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        // The call comes before the function declaration, which works because JavaScript hoists
        // function declarations. The function deletes the selection and inserts the parsed
        // fragment at the collapsed range; the second branch covers engines that expose only
        // document.selection.
        return "insertHtmlAtCursor('"+escaped+"');" +
                "function insertHtmlAtCursor(html) {\n" +
                " var range, node;\n" +
                " if (window.getSelection && window.getSelection().getRangeAt) {\n" +
                " window.getSelection().deleteFromDocument();\n" +
                " range = window.getSelection().getRangeAt(0);\n" +
                " node = range.createContextualFragment(html);\n" +
                " range.insertNode(node);\n" +
                " } else if (document.selection && document.selection.createRange) {\n" +
                " document.selection.createRange().pasteHTML(html);\n" +
                " document.selection.clear();" +
                " }\n" +
                "}";
    }
}
