/*
 * Drives the planning screen's controller, model and view end to end against a running server,
 * logged in as terminal 1 of organisation 1, and checks both the screen's model and what the
 * server then holds. openPlanning runs before each test: it logs in, maps the schema
 * organisations, and builds and shows PlanningModel, PlanningController and PlanningView inside
 * fx, then waits for the first loads. Tests call controller methods inside fx and wait with await,
 * because their results reach the model later. They cross-check through the retrofit service from
 * api(), through Store tables of server state, and through Hub clients for terminal 2 that send
 * requests and poll pushed messages. The helpers build programs, tasks and blocks in the shape the
 * screen's editors hand them to the controller.
 */
package com.selnenia.goodmanagement.app.planning;

import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveListDto;
import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.api.enums.ProgramTaskType;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.api.retrofit.IGoodManagementService;
import com.selnenia.goodmanagement.app.Hub;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.PlanningController;
import com.selnenia.goodmanagement.app.models.PlanningModel;
import com.selnenia.goodmanagement.app.views.PlanningView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.events.ProgramViewerChangeDeadlineEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerSaveProgramEvent;
import com.selnenia.goodmanagement.controls.events.StrategyViewerCreateStrategyEvent;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.planning.ProgramViewer;
import com.selnenia.goodmanagement.controls.planning.StrategyArchiveViewer;
import com.selnenia.goodmanagement.server.state.PlanningBlock;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Strategy;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import javafx.collections.FXCollections;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.stage.Window;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static com.selnenia.goodmanagement.app.StandIn.await;
import static com.selnenia.goodmanagement.app.StandIn.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The planning screen against the stand-in: ivanov (terminal 1, head of org 1) plans; petrova holds
 * terminal 2 («Коммерческий отдел»), terminal 3 is vacant.
 */
class PlanningTest {

    /**
     * Rebuilt by openPlanning before every test and read or changed by the tests only inside fx or
     * await.
     */
    private PlanningModel model;
    private PlanningController controller;
    private PlanningView view;

