/*
 * Builds and runs the main window: a left menu column (avatar, terminal picker, mail and
 * announcement buttons with counters, permission-gated section buttons) beside a GMWorkspace that
 * fills the rest. The constructor wires everything in a fixed order, then registers one
 * authentication-failure callback with three API clients. Data flows from DashboardModel
 * properties into bound controls and the workspace, while user actions and hub events go to
 * DashboardController. The selected terminal is the shared pivot: changing it re-selects the mail
 * role, re-evaluates menu permissions, syncs the combo box and reinitialises the controller. show
 * puts the view on its Stage.
 */
package com.selnenia.goodmanagement.app.views;

import com.selnenia.goodmanagement.api.AuthenticationFailedCallback;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.GoodManagementV3Api;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.Permission;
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
import com.selnenia.goodmanagement.classes.tools.PermissionChecker;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.AlertButton;
import com.selnenia.goodmanagement.controls.AnnouncementListNew;
import com.selnenia.goodmanagement.controls.GMWorkspace;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.Tooltip;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Owns its own Stage and the listeners it registers, which are held through a WeakListenerManager
 * rather than added to the properties directly.
 */
public class DashboardView {

    private final DashboardController controller;
    private final DashboardModel model;
    private final Stage stage;
    private final WeakListenerManager listenerManager;
    private StackPane view;
    private MFXComboBox<ApplicationTerminal> cmbTerminals;
    private GMWorkspace workspace;
    private AlertButton alertButton;
    /**
     * Replaced, not reused, each time the reminder dialog is answered, so these two fields always
     * refer to the timer and task currently scheduled.
     */
    private Timer reminderTimer;
    private TimerTask reminderTask;
    /**
     * Milliseconds, used both as the first delay and as the repeat interval of every reminder
     * timer.
     */
    private final long reminderPeriod = 20 * 60 * 1000;
    private AnnouncementDialog announcementDialog;
    private ConfirmationDialog reminderDialog;
    private PaymentDialog paymentDialog;
    private ReleaseNotesDialog releaseNotesDialog;
    private AnnouncementListNew announcementList;
    private MFXPopup announcementListPopup;
    /**
     * Set only while the view itself pushes a model change into cmbTerminals, so the combo box
     * listener does not write that same value back into the model.
     */
    private boolean terminalLocked;

    public DashboardView(DashboardController controller, DashboardModel model) {
        this.stage = new Stage();
        this.listenerManager = new WeakListenerManager();
        this.controller = controller;
        this.model = model;

        // Must come first: it fills MailNotification with one entry per terminal and picks the
        // selected role, which the mail counter, the terminal listener and the reminder timer all
        // read.
        initApplicationUser();
        initializeView();
        // Builds cmbTerminals and workspace, which initializeEvents and initializeSignalR then
        // bind to and pass to the controller, so it has to run before both.
        buildControls();
        initializeEvents();
        initializeSignalR();
        initializeTimers();
        initializeTray();

        // The same callback instance goes to all three clients, so an authentication failure from
        // any of them shows the payment dialog.
        GoodManagementApi.registerAuthenticationFailedCallback(onAuthenticationFailed);
        GoodManagementV3Api.registerAuthenticationFailedCallback(onAuthenticationFailed);
        CommunicationHubMessageConsumer.registerAuthenticationFailedCallback(onAuthenticationFailed);
    }

    private void initializeView() {
        view = new StackPane();
        // requireNonNull turns a missing stylesheet resource into an immediate
        // NullPointerException here instead of a later failure inside JavaFX.
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/DashboardView.css")).toExternalForm());
    }

    private void buildControls() {
        HBox content = new HBox();

        VBox menu = buildMenu();
        // The workspace is rebuilt from the layout saved in ApplicationSettings; exit and window
        // close write workspace.updateConfig() back there.
        workspace = new GMWorkspace(ApplicationSettings.getInstance().getWorkspace());
        // Only the workspace grows horizontally, so the menu keeps its preferred width and all
        // extra window width goes to the workspace.
        HBox.setHgrow(workspace, Priority.ALWAYS);

        content.getChildren().addAll(menu, workspace);

        view.getChildren().addAll(content);
    }

