/*
 * Builds the main window of the desktop client: a fixed-width left menu (logo, mail and
 * announcement buttons with counter badges, the user's avatar, name and role selector, section
 * buttons) beside a dashboard control whose data properties are bound to the model. User actions
 * go to the controller. Changes flow back into badges, dialogs and the dashboard from the model's
 * properties, from static mail notification state and from push-message callbacks of the
 * communication hub. The constructor's steps depend on their order: mail counters first, then
 * controls, then listeners that reference those controls, then push handlers, the reminder timer,
 * the tray and the authentication-failure callbacks. show() then selects the terminal, builds the
 * scene and opens the stage.
 */
package com.selnenia.goodmanagement.app.views;

import com.selnenia.goodmanagement.api.AuthenticationFailedCallback;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.GoodManagementV3Api;
import com.selnenia.goodmanagement.api.longpolling.consumers.CommunicationHubMessageConsumer;
import com.selnenia.goodmanagement.api.longpolling.notifications.MailCount;
import com.selnenia.goodmanagement.api.longpolling.notifications.MailNotification;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.DashboardController;
import com.selnenia.goodmanagement.app.enums.ApplicationSection;
import com.selnenia.goodmanagement.app.models.DashboardModel;
import com.selnenia.goodmanagement.app.settings.ApplicationSettings;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.AlertButton;
import com.selnenia.goodmanagement.controls.AnnouncementListNew;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.dialogs.AboutDialog;
import com.selnenia.goodmanagement.controls.dialogs.AnnouncementDialog;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.dialogs.PaymentDialog;
import com.selnenia.goodmanagement.controls.dialogs.ReleaseNotesDialog;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.IconStyle;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.TrayManager;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * {@link DashboardView} отображает контент основной страницы приложения.
 * Отображает дашборд сотрудника под выбранной ролью.
 * Отображает меню приложения для проваливания в разделы.
 */
public class DashboardView {

    /**
     * Receives every user action from this view; several calls also pass controls (the root, the
     * dashboard, the role combo box, the payment dialog) back to it.
     */
    private final DashboardController controller;
    /**
     * Source of the data shown here; its properties are bound to labels and to the dashboard, and
     * listeners on it open dialogs and reload data.
     */
    private final DashboardModel model;

    /**
     * The window this view owns; show() puts the scene on it, and its close request saves settings
     * before handing the event to the controller.
     */
    private final Stage stage = new Stage();
    /**
     * Every change listener in this view is registered through this manager rather than directly
     * on the property.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Root node, and also the owner passed to every dialog and to the alert button.
     */
    private StackPane view;

    /**
     * Role selector; it stays invisible under a label that shows its text, and it is written to
     * programmatically when the model's terminal changes.
     */
    private MFXComboBox<ApplicationTerminal> cmbTerminals;

    /**
     * Set by buildDashboard and used later by listeners, push handlers and the close request.
     */
    private GMDashboard dashboard;

    /**
     * Created on the first non-blank error message and reused for later ones.
     */
    private AlertButton alertButton;

    /**
     * Replaced by a new timer each time the reminder dialog is answered, so the next reminder
     * starts one full period after that click.
     */
    private Timer reminderTimer;
    private TimerTask reminderTask;
    /**
     * Период напоминания о важных посланиях (20 минут).
     */
    private final long reminderPeriod = 20 * 60 * 1000;

    /**
     * Recreated for each selected announcement; its save action reads the title and body back from
     * this latest instance.
     */
    private AnnouncementDialog announcementDialog;
    /**
     * Built on the first reminder only; later reminders reuse it and show it only if it is hidden.
     */
    private ConfirmationDialog reminderDialog;
    private PaymentDialog paymentDialog;
    private ReleaseNotesDialog releaseNotesDialog;

    /**
     * Created together with the popup on the first click of the announcement button; its items are
     * bound to the model's announcements.
     */
    private AnnouncementListNew announcementList;

    /**
     * Built lazily and then reused, so its list and scroll listeners are attached only once.
     */
    private MFXPopup announcementListPopup;

