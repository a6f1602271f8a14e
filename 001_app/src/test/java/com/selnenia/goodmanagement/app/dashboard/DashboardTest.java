/*
 * Exercises the main window's dashboard and assistant against StandIn through Desk. Each test
 * opens a Desk for a user and position and acts on it in three ways: through its controller,
 * through events fired at the workspace or a page, or through the controls themselves. It then
 * waits on the model, the controls or the API. A Desk from Desk.read is used without its view, so
 * two live dashboards do not race in one JVM. Tests that give position 3 to user 1 reset it in
 * finally. The settings test swaps user.home and resets ApplicationSettings statics through
 * restart(), so later tests start from the home set in startStandIn. Desk.messages collects what
 * the user was shown and is asserted empty where no step may fail.
 */
package com.selnenia.goodmanagement.app.dashboard;

import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.api.enums.UserContactType;
import com.selnenia.goodmanagement.api.requests.announcement.CreateAnnouncementRequest;
import com.selnenia.goodmanagement.api.requests.groups.CreateGroupRequest;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.communication.CommunicationUserContactViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.GMGroupCreator;
import com.selnenia.goodmanagement.controls.assistant.pages.group.GMAssistantGroup;
import com.selnenia.goodmanagement.controls.events.AssistantSearchContactsEvent;
import io.github.palexdev.materialfx.controls.MFXTextField;
import javafx.application.Platform;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPlanningWidget;
import com.selnenia.goodmanagement.controls.events.AssistantGroupCreateEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGroupSendAnnouncementEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetSubordinateOrderEvent;
import com.selnenia.goodmanagement.api.longpolling.notifications.MailNotification;
import com.selnenia.goodmanagement.app.enums.ApplicationSection;
import com.selnenia.goodmanagement.app.settings.ApplicationSettings;
import com.selnenia.goodmanagement.app.settings.ApplicationSettingsStorage;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.controls.AttachmentIconListView;
import com.selnenia.goodmanagement.controls.AttachmentIconListViewItem;
import com.selnenia.goodmanagement.controls.GMWorkspace;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPolicyWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget;
import com.selnenia.goodmanagement.controls.enums.AttachmentItemStatus;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Terminal;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.nio.file.Path;
import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.requests.communication.SaveMessageRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveOrderRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.controls.assistant.pages.orders.GMAssistantOrders;
import com.selnenia.goodmanagement.controls.assistant.pages.workingplan.GMAssistantWorkingPlan;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsSaveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsCreateOrderEvent;
import com.selnenia.goodmanagement.controls.DocumentCreator;
import com.selnenia.goodmanagement.controls.enums.DocumentCreatorType;
import com.selnenia.goodmanagement.controls.enums.PlanningDateRange;
import com.selnenia.goodmanagement.controls.skins.dashboard.widgets.GMPlanningWidgetSkin;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanSendOrderEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanSendPersonalEvent;
import com.selnenia.goodmanagement.controls.assistant.pages.communication.GMAssistantCommunication;
import com.selnenia.goodmanagement.controls.DynamicTextArea;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.PopupWindow;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import static com.selnenia.goodmanagement.app.StandIn.await;
import static com.selnenia.goodmanagement.app.StandIn.fx;
import static org.junit.jupiter.api.Assertions.*;

class DashboardTest {

    @BeforeAll
    static void startStandIn() throws Exception {
        // the settings file goes to a home of its own (ApplicationSettingsStorage reads user.home)
        System.setProperty("user.home", Files.createTempDirectory("gm-home").toString());
        StandIn.start();
    }

