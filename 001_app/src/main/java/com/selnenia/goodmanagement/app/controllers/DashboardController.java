/*
 * Loads the dashboard's data from the server into a shared DashboardModel and turns user actions,
 * widget events and pushed notifications into further server calls or windows. Almost every data
 * method builds a Retrofit call from the selected terminal (often with the selected organization),
 * enqueues it, and writes the mapped result into the model or hands it to the control that raised
 * the event. A non-successful response puts the server's message into the model's exception
 * message and leaves the data untouched; a transport failure is logged and its text shown the same
 * way. Edits to lists that controls display are posted to the FX thread with Platform.runLater.
 * Section windows come from the WindowManager singleton, created on first use and then reused.
 * initialize fires the whole set of first loads at once, so the selected terminal and organization
 * must be set before it is called.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.GoodManagementV3Api;
import com.selnenia.goodmanagement.api.contracts.announcement.AnnouncementDtoOld;
import com.selnenia.goodmanagement.api.contracts.application.ApplicationUserDtoOld;
import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentDtoOld;
import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentUploadDto;
import com.selnenia.goodmanagement.api.contracts.notifications.GoalsChangedNotification;
import com.selnenia.goodmanagement.api.contracts.notifications.NewInboxMessageNotification;
import com.selnenia.goodmanagement.api.contracts.notifications.StrategyChangedNotification;
import com.selnenia.goodmanagement.api.contracts.planning.ObjectiveDtoOld;
import com.selnenia.goodmanagement.api.dto.announcements.AnnouncementDto;
import com.selnenia.goodmanagement.api.dto.communication.ChannelDto;
import com.selnenia.goodmanagement.api.dto.communication.CommunicationUserContactDto;
import com.selnenia.goodmanagement.api.dto.communication.DocumentsAmountDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveFullDto;
import com.selnenia.goodmanagement.api.dto.directive.DirectivePreviewDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentCommunicationDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentFullDto;
import com.selnenia.goodmanagement.api.dto.groups.GroupMemberDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDetailedDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveListDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationEditedDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.EmployeeWorkingFolderDto;
import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsDto;
import com.selnenia.goodmanagement.api.dto.planning.BlockDto;
import com.selnenia.goodmanagement.api.dto.signals.OrganizationalPolicyReadDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDataDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticResponsibleDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalChildrenDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalCodeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalMailingDto;
import com.selnenia.goodmanagement.api.dto.user.UserContactDto;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.IntegrationSource;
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
import com.selnenia.goodmanagement.classes.mappers.BlockMapper;
import com.selnenia.goodmanagement.classes.mappers.CommunicationUserContactMapper;
import com.selnenia.goodmanagement.classes.mappers.DirectiveMapper;
import com.selnenia.goodmanagement.classes.mappers.DocumentMapper;
import com.selnenia.goodmanagement.classes.mappers.ObjectiveMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationSettingsMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationalPolicyMapper;
import com.selnenia.goodmanagement.classes.mappers.RequestMapper;
import com.selnenia.goodmanagement.classes.mappers.StatisticMapper;
import com.selnenia.goodmanagement.classes.mappers.StrategyMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.mappers.UserMapper;
import com.selnenia.goodmanagement.classes.mapping.AnnouncementMapperOld;
import com.selnenia.goodmanagement.classes.mapping.AppDataMapperOld;
import com.selnenia.goodmanagement.classes.mapping.ObjectiveMapperOld;
import com.selnenia.goodmanagement.classes.mapping.WeeklyStatisticsMapperOld;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.communication.CommunicationUserContactViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.classes.tools.StringUtility;
import com.selnenia.goodmanagement.controls.GMWorkspace;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPolicyWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.enums.AttachmentItemStatus;
import com.selnenia.goodmanagement.controls.events.AssistantChatSendDocumentEvent;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationLoadDocumentEvent;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationLoadGroupEvent;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationLoadUserEvent;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationSendDocumentEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsCreateOrderEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsSaveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsSendMessageEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGroupCreateEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGroupSendAnnouncementEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGroupShowMembersEvent;
import com.selnenia.goodmanagement.controls.events.AssistantLoadGroupTerminalsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantOrdersItemsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantPolicyDirectiveLoadEvent;
import com.selnenia.goodmanagement.controls.events.AssistantSearchContactsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantStrategySaveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanItemsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanOpenObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanSendOrderEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanSendPersonalEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.events.DashboardWidgetMovedEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetDateRangeChangeEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetShowSubordinateObjectivesEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetSubordinateOrderEvent;
import com.selnenia.goodmanagement.controls.events.StatisticCarouselWeekChangedEvent;
import com.selnenia.goodmanagement.controls.utils.AttachmentManager;
import com.selnenia.goodmanagement.controls.utils.TrayManager;

import io.github.palexdev.materialfx.controls.MFXComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import okhttp3.ResponseBody;

import org.mapstruct.factory.Mappers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no state of its own apart from the model and the mappers, so every method reads the
 * selected terminal and organization at the moment it runs. A terminal switch therefore affects
 * only calls made after it; responses that are already in flight still write into the same model.
 */
public class DashboardController {

    /**
     * The one model the controller writes into and the dashboard views observe. Responses replace
     * whole lists through its setters or edit its observable lists in place.
     */
    private final DashboardModel model;

    /**
     * Each mapper is fetched once per controller from the MapperFactory singleton and reused for
     * every response this controller converts.
     */
    private final TerminalMapper terminalMapper = MapperFactory.getInstance().getMapper(TerminalMapper.class);
    private final RequestMapper requestMapper = MapperFactory.getInstance().getMapper(RequestMapper.class);
    private final DocumentMapper documentMapper = MapperFactory.getInstance().getMapper(DocumentMapper.class);
    /**
     * This one mapper comes straight from MapStruct's Mappers factory rather than MapperFactory.
     * It converts communication contacts for both the plain contact load and the contact search.
     */
    private final CommunicationUserContactMapper communicationUserContactMapper = Mappers.getMapper(CommunicationUserContactMapper.class);
    private final ObjectiveMapper objectiveMapper = MapperFactory.getInstance().getMapper(ObjectiveMapper.class);
    private final AnnouncementMapper announcementMapper = MapperFactory.getInstance().getMapper(AnnouncementMapper.class);
    private final OrganizationMapper organizationMapper = MapperFactory.getInstance().getMapper(OrganizationMapper.class);
    private final BlockMapper blockMapper = MapperFactory.getInstance().getMapper(BlockMapper.class);
    private final UserMapper userMapper = MapperFactory.getInstance().getMapper(UserMapper.class);
    private final StatisticMapper statisticMapper = MapperFactory.getInstance().getMapper(StatisticMapper.class);
    private final OrganizationalPolicyMapper organizationalPolicyMapper = MapperFactory.getInstance().getMapper(OrganizationalPolicyMapper.class);
    private final StrategyMapper strategyMapper = MapperFactory.getInstance().getMapper(StrategyMapper.class);
    private final DirectiveMapper directiveMapper = MapperFactory.getInstance().getMapper(DirectiveMapper.class);
    private final OrganizationSettingsMapper organizationSettingsMapper = MapperFactory.getInstance().getMapper(OrganizationSettingsMapper.class);

    /**
     * Only stores the model and starts no requests; the first data arrives once initialize is
     * called.
     */
    public DashboardController(DashboardModel model) {
        this.model = model;
    }

    /**
     * FXCollections.observableArrayList copies the elements into a new list, so later edits to the
     * caller's list do not show up in the model. updateOrganization later appends to this copy.
     */
    public void updateOrganizations(List<OrganizationViewModel> value) {
        model.setOrganizations(FXCollections.observableArrayList(value));
    }

    /* Данные */