    /**
     * Блокирует обратную запись выбранного терминала в модель при программном выборе в списке.
     */
    private boolean terminalLocked;

    /**
     * Показывает диалог оплаты в потоке FX и ожидает его открытия.
     */
    private final AuthenticationFailedCallback onAuthenticationFailed = () -> {
        // A count of one, released by the FX-thread runnable once the payment dialog has been
        // shown.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        AtomicReference<Boolean> result = new AtomicReference<>(false);
        // Dialog work is queued to the FX thread; the calling thread then blocks on the latch
        // below until that runnable has run.
        Platform.runLater(() -> {
            showPaymentDialog();
            result.set(true);
            countDownLatch.countDown();
        });
        try {
            // Interruption is only logged, and the callback still returns true.
            countDownLatch.await();
        } catch (InterruptedException e) {
            LogManager.error(e);
        }
        return true;
    };

    public DashboardView(DashboardController controller, DashboardModel model) {
        this.controller = controller;
        this.model = model;
        // Must come first: it fills the static mail counters and picks the selected role that the
        // inbox listeners in initializeEvents read later.
        initApplicationUser();
        initializeView();
        // Builds the dashboard and the role combo box, which initializeEvents and
        // initializeSignalR refer to, so it must run before them.
        buildControls();
        initializeEvents();
        initializeSignalR();
        initializeTimers();
        initializeTray();
        // The same callback is registered with all three clients, so an authentication failure
        // reported by any of them shows the payment dialog.
        GoodManagementApi.registerAuthenticationFailedCallback(onAuthenticationFailed);
        GoodManagementV3Api.registerAuthenticationFailedCallback(onAuthenticationFailed);
        CommunicationHubMessageConsumer.registerAuthenticationFailedCallback(onAuthenticationFailed);
    }

    private void initializeView() {
        view = new StackPane();
        // The stylesheet is resolved next to Main; requireNonNull throws at once if the resource
        // is missing.
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/DashboardView.css")).toExternalForm());
    }

    private void buildControls() {
        HBox content = new HBox();
        VBox menu = buildMenu();
        // This local variable shadows the field; buildDashboard also stores the same instance in
        // the field.
        GMDashboard dashboard = buildDashboard();
        content.getChildren().addAll(menu, dashboard);
        view.getChildren().addAll(content);
    }

    private VBox buildMenu() {
        VBox result = new VBox(10);
        result.setAlignment(Pos.TOP_CENTER);
        // Equal minimum and maximum keep the menu at 350 pixels while the dashboard, set to grow,
        // takes the remaining width.
        result.setMinWidth(350);
        result.setMaxWidth(350);
        result.getStyleClass().add("menu-pane");
        HBox header = buildHeader();
        HBox user = buildMenuUser();
        MFXScrollPane navigation = buildMenuNavigation();
        result.getChildren().addAll(header, user, navigation);
        return result;
    }