    @Test
    void whatTheHeadEntersOnTheDashboardReachesTheSubordinatesDashboard() throws Exception {
        Desk head = Desk.open(1, 1, "alpha-1");
        GMDashboard dashboard = head.addDashboard();
        GMPlanningWidget planning = planningWidget(head, dashboard);
        LocalDate today = LocalDate.now();

        // planning widget: create two objectives, edit one, finish the other, repeat one
        head.controller.createObjective("Подготовить отчёт", today, dashboard);
        head.controller.createObjective("Позвонить поставщику", today.plusDays(3), dashboard);
        await(() -> saved(dashboard, "Подготовить отчёт") != null && saved(dashboard, "Позвонить поставщику") != null);
        ObjectiveViewModel report = fx(() -> saved(dashboard, "Подготовить отчёт"));
        ObjectiveViewModel call = fx(() -> saved(dashboard, "Позвонить поставщику"));
        // report is edited in place and call is finished. The same goal as call's is then created
        // again with a deadline of today+7.
        head.controller.editObjective(report, "Подготовить годовой отчёт", today.plusDays(1));
        head.controller.finishObjective(call);
        head.controller.createObjective("Позвонить поставщику", today.plusDays(7), dashboard);
        // Waits for the edit, the finish, and two distinct saved ids for the repeated goal, so the
        // second one is a new objective and not call reopened.
        await(() -> "Подготовить годовой отчёт".equals(report.getGoal()) && call.getStatus() == TaskStatus.Done
                && dashboard.getObjectives().stream().filter(x -> x.getId() > 0 && x.getGoal().equals("Позвонить поставщику")).map(ObjectiveViewModel::getId).distinct().count() == 2);
        // the hub and the saves' answers have brought each change in, so none of them lands after the reload below
        await(() -> head.pushed.stream().anyMatch(x -> x.getId() == report.getId() && "Подготовить годовой отчёт".equals(x.getGoal()))
                && head.pushed.stream().anyMatch(x -> x.getId() == call.getId() && x.getTaskStatus() == TaskStatus.Done)
                && head.pushed.stream().anyMatch(x -> x.getId() != call.getId() && "Позвонить поставщику".equals(x.getGoal())));
        // The answers to every call so far are in before the range reload.
        StandIn.answered();

        // the range the widget shows comes back from the stand-in as it was saved (the reload replaces the list shown)
        List<ObjectiveViewModel> shown = fx(() -> head.model.getObjectives());
        // Range today to today+2 with the flag set. report, now due today+1, falls inside; the
        // objectives due today+3 and today+7 fall outside.
        head.controller.getObjectivesByDateRange(today, today.plusDays(2), true);
        await(() -> head.model.getObjectives() != shown && head.model.getObjectives().stream().anyMatch(x -> x.getId() == report.getId()));
        ObjectiveViewModel reloaded = fx(() -> head.model.getObjectives().stream().filter(x -> x.getId() == report.getId()).findFirst().orElseThrow());
        assertEquals("Подготовить годовой отчёт", reloaded.getGoal());
        assertEquals(today.plusDays(1), reloaded.getDeadline());
        // No row lies past the range end.
        assertTrue(fx(() -> head.model.getObjectives().stream().noneMatch(x -> x.getDeadline().isAfter(today.plusDays(2)))));

        // the objective is ordered to the subordinate (blank topic: the default one) and leaves the widget
        await(() -> head.model.getSubordinates().stream().anyMatch(x -> x.getId() == 2));
        TerminalViewModel commerce = fx(() -> head.model.getSubordinates().stream().filter(x -> x.getId() == 2).findFirst().orElseThrow());
        fx(() -> {
            // Fired at the workspace with the dashboard, widget, objective, recipient, a false
            // flag, a deadline of today+2 and a blank topic.
            head.workspace.fireEvent(new PlanningWidgetSubordinateOrderEvent(dashboard, planning, reloaded, commerce, false, today.plusDays(2), " "));
            return null;
        });

        // assistant, group page: a group with the subordinate, and an announcement to it
        GMAssistant assistant = fx(() -> (GMAssistant) head.workspace.tabsProperty().getValue().get(0).getContent());
        CreateGroupRequest group = new CreateGroupRequest();
        group.setName("Отдел продаж");
        group.setParticipants(List.of(1, 2));
        // The count before the step, so nextMessage reads the message this step produces.
        int before = head.messages.size();
        fx(() -> {
            head.workspace.fireEvent(new AssistantGroupCreateEvent(new GMGroupCreator(), group));
            return null;
        });
        assertEquals("Группа создана успешно! Вы можете использовать её в разделе коммуникации.", head.nextMessage(before));
        // Contacts are reloaded, and the wait holds until the new group appears as a Group
        // contact; its id then becomes the announcement's channel.
        head.controller.getUserContacts();
        await(() -> head.model.getUserContacts().stream().anyMatch(x -> x.getType() == UserContactType.Group && "Отдел продаж".equals(x.getName())));
        CommunicationUserContactViewModel channel = fx(() -> head.model.getUserContacts().stream()
                .filter(x -> x.getType() == UserContactType.Group).findFirst().orElseThrow());
        // A group page built on the assistant. The announcement event carries it, and its
        // announcement list is awaited below.
        GMAssistantGroup page = fx(() -> new GMAssistantGroup(assistant));
        CreateAnnouncementRequest announcement = new CreateAnnouncementRequest();
        announcement.setCreatorId(1);
        announcement.setChannels(List.of(channel.getId()));
        announcement.setTitle("Собрание в пятницу");
        announcement.setBody("В 15:00, переговорная");
        fx(() -> {
            head.workspace.fireEvent(new AssistantGroupSendAnnouncementEvent(page, announcement));
            return null;
        });
        await(() -> page.getAnnouncements().stream().anyMatch(x -> "Собрание в пятницу".equals(x.getTitle())));
        // the bubble's date reads the sent announcement's creation time
        assertNotNull(fx(() -> page.getAnnouncements().stream().filter(x -> "Собрание в пятницу".equals(x.getTitle())).findFirst().orElseThrow()).getCreated());
        // By now the ordered objective has left the head's dashboard.
        await(() -> dashboard.getObjectives().stream().noneMatch(x -> x.getId() == reloaded.getId()));
        // Exactly one message in the whole run of steps: the group's.
        assertEquals(List.of("Группа создана успешно! Вы можете использовать её в разделе коммуникации."), head.messages);

        // the subordinate's dashboard: the order in the mail counter, the announcement unread until opened; read
        // without its view, since the head's dashboard stays live in this JVM and a shown one would race it
        Desk commerceDesk = Desk.read(1, 2, "alpha-2");
        // the counter the dashboard shows is the position's inbox count, read as its counters call reads it
        assertTrue(GoodManagementApi.getInstance().getGoodManagementApi().getCounters(2).execute().body().get(0).getInbox() > 0);
        // the order is a task of the subordinate, with the order among its documents; read again once the first load
        // is in, whose two objective loads each merge into the list off the JavaFX thread and may drop the other's
        StandIn.answered();
        commerceDesk.controller.getAllObjectives(true);
        // The order's task carries the edited goal, the order's deadline today+2, and at least one
        // document.
        await(() -> commerceDesk.model.getObjectives().stream().anyMatch(x -> "Подготовить годовой отчёт".equals(x.getGoal())
                && x.getDeadline().equals(today.plusDays(2)) && !x.getDocuments().isEmpty()));
        // One unread announcement. Opening it drops the counter to 0 and marks the row read.
        await(() -> commerceDesk.model.getAnnouncementsCounter() == 1);
        AnnouncementViewModel received = fx(() -> commerceDesk.model.getAnnouncements().get(0));
        assertEquals("Собрание в пятницу", received.getTitle());
        commerceDesk.controller.openAnnouncement(received);
        await(() -> commerceDesk.model.getAnnouncementsCounter() == 0 && received.isRead());
        // The subordinate's desk showed no messages.
        assertTrue(commerceDesk.messages.isEmpty());
    }