    private VBox buildMenu() {
        VBox result = new VBox();
        result.getStyleClass().add("menu-pane");

        VBox header = buildHeaderNew();
        MFXScrollPane navigation = buildMenuNavigation();
        result.getChildren().addAll(header, navigation);
        // The shadow sits on the whole menu column, setting it visually above the workspace next
        // to it.
        result.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL2));

        return result;
    }

    private VBox buildHeaderNew() {
        VBox result = new VBox(0);
        result.setPadding(new Insets(25, 0, 0, 0));
        result.setAlignment(Pos.TOP_CENTER);

        ApplicationUser user = ApplicationProperties.getApplicationUser();

        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(40, 40);
        avatar.setMaxSize(40, 40);
        // Bound rather than copied, so an avatar change on the application user updates the header
        // without rebuilding it.
        avatar.avatarProperty().bind(user.avatarProperty());
        avatar.setHeader(String.format("%s %s", user.getFirstName(), user.getLastName()));
        VBox avatarBox = new VBox();
        avatarBox.setAlignment(Pos.CENTER);
        avatarBox.getStyleClass().add("avatar-box");
        avatarBox.getChildren().add(avatar);

        result.getChildren().addAll(avatarBox, buildMenuUser(), buildMailButton(), buildAnnouncementButton());

        return result;
    }

    private MFXButton buildMailButton() {
        MaterialIcon mailIcon = new MaterialIcon(IconCode.EMAIL);
        mailIcon.setIconSize(26);
        mailIcon.setFill(Color.WHITE);
        StackPane.setMargin(mailIcon, new Insets(3));

        Label mailCounter = new Label();
        mailCounter.getStyleClass().add("counter-label");
        StackPane.setAlignment(mailCounter, Pos.BOTTOM_RIGHT);
        // The binding recomputes on every change of the model's inbox counter; besides producing
        // the text it also switches the tray icon, so the tray reflects unread mail even when the
        // window is not focused.
        mailCounter.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    var count = model.getInboxCounter();
                    TrayManager.getInstance().setIconImage(count == 0
                            ? TrayManager.IconImageType.DEFAULT
                            : TrayManager.IconImageType.MAIL);
                    // Caps the badge width: a count of 12 shows "9+", 3 shows "3"; a count of 0
                    // produces "0" but the badge is hidden by the visibility binding below.
                    return count > 9 ? "9+" : String.valueOf(count);
                },
                model.inboxCounterProperty()
        ));
        mailCounter.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> model.getInboxCounter() != 0,
                model.inboxCounterProperty()
        ));
        // Tying managed to visible removes the hidden badge from layout, so the icon is laid out
        // alone when there is no mail.
        mailCounter.managedProperty().bind(mailCounter.visibleProperty());

        StackPane mailContent = new StackPane(mailIcon, mailCounter);

        MFXButton mail = new MFXButton();
        mail.setPadding(new Insets(3));
        mail.setGraphic(mailContent);
        mail.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        mail.setOnAction(e -> controller.openSection(ApplicationSection.COMMUNICATION));
        mail.setMinHeight(50);
        VBox.setMargin(mail, new Insets(17, 0, 0, 0));

        return mail;
    }

    private MFXButton buildAnnouncementButton() {
        MaterialIcon announcementIcon = new MaterialIcon(IconCode.NOTIFICATIONS);
        announcementIcon.setIconSize(26);
        announcementIcon.setFill(Color.WHITE);
        StackPane.setMargin(announcementIcon, new Insets(3));

        Label announcementCounter = new Label();
        announcementCounter.getStyleClass().add("counter-label");
        StackPane.setAlignment(announcementCounter, Pos.BOTTOM_RIGHT);
        // Same capping as the mail badge (15 becomes "9+"), but without any tray side effect.
        announcementCounter.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    var count = model.getAnnouncementsCounter();
                    return count > 9 ? "9+" : String.valueOf(count);
                },
                model.announcementsCounterProperty()
        ));
        announcementCounter.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> model.getAnnouncementsCounter() != 0,
                model.announcementsCounterProperty()
        ));
        announcementCounter.managedProperty().bind(announcementCounter.visibleProperty());

        StackPane announcementContent = new StackPane(announcementIcon, announcementCounter);

        MFXButton announcement = new MFXButton();
        announcement.setPadding(new Insets(3));
        announcement.setMinHeight(50);
        announcement.setGraphic(announcementContent);
        announcement.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        announcement.setOnAction(e -> {
            var source = (MFXButton) e.getSource();

            // The popup is created lazily on the first click
            if (announcementListPopup == null) {
                announcementListPopup = new MFXPopup();
                announcementListPopup.getStyleClass().add("combo-popup");
                // Giving the popup the scene root as its styleable parent lets it pick up the
                // window's stylesheets, which is what the "combo-popup" and "gm-popup-pane"
                // classes rely on.
                announcementListPopup.setPopupStyleableParent(source.getScene().getRoot());
                announcementListPopup.setAutoHide(true);

                VBox content = new VBox();
                content.setMinWidth(250);
                content.setMaxWidth(250);
                content.getStyleClass().add("gm-popup-pane");
                content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL2));

                announcementList = new AnnouncementListNew();
                // The list follows the model's announcements, so pages appended by
                // loadMoreAnnouncements appear without touching the popup.
                announcementList.itemsProperty().bind(model.announcementsProperty());
                // Picking an item closes the popup before asking the controller to open it, so the
                // announcement dialog is not shown underneath the popup.
                listenerManager.addChangeListener(announcementList.selectedItemProperty(), (obs, ov, nv) -> {
                    announcementListPopup.hide();
                    controller.openAnnouncement(nv);
                });

                MFXScrollPane scrollPane = new MFXScrollPane(announcementList);
                scrollPane.setFitToWidth(true);
                scrollPane.setMaxHeight(500);
                // Load the next page once the list is scrolled to the bottom
                listenerManager.addChangeListener(scrollPane.vvalueProperty(), (obs, ov, nv) -> {
                    // Fires only on the change that reaches exactly 1.0, the bottom of the scroll
                    // range; staying at the bottom does not request more, the list has to move
                    // away and back.
                    if (nv.doubleValue() == 1.0) {
                        controller.loadMoreAnnouncements();
                    }
                });
                content.getChildren().addAll(scrollPane);
                announcementListPopup.setContent(content);
            }
            // Later clicks reuse the popup built on the first click and just show it again
            // anchored to the button.
            announcementListPopup.show(source);
        });

        return announcement;
    }

    /**
     * Produces a right-aligned row whose only child is a growing empty pane inside a StackPane,
     * all three of which stretch horizontally to take the full width.
     */
    private HBox buildHeader() {
        HBox result = new HBox(5);
        result.setPadding(new Insets(0, 0, 0, 6));
        result.setAlignment(Pos.CENTER_LEFT);

        HBox header = new HBox(5);
        header.setAlignment(Pos.TOP_RIGHT);
        HBox.setHgrow(header, Priority.ALWAYS);

        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        header.getChildren().addAll(freeSpace);

        StackPane.setAlignment(header, Pos.TOP_RIGHT);
        StackPane stackPane = new StackPane(header);
        stackPane.setAlignment(Pos.CENTER);
        HBox.setHgrow(stackPane, Priority.ALWAYS);

        result.getChildren().add(stackPane);

        return result;
    }

    private HBox buildMenuUser() {
        HBox result = new HBox(5);
        result.getStyleClass().add("user-profile");
        result.setAlignment(Pos.CENTER_LEFT);

        VBox information = new VBox(0);
        information.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(information, Priority.ALWAYS);

        // The combo box is invisible and only acts as the selection store and dropdown; the
        // visible part is the label below, whose click opens it.
        cmbTerminals = new MFXComboBox<>(model.getUserTerminals());
        ControlsUtility.makeClickable(cmbTerminals);
        cmbTerminals.setAlignment(Pos.CENTER);
        // Pre-selects the model's current terminal; because the listener is added after this, the
        // initial selection does not write back into the model.
        cmbTerminals.selectItem(model.getSelectedTerminal());
        cmbTerminals.setId("user-terminals");
        cmbTerminals.setVisible(false);
        listenerManager.addChangeListener(cmbTerminals.selectedItemProperty(), (obs, ov, nv) -> {
            // A null selection is ignored, and so is any selection made while terminalLocked is
            // set, which is how model-driven updates avoid a round trip.
            if (nv == null || terminalLocked) {
                return;
            }

            model.setSelectedTerminal(nv);
        });

        Label terminalName = new Label();
        terminalName.getStyleClass().add("terminal-label");
        // The label shows whatever text the hidden combo box displays for the selected terminal.
        terminalName.textProperty().bind(cmbTerminals.textProperty());
        terminalName.setOnMouseClicked(e -> cmbTerminals.show());

        StackPane terminal = new StackPane(cmbTerminals, terminalName);
        terminal.setAlignment(Pos.CENTER_LEFT);

        information.getChildren().addAll(terminal);
        result.getChildren().addAll(information);

        return result;
    }

    private MFXScrollPane buildMenuNavigation() {
        MFXScrollPane result = new MFXScrollPane();
        result.getStyleClass().add("menu-navigation");
        result.setFitToWidth(true);
        result.setFitToHeight(true);
        VBox.setVgrow(result, Priority.ALWAYS);
        VBox.setMargin(result, new Insets(0, 0, 0, 0));

        VBox items = new VBox(0);
        items.setAlignment(Pos.TOP_CENTER);
        items.setFillWidth(true);

        MFXButton schema = buildMenuNavigationButton(IconCode.SCHEMA, IconStyle.Regular, "Схема организации");
        schema.setOnAction(e -> controller.openSection(ApplicationSection.ORGANIZATION_STRUCTURE));

        // Recomputed whenever the selected terminal changes, so switching terminals enables or
        // disables the button for that terminal's permissions; the binding is true, meaning
        // disabled, when the check fails.
        BooleanBinding staffBinding = Bindings.createBooleanBinding(
                () -> !PermissionChecker.checkPermission(model, Permission.ManageStaff, HierarchyAccess.None),
                model.selectedTerminalProperty()
        );
        MFXButton staff = buildMenuNavigationButton(IconCode.GROUP, IconStyle.Regular, "Персонал", staffBinding);
        staff.setOnAction(e -> controller.openSection(ApplicationSection.STAFF));

        BooleanBinding statisticsBinding = Bindings.createBooleanBinding(
                () -> !PermissionChecker.checkPermission(model, Permission.ViewStatistics, HierarchyAccess.None),
                model.selectedTerminalProperty()
        );
        MFXButton statistics = buildMenuNavigationButton(IconCode.AUTO_GRAPH, IconStyle.Regular, "Статистики", statisticsBinding);
        statistics.setOnAction(e -> controller.openSection(ApplicationSection.STATISTICS));

        MFXButton policy = buildMenuNavigationButton(IconCode.POLICY, IconStyle.Regular, "Политика");
        policy.setOnAction(e -> controller.openSection(ApplicationSection.ORGANIZATIONAL_POLICY));

        // Planning and settings use the checkPermission overload with a boolean flag instead of a
        // HierarchyAccess value.
        BooleanBinding planningBinding = Bindings.createBooleanBinding(
                () -> !PermissionChecker.checkPermission(model, Permission.ViewPlanning, true),
                model.selectedTerminalProperty()
        );
        MFXButton planning = buildMenuNavigationButton(IconCode.TASK, IconStyle.Regular, "Планирование", planningBinding);
        planning.setOnAction(e -> controller.openSection(ApplicationSection.PLANNING));

        BooleanBinding settingsBinding = Bindings.createBooleanBinding(
                () -> !PermissionChecker.checkPermission(model, Permission.Settings, true),
                model.selectedTerminalProperty()
        );
        MFXButton settings = buildMenuNavigationButton(IconCode.SETTINGS, IconStyle.Regular, "Настройки", settingsBinding);
        settings.setOnAction(e -> controller.openSection(ApplicationSection.SETTINGS));

        MFXButton help = buildMenuNavigationButton(IconCode.HELP, IconStyle.Regular, "Помощь");
        help.setOnAction(e -> controller.openSection(ApplicationSection.HELP));

        // This growing empty pane pushes the exit button to the bottom of the column, below all
        // section buttons.
        Pane freeSpace = new Pane();
        VBox.setVgrow(freeSpace, Priority.ALWAYS);

        MFXButton exit = buildMenuNavigationButton(IconCode.LOGOUT, IconStyle.Regular, "Выход");
        // Saves the workspace layout and the last terminal id before the exit dialog, the same two
        // steps as the window close handler, so they are saved even if the user then leaves; this
        // requires a selected terminal.
        exit.setOnAction(e -> {
            ApplicationSettings.getInstance().setWorkspace(workspace.updateConfig());
            ApplicationSettings.getInstance().setLastTerminalId(model.getSelectedTerminal().getId());
            controller.showExitDialog(view);
        });

        items.getChildren().addAll(schema, staff, statistics, policy, planning, settings, help, freeSpace, exit);
        result.setContent(items);

        return result;
    }

    /**
     * Overload for buttons that are always enabled: passing a null binding leaves disableProperty
     * unbound.
     */
    private MFXButton buildMenuNavigationButton(IconCode iconCode, IconStyle style, String tooltip) {
        return buildMenuNavigationButton(iconCode, style, tooltip, null);
    }

    private MFXButton buildMenuNavigationButton(IconCode iconCode, IconStyle style, String tooltip, BooleanBinding binding) {
        MFXButton result = new MFXButton();
        result.getStyleClass().add("menu-navigation-button");

        MaterialIcon icon = new MaterialIcon(iconCode);
        icon.setIconStyle(style);
        icon.setIconSize(26.0);
        icon.setFill(Color.WHITE);

        result.setGraphic(icon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // The button shows only the icon, so the tooltip is the only place its section name
        // appears.
        result.setTooltip(new Tooltip(tooltip));

        if (binding != null) {
            // Binding the disable property makes the button's enabled state read-only from
            // outside; it can only change through the binding's dependencies.
            result.disableProperty().bind(binding);
        }

        return result;
    }

    private void initializeEvents() {
        listenerManager.addChangeListener(model.exceptionMessageProperty(), (obs, ov, nv) -> showError(nv));
        listenerManager.addChangeListener(model.selectedAnnouncementProperty(), (obs, ov, nv) -> showAnnouncement(nv));
        // Maps the chosen terminal to the MailCount whose role id matches; setting it as selected
        // role fires the listener below, which refreshes the inbox counter, the badge and the tray
        // icon in turn.
        listenerManager.addChangeListener(model.selectedTerminalProperty(), (obs, ov, nv) -> {
            if (nv == null) {
                return;
            }

            MailNotification.getMail().stream()
                    .filter(x -> x.getRoleId() == nv.getId())
                    .findFirst()
                    .ifPresent(MailNotification::setSelectedRole);
        });

        // The close request goes through the controller with the event, so the controller can
        // consume it and keep the window open; settings are written first either way.
        stage.setOnCloseRequest(e -> {
            ApplicationSettings.getInstance().setWorkspace(workspace.updateConfig());
            ApplicationSettings.getInstance().setLastTerminalId(model.getSelectedTerminal().getId());
            controller.attemptToCloseApplication(e, stage);
        });

        // Each mail update refreshes the counter from the selected role only, so counts for other
        // terminals do not affect the badge.
        listenerManager.addChangeListener(MailNotification.mailUpdateTimeProperty(), (obs, ov, nv) -> {
            model.inboxCounterProperty().set(MailNotification.getSelectedRole().getInboxCount());
        });
        listenerManager.addChangeListener(MailNotification.selectedRoleProperty(), (obs, ov, nv) -> {
            model.inboxCounterProperty().set(MailNotification.getSelectedRole().getInboxCount());
        });

        // Every workspace property is bound one way to the model, so the workspace only reads
        // model state and reports changes through the handlers set below.
        workspace.userProperty().bind(model.userProperty());
        workspace.userTerminalsProperty().bind(model.userTerminalsProperty());
        workspace.availableRecipientsProperty().bind(model.availableRecipientsProperty());
        workspace.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        workspace.selectedOrganizationProperty().bind(model.selectedOrganizationProperty());
        workspace.statisticsProperty().bind(model.statisticsProperty());
        workspace.contactsProperty().bind(model.contactsProperty());
        workspace.userContactsProperty().bind(model.userContactsProperty());
        workspace.workingFolderProperty().bind(model.workingFolderProperty());
        workspace.objectivesProperty().bind(model.objectivesProperty());
        workspace.subordinatesProperty().bind(model.subordinatesProperty());
        workspace.goalsProperty().bind(model.goalsProperty());
        workspace.directivesProperty().bind(model.directivesProperty());
        workspace.strategyProperty().bind(model.strategyProperty());
        workspace.settingsProperty().bind(model.organizationSettingsProperty());
        workspace.setOnObjectiveCreated(e -> controller.createObjective(e.getGoal(), e.getDeadline(), e.getDashboard()));
        workspace.setOnObjectiveEdited(e -> controller.editObjective(e.getObjective(), e.getGoal(), e.getDeadline()));
        workspace.setOnObjectiveFinished(e -> controller.finishObjective(e.getObjective()));
        // Repeating an objective is handled as a new creation with the event's goal, deadline and
        // dashboard.
        workspace.setOnObjectiveRepeated(e -> controller.createObjective(e.getGoal(), e.getDeadline(), e.getDashboard()));
        workspace.setOnReportCreated(e -> controller.createReport(e.getObjective()));
        workspace.setOnReportView(e -> controller.viewReport(e.getObjective()));
        workspace.setOnProgramOpened(e -> controller.openProgram(e.getObjective()));
        workspace.setOnStatisticOpened(e -> controller.openStatistic(e.getStatistic()));
        workspace.setOnStatisticWeekOpened(e -> controller.openStatisticWeek(e.getStatistic()));
        workspace.setOnUserOpened(e -> controller.openUserCommunication(e.getUser()));
        workspace.setOnPolicyOpened(e -> controller.openPolicy(e.getDirective()));
        workspace.setOnDashboardWidgetMoved(controller::widgetMoved);
        workspace.setOnPlanningDateRangeChanged(controller::planningDateRangeChanged);
        workspace.setOnSubordinateOrderCreated(controller::createOrderForSubordinate);
        workspace.setOnShowSubordinateObjectives(controller::showSubordinateObjectives);
        workspace.setOnWeekChanged(controller::changeStatisticWeek);
        workspace.setOnPolicyDirectiveLoad(controller::updateSelectedDirective);
        workspace.setOnSearchContacts(controller::searchUserContacts);
        workspace.setOnWorkingPlanItemsUpdated(controller::updateAssistantObjectives);
        workspace.setOnOrdersItemsUpdated(controller::updateAssistantOrders);
        workspace.setOnWorkingPlanOpenObjective(controller::openAssistantObjective);
        workspace.setOnWorkingPlanSendOrder(controller::sendWorkingPlanOrder);
        workspace.setOnWorkingPlanSendPersonal(controller::sendWorkingPlanPersonal);
        workspace.setOnCommunicationUpdateUser(controller::updateCommunicationUser);
        workspace.setOnCommunicationUpdateGroup(controller::updateCommunicationGroup);
        workspace.setOnCommunicationUpdateDocument(controller::updateCommunicationDocument);
        workspace.setOnCommunicationSendDocument(controller::sendCommunicationDocument);
        workspace.setOnChatSendDocument(controller::sendChatDocument);
        workspace.setOnGroupSendAnnouncement(controller::sendGroupAnnouncement);
        workspace.setOnGoalsSave(controller::saveAssistantGoals);
        workspace.setOnGoalsCreateOrder(controller::createOrderGoals);
        workspace.setOnGoalsSendMessage(controller::sendMessageGoals);
        workspace.setOnStrategySave(controller::saveAssistantStrategy);
        workspace.setOnGroupsLoad(controller::loadGroupTerminals);
        workspace.setOnGroupShowMembers(controller::loadGroupMembers);
        workspace.setOnGroupCreate(controller::createGroup);
        workspace.setOnFileAdded(controller::uploadAttachment);
        workspace.setOnAcknowledged(controller::acknowledgeAttachment);
        workspace.setOnFileDownloaded(controller::downloadAttachment);

        // Keep the combo box in sync without feeding the change back into the model
        listenerManager.addChangeListener(model.selectedTerminalProperty(), (obs, ov, nv) -> {
            // Compares references: only a different object triggers a combo box update, and
            // terminalLocked is held around it so the combo listener ignores the change it causes.
            if (cmbTerminals.getSelectedItem() != nv) {
                terminalLocked = true;
                cmbTerminals.getSelectionModel().selectItem(nv);
                terminalLocked = false;
            }
            controller.initialize(true);
        });
    }

    private void initializeSignalR() {
        // initializeListeners returns a Runnable that is run at once, before the handlers below
        // are attached.
        CommunicationHubMessageConsumer.getInstance().initializeListeners().run();
        CommunicationHubMessageConsumer.getInstance().setOnMailUpdated(controller::updateMailCounters);
        CommunicationHubMessageConsumer.getInstance().setOnAnnouncementReceived(controller::updateAnnouncement);
        CommunicationHubMessageConsumer.getInstance().setOnObjectiveUpdated(controller::updateObjective);
        CommunicationHubMessageConsumer.getInstance().setOnMessageReceived(controller::showMessageNotification);
        CommunicationHubMessageConsumer.getInstance().setOnMessageReceived(controller::showMessageNotification);
        CommunicationHubMessageConsumer.getInstance().setOnStatisticUpdated(controller::updateStatistic);
        CommunicationHubMessageConsumer.getInstance().setOnStatisticsWeeklyChanged(controller::updateStatistic);
        CommunicationHubMessageConsumer.getInstance().setOnStatisticsDailyChanged(controller::updateStatistic);
        CommunicationHubMessageConsumer.getInstance().setOnOrganizationUpdated(controller::updateOrganization);
        // These two handlers also get the combo box or workspace, since user and policy updates
        // change controls directly rather than only model properties.
        CommunicationHubMessageConsumer.getInstance().setOnUserUpdated(e -> controller.updateUser(e, cmbTerminals));
        CommunicationHubMessageConsumer.getInstance().setOnOrgpolicyRead(e -> controller.updatePolicy(e, workspace));
        CommunicationHubMessageConsumer.getInstance().setOnGoalsChanged(controller::updateGoals);
        CommunicationHubMessageConsumer.getInstance().setOnStrategyChanged(controller::updateStrategy);
    }

    /**
     * Fires every 20 minutes (20 * 60 * 1000 = 1,200,000 ms), first after one full period. This
     * timer checks important-message count of the selected role. The replacement timers created in
     * showReminder check the same count.
     */
    private void initializeTimers() {
        reminderTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread; it reads the selected role through
                // MailNotification at each tick, so switching terminals changes which role's
                // important count is checked.
                if (MailNotification.selectedRoleProperty().get().getInboxImportantCount() > 0) {
                    showReminder();
                }
            }
        };

        // The named Timer runs its task on a single background thread; the dialog itself is shown
        // through Platform.runLater in showReminder.
        reminderTimer = new Timer("INBOX_REMINDER");
        reminderTimer.schedule(reminderTask, reminderPeriod, reminderPeriod);
    }

    private void initializeTray() {
        TrayManager.getInstance().initialize();
        // showAboutDialog posts its work to the FX thread, so the tray can call it from whatever
        // thread delivers its click.
        TrayManager.getInstance().setOnAboutClick((this::showAboutDialog));
    }

    private void showError(String message) {
        if (message == null || message.isBlank()) {
            return;
        }

        // One AlertButton is created on the first error and reused for every later message.
        if (alertButton == null) {
            alertButton = new AlertButton(view);
        }

        // Posted to the FX thread because exceptionMessageProperty can change from a background
        // thread.
        Platform.runLater(() -> alertButton.show(message));
    }

    private void showAnnouncement(AnnouncementViewModel announcement) {
        if (announcement == null) {
            return;
        }

        // A new dialog is built for every selected announcement; the field only keeps the latest
        // so its action can read the edited title and body.
        announcementDialog = new AnnouncementDialog(view, announcement, model.getSelectedTerminal());
        // The edit targets the model's currently selected announcement at click time, not the one
        // captured when the dialog was built.
        announcementDialog.setAction(e -> controller.editAnnouncement(
                model.getSelectedAnnouncement(),
                announcementDialog.getTitle(),
                announcementDialog.getBody()
        ));
        announcementDialog.show();
    }

    private void showPaymentDialog() {
        paymentDialog = new PaymentDialog(view);
        // The dialog's only action hands it to controller.exit, so after an authentication failure
        // this dialog is a way out of the application.
        paymentDialog.setAction(e -> controller.exit(paymentDialog));
        paymentDialog.show();
    }

    private void showAboutDialog() {
        // Building the dialog inside runLater makes this safe to call from the tray thread as well
        // as from the FX thread.
        Platform.runLater(() -> {
            AboutDialog dialog = new AboutDialog(view);
            dialog.show();
        });
    }

    private void showReleaseNotesDialog() {
        // Null means no notes have ever been shown; once today is stored, today's value is not
        // below the threshold, so the notes show once and not again.
        var lastNotification = ApplicationSettings.getInstance().getLastNotificationDate();

        // Dates are stored as yyyyMMdd integers
        if (lastNotification == null || lastNotification < 20230811) {
            // Encodes today as year * 10000 + month * 100 + day, so year Y, month 3, day 5 becomes
            // Y0305, which compares in date order as a plain integer.
            ApplicationSettings.getInstance().setLastNotificationDate(
                    LocalDate.now().getYear() * 10000 + LocalDate.now().getMonthValue() * 100 + LocalDate.now().getDayOfMonth()
            );

            releaseNotesDialog = new ReleaseNotesDialog(view);
            releaseNotesDialog.show();
        }
    }

    private void showReminder() {
        // The dialog and its two actions are built once and reused; later reminders only show it
        // again.
        if (reminderDialog == null) {
            reminderDialog = new ConfirmationDialog(view);
            reminderDialog.setHeader("Внимание!");
            reminderDialog.setDescription("У Вас есть послания, на которые необходимо срочно ответить!\n\n"
                    + "Неотвеченные послания могут создать трудности в Вашей работе и работе других сотрудников.");
            // The cancellation text matches reminderPeriod, since both buttons restart a full
            // period.
            reminderDialog.setCancellationText("НАПОМНИТЬ ЧЕРЕЗ 20 МИНУТ");
            reminderDialog.setConfirmationText("ОТВЕТИТЬ");
            reminderDialog.setAction(e -> {
                // Opens the communication section before closing the dialog, so the user lands
                // where the unanswered messages are.
                controller.openSection(ApplicationSection.COMMUNICATION);

                reminderDialog.close();
                // Cancelling the running timer and scheduling a new one restarts the countdown, so
                // the next reminder comes a full period after the user answers, not on the
                // original schedule.
                reminderTimer.cancel();

                // This new Timer uses the default non-daemon thread, and its task checks the
                // important-message count of the selected role.
                reminderTimer = new Timer();
                reminderTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (MailNotification.selectedRoleProperty().get().getInboxImportantCount() > 0) {
                            showReminder();
                        }
                    }
                };
                reminderTimer.schedule(reminderTask, reminderPeriod, reminderPeriod);
            });

            // Postponing resets the countdown exactly as the confirm action does, but without
            // opening the communication section.
            reminderDialog.setCancelAction(e -> {
                reminderDialog.close();
                reminderTimer.cancel();

                reminderTimer = new Timer();
                reminderTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (MailNotification.selectedRoleProperty().get().getInboxImportantCount() > 0) {
                            showReminder();
                        }
                    }
                };
                reminderTimer.schedule(reminderTask, reminderPeriod, reminderPeriod);
            });
        }

        // A timer tick can come while the dialog is still open; the visibility check keeps
        // repeated ticks from showing it again on top of itself.
        Platform.runLater(() -> {
            if (!reminderDialog.isVisible()) {
                reminderDialog.show();
            }
        });
    }

    /**
     * Builds one MailCount per user terminal with only the role id set, then selects the entry
     * whose role id equals the selected terminal's id; if no terminal matches, the selected role
     * is null.
     */
    private void initApplicationUser() {
        List<MailCount> mailCount = new ArrayList<>();

        for (var userRole : model.getUserTerminals()) {
            MailCount temp = new MailCount();
            temp.setRoleId(userRole.getId());

            mailCount.add(temp);
        }
        MailNotification.setMail(mailCount);
        MailNotification.setSelectedRole(mailCount.stream()
                .filter(x -> x.getRoleId() == model.getSelectedTerminal().getId())
                .findFirst()
                .orElse(null));
    }

    /**
     * Runs on the thread that reports the failure: it posts the payment dialog to the FX thread
     * and blocks on the latch until the dialog has been shown, then always returns true; an
     * interrupt is logged and the method still returns true.
     */
    private final AuthenticationFailedCallback onAuthenticationFailed = () -> {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        AtomicReference<Boolean> result = new AtomicReference<>(false);

        Platform.runLater(() -> {
            showPaymentDialog();
            result.set(true);
            // The countdown comes after show, so the waiting caller resumes only once the dialog
            // is on screen.
            countDownLatch.countDown();
        });

        try {
            countDownLatch.await();
        }
        catch (InterruptedException e) {
            LogManager.error(e);
        }

        return true;
    };

    public StackPane asParent() {
        return view;
    }

    public void show(ApplicationTerminal selectedTerminal) {
        // Setting the terminal here fires the selected-terminal listeners if the value differs,
        // which includes a controller.initialize(true) call before the window is shown.
        model.selectedTerminalProperty().setValue(selectedTerminal);
        model.userProperty().setValue(ApplicationProperties.getApplicationUser());

        Scene scene = new Scene(asParent(), 1100, 600);
        scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());

        stage.setScene(scene);
        stage.setMaximized(true);
        stage.setTitle("Good Management");
        // requireNonNull fails fast with a NullPointerException if the logo resource is missing
        // from the classpath.
        stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
        // Loading waits for WINDOW_SHOWN, so initialize(false) and the release notes dialog run
        // only once the stage is on screen and the dialog has a visible owner view.
        stage.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> {
            controller.initialize(false);
            showReleaseNotesDialog();
        });
        stage.show();
    }

}
