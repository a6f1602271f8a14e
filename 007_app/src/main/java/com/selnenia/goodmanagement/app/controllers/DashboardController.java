/*
 * Drives the dashboard window. It loads the selected terminal's contacts, active statistics,
 * policy working folder, announcements, objectives and subordinates through asynchronous Retrofit
 * calls and writes each result into the shared DashboardModel. A non-success response or a failed
 * call becomes the model's exception message instead. Update methods that take DTOs
 * (announcements, objectives, statistics, organizations, user data, policy reads, mail counters)
 * merge into the same model lists, queuing UI-facing changes with Platform.runLater. Every server
 * request is keyed by model.getSelectedTerminal(), and initialize fires all loaders at once. Other
 * methods check permissions, open or reuse sibling windows through the WindowManager singleton,
 * persist dashboard layout choices to ApplicationSettings and run the confirmed shutdown sequence.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.contracts.announcement.AnnouncementDtoOld;
import com.selnenia.goodmanagement.api.contracts.application.ApplicationUserDtoOld;
import com.selnenia.goodmanagement.api.contracts.notifications.NewInboxMessageNotification;
import com.selnenia.goodmanagement.api.contracts.planning.ObjectiveDtoOld;
import com.selnenia.goodmanagement.api.dto.announcements.AnnouncementDto;
import com.selnenia.goodmanagement.api.dto.communication.DocumentsAmountDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveListDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationEditedDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.EmployeeWorkingFolderDto;
import com.selnenia.goodmanagement.api.dto.signals.OrganizationalPolicyReadDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDataDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticResponsibleDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalChildrenDto;
import com.selnenia.goodmanagement.api.dto.user.UserContactDto;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.longpolling.consumers.CommunicationHubMessageConsumer;
import com.selnenia.goodmanagement.api.longpolling.notifications.MailNotification;
import com.selnenia.goodmanagement.api.requests.announcement.EditAnnouncementRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveMessageRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveOrderRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.api.requests.statistics.EditStatisticWeekRequest;
import com.selnenia.goodmanagement.app.enums.ApplicationSection;
import com.selnenia.goodmanagement.app.models.DashboardModel;
import com.selnenia.goodmanagement.app.models.HelpModel;
import com.selnenia.goodmanagement.app.models.PersonalFolderModel;
import com.selnenia.goodmanagement.app.models.SettingsModel;
import com.selnenia.goodmanagement.app.settings.ApplicationSettings;
import com.selnenia.goodmanagement.app.settings.ApplicationSettingsStorage;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.app.views.HelpView;
import com.selnenia.goodmanagement.app.views.PersonalFolderView;
import com.selnenia.goodmanagement.app.views.SettingsView;
import com.selnenia.goodmanagement.app.views.StatisticsView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;
import com.selnenia.goodmanagement.classes.helpers.HoldingPermissionHelper;
import com.selnenia.goodmanagement.classes.mappers.AnnouncementMapper;
import com.selnenia.goodmanagement.classes.mappers.ObjectiveMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationalPolicyMapper;
import com.selnenia.goodmanagement.classes.mappers.RequestMapper;
import com.selnenia.goodmanagement.classes.mappers.StatisticMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.mappers.UserMapper;
import com.selnenia.goodmanagement.classes.mapping.AnnouncementMapperOld;
import com.selnenia.goodmanagement.classes.mapping.AppDataMapperOld;
import com.selnenia.goodmanagement.classes.mapping.ObjectiveMapperOld;
import com.selnenia.goodmanagement.classes.mapping.WeeklyStatisticsMapperOld;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.classes.tools.StringUtility;
import com.selnenia.goodmanagement.controls.Dashboard;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPolicyWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.events.DashboardWidgetMovedEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetDateRangeChangeEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetShowSubordinateObjectivesEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetSubordinateOrderEvent;
import com.selnenia.goodmanagement.controls.events.StatisticCarouselWeekChangedEvent;
import com.selnenia.goodmanagement.controls.utils.TrayManager;

import io.github.palexdev.materialfx.controls.MFXComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no loaded data of its own: every result, counter and error text goes into the
 * DashboardModel given to the constructor. The controller holds only that reference and the mapper
 * instances below.
 */
public class DashboardController {
    private final DashboardModel model;

    /**
     * Each mapper is fetched from the MapperFactory singleton by its class and cast to that class
     * when the controller is constructed. All request callbacks below reuse these same instances.
     */
    private final TerminalMapper terminalMapper = (TerminalMapper) MapperFactory.getInstance().getMapper(TerminalMapper.class);
    private final RequestMapper requestMapper = (RequestMapper) MapperFactory.getInstance().getMapper(RequestMapper.class);
    private final ObjectiveMapper objectiveMapper = (ObjectiveMapper) MapperFactory.getInstance().getMapper(ObjectiveMapper.class);
    private final AnnouncementMapper announcementMapper = (AnnouncementMapper) MapperFactory.getInstance().getMapper(AnnouncementMapper.class);
    private final OrganizationMapper organizationMapper = (OrganizationMapper) MapperFactory.getInstance().getMapper(OrganizationMapper.class);
    private final UserMapper userMapper = (UserMapper) MapperFactory.getInstance().getMapper(UserMapper.class);
    private final StatisticMapper statisticMapper = (StatisticMapper) MapperFactory.getInstance().getMapper(StatisticMapper.class);
    private final OrganizationalPolicyMapper organizationalPolicyMapper = (OrganizationalPolicyMapper) MapperFactory.getInstance().getMapper(OrganizationalPolicyMapper.class);

    /**
     * The model is shared state. Loaders replace its lists, and the update methods add to or edit
     * those lists in place, so both kinds of method act on whatever list the model holds at that
     * moment.
     */
    public DashboardController(DashboardModel model) {
        this.model = model;
    }

    /**
     * FXCollections.observableArrayList(Collection) builds a new list holding the same elements.
     * Later additions made by updateOrganization go into the model's copy, not into the caller's
     * list.
     */
    public void updateOrganizations(List<OrganizationViewModel> value) {
        model.setOrganizations(FXCollections.observableArrayList(value));
    }