    @Test
    void theAssistantsPagesShowWhatTheirLastSaveLeftAtTheStandIn() throws Exception {
        Desk head = Desk.open(1, 1, "alpha-1");
        GMAssistant assistant = fx(() -> (GMAssistant) head.workspace.tabsProperty().getValue().get(0).getContent());
        LocalDate today = LocalDate.now();

        // goals: saved, then loaded again
        BlockViewModel brief = new BlockViewModel();
        // A brief goal with a description and a note without one, saved together in this order.
        brief.setTitle("Выйти на рынок Казани");
        brief.setDescription("До конца года");
        brief.setType(BlockType.BriefGoal);
        BlockViewModel note = new BlockViewModel();
        note.setTitle("Проверить поставщиков");
        note.setType(BlockType.Note);
        fx(() -> {
            // the goals page sends its list; the controller reads only the list
            head.workspace.fireEvent(new AssistantGoalsSaveEvent(null, List.of(brief, note)));
            return null;
        });
        // Each poll reloads the goals and compares titles in order, so the wait ends only when the
        // stored order matches the sent one.
        await(() -> {
            head.controller.getGoals();
            return head.model.getGoals().stream().map(BlockViewModel::getTitle).toList().equals(List.of("Выйти на рынок Казани", "Проверить поставщиков"));
        });

        // strategy: one opened elsewhere reaches the dashboard that held none
        assertNull(head.model.getStrategy());
        assertEquals(200, GoodManagementApi.getInstance().getGoodManagementApi().createStrategy(1, 1).execute().code());
        await(() -> head.model.getStrategy() != null);

        // goals page, "order": the communication window opens on a new order
        fx(() -> {
            head.workspace.fireEvent(new AssistantGoalsCreateOrderEvent(brief));
            return null;
        });
        // Searches every showing window for a visible DocumentCreator of type Order.
        await(() -> Window.getWindows().stream().filter(Window::isShowing)
                .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                .anyMatch(x -> x instanceof DocumentCreator creator && creator.isVisible() && creator.getType() == DocumentCreatorType.Order));

        // working plan: a personal task, after which the page reloads itself
        GMAssistantWorkingPlan plan = fx(() -> {
            // The page is built on the assistant and placed in the workspace, so events fired on
            // it bubble up to the workspace.
            GMAssistantWorkingPlan page = new GMAssistantWorkingPlan(assistant);
            head.workspace.getChildren().add(page);
            return page;
        });
        SaveTaskRequest personal = new SaveTaskRequest();
        personal.setCreatorId(1);
        personal.setPerformerId(1);
        personal.setStatus(TaskStatus.Published);
        personal.setLevel(TaskLevel.PersonalTask);
        personal.setStartline(today);
        personal.setDeadline(today);
        personal.setGoal("Разобрать почту");
        fx(() -> {
            plan.fireEvent(new AssistantWorkingPlanSendPersonalEvent(plan, personal));
            return null;
        });
        // No update call is made before this wait: the page must list the task after reloading on
        // its own.
        await(() -> plan.getObjectives().stream().anyMatch(x -> "Разобрать почту".equals(x.getGoal())));

        // orders: sent from the page, which then lists only the regular tasks (a personal task stays off it)
        GMAssistantOrders orders = fx(() -> {
            GMAssistantOrders page = new GMAssistantOrders(assistant);
            head.workspace.getChildren().add(page);
            return page;
        });
        SaveOrderRequest order = new SaveOrderRequest();
        order.setSenderId(1);
        order.setRecipientId(2);
        order.setTopic("Отчёт по продажам");
        order.setObjectiveStartline(today);
        order.setObjectiveDeadline(today);
        order.setMessage(new SaveMessageRequest("Подготовить к пятнице"));
        SaveTaskRequest regular = new SaveTaskRequest();
        regular.setCreatorId(1);
        regular.setPerformerId(1);
        regular.setStatus(TaskStatus.Published);
        regular.setLevel(TaskLevel.RegularTask);
        regular.setStartline(today);
        regular.setDeadline(today);
        regular.setGoal("Выполнить поручение");
        fx(() -> {
            // Within one JavaFX task, an order to position 2 goes out from the orders page and a
            // regular task from the plan page.
            orders.fireEvent(new AssistantWorkingPlanSendOrderEvent(orders, order));
            plan.fireEvent(new AssistantWorkingPlanSendPersonalEvent(plan, regular));
            return null;
        });
        await(() -> plan.getObjectives().stream().anyMatch(x -> "Выполнить поручение".equals(x.getGoal())));
        fx(() -> {
            // The orders page is refreshed explicitly before its rows are checked.
            orders.update();
            return null;
        });
        await(() -> orders.getObjectives().stream().anyMatch(x -> "Выполнить поручение".equals(x.getGoal())));
        // Every row on the orders page is a regular task, so the personal task saved earlier is
        // absent.
        assertTrue(orders.getObjectives().stream().allMatch(x -> x.getLevel() == TaskLevel.RegularTask));
        assertTrue(head.messages.isEmpty(), head.messages.toString());
    }