    @BeforeEach
    void openPlanning() throws Exception {
        // A login that reports any exception message fails the setup, so every test starts logged
        // in as terminal 1 of organisation 1.
        assertEquals(null, StandIn.login(1, 1, "alpha-1").getExceptionMessage());
        // The selected role's id is the terminal id that the schema request below and the view's
        // show call use.
        ApplicationTerminal role = ApplicationProperties.getApplicationUser().getSelectedRole();
        // the organisations as the login hands them to the dashboard, and the screen as WindowManager.createPlanning builds it
        List<OrganizationViewModel> organizations = ((OrganizationMapper) MapperFactory.getInstance().getMapper(OrganizationMapper.class))
                .fromOrganizationDtoToModel(api().getSchemaOrganizations(role.getId()).execute().body());
        // The screen gets the organisation whose id matches the user's organisation terminal;
        // orElseThrow stops the setup if the schema does not contain it.
        OrganizationViewModel organization = organizations.stream()
                .filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId()).findFirst().orElseThrow();
        fx(() -> {
            model = new PlanningModel(FXCollections.observableArrayList(ApplicationProperties.getApplicationUser().getRoleTerminals()), role, organization);
            controller = new PlanningController(model);
            controller.updateOrganizations(organizations);
            view = new PlanningView(controller, model);
            view.show(role);
            return null;
        });
        // With no active strategy for organisation 1, model.getStrategy() stays null, so the wait
        // below asks for a strategy only when the server reports one.
        boolean active = api().getActiveStrategy(1, 1).execute().body() != null;
        // Waits for the goals list, at least one terminal and, where one exists, the loaded
        // strategy before any test starts to act on the screen.
        await(() -> model.getGoalsViewerItems() != null && model.getTerminals().size() > 0 && (!active || model.getStrategy() != null));
    }

    @Test
    void aPlanIsEnteredLaunchedAndPrinted() throws Exception {
        // Made under the strategy that is about to be replaced, so its id can show that the
        // program list was reloaded for the new strategy.
        ObjectiveViewModel earlier = draftProgram("Прошлый план");
        StrategyViewModel old = model.getStrategy();
        // The current strategy goes into the event, and the wait below checks that the model then
        // holds a different strategy object.
        fx(() -> { controller.createStrategy(new StrategyViewerCreateStrategyEvent(old)); return null; });
        // the list now holds the new strategy's programs, not the old one's
        await(() -> model.getStrategy() != null && model.getStrategy() != old && model.getPrograms() != null
                && model.getPrograms().stream().noneMatch(x -> x.getId() == earlier.getId()));

        // Strategy blocks, the idea's situation and the goals are all sent in one fx block, before
        // anything is read back.
        fx(() -> {
            controller.saveStrategy(List.of(block("Рост продаж", "Два новых рынка за год", BlockType.StrategyDescription)));
            model.getIdea().setSituation("Продажи стоят на месте");
            controller.saveIdea(model.getIdea());
            controller.saveGoals(List.of(block("Цель года", "Оборот 100 млн", BlockType.BriefGoal)));
            return null;
        });
        // Gives the three saves half a second to reach the server before restoreStrategy and
        // restoreGoals read back what it stored.
        Thread.sleep(500);
        fx(() -> { controller.restoreStrategy(); controller.restoreGoals(); return null; });
        // After the restore the strategy holds exactly the one block that was saved, and the idea
        // and goals are the saved ones.
        await(() -> model.getStrategy().getBlocks().size() == 1);
        await(() -> "Продажи стоят на месте".equals(model.getIdea().getSituation()));
        await(() -> model.getGoalsViewerItems().size() == 1 && "Цель года".equals(model.getGoalsViewerItems().get(0).getTitle()));

        ObjectiveViewModel program = draftProgram("Новый рынок");
        // A second draft that is never launched, so the launched program is not the only program
        // in the list.
        draftProgram("Обучение продавцов");
        JFXDialog dialog = fx(this::dialog);
        // Task 1 goes to terminal 2, due today, and task 2 to terminal 3, due in nine days; both
        // start as drafts of type WorkingTask.
        fillProgram(program, task(1, "Найти дистрибьютора", 2, LocalDate.now()), task(2, "Подготовить прайс", 3, LocalDate.now().plusDays(9)));
        ProgramViewer viewer = fx(ProgramViewer::new);
        // The true flag launches the program, as the awaited Published status shows; saveDraft
        // sends the same event with false.
        fx(() -> { controller.saveProgram(new ProgramViewerSaveProgramEvent(viewer, program, true)); return null; });
        await(() -> model.getSelectedProgram() != null && model.getSelectedProgram().getStatus() == TaskStatus.Published);
        // The selected program is the copy the controller took after the launch, and the later
        // checks use it instead of the local program.
        ObjectiveViewModel launched = model.getSelectedProgram();
        // Filtering the list by the launched id must give exactly one element, equal to the
        // launched program, so no older draft copy is left beside it.
        assertEquals(List.of(launched), fx(() -> model.getPrograms().stream().filter(x -> x.getId() == launched.getId()).toList()));
        assertEquals(2, launched.getChildren().size());
        // The first task is now among terminal 2's objectives and published, so the launch handed
        // it to its performer.
        assertTrue(objectives(2).stream().anyMatch(x -> x.getId() == launched.getChildren().get(0).getId() && x.getStatus() == TaskStatus.Published));

        LocalDate moved = LocalDate.now().plusDays(12);
        fx(() -> { controller.changeDeadline(new ProgramViewerChangeDeadlineEvent(viewer, launched.getChildren().get(1), moved)); return null; });
        // The new deadline, twelve days ahead, is awaited on the launched program's own child
        // object, so changeDeadline writes its answer into that object.
        await(() -> moved.equals(launched.getChildren().get(1).getDeadline()));

        // the head's own objective for today, then the organisation's week plan with the commercial department's task, printed
        fx(() -> { controller.createObjective(dialog, true, "Подписать договор с дистрибьютором", null); return null; });
        // The objective is given time to be stored before the battle plan for today is requested.
        Thread.sleep(300);
        fx(() -> { controller.getOrganizationBattlePlan(LocalDate.now()); return null; });
        // The week plan must contain a personal task whose goal starts with the words just
        // entered.
        await(() -> model.getOrganizationBattlePlan() != null && model.getOrganizationBattlePlan().getTerminal().getObjectives().stream()
                .anyMatch(x -> x.getLevel() == TaskLevel.PersonalTask && x.getGoal().startsWith("Подписать")));
        // The objectives are copied inside fx, so the PDF is built from a plain list that the
        // screen does not change while it runs.
        List<ObjectiveViewModel> week = fx(() -> new ArrayList<>(model.getOrganizationBattlePlan().getTerminal().getObjectives()));
        Path pdf = Files.createTempFile("week-plan", ".pdf");
        // controls does not export its pdf package (nothing in the app calls it yet), so the export is reached by name
        try (PDDocument document = (PDDocument) Class.forName("com.selnenia.goodmanagement.controls.pdf.PdfPlanningUtility")
                .getMethod("generateObjectivesList", List.class).invoke(null, week)) {
            // The document is written to a temporary file and loaded again, so the check covers a
            // PDF read back from disk, not only one built in memory.
            document.save(pdf.toFile());
        }
        try (PDDocument written = PDDocument.load(pdf.toFile())) {
            assertTrue(written.getNumberOfPages() >= 1);
        }
        // Removes the temporary file; it stays behind only if an assertion above fails.
        Files.delete(pdf);
    }

    @Test
    void launchingHandsTheTasksToTheirPerformers() throws Exception {
        ObjectiveViewModel program = draftProgram("Склад");
        fillProgram(program, task(1, "Провести инвентаризацию", 2, LocalDate.now().plusDays(2)));
        // The selected copy that saveDraft returns carries the task ids the server assigned.
        ObjectiveViewModel saved = saveDraft(program, fx(ProgramViewer::new));
        int taskId = saved.getChildren().get(0).getId();
        // A draft's task must not show up in terminal 2's objectives.
        assertFalse(objectives(2).stream().anyMatch(x -> x.getId() == taskId), "a draft's task is nobody's objective yet");

        // Opened before the launch, so the push that the launch sends is waiting when poll is
        // called.
        Hub petrova = new Hub(2, "alpha-2");
        // the saved draft, newly selected in the screen's viewer, is launched by its view-mode button,
        // after an edit that cleared its main task was abandoned with ×
        ProgramViewer shown = shownViewer();
        // The main task's text area is found by its prompt text and emptied in edit mode; the
        // cancel press below must drop that change before the launch.
        fx(() -> {
            shown.setMode(EditingMode.EDIT);
            shown.lookupAll(".dynamic-text-area").stream().map(TextArea.class::cast)
                    .filter(x -> "Описание главной задачи".equals(x.getPromptText())).findFirst().orElseThrow().setText("");
            return null;
        });
        press(shown, "Отменить изменения");
        press(shown, "Запустить программу");
        // Awaited on the object saveDraft returned, so the launch changed that same object rather
        // than adding a new one.
        await(() -> saved.getStatus() == TaskStatus.Published);
        // the saved program took the draft's place, so the launched one is listed once and no draft copy is left
        assertEquals(List.of(saved), fx(() -> model.getPrograms().stream().filter(x -> x.getId() == saved.getId()).toList()));
        // The published task now lists the launched program as its parent.
        assertTrue(objectives(2).stream().anyMatch(x -> x.getId() == taskId && x.getStatus() == TaskStatus.Published
                && x.getParent().getId() == saved.getId()));
        String pushed = petrova.poll();
        // The pushed text carries the objective as escaped JSON, so the id is sought as backslash,
        // quote, Id, backslash, quote, colon and the number; for task 42 that is \"Id\":42.
        assertTrue(pushed.contains("ObjectiveEdited") && pushed.contains("\\\"Id\\\":" + taskId), pushed);

        // Launching again through the API must fail with the message that the program is already
        // launched.
        assertEquals("Программа уже запущена", message(api().publishProgram(1, saved.getId()).execute()));
    }

    @Test
    void theArchiveShowsALaunchedProgramsTaskWithItsReport() throws Exception {
        ObjectiveViewModel program = draftProgram("Ревизия");
        fillProgram(program, task(1, "Сверить остатки", 2, LocalDate.now().plusDays(4)));
        ProgramViewer editor = fx(ProgramViewer::new);
        // The flag true launches the program straight from the editor, with no draft saved first.
        fx(() -> { controller.saveProgram(new ProgramViewerSaveProgramEvent(editor, program, true)); return null; });
        await(() -> model.getSelectedProgram() != null && model.getSelectedProgram().getStatus() == TaskStatus.Published);
        int taskId = model.getSelectedProgram().getChildren().get(0).getId();
        // Terminal 2, the task's performer, sends an execution report for that task; the response
        // body is the failure message if the status is not 200.
        HttpResponse<String> sent = new Hub(2, "alpha-2").send("POST", "/api/v2/communication/documents/report/send", 2,
                "{\"ObjectiveId\":" + taskId + ",\"Message\":{\"Text\":\"Остатки сверены\"}}");
        assertEquals(200, sent.statusCode(), sent.body());

        // the archive tab's strategies, loaded as Планирование loads them; the current strategy's card is opened
        fx(() -> { controller.getStrategies(); return null; });
        // The first StrategyArchiveViewer anywhere in the view's node tree; orElseThrow fails the
        // test if the view has none.
        StrategyArchiveViewer archive = fx(() -> view.asParent().lookupAll("*").stream()
                .filter(StrategyArchiveViewer.class::isInstance).map(StrategyArchiveViewer.class::cast).findFirst().orElseThrow());
        // Waits until the archive's active strategy lists the launched program with its one task.
        await(() -> archive.getActiveStrategy() != null && archive.getActiveStrategy().getObjectives().stream()
                .anyMatch(x -> x.getId() == program.getId() && x.getChildren().size() == 1));
        fx(() -> {
            // A strategy and a program are selected first, so the report button the lookup finds
            // is the visible one for this program.
            archive.setSelectedItem(archive.getActiveStrategy());
            archive.setSelectedProgram(archive.getActiveStrategy().getObjectives().stream().filter(x -> x.getId() == program.getId()).findFirst().orElseThrow());
            archive.lookupAll(".mfx-button").stream().map(MFXButton.class::cast)
                    .filter(x -> x.isVisible() && "ПЕРЕЙТИ К ОТЧЁТУ ОБ ИСПОЛНЕНИИ".equals(x.getText())).findFirst().orElseThrow().fire();
            return null;
        });
        // The button's handler loads the report later, so the checks below run only once it is
        // set.
        await(() -> archive.getSelectedReport() != null);
        assertEquals("Остатки сверены", archive.getSelectedReport().getMessages().get(0).getText());
        assertEquals("Сверить остатки", archive.getSelectedReport().getObjective().getGoal());
    }

    /** An archived strategy's card gives the day it was closed, not the day it was opened. */
    @Test
    void anArchivedStrategyShowsTheDayItWasClosed() throws Exception {
        ensureStrategy();
        StrategyViewModel old = model.getStrategy();
        // The server-side record of the strategy is dated two months back, so a card showing the
        // opening day cannot pass for one showing the closing day.
        Store.table(Strategy.class).require(old.getId()).opened = LocalDate.now().minusMonths(2);
        // a new strategy closes the current one, and the archive tab's list is loaded again
        fx(() -> { controller.createStrategy(new StrategyViewerCreateStrategyEvent(old)); return null; });
        StrategyArchiveViewer archive = fx(() -> view.asParent().lookupAll("*").stream()
                .filter(StrategyArchiveViewer.class::isInstance).map(StrategyArchiveViewer.class::cast).findFirst().orElseThrow());
        // The archived list is null until some list in the archive holds the old strategy.
        await(() -> archived(archive, old.getId()) != null);
        // A fresh cell is built with the list's own cell factory for the old strategy, and the
        // texts of its .data-label nodes are read from it.
        List<String> card = fx(() -> {
            MFXListView<StrategyViewModel> list = archived(archive, old.getId());
            return list.getCellFactory().apply(list.getItems().stream().filter(x -> x.getId() == old.getId()).findFirst().orElseThrow())
                    .lookupAll(".data-label").stream().map(x -> ((Label) x).getText()).toList();
        });
        // The card must say Завершена followed by today's date as two-digit day, month and year.
        assertTrue(card.contains("Завершена: " + DateTimeConverter.toString(LocalDate.now(), "dd.MM.yy")), card.toString());
    }

    /** Goals and strategy blocks that the server orders 0, as it may the first of a list, are loaded with that order. */
    @Test
    void blocksOrderedZeroAreLoaded() throws Exception {
        ensureStrategy();
        fx(() -> { controller.saveGoals(List.of(block("Цель", "Первая цель", BlockType.BriefGoal))); return null; });
        fx(() -> { controller.saveStrategy(List.of(block("Стратегия", "Первый шаг", BlockType.StrategyDescription))); return null; });
        // Matches the two saved blocks by their descriptions, whichever type they have.
        Predicate<PlanningBlock> saved = x -> "Первая цель".equals(x.description) || "Первый шаг".equals(x.description);
        // Both blocks must reach the server's table before their order is changed there.
        await(() -> Store.table(PlanningBlock.class).where(saved).size() == 2);
        // The order is set straight in the server's state, so the next load gets 0 as the server
        // would answer it.
        Store.table(PlanningBlock.class).where(saved).forEach(x -> x.order = 0);
        // Both lists are loaded again from the server, so the waits below see the stored order 0
        // rather than the order held before.
        fx(() -> { controller.getGoals(); controller.getActiveStrategy(); return null; });
        await(() -> model.getGoalsViewerItems().stream().anyMatch(x -> "Первая цель".equals(x.getDescription()) && x.getOrder() == 0)
                && model.getStrategy().getBlocks().stream().anyMatch(x -> "Первый шаг".equals(x.getDescription()) && x.getOrder() == 0));
    }

    @Test
    void aTaskKeepsItsTypeWhenTheProgramIsEditedAgain() throws Exception {
        ObjectiveViewModel program = draftProgram("Инвентаризация");
        fillProgram(program, task(1, "Пересчитать товар", 2, LocalDate.now().plusDays(5)));
        // The program is saved as a draft with one WorkingTask, and the screen's viewer then shows
        // it.
        saveDraft(program, fx(ProgramViewer::new));
        // the screen's own program viewer shows the saved program: edit, then its ✓ with nothing changed
        ProgramViewer shown = shownViewer();
        // a task added, then the edit abandoned (×): the program keeps only its saved task
        fx(() -> { shown.setMode(EditingMode.EDIT); return null; });
        // A task is added in edit mode, and the cancel press must drop it again.
        press(shown, "Добавить задачу программы");
        press(shown, "Отменить изменения");
        await(() -> shown.getMode() == EditingMode.VIEW);
        fx(() -> { shown.setMode(EditingMode.EDIT); return null; });
        // Confirming with nothing changed still sends the program, so the server's copy shows what
        // the viewer sent.
        press(shown, "Подтвердить изменения");
        await(() -> shown.getMode() == EditingMode.VIEW);
        // Read straight from the server by strategy, so the checks see the stored tasks, not the
        // screen's model.
        var stored = api().getStrategyPrograms(1, model.getStrategy().getId()).execute().body().stream()
                .filter(x -> x.getId() == program.getId()).findFirst().orElseThrow().getChildren();
        // The abandoned task is not stored, and the saved task keeps its WorkingTask type.
        assertEquals(1, stored.size());
        assertEquals(ProgramTaskType.WorkingTask, stored.get(0).getType());
    }

    @Test
    void aProgramNeedsANameAndItsTasksADeadlineToLaunch() throws Exception {
        ensureStrategy();
        JFXDialog dialog = fx(this::dialog);
        // A name of a single space is refused as if no name were given.
        fx(() -> { controller.createProgram(dialog, " "); return null; });
        await(() -> "Не указано название программы".equals(model.getExceptionMessage()));

        ObjectiveViewModel program = draftProgram("Маркетинг");
        // The second task has no deadline, so the launch must stop with a message that gives its
        // number, 2.
        fillProgram(program, task(1, "Запустить рекламу", 2, LocalDate.now().plusDays(3)), task(2, "Оценить отклик", 2, null));
        // Clears the first test's message, so the wait below can only pass on the message of this
        // launch.
        fx(() -> { model.setExceptionMessage(null); return null; });
        ProgramViewer viewer = fx(ProgramViewer::new);
        fx(() -> { controller.saveProgram(new ProgramViewerSaveProgramEvent(viewer, program, true)); return null; });
        await(() -> "Не указан срок выполнения задачи 2".equals(model.getExceptionMessage()));
        // The refused launch leaves the program as a draft on the server.
        assertEquals(TaskStatus.Draft, api().getStrategyPrograms(1, model.getStrategy().getId()).execute().body().stream()
                .filter(x -> x.getId() == program.getId()).findFirst().orElseThrow().getStatus());
    }

    @Test
    void objectivesAreFoundByTheirDaysAndByDateRanges() throws Exception {
        // A day five years ahead; ids keeps only the two objectives made here, so other objectives
        // of terminal 3 do not change the result.
        LocalDate day = LocalDate.now().plusYears(5);
        // The first task runs from day to day plus 2; the second has no start and is due on day
        // plus 4.
        int spanning = task(3, "Сверка", day, day.plusDays(2));
        int single = task(3, "Отчёт", null, day.plusDays(4));

        List<Integer> mine = List.of(spanning, single);
        // Day plus 1 lies inside the first task's span and before the second's deadline, so only
        // the first is found.
        assertEquals(List.of(spanning), ids(api().getObjectivesByDate(1, 3, day.plusDays(1)).execute().body(), mine));
        // Day plus 4 is the second task's deadline and after the first one's end.
        assertEquals(List.of(single), ids(api().getObjectivesByDate(1, 3, day.plusDays(4)).execute().body(), mine));
        // Day plus 3 falls after the first task ends and before the second's deadline, so neither
        // is found.
        assertEquals(List.of(), ids(api().getObjectivesByDate(1, 3, day.plusDays(3)).execute().body(), mine));
        // The range day plus 2 to day plus 4 holds the first task's last day and the second's
        // deadline, so both come back in the order they were made.
        assertEquals(mine, ids(api().getObjectivesByDateRange(1, 3, day.plusDays(2), day.plusDays(4)).execute().body(), mine));
        // An open end from day plus 3 finds only the second task.
        assertEquals(List.of(single), ids(api().getObjectivesByDateRange(1, 3, day.plusDays(3), null).execute().body(), mine));
        // An open start up to the day before finds neither, as both end later.
        assertEquals(List.of(), ids(api().getObjectivesByDateRange(1, 3, null, day.minusDays(1)).execute().body(), mine));
        // An end before the start is refused with its own message.
        assertEquals("Конец периода раньше его начала",
                message(api().getObjectivesByDateRange(1, 3, day.plusDays(4), day).execute()));
    }

    @Test
    void deadlinesAreRequiredAndMovedOnlyByTheAuthor() throws Exception {
        SaveTaskRequest undated = new SaveTaskRequest();
        undated.setGoal("Без срока");
        undated.setPerformerId(2);
        // A task with no deadline is refused.
        assertEquals("Не указан срок выполнения задачи", message(api().saveTask(1, undated).execute()));

        // Terminal 1 is the author and terminal 2 the performer of this task.
        int id = task(2, "Позвонить клиенту", null, LocalDate.now().plusDays(1));
        Hub petrova = new Hub(2, "alpha-2");
        // The performer asks to move the deadline, the new date sent as a JSON string, and is
        // refused with 403.
        HttpResponse<String> refused = petrova.send("PATCH", "/api/v2/planning/objectives/" + id + "/deadline", 2, "\"" + LocalDate.now().plusDays(5) + "\"");
        assertEquals(403, refused.statusCode());

        // An objective model with only its id is enough for changeDeadline, and the new deadline
        // is awaited in this same object.
        ObjectiveViewModel objective = new ObjectiveViewModel();
        objective.setId(id);
        ProgramViewer viewer = fx(ProgramViewer::new);
        fx(() -> { controller.changeDeadline(new ProgramViewerChangeDeadlineEvent(viewer, objective, LocalDate.now().plusDays(3))); return null; });
        await(() -> LocalDate.now().plusDays(3).equals(objective.getDeadline()));
        // The new deadline is seen in the performer's objective list, and terminal 2 gets an
        // ObjectiveEdited push.
        assertTrue(objectives(2).stream().anyMatch(x -> x.getId() == id && LocalDate.now().plusDays(3).equals(x.getDeadline())));
        assertTrue(petrova.poll().contains("ObjectiveEdited"));
    }

    @Test
    void goalsAndStrategyChangesAreTold() throws Exception {
        ensureStrategy();
        // Opened before the saves, so it can receive the pushes they send.
        Hub petrova = new Hub(2, "alpha-2");
        fx(() -> { controller.saveGoals(List.of(block("Цель", "Доля рынка 10%", BlockType.ArchitecturalGoal))); return null; });
        fx(() -> { controller.saveStrategy(List.of(block("Стратегия", "Экспорт", BlockType.StrategyDescription))); return null; });
        // the two saves go out apart, so their pushes may come in two polls
        String pushed = petrova.poll();
        // Keeps polling, for at most ten seconds, until the strategy push has come; the goals push
        // is then sought in the same gathered text.
        for (long end = System.currentTimeMillis() + 10_000; !pushed.contains("Planning:StrategyChanged") && System.currentTimeMillis() < end; ) {
            pushed += petrova.poll();
        }
        // The payloads are escaped JSON inside the pushed text, so the keys are sought with
        // backslash-quoted names.
        assertTrue(pushed.contains("Planning:GoalsChanged") && pushed.contains("\\\"OrganizationId\\\":1"), pushed);
        assertTrue(pushed.contains("Planning:StrategyChanged") && pushed.contains("\\\"StrategyId\\\":" + model.getStrategy().getId()), pushed);
    }

    // region helpers

    private static IGoodManagementService api() {
        return GoodManagementApi.getInstance().getGoodManagementApi();
    }

    /**
     * Fails the test first if the call succeeded, then hands the error body to
     * ResponseMessageHandler.
     */
    private static String message(retrofit2.Response<?> response) {
        assertFalse(response.isSuccessful());
        return ResponseMessageHandler.getMessage(response);
    }

    private static BlockViewModel block(String title, String description, BlockType type) {
        BlockViewModel block = new BlockViewModel();
        block.setTitle(title);
        block.setDescription(description);
        block.setType(type);
        return block;
    }

    /** The archive's list that holds the strategy, once it does. */
    @SuppressWarnings("unchecked")
    private static MFXListView<StrategyViewModel> archived(StrategyArchiveViewer archive, int id) {
        return archive.lookupAll("*").stream().filter(MFXListView.class::isInstance).map(x -> (MFXListView<StrategyViewModel>) x)
                .filter(x -> x.getItems() != null && x.getItems().stream().anyMatch(s -> s.getId() == id)).findFirst().orElse(null);
    }

    private JFXDialog dialog() {
        // Anchored to the view's root with no transition; the controller calls here only receive
        // it as a parameter.
        return new JFXDialog(view.asParent(), new JFXDialogLayout(), JFXDialog.DialogTransition.NONE);
    }

    /**
     * Creates a strategy with no predecessor only when none is active, and waits for the strategy
     * and its program list in either case.
     */
    private void ensureStrategy() throws Exception {
        if (model.getStrategy() == null) {
            fx(() -> { controller.createStrategy(new StrategyViewerCreateStrategyEvent(null)); return null; });
        }
        await(() -> model.getStrategy() != null && model.getPrograms() != null);
    }

    /** A new program of the active strategy, made through the screen's creation dialog call. */
    private ObjectiveViewModel draftProgram(String name) throws Exception {
        ensureStrategy();
        JFXDialog dialog = fx(this::dialog);
        fx(() -> { controller.createProgram(dialog, name); return null; });
        await(() -> model.getPrograms().stream().anyMatch(x -> name.equals(x.getName())));
        return fx(() -> model.getPrograms().stream().filter(x -> name.equals(x.getName())).findFirst().orElseThrow());
    }

    /** Saves the program as a draft, as the editor's ✓ sends it; answers the saved copy once it is selected. */
    private ObjectiveViewModel saveDraft(ObjectiveViewModel program, ProgramViewer viewer) throws Exception {
        fx(() -> { controller.saveProgram(new ProgramViewerSaveProgramEvent(viewer, program, false)); return null; });
        // Also waits for the selected copy to hold as many tasks as the program sent, so the
        // returned copy is the one that came back from the save.
        await(() -> model.getSelectedProgram() != null && model.getSelectedProgram().getId() == program.getId()
                && model.getSelectedProgram().getChildren().size() == program.getChildren().size());
        return model.getSelectedProgram();
    }

    /** The screen's own program viewer, showing the selected program. */
    private ProgramViewer shownViewer() throws Exception {
        // Searches the scene of every showing window for a ProgramViewer whose program is the very
        // object selected in the model.
        return fx(() -> Window.getWindows().stream().filter(Window::isShowing)
                .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                .filter(ProgramViewer.class::isInstance).map(ProgramViewer.class::cast)
                .filter(x -> x.getProgram() == model.getSelectedProgram()).findFirst().orElseThrow());
    }

    /** Clicks the viewer's button with the given tooltip. */
    private static void press(ProgramViewer viewer, String tooltip) throws Exception {
        fx(() -> {
            viewer.lookupAll(".mfx-button").stream().map(MFXButton.class::cast)
                    .filter(x -> x.getTooltip() != null && tooltip.equals(x.getTooltip().getText())).findFirst().orElseThrow().fire();
            return null;
        });
    }

    /** What the program editor's commit writes into the program: goal, deadline, performer and its tasks. */
    private void fillProgram(ObjectiveViewModel program, ObjectiveViewModel... tasks) throws Exception {
        fx(() -> {
            program.setGoal("Главная задача: " + program.getName());
            program.setDeadline(LocalDate.now().plusDays(30));
            program.setPerformer(terminal(1));
            program.getChildren().setAll(tasks);
            return null;
        });
    }

    /**
     * A local task model only, never sent; the int number first tells this overload from the one
     * that saves a task.
     */
    private ObjectiveViewModel task(int number, String goal, int performerId, LocalDate deadline) {
        ObjectiveViewModel task = new ObjectiveViewModel();
        task.setNumber(number);
        task.setGoal(goal);
        task.setDeadline(deadline);
        task.setStatus(TaskStatus.Draft);
        task.setType(ProgramTaskType.WorkingTask);
        task.setPerformer(terminal(performerId));
        return task;
    }

    private TerminalViewModel terminal(int id) {
        // Must be one of the terminals loaded into the model; orElseThrow fails the test
        // otherwise.
        return model.getTerminals().stream().filter(x -> x.getId() == id).findFirst().orElseThrow();
    }

    /** A task the head (terminal 1) gives a position, as the assistant's working plan sends it; answers its id. */
    private static int task(int performerId, String goal, LocalDate startline, LocalDate deadline) throws Exception {
        SaveTaskRequest request = new SaveTaskRequest();
        request.setCreatorId(1);
        request.setPerformerId(performerId);
        request.setGoal(goal);
        request.setStartline(startline);
        request.setDeadline(deadline);
        request.setLevel(TaskLevel.RegularTask);
        request.setStatus(TaskStatus.Published);
        var response = api().saveTask(1, request).execute();
        assertTrue(response.isSuccessful(), () -> String.valueOf(response.code()));
        // The body of a successful answer is the new task's id.
        return response.body();
    }

    private static List<ObjectiveListDto> objectives(int terminalId) throws Exception {
        List<ObjectiveListDto> body = api().getObjectivesForTerminal(1, terminalId, true).execute().body();
        assertNotNull(body);
        return body;
    }

    /** The ids of the answer that are among the given ones, in the answer's order. */
    private static List<Integer> ids(List<ObjectiveListDto> items, List<Integer> among) {
        return items.stream().map(ObjectiveListDto::getId).filter(among::contains).toList();
    }

    // endregion
}