    public void getContacts() {
        // This is the only loader that guards against a missing terminal, and it returns quietly
        // without setting an error. The other loaders dereference the selected terminal straight
        // away, so they need one to be selected first.
        if (model.getSelectedTerminal() == null) return;

        Call<List<UserContactDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getRecentContacts(
                        model.getSelectedTerminal().getId(),
                        model.getSelectedTerminal().getId());
        // enqueue sends the request asynchronously and returns at once, so the contacts are only
        // set later, when the callback runs. Callers must not expect model.getContacts() to be
        // filled when this method returns.
        call.enqueue(new Callback<List<UserContactDto>>() {
            @Override
            public void onResponse(Call<List<UserContactDto>> call, Response<List<UserContactDto>> response) {
                // Every callback in this class follows the same pattern. An HTTP response outside
                // the success range is turned into readable text by ResponseMessageHandler and
                // stored as the exception message, and no data is changed.
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<UserViewModel> staff = userMapper.fromUserContactDtoToModel(response.body());
                model.setContacts(staff);
            }

            @Override
            public void onFailure(Call<List<UserContactDto>> call, Throwable t) {
                // onFailure covers cases where no HTTP response was obtained, such as I/O errors
                // or body conversion errors. The full throwable goes to the log, while the model
                // receives only its message text.
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Needs a selected terminal, because getId() is called on it while the request is built and
     * there is no null check here.
     */
    public void getStatistics() {
        Call<List<StatisticResponsibleDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getTerminalStatistics(
                        model.getSelectedTerminal().getId(),
                        model.getSelectedTerminal().getId());
        call.enqueue(new Callback<List<StatisticResponsibleDto>>() {
            @Override
            public void onResponse(Call<List<StatisticResponsibleDto>> call, Response<List<StatisticResponsibleDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<StatisticViewModel> statistics = statisticMapper.fromStatisticResponsibleDtoToModel(response.body());
                // Only statistics with status Active are kept. The filtered view is copied into a
                // plain observable list, so the model holds a modifiable list that updateStatistic
                // can later add to and remove from. Archived or other statuses never reach the
                // dashboard from this loader.
                model.setStatistics(FXCollections.observableArrayList(statistics.filtered(x -> x.getStatus() == StatisticStatus.Active)));
            }

            @Override
            public void onFailure(Call<List<StatisticResponsibleDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the terminal's employee working folder and maps it to a single view model that
     * replaces the model's folder.
     */
    public void getPolicy() {
        Call<EmployeeWorkingFolderDto> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getEmployeeWorkingFolder(
                        model.getSelectedTerminal().getId(),
                        model.getSelectedTerminal().getId());
        call.enqueue(new Callback<EmployeeWorkingFolderDto>() {
            @Override
            public void onResponse(Call<EmployeeWorkingFolderDto> call, Response<EmployeeWorkingFolderDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                EmployeeWorkingFolderViewModel folder = organizationalPolicyMapper.fromEmployeeWorkingFolderDtoToModel(response.body());
                model.setWorkingFolder(folder);
            }

            @Override
            public void onFailure(Call<EmployeeWorkingFolderDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loading restarts paging: the page counter is reset to 1 before the request, so a following
     * loadMoreAnnouncements asks for page 2. The request fetches page 1 with a page size of 20.
     */
    public void getAnnouncements() {
        model.setAnnouncementsPage(1);

        Call<List<AnnouncementDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getOrganizationAnnouncements(
                        model.getSelectedTerminal().getId(),
                        model.getSelectedTerminal().getId(),
                        1, 20);
        call.enqueue(new Callback<List<AnnouncementDto>>() {
            @Override
            public void onResponse(Call<List<AnnouncementDto>> call, Response<List<AnnouncementDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<AnnouncementViewModel> announcements = announcementMapper.fromAnnouncementDtoToModel(response.body());
                // The unread counter is computed only from this first page. Unread announcements
                // on later pages are added to the count when loadMoreAnnouncements merges them.
                model.setAnnouncementsCounter((int) announcements.stream().filter(x -> !x.isRead()).count());
                model.setAnnouncements(announcements);
            }

            @Override
            public void onFailure(Call<List<AnnouncementDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Fetches the next page of 20 and appends only announcements whose ids are not already listed,
     * so repeated or overlapping calls do not create duplicates.
     */
    public void loadMoreAnnouncements() {
        if (model.getSelectedTerminal() == null) return;

        // The requested page is derived from the stored counter, but the counter itself only
        // advances on success when something new arrived. Example: with the counter at 1 this asks
        // for page 2, and if page 2 yields nothing new the next call asks for page 2 again.
        int page = model.getAnnouncementsPage() + 1;
        Call<List<AnnouncementDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getOrganizationAnnouncements(
                        model.getSelectedTerminal().getId(),
                        model.getSelectedTerminal().getId(),
                        page, 20);
        call.enqueue(new Callback<List<AnnouncementDto>>() {
            @Override
            public void onResponse(Call<List<AnnouncementDto>> call, Response<List<AnnouncementDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<AnnouncementViewModel> announcements = announcementMapper.fromAnnouncementDtoToModel(response.body());

                List<Integer> ids = model
                        .getAnnouncements()
                        .stream()
                        .map(DocumentViewModel::getId)
                        .collect(Collectors.toList());
                // Filters against the ids that are listed now. Example: the model holds ids 5, 4
                // and 3, and the page returns 3, 2 and 1; only 2 and 1 are kept.
                List<AnnouncementViewModel> newAnnouncements = announcements.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());

                // When no new announcements arrive, the list, the counter and the page number all
                // stay unchanged.
                if (newAnnouncements.size() == 0) return;

                // The existing announcements are inserted in front of the new ones, so older pages
                // stay on top and the new page follows. A fresh observable list replaces the
                // model's list rather than changing it in place.
                newAnnouncements.addAll(0, model.getAnnouncements());
                model.setAnnouncements(FXCollections.observableArrayList(newAnnouncements));

                // The unread count is recounted over the whole combined list, not just added to.
                // This also reflects any announcements already marked read through
                // openAnnouncement.
                int count = (int) newAnnouncements.stream().filter(x -> !x.isRead()).count();
                model.setAnnouncementsCounter(count);

                // Advances from the model's current value rather than from the local page
                // variable, so a reset made by getAnnouncements while this request was running is
                // built on.
                model.setAnnouncementsPage(model.getAnnouncementsPage() + 1);
            }

            @Override
            public void onFailure(Call<List<AnnouncementDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * With refresh true the response replaces the model's objectives. With refresh false it is
     * merged into the existing list by id, which lets several loaders fill one list without
     * overwriting each other.
     */
    public void getObjectivesByDate(LocalDate date, final boolean refresh) {
        Call<List<ObjectiveListDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getObjectivesByDate(
                        model.getSelectedTerminal().getId(),
                        model.getSelectedTerminal().getId(),
                        date);
        call.enqueue(new Callback<List<ObjectiveListDto>>() {
            @Override
            public void onResponse(Call<List<ObjectiveListDto>> call, Response<List<ObjectiveListDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveListDtoToModel(response.body());
                // Replaces the whole list with the server's answer for this date, dropping any
                // objectives that other loaders had merged in.
                if (refresh) {
                    model.setObjectives(objectives);
                    return;
                }

                List<Integer> ids = model
                        .getObjectives()
                        .stream()
                        .map(ObjectiveViewModel::getId)
                        .collect(Collectors.toList());
                // Only ids not yet present are kept. Example: the model holds ids 1 and 2, and the
                // response holds 2 and 3; after the merge below the list reads 1, 2, 3. Objective
                // 2 keeps its old instance and is not refreshed.
                List<ObjectiveViewModel> newObjectives = objectives.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());

                if (newObjectives.size() == 0) return;

                // As with announcements, the existing objectives stay first and the newly seen
                // ones are appended after them in response order.
                newObjectives.addAll(0, model.getObjectives());
                model.setObjectives(FXCollections.observableArrayList(newObjectives));
            }

            @Override
            public void onFailure(Call<List<ObjectiveListDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Same replace-or-merge behaviour as getObjectivesByDate, but the request covers every date
     * from start to end as passed to the API.
     */
    public void getObjectivesByDateRange(LocalDate start, LocalDate end, final boolean refresh) {
        Call<List<ObjectiveListDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getObjectivesByDateRange(
                        model.getSelectedTerminal().getId(),
                        model.getSelectedTerminal().getId(),
                        start, end);
        call.enqueue(new Callback<List<ObjectiveListDto>>() {
            @Override
            public void onResponse(Call<List<ObjectiveListDto>> call, Response<List<ObjectiveListDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveListDtoToModel(response.body());
                if (refresh) {
                    model.setObjectives(objectives);
                    return;
                }

                List<Integer> ids = model
                        .getObjectives()
                        .stream()
                        .map(ObjectiveViewModel::getId)
                        .collect(Collectors.toList());
                List<ObjectiveViewModel> newObjectives = objectives.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());

                if (newObjectives.size() == 0) return;

                newObjectives.addAll(0, model.getObjectives());
                model.setObjectives(FXCollections.observableArrayList(newObjectives));
            }

            @Override
            public void onFailure(Call<List<ObjectiveListDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Fetches all of the terminal's objectives. Unlike the date-based loaders, this request passes
     * the terminal id only once. Its results are merged by id just like the others.
     */
    public void getAllObjectives(final boolean refresh) {
        Call<List<ObjectiveListDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getObjectivesAll(
                        model.getSelectedTerminal().getId());
        call.enqueue(new Callback<List<ObjectiveListDto>>() {
            @Override
            public void onResponse(Call<List<ObjectiveListDto>> call, Response<List<ObjectiveListDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveListDtoToModel(response.body());
                if (refresh) {
                    model.setObjectives(objectives);
                    return;
                }

                List<Integer> ids = model
                        .getObjectives()
                        .stream()
                        .map(ObjectiveViewModel::getId)
                        .collect(Collectors.toList());
                List<ObjectiveViewModel> newObjectives = objectives.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());

                if (newObjectives.size() == 0) return;

                newObjectives.addAll(0, model.getObjectives());
                model.setObjectives(FXCollections.observableArrayList(newObjectives));
            }

            @Override
            public void onFailure(Call<List<ObjectiveListDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the terminal together with its active child terminals and replaces the model's
     * subordinate list with the mapped result.
     */
    public void getSubordinates() {
        Call<List<TerminalChildrenDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getTerminalAndActiveChildren(
                        model.getSelectedTerminal().getId(),
                        model.getSelectedTerminal().getId());
        call.enqueue(new Callback<List<TerminalChildrenDto>>() {
            @Override
            public void onResponse(Call<List<TerminalChildrenDto>> call, Response<List<TerminalChildrenDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<TerminalViewModel> subordinates = terminalMapper.fromTerminalChildrenDtoToModel(response.body());
                model.setSubordinates(subordinates);
            }

            @Override
            public void onFailure(Call<List<TerminalChildrenDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Builds a personal task with status Published in which the selected terminal is both creator
     * and performer. The goal and deadline come from the caller, and the id is left for the server
     * to assign.
     */
    public void createObjective(String goal, LocalDate deadline, Dashboard dashboard) {
        ObjectiveViewModel objectiveViewModel = new ObjectiveViewModel();
        objectiveViewModel.setDeadline(deadline);
        objectiveViewModel.setGoal(goal);
        objectiveViewModel.setLevel(TaskLevel.PersonalTask);
        objectiveViewModel.setStatus(TaskStatus.Published);
        objectiveViewModel.setCreator(new TerminalViewModel());
        objectiveViewModel.getCreator().setId(model.getSelectedTerminal().getId());
        objectiveViewModel.setPerformer(new TerminalViewModel());
        objectiveViewModel.getPerformer().setId(model.getSelectedTerminal().getId());

        SaveTaskRequest request = ObjectiveMapperOld.mapToSaveTaskRequest(objectiveViewModel);
        Call<Integer> call =
                GoodManagementApi.getInstance().getGoodManagementApi().saveTask(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The id returned by saveTask is stored before the objective is shown, so later
                // edit or finish calls on this instance refer to the saved record. The planning
                // widget is changed on the JavaFX thread.
                objectiveViewModel.setId(response.body());
                Platform.runLater(() -> dashboard.getPlanningWidget().addObjective(objectiveViewModel));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Same request as the Dashboard overload. After success, the new objective is added to the
     * GMDashboard's objectives list instead of being passed to a planning widget.
     */
    public void createObjective(String goal, LocalDate deadline, GMDashboard dashboard) {
        ObjectiveViewModel objectiveViewModel = new ObjectiveViewModel();
        objectiveViewModel.setDeadline(deadline);
        objectiveViewModel.setGoal(goal);
        objectiveViewModel.setLevel(TaskLevel.PersonalTask);
        objectiveViewModel.setStatus(TaskStatus.Published);
        objectiveViewModel.setCreator(new TerminalViewModel());
        objectiveViewModel.getCreator().setId(model.getSelectedTerminal().getId());
        objectiveViewModel.setPerformer(new TerminalViewModel());
        objectiveViewModel.getPerformer().setId(model.getSelectedTerminal().getId());

        SaveTaskRequest request = ObjectiveMapperOld.mapToSaveTaskRequest(objectiveViewModel);
        Call<Integer> call =
                GoodManagementApi.getInstance().getGoodManagementApi().saveTask(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                objectiveViewModel.setId(response.body());
                Platform.runLater(() -> dashboard.getObjectives().add(objectiveViewModel));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Sends a separate copy, so the objective shown on screen keeps its old goal and deadline
     * until the server accepts the change. Whatever the original level, status, creator or
     * performer were, the request carries PersonalTask, Published and the selected terminal in
     * both roles.
     */
    public void editObjective(ObjectiveViewModel objective, String goal, LocalDate deadline) {
        ObjectiveViewModel objectiveViewModel = new ObjectiveViewModel();
        objectiveViewModel.setId(objective.getId());
        objectiveViewModel.setDeadline(deadline);
        objectiveViewModel.setGoal(goal);
        objectiveViewModel.setLevel(TaskLevel.PersonalTask);
        objectiveViewModel.setStatus(TaskStatus.Published);
        objectiveViewModel.setCreator(new TerminalViewModel());
        objectiveViewModel.getCreator().setId(model.getSelectedTerminal().getId());
        objectiveViewModel.setPerformer(new TerminalViewModel());
        objectiveViewModel.getPerformer().setId(model.getSelectedTerminal().getId());

        SaveTaskRequest request = ObjectiveMapperOld.mapToSaveTaskRequest(objectiveViewModel);
        Call<Integer> call =
                GoodManagementApi.getInstance().getGoodManagementApi().saveTask(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Only goal and deadline are copied back, on the JavaFX thread. On failure the
                // shown objective is left exactly as it was.
                Platform.runLater(() -> {
                    objective.setDeadline(deadline);
                    objective.setGoal(goal);
                });
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Marks an objective Done by re-saving it with its current goal and deadline. Level and
     * ownership are fixed to PersonalTask and the selected terminal, as in editObjective.
     */
    public void finishObjective(ObjectiveViewModel objective) {
        ObjectiveViewModel objectiveViewModel = new ObjectiveViewModel();
        objectiveViewModel.setId(objective.getId());
        objectiveViewModel.setDeadline(objective.getDeadline());
        objectiveViewModel.setGoal(objective.getGoal());
        objectiveViewModel.setLevel(TaskLevel.PersonalTask);
        objectiveViewModel.setStatus(TaskStatus.Done);
        objectiveViewModel.setCreator(new TerminalViewModel());
        objectiveViewModel.getCreator().setId(model.getSelectedTerminal().getId());
        objectiveViewModel.setPerformer(new TerminalViewModel());
        objectiveViewModel.getPerformer().setId(model.getSelectedTerminal().getId());

        // This request is built by the newer RequestMapper, while create and edit use
        // ObjectiveMapperOld.
        SaveTaskRequest request = requestMapper.toSaveTaskRequest(objectiveViewModel);
        Call<Integer> call =
                GoodManagementApi.getInstance().getGoodManagementApi().saveTask(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The shown objective switches to Done only after the server has confirmed the
                // save.
                Platform.runLater(() -> objective.setStatus(TaskStatus.Done));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The communication window is created on first use from the model's terminals, current
     * selection and organizations. After that, the existing window is reused and only told to
     * start a report for this objective.
     */
    public void createReport(ObjectiveViewModel objective) {
        if (WindowManager.getInstance().getCommunication() == null)
            WindowManager.getInstance().createCommunication(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());

        WindowManager.getInstance().getCommunication().createReport(objective, model.getSelectedTerminal());
    }

    /**
     * Sends the objective's goal as an order message from the selected terminal to the event's
     * recipient, using the deadline chosen in the event.
     */
    public void createOrderForSubordinate(PlanningWidgetSubordinateOrderEvent event) {
        SaveOrderRequest request = new SaveOrderRequest();
        // A null topic or one that is empty or whitespace only (isBlank) is replaced by a fixed
        // default topic string, so the order is never sent without a subject.
        request.setTopic(event.getTopic() == null || event.getTopic().isBlank()
                ? "Приказ"
                : event.getTopic());
        request.setMessage(new SaveMessageRequest(event.getObjective().getGoal()));
        request.setRecipientId(event.getRecipient().getId());
        request.setSenderId(model.getSelectedTerminal().getId());
        request.setObjectiveDeadline(event.getDeadline());

        Call<Integer> call =
                GoodManagementApi.getInstance().getGoodManagementApi().sendOrder(
                        model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // A regular order hands the objective over, so it is removed from the originating
                // dashboard's planning widget. When the event is marked as a copy, the objective
                // stays where it is.
                if (!event.isCopy())
                    Platform.runLater(() -> event.getParentDashboard().getPlanningWidget().removeObjective(event.getObjective()));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Opens only the first attached document whose type is Report. When there is none, nothing
     * happens and no window is created.
     */
    public void viewReport(ObjectiveViewModel objective) {
        objective
                .getDocuments()
                .stream()
                .filter(x -> x.getType() == DocumentType.Report)
                .findFirst()
                .ifPresent(d -> {
                    if (WindowManager.getInstance().getCommunication() == null)
                        WindowManager.getInstance().createCommunication(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());

                    WindowManager.getInstance().getCommunication().showDocument(d, model.getSelectedTerminal());
                });
    }

    /**
     * A ProgramTask resolves to its parent and a Program to itself. Any other level, or a
     * ProgramTask without a parent, returns before the planning window is created or shown.
     */
    public void openProgram(ObjectiveViewModel objective) {
        ObjectiveViewModel program = null;

        if (objective.getLevel() == TaskLevel.ProgramTask) {
            program = objective.getParent();
        } else if (objective.getLevel() == TaskLevel.Program)
            program = objective;

        if (program == null) return;

        if (WindowManager.getInstance().getPlanning() == null)
            WindowManager.getInstance().createPlanning(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());

        WindowManager.getInstance().getPlanning().show(model.getSelectedTerminal());
    }

    /**
     * Creates the statistics window lazily, tells its controller to open this statistic in the
     * CHARTS section, and then shows the window for the selected terminal.
     */
    public void openStatistic(StatisticViewModel statistic) {
        if (WindowManager.getInstance().getStatistics() == null) {
            WindowManager.getInstance().createStatistics(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());
        }

        WindowManager.getInstance().getStatistics().getController().openStatistic(statistic, StatisticsView.StatisticsSection.CHARTS);
        WindowManager.getInstance().getStatistics().show(0, model.getSelectedTerminal());
    }

    /**
     * Identical to openStatistic except that it opens the DAILY section.
     */
    public void openStatisticWeek(StatisticViewModel statistic) {
        if (WindowManager.getInstance().getStatistics() == null) {
            WindowManager.getInstance().createStatistics(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());
        }

        WindowManager.getInstance().getStatistics().getController().openStatistic(statistic, StatisticsView.StatisticsSection.DAILY);
        WindowManager.getInstance().getStatistics().show(0, model.getSelectedTerminal());
    }

    /**
     * Reuses or lazily creates the communication window and opens the given user's conversation
     * for the selected terminal.
     */
    public void openUserCommunication(UserViewModel user) {
        if (WindowManager.getInstance().getCommunication() == null)
            WindowManager.getInstance().createCommunication(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());

        WindowManager.getInstance().getCommunication().showUser(model.getSelectedTerminal(), user);
    }

    /**
     * Builds a fresh personal folder model, controller and view on every call and opens the given
     * directive in it, so each call gets a separate view instance.
     */
    public void openPolicy(DirectiveViewModel directive) {
        PersonalFolderModel m = new PersonalFolderModel(model.getSelectedTerminal());
        PersonalFolderController controller = new PersonalFolderController(m);
        PersonalFolderView view = new PersonalFolderView(controller, m);
        view.showDirective(directive);
    }

    /**
     * Fetches document counts for every role of the selected terminal and copies them into the
     * matching MailNotification entries. The notification argument is not read; it only identifies
     * the trigger.
     */
    public void updateMailCounters(NewInboxMessageNotification notification) {
        Call<List<DocumentsAmountDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getCounters(model.getSelectedTerminal().getId());
        call.enqueue(new Callback<List<DocumentsAmountDto>>() {
            @Override
            public void onResponse(Call<List<DocumentsAmountDto>> call, Response<List<DocumentsAmountDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                Platform.runLater(() -> {
                    for (DocumentsAmountDto dto : response.body()) {
                        // Each count row is matched to a mail entry by role id. Rows with no
                        // matching entry are skipped, and entries with no row keep their old
                        // counts.
                        MailNotification.getMail().stream()
                                .filter(x -> x.getRoleId() == dto.getRoleId())
                                .findFirst()
                                .ifPresent(x -> {
                                    x.setInboxCount(dto.getInbox());
                                    x.setOutgoingCount(dto.getOutgoing());
                                    x.setPostponedCount(dto.getPostponed());
                                    x.setInfoCount(dto.getInfo());
                                    x.setDraftCount(dto.getDraft());
                                    x.setInboxImportantCount(dto.getInboxImportant());
                                    x.setOutgoingImportantCount(dto.getOutgoingImportant());
                                    x.setPolicyCount(dto.getPolicy());
                                });
                    }

                    // The update time is set after the loop, even when no row matched, so anything
                    // observing mailUpdateTimeProperty is told once per successful refresh.
                    MailNotification.mailUpdateTimeProperty().setValue(LocalDateTime.now());
                });
            }

            @Override
            public void onFailure(Call<List<DocumentsAmountDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The incoming announcement is placed at the top of the list, and the unread counter goes up
     * by one whatever its read flag is. Both changes are queued together on the JavaFX thread.
     */
    public void updateAnnouncement(AnnouncementDtoOld dto) {
        AnnouncementViewModel announcement = AnnouncementMapperOld.toModel(dto);

        Platform.runLater(() -> {
            model.getAnnouncements().add(0, announcement);
            model.setAnnouncementsCounter(model.getAnnouncementsCounter() + 1);
        });
    }

    /**
     * Inserts or updates one objective by id, without any server call.
     */
    public void updateObjective(ObjectiveDtoOld dto) {
        ObjectiveViewModel objective = ObjectiveMapperOld.toModel(dto);
        // The lookup runs on the calling thread, while the resulting change is queued with
        // runLater. A matching objective keeps its identity and has status, goal, deadline, name
        // and documents overwritten. Example: an incoming objective with id 7 updates the existing
        // id-7 entry in place; an unknown id 9 is appended.
        ObjectiveViewModel m = model
                .getObjectives()
                .stream()
                .filter(x -> x.getId() == objective.getId())
                .findFirst()
                .orElse(null);

        if (m == null) {
            Platform.runLater(() -> model.getObjectives().add(objective));
        } else {
            Platform.runLater(() -> {
                m.setStatus(objective.getStatus());
                m.setGoal(objective.getGoal());
                m.setDeadline(objective.getDeadline());
                m.setName(objective.getName());
                m.setDocuments(objective.getDocuments());
            });
        }
    }

    /**
     * Shows a tray notification whose header is the message topic and whose body is the sender's
     * name and the formatted message count on separate lines.
     */
    public void showMessageNotification(NewInboxMessageNotification notification) {
        Platform.runLater(() -> {
            String header = notification.getTopic();
            // StringUtility.numberToCount formats the amount, and a fixed suffix follows it.
            String message = notification.getSender() + System.lineSeparator() +
                    StringUtility.numberToCount(notification.getMessageAmount()) + " сообщение.";
            ActionListener action = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    openNotificationMail(notification);
                    // After the first click the listener removes itself from the tray icon, so it
                    // opens this message once and does not fire again for later notifications that
                    // add their own listener.
                    TrayManager.getInstance().getIcon().removeActionListener(this);
                }
            };

            TrayManager.getInstance().showNotification(header, message, action);
        });
    }

    /**
     * Opens a stub document holding only the notification's id and document type. The
     * communication window is expected to load the rest.
     */
    private void openNotificationMail(NewInboxMessageNotification notification) {
        Platform.runLater(() -> {
            DocumentViewModel doc = new DocumentViewModel();
            doc.setId(notification.getId());
            doc.setType(notification.getDocumentType());

            // Prefers the user's terminal whose id equals the notification's recipient, so mail
            // addressed to another role opens under that role. When none matches it falls back to
            // the selected terminal.
            ApplicationTerminal requiredTerminal = model.getUserTerminals()
                    .stream()
                    .filter(x -> x.getId() == notification.getRecipientId())
                    .findFirst()
                    .orElseGet(model::getSelectedTerminal);

            if (WindowManager.getInstance().getCommunication() == null)
                WindowManager.getInstance().createCommunication(model.getUserTerminals(), requiredTerminal, model.getOrganizations());

            WindowManager.getInstance().getCommunication().showDocument(doc, requiredTerminal);
        });
    }

    /**
     * Ignores a null DTO or an id of 0, and otherwise reloads the full statistic from the server
     * before merging it.
     */
    public void updateStatistic(StatisticDto statistic) {
        if (statistic == null || statistic.getId() == 0) return;

        Call<StatisticDto> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getStatistic(
                        model.getSelectedTerminal().getId(),
                        statistic.getId(), 15);

        call.enqueue(new Callback<StatisticDto>() {
            @Override
            public void onResponse(Call<StatisticDto> call, Response<StatisticDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                Platform.runLater(() -> {
                    // Three cases follow. An unknown Active statistic is added only when the
                    // selected terminal is its responsible. A listed statistic that is now
                    // Archived is removed. Any other listed one gets its name and weekly data
                    // refreshed. Example: an unlisted Archived statistic matches no branch and is
                    // ignored.
                    StatisticViewModel received = statisticMapper.toModel(response.body());
                    StatisticViewModel origin = model.getStatistics().stream().filter(x -> x.getId() == received.getId()).findFirst().orElse(null);
                    if (origin == null && received.getStatus() == StatisticStatus.Active) {
                        // A statistic without a responsible, or belonging to another terminal, is
                        // left out, in line with the dashboard showing only the selected
                        // terminal's own active statistics.
                        if (received.getResponsible() == null || received.getResponsible().getId() != model.getSelectedTerminal().getId())
                            return;

                        model.getStatistics().add(received);
                    } else if (origin != null && received.getStatus() == StatisticStatus.Archived) {
                        model.getStatistics().remove(origin);
                    } else if (origin != null) {
                        origin.setName(received.getName());
                        origin.setWeekly(received.getWeekly());
                    }
                });
            }

            @Override
            public void onFailure(Call<StatisticDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the objectives of the terminal behind the clicked widget item, passing true as the
     * third argument, and hands them to that same item.
     */
    public void showSubordinateObjectives(PlanningWidgetShowSubordinateObjectivesEvent event) {
        if (event == null || event.getItem() == null) return;

        Call<List<ObjectiveListDto>> call =
                GoodManagementApi.getInstance().getGoodManagementApi().getObjectivesForTerminal(
                        model.getSelectedTerminal().getId(),
                        event.getItem().getData().getId(), true);
        call.enqueue(new Callback<List<ObjectiveListDto>>() {
            @Override
            public void onResponse(Call<List<ObjectiveListDto>> call, Response<List<ObjectiveListDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                Platform.runLater(() -> {
                    // Mapping and display both run on the JavaFX thread, because showObjectives
                    // changes the item's UI.
                    ObservableList<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveListDtoToModel(response.body());
                    event.getItem().showObjectives(objectives);
                });
            }

            @Override
            public void onFailure(Call<List<ObjectiveListDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Saves edited values for one week of a statistic. The week-end date of the edited week
     * identifies which week is written.
     */
    public void changeStatisticWeek(StatisticCarouselWeekChangedEvent event) {
        if (event.getWeek() == null) return;

        EditStatisticWeekRequest request = WeeklyStatisticsMapperOld.toEditWeekRequest(event.getWeek());
        Call<StatisticDataDto> call =
                GoodManagementApi.getInstance().getGoodManagementApi().editStatisticWeek(
                        model.getSelectedTerminal().getId(),
                        event.getStatistic().getId(),
                        event.getWeek().getWeekEnd(),
                        request);
        call.enqueue(new Callback<StatisticDataDto>() {
            @Override
            public void onResponse(Call<StatisticDataDto> call, Response<StatisticDataDto> response) {
                // A successful response body is not used, so local week data stays as the carousel
                // edited it. Only errors reach the model.
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
            }

            @Override
            public void onFailure(Call<StatisticDataDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Adds an edited organization only if its id is not already listed. An organization that is
     * already present is not replaced or updated.
     */
    public void updateOrganization(OrganizationEditedDto dto) {
        if (dto == null) return;

        Platform.runLater(() -> {
            OrganizationViewModel organization = organizationMapper.toModel(dto);
            if (model.getOrganizations().stream().noneMatch(x -> x.getId() == organization.getId()))
                model.getOrganizations().add(organization);
        });
    }

    /**
     * Rebuilds the application user from the DTO, installs it as the global user, and refreshes
     * the terminal combo box while keeping the current selection when possible.
     */
    public void updateUser(ApplicationUserDtoOld newValue, MFXComboBox<ApplicationTerminal> terminals) {
        if (newValue == null) return;

        ApplicationUser user = new ApplicationUser();
        AppDataMapperOld.map(newValue, user);

        // The selected role follows the currently selected terminal when the new user still has
        // it.
        user.getRoleTerminals()
                .stream()
                .filter(x -> x.getId() == model.getSelectedTerminal().getId())
                .findFirst()
                .ifPresent(user::setSelectedRole);

        // Otherwise the first role terminal is taken, which assumes the user has at least one.
        if (user.getSelectedRole() == null)
            user.setSelectedRole(user.getRoleTerminals().get(0));

        // Global state is updated on the calling thread before the UI refresh, so code that reads
        // ApplicationProperties afterwards already sees the new user and holding structure.
        ApplicationProperties.setApplicationUser(user);
        HoldingPermissionHelper.setHoldingStructure(user.getHoldings());

        Platform.runLater(() -> {
            // The old id is read before the selection is cleared and the items are replaced, so
            // the previous choice can be found again by id in the new list. If it is gone, the
            // first item is selected instead.
            int oldId = model.getSelectedTerminal().getId();
            terminals.getSelectionModel().clearSelection();
            model.getUserTerminals().setAll(user.getRoleTerminals());
            terminals.setItems(FXCollections.observableArrayList(user.getRoleTerminals()));
            user.getRoleTerminals().stream().filter(x -> x.getId() == oldId).findFirst()
                    .ifPresentOrElse(x -> terminals.getSelectionModel().selectItem(x),
                            () -> terminals.getSelectionModel().selectFirst());
        });
    }

    /**
     * Tells every policy widget on the dashboard that this document has been read. Other widget
     * types are skipped.
     */
    public void updatePolicy(OrganizationalPolicyReadDto dto, GMDashboard dashboard) {
        Platform.runLater(() -> {
            for (GMWidget item : dashboard.getItems()) {
                if (item instanceof GMPolicyWidget policy) {
                    policy.updateRead(dto.getDocumentId());
                }
            }
        });
    }

    /**
     * Dispatches to one opener per section. A section value without a case does nothing.
     */
    public void openSection(ApplicationSection section) {
        switch (section) {
            case COMMUNICATION -> openCommunicationSection();
            case ORGANIZATION_STRUCTURE -> openOrganizationStructureSection();
            case STATISTICS -> openStatisticsSection();
            case STAFF -> openStaffSection();
            case SETTINGS -> openSettings();
            case PLANNING -> openPlanningSection();
            case ORGANIZATIONAL_POLICY -> openOrganizationalPolicySection();
            case HELP -> openHelpSection();
        }
    }

    private void openCommunicationSection() {
        if (WindowManager.getInstance().getCommunication() == null)
            WindowManager.getInstance().createCommunication(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());

        WindowManager.getInstance().getCommunication().show(model.getSelectedTerminal());
    }

    private void openOrganizationStructureSection() {
        if (WindowManager.getInstance().getOrganizationStructure() == null)
            WindowManager.getInstance().createOrganizationStructure(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());

        WindowManager.getInstance().getOrganizationStructure().show(model.getSelectedTerminal());
    }

    private void openStaffSection() {
        // Staff is blocked only when personal-data access is None. Any other hierarchy level lets
        // the window open.
        if (model.getSelectedTerminal().getPermissions().getHierarchyPermission(Permission.ViewPersonalData).getValue() == HierarchyAccess.None) {
            model.setExceptionMessage("Недостаточно прав доступа для просмотра данного раздела.");
            return;
        }

        if (WindowManager.getInstance().getStaff() == null)
            WindowManager.getInstance().createStaff(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());

        WindowManager.getInstance().getStaff().show(model.getSelectedTerminal());
    }

    private void openSettings() {
        // Settings needs the boolean Settings permission. Without it an error message is set and
        // no window is created.
        if (!model.getSelectedTerminal().getPermissions().getBooleanPermission(Permission.Settings).getValue()) {
            model.setExceptionMessage("Недостаточно прав доступа для просмотра данного раздела.");
            return;
        }

        // Picks the organization whose id equals the current user's organization terminal id. If
        // none is loaded, null is passed to SettingsModel.
        OrganizationViewModel organization = model
                .getOrganizations()
                .stream()
                .filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId())
                .findFirst()
                .orElse(null);
        SettingsModel m = new SettingsModel(model.getUserTerminals(), model.getSelectedTerminal(), organization);
        SettingsController controller = new SettingsController(m);
        controller.updateOrganizations(model.getOrganizations());
        SettingsView view = new SettingsView(controller, m);
        view.show();
    }

    private void openStatisticsSection() {
        if (model.getSelectedTerminal().getPermissions().getHierarchyPermission(Permission.ViewStatistics).getValue() == HierarchyAccess.None) {
            model.setExceptionMessage("Недостаточно прав доступа для просмотра данного раздела.");
            return;
        }

        ApplicationTerminal terminal = null;
        // Opens statistics for the last terminal remembered in settings if the user still holds
        // it, and otherwise for the selected terminal. The chosen terminal is used both when
        // creating the window and when showing it.
        if (ApplicationSettings.getInstance().getLastStatisticTerminalId() != null) {
            terminal = ApplicationProperties.getApplicationUser().getRoleTerminals()
                    .stream()
                    .filter(x -> x.getId() == ApplicationSettings.getInstance().getLastStatisticTerminalId())
                    .findFirst()
                    .orElse(model.getSelectedTerminal());
        } else {
            terminal = model.getSelectedTerminal();
        }

        // When the window already exists, it is only shown for the chosen terminal. Its
        // creation-time terminal list is not rebuilt.
        if (WindowManager.getInstance().getStatistics() == null)
            WindowManager.getInstance().createStatistics(model.getUserTerminals(), terminal, model.getOrganizations());

        WindowManager.getInstance().getStatistics().show(0, terminal);
    }

    private void openPlanningSection() {
        // Planning needs the boolean ViewPlanning permission. The organizational policy and help
        // sections below are opened without any permission check.
        if (!model.getSelectedTerminal().getPermissions().getBooleanPermission(Permission.ViewPlanning).getValue()) {
            model.setExceptionMessage("Недостаточно прав доступа для просмотра данного раздела.");
            return;
        }

        if (WindowManager.getInstance().getPlanning() == null)
            WindowManager.getInstance().createPlanning(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());

        WindowManager.getInstance().getPlanning().show(model.getSelectedTerminal());
    }

    private void openOrganizationalPolicySection() {
        if (WindowManager.getInstance().getPolicy() == null)
            WindowManager.getInstance().createPolicy(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());

        WindowManager.getInstance().getPolicy().show(model.getSelectedTerminal());
    }

    /**
     * Help, like Settings, gets a brand-new model, controller and view on every call rather than a
     * WindowManager-held window.
     */
    private void openHelpSection() {
        HelpModel m = new HelpModel(model.getSelectedTerminal());
        HelpController controller = new HelpController(m);
        HelpView view = new HelpView(controller, m);
        view.show();
    }

    /**
     * Stores the moved widget's rectangle under its group name in the ApplicationSettings
     * singleton.
     */
    public void widgetMoved(DashboardWidgetMovedEvent event) {
        ApplicationSettings.getInstance().setDashboardWidgets(event.getGroupName(), event.getRectangle());
    }

    /**
     * Remembers the planning widget's chosen date range in the dashboard configuration.
     */
    public void planningDateRangeChanged(PlanningWidgetDateRangeChangeEvent event) {
        ApplicationSettings.getInstance().getDashboardConfig().setDateRange(event.getRange());
    }

    /**
     * Turns a window close into a confirmation prompt. The stage is restored from the minimized
     * state and raised so that the dialog is visible.
     */
    public void attemptToCloseApplication(WindowEvent event, Stage stage) {
        if (stage.isIconified()) {
            stage.setIconified(false);
        }

        // bring the window to the front
        stage.setAlwaysOnTop(true);
        stage.setAlwaysOnTop(false);

        showExitDialog((StackPane) stage.getScene().getRoot());
        // Consuming the event stops the default handling, so the stage stays open and only the
        // dialog's confirm action ends the program.
        event.consume();
    }

    /**
     * The dialog is laid over the given StackPane. Only its confirm action calls exit; cancelling
     * just closes it.
     */
    public void showExitDialog(StackPane view) {
        ConfirmationDialog exitDialog = new ConfirmationDialog(view);
        exitDialog.setHeader("Выйти");
        exitDialog.setDescription("Вы уверены, что хотите выйти?");
        exitDialog.setCancellationText("ОТМЕНА");
        exitDialog.setConfirmationText("ВЫЙТИ");
        exitDialog.setAction(e -> exit(exitDialog));

        Platform.runLater(() -> {
            // The visibility check avoids showing the dialog a second time when it is already
            // visible.
            if (!exitDialog.isVisible())
                exitDialog.show();
        });
    }

    /**
     * Stops the communication hub consumer, saves user data, closes the dialog and then shuts down
     * JavaFX and the JVM.
     */
    public void exit(JFXDialog exitDialog) {
        try {
            CommunicationHubMessageConsumer
                    .getInstance()
                    .stop();
            ApplicationSettingsStorage.instance().saveUserData();
            exitDialog.close();
            Platform.exit();
            System.exit(0);
        } catch (Exception e) {
            LogManager.error(e);
            Platform.exit();
            System.exit(0);
        }
    }

    /**
     * Selects the announcement at once. When it is unread, it is also marked read on the server,
     * and the local flag and counter change only after that succeeds.
     */
    public void openAnnouncement(AnnouncementViewModel announcement) {
        if (announcement == null) return;
        if (!announcement.isRead()) {
            Call<Void> call =
                    GoodManagementApi.getInstance().getGoodManagementApi().readAnnouncement(
                            model.getSelectedTerminal().getId(),
                            announcement.getId());
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;
                    }

                    announcement.setRead(true);
                    // Decrements rather than recounts. Example: a counter of 3 becomes 2 after one
                    // successful read.
                    model.setAnnouncementsCounter(model.getAnnouncementsCounter() - 1);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());
                }
            });
        }

        // JavaFX object properties ignore a set to the identical reference, so reselecting the
        // same announcement passes through null first, and listeners see a change every time it is
        // opened.
        if (model.getSelectedAnnouncement() == announcement)
            model.selectedAnnouncementProperty().setValue(null);

        model.setSelectedAnnouncement(announcement);
    }

    /**
     * Sends a copy that carries the new title and body along with the original id, creator,
     * created time and read flag. The shown announcement is changed only after the server accepts
     * the edit.
     */
    public void editAnnouncement(AnnouncementViewModel announcement, String title, String body) {
        AnnouncementViewModel temp = new AnnouncementViewModel();
        temp.setId(announcement.getId());
        temp.setCreator(announcement.getCreator());
        temp.setCreated(announcement.getCreated());
        temp.setRead(announcement.isRead());
        temp.setTitle(title);
        temp.setBody(body);

        EditAnnouncementRequest dto = AnnouncementMapperOld.mapToAnnouncementEditRequest(temp);
        dto.setSelectedTerminalId(model.getSelectedTerminal().getId());
        Call<Integer> call =
                GoodManagementApi.getInstance().getGoodManagementApi().editAnnouncement(
                        model.getSelectedTerminal().getId(),
                        announcement.getId(),
                        dto);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                Platform.runLater(() -> {
                    announcement.setTitle(title);
                    announcement.setBody(body);
                });
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Starts every dashboard loader at once. The calls run concurrently and their responses can
     * arrive in any order.
     */
    public void initialize(boolean refresh) {
        if (refresh) {
            // A refresh empties the objectives list first. The two objective loaders below then
            // merge into it with refresh false, so neither overwrites the other, and ids returned
            // by both appear once.
            model.objectivesProperty().setValue(FXCollections.observableArrayList());
        }

        getContacts();
        getStatistics();
        getPolicy();
        getAnnouncements();
        getObjectivesByDate(LocalDate.now(), false);
        getAllObjectives(false);
        getSubordinates();
    }
}