    @Test
    void aFailedCallShowsTheServersMessageAndChangesNothing() throws Exception {
        Desk head = Desk.open(1, 1, "alpha-1");
        GMDashboard dashboard = head.addDashboard();
        int objectives = fx(() -> dashboard.getObjectives().size());

        // an empty goal: the stand-in refuses the task, the widget keeps what it had
        head.controller.createObjective(" ", LocalDate.now(), dashboard);
        assertEquals("Не указана цель задачи", head.nextMessage(0));
        // The widget's objective count is unchanged.
        assertEquals(objectives, fx(() -> dashboard.getObjectives().size()));

        // an announcement the stand-in does not know: its message, and the counter stays
        AnnouncementViewModel unknown = new AnnouncementViewModel();
        unknown.setId(987654);
        int counter = head.model.getAnnouncementsCounter();
        head.controller.openAnnouncement(unknown);
        // The second message can be any non-blank text; the counter and the read flag stay as they
        // were.
        assertFalse(head.nextMessage(1).isBlank());
        assertEquals(counter, head.model.getAnnouncementsCounter());
        assertFalse(unknown.isRead());
    }

    @Test
    void eachSectionOpensItsWindowUnlessThePositionMayNotSeeIt() throws Exception {
        // the head holds every permission: the side menu opens a window for each section
        Desk head = Desk.open(1, 1, "alpha-1");
        fx(() -> {
            // Every ApplicationSection value is opened in one JavaFX task.
            for (ApplicationSection section : ApplicationSection.values()) head.controller.openSection(section);
            return null;
        });
        // The titles of showing stages must include all eight; other windows do not matter.
        await(() -> Window.getWindows().stream().filter(x -> x.isShowing() && x instanceof Stage).map(x -> ((Stage) x).getTitle()).toList()
                .containsAll(List.of("Коммуникация", "Схема организации", "Персонал", "Статистики", "Политика", "Планирование", "Настройки", "Помощь")));
        assertTrue(head.messages.isEmpty(), head.messages.toString());
        fx(() -> {
            // Copied first, because hiding a window removes it from Window.getWindows() while the
            // loop is running.
            for (Window window : new java.util.ArrayList<>(Window.getWindows())) window.hide();
            return null;
        });

        // without its view: the head's dashboard stays live in this JVM and a shown one would race it
        Desk commerce = Desk.read(1, 2, "alpha-2");
        // Showing windows are counted before the denied opens.
        int windows = fx(() -> (int) Window.getWindows().stream().filter(Window::isShowing).count());

        fx(() -> {
            commerce.controller.openSection(ApplicationSection.STAFF);
            commerce.controller.openSection(ApplicationSection.SETTINGS);
            return null;
        });

        // The first message is the denial, and the unchanged window count shows that neither
        // section opened.
        assertEquals("Недостаточно прав доступа для просмотра данного раздела.", commerce.nextMessage(0));
        assertEquals(windows, fx(() -> (int) Window.getWindows().stream().filter(Window::isShowing).count()));
    }