    private HBox buildHeader() {
        // The logo and the button row are stacked in one StackPane further down, so the buttons
        // sit at the top right over a centred logo.
        HBox result = new HBox(5); result.setPadding(new Insets(0, 0, 0, 6));
        result.setAlignment(Pos.CENTER_LEFT);
        HBox header = new HBox(5); header.setAlignment(Pos.TOP_RIGHT);
        HBox.setHgrow(header, Priority.ALWAYS);
        Pane freeSpace = new Pane(); HBox.setHgrow(freeSpace, Priority.ALWAYS);
        MaterialIcon mailIcon = new MaterialIcon(IconCode.EMAIL);
        mailIcon.setIconSize(26);
        mailIcon.setFill(Color.WHITE);
        StackPane.setMargin(mailIcon, new Insets(3));
        Label mailCounter = new Label(); mailCounter.getStyleClass().add("counter-label");
        StackPane.setAlignment(mailCounter, Pos.BOTTOM_RIGHT);
        // Recomputed on each change of the inbox counter; as a side effect it switches the tray
        // icon to the default image for 0 and the mail image otherwise. Counts above 9 are capped:
        // 3 shows as 3, 12 shows as 9+.
        mailCounter.textProperty().bind(Bindings.createStringBinding(() -> {
            int count = model.getInboxCounter();
            TrayManager.getInstance().setIconImage(count == 0 ? TrayManager.IconImageType.DEFAULT : TrayManager.IconImageType.MAIL);
            return count > 9 ? "9+" : String.valueOf(count);
        }, model.inboxCounterProperty()));
        // A zero count hides the badge and, through the managed binding, also removes it from
        // layout.
        mailCounter.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getInboxCounter() != 0, model.inboxCounterProperty()));
        mailCounter.managedProperty().bind(mailCounter.visibleProperty());
        StackPane mailContent = new StackPane(mailIcon, mailCounter);
        MFXButton mail = new MFXButton(); mail.setPadding(new Insets(3)); mail.setGraphic(mailContent); mail.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        mail.setOnAction(e -> controller.openSection(ApplicationSection.COMMUNICATION));
        MaterialIcon announcementIcon = new MaterialIcon(IconCode.NOTIFICATIONS);
        announcementIcon.setIconSize(26);
        announcementIcon.setFill(Color.WHITE);
        StackPane.setMargin(announcementIcon, new Insets(3));
        Label announcementCounter = new Label(); announcementCounter.getStyleClass().add("counter-label");
        StackPane.setAlignment(announcementCounter, Pos.BOTTOM_RIGHT);
        // Same capping as the mail badge, but the tray icon is not touched.
        announcementCounter.textProperty().bind(Bindings.createStringBinding(() -> {
            int count = model.getAnnouncementsCounter();
            return count > 9 ? "9+" : String.valueOf(count);
        }, model.announcementsCounterProperty()));
        announcementCounter.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getAnnouncementsCounter() != 0, model.announcementsCounterProperty()));
        announcementCounter.managedProperty().bind(announcementCounter.visibleProperty());
        StackPane announcementContent = new StackPane(announcementIcon, announcementCounter);
        MFXButton announcement = new MFXButton(); announcement.setPadding(new Insets(3)); announcement.setGraphic(announcementContent); announcement.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        announcement.setOnAction(e -> {
            MFXButton source = (MFXButton) e.getSource();
            // The popup is built only on the first click; later clicks just show the existing one
            // anchored at the button.
            if (announcementListPopup == null) {
                announcementListPopup = new MFXPopup();
                announcementListPopup.getStyleClass().add("combo-popup");
                announcementListPopup.setPopupStyleableParent(source.getScene().getRoot());
                announcementListPopup.setAutoHide(true);
                VBox content = new VBox();
                content.setMinWidth(250);
                content.setMaxWidth(250);
                content.getStyleClass().add("gm-popup-pane");
                content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL2));
                announcementList = new AnnouncementListNew();
                announcementList.itemsProperty().bind(model.announcementsProperty());
                // Picking an item hides the popup and lets the controller open that announcement.
                listenerManager.addChangeListener(announcementList.selectedItemProperty(),
                        (ObservableValue<? extends AnnouncementViewModel> obs, AnnouncementViewModel ov, AnnouncementViewModel nv) -> {
                            announcementListPopup.hide();
                            controller.openAnnouncement(nv);
                        });
                MFXScrollPane scrollPane = new MFXScrollPane(announcementList);
                scrollPane.setFitToWidth(true);
                // Height is capped at 500 pixels so a long list scrolls inside the popup.
                scrollPane.setMaxHeight(500);
                // Догрузка объявлений при прокрутке до конца списка.
                listenerManager.addChangeListener(scrollPane.vvalueProperty(), (ObservableValue<? extends Number> obs, Number ov, Number nv) -> {
                    // Only the exact value 1 counts; the listener fires on changes, so staying at
                    // the bottom does not load again, while leaving and returning to it does.
                    if (nv.doubleValue() == 1)
                        controller.loadMoreAnnouncements();
                });
                content.getChildren().addAll(scrollPane);
                announcementListPopup.setContent(content);
            }
            announcementListPopup.show(source);
        });
        header.getChildren().addAll(freeSpace, mail, announcement);
        StackPane.setAlignment(header, Pos.TOP_RIGHT);
        HBox logo = buildLogo();
        StackPane.setMargin(logo, new Insets(30, 0, 0, 0));
        StackPane.setAlignment(logo, Pos.TOP_CENTER);
        StackPane stackPane = new StackPane(logo, header);
        stackPane.setAlignment(Pos.CENTER);
        HBox.setHgrow(stackPane, Priority.ALWAYS);
        result.getChildren().add(stackPane);
        return result;
    }

    private HBox buildLogo() {
        HBox result = new HBox(5); result.setPadding(new Insets(0, 0, 0, 6));
        result.setAlignment(Pos.CENTER);
        ImageView logo = new ImageView();
        logo.setImage(new Image(Objects.requireNonNull(Main.class.getResource("images/logo_no_bg.png")).toExternalForm()));
        logo.setFitWidth(100);
        logo.setFitHeight(100);
        logo.setPreserveRatio(true);
        logo.setSmooth(true);
        VBox name = new VBox(logo);
        name.setAlignment(Pos.CENTER);
        result.getChildren().add(name);
        return result;
    }

    private HBox buildMenuUser() {
        HBox result = new HBox(5);
        result.getStyleClass().add("user-profile");
        result.setAlignment(Pos.CENTER_LEFT);

        // The avatar and name come from the global application user, not from the model.
        ApplicationUser user = ApplicationProperties.getApplicationUser();
        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(50, 50);
        avatar.setMaxSize(50, 50);
        avatar.avatarProperty().bind(user.avatarProperty());
        avatar.setHeader(String.format("%s %s", user.getFirstName(), user.getLastName()));

        VBox information = new VBox(0);
        information.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(information, Priority.ALWAYS);
        Label name = new Label(String.format("%s %s", user.getFirstName(), user.getLastName()));
        name.getStyleClass().add("user-label");
        // Items are the model's user terminals; the initial selection is made before the listener
        // below is attached, so it is not written back to the model.
        cmbTerminals = new MFXComboBox<>(model.getUserTerminals());
        ControlsUtility.makeClickable(cmbTerminals);

        cmbTerminals.setAlignment(Pos.CENTER);
        cmbTerminals.selectItem(model.getSelectedTerminal());
        cmbTerminals.setId("user-terminals");
        // The combo box stays hidden; the label stacked over it displays its text and opens its
        // popup when clicked.
        cmbTerminals.setVisible(false);
        listenerManager.addChangeListener(cmbTerminals.selectedItemProperty(), (ObservableValue<? extends ApplicationTerminal> obs, ApplicationTerminal ov, ApplicationTerminal nv) -> {
            // Null selections are ignored; while terminalLocked is set the change came from the
            // model and is not written back to it.
            if (nv == null) return;
            if (!terminalLocked) model.setSelectedTerminal(nv);
        });
        Label terminalName = new Label();
        terminalName.getStyleClass().add("terminal-label");
        terminalName.textProperty().bind(cmbTerminals.textProperty());
        terminalName.setOnMouseClicked(e -> cmbTerminals.show());
        StackPane terminal = new StackPane(cmbTerminals, terminalName);
        terminal.setAlignment(Pos.CENTER_LEFT);

        information.getChildren().addAll(name, terminal);
        result.getChildren().addAll(avatar, information);
        return result;
    }

    private MFXScrollPane buildMenuNavigation() {
        MFXScrollPane result = new MFXScrollPane();
        result.getStyleClass().add("menu-navigation");
        result.setFitToWidth(true);
        result.setFitToHeight(true);
        VBox.setVgrow(result, Priority.ALWAYS);
        VBox items = new VBox();
        items.setFillWidth(true);

        // Each navigation button only asks the controller to open one section.
        MFXButton schema = buildMenuNavigationButton("СХЕМА", IconCode.SCHEMA, IconStyle.Regular);
        schema.setOnAction(e -> controller.openSection(ApplicationSection.ORGANIZATION_STRUCTURE));
        MFXButton staff = buildMenuNavigationButton("ПЕРСОНАЛ", IconCode.GROUP, IconStyle.Regular);
        staff.setOnAction(e -> controller.openSection(ApplicationSection.STAFF));
        MFXButton statistics = buildMenuNavigationButton("СТАТИСТИКИ", IconCode.AUTO_GRAPH, IconStyle.Regular);
        statistics.setOnAction(e -> controller.openSection(ApplicationSection.STATISTICS));
        MFXButton policy = buildMenuNavigationButton("ПОЛИТИКА", IconCode.POLICY, IconStyle.Regular);
        policy.setOnAction(e -> controller.openSection(ApplicationSection.ORGANIZATIONAL_POLICY));
        MFXButton planning = buildMenuNavigationButton("ПЛАНИРОВАНИЕ", IconCode.TASK, IconStyle.Regular);
        planning.setOnAction(e -> controller.openSection(ApplicationSection.PLANNING));
        MFXButton settings = buildMenuNavigationButton("НАСТРОЙКИ", IconCode.SETTINGS, IconStyle.Regular);
        settings.setOnAction(e -> controller.openSection(ApplicationSection.SETTINGS));
        MFXButton help = buildMenuNavigationButton("ПОМОЩЬ", IconCode.HELP, IconStyle.Regular);
        help.setOnAction(e -> controller.openSection(ApplicationSection.HELP));
        // A growing spacer pushes the exit button to the bottom of the menu.
        Pane freeSpace = new Pane();
        VBox.setVgrow(freeSpace, Priority.ALWAYS);
        MFXButton exit = buildMenuNavigationButton("ВЫХОД", IconCode.LOGOUT, IconStyle.Regular);
        // Exit goes through the controller's dialog, owned by the root node.
        exit.setOnAction(e -> controller.showExitDialog(view));

        items.getChildren().addAll(schema, staff, statistics, policy, planning, settings, help, freeSpace, exit);
        result.setContent(items);
        return result;
    }

    /**
     * Shared look for menu buttons: full width, left aligned, a white 26-pixel icon left of the
     * text with a 19-pixel gap.
     */
    private MFXButton buildMenuNavigationButton(String header, IconCode iconCode, IconStyle style) {
        MFXButton result = new MFXButton(header);
        result.getStyleClass().add("menu-navigation-button");
        result.setAlignment(Pos.CENTER_LEFT);
        result.setMaxWidth(Double.MAX_VALUE);
        MaterialIcon icon = new MaterialIcon(iconCode);
        icon.setIconStyle(style);
        icon.setIconSize(26);
        icon.setFill(Color.WHITE);
        result.setGraphic(icon);
        result.setGraphicTextGap(19);
        result.setContentDisplay(ContentDisplay.LEFT);
        return result;
    }

    private GMDashboard buildDashboard() {
        // Layout is restored from the saved dashboard settings; the close request stores it back
        // through updateConfig.
        dashboard = new GMDashboard(ApplicationSettings.getInstance().getDashboard());
        HBox.setHgrow(dashboard, Priority.ALWAYS);
        return dashboard;
    }

    private void initializeEvents() {
        // showError skips null and blank messages, so clearing the model's message shows nothing.
        listenerManager.addChangeListener(model.exceptionMessageProperty(), (ObservableValue<? extends String> obs, String ov, String nv) -> showError(nv));
        listenerManager.addChangeListener(model.selectedAnnouncementProperty(), (ObservableValue<? extends AnnouncementViewModel> obs, AnnouncementViewModel ov, AnnouncementViewModel nv) -> showAnnouncement(nv));
        // Keeps the static selected mail role in step with the terminal: the counter whose role id
        // equals the terminal id is selected, and with no match the previous selection stays.
        listenerManager.addChangeListener(model.selectedTerminalProperty(), (ObservableValue<? extends ApplicationTerminal> obs, ApplicationTerminal ov, ApplicationTerminal nv) -> {
            if (nv == null) return;
            MailNotification.getMail().stream().filter(x -> x.getRoleId() == nv.getId()).findFirst()
                    .ifPresent(MailNotification::setSelectedRole);
        });
        // Dashboard layout and the last terminal id are written first, whatever the controller
        // then does with the close event.
        stage.setOnCloseRequest(e -> {
            ApplicationSettings.getInstance().setDashboard(dashboard.updateConfig());
            ApplicationSettings.getInstance().setLastTerminalId(model.getSelectedTerminal().getId());
            controller.attemptToCloseApplication(e, stage);
        });
        // Both mail listeners copy the selected role's inbox count into the model, which drives
        // the badge and the tray icon bound in buildHeader.
        listenerManager.addChangeListener(MailNotification.mailUpdateTimeProperty(), (ObservableValue<? extends LocalDateTime> obs, LocalDateTime ov, LocalDateTime nv) -> {
            model.inboxCounterProperty().set(MailNotification.getSelectedRole().getInboxCount());
        });
        listenerManager.addChangeListener(MailNotification.selectedRoleProperty(), (ObservableValue<? extends MailCount> obs, MailCount ov, MailCount nv) -> {
            model.inboxCounterProperty().set(MailNotification.getSelectedRole().getInboxCount());
        });
        // One-way bindings: the dashboard displays these model values and reports user actions
        // through the handlers below.
        dashboard.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        dashboard.statisticsProperty().bind(model.statisticsProperty());
        dashboard.contactsProperty().bind(model.contactsProperty());
        dashboard.workingFolderProperty().bind(model.workingFolderProperty());
        dashboard.objectivesProperty().bind(model.objectivesProperty());
        dashboard.subordinatesProperty().bind(model.subordinatesProperty());
        // Created and repeated objectives use the same controller call, which also receives the
        // dashboard.
        dashboard.setOnObjectiveCreated(e -> controller.createObjective(e.getGoal(), e.getDeadline(), dashboard));
        dashboard.setOnObjectiveEdited(e -> controller.editObjective(e.getObjective(), e.getGoal(), e.getDeadline()));
        dashboard.setOnObjectiveFinished(e -> controller.finishObjective(e.getObjective()));
        dashboard.setOnObjectiveRepeated(e -> controller.createObjective(e.getGoal(), e.getDeadline(), dashboard));
        dashboard.setOnReportCreated(e -> controller.createReport(e.getObjective()));
        dashboard.setOnReportView(e -> controller.viewReport(e.getObjective()));
        dashboard.setOnProgramOpened(e -> controller.openProgram(e.getObjective()));
        dashboard.setOnStatisticOpened(e -> controller.openStatistic(e.getStatistic()));
        dashboard.setOnStatisticWeekOpened(e -> controller.openStatisticWeek(e.getStatistic()));
        dashboard.setOnUserOpened(e -> controller.openUserCommunication(e.getUser()));
        dashboard.setOnPolicyOpened(e -> controller.openPolicy(e.getDirective()));
        dashboard.setOnDashboardWidgetMoved(controller::widgetMoved);
        dashboard.setOnPlanningDateRangeChanged(controller::planningDateRangeChanged);
        dashboard.setOnSubordinateOrderCreated(controller::createOrderForSubordinate);
        dashboard.setOnShowSubordinateObjectives(controller::showSubordinateObjectives);
        dashboard.setOnWeekChanged(controller::changeStatisticWeek);
        // Registered after the mail-role listener; on a model change it moves the combo box
        // selection with terminalLocked set, so the combo listener does not write the same value
        // back, then reloads data through initialize(true).
        listenerManager.addChangeListener(model.selectedTerminalProperty(), (ObservableValue<? extends ApplicationTerminal> obs, ApplicationTerminal ov, ApplicationTerminal nv) -> {
            if (cmbTerminals.getSelectedItem() != nv) {
                terminalLocked = true;
                cmbTerminals.getSelectionModel().selectItem(nv);
                terminalLocked = false;
            }
            controller.initialize(true);
        });
    }

    private void initializeSignalR() {
        // The consumer's listeners are started first, then each push event is routed to a
        // controller method.
        CommunicationHubMessageConsumer.getInstance().initializeListeners().run();
        CommunicationHubMessageConsumer.getInstance().setOnMailUpdated(controller::updateMailCounters);
        CommunicationHubMessageConsumer.getInstance().setOnAnnouncementReceived(controller::updateAnnouncement);
        CommunicationHubMessageConsumer.getInstance().setOnObjectiveUpdated(controller::updateObjective);
        CommunicationHubMessageConsumer.getInstance().setOnMessageReceived(controller::showMessageNotification);
        CommunicationHubMessageConsumer.getInstance().setOnStatisticUpdated(controller::updateStatistic);
        // Single, weekly and daily statistic changes all go to the same handler.
        CommunicationHubMessageConsumer.getInstance().setOnStatisticsWeeklyChanged(controller::updateStatistic);
        CommunicationHubMessageConsumer.getInstance().setOnStatisticsDailyChanged(controller::updateStatistic);
        CommunicationHubMessageConsumer.getInstance().setOnOrganizationUpdated(controller::updateOrganization);
        // These two handlers also pass the control that the controller updates.
        CommunicationHubMessageConsumer.getInstance().setOnUserUpdated(e -> controller.updateUser(e, cmbTerminals));
        CommunicationHubMessageConsumer.getInstance().setOnOrgpolicyRead(e -> controller.updatePolicy(e, dashboard));
    }

    private void initializeTimers() {
        // Runs on the timer's background thread; showReminder queues the actual display to the FX
        // thread.
        reminderTask = new TimerTask() {
            @Override
            public void run() {
                // This first task checks the number of important messages of the selected role.
                // Tasks rescheduled from the reminder dialog check the same count.
                if (MailNotification.selectedRoleProperty().get().getInboxImportantCount() > 0)
                    showReminder();
            }
        };

        reminderTimer = new Timer("INBOX_REMINDER");
        // First check after one period, then once every period: 20 × 60 × 1000 = 1,200,000 ms.
        reminderTimer.schedule(reminderTask, reminderPeriod, reminderPeriod);
    }

    private void initializeTray() {
        // The tray icon is set up here; the mail badge binding later switches its image.
        TrayManager.getInstance().initialize();
        TrayManager.getInstance().setOnAboutClick(this::showAboutDialog);
    }

    private void showError(String message) {
        if (message == null || message.isBlank()) return;
        if (alertButton == null)
            alertButton = new AlertButton(view);
        // Display is queued to the FX thread.
        Platform.runLater(() -> alertButton.show(message));
    }

    private void showAnnouncement(AnnouncementViewModel announcement) {
        if (announcement == null) return;
        // Each selection creates a new dialog for the current terminal.
        announcementDialog = new AnnouncementDialog(view, announcement, model.getSelectedTerminal());
        // The save action reads the model's selected announcement at click time, not the one the
        // dialog was built with.
        announcementDialog.setAction(e -> controller.editAnnouncement(model.getSelectedAnnouncement(), announcementDialog.getTitle(), announcementDialog.getBody()));
        announcementDialog.show();
    }

    private void showPaymentDialog() {
        paymentDialog = new PaymentDialog(view);
        // The dialog's only action is exiting through the controller.
        paymentDialog.setAction(e -> controller.exit(paymentDialog));
        paymentDialog.show();
    }

    private void showAboutDialog() {
        // Creation and display are queued to the FX thread, since this runs from the tray's About
        // handler.
        Platform.runLater(() -> {
            AboutDialog dialog = new AboutDialog(view);
            dialog.show();
        });
    }

    /**
     * Показывает окно обновлений, если оно ещё не показывалось; дата хранится как число вида yyyyMMdd.
     */
    private void showReleaseNotesDialog() {
        Integer lastNotification = ApplicationSettings.getInstance().getLastNotificationDate();
        // The dialog appears when no date is stored or the stored number is below the threshold;
        // storing today's date right away makes later starts skip it.
        if (lastNotification == null || lastNotification < 20230811) {
            // Builds yyyyMMdd as one number: month 3 adds 300 and day 7 adds 7, so the digits line
            // up as year, two-digit month, two-digit day.
            ApplicationSettings.getInstance().setLastNotificationDate((LocalDate.now().getYear() * 10000) + (LocalDate.now().getMonthValue() * 100) + LocalDate.now().getDayOfMonth());
            releaseNotesDialog = new ReleaseNotesDialog(view);
            releaseNotesDialog.show();
        }
    }

    private void showReminder() {
        // The first call builds the dialog and its two actions; later calls reuse it.
        if (reminderDialog == null) {
            reminderDialog = new ConfirmationDialog(view);
            reminderDialog.setHeader("Внимание!");
            reminderDialog.setDescription("""
                    У Вас есть послания, на которые необходимо срочно ответить!

                    Неотвеченные послания могут создать трудности в Вашей работе и работе других сотрудников.""");
            reminderDialog.setCancellationText("НАПОМНИТЬ ЧЕРЕЗ 20 МИНУТ");
            reminderDialog.setConfirmationText("ОТВЕТИТЬ");
            // Confirm opens the mail section, then, like postpone, restarts the timer so the next
            // check comes one full period after the click.
            reminderDialog.setAction(e -> {
                controller.openSection(ApplicationSection.COMMUNICATION);
                reminderDialog.close();
                // A cancelled java.util.Timer cannot be scheduled again, and a TimerTask cannot be
                // scheduled twice, so both are created anew.
                reminderTimer.cancel();
                reminderTimer = new Timer();
                reminderTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (MailNotification.selectedRoleProperty().get().getInboxImportantCount() > 0)
                            showReminder();
                    }
                };
                reminderTimer.schedule(reminderTask, reminderPeriod, reminderPeriod);
            });
            // Postpone performs the same restart without opening the mail section.
            reminderDialog.setCancelAction(e -> {
                reminderDialog.close();
                reminderTimer.cancel();
                reminderTimer = new Timer();
                reminderTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (MailNotification.selectedRoleProperty().get().getInboxImportantCount() > 0)
                            showReminder();
                    }
                };
                reminderTimer.schedule(reminderTask, reminderPeriod, reminderPeriod);
            });
        }
        // Timer runs call this every period; showing only when hidden keeps an open dialog from
        // being shown again.
        Platform.runLater(() -> {
            if (!reminderDialog.isVisible()) reminderDialog.show();
        });
    }

    /**
     * Создаёт счётчики почты для каждой роли пользователя и выбирает счётчик текущей роли.
     */
    private void initApplicationUser() {
        List<MailCount> mailCount = new ArrayList<>();
        // One empty counter per user terminal, keyed by that terminal's id.
        for (ApplicationTerminal userRole : model.getUserTerminals()) {
            MailCount temp = new MailCount();
            temp.setRoleId(userRole.getId());
            mailCount.add(temp);
        }
        MailNotification.setMail(mailCount);
        // Selects the counter for the model's current terminal; with no match the selected role
        // becomes null.
        MailNotification.setSelectedRole(mailCount.stream().filter(x -> x.getRoleId() == model.getSelectedTerminal().getId()).findFirst().orElse(null));
    }

    public StackPane asParent() {
        // The same root serves as scene root and as owner for dialogs.
        return view;
    }

    public void show(ApplicationTerminal selectedTerminal) {
        // A new value fires the selectedTerminal listeners: the mail role follows, the combo box
        // is synced and the controller loads data; an equal value fires nothing.
        model.selectedTerminalProperty().setValue(selectedTerminal);
        // The initial 1100×600 size applies only until the window is maximized.
        Scene scene = new Scene(asParent(), 1100, 600);
        scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
        stage.setScene(scene);
        stage.setMaximized(true);
        stage.setTitle("Good Management");
        stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
        // Runs whenever the window is shown: the controller loads with the flag false, then the
        // release-notes check runs.
        stage.addEventHandler(WindowEvent.WINDOW_SHOWN, window -> {
            controller.initialize(false);
            showReleaseNotesDialog();
        });
        stage.show();
    }
}
