/*
 * Builds and runs the communication window: a StackPane that layers a control pane (search header,
 * section toggles, recent contacts and four document lists) under a document viewer and a document
 * creator, both hidden until a section change fades them in. The model's section property is the
 * hub. Bindings filter the model's documents into the outdated, important, recent and general
 * lists and pick headers and panel visibility. One listener records the previous section, syncs
 * the toggle group, asks the controller to reload and runs the fade animations. User actions go to
 * CommunicationController. The constructor must build the controls before wiring events, and the
 * public show methods set terminal and section, build the Scene on first use and raise the Stage.
 */
package com.selnenia.goodmanagement.app.views;

import com.jfoenix.controls.JFXDialog;
import com.jfoenix.transitions.CachedTransition;
import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.api.enums.TemplateType;
import com.selnenia.goodmanagement.api.longpolling.notifications.MailNotification;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.CommunicationController;
import com.selnenia.goodmanagement.app.models.CommunicationModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.enums.MailSection;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.PermissionChecker;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.AlertButton;
import com.selnenia.goodmanagement.controls.CommunicationDocumentViewer;
import com.selnenia.goodmanagement.controls.DocumentCreator;
import com.selnenia.goodmanagement.controls.DocumentList;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TerminalComboBox;
import com.selnenia.goodmanagement.controls.animations.basic.FadeInAnimation;
import com.selnenia.goodmanagement.controls.animations.basic.FadeOutAnimation;
import com.selnenia.goodmanagement.controls.cells.ContactsCellFactory;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.enums.DocumentCreatorType;
import com.selnenia.goodmanagement.controls.enums.DocumentViewerType;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerPostponeEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXRectangleToggleNode;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Owns one Stage for the lifetime of the instance. The Scene, its icon and its window handlers are
 * attached on the first show call and reused afterwards, so repeated show calls on the same
 * instance keep the same controls, listeners and lazily built dialogs.
 */
public class CommunicationView {

    /**
     * Handlers below forward searches, paging, loading, saving and document operations to it.
     */
    private final CommunicationController controller;
    /**
     * Holds the section, selected terminal, documents, contacts and counters that the controls
     * bind to or listen on.
     */
    private final CommunicationModel model;
    /**
     * Created with the view but left without a Scene until the first show call builds one.
     */
    private final Stage stage = new Stage();
    /**
     * Every change listener in this class is registered through this manager rather than added
     * directly to a property.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    /**
     * The mail section given to the four document lists through their sectionProperty. It starts
     * at Inbox and is bound at the end of initializeEvents to a mapping of the model's section, so
     * sections without their own mail section (search, directives, document, creation) reach the
     * lists as Inbox.
     */
    private final ObjectProperty<MailSection> section = new SimpleObjectProperty<>(MailSection.Inbox);
    /**
     * The section that was current before the latest section change, written first thing by the
     * section listener. The view returns here when the open document is cleared or the creator
     * closes, and the viewer type binding reads it to recognise a document opened from INFO.
     */
    private final ObjectProperty<CommunicationSection> lastSection = new SimpleObjectProperty<>(CommunicationSection.INBOX);
    /**
     * Root node holding the control pane with the viewer and creator overlays stacked above it;
     * asParent exposes it as the Scene root, and the dialogs and the alert use it as their host.
     */
    private StackPane view;
    private MFXListView<UserViewModel> lstContacts;
    private MFXComboBox<ApplicationTerminal> cmbTerminals;
    private DocumentList lstOutdated;
    private DocumentList lstImportant;
    private DocumentList lstWeekDocuments;
    private DocumentList lstGeneralDocuments;
    private ToggleGroup navigation;
    private AlertButton alertButton;
    private CommunicationDocumentViewer documentViewer;
    private DocumentCreator documentCreator;
    private TerminalComboBox searchTerminal;
    private MFXTextField searchContains;
    private MFXTextField searchTopic;
    private JFXDialog composeDialog;
    private ConfirmationDialog postponeDialog;
    private MFXRectangleToggleNode inboxToggle;
    private MFXRectangleToggleNode directivesToggle;
    private MFXRectangleToggleNode infoToggle;
    private MFXRectangleToggleNode postponedToggle;
    private MFXRectangleToggleNode outgoingToggle;
    private MFXRectangleToggleNode draftsToggle;
    private MFXRectangleToggleNode templatesToggle;
    private MFXRectangleToggleNode archiveToggle;
    private MFXRectangleToggleNode searchToggle;
    /**
     * Sections that have a navigation toggle, in the same order as the toggles added to the group
     * in buildNavigationToggleGroup. The section listener maps a section to a toggle by index, so
     * OUTGOING at index 4 selects the fifth toggle, outgoingToggle. Reordering either list without
     * the other selects the wrong button. USER, DOCUMENT and CREATION are absent, so they clear
     * the selection instead.
     */
    private final List<CommunicationSection> toggles = new ArrayList<>(FXCollections.observableArrayList(
            CommunicationSection.INBOX,
            CommunicationSection.INBOX_DIRECTIVES,
            CommunicationSection.INFO,
            CommunicationSection.POSTPONED,
            CommunicationSection.OUTGOING,
            CommunicationSection.DRAFTS,
            CommunicationSection.TEMPLATES,
            CommunicationSection.ARCHIVE,
            CommunicationSection.SEARCH
    ));

    /**
     * Order matters: initializeView assigns the list, combo box, viewer and creator fields that
     * initializeEvents binds and listens on, so swapping the two calls would reach null fields.
     */
    public CommunicationView(CommunicationController controller, CommunicationModel model) {
        this.controller = controller;
        this.model = model;

        initializeView();
        initializeEvents();
    }

    /**
     * The creator is added last so it sits above the viewer, which sits above the control pane.
     * Both overlays start hidden and unmanaged, so only the control pane is laid out until a fade
     * animation reveals one. requireNonNull fails at once with a NullPointerException if the
     * stylesheet resource is missing from the classpath.
     */
    private void initializeView() {
        view = new StackPane();
        view.getStylesheets().add(
                Objects.requireNonNull(Main.class.getResource("css/CommunicationView.css")).toExternalForm());
        var content = buildControlPane();
        var viewer = createViewer();
        var creator = createCreator();
        view.getChildren().addAll(content, viewer, creator);
    }

    private VBox buildControlPane() {
        var result = new VBox();

        var header = buildHeader();
        var content = buildContent();

        result.getChildren().addAll(header, content);
        return result;
    }