    @Test
    void switchingThePositionInTheHeaderReloadsItsObjectives() throws Exception {
        // the head also holds the vacant accountancy position for this test
        Store.table(Terminal.class).require(3).userId = 1;
        try {
            Desk head = Desk.open(1, 1, "alpha-1");
            GMDashboard dashboard = head.addDashboard();
            head.controller.createObjective("Утвердить бюджет", LocalDate.now(), dashboard);
            await(() -> saved(dashboard, "Утвердить бюджет") != null);
            // the hub and the save's answer have both brought it in, so neither lands on the position switched to
            await(() -> head.pushed.stream().anyMatch(x -> "Утвердить бюджет".equals(x.getGoal())));
            StandIn.answered();

            // The header combo box, looked up by its id in the view.
            MFXComboBox<ApplicationTerminal> terminals = fx(() -> (MFXComboBox<ApplicationTerminal>) head.view.asParent().lookup("#user-terminals"));
            ApplicationTerminal accountancy = fx(() -> terminals.getItems().stream().filter(x -> x.getId() == 3).findFirst().orElseThrow());
            fx(() -> {
                // Selected as a user would select it. The wait below sees both the desk's terminal
                // and MailNotification's selected role switch to 3.
                terminals.selectItem(accountancy);
                return null;
            });

            await(() -> head.terminal() == accountancy && MailNotification.getSelectedRole().getRoleId() == 3);
            // The dashboard reloads for position 3 and drops position 1's objective.
            await(() -> dashboard.getObjectives().stream().noneMatch(x -> "Утвердить бюджет".equals(x.getGoal())));
            // A new objective saves under the position switched to.
            head.controller.createObjective("Сверить счета", LocalDate.now(), dashboard);
            await(() -> saved(dashboard, "Сверить счета") != null);
            assertTrue(head.messages.isEmpty(), head.messages.toString());
        } finally {
            // Reset so other tests find position 3 vacant again.
            Store.table(Terminal.class).require(3).userId = null;
        }
    }

    @Test
    void anAttachmentUploadedFromTheAssistantComesBackOnDownload(@TempDir Path folder) throws Exception {
        Desk head = Desk.open(1, 1, "alpha-1");
        Path file = Files.writeString(folder.resolve("plan.txt"), "План продаж на квартал");
        List<AttachmentItemStatus> statuses = new java.util.concurrent.CopyOnWriteArrayList<>();
        AttachmentIconListViewItem item = fx(() -> {
            // as AttachmentIconListView.showDialog does with the chosen file
            AttachmentIconListView list = new AttachmentIconListView();
            // The list is put into the workspace, and the added event is fired on the list rather
            // than on the item, since the item is outside the workspace's scene graph.
            head.workspace.getChildren().add(list);
            AttachmentViewModel attachment = new AttachmentViewModel();
            attachment.setName(file.getFileName().toString());
            list.getAttachments().add(attachment);
            // the item stands in the list's popup, outside the workspace's scene graph
            AttachmentIconListViewItem result = new AttachmentIconListViewItem(list, attachment);
            // Every status is kept, so the short IN_PROGRESS step is not missed.
            result.statusProperty().addListener((obs, ov, nv) -> statuses.add(nv));
            list.fireEvent(new AttachmentIconListViewFileAddedEvent(result, file.toFile()));
            return result;
        });
        // the item is IDLE before the upload starts as well: it is done once back to IDLE (acknowledged) after it
        await(() -> statuses.contains(AttachmentItemStatus.IN_PROGRESS) && item.getStatus() == AttachmentItemStatus.IDLE && item.getItem().getId() > 0);
        assertEquals("plan.txt", item.getItem().getName());

        Path copy = folder.resolve("copy.txt");
        fx(() -> {
            // as the item's download button does with the chosen target
            item.getListView().fireEvent(new AttachmentIconListViewFileDownloadedEvent(item, copy.toFile()));
            return null;
        });
        // A finished download leaves the item at DONE, not IDLE.
        await(() -> item.getStatus() == AttachmentItemStatus.DONE);
        assertEquals("План продаж на квартал", Files.readString(copy));

        fx(() -> {
            // the assistant's editor binds the strip's visibility; the item's delete button removes it from the list
            item.getListView().visibleProperty().bind(new javafx.beans.property.SimpleBooleanProperty(true));
            // Removal empties the list's attachments; no message was shown along the way.
            item.getListView().remove(item);
            return null;
        });
        assertTrue(item.getListView().getAttachments().isEmpty());
        assertTrue(head.messages.isEmpty(), head.messages.toString());
    }

    @Test
    void aContactSearchTypedInTheAssistantListsTheContact() throws Exception {
        Desk head = Desk.open(1, 1, "alpha-1");
        List<Boolean> onFxThread = new java.util.concurrent.CopyOnWriteArrayList<>();
        Node menu = fx(() -> {
            // For each search event that reaches the workspace, records whether it arrived on the
            // JavaFX thread.
            head.workspace.addEventHandler(AssistantSearchContactsEvent.ASSISTANT_SEARCH_CONTACTS_EVENT_TYPE, e -> onFxThread.add(Platform.isFxApplicationThread()));
            // The side menu is found by its class's simple name, then its first text field gets
            // the typed prefix.
            Node result = head.workspace.lookupAll("*").stream().filter(x -> x.getClass().getSimpleName().equals("GMAssistantSideMenu")).findFirst().orElseThrow();
            ((MFXTextField) result.lookupAll("*").stream().filter(MFXTextField.class::isInstance).findFirst().orElseThrow()).setText("Сид");
            return result;
        });
        // the search goes out once the typing has paused half a second
        await(() -> !onFxThread.isEmpty() && contacts(menu).equals(List.of("Сидоров Олег")));
        // Exactly one search event for the typed text, raised on the JavaFX thread.
        assertEquals(List.of(true), onFxThread);
    }