    public void getAvailableRecipients() {
        // Without a selected terminal there is no id to send, so nothing is requested and the
        // previous recipients stay in place.
        if (model.getSelectedTerminal() == null) {
            return;
        }
        // Asks for the terminals this terminal may send mail to, identified by the selected
        // terminal's id.
        Call<List<TerminalMailingDto>> call = GoodManagementApi.getInstance().getGoodManagementApi().getTerminalsWithMailingAllowed(model.getSelectedTerminal().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<TerminalMailingDto>> call, Response<List<TerminalMailingDto>> response) {
                // A non-2xx answer keeps the old recipients. ResponseMessageHandler derives the
                // text shown to the user from the response.
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // sorted returns a read-only SortedList view ordered by name. The next step copies
                // it into an ordinary modifiable list, so the model does not hold a view tied to
                // the mapper's list. Example: names "B", "A", "C" become "A", "B", "C".
                ObservableList<TerminalViewModel> terminals = terminalMapper
                        .fromTerminalMailingDtoToModel(response.body())
                        .sorted(Comparator.comparing(TerminalViewModel::getName));
                model.setAvailableRecipients(FXCollections.observableArrayList(terminals));
            }

            @Override
            public void onFailure(Call<List<TerminalMailingDto>> call, Throwable t) {
                // This path covers errors where no HTTP answer arrived, such as a connection or
                // parsing error. The cause is logged and its message is put into the same
                // exception message that non-2xx answers use.
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the selected terminal's recent contacts. A missing selection makes this a no-op, as in
     * getAvailableRecipients.
     */
    public void getContacts() {
        if (model.getSelectedTerminal() == null) {
            return;
        }
        Call<List<UserContactDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getRecentContacts(model.getSelectedTerminal().getId(), model.getSelectedTerminal().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<UserContactDto>> call, Response<List<UserContactDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The mapped list replaces the model's contacts as a whole, so the dashboard
                // always shows exactly the last response.
                ObservableList<UserViewModel> staff = userMapper.fromUserContactDtoToModel(response.body());
                model.setContacts(staff);
            }

            @Override
            public void onFailure(Call<List<UserContactDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the statistics the selected terminal is responsible for. It has no null guard, so a
     * terminal must already be selected when it is called.
     */
    public void getStatistics() {
        Call<List<StatisticResponsibleDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getTerminalStatistics(model.getSelectedTerminal().getId(),
                                       model.getSelectedTerminal().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<StatisticResponsibleDto>> call, Response<List<StatisticResponsibleDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<StatisticViewModel> statistics = statisticMapper.fromStatisticResponsibleDtoToModel(response.body());
                // Only Active statistics reach the model; filtered yields a FilteredList view,
                // which is copied into a plain list. Example: five statistics, two of them
                // Archived, leave three in the model. updateStatistic later keeps this rule for
                // statistics that arrive or change.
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
     * Fetches the selected terminal's working folder and stores the single mapped folder in the
     * model. Like getStatistics, it has no null guard on the selection.
     */
    public void getPolicy() {
        Call<EmployeeWorkingFolderDto> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getEmployeeWorkingFolder(model.getSelectedTerminal().getId(),
                                          model.getSelectedTerminal().getId());
        call.enqueue(new Callback<>() {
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
     * Starts the announcement feed over. It resets the page counter to 1 before the request so
     * that loadMoreAnnouncements continues from page 2, and asks for the first 20 announcements of
     * the selected organization.
     */
    public void getAnnouncements() {
        model.setAnnouncementsPage(1);
        Call<List<AnnouncementDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getOrganizationAnnouncements(model.getSelectedTerminal().getId(),
                                              model.getSelectedOrganization().getId(),
                                              1,
                                              20);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<AnnouncementDto>> call, Response<List<AnnouncementDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<AnnouncementViewModel> announcements = announcementMapper
                        .fromAnnouncementDtoToModel(response.body());
                // The unread badge is counted over this first page only. Example: 20
                // announcements, 4 of them not read, give a counter of 4. openAnnouncement and
                // updateAnnouncement then adjust it by one.
                model.setAnnouncementsCounter((int) announcements.stream().filter(x -> !x.isRead()).count());
                // Replaces the list wholesale, dropping any pages loaded earlier by
                // loadMoreAnnouncements.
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
     * Fetches the next page of 20 announcements and appends the entries not already shown.
     * Example: the model holds 20 items from page 1, so page 2 is requested; if it returns 20
     * items of which 3 are already listed, 17 are appended, the list grows to 37 and the stored
     * page becomes 2.
     */
    public void loadMoreAnnouncements() {
        if (model.getSelectedTerminal() == null) {
            return;
        }
        // The page to request is computed now, but the stored page only moves forward when the
        // response brings something new.
        int page = model.getAnnouncementsPage() + 1;
        Call<List<AnnouncementDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getOrganizationAnnouncements(model.getSelectedTerminal().getId(),
                                              model.getSelectedOrganization().getId(),
                                              page,
                                              20);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<AnnouncementDto>> call, Response<List<AnnouncementDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<AnnouncementViewModel> announcements = announcementMapper.fromAnnouncementDtoToModel(response.body());
                // Collects the ids already shown so that items shifted between pages, or pushed in
                // by updateAnnouncement, are not listed twice.
                List<Integer> ids = model.getAnnouncements()
                        .stream()
                        .map(DocumentViewModel::getId)
                        .collect(Collectors.toList());
                List<AnnouncementViewModel> newAnnouncements = announcements
                        .stream()
                        .filter(x -> !ids.contains(x.getId()))
                        .collect(Collectors.toList());
                // If every returned item is already listed, the page counter is not advanced, so
                // the next call asks for the same page again.
                if (newAnnouncements.size() == 0) {
                    return;
                }
                // Putting the existing items in front keeps the older, already shown entries on
                // top and the newly loaded page after them.
                newAnnouncements.addAll(0, model.getAnnouncements());
                model.setAnnouncements(FXCollections.observableArrayList(newAnnouncements));
                // The badge is recounted over the combined list, not added to. This also picks up
                // read flags that changed on the existing items.
                int count = (int) newAnnouncements.stream().filter(x -> !x.isRead()).count();
                model.setAnnouncementsCounter(count);
                // The counter is incremented from the model's current value when the response
                // arrives, rather than set to the page that was requested.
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
     * Loads the selected terminal's objectives for one date. With refresh the result replaces the
     * model's list; otherwise it is merged by id into the objectives already present.
     */
    public void getObjectivesByDate(LocalDate date, boolean refresh) {
        Call<List<ObjectiveListDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getObjectivesByDate(model.getSelectedTerminal().getId(),
                                     model.getSelectedTerminal().getId(),
                                     date);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<ObjectiveListDto>> call, Response<List<ObjectiveListDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveListDtoToModel(response.body());
                // Refresh mode replaces the list even with an empty result, which clears the
                // dashboard's objectives.
                if(refresh) {
                    model.setObjectives(objectives);
                    return;
                }
                // Merge mode keeps the objectives already shown and adds only unseen ids. Example:
                // existing ids 1, 2 and received ids 2, 3 give the list 1, 2, 3. Objective 2 keeps
                // its old instance and field values.
                List<Integer> ids = model.getObjectives().stream().map(ObjectiveViewModel::getId).collect(Collectors.toList());
                List<ObjectiveViewModel> newObjectives = objectives.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());
                // When nothing new arrived the model's list instance is left as it is, so
                // listeners see no change.
                if (newObjectives.size() == 0) {
                    return;
                }
                // Existing objectives come first and the new ones follow, then everything is
                // copied into a fresh observable list for the model.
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
     * Same refresh-or-merge rule as getObjectivesByDate, but for every date from start to end as
     * the server interprets the range.
     */
    public void getObjectivesByDateRange(LocalDate start, LocalDate end, boolean refresh) {
        Call<List<ObjectiveListDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getObjectivesByDateRange(model.getSelectedTerminal().getId(),
                                          model.getSelectedTerminal().getId(),
                                          start,
                                          end);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<ObjectiveListDto>> call, Response<List<ObjectiveListDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The mapped objectives go through the same steps as for a single date: they
                // replace the list when refresh is set, otherwise only ids not yet shown are
                // appended.
                ObservableList<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveListDtoToModel(response.body());
                if(refresh) {
                    model.setObjectives(objectives);
                    return;
                }
                List<Integer> ids = model.getObjectives().stream().map(ObjectiveViewModel::getId).collect(Collectors.toList());
                List<ObjectiveViewModel> newObjectives = objectives.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());
                if (newObjectives.size() == 0) {
                    return;
                }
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
     * Loads every objective of the selected terminal with no date filter and applies the same
     * refresh-or-merge rule. initialize calls it after getObjectivesByDate, both in merge mode.
     * Whichever answer arrives second adds only the ids the first did not bring, so no objective
     * is listed twice.
     */
    public void getAllObjectives(boolean refresh) {
        Call<List<ObjectiveListDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getObjectivesAll(model.getSelectedTerminal().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<ObjectiveListDto>> call, Response<List<ObjectiveListDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveListDtoToModel(response.body());
                if(refresh) {
                    model.setObjectives(objectives);
                    return;
                }
                // Deduplication is by id only, so an objective already present keeps its current
                // fields even if this response carries newer values.
                List<Integer> ids = model.getObjectives().stream().map(ObjectiveViewModel::getId).collect(Collectors.toList());
                List<ObjectiveViewModel> newObjectives = objectives.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());
                if (newObjectives.size() == 0) {
                    return;
                }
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
     * Loads the selected terminal together with its active child terminals. The server answer
     * replaces the model's subordinates list as a whole.
     */
    public void getSubordinates() {
        Call<List<TerminalChildrenDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getTerminalAndActiveChildren(model.getSelectedTerminal().getId(),
                                              model.getSelectedTerminal().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<TerminalChildrenDto>> call, Response<List<TerminalChildrenDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<TerminalViewModel> subordinates = terminalMapper
                        .fromTerminalChildrenDtoToModel(response.body());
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
     * Loads the goal blocks for the selected organization. updateGoals calls it again when a
     * notification reports that this organization's goals changed.
     */
    public void getGoals() {
        Call<List<BlockDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getGoals(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<BlockDto>> call, Response<List<BlockDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<BlockViewModel> items = blockMapper.fromBlockDtoToModel(response.body());
                model.setGoals(items);
            }

            @Override
            public void onFailure(Call<List<BlockDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the first 50 communication contacts without a search query. The query argument is null
     * here, while searchUserContacts passes the user's text.
     */
    public void getUserContacts() {
        Call<List<CommunicationUserContactDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getUserContacts(null, 1, 50);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<CommunicationUserContactDto>> call, Response<List<CommunicationUserContactDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<CommunicationUserContactViewModel> items = communicationUserContactMapper.fromContactDtoToModel(response.body());
                // The contacts go into the model; search results from searchUserContacts bypass
                // the model and go straight to the asking control.
                model.setUserContacts(items);
            }

            @Override
            public void onFailure(Call<List<CommunicationUserContactDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Runs a contact search with the event's query, first page of 50. The result is delivered to
     * the sending control on the FX thread, so the model's unfiltered contact list stays
     * unchanged.
     */
    public void searchUserContacts(AssistantSearchContactsEvent event) {
        Call<List<CommunicationUserContactDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getUserContacts(event.getSearchQuery(), 1, 50);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<CommunicationUserContactDto>> call, Response<List<CommunicationUserContactDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<CommunicationUserContactViewModel> items = communicationUserContactMapper.fromContactDtoToModel(response.body());
                Platform.runLater(() -> event.getSender().showResult(items));
            }

            @Override
            public void onFailure(Call<List<CommunicationUserContactDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Creates a personal task for the selected terminal, which is both creator and performer, with
     * the given goal and deadline and status Published. The request is built by the older
     * ObjectiveMapperOld. When the server accepts, the returned id is stored on the local object,
     * which is then added to the dashboard's objective list.
     */
    public void createObjective(String goal, LocalDate deadline, GMDashboard dashboard) {
        ObjectiveViewModel objectiveViewModel = new ObjectiveViewModel();
        objectiveViewModel.setDeadline(deadline);
        objectiveViewModel.setGoal(goal);
        objectiveViewModel.setLevel(TaskLevel.PersonalTask);
        objectiveViewModel.setStatus(TaskStatus.Published);
        // Creator and performer are stub terminals carrying only an id, which is all the request
        // needs to name them.
        objectiveViewModel.setCreator(new TerminalViewModel());
        objectiveViewModel.getCreator().setId(model.getSelectedTerminal().getId());
        objectiveViewModel.setPerformer(new TerminalViewModel());
        objectiveViewModel.getPerformer().setId(model.getSelectedTerminal().getId());
        SaveTaskRequest request = ObjectiveMapperOld.mapToSaveTaskRequest(objectiveViewModel);
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveTask(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The id is assigned before the FX-thread step because the duplicate check there
                // compares objectives by this id.
                objectiveViewModel.setId(response.body());
                Platform.runLater(() -> {
                    // the hub may have brought the new objective in already (updateObjective)
                    if (dashboard.getObjectives().stream().noneMatch(x -> x.getId() == objectiveViewModel.getId())) {
                        dashboard.getObjectives().add(objectiveViewModel);
                    }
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
     * Saves new goal and deadline text for an existing objective. A separate object is sent so
     * that the displayed objective changes only after the server has accepted the edit; if the
     * call fails, the list still shows the old values.
     */
    public void editObjective(ObjectiveViewModel objective, String goal, LocalDate deadline) {
        ObjectiveViewModel objectiveViewModel = new ObjectiveViewModel();
        objectiveViewModel.setId(objective.getId());
        objectiveViewModel.setDeadline(deadline);
        objectiveViewModel.setGoal(goal);
        // Level and status are always sent as a published personal task, whatever the original
        // objective's level or status was.
        objectiveViewModel.setLevel(TaskLevel.PersonalTask);
        objectiveViewModel.setStatus(TaskStatus.Published);
        objectiveViewModel.setCreator(new TerminalViewModel());
        objectiveViewModel.getCreator().setId(model.getSelectedTerminal().getId());
        objectiveViewModel.setPerformer(new TerminalViewModel());
        objectiveViewModel.getPerformer().setId(model.getSelectedTerminal().getId());
        SaveTaskRequest request = ObjectiveMapperOld.mapToSaveTaskRequest(objectiveViewModel);
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveTask(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // Only goal and deadline are copied back; the displayed objective keeps its own
                // level and status locally.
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
     * Marks an objective as done by saving it again with status Done and its current goal and
     * deadline. This request is built by the newer RequestMapper, while create and edit use
     * ObjectiveMapperOld.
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
        SaveTaskRequest request = requestMapper.toSaveTaskRequest(objectiveViewModel);
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveTask(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The local status flips to Done only after the server has answered with success.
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
     * Opens the communication window, creating it on first use with the user's terminals, the
     * selected terminal and the organizations, and asks it to start a report on the objective for
     * the selected terminal.
     */
    public void createReport(ObjectiveViewModel objective) {
        if (WindowManager.getInstance().getCommunication() == null) {
            WindowManager
                    .getInstance()
                    .createCommunication(model.getUserTerminals(),
                                         model.getSelectedTerminal(),
                                         model.getOrganizations());
        }
        WindowManager.getInstance().getCommunication().createReport(objective, model.getSelectedTerminal());
    }

    /**
     * Sends an order to a subordinate from a planning widget. The objective's goal text becomes
     * the message body, and the event supplies the recipient and the deadline.
     */
    public void createOrderForSubordinate(PlanningWidgetSubordinateOrderEvent event) {
        SaveOrderRequest request = new SaveOrderRequest();
        // A null or blank topic falls back to a fixed default. Example: a topic of "   " is blank,
        // so the default is sent instead.
        request.setTopic((event.getTopic() != null && !event.getTopic().isBlank()) ? event.getTopic() : "Приказ");
        request.setMessage(new SaveMessageRequest(event.getObjective().getGoal()));
        request.setRecipientId(event.getRecipient().getId());
        request.setSenderId(model.getSelectedTerminal().getId());
        request.setObjectiveDeadline(event.getDeadline());
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .sendOrder(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // Unless the event asked for a copy, the objective is removed from the widget once
                // the order is sent, so it no longer shows as the sender's own item.
                if (!event.isCopy()) Platform.runLater(() -> event.getWidget().removeObjective(event.getObjective()));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the terminals of the selected organization that are available for codes and passes
     * them straight to the requesting control rather than to the model.
     */
    public void loadGroupTerminals(AssistantLoadGroupTerminalsEvent event) {
        Call<List<TerminalCodeDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getTerminalsAvailableForCodes(model.getSelectedTerminal().getId(),
                                               model.getSelectedOrganization().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<TerminalCodeDto>> call, Response<List<TerminalCodeDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<TerminalViewModel> terminals = terminalMapper.fromTerminalCodeDtoToModel(response.body());
                event.getSender().setTerminals(terminals);
            }

            @Override
            public void onFailure(Call<List<TerminalCodeDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Fills a group's member list the first time it is shown. Events without a group are ignored.
     */
    public void loadGroupMembers(AssistantGroupShowMembersEvent event) {
        if (event == null || event.getGroup() == null) {
            return;
        }
        Call<List<GroupMemberDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getGroupMembers(model.getSelectedTerminal().getId(), event.getGroup().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<GroupMemberDto>> call, Response<List<GroupMemberDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<TerminalViewModel> terminals = terminalMapper.fromGroupMemberDtoToModel(response.body());
                Platform.runLater(() -> {
                    // Members are added only while the control's list is still empty. If two
                    // requests overlap, the second answer is dropped instead of doubling the list.
                    // Example: two quick clicks give two responses, and only the first fills the
                    // list.
                    if (event.getSender().getMembers().size() == 0) {
                        event.getSender().getMembers().addAll(terminals);
                    }
                });
            }

            @Override
            public void onFailure(Call<List<GroupMemberDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Creates a group from the event's prepared request. A null event is ignored.
     */
    public void createGroup(AssistantGroupCreateEvent event) {
        if (event == null) {
            return;
        }
        Call<ChannelDto> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .createGroup(model.getSelectedTerminal().getId(),
                             event.getRequest());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ChannelDto> call, Response<ChannelDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                Platform.runLater(() -> {
                    // On success the creation form is reset, and a confirmation text is shown
                    // through the same exception message channel that errors use.
                    event.getSender().reset();
                    model.setExceptionMessage("Группа создана успешно! Вы можете использовать её в разделе коммуникации.");
                });
            }

            @Override
            public void onFailure(Call<ChannelDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Shows the first Report document attached to the objective in the communication window. If
     * there is none, nothing opens and no window is created.
     */
    public void viewReport(ObjectiveViewModel objective) {
        objective.getDocuments().stream().filter(x -> x.getType() == DocumentType.Report).findFirst().ifPresent(d -> {
            if (WindowManager.getInstance().getCommunication() == null) {
                WindowManager
                        .getInstance()
                        .createCommunication(model.getUserTerminals(),
                                             model.getSelectedTerminal(),
                                             model.getOrganizations());
            }
            WindowManager.getInstance().getCommunication().showDocument(d, model.getSelectedTerminal());
        });
    }

    /**
     * Opens the planning window when the objective belongs to a program. A program task resolves
     * to its parent and a program resolves to itself. Any other level, or a program task without a
     * parent, returns without opening anything.
     */
    public void openProgram(ObjectiveViewModel objective) {
        ObjectiveViewModel program = null;
        if (objective.getLevel() == TaskLevel.ProgramTask) {
            program = objective.getParent();
        } else if (objective.getLevel() == TaskLevel.Program) {
            program = objective;
        }
        if (program == null) {
            return;
        }
        if (WindowManager.getInstance().getPlanning() == null) {
            WindowManager.getInstance()
                    .createPlanning(model.getUserTerminals(),
                                    model.getSelectedTerminal(),
                                    model.getOrganizations());
        }
        WindowManager.getInstance().getPlanning().show(model.getSelectedTerminal());
    }

    /**
     * Opens the statistics window, creating it on first use, at the charts section for the given
     * statistic. The statistic is selected in the controller before show is called, so the window
     * appears already on it.
     */
    public void openStatistic(StatisticViewModel statistic) {
        if (WindowManager.getInstance().getStatistics() == null) {
            WindowManager
                    .getInstance()
                    .createStatistics(model.getUserTerminals(),
                                      model.getSelectedTerminal(),
                                      model.getOrganizations());
        }
        WindowManager.getInstance().getStatistics().getController().openStatistic(statistic, StatisticsView.StatisticsSection.CHARTS);
        WindowManager.getInstance().getStatistics().show(0, model.getSelectedTerminal());
    }

    /**
     * Same as openStatistic but opens the daily section, which the dashboard uses for week-level
     * entry.
     */
    public void openStatisticWeek(StatisticViewModel statistic) {
        if (WindowManager.getInstance().getStatistics() == null) {
            WindowManager
                    .getInstance()
                    .createStatistics(model.getUserTerminals(),
                                      model.getSelectedTerminal(),
                                      model.getOrganizations());
        }
        WindowManager.getInstance().getStatistics().getController().openStatistic(statistic, StatisticsView.StatisticsSection.DAILY);
        WindowManager.getInstance().getStatistics().show(0, model.getSelectedTerminal());
    }

    /**
     * Opens the communication window, creating it on first use, on the conversation with the given
     * user, on behalf of the selected terminal.
     */
    public void openUserCommunication(UserViewModel user) {
        if (WindowManager.getInstance().getCommunication() == null) {
            WindowManager.getInstance()
                    .createCommunication(model.getUserTerminals(),
                                         model.getSelectedTerminal(),
                                         model.getOrganizations());
        }

        WindowManager.getInstance().getCommunication().showUser(model.getSelectedTerminal(), user);
    }

    /**
     * Builds a new personal-folder model, controller and view on every call instead of going
     * through WindowManager, and opens the given directive in it.
     */
    public void openPolicy(DirectiveViewModel directive) {
        PersonalFolderModel m = new PersonalFolderModel(model.getSelectedTerminal());
        PersonalFolderController controller = new PersonalFolderController(m);
        PersonalFolderView view = new PersonalFolderView(controller, m);
        view.showDirective(directive);
    }

    /**
     * Reloads the per-role mail counters from the server. The notification argument is not read,
     * so initialize can pass null.
     */
    public void updateMailCounters(NewInboxMessageNotification notification) {
        Call<List<DocumentsAmountDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getCounters(model.getSelectedTerminal().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<DocumentsAmountDto>> call, Response<List<DocumentsAmountDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                Platform.runLater(() -> {
                    // Each server row updates the MailNotification entry with the same role id.
                    // Rows without a matching entry are skipped, and entries the server did not
                    // mention keep their old counts.
                    for (DocumentsAmountDto dto : response.body()) {
                        MailNotification
                                .getMail()
                                .stream()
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
                    // A fresh timestamp is written only after all counts are set, so observers of
                    // this property refresh once with a complete set of counters.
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
     * Puts a pushed announcement at the top of the list and raises the unread counter by one,
     * whatever its read flag says. The mapping runs on the caller's thread, and the list edit is
     * posted to the FX thread.
     */
    public void updateAnnouncement(AnnouncementDtoOld dto) {
        AnnouncementViewModel announcement = AnnouncementMapperOld.toModel(dto);
        Platform.runLater(() -> {
            model.getAnnouncements().add(0, announcement);
            model.setAnnouncementsCounter(model.getAnnouncementsCounter() + 1);
        });
    }

    /**
     * Applies a pushed objective. An unknown id is appended. A known id is updated in place by
     * copying status, goal, deadline, name and documents, so controls bound to that instance keep
     * it and just redraw.
     */
    public void updateObjective(ObjectiveDtoOld dto) {
        ObjectiveViewModel objective = ObjectiveMapperOld.toModel(dto);
        ObjectiveViewModel m = model.getObjectives().stream().filter(x -> x.getId() == objective.getId()).findFirst().orElse(null);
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
     * Shows a tray notification for a new inbox message. The topic is the header, and the body is
     * the sender, a line break, and the message count turned into words by StringUtility, followed
     * by a fixed suffix.
     */
    public void showMessageNotification(NewInboxMessageNotification notification) {
        Platform.runLater(() -> {
            String header = notification.getTopic();
            String message = notification.getSender() +
                    System.lineSeparator() +
                    StringUtility.numberToCount(notification.getMessageAmount()) +
                    " сообщение.";
            // The listener opens the message's document and then removes itself from the tray
            // icon, so one click handles this notification only once.
            ActionListener action = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    openNotificationMail(notification);
                    TrayManager.getInstance().getIcon().removeActionListener(this);
                }
            };
            TrayManager.getInstance().showNotification(header, message, action);
        });
    }

    /**
     * Opens the document named in a notification. It is called from an AWT tray listener, so the
     * work is posted to the FX thread.
     */
    private void openNotificationMail(NewInboxMessageNotification notification) {
        Platform.runLater(() -> {
            // A stub document with only id and type is enough for the communication window to load
            // the full document.
            DocumentViewModel doc = new DocumentViewModel();
            doc.setId(notification.getId());
            doc.setType(notification.getDocumentType());
            // Chooses the user's terminal that received the message and falls back to the selected
            // terminal. Example: a message addressed to a second role of the user opens under that
            // role, not the one currently selected.
            ApplicationTerminal requiredTerminal = model.getUserTerminals()
                    .stream()
                    .filter(x -> x.getId() == notification.getRecipientId())
                    .findFirst()
                    .orElseGet(model::getSelectedTerminal);
            if (WindowManager.getInstance().getCommunication() == null) {
                WindowManager.getInstance()
                        .createCommunication(model.getUserTerminals(),
                                             requiredTerminal,
                                             model.getOrganizations());
            }
            WindowManager.getInstance().getCommunication().showDocument(doc, requiredTerminal);
        });
    }

    /**
     * Reloads one statistic named in a push and reconciles the dashboard list with it. Null input
     * or id 0 is ignored. The fixed argument 15 is sent with the request unchanged.
     */
    public void updateStatistic(StatisticDto statistic) {
        if (statistic == null || statistic.getId() == 0) {
            return;
        }
        Call<StatisticDto> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getStatistic(model.getSelectedTerminal().getId(),
                              statistic.getId(),
                              15);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<StatisticDto> call, Response<StatisticDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                Platform.runLater(() -> {
                    // Four outcomes are possible. An unknown Active statistic is added only if its
                    // responsible terminal is the selected one. A known statistic that is now
                    // Archived is removed. A known statistic in any other state gets its name and
                    // weekly data refreshed. An unknown statistic that is not Active is ignored.
                    StatisticViewModel received = statisticMapper.toModel(response.body());
                    StatisticViewModel origin = model.getStatistics().stream().filter(x -> x.getId() == received.getId()).findFirst().orElse(null);
                    if (origin == null && received.getStatus() == StatisticStatus.Active) {
                        // A statistic for someone else, or one without a responsible terminal, is
                        // dropped. This keeps the list to the selected terminal's own statistics,
                        // as getStatistics loads them.
                        if (received.getResponsible() == null || received.getResponsible().getId() != model.getSelectedTerminal().getId()) {
                            return;
                        }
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
     * Loads the objectives of the subordinate terminal behind a planning widget item and has the
     * item display them. Null events or items are ignored.
     */
    public void showSubordinateObjectives(PlanningWidgetShowSubordinateObjectivesEvent event) {
        if (event == null || event.getItem() == null) {
            return;
        }
        Call<List<ObjectiveListDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getObjectivesForTerminal(model.getSelectedTerminal().getId(),
                                          event.getItem().getData().getId(),
                                          true);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<ObjectiveListDto>> call, Response<List<ObjectiveListDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                Platform.runLater(() -> {
                    // Mapping happens inside the FX-thread task, and the result goes to the item
                    // rather than into the model.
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
     * Gives the working-plan assistant the selected terminal's active objectives as of today,
     * first page of 20, at every task level.
     */
    public void updateAssistantObjectives(AssistantWorkingPlanItemsEvent e) {
        Call<List<ObjectiveDetailedDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getActiveObjectives(model.getSelectedTerminal().getId(),
                                     model.getSelectedTerminal().getId(),
                                     LocalDate.now(),
                                     1, 20);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<ObjectiveDetailedDto>> call, Response<List<ObjectiveDetailedDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveDetailedDtoToModel(response.body());
                Platform.runLater(() -> e.getSender().setObjectives(objectives));
            }

            @Override
            public void onFailure(Call<List<ObjectiveDetailedDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Sends the same request as updateAssistantObjectives but keeps only regular tasks. The
     * 20-item page is cut before filtering, so fewer than 20 may show. Example: 20 returned, 6 of
     * them regular, gives 6 in the list.
     */
    public void updateAssistantOrders(AssistantOrdersItemsEvent e) {
        Call<List<ObjectiveDetailedDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getActiveObjectives(model.getSelectedTerminal().getId(),
                                     model.getSelectedTerminal().getId(),
                                     LocalDate.now(),
                                     1, 20);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<ObjectiveDetailedDto>> call, Response<List<ObjectiveDetailedDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                List<ObjectiveViewModel> objectives = objectiveMapper.fromObjectiveDetailedDtoToModel(response.body());
                objectives = objectives.stream().filter(x -> x.getLevel() == TaskLevel.RegularTask).collect(Collectors.toList());
                ObservableList<ObjectiveViewModel> collection = FXCollections.observableArrayList(objectives);
                Platform.runLater(() -> e.getSender().setObjectives(collection));
            }

            @Override
            public void onFailure(Call<List<ObjectiveDetailedDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Opens the document behind an assistant objective in the communication window. A Report is
     * preferred; without one an Order is used; with neither, or with no documents at all, nothing
     * opens.
     */
    public void openAssistantObjective(AssistantWorkingPlanOpenObjectiveEvent e) {
        if (e.getObjective() == null || e.getObjective().getDocuments().size() <= 0) {
            return;
        }
        ObservableList<DocumentViewModel> documents = e.getObjective().getDocuments();
        DocumentViewModel doc = documents.stream().filter(x -> x.getType() == DocumentType.Report).findFirst().orElse(null);
        if (doc == null) {
            doc = documents.stream().filter(x -> x.getType() == DocumentType.Order).findFirst().orElse(null);
        }
        if (doc == null) {
            return;
        }
        if (WindowManager.getInstance().getCommunication() == null) {
            WindowManager
                    .getInstance()
                    .createCommunication(model.getUserTerminals(),
                                         model.getSelectedTerminal(),
                                         model.getOrganizations());
        }
        WindowManager.getInstance().getCommunication().showDocument(doc, model.getSelectedTerminal());
    }

    /**
     * Saves the personal task the assistant has already built into a request. On success the form
     * is cleared and then asked to update, in that order, so the new task shows in a fresh list.
     */
    public void sendWorkingPlanPersonal(AssistantWorkingPlanSendPersonalEvent event) {
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveTask(model.getSelectedTerminal().getId(),
                          event.getRequest());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                Platform.runLater(() -> {
                    event.getSender().clear();
                    event.getSender().update();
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
     * Sends the order the assistant has already built into a request and clears the form on
     * success; unlike the personal task path, no update of the sender follows.
     */
    public void sendWorkingPlanOrder(AssistantWorkingPlanSendOrderEvent event) {
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .sendOrder(model.getSelectedTerminal().getId(),
                           event.getRequest());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                Platform.runLater(() -> event.getSender().clear());
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the first 50 documents exchanged between the selected terminal and the assistant's
     * current contact. Only documents whose ids the assistant does not already show are appended.
     */
    public void updateCommunicationUser(AssistantCommunicationLoadUserEvent event) {
        Call<List<DocumentCommunicationDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getMailBetweenUsers(model.getSelectedTerminal().getId(),
                                     event.getSender().getContact().getId(),
                                     1,
                                     50);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<DocumentCommunicationDto>> call, Response<List<DocumentCommunicationDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The mapper fills the new ArrayList passed in and returns it as a plain list,
                // which is then filtered against the ids already shown.
                List<DocumentViewModel> documents = documentMapper.fromDocumentCommunicationDtoToModel(new ArrayList<>(), response.body());
                List<Integer> ids = event.getSender().getDocuments().stream().map(DocumentViewModel::getId).collect(Collectors.toList());
                List<DocumentViewModel> newDocuments = documents.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());
                Platform.runLater(() -> event.getSender().getDocuments().addAll(newDocuments));
            }

            @Override
            public void onFailure(Call<List<DocumentCommunicationDto>> call, Throwable throwable) {
            }
        });
    }

    /**
     * Same append-only-new rule as updateCommunicationUser, applied to the first 50 announcements
     * of the assistant's current group.
     */
    public void updateCommunicationGroup(AssistantCommunicationLoadGroupEvent event) {
        Call<List<AnnouncementDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getGroupAnnouncements(model.getSelectedTerminal().getId(),
                                       event.getSender().getContact().getId(),
                                       1,
                                       50);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<AnnouncementDto>> call, Response<List<AnnouncementDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                List<AnnouncementViewModel> announcements = announcementMapper.fromAnnouncementDtoToModel(new ArrayList<>(), response.body());
                List<Integer> ids = event.getSender().getAnnouncements().stream().map(DocumentViewModel::getId).collect(Collectors.toList());
                List<AnnouncementViewModel> newAnnouncements = announcements.stream().filter(x -> !ids.contains(x.getId())).collect(Collectors.toList());
                Platform.runLater(() -> event.getSender().getAnnouncements().addAll(newAnnouncements));
            }

            @Override
            public void onFailure(Call<List<AnnouncementDto>> call, Throwable throwable) {
            }
        });
    }

    /**
     * Loads one full document and gives only its messages to the asking control.
     */
    public void updateCommunicationDocument(AssistantCommunicationLoadDocumentEvent event) {
        Call<DocumentFullDto> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getDocument(model.getSelectedTerminal().getId(), event.getSender().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<DocumentFullDto> call, Response<DocumentFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The full DTO is mapped into a new DocumentViewModel, so no displayed object is
                // changed by the mapping.
                DocumentViewModel details = documentMapper.fromDocumentFullDtoToModel(new DocumentViewModel(), response.body());
                Platform.runLater(() -> event.getSender().setMessages(details.getMessages()));
            }

            @Override
            public void onFailure(Call<DocumentFullDto> call, Throwable throwable) {
            }
        });
    }

    /**
     * Sends a dialog message prepared by the assistant. On success the document list is shown
     * again before the editor is cleared.
     */
    public void sendCommunicationDocument(AssistantCommunicationSendDocumentEvent event) {
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .sendDialog(model.getSelectedTerminal().getId(), event.getRequest());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                Platform.runLater(() -> {
                    event.getSender().showDocuments();
                    event.getSender().clearEditor();
                });
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable throwable) {
            }
        });
    }

    /**
     * Sends through the same dialog endpoint as sendCommunicationDocument, but the chat only
     * clears its editor afterwards.
     */
    public void sendChatDocument(AssistantChatSendDocumentEvent event) {
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .sendDialog(model.getSelectedTerminal().getId(), event.getRequest());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                Platform.runLater(() -> event.getSender().clearEditor());
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable throwable) {
            }
        });
    }

    /**
     * Creates an announcement for a group. On success the control gets a local announcement built
     * from the request's title, body and creator, not one fetched back from the server.
     */
    public void sendGroupAnnouncement(AssistantGroupSendAnnouncementEvent event) {
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .createAnnouncement(model.getSelectedTerminal().getId(),
                                    event.getRequest());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                AnnouncementViewModel announcement = new AnnouncementViewModel();
                announcement.setTitle(event.getRequest().getTitle());
                announcement.setBody(event.getRequest().getBody());
                announcement.setSender(new TerminalViewModel());
                announcement.getSender().setId(event.getRequest().getCreatorId());
                announcement.setLastMessage(LocalDateTime.now());
                // Creation time reuses the last-message time, so both fields hold the same
                // instant.
                announcement.setCreated(announcement.getLastMessage());
                Platform.runLater(() -> event.getSender().attachAnnouncement(announcement));
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable throwable) {
            }
        });
    }

    /**
     * Saves the assistant's goal blocks for the selected terminal and organization. Success leaves
     * the local model untouched; it is refreshed only by a later getGoals call, for instance from
     * updateGoals.
     */
    public void saveAssistantGoals(AssistantGoalsSaveEvent event) {
        List<BlockDto> goals = blockMapper.fromModelToBlockDto(new ArrayList<>(), event.getGoals());
        Call<Void> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .saveGoals(
                        model.getSelectedTerminal().getId(),
                        model.getSelectedOrganization().getId(),
                        goals);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Starts a new Order in the communication window from the goal that raised the event.
     */
    public void createOrderGoals(AssistantGoalsCreateOrderEvent event) {
        createDocumentFromGoal(DocumentType.Order, event.getSender());
    }

    /**
     * Starts a new Dialog in the communication window from the goal that raised the event.
     */
    public void sendMessageGoals(AssistantGoalsSendMessageEvent event) {
        createDocumentFromGoal(DocumentType.Dialog, event.getSender());
    }

    /** As the planning window does: an Order or a Dialog carrying the goal's title and description. */
    private void createDocumentFromGoal(DocumentType type, BlockViewModel goal) {
        if (WindowManager.getInstance().getCommunication() == null) {
            WindowManager
                    .getInstance()
                    .createCommunication(model.getUserTerminals(),
                                         model.getSelectedTerminal(),
                                         model.getOrganizations());
        }
        // Only the goal's title and description are passed on; creating and sending the document
        // is left to the communication window.
        WindowManager.getInstance().getCommunication().createDocumentFromText(type, goal.getTitle(), goal.getDescription(),
                                                                              model.getSelectedTerminal());
    }

    /**
     * Saves the assistant's strategy blocks as the description of the strategy in the model. It
     * reads the strategy's id, so a strategy must already be loaded by getActiveStrategy.
     */
    public void saveAssistantStrategy(AssistantStrategySaveEvent event) {
        List<BlockDto> blocks = blockMapper.fromModelToBlockDto(new ArrayList<>(), event.getStrategy());
        Call<Void> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .editStrategyDescription(model.getSelectedTerminal().getId(),
                                         model.getStrategy().getId(),
                                         blocks);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Saves one week of a statistic when the carousel changes week. A null week is ignored. The
     * week is identified by its end date. A successful response body is not used, so the carousel
     * keeps the values the user entered.
     */
    public void changeStatisticWeek(StatisticCarouselWeekChangedEvent event) {
        if (event.getWeek() == null) {
            return;
        }
        EditStatisticWeekRequest request = WeeklyStatisticsMapperOld.toEditWeekRequest(event.getWeek());
        Call<StatisticDataDto> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .editStatisticWeek(
                        model.getSelectedTerminal().getId(),
                        event.getStatistic().getId(),
                        event.getWeek().getWeekEnd(),
                        request);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<StatisticDataDto> call, Response<StatisticDataDto> response) {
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
     * Adds a pushed organization if its id is not in the list yet. An organization already listed
     * is not updated by this call.
     */
    public void updateOrganization(OrganizationEditedDto dto) {
        if (dto == null) {
            return;
        }
        Platform.runLater(() -> {
            OrganizationViewModel organization = organizationMapper.toModel(dto);
            if (model.getOrganizations().stream().noneMatch(x -> x.getId() == organization.getId())) {
                model.getOrganizations().add(organization);
            }
        });
    }

    /**
     * Rebuilds the current user from pushed user data and updates the terminal combo box. The
     * selected role is the role terminal matching the current selection, otherwise the first one,
     * so the data is expected to contain at least one role terminal.
     */
    public void updateUser(ApplicationUserDtoOld newValue, MFXComboBox<ApplicationTerminal> terminals) {
        if (newValue == null) {
            return;
        }
        ApplicationUser user = new ApplicationUser();
        AppDataMapperOld.map(newValue, user);
        user.getRoleTerminals()
                .stream()
                .filter(x -> x.getId() == model.getSelectedTerminal().getId())
                .findFirst()
                .ifPresent(user::setSelectedRole);
        if (user.getSelectedRole() == null) {
            user.setSelectedRole(user.getRoleTerminals().get(0));
        }
        // The new user and holding structure become global before the FX-thread step, so code that
        // reads them next already sees the new data.
        ApplicationProperties.setApplicationUser(user);
        HoldingPermissionHelper.setHoldingStructure(user.getHoldings());
        Platform.runLater(() -> {
            // The old id is read before the combo box changes, so the same terminal can be found
            // again among the new role terminals.
            final int oldId = model.getSelectedTerminal().getId();
            // Clearing first prevents the combo from keeping a selection from the old item list
            // while its items are replaced.
            terminals.getSelectionModel().clearSelection();
            model.getUserTerminals().setAll(user.getRoleTerminals());
            terminals.setItems(FXCollections.observableArrayList(user.getRoleTerminals()));
            // Reselects the previous terminal if the user still has it, otherwise the first one.
            // Example: the user had terminals 3 and 7 with 7 selected; the new list is 3 and 9, so
            // 3 is selected.
            user.getRoleTerminals()
                    .stream()
                    .filter(x -> x.getId() == oldId)
                    .findFirst()
                    .ifPresentOrElse(x -> terminals.getSelectionModel().selectItem(x), () -> terminals.getSelectionModel().selectFirst());
        });
    }

    /**
     * Loads the selected organization's directive previews with the flag true and stores them
     * sorted by title in a modifiable copy, the same way the recipients are sorted.
     */
    public void getDirectives() {
        Call<List<DirectivePreviewDto>> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getDirectives(model.getSelectedTerminal().getId(),
                               model.getSelectedOrganization().getId(),
                               true);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<DirectivePreviewDto>> call, Response<List<DirectivePreviewDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                ObservableList<DirectiveViewModel> directives = directiveMapper
                        .fromDirectivePreviewDtoToModel(response.body())
                        .sorted(Comparator.comparing(DirectiveViewModel::getTitle));
                model.setDirectives(FXCollections.observableArrayList(directives));
            }

            @Override
            public void onFailure(Call<List<DirectivePreviewDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the settings for the organization of the user's organization terminal, taken from the
     * global application user rather than the model's selected organization.
     */
    public void getOrganizationSettings() {
        Call<OrganizationSettingsDto> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getOrganizationSettings(model.getSelectedTerminal().getId(), ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<OrganizationSettingsDto> call, Response<OrganizationSettingsDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                OrganizationSettingsViewModel settings = organizationSettingsMapper.fromOrganizationSettingsDtoToModel(response.body());
                model.setOrganizationSettings(settings);
            }

            @Override
            public void onFailure(Call<OrganizationSettingsDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Marks a policy document as read everywhere on screen. Every tab of the workspace is checked;
     * in each dashboard tab, each policy widget gets the document id. Tabs with other content are
     * skipped.
     */
    public void updatePolicy(OrganizationalPolicyReadDto dto, GMWorkspace workspace) {
        Platform.runLater(() -> {
            for (GMWorkspace.GMWorkspaceTab node : workspace.tabsProperty().getValue()) {
                Node content = node.getContent();
                if (content instanceof GMDashboard dashboard) {
                    for (GMWidget item : dashboard.getItems()) {
                        if (item instanceof GMPolicyWidget policy) {
                            policy.updateRead(dto.getDocumentId());
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads goals only when the change concerns the organization currently selected; changes to
     * other organizations are ignored.
     */
    public void updateGoals(GoalsChangedNotification notification) {
        if (notification.getOrganizationId() == model.getSelectedOrganization().getId()) {
            getGoals();
        }
    }

    public void updateStrategy(StrategyChangedNotification notification) {
        // Refetches when the change concerns the strategy currently held, or when none is held yet.
        if (model.getStrategy() == null || notification.getStrategyId() == model.getStrategy().getId()) {
            getActiveStrategy();
        }
    }

    /* Действия */

    public void openSection(ApplicationSection section) {
        // Routes a section to its opening method. A section without a case here does nothing,
        // because this is a switch statement with no default.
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
        // Communication has no permission check; the window is created on first use and then shown
        // for the selected terminal.
        if (WindowManager.getInstance().getCommunication() == null) {
            WindowManager.getInstance().createCommunication(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());
        }
        WindowManager.getInstance().getCommunication().show(model.getSelectedTerminal());
    }

    private void openOrganizationStructureSection() {
        // Organization structure has no permission check either; the window is created once and
        // reused.
        if (WindowManager.getInstance().getOrganizationStructure() == null) {
            WindowManager
                    .getInstance()
                    .createOrganizationStructure(model.getUserTerminals(),
                                                 model.getSelectedTerminal(),
                                                 model.getOrganizations());
        }
        WindowManager.getInstance().getOrganizationStructure().show(model.getSelectedTerminal());
    }

    private void openStaffSection() {
        // Staff is blocked only when the personal-data hierarchy access is None. Any other level,
        // however narrow, opens the window.
        if (model.getSelectedTerminal().getPermissions().getHierarchyPermission(Permission.ViewPersonalData).getValue() == HierarchyAccess.None) {
            model.setExceptionMessage("Недостаточно прав доступа для просмотра данного раздела.");
            return;
        }
        if (WindowManager.getInstance().getStaff() == null) {
            WindowManager.getInstance().createStaff(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());
        }
        WindowManager.getInstance().getStaff().show(model.getSelectedTerminal());
    }

    private void openSettings() {
        // Settings needs the boolean Settings permission. Unlike the windows kept by
        // WindowManager, a new settings model, controller and view are built on every call.
        if (!model.getSelectedTerminal().getPermissions().getBooleanPermission(Permission.Settings).getValue()) {
            model.setExceptionMessage("Недостаточно прав доступа для просмотра данного раздела.");
            return;
        }
        // The organization is the one matching the user's organization terminal; if it is not in
        // the loaded list, null is passed to the settings model.
        OrganizationViewModel organization = model.getOrganizations()
                .stream()
                .filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId())
                .findFirst()
                .orElse(null);
        SettingsModel m = new SettingsModel(model.getUserTerminals(), model.getSelectedTerminal(), organization);
        SettingsController controller = new SettingsController(m);
        // Organizations are handed to the settings controller before the view is built from it.
        controller.updateOrganizations(model.getOrganizations());
        SettingsView view = new SettingsView(controller, m);
        view.show();
    }

    private void openStatisticsSection() {
        // Statistics is blocked only when the statistics hierarchy access is None.
        if (model.getSelectedTerminal().getPermissions().getHierarchyPermission(Permission.ViewStatistics).getValue() == HierarchyAccess.None) {
            model.setExceptionMessage("Недостаточно прав доступа для просмотра данного раздела.");
            return;
        }
        ApplicationTerminal terminal;
        // Reopens statistics on the terminal the user last used there, if that terminal is still
        // one of the user's role terminals; otherwise the selected terminal is used. Example: a
        // saved id of a role the user no longer has falls back to the selected terminal.
        if (ApplicationSettings.getInstance().getLastStatisticTerminalId() != null) {
            terminal = ApplicationProperties.getApplicationUser()
                    .getRoleTerminals()
                    .stream()
                    .filter(x -> x.getId() == ApplicationSettings.getInstance().getLastStatisticTerminalId())
                    .findFirst()
                    .orElse(model.getSelectedTerminal());
        } else {
            terminal = model.getSelectedTerminal();
        }
        if (WindowManager.getInstance().getStatistics() == null) {
            // The terminal picked above is used both to create the window the first time and to
            // show it every time.
            WindowManager.getInstance().createStatistics(model.getUserTerminals(), terminal, model.getOrganizations());
        }
        WindowManager.getInstance().getStatistics().show(0, terminal);
    }

    private void openPlanningSection() {
        // Planning needs the boolean ViewPlanning permission; without it an access message is
        // shown instead.
        if (!model.getSelectedTerminal().getPermissions().getBooleanPermission(Permission.ViewPlanning).getValue()) {
            model.setExceptionMessage("Недостаточно прав доступа для просмотра данного раздела.");
            return;
        }
        if (WindowManager.getInstance().getPlanning() == null) {
            WindowManager.getInstance().createPlanning(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());
        }
        WindowManager.getInstance().getPlanning().show(model.getSelectedTerminal());
    }

    private void openOrganizationalPolicySection() {
        // The organizational policy window has no permission check and is created once, then shown
        // for the selected terminal.
        if (WindowManager.getInstance().getPolicy() == null) {
            WindowManager.getInstance().createPolicy(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());
        }
        WindowManager.getInstance().getPolicy().show(model.getSelectedTerminal());
    }

    private void openHelpSection() {
        // Help builds a new model, controller and view on every call.
        HelpModel m = new HelpModel(model.getSelectedTerminal());
        HelpController controller = new HelpController(m);
        HelpView view = new HelpView(controller, m);
        view.show();
    }

    public void widgetMoved(DashboardWidgetMovedEvent event) {
        // Stores the widget's new rectangle under its group name in the application settings, so
        // the layout can be restored from there.
        ApplicationSettings.getInstance().setDashboardWidgets(event.getGroupName(), event.getRectangle());
    }

    public void planningDateRangeChanged(PlanningWidgetDateRangeChangeEvent event) {

    }

    /**
     * Handles a window close request by asking for confirmation instead of closing. The window is
     * restored and briefly set always-on-top so the dialog is visible in front. Consuming the
     * event keeps the window open; only exit ends the program.
     */
    public void attemptToCloseApplication(WindowEvent event, Stage stage) {
        if (stage.isIconified()) stage.setIconified(false);
        stage.setAlwaysOnTop(true);
        stage.setAlwaysOnTop(false);
        // The scene root is cast to StackPane because the confirmation dialog is placed on that
        // pane, so the root must be one.
        showExitDialog((StackPane) stage.getScene().getRoot());
        event.consume();
    }

    /**
     * Builds an exit confirmation dialog on the given pane; confirming calls exit. Showing is
     * posted to the FX thread so the method can be called from any thread.
     */
    public void showExitDialog(StackPane view) {
        ConfirmationDialog exitDialog = new ConfirmationDialog(view);
        exitDialog.setHeader("Выйти");
        exitDialog.setDescription("Вы уверены, что хотите выйти?");
        exitDialog.setCancellationText("ОТМЕНА");
        exitDialog.setConfirmationText("ВЫЙТИ");
        exitDialog.setAction(event -> exit(exitDialog));
        Platform.runLater(() -> {
            if (!exitDialog.isVisible()) {
                exitDialog.show();
            }
        });
    }

    /**
     * Shuts down in order: the hub consumer is stopped so no more pushes arrive, user data is
     * saved, and the dialog is closed before JavaFX and the JVM stop. If any of these steps
     * throws, the error is logged and the process still ends, so exit always terminates the
     * application.
     */
    public void exit(JFXDialog exitDialog) {
        try {
            CommunicationHubMessageConsumer.getInstance().stop();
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
     * Selects an announcement for display and, if it is unread, marks it read on the server. The
     * read flag and the counter change only after success. Example: a counter of 3 and an unread
     * announcement give 2 once the server answers.
     */
    public void openAnnouncement(AnnouncementViewModel announcement) {
        if (announcement == null) {
            return;
        }
        if (!announcement.isRead()) {
            Call<Void> call = GoodManagementApi
                    .getInstance()
                    .getGoodManagementApi()
                    .readAnnouncement(model.getSelectedTerminal().getId(), announcement.getId());
            call.enqueue(new Callback<>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;
                    }
                    announcement.setRead(true);
                    model.setAnnouncementsCounter(model.getAnnouncementsCounter() - 1);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());
                }
            });
        }
        // A JavaFX property does not notify listeners when set to the same instance. Clearing it
        // first makes reopening the already selected announcement fire a change again, so the view
        // refreshes.
        if (model.getSelectedAnnouncement() == announcement) {
            model.selectedAnnouncementProperty().setValue(null);
        }
        model.setSelectedAnnouncement(announcement);
    }

    /**
     * Saves a new title and body for an announcement. A temporary copy carries the id, creator,
     * creation time and read flag into the request, so the displayed announcement changes only
     * after the server accepts.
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
        // The selected terminal id is put into the request body as well as the call's path
        // arguments.
        dto.setSelectedTerminalId(model.getSelectedTerminal().getId());
        Call<Integer> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .editAnnouncement(model.getSelectedTerminal().getId(), announcement.getId(), dto);
        call.enqueue(new Callback<>() {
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
     * Loads the selected organization's active strategy. A successful answer without a body clears
     * the model's strategy; updateStrategy then treats the next strategy notification as a reason
     * to reload.
     */
    public void getActiveStrategy() {
        Call<StrategyDetailsDto> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getActiveStrategy(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<StrategyDetailsDto> call, Response<StrategyDetailsDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                if (response.body() != null) {
                    StrategyViewModel strategy = strategyMapper.toModel(response.body());
                    model.setStrategy(strategy);
                } else {
                    model.setStrategy(null);
                }
            }

            @Override
            public void onFailure(Call<StrategyDetailsDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Starts an upload in two steps. It first asks for an upload link under a fixed integration
     * source and the file name, and on success hands the link and the event to AttachmentManager.
     * The attachment's server id and name are copied onto the list item on the FX thread.
     */
    public void uploadAttachment(AttachmentIconListViewFileAddedEvent event) {
        if (event == null) {
            return;
        }
        Call<AttachmentUploadDto> call = GoodManagementV3Api
                .getInstance()
                .getApi()
                .getUploadLink(model.getSelectedTerminal().getId(),
                               IntegrationSource.YandexDisk,
                               event.getFile().getName());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<AttachmentUploadDto> call, Response<AttachmentUploadDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                Platform.runLater(() -> {
                    AttachmentDtoOld item = response.body().getAttachment();
                    event.getSender().getItem().setId(item.getId());
                    event.getSender().getItem().setName(item.getName());
                });
                String uploadLink = response.body().getUrl();
                // The upload itself runs in AttachmentManager with the link from this response;
                // confirming it is done afterwards through acknowledgeAttachment.
                AttachmentManager.upload(uploadLink, event);
            }

            @Override
            public void onFailure(Call<AttachmentUploadDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Confirms a finished upload by the item's server id, which uploadAttachment set. The item's
     * status becomes IDLE on success and ERROR when the server rejects the confirmation.
     */
    public void acknowledgeAttachment(AttachmentIconListViewFileAcknowledgedEvent event) {
        Call<Void> call = GoodManagementV3Api
                .getInstance()
                .getApi()
                .acknowledgeUpload(model.getSelectedTerminal().getId(),
                                   event.getSender().getItem().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    event.getSender().setStatus(AttachmentItemStatus.ERROR);
                    return;
                }
                event.getSender().setStatus(AttachmentItemStatus.IDLE);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Asks the server for the attachment by item id. The body, status code and headers are passed
     * together to AttachmentManager, which carries out the download for the event.
     */
    public void downloadAttachment(AttachmentIconListViewFileDownloadedEvent event) {
        if (event == null) {
            return;
        }
        Call<ResponseBody> call = GoodManagementV3Api
                .getInstance()
                .getApi()
                .getDownloadLink(model.getSelectedTerminal().getId(),
                                 event.getSender().getItem().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                AttachmentManager.download(response.body(), response.code(), response.headers(), event);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the full directive behind an assistant selection and copies its body, versions and
     * series into the already displayed directive object, so controls bound to it update in place.
     */
    public void updateSelectedDirective(AssistantPolicyDirectiveLoadEvent event) {
        if (event == null) {
            return;
        }
        Call<DirectiveFullDto> call = GoodManagementApi
                .getInstance()
                .getGoodManagementApi()
                .getDirective(model.getSelectedTerminal().getId(), event.getDirective().getId());
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<DirectiveFullDto> call, Response<DirectiveFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                DirectiveViewModel full = directiveMapper.toModel(response.body());
                Platform.runLater(() -> {
                    event.getDirective().setBody(full.getBody());
                    event.getDirective().setVersions(full.getVersions());
                    event.getDirective().setSeries(full.getSeries());
                });
            }

            @Override
            public void onFailure(Call<DirectiveFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Starts every first load of the dashboard. All requests are enqueued back to back without
     * waiting, so their answers arrive in no fixed order, and each writes its own part of the
     * model. The selected terminal and organization must be set before this is called.
     */
    public void initialize(boolean refresh) {
        if (refresh) {
            // With refresh the objective list is emptied first. The two merge-mode loads below
            // then rebuild it from scratch instead of adding to the previous terminal's
            // objectives.
            model.objectivesProperty().setValue(FXCollections.observableArrayList());
        }
        getAvailableRecipients();
        getContacts();
        getStatistics();
        getPolicy();
        getAnnouncements();
        // Today's objectives and all objectives are both merged by id into the same list, so
        // whichever answer arrives second adds only the objectives the first lacked.
        getObjectivesByDate(LocalDate.now(), false);
        getAllObjectives(false);
        getSubordinates();
        getGoals();
        getActiveStrategy();
        getDirectives();
        getUserContacts();
        getOrganizationSettings();
        // The mail badge starts from the server's counters; hub pushes keep it current afterwards.
        updateMailCounters(null);
    }
}