    /**
     * Header bar: a fixed blank strip over the navigation column, the quick search field in the
     * middle and the terminal switcher on the right.
     */
    private HBox buildHeader() {
        var result = new HBox();
        result.setPadding(new Insets(0, 5, 0, 0));
        result.setAlignment(Pos.CENTER_LEFT);
        result.getStyleClass().add("header-pane");
        ShadowManager.pop(result);

        // Terminal switcher; its items and initial selection are wired to the model in
        // initializeEvents.
        cmbTerminals = new MFXComboBox<>();
        cmbTerminals.setMinHeight(30);
        cmbTerminals.setMaxHeight(30);
        cmbTerminals.setPrefWidth(250);
        cmbTerminals.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(cmbTerminals, Priority.SOMETIMES);
        ControlsUtility.makeClickable(cmbTerminals);

        // 255 pixels matches the fixed navigation column width set in createList, so the search
        // icon and field line up over the document column.
        var freeSpace = new Pane();
        freeSpace.setMinWidth(255);
        freeSpace.setMaxWidth(255);;

        // Grows with ALWAYS priority, as the search field does, so the two share the spare width,
        // while the combo box, which grows only SOMETIMES, is pushed to the right edge.
        Pane terminalSeparator = new Pane();
        HBox.setHgrow(terminalSeparator, Priority.ALWAYS);

        var searchIcon = new MaterialIcon(IconCode.SEARCH);
        searchIcon.setIconSize(24);
        searchIcon.setFill(Color.WHITE);

        var search = new TextField();
        search.getStyleClass().add("search-text-field");
        search.setMinHeight(30);
        search.setPromptText("Поиск в коммуникации");
        search.setMaxWidth(Double.MAX_VALUE);
        // Enter runs a topic-only search. The typed text is copied into the search panel's topic
        // field, and the panel's content field and employee selection are cleared, so the panel
        // shows the criteria actually used. The controller then gets the text with null content
        // and a null terminal.
        search.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                // The handler is attached to this TextField alone, so the cast of the event source
                // cannot fail.
                var tb = (TextField) e.getSource();
                searchTopic.setText(tb.getText());
                searchContains.setText("");
                searchTerminal.clearSelection();
                controller.search(tb.getText(), null, null);
            }
        });
        HBox.setHgrow(search, Priority.ALWAYS);

        result.getChildren().addAll(freeSpace, searchIcon, search, terminalSeparator, cmbTerminals);
        return result;
    }

    private StackPane buildContent() {
        var result = new StackPane();
        result.setPadding(new Insets(5));
        VBox.setVgrow(result, Priority.ALWAYS);

        var list = createList();
        result.getChildren().addAll(list);
        return result;
    }

    /**
     * Two-column grid with one row that fills the height. Column 0 is fixed at 255 pixels for
     * navigation and column 1 takes the remaining width for the lists; each child sets its own row
     * and column index in its builder.
     */
    private GridPane createList() {
        var result = new GridPane();

        result.setPadding(new Insets(5));
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().get(0).setFillHeight(true);
        result.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getColumnConstraints().get(0).setMinWidth(255);
        result.getColumnConstraints().get(0).setMaxWidth(255);
        result.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);

        result.getChildren().addAll(buildNavigationPanel(), buildListPanel());

        return result;
    }

    /**
     * Navigation column: the compose button that opens the type chooser, the section toggles, then
     * the recent contacts list that takes the leftover height.
     */
    private VBox buildNavigationPanel() {
        var result = new VBox(10);
        GridPane.setRowIndex(result, 0);
        GridPane.setColumnIndex(result, 0);

        var composeIcon = new MaterialIcon(IconCode.CREATE);
        composeIcon.setIconSize(24);

        var compose = new MFXButton("Написать");
        compose.getStyleClass().add("compose-button");
        compose.setGraphic(composeIcon);
        compose.setContentDisplay(ContentDisplay.LEFT);
        compose.setGraphicTextGap(13);
        compose.setOnAction(e -> showComposeDialog());

        var sections = buildNavigationToggleGroup();
        var contacts = buildContactGroup();

        result.getChildren().addAll(compose, sections, contacts);
        return result;
    }

    /**
     * Builds the section toggles in one ToggleGroup, keeps one selected while the view is in a
     * toggle section, and lays them out with a gap between the mail folders and the drafts,
     * templates, archive and search group.
     */
    private VBox buildNavigationToggleGroup() {
        var result = new VBox(0);
        result.setFillWidth(true);
        // Each counted toggle binds a model counter to the matching counter of the role selected
        // in MailNotification at construction time, so that role must already be set or these
        // calls throw a NullPointerException. Later terminal switches rebind the same model
        // counters in initializeEvents, and because the labels show the model counters, all of
        // them move together.
        inboxToggle = createNavigationButton(IconCode.INBOX,
                "Входящие", CommunicationSection.INBOX,
                MailNotification.selectedRoleProperty().get().inboxCountProperty(),
                model.inboxCounterProperty());
        directivesToggle = createSubNavigationButton(
                "Политика",
                CommunicationSection.INBOX_DIRECTIVES,
                MailNotification.selectedRoleProperty().get().policyCountProperty(),
                model.policyCounterProperty());
        infoToggle = createNavigationButton(IconCode.WORKSPACES,
                "Информирование", CommunicationSection.INFO,
                MailNotification.selectedRoleProperty().get().infoCountProperty(),
                model.infoCounterPropertyProperty());
        postponedToggle = createNavigationButton(IconCode.SCHEDULE,
                "Отложенные", CommunicationSection.POSTPONED,
                MailNotification.selectedRoleProperty().get().postponedCountProperty(),
                model.postponedCounterProperty());
        outgoingToggle = createNavigationButton(IconCode.SEND,
                "Отправленные", CommunicationSection.OUTGOING,
                MailNotification.selectedRoleProperty().get().outgoingCountProperty(),
                model.outgoingCounterProperty());
        draftsToggle = createNavigationButton(IconCode.DRAFTS,
                "Черновики", CommunicationSection.DRAFTS,
                MailNotification.selectedRoleProperty().get().draftCountProperty(),
                model.draftCounterProperty());
        // Templates, archive and search carry no counter; passing null for both properties makes
        // createNavigationButton skip the counter label.
        templatesToggle = createNavigationButton(IconCode.EMAIL,
                "Шаблоны", CommunicationSection.TEMPLATES,
                null, null);
        archiveToggle = createNavigationButton(IconCode.MARK_EMAIL_READ,
                "Архив", CommunicationSection.ARCHIVE,
                null, null);
        searchToggle = createNavigationButton(IconCode.SEARCH,
                "Поиск", CommunicationSection.SEARCH,
                null, null);

        navigation = new ToggleGroup();
        navigation.getToggles().addAll(inboxToggle, directivesToggle, infoToggle, postponedToggle, outgoingToggle,
                draftsToggle, templatesToggle, archiveToggle, searchToggle);
        // A ToggleGroup lets a click deselect the current toggle. When the selection drops to none
        // while the model is still in a toggle section, the old toggle is reselected, so a section
        // button cannot be switched off. When the section listener clears the selection for USER,
        // DOCUMENT or CREATION, the model section is already outside the list, so the clear
        // stands.
        listenerManager.addChangeListener(navigation.selectedToggleProperty(),
                (obs, ov, nv) -> {
                    if (ov != null && nv == null && toggles.contains(model.getSection())) {
                        navigation.selectToggle(ov);
                    }
                    // Choosing any section toggle drops the contact selection, which the contacts
                    // listener turns into a null selected contact. The null check is needed
                    // because the initial selectToggle below runs before buildContactGroup has
                    // created lstContacts.
                    if (nv != null && lstContacts != null) {
                        lstContacts.getSelectionModel().clearSelection();
                    }
                });
        // Starts on Inbox; this fires the listener above while lstContacts is still null.
        navigation.selectToggle(inboxToggle);

        // Fixed 20-pixel gap. It is neither a toggle nor in the toggles list, so it does not shift
        // the index mapping.
        var spacing = new Pane();
        spacing.setMinHeight(20);
        spacing.setMaxHeight(20);

        result.getChildren().addAll(inboxToggle, directivesToggle, infoToggle, postponedToggle,
                outgoingToggle, spacing, draftsToggle, templatesToggle, archiveToggle, searchToggle);
        return result;
    }
    /**
     * Builds a top-level toggle whose graphic is an HBox of icon, label and optional counter.
     * Clicking reports the section to the controller, while the ToggleGroup handles the visual
     * selection. counterProperty and modelProperty must be both null or both set; only the first
     * is checked, so a counter without a model property would throw on the bind.
     */
    private MFXRectangleToggleNode createNavigationButton(IconCode icon, String content,
                                                          CommunicationSection section,
                                                          IntegerProperty counterProperty,
                                                          IntegerProperty modelProperty) {
        var result = new MFXRectangleToggleNode();
        result.setMaxWidth(Double.MAX_VALUE);
        result.setTextAlignment(TextAlignment.LEFT);
        result.setOnAction(e -> controller.updateSelectedSection(section));
        result.setGraphicTextGap(8);
        result.getStyleClass().add("navigation-toggle");

        var mi = new MaterialIcon(icon);
        mi.setIconSize(24);
        // Recomputed whenever the selection changes: a selected toggle's icon takes the theme's
        // primary colour, and an unselected one takes the fixed semi-transparent black.
        mi.fillProperty().bind(Bindings.createObjectBinding(() -> result.isSelected() ?
                Theme.PRIMARY_DEFAULT() :
                Color.web("#00000099"), result.selectedProperty()));

        var label = new Label(content);
        label.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(label, Priority.ALWAYS);
        // The label follows the toggle's font, so font styling applied to the toggle through CSS
        // also reaches the label; the counter below does the same.
        label.fontProperty().bind(result.fontProperty());

        var buttonContent = new HBox(14, mi, label);
        buttonContent.setAlignment(Pos.CENTER_LEFT);
        if (counterProperty != null) {
            // The model counter mirrors the role counter and the label shows the model counter, so
            // rebinding the model counter to another role later updates the label without touching
            // this control.
            modelProperty.bind(counterProperty);
            var counter = new Label();
            counter.fontProperty().bind(result.fontProperty());
            counter.textProperty().bind(modelProperty.asString());
            buttonContent.getChildren().add(counter);
        }
        buttonContent.setAlignment(Pos.CENTER_LEFT);
        buttonContent.setPadding(new Insets(6));
        result.setGraphic(buttonContent);
        return result;
    }

    /**
     * Same structure as createNavigationButton but without an icon and with its own style class;
     * used for the directives entry under Inbox.
     */
    private MFXRectangleToggleNode createSubNavigationButton(String content,
                                                             CommunicationSection section,
                                                             IntegerProperty counterProperty,
                                                             IntegerProperty modelProperty) {
        var result = new MFXRectangleToggleNode();
        result.setMaxWidth(Double.MAX_VALUE);
        result.setTextAlignment(TextAlignment.LEFT);
        result.setOnAction(e -> controller.updateSelectedSection(section));
        result.setGraphicTextGap(8);
        result.getStyleClass().add("navigation-sub-toggle");

        var label = new Label(content);
        label.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(label, Priority.ALWAYS);
        label.fontProperty().bind(result.fontProperty());

        var buttonContent = new HBox(14, label);
        buttonContent.setAlignment(Pos.CENTER_LEFT);
        if (counterProperty != null) {
            modelProperty.bind(counterProperty);
            var counter = new Label();
            counter.fontProperty().bind(result.fontProperty());
            counter.textProperty().bind(modelProperty.asString());
            buttonContent.getChildren().add(counter);
        }
        buttonContent.setAlignment(Pos.CENTER_LEFT);
        buttonContent.setPadding(new Insets(6));
        result.setGraphic(buttonContent);
        return result;
    }

    /**
     * Recent contacts list, filled by binding to the model's contacts in initializeEvents;
     * selecting a contact switches the view to the USER section.
     */
    private VBox buildContactGroup() {
        var result = new VBox(0);
        result.setPadding(new Insets(0, 0, 0, 8));
        VBox.setVgrow(result, Priority.ALWAYS);

        var header = new Label("ПОСЛЕДНИЕ КОНТАКТЫ");
        header.getStyleClass().add("navigation-header");

        lstContacts = MFXListViewBuilder.buildDefaultListView();
        lstContacts.getStyleClass().add("contacts-list");
        // The cell factory receives the list itself along with the cell argument.
        lstContacts.setCellFactory(t -> new ContactsCellFactory(lstContacts, t));
        VBox.setVgrow(lstContacts, Priority.ALWAYS);

        result.getChildren().addAll(header, lstContacts);
        return result;
    }

    /**
     * Right column: the search panel and the contact panel, each shown only in its own section,
     * above a scroll pane holding the four document lists stacked vertically.
     */
    private VBox buildListPanel() {
        var result = new VBox(10);
        GridPane.setRowIndex(result, 0);
        GridPane.setColumnIndex(result, 1);

        var scroll = new MFXScrollPane();
        scroll.getStyleClass().add("scroll-list");
        scroll.setFitToWidth(true);

        var content = new VBox(10);
        content.getChildren().addAll(buildOutdatedList(), buildImportantList(),
                buildWeekList(), buildGeneralDocumentsList());
        scroll.setContent(content);

        // Paging: when the scroll position reaches the bottom (vvalue 1.0 with the default range),
        // the controller is asked for more documents. The listener fires only on a change, so
        // resting at the bottom triggers one request. The section listener resets the model page
        // to 1 on each section switch.
        listenerManager.addChangeListener(scroll.vvalueProperty(), (obs, ov, nv) -> {
            if (nv.doubleValue() == 1.0) {
                controller.loadMoreDocuments();
            }
        });

        result.getChildren().addAll(buildSearchPanel(), buildContactPanel(), scroll);
        return result;
    }

    /**
     * Search criteria panel with employee, topic and content. Enter in any of the three fields, or
     * the button, runs the same controller.search with the current topic, content and selected
     * terminal.
     */
    private VBox buildSearchPanel() {
        var result = new VBox(10);
        result.getStyleClass().add("user-pane");

        var terminalHeader = new Label("Сотрудник");
        searchTerminal = new TerminalComboBox();
        // Employee choices are bound to the model's terminal list.
        searchTerminal.itemsProperty().bind(model.terminalsProperty());
        HBox.setHgrow(searchTerminal, Priority.ALWAYS);
        var terminalBox = new HBox(5, terminalHeader, searchTerminal);
        terminalBox.setAlignment(Pos.CENTER_LEFT);
        searchTerminal.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                controller.search(searchTopic.getText(), searchContains.getText(), searchTerminal.getSelectedItem());
            }
        });

        var topicHeader = new Label("Тема");
        searchTopic = new MFXTextField();
        searchTopic.getStyleClass().add("search-transparent-field");
        HBox.setHgrow(searchTopic, Priority.ALWAYS);
        searchTopic.setFloatMode(FloatMode.DISABLED);
        searchTopic.setMinHeight(30);
        searchTopic.setMaxHeight(30);
        searchTopic.setPromptText("Введите тему...");
        var topicBox = new HBox(5, topicHeader, searchTopic);
        topicBox.setAlignment(Pos.CENTER_LEFT);
        searchTopic.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                controller.search(searchTopic.getText(), searchContains.getText(), searchTerminal.getSelectedItem());
            }
        });

        var containsHeader = new Label("Содержит");
        searchContains = new MFXTextField();
        searchContains.getStyleClass().add("search-transparent-field");
        HBox.setHgrow(searchContains, Priority.ALWAYS);
        searchContains.setFloatMode(FloatMode.DISABLED);
        searchContains.setMinHeight(30);
        searchContains.setMaxHeight(30);
        searchContains.setPromptText("Введите содержание...");
        var containsBox = new HBox(5, containsHeader, searchContains);
        containsBox.setAlignment(Pos.CENTER_LEFT);
        searchContains.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                controller.search(searchTopic.getText(), searchContains.getText(), searchTerminal.getSelectedItem());
            }
        });

        MFXButton search = new MFXButton("ПОИСК");
        search.getStyleClass().add("search-button");
        var searchBox = new HBox(search);
        searchBox.setAlignment(Pos.CENTER_RIGHT);
        search.setOnAction(e -> controller.search(searchTopic.getText(), searchContains.getText(), searchTerminal.getSelectedItem()));

        result.getChildren().addAll(terminalBox, topicBox, containsBox, searchBox);

        var sendIcon = new MaterialIcon(IconCode.EDIT);
        sendIcon.setIconSize(14);
        sendIcon.setFill(Theme.PRIMARY_DEFAULT());

        var send = new MFXButton("НАПИСАТЬ ПОСЛАНИЕ");
        send.getStyleClass().add("user-pane-button");
        send.setGraphic(sendIcon);
        send.setContentDisplay(ContentDisplay.LEFT);
        send.setGraphicTextGap(3);

        // Visible only in the SEARCH section; binding managed to visible removes the hidden panel
        // from layout so it leaves no gap.
        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> model.getSection() == CommunicationSection.SEARCH,
                model.sectionProperty()
        ));
        result.managedProperty().bind(result.visibleProperty());
        return result;
    }


    /**
     * Shown only in the USER section: the avatar and name of the model's selected contact, plus a
     * button that starts a dialog.
     */
    private HBox buildContactPanel() {
        var result = new HBox(10);
        result.getStyleClass().add("user-pane");

        var avatar = new AvatarViewer();
        avatar.setMinSize(50, 50);
        avatar.setMaxSize(50, 50);
        // Both avatar bindings yield null when no contact is selected and recompute when the
        // selected contact changes.
        avatar.avatarProperty().bind(Bindings.createObjectBinding(() -> model.getSelectedContact() == null ?
                        null :
                        model.getSelectedContact().getAvatar(),
                model.selectedContactProperty()));
        avatar.headerProperty().bind(Bindings.createObjectBinding(() -> model.getSelectedContact() == null ?
                        null :
                        String.format("%s %s",
                                model.getSelectedContact().getFirstName(),
                                model.getSelectedContact().getLastName()),
                model.selectedContactProperty()));

        var contents = new VBox(5);
        contents.setAlignment(Pos.CENTER_LEFT);

        var name = new Label();
        name.getStyleClass().add("user-pane-header");
        // Falls back to an empty string rather than null, so the label is blank when no contact is
        // selected.
        name.textProperty().bind(Bindings.createObjectBinding(() -> {
            UserViewModel contact = model.getSelectedContact();
            return contact != null ? String.format("%s %s",
                    contact.getFirstName(),
                    contact.getLastName()) : "";
        }, model.selectedContactProperty()));

        var sendIcon = new MaterialIcon(IconCode.EDIT);
        sendIcon.setIconSize(14);
        sendIcon.setFill(Theme.PRIMARY_DEFAULT());

        var send = new MFXButton("НАПИСАТЬ ПОСЛАНИЕ");
        send.getStyleClass().add("user-pane-button");
        send.setGraphic(sendIcon);
        send.setContentDisplay(ContentDisplay.LEFT);
        send.setGraphicTextGap(3);
        // Starts a dialog from the first document of the general list, which in the USER section
        // holds the model's documents unfiltered. The recipient is taken unless it is the current
        // terminal, otherwise the sender. With the current terminal as id 7, a document from 3 to
        // 7 yields 3, and one from 7 to 3 also yields 3. Nothing happens when the list is empty or
        // the chosen side is null; otherwise the creator becomes a Dialog for that terminal and
        // CREATION fades it in.
        send.setOnAction(e -> {
            if (lstGeneralDocuments.getItems().size() == 0) return;
            var doc = lstGeneralDocuments.getItems().get(0);
            var terminal = doc.getRecipient() != null &&doc.getRecipient().getId() != model.getSelectedTerminal().getId() ?
                    doc.getRecipient() : doc.getSender();
            if (terminal != null) {
                documentCreator.setType(DocumentCreatorType.Dialog);
                documentCreator.setRecipient(terminal);
                model.setSection(CommunicationSection.CREATION);
            }
        });

        contents.getChildren().addAll(name, send);
        result.getChildren().addAll(avatar, contents);

        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> model.getSection() == CommunicationSection.USER,
                model.sectionProperty()
        ));
        result.managedProperty().bind(result.visibleProperty());
        return result;
    }

    /**
     * Outdated inbox documents. The preferred height is 50 pixels per item plus 2, so 3 items ask
     * for 152 and the list shows all its rows without its own scrolling, leaving scrolling to the
     * outer pane. The items come from a binding in initializeEvents.
     */
    private VBox buildOutdatedList() {
        var result = new VBox(10);

        var header = new Label("ПРОСРОЧЕННЫЕ");
        header.getStyleClass().add("navigation-header");

        lstOutdated = new DocumentList();
        // Each list receives the mapped mail section and the model's selected terminal.
        lstOutdated.sectionProperty().bind(section);
        lstOutdated.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        lstOutdated.prefHeightProperty().bind(Bindings.createDoubleBinding(() -> {
            var items = lstOutdated.getItems();
            return items == null ? 0.0 : items.size() * 50.0 + 2;
        }, lstOutdated.itemsProperty()));
        lstOutdated.setMaxHeight(Double.MAX_VALUE);
        lstOutdated.getStyleClass().add("document-list");
        VBox.setVgrow(lstOutdated, Priority.ALWAYS);

        result.getChildren().addAll(header, lstOutdated);
        // The block hides itself, header included, when its list is empty or null. Section is a
        // dependency too, so visibility is checked again on each section switch.
        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> {
                    var items = lstOutdated.getItems();
                    return items != null && items.size() > 0;
                }, lstOutdated.itemsProperty(), model.sectionProperty()
        ));
        result.managedProperty().bind(result.visibleProperty());
        return result;
    }

    /**
     * High-priority inbox documents that are not outdated; built the same way as the outdated
     * list.
     */
    private VBox buildImportantList() {
        var result = new VBox(10);

        var header = new Label("ВАЖНЫЕ");
        header.getStyleClass().add("navigation-header");

        lstImportant = new DocumentList();
        lstImportant.sectionProperty().bind(section);
        lstImportant.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        lstImportant.prefHeightProperty().bind(Bindings.createDoubleBinding(() -> {
            var items = lstImportant.getItems();
            return items == null ? 0.0 : items.size() * 50.0 + 2;
        }, lstImportant.itemsProperty()));
        lstImportant.setMaxHeight(Double.MAX_VALUE);
        lstImportant.getStyleClass().add("document-list");
        VBox.setVgrow(lstImportant, Priority.ALWAYS);

        result.getChildren().addAll(header, lstImportant);
        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> {
                    var items = lstImportant.getItems();
                    return items != null && items.size() > 0;
                }, lstImportant.itemsProperty(), model.sectionProperty()
        ));
        result.managedProperty().bind(result.visibleProperty());
        return result;
    }

    /**
     * Recent list: recent inbox documents, or personal templates in the TEMPLATES section, with
     * the header switched to match.
     */
    private VBox buildWeekList() {
        var result = new VBox(10);

        var header = new Label();
        // Recomputed on each section change: TEMPLATES gets the personal-templates label and every
        // other section the last-seven-days label.
        header.textProperty().bind(Bindings.createStringBinding(() -> {
            String s;
            switch (model.getSection()) {
                case TEMPLATES: s = "ЛИЧНЫЕ"; break;
                default: s = "ПОСЛЕДНИЕ 7 ДНЕЙ"; break;
            }
            return s;
        }, model.sectionProperty()));
        header.getStyleClass().add("navigation-header");

        lstWeekDocuments = new DocumentList();
        lstWeekDocuments.sectionProperty().bind(section);
        lstWeekDocuments.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        lstWeekDocuments.prefHeightProperty().bind(Bindings.createDoubleBinding(() -> {
            var items = lstWeekDocuments.getItems();
            return items == null ? 0.0 : items.size() * 50.0 + 2;
        }, lstWeekDocuments.itemsProperty()));
        lstWeekDocuments.setMaxHeight(Double.MAX_VALUE);
        lstWeekDocuments.getStyleClass().add("document-list");
        VBox.setVgrow(lstWeekDocuments, Priority.ALWAYS);

        result.getChildren().addAll(header, lstWeekDocuments);
        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> {
                    var items = lstWeekDocuments.getItems();
                    return items != null && items.size() > 0;
                }, lstWeekDocuments.itemsProperty(), model.sectionProperty()
        ));
        result.managedProperty().bind(result.visibleProperty());
        return result;
    }

    /**
     * General list: older inbox documents, search results, drafts, common templates or all loaded
     * documents depending on the section, with a matching header.
     */
    private VBox buildGeneralDocumentsList() {
        var result = new VBox(10);

        var header = new Label("ВСЕ");
        // The initial text is replaced at once by this binding. INBOX and sections without a case,
        // such as DOCUMENT and CREATION, fall through to the default label for earlier documents.
        header.textProperty().bind(Bindings.createStringBinding(() -> {
            String s;
            switch (model.getSection()) {
                case SEARCH: s = "РЕЗУЛЬТАТЫ ПОИСКА"; break;
                case POSTPONED: s = "ОТЛОЖЕННЫЕ"; break;
                case OUTGOING: s = "ОТПРАВЛЕННЫЕ"; break;
                case INFO: s = "ИНФОРМИРОВАНИЕ"; break;
                case DRAFTS: s = "ЧЕРНОВИКИ"; break;
                case ARCHIVE: s = "АРХИВ"; break;
                case TEMPLATES: s = "ОБЩИЕ"; break;
                case USER: s = "ВСЕ"; break;
                case INBOX_DIRECTIVES: s = "ДИРЕКТИВЫ"; break;
                default: s = "РАНЕЕ"; break;
            }
            return s;
        }, model.sectionProperty()));
        header.getStyleClass().add("navigation-header");

        lstGeneralDocuments = new DocumentList();
        lstGeneralDocuments.sectionProperty().bind(section);
        lstGeneralDocuments.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        lstGeneralDocuments.prefHeightProperty().bind(Bindings.createDoubleBinding(() -> {
            var items = lstGeneralDocuments.getItems();
            return items == null ? 0.0 : items.size() * 50.0 + 2;
        }, lstGeneralDocuments.itemsProperty()));
        lstGeneralDocuments.setMaxHeight(Double.MAX_VALUE);
        lstGeneralDocuments.getStyleClass().add("document-list");
        VBox.setVgrow(lstGeneralDocuments, Priority.ALWAYS);

        result.getChildren().addAll(header, lstGeneralDocuments);
        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> {
                    var items = lstGeneralDocuments.getItems();
                    return items != null && items.size() > 0;
                }, lstGeneralDocuments.itemsProperty(), model.sectionProperty()
        ));
        result.managedProperty().bind(result.visibleProperty());
        return result;
    }

    /**
     * Creates the hidden document viewer and binds its display type to the open document.
     */
    private StackPane createViewer() {

        documentViewer = new CommunicationDocumentViewer();
        documentViewer.setVisible(false);
        documentViewer.setManaged(false);
        // The binding depends only on the document, so it is evaluated again when the document
        // changes, not when only the section or terminal changes. By then the section may already
        // be DOCUMENT, so a document opened from INFO is known by the section left for it.
        documentViewer.typeProperty().bind(Bindings.createObjectBinding(() -> {
            var document = model.getDocument();
            // With no document the viewer falls back to INBOX.
            if (document == null)
                return DocumentViewerType.INBOX;

            // Checks run in a fixed order and the first match wins: INFO context, archived
            // statuses, inbox recipient, template or draft, postponed, then sent by the current
            // terminal. A postponed document sent by the current terminal therefore shows as
            // POSTPONED, not OUTGOING, and an archived document opened from the inbox shows as
            // ARCHIVE.
            if (model.getSection() == CommunicationSection.INFO
                    || model.getSection() == CommunicationSection.DOCUMENT && lastSection.get() == CommunicationSection.INFO)
                return DocumentViewerType.INFO;

            if (document.getStatus() == Status.Archival || document.getStatus() == Status.PreArchived)
                return DocumentViewerType.ARCHIVE;

            // The recipient check compares terminal ids, so the model must have a selected
            // terminal here.
            if (document.getRecipient() != null && document.getRecipient().getId() == model.getSelectedTerminal().getId()
                    && model.getSection() == CommunicationSection.INBOX)
                return DocumentViewerType.INBOX;

            // Templates and drafts open in the plain inbox layout.
            if (document.getType() == DocumentType.Template || document.getStatus() == Status.Draft)
                return DocumentViewerType.INBOX;

            if (document.getStatus() == Status.Postpone)
                return DocumentViewerType.POSTPONED;

            // Reached only by documents that are not archived, not templates or drafts, not
            // postponed, and not an inbox document addressed to the current terminal.
            if (document.getSender() != null && document.getSender().getId() == model.getSelectedTerminal().getId())
                return DocumentViewerType.OUTGOING;

            // Anything else, such as an incoming document opened outside INBOX, uses the inbox
            // layout.
            return DocumentViewerType.INBOX;
        }, model.documentProperty()));
        return documentViewer;
    }

    /**
     * Creates the hidden creator overlay; callers set its type, recipient and fields before the
     * CREATION section fades it in.
     */
    private StackPane createCreator() {

        documentCreator = new DocumentCreator();
        documentCreator.setVisible(false);
        documentCreator.setManaged(false);
        return documentCreator;
    }

    /**
     * Builds the type chooser once, on first use, and reuses it. Each of the five buttons closes
     * the dialog, clears any open document, sets the creator type and switches to CREATION.
     * Clearing the document first matters: from DOCUMENT it sends the view back to the section it
     * came from, so CREATION then records that list section as lastSection and closing the creator
     * returns there. The cleared document also keeps the section listener from prompting to
     * postpone.
     */
    private void showComposeDialog() {
        if (composeDialog == null) {

            var content = new VBox(10);
            content.setMinWidth(250);
            content.setMaxWidth(250);
            content.getStyleClass().add("gm-dialog-pane");

            var header = new Label("Тип коммуникации");
            header.getStyleClass().add("title");

            var choices = new VBox(5);
            choices.setFillWidth(true);

            var dialogIcon = new MaterialIcon(IconCode.EMAIL);
            dialogIcon.setIconSize(22);
            dialogIcon.setFill(Theme.TEXT_HIGH());

            var dialog = new MFXButton("Послание");
            dialog.getStyleClass().add("compose-type-button");
            dialog.setGraphic(dialogIcon);
            dialog.setContentDisplay(ContentDisplay.LEFT);
            dialog.setGraphicTextGap(5);
            // Trace from a document opened via INBOX: setDocument(null) makes the document
            // listener return to INBOX, the section listener finds no document and skips the
            // postpone prompt, and setSection(CREATION) then stores INBOX as lastSection.
            dialog.setOnAction(e -> {
                composeDialog.close();
                if (model.getDocument() != null)
                    model.setDocument(null);

                documentCreator.setType(DocumentCreatorType.Dialog);
                model.setSection(CommunicationSection.CREATION);
            });

            var orderIcon = new MaterialIcon(IconCode.ASSIGNMENT);
            orderIcon.setIconSize(22);
            orderIcon.setFill(Theme.TEXT_HIGH());

            var order = new MFXButton("Приказ");
            order.getStyleClass().add("compose-type-button");
            order.setGraphic(orderIcon);
            order.setContentDisplay(ContentDisplay.LEFT);
            order.setGraphicTextGap(5);
            order.setOnAction(e -> {
                composeDialog.close();
                if (model.getDocument() != null)
                    model.setDocument(null);

                documentCreator.setType(DocumentCreatorType.Order);
                model.setSection(CommunicationSection.CREATION);
            });

            var reportIcon = new MaterialIcon(IconCode.ASSIGNMENT_TURNED_IN);
            reportIcon.setIconSize(22);
            reportIcon.setFill(Theme.TEXT_HIGH());

            var report = new MFXButton("Отчёт об исполнении");
            report.getStyleClass().add("compose-type-button");
            report.setGraphic(reportIcon);
            report.setContentDisplay(ContentDisplay.LEFT);
            report.setGraphicTextGap(5);
            report.setOnAction(e -> {
                composeDialog.close();
                if (model.getDocument() != null)
                    model.setDocument(null);

                documentCreator.setType(DocumentCreatorType.Report);
                model.setSection(CommunicationSection.CREATION);
            });

            var templateIcon = new MaterialIcon(IconCode.CONTENT_COPY);
            templateIcon.setIconSize(22);
            templateIcon.setFill(Theme.TEXT_HIGH());

            var template = new MFXButton("Шаблон");
            template.getStyleClass().add("compose-type-button");
            template.setGraphic(templateIcon);
            template.setContentDisplay(ContentDisplay.LEFT);
            template.setGraphicTextGap(5);
            template.setOnAction(e -> {
                composeDialog.close();
                if (model.getDocument() != null)
                    model.setDocument(null);

                documentCreator.setType(DocumentCreatorType.Template);
                model.setSection(CommunicationSection.CREATION);
            });

            var announcementIcon = new MaterialIcon(IconCode.CAMPAIGN);
            announcementIcon.setIconSize(22);
            announcementIcon.setFill(Theme.TEXT_HIGH());

            var announcement = new MFXButton("Объявление");
            announcement.getStyleClass().add("compose-type-button");
            announcement.setGraphic(announcementIcon);
            announcement.setContentDisplay(ContentDisplay.LEFT);
            announcement.setGraphicTextGap(5);
            announcement.setOnAction(e -> {
                composeDialog.close();
                if (model.getDocument() != null)
                    model.setDocument(null);

                documentCreator.setType(DocumentCreatorType.Announcement);
                model.setSection(CommunicationSection.CREATION);
            });

            choices.getChildren().addAll(dialog, order, report, template, announcement);
            content.getChildren().addAll(header, choices);
            // The dialog is hosted in the root StackPane and appears with the centre transition.
            composeDialog = new JFXDialog(view, content, JFXDialog.DialogTransition.CENTER);
        }
        composeDialog.show();
    }

    /**
     * Builds the postpone prompt once, on first use. The confirm action reads the viewer's value
     * when it is clicked, so it postpones whatever document is open at that moment, not the one
     * open when the dialog was built. The cancel side is labelled as replying.
     */
    private void showPostpone() {
        if (postponeDialog == null) {
            postponeDialog = new ConfirmationDialog(view);
            postponeDialog.setHeader("Отложить");
            postponeDialog.setDescription("Если вы хотите продолжить переписку, но не знаете, как ответить - " +
                    "поместите послание в \"отложенные\", чтобы вернутся к нему позже.");
            postponeDialog.setCancellationText("ОТВЕТИТЬ");
            postponeDialog.setConfirmationText("ОТЛОЖИТЬ");
            postponeDialog.setAction(e -> {
                controller.postponeDocument(new CommunicationDocumentViewerPostponeEvent(documentViewer.getValue()));
            });
        }
        postponeDialog.show();
    }

    /**
     * A null message is ignored, so clearing the model's exception message shows nothing. The
     * alert is created on first use and shown through Platform.runLater, which puts the call on
     * the JavaFX application thread whichever thread changed the message.
     */
    private void showError(String message) {
        if (message == null) return;
        if (alertButton == null) {
            this.alertButton = new AlertButton(view);
        }
        Platform.runLater(() -> alertButton.show(message));
    }

    /**
     * Must run after initializeView. It connects the terminal switcher, contacts, creator, viewer
     * and the four lists to the model, registers the selection, section, counter and document
     * listeners, and finally binds the lists' mail section.
     */
    private void initializeEvents() {
        listenerManager.addChangeListener(model.exceptionMessageProperty(),
                (obs, ov, nv) -> showError(nv));
        cmbTerminals.itemsProperty().bind(model.userTerminalsProperty());
        cmbTerminals.getSelectionModel().selectItem(model.getSelectedTerminal());
        // Null selections from the combo box are ignored, so they never clear the model's
        // terminal.
        listenerManager.addChangeListener(cmbTerminals.selectedItemProperty(),
                (obs, ov, nv) -> {
                    if (nv != null) {
                        model.setSelectedTerminal(nv);
                    }
                });
        // The reference comparison stops a loop: selecting the item in the combo fires the
        // listener above, which sets the same value back, and an unchanged property value fires no
        // change event. nv is used without a null check, so the selected terminal must not be set
        // to null.
        listenerManager.addChangeListener(model.selectedTerminalProperty(),
                (obs, ov, nv) -> {
                    if (cmbTerminals.getSelectedItem() != nv) {
                        cmbTerminals.getSelectionModel().selectItem(nv);
                    }
                    // Moves the six model counters to the MailNotification entry whose role id
                    // equals the new terminal's id. Binding an already bound property replaces its
                    // old binding, so the labels bound in createNavigationButton now track this
                    // role. With no matching entry the counters keep their previous binding.
                    // controller.initialize then runs for the new terminal.
                    var mail = MailNotification.getMail().stream()
                            .filter(x -> x.getRoleId() == nv.getId()).findFirst().orElse(null);
                    if (mail != null) {
                        model.inboxCounterProperty().bind(mail.inboxCountProperty());
                        model.outgoingCounterProperty().bind(mail.outgoingCountProperty());
                        model.postponedCounterProperty().bind(mail.postponedCountProperty());
                        model.infoCounterPropertyProperty().bind(mail.infoCountProperty());
                        model.draftCounterProperty().bind(mail.draftCountProperty());
                        model.policyCounterProperty().bind(mail.policyCountProperty());
                    }
                    controller.initialize();
                });
        lstContacts.itemsProperty().bind(model.contactsProperty());
        // The creator follows the model's selected terminal, channels, drafts and objectives
        // through bindings.
        documentCreator.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        // For the Order type the creator's recipient list is the model's subordinates, and for
        // other types all terminals. The creator's type is a dependency, so changing the type
        // swaps the list.
        documentCreator.terminalsProperty().bind(Bindings.createObjectBinding(() ->
                        documentCreator.getType() == DocumentCreatorType.Order ? model.getSubordinates() : model.getTerminals(),
                model.terminalsProperty(), model.subordinatesProperty(), documentCreator.typeProperty()));
        documentCreator.channelsProperty().bind(model.channelsProperty());
        documentCreator.channelsTerminalsProperty().bind(model.channelTerminalsProperty());
        documentCreator.draftsProperty().bind(model.draftsProperty());
        documentCreator.objectivesProperty().bind(model.objectivesProperty());
        documentCreator.setOnChannelSaved(e -> controller.saveChannel(e.getRequest(), e.getDialog()));
        documentCreator.setOnChannelArchived(controller::changeChannelStatus);
        // The four list bindings split the same model documents. In INBOX, outdated documents go
        // here, non-outdated high-priority ones to the important list, and the rest to the recent
        // or general list by date, so each inbox document lands in exactly one list. Outside INBOX
        // this list and the important one are empty and hide themselves.
        lstOutdated.itemsProperty().bind(Bindings.createObjectBinding(() -> {
                    if (model.getSection() != CommunicationSection.INBOX)
                        return FXCollections.observableArrayList();
                    var items = model.getDocuments();
                    return FXCollections.observableArrayList(items.stream()
                            .filter(x -> x.getStatus() == Status.Outdated)
                            .collect(Collectors.toList()));
                }, model.documentsProperty(),
                model.sectionProperty()));
        lstImportant.itemsProperty().bind(Bindings.createObjectBinding(() -> {
                    if (model.getSection() != CommunicationSection.INBOX)
                        return FXCollections.observableArrayList();
                    var items = model.getDocuments();
                    return FXCollections.observableArrayList(items.stream()
                            .filter(x -> x.getStatus() != Status.Outdated && x.getPriority() == DocumentPriority.HighPriority)
                            .collect(Collectors.toList()));
                }, model.documentsProperty(),
                model.sectionProperty()));
        lstWeekDocuments.itemsProperty().bind(Bindings.createObjectBinding(() -> {
            // Recent inbox documents are those that are not high priority, not outdated, and have
            // a last message whose date is after today minus six days; a missing last message
            // counts as today. With today as day D, a message on D−5 is recent and one on D−6 is
            // not, so the list covers today and the five days before it.
            if (model.getSection() == CommunicationSection.INBOX) {
                var items = model.getDocuments();

                // reversed() flips the whole nullsLast comparator, so dated documents run newest
                // first but documents with no last message come before them. Ties on the date are
                // broken by topic in ascending order, with null topics last.
                return FXCollections.observableArrayList(items.stream()
                        .filter(x -> x.getPriority() != DocumentPriority.HighPriority && x.getStatus() != Status.Outdated &&
                                LocalDate.from(x.getLastMessage() != null ? x.getLastMessage() : LocalDate.now())
                                        .isAfter(LocalDate.now().minus(6, ChronoUnit.DAYS)))
                        .sorted(Comparator.comparing(DocumentViewModel::getLastMessage, Comparator.nullsLast(Comparator.naturalOrder())).reversed()
                                .thenComparing(DocumentViewModel::getTopic, Comparator.nullsLast(Comparator.naturalOrder())))
                        .collect(Collectors.toList())
                );
            } else if (model.getSection() == CommunicationSection.TEMPLATES) {
                // In TEMPLATES, personal templates are sorted by topic, and the common ones go to
                // the general list. The null check on template type keeps documents that are not
                // templates out.
                var items = model.getDocuments();
                return FXCollections.observableArrayList(items.stream()
                        .filter(x -> x.getTemplateType() != null && x.getTemplateType() == TemplateType.Personal)
                        .sorted(Comparator.comparing(DocumentViewModel::getTopic, Comparator.nullsLast(Comparator.naturalOrder())))
                        .collect(Collectors.toList()));
            }
            return FXCollections.observableArrayList();
        }, model.documentsProperty(), model.sectionProperty()));
        // Unlike the other three, this binding also depends on the search results and the drafts,
        // because SEARCH and DRAFTS read those lists rather than the model's documents.
        lstGeneralDocuments.itemsProperty().bind(Bindings.createObjectBinding(() -> {
            // Inbox: documents with a last message on or before the same six-day cutoff, with the same
            // exclusions and ordering as the recent list.
            if (model.getSection() == CommunicationSection.INBOX) {
                var items = model.getDocuments();
                return FXCollections.observableArrayList(items.stream()
                        .filter(x -> x.getPriority() != DocumentPriority.HighPriority && x.getStatus() != Status.Outdated &&
                                !LocalDate.from(x.getLastMessage() != null ? x.getLastMessage() : LocalDate.now())
                                        .isAfter(LocalDate.now().minus(6, ChronoUnit.DAYS)))
                        .sorted(Comparator.comparing(DocumentViewModel::getLastMessage, Comparator.nullsLast(Comparator.naturalOrder())).reversed()
                                .thenComparing(DocumentViewModel::getTopic, Comparator.nullsLast(Comparator.naturalOrder())))
                        .collect(Collectors.toList())
                );
            } else if (model.getSection() == CommunicationSection.SEARCH) {
                // Search results and drafts are shown as delivered, without filtering or sorting.
                var items = model.getSearchDocuments();
                return FXCollections.observableArrayList(items);
            } else if (model.getSection() == CommunicationSection.DRAFTS) {
                var items = model.getDrafts();
                return FXCollections.observableArrayList(items);
            } else if (model.getSection() == CommunicationSection.TEMPLATES) {
                var items = model.getDocuments();
                return FXCollections.observableArrayList(items.stream()
                        .filter(x -> x.getTemplateType() != null && x.getTemplateType() == TemplateType.Common)
                        .sorted(Comparator.comparing(DocumentViewModel::getTopic, Comparator.nullsLast(Comparator.naturalOrder())))
                        .collect(Collectors.toList()));
            }
            // Every other section, including USER, POSTPONED, OUTGOING, INFO, ARCHIVE and
            // INBOX_DIRECTIVES, shows the model's documents unfiltered and in the model's order.
            var items = model.getDocuments();
            return FXCollections.observableArrayList(items);
        }, model.documentsProperty(), model.sectionProperty(), model.searchDocumentsProperty(),
                model.draftsProperty()));
        // Opening from a list: a pre-archived document outside OUTGOING is first passed to
        // controller.archiveDocument, yet is still opened below. The selection is cleared at once,
        // so clicking the same item again fires a fresh change, and the nested change to null is
        // skipped by the nv check. Templates load into the creator, drafts load into the creator
        // as drafts, and anything else becomes the model's open document, which the document
        // listener shows in the viewer.
        listenerManager.addChangeListener(lstOutdated.selectedItemProperty(), (obs, ov, nv) -> {
            if (nv != null) {
                if (model.getSection() != CommunicationSection.OUTGOING
                        && nv.getStatus() == Status.PreArchived) {
                    controller.archiveDocument(nv);
                }
                lstOutdated.setSelectedItem(null);
                if (nv.getType() == DocumentType.Template) {
                    controller.loadTemplate(nv, documentCreator);
                    return;
                }
                if (nv.getStatus() == Status.Draft) {
                    controller.loadDraft(nv, documentCreator);
                    return;
                }
                model.setDocument(nv);
            }
        });
        listenerManager.addChangeListener(lstImportant.selectedItemProperty(), (obs, ov, nv) -> {
            if (nv != null) {
                if (model.getSection() != CommunicationSection.OUTGOING
                        && nv.getStatus() == Status.PreArchived) {
                    controller.archiveDocument(nv);
                }
                lstImportant.setSelectedItem(null);
                if (nv.getType() == DocumentType.Template) {
                    controller.loadTemplate(nv, documentCreator);
                    return;
                }
                if (nv.getStatus() == Status.Draft) {
                    controller.loadDraft(nv, documentCreator);
                    return;
                }
                model.setDocument(nv);
            }
        });
        listenerManager.addChangeListener(lstWeekDocuments.selectedItemProperty(), (obs, ov, nv) -> {
            if (nv != null) {
                if (model.getSection() != CommunicationSection.OUTGOING
                        && nv.getStatus() == Status.PreArchived) {
                    controller.archiveDocument(nv);
                }
                lstWeekDocuments.setSelectedItem(null);
                if (nv.getType() == DocumentType.Template) {
                    controller.loadTemplate(nv, documentCreator);
                    return;
                }
                if (nv.getStatus() == Status.Draft) {
                    controller.loadDraft(nv, documentCreator);
                    return;
                }
                model.setDocument(nv);
            }
        });
        // The general list adds one case ahead of the others: a directive order goes to
        // controller.openDirective and nothing else runs for it, so it is neither archived nor
        // opened in the viewer.
        listenerManager.addChangeListener(lstGeneralDocuments.selectedItemProperty(), (obs, ov, nv) -> {
            if (nv != null) {
                if (nv.getType() == DocumentType.DirectiveOrder) {
                    controller.openDirective(nv.getDirective());
                    return;
                }
                if (model.getSection() != CommunicationSection.OUTGOING
                        && nv.getStatus() == Status.PreArchived) {
                    controller.archiveDocument(nv);
                }
                lstGeneralDocuments.setSelectedItem(null);
                if (nv.getType() == DocumentType.Template) {
                    controller.loadTemplate(nv, documentCreator);
                    return;
                }
                if (nv.getStatus() == Status.Draft) {
                    controller.loadDraft(nv, documentCreator);
                    return;
                }
                model.setDocument(nv);
            }
        });
        // Delete and postpone requests from any of the four lists go to the same controller
        // methods.
        lstOutdated.setOnDeleteDocument(controller::deleteDocument);
        lstOutdated.setOnPostponeDocument(controller::postponeDocument);
        lstImportant.setOnDeleteDocument(controller::deleteDocument);
        lstImportant.setOnPostponeDocument(controller::postponeDocument);
        lstWeekDocuments.setOnDeleteDocument(controller::deleteDocument);
        lstWeekDocuments.setOnPostponeDocument(controller::postponeDocument);
        lstGeneralDocuments.setOnDeleteDocument(controller::deleteDocument);
        lstGeneralDocuments.setOnPostponeDocument(controller::postponeDocument);
        // Takes the first entry of the selection map. An empty selection, as when a navigation
        // toggle clears it, clears the selected contact and stops. Otherwise the contact is stored
        // and the section set to USER before the controller loads that user's documents. The
        // section listener skips its own document reload for USER, leaving the loading to the call
        // here.
        listenerManager.addChangeListener(lstContacts.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            var value = MapGetter.getFirstEntry(nv);
            if (value == null) {
                model.setSelectedContact(null);
                return;
            }
            model.setSelectedContact(value);
            model.setSection(CommunicationSection.USER);
            controller.getUserDocuments(value);
        });
        // lastSection is written before anything else, so every later step, and the handlers that
        // return to it, see the section being left.
        listenerManager.addChangeListener(model.sectionProperty(), (obs, ov, nv) -> {
            lastSection.set(ov);
            // Leaving an open incoming Dialog or Report addressed to the current terminal, while
            // its status is Incoming, Urgent or Outdated, is refused: the section is set back to
            // DOCUMENT and the postpone prompt is shown. The nested change re-enters this listener
            // with the attempted section as its old value, so lastSection becomes that section and
            // the viewer stays faded in. The outer call then returns before its own reload and
            // animation.
            if (ov == CommunicationSection.DOCUMENT && model.getDocument() != null) {
                var doc = model.getDocument();
                if ((doc.getType() == DocumentType.Dialog || doc.getType() == DocumentType.Report)
                        && doc.getRecipient().getId() == model.getSelectedTerminal().getId()
                        && (doc.getStatus() == Status.Incoming || doc.getStatus() == Status.Urgent || doc.getStatus() == Status.Outdated)) {
                    model.setSection(CommunicationSection.DOCUMENT);
                    showPostpone();
                    return;
                }
            }
            // Each section switch resets the model page to 1 before the reload below.
            model.setPage(1);
            // Sections with a toggle select it by the shared index. USER, DOCUMENT and CREATION
            // clear the group, and the navigation listener lets that clear stand.
            if (!toggles.contains(nv)) {
                navigation.selectToggle(null);
            } else {
                navigation.selectToggle(navigation.getToggles().get(toggles.indexOf(nv)));
            }
            // DRAFTS reloads the drafts, USER reloads nothing here, and every other section,
            // DOCUMENT and CREATION included, reloads the model's documents.
            if (nv == CommunicationSection.DRAFTS)
                controller.getDrafts();
            else if (nv != CommunicationSection.USER)
                controller.getDocuments();

            // The creator fades in on entering CREATION and out on leaving it. Its fields are
            // cleared only after the fade-out finishes, so the form does not empty while it is
            // still visible.
            if (nv == CommunicationSection.CREATION) {
                var fade = new FadeInAnimation(view, documentCreator);
                fade.play();
            } else if (ov == CommunicationSection.CREATION) {
                CachedTransition fade = new FadeOutAnimation(view, documentCreator);
                fade.setOnFinished(e -> documentCreator.clearFields());
                fade.play();
            }

            // The viewer fades in on entering DOCUMENT and out on leaving it. A switch straight
            // from DOCUMENT to CREATION runs both: creator in and viewer out.
            if (nv == CommunicationSection.DOCUMENT) {
                var fade = new FadeInAnimation(view, documentViewer);
                fade.play();
            } else if (ov == CommunicationSection.DOCUMENT) {
                CachedTransition fade = new FadeOutAnimation(view, documentViewer);
                fade.play();
            }
        });
        // A change in any of the six counters reloads the documents unless the view is in SEARCH
        // or DOCUMENT. In DRAFTS it also reloads the drafts, so DRAFTS gets both calls. A terminal
        // switch that rebinds the counters to another role fires these listeners too whenever the
        // values differ.
        listenerManager.addChangeListener(model.inboxCounterProperty(), (obs, ov, nv) -> {
            if (model.getSection() != CommunicationSection.SEARCH && model.getSection() != CommunicationSection.DOCUMENT)
                controller.getDocuments();
            if (model.getSection() == CommunicationSection.DRAFTS)
                controller.getDrafts();
        });
        listenerManager.addChangeListener(model.outgoingCounterProperty(), (obs, ov, nv) -> {
            if (model.getSection() != CommunicationSection.SEARCH && model.getSection() != CommunicationSection.DOCUMENT)
                controller.getDocuments();
            if (model.getSection() == CommunicationSection.DRAFTS)
                controller.getDrafts();
        });
        listenerManager.addChangeListener(model.infoCounterPropertyProperty(), (obs, ov, nv) -> {
            if (model.getSection() != CommunicationSection.SEARCH && model.getSection() != CommunicationSection.DOCUMENT)
                controller.getDocuments();
            if (model.getSection() == CommunicationSection.DRAFTS)
                controller.getDrafts();
        });
        listenerManager.addChangeListener(model.postponedCounterProperty(), (obs, ov, nv) -> {
            if (model.getSection() != CommunicationSection.SEARCH && model.getSection() != CommunicationSection.DOCUMENT)
                controller.getDocuments();
            if (model.getSection() == CommunicationSection.DRAFTS)
                controller.getDrafts();
        });
        listenerManager.addChangeListener(model.draftCounterProperty(), (obs, ov, nv) -> {
            if (model.getSection() != CommunicationSection.SEARCH && model.getSection() != CommunicationSection.DOCUMENT)
                controller.getDocuments();
            if (model.getSection() == CommunicationSection.DRAFTS)
                controller.getDrafts();
        });
        listenerManager.addChangeListener(model.policyCounterProperty(), (obs, ov, nv) -> {
            if (model.getSection() != CommunicationSection.SEARCH && model.getSection() != CommunicationSection.DOCUMENT)
                controller.getDocuments();
            if (model.getSection() == CommunicationSection.DRAFTS)
                controller.getDrafts();
        });
        // Opening a document: a template switches to CREATION and is loaded by the one-argument
        // getDocument, and any other document switches to DOCUMENT and is loaded into the viewer.
        // Clearing the document while in DOCUMENT returns to lastSection, the section that was
        // current before the viewer opened.
        listenerManager.addChangeListener(model.documentProperty(), (obs, ov, nv) -> {
            if (nv != null && nv.getType() == DocumentType.Template) {
                model.setSection(CommunicationSection.CREATION);
                controller.getDocument(nv);
            } else if (nv != null) {
                model.setSection(CommunicationSection.DOCUMENT);
                controller.getDocument(nv, documentViewer);
            } else if (model.getSection() == CommunicationSection.DOCUMENT) {
                model.setSection(lastSection.get());
            }
        });
        // When the viewer's value becomes null, the model's document is cleared, which through the
        // listener above leaves DOCUMENT.
        listenerManager.addChangeListener(documentViewer.valueProperty(), (obs, ov, nv) -> {
            if (nv == null) {
                model.setDocument(null);
            }
        });
        // The viewer's terminal choices and current terminal follow the model.
        documentViewer.terminalsProperty().bind(model.terminalsProperty());
        documentViewer.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        // Re-evaluated when the selected terminal changes; the PermissionChecker result for
        // FinishOthersDialogs decides whether the viewer allows finishing.
        documentViewer.allowFinishProperty().bind(Bindings.createBooleanBinding(() ->
                        PermissionChecker.checkPermission(model, Permission.FinishOthersDialogs, true),
                model.selectedTerminalProperty()));
        documentViewer.setOnClose(controller::closeDocument);
        documentViewer.setOnPostpone(controller::postponeDocument);
        documentViewer.setOnConfirmInfo(controller::confirmInfo);
        documentViewer.setOnOpenDirective(controller::openDirective);
        documentViewer.setOnReadDirective(controller::readDirective);
        documentViewer.setOnFileAdded(controller::uploadAttachment);
        documentViewer.setOnAcknowledged(controller::acknowledgeAttachment);
        documentViewer.setOnFileDownloaded(controller::downloadAttachment);
        documentViewer.setOnResponse(controller::respondToDocument);
        // Unlike the other viewer handlers, report creation also receives the creator.
        documentViewer.setOnCreateReport(e -> controller.openReportCreation(e, documentCreator));
        documentCreator.setOnFileAdded(controller::uploadAttachment);
        documentCreator.setOnAcknowledged(controller::acknowledgeAttachment);
        documentCreator.setOnFileDownloaded(controller::downloadAttachment);
        documentCreator.setOnMessageSent(controller::sendDocument);
        documentCreator.setOnDraftSave(controller::saveDraft);
        // Closing the creator returns to the section that was current before CREATION, as recorded
        // in lastSection.
        documentCreator.setOnClosed(e -> model.setSection(lastSection.get()));
        // Maps the model's section to the lists' mail section, defaulting to Inbox for null.
        // INBOX, INBOX_DIRECTIVES, SEARCH, DOCUMENT and CREATION have no case and map to Inbox, so
        // while a document is open the lists are told Inbox whatever section they were filled for.
        section.bind(Bindings.createObjectBinding(() -> {
            if (model.getSection() == null) {
                return MailSection.Inbox;
            }
            MailSection section;
            switch (model.getSection()) {
                case INFO: section = MailSection.Info; break;
                case OUTGOING: section = MailSection.Outgoing; break;
                case POSTPONED: section = MailSection.Postponed; break;
                case TEMPLATES: section = MailSection.Templates; break;
                case ARCHIVE: section = MailSection.Archive; break;
                case DRAFTS: section = MailSection.Drafts; break;
                case USER: section = MailSection.User; break;
                default: section = MailSection.Inbox;
            }
            return section;
        }, model.sectionProperty()));
    }

    /**
     * Returns the root StackPane; show uses it as the Scene root.
     */
    public StackPane asParent() {
        return view;
    }

    /**
     * Sets the terminal first; when the value differs, this runs the terminal listener, which
     * rebinds the counters and calls controller.initialize. The saved window position is applied,
     * the Scene with its stylesheet, title, icon and handlers is built on the first call, and the
     * Stage is shown or raised. The WINDOW_SHOWN handler calls controller.initialize each time the
     * window is shown.
     */
    public void show(ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);
        WindowManager.loadStageLocation("communication", stage);
        if (stage.getScene() == null) {
            Scene scene = new Scene(asParent());
            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
            stage.setScene(scene);
            stage.setTitle("Коммуникация");
            stage.getIcons().add(new Image(
                    Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> controller.initialize());
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }

        if (!stage.isShowing()) {
            stage.show();
        } else {
            stage.toFront();
        }
    }

    /**
     * Opens the window on a given section. The section is set before the Stage is shown, so the
     * section listener reloads and animates first. INBOX, INFO, POSTPONED and OUTGOING select
     * toggles 0, 2, 3 and 4, matching their positions in toggles, and other sections rely on the
     * section listener.
     */
    public void show(CommunicationSection section, ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);
        model.sectionProperty().setValue(section);
        WindowManager.loadStageLocation("communication", stage);
        switch (section) {
            case INBOX -> navigation.selectToggle(navigation.getToggles().get(0));
            case INFO -> navigation.selectToggle(navigation.getToggles().get(2));
            case POSTPONED -> navigation.selectToggle(navigation.getToggles().get(3));
            case OUTGOING -> navigation.selectToggle(navigation.getToggles().get(4));
        }
        // The window handlers are added only by whichever overload builds the Scene first. If this
        // overload runs after the Scene exists, controller.initialize is not given this section
        // when the window is shown.
        if (stage.getScene() == null) {
            Scene scene = new Scene(asParent());
            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
            stage.setScene(scene);
            stage.setTitle("Коммуникация");
            stage.getIcons().add(new Image(
                    Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> controller.initialize(section));
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }

        if (!stage.isShowing()) {
            stage.show();
        } else {
            stage.toFront();
        }
        // CREATION opens the type chooser rather than a creator of a fixed type; it runs after the
        // Stage has been shown or raised.
        if (section == CommunicationSection.CREATION) {
            showComposeDialog();
        }
    }

    /**
     * Opens the creator as a report for the objective. The creator is configured before the
     * section changes, so it already holds the type and objective when CREATION fades it in. If
     * the window is not showing, it is shown first through show, whose terminal assignment repeats
     * the one above and so fires no change.
     */
    public void createReport(ObjectiveViewModel objective, ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);
        documentCreator.setType(DocumentCreatorType.Report);
        documentCreator.setObjective(objective);
        if (!stage.isShowing()) {
            show(selectedTerminal);
        } else {
            stage.toFront();
        }
        model.setSection(CommunicationSection.CREATION);
    }

    /**
     * Delegates to the controller, passing the Stage, this view's show as a callback, and the
     * terminal.
     */
    public void showDocument(DocumentViewModel document, ApplicationTerminal selectedTerminal) {
        controller.openDocument(stage, document, this::show, selectedTerminal);
    }

    /**
     * Maps the document type to a creator type for Dialog, Order and Report; any other type leaves
     * the creator's current type as it is. Topic and content are filled before the window is
     * shown, and CREATION then reveals the creator.
     */
    public void createDocumentFromText(DocumentType type, String topic, String content,
                                       ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);
        switch (type) {
            case Dialog -> documentCreator.setType(DocumentCreatorType.Dialog);
            case Order -> documentCreator.setType(DocumentCreatorType.Order);
            case Report -> documentCreator.setType(DocumentCreatorType.Report);
        }
        documentCreator.setTopic(topic);
        documentCreator.setContent(content);
        if (!stage.isShowing()) {
            show(selectedTerminal);
        } else {
            stage.toFront();
        }

        model.setSection(CommunicationSection.CREATION);
    }

    /**
     * Shows a user's documents. It switches to USER, which clears the navigation selection, then
     * selects the contact. With no contacts loaded the given user is used directly; otherwise the
     * contact with the same id is selected, and if none matches, the previous selected contact
     * stays. The user's documents are then requested from the controller.
     */
    public void showUser(ApplicationTerminal selectedTerminal, UserViewModel user) {
        model.selectedTerminalProperty().setValue(selectedTerminal);
        if (!stage.isShowing()) {
            show(selectedTerminal);
        } else {
            stage.toFront();
        }
        model.setSection(CommunicationSection.USER);
        if (model.getContacts() == null || model.getContacts().size() == 0) {
            model.setSelectedContact(user);
        } else {
            var contact = model.getContacts().stream().filter(x -> x.getId() == user.getId()).findFirst();
            contact.ifPresent(model::setSelectedContact);
        }
        controller.getUserDocuments(user);
    }

    /**
     * Runs on the close request. An open incoming Dialog or Report addressed to the current
     * terminal, with status Incoming, Urgent or Outdated, blocks closing: consuming the event
     * keeps the window open and the postpone prompt appears instead. The section listener applies
     * the same rule.
     */
    private void closeSceneHandler(WindowEvent event) {
        var doc = model.getDocument();
        if (doc != null &&
                (doc.getType() == DocumentType.Dialog || doc.getType() == DocumentType.Report) &&
                doc.getRecipient().getId() == model.getSelectedTerminal().getId() &&
                (doc.getStatus() == Status.Incoming || doc.getStatus() == Status.Urgent || doc.getStatus() == Status.Outdated) ) {
            event.consume();
            showPostpone();
            return;
        }
        // A Dialog being composed is forced into a draft before anything is torn down. The creator
        // is disposed last, after the window position is saved and the view is removed from
        // WindowManager.
        if (model.getSection() == CommunicationSection.CREATION &&
                documentCreator.getType() == DocumentCreatorType.Dialog) {
            documentCreator.forceDraft();
        }
        WindowManager.saveStageLocation("communication", stage);
        WindowManager.getInstance().removeCommunication();
        documentCreator.dispose();
    }

    // Enums

    public enum CommunicationSection {
        /**
         * Twelve sections. Their declaration order differs from the toggles list, so the toggle
         * mapping goes through that list and not through ordinal(). USER, DOCUMENT and CREATION
         * have no toggle.
         */
        INBOX, INBOX_DIRECTIVES, POSTPONED, INFO, OUTGOING, DRAFTS, TEMPLATES, ARCHIVE, USER, DOCUMENT, SEARCH, CREATION
    }
}