    private static List<String> contacts(Node menu) {
        // Texts of labels in the menu equal to either of the two contact names, in order of
        // appearance, with duplicates dropped; all other labels are ignored.
        return menu.lookupAll("*").stream().filter(Label.class::isInstance).map(x -> ((Label) x).getText())
                .filter(x -> x.equals("Петрова Анна") || x.equals("Сидоров Олег")).distinct().toList();
    }

    @Test
    void widgetsAddedAndMovedAreKeptInTheSettingsAcrossARestart(@TempDir Path home) throws Exception {
        StandIn.start();
        // user.home is saved, then pointed at a fresh temporary home, so restart() finds no
        // settings file from other tests.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            // Settings state is reset before the workspace is built from it.
            restart();
            GMWorkspace workspace = fx(() -> new GMWorkspace(ApplicationSettings.getInstance().getWorkspace()));
            GMDashboard dashboard = fx(() -> {
                // A 1000 by 700 stage shows the workspace so the dashboard gets a size. The create
                // button adds a second tab, which is then selected.
                new Stage() {{ setScene(new Scene(workspace, 1000, 700)); show(); }};
                ((MFXButton) workspace.lookup(".create-button")).fire();
                workspace.tabsProperty().getValue().get(1).getHeader().setSelected(true);
                return (GMDashboard) workspace.tabsProperty().getValue().get(1).getContent();
            });
            // The dashboard must be laid out before its width and height are read.
            await(() -> dashboard.getWidth() > 0);
            WidgetLocation moved = fx(() -> {
                // A planning widget is left where it was placed. A policy widget is moved to half
                // the width and a quarter of the height, then resized to a fifth of the width and
                // half the height.
                dashboard.getItems().add(new GMPlanningWidget(dashboard));
                GMPolicyWidget policy = new GMPolicyWidget(dashboard);
                dashboard.getItems().add(policy);
                // moved and resized as DashboardWidgetUtility leaves it on release
                policy.setTranslateX(dashboard.getWidth() / 2);
                policy.setTranslateY(dashboard.getHeight() / 4);
                policy.resize(dashboard.getWidth() / 5, dashboard.getHeight() / 2);
                policy.updateLocation();
                // what the exit does before the dialog
                ApplicationSettings.getInstance().setWorkspace(workspace.updateConfig());
                workspace.getScene().getWindow().hide();
                return policy.getLocation();
            });
            // Written to the settings file under the temporary home.
            ApplicationSettingsStorage.instance().saveUserData();

            // A second restart, so the reopened workspace holds only what the file kept.
            restart();
            GMWorkspace reopened = fx(() -> new GMWorkspace(ApplicationSettings.getInstance().getWorkspace()));

            List<GMWorkspace.GMWorkspaceTab> tabs = reopened.tabsProperty().getValue();
            // The assistant tab plus the created dashboard.
            assertEquals(2, tabs.size());
            List<GMWidget> widgets = ((GMDashboard) tabs.get(1).getContent()).getItems();
            assertEquals(List.of("planning", "policy"), widgets.stream().map(GMWidget::getName).toList());
            // The planning widget was never moved, so it keeps the default location.
            assertEquals(new WidgetLocation(0, 0, 0.5, 0.5), widgets.get(0).getLocation());
            WidgetLocation kept = widgets.get(1).getLocation();
            // Starts are the translations as fractions of the dashboard's size: width/2 over width
            // gives 0.5, and height/4 over height gives 0.25. The ends are compared with what
            // updateLocation computed, and 1e-5 absorbs rounding.
            assertEquals(0.5, kept.startX(), 1e-5);
            assertEquals(0.25, kept.startY(), 1e-5);
            assertEquals(moved.endX(), kept.endX(), 1e-5);
            assertEquals(moved.endY(), kept.endY(), 1e-5);
        } finally {
            // The home is restored and the settings reset again, so the next tests do not keep
            // this test's settings in memory.
            System.setProperty("user.home", userHome);
            restart();
        }
    }

    @Test
    void theGoalsShareMenuOffersAnOrderAndAMessageForTheSelectedGoal() throws Exception {
        Desk head = Desk.open(1, 1, "alpha-1");
        GMAssistant assistant = fx(() -> (GMAssistant) head.workspace.tabsProperty().getValue().get(0).getContent());
        BlockViewModel goal = new BlockViewModel();
        goal.setTitle("Открыть филиал");
        goal.setType(BlockType.BriefGoal);
        fx(() -> {
            head.workspace.fireEvent(new AssistantGoalsSaveEvent(null, List.of(goal)));
            return null;
        });
        // Each poll reloads the goals until exactly the one saved title is stored.
        await(() -> {
            head.controller.getGoals();
            return head.model.getGoals().stream().map(BlockViewModel::getTitle).toList().equals(List.of("Открыть филиал"));
        });

        // the goals page (its list is laid out on the next pulse): the goal's row clicked, then the pointer on the share button
        fx(() -> {
            assistant.openGoals();
            return null;
        });
        Node page = fx(() -> assistant.lookup(".gm-assistant-goals"));
        await(() -> goalRow(page, "Открыть филиал") != null);
        fx(() -> {
            // The click selects the goal's row. The share button is found by its icon and then
            // hovered, which shows its entries in a popup.
            Event.fireEvent(goalRow(page, "Открыть филиал"), mouse(MouseEvent.MOUSE_CLICKED));
            Node share = page.lookupAll("*").stream().filter(x -> x instanceof MFXButton button
                    && button.getGraphic() instanceof MaterialIcon icon && icon.getSymbol() == IconCode.SHARE.getSymbol()).findFirst().orElseThrow();
            Event.fireEvent(share, mouse(MouseEvent.MOUSE_ENTERED));
            return null;
        });
        // Buttons of every showing popup, in scene order. Index 4 is the message entry and index 2
        // the notes entry used below.
        List<MFXButton> offered = fx(() -> Window.getWindows().stream().filter(x -> x instanceof PopupWindow && x.isShowing())
                .flatMap(x -> x.getScene().getRoot().lookupAll("*").stream()).filter(MFXButton.class::isInstance).map(MFXButton.class::cast).toList());
        assertEquals(List.of("В краткие", "В архитектурные", "В заметки", "Приказ", "Послание"), offered.stream().map(MFXButton::getText).toList());

        // "message": the communication window opens on a new dialog
        List<BlockViewModel> before = fx(() -> head.model.getGoals());
        fx(() -> {
            offered.get(4).fire();
            return null;
        });
        await(() -> Window.getWindows().stream().filter(Window::isShowing)
                .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                .anyMatch(x -> x instanceof DocumentCreator creator && creator.isVisible() && creator.getType() == DocumentCreatorType.Dialog));

        // the page's goals are saved with it, and come back reloaded; then "to notes" saves the goal, picked again, as a note
        await(() -> head.model.getGoals() != before);
        StandIn.answered();
        await(() -> goalRow(page, "Открыть филиал") != null);
        fx(() -> {
            Event.fireEvent(goalRow(page, "Открыть филиал"), mouse(MouseEvent.MOUSE_CLICKED));
            // The row is clicked again to pick the goal, then the notes entry is fired from the
            // button kept from the first popup.
            offered.get(2).fire();
            return null;
        });
        // Polls until the only stored goal has the Note type.
        await(() -> {
            head.controller.getGoals();
            return head.model.getGoals().stream().map(BlockViewModel::getType).toList().equals(List.of(BlockType.Note));
        });
        assertTrue(head.messages.isEmpty(), head.messages.toString());
    }

    @Test
    void aDayClickedInThePlanningWidgetsWeekOpensThatDay() throws Exception {
        Desk head = Desk.open(1, 1, "alpha-1");
        GMDashboard dashboard = head.addDashboard();
        GMPlanningWidget planning = planningWidget(head, dashboard);
        LocalDate day = fx(() -> {
            ((GMPlanningWidgetSkin) planning.getSkin()).setRange(PlanningDateRange.WEEK);
            return planning.getDate().plusDays(2);
        });
        // Labels are zero-padded: the 5th reads "05" and the 17th reads "17".
        String number = String.format("%02d", day.getDayOfMonth());
        await(() -> planning.lookupAll(".week-day-number-label").stream().anyMatch(x -> number.equals(((Label) x).getText())));
        fx(() -> {
            Event.fireEvent(planning.lookupAll(".week-day-number-label").stream().filter(x -> number.equals(((Label) x).getText()))
                    .findFirst().orElseThrow(), mouse(MouseEvent.MOUSE_CLICKED));
            return null;
        });
        // The click switches the widget to DAY on that date.
        assertEquals(PlanningDateRange.DAY, fx(planning::getDateRange));
        assertEquals(day, fx(planning::getDate));
    }

    @Test
    void backOnAContactsPageReturnsToThePageLeftForIt() throws Exception {
        Desk head = Desk.open(1, 1, "alpha-1");
        GMAssistant assistant = fx(() -> (GMAssistant) head.workspace.tabsProperty().getValue().get(0).getContent());
        head.controller.getUserContacts();
        // Two user contacts are needed for two contact pages.
        await(() -> head.model.getUserContacts().stream().filter(x -> x.getType() == UserContactType.User).count() >= 2);
        List<CommunicationUserContactViewModel> users = fx(() -> head.model.getUserContacts().stream()
                .filter(x -> x.getType() == UserContactType.User).limit(2).toList());

        // goals, then one contact, then another: Back leads to the first contact, then to the goals
        fx(() -> {
            // Opened in this order, they form the history that goBack walks: goals, then the first
            // contact, then the second.
            assistant.openGoals();
            assistant.showContact(users.get(0));
            assistant.showContact(users.get(1));
            assistant.goBack();
            return null;
        });
        // The first goBack shows the same contact object on the communication page.
        assertSame(users.get(0), fx(() -> ((GMAssistantCommunication) assistant.lookup(".gm-assistant-communication")).getContact()));
        fx(() -> {
            assistant.goBack();
            return null;
        });
        // The second goBack reaches the goals page.
        assertNotNull(fx(() -> assistant.lookup(".gm-assistant-goals")));
    }

    @Test
    void anOrderIsListedOnItsRecipientsOrdersPageByItsTopic() throws Exception {
        // the head also holds the vacant accountancy position for this test, and orders it
        Store.table(Terminal.class).require(3).userId = 1;
        try {
            Desk head = Desk.open(1, 1, "alpha-1");
            GMAssistant assistant = fx(() -> (GMAssistant) head.workspace.tabsProperty().getValue().get(0).getContent());
            GMAssistantOrders orders = fx(() -> {
                GMAssistantOrders page = new GMAssistantOrders(assistant);
                head.workspace.getChildren().add(page);
                return page;
            });
            SaveOrderRequest order = new SaveOrderRequest();
            order.setSenderId(1);
            // An order to position 3, which user 1 holds only during this test.
            order.setRecipientId(3);
            order.setTopic("Сверка с банком");
            order.setObjectiveStartline(LocalDate.now());
            order.setObjectiveDeadline(LocalDate.now());
            order.setMessage(new SaveMessageRequest("Выписки за месяц"));
            fx(() -> {
                orders.fireEvent(new AssistantWorkingPlanSendOrderEvent(orders, order));
                return null;
            });

            MFXComboBox<ApplicationTerminal> terminals = fx(() -> (MFXComboBox<ApplicationTerminal>) head.view.asParent().lookup("#user-terminals"));
            ApplicationTerminal accountancy = fx(() -> terminals.getItems().stream().filter(x -> x.getId() == 3).findFirst().orElseThrow());
            fx(() -> {
                terminals.selectItem(accountancy);
                return null;
            });
            await(() -> head.terminal() == accountancy);
            // After the switch, each poll refreshes the orders page until the order's topic shows
            // as a row name.
            await(() -> {
                orders.update();
                return orders.getObjectives().stream().anyMatch(x -> "Сверка с банком".equals(x.getName()));
            });
            assertTrue(head.messages.isEmpty(), head.messages.toString());
        } finally {
            Store.table(Terminal.class).require(3).userId = null;
        }
    }

    /** A planning widget added to the dashboard, its tab shown and the widget skinned. */
    private static GMPlanningWidget planningWidget(Desk head, GMDashboard dashboard) throws Exception {
        // Tab index 1 is the dashboard's tab. Selecting it shows the dashboard so the widget can
        // be skinned, and the skin is awaited rather than assumed.
        GMPlanningWidget planning = fx(() -> {
            GMPlanningWidget widget = new GMPlanningWidget(dashboard);
            dashboard.getItems().add(widget);
            head.workspace.tabsProperty().getValue().get(1).getHeader().setSelected(true);
            return widget;
        });
        await(() -> planning.getSkin() != null);
        return planning;
    }

    private static Node goalRow(Node page, String title) {
        // Rows are .item nodes. A row matches when some DynamicTextArea in it holds exactly the
        // title; null when none does yet.
        return page.lookupAll(".item").stream().filter(x -> x.lookupAll("*").stream()
                .anyMatch(t -> t instanceof DynamicTextArea area && title.equals(area.getText()))).findFirst().orElse(null);
    }

    private static MouseEvent mouse(EventType<MouseEvent> type) {
        // A mouse event with the primary button and one click at the origin, no modifier keys and
        // no pick result.
        return new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null);
    }

    /** A new process: no settings in memory, the storage made anew and the file loaded as Main does. */
    private static void restart() throws Exception {
        // Resets two static fields of ApplicationSettings: applicationSettings to null and
        // isInitialized to false.
        for (String name : List.of("applicationSettings", "isInitialized")) {
            Field field = ApplicationSettings.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("isInitialized") ? false : null);
        }
        // The storage singleton is dropped so that instance() builds a new one.
        Field storage = ApplicationSettingsStorage.class.getDeclaredField("applicationSettingsStorage");
        storage.setAccessible(true);
        storage.set(null, null);
        // Loads the settings file from the current user.home.
        ApplicationSettingsStorage.instance().loadUserData();
    }

    private static ObjectiveViewModel saved(GMDashboard dashboard, String goal) {
        return dashboard.getObjectives().stream().filter(x -> x.getId() > 0 && goal.equals(x.getGoal())).findFirst().orElse(null);
    }
}
