/*
 * Keeps one SignalR connection to the server's notifications hub and passes its messages on to
 * listeners in the same process. run builds the connection with a token supplier that reads
 * TokenStorage each time a token is needed, binds each hub event name to a handler, and starts it.
 * Each handler decodes the JSON payload with a shared Gson that can read LocalDate and
 * ZonedDateTime, then hands the result to every Consumer registered under that event name in a
 * static map. Listeners are added through the setOn methods. When the connection closes, a 401
 * message triggers a token refresh, and a timer calls run every 15 seconds until the state is
 * CONNECTED; a completed start cancels that timer.
 */
package com.selnenia.goodmanagement.api.longpolling.consumers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.microsoft.signalr.TransportEnum;
import com.selnenia.goodmanagement.api.AuthenticationFailedCallback;
import com.selnenia.goodmanagement.api.TokenStorage;
import com.selnenia.goodmanagement.api.adapters.LocalDateTypeAdapter;
import com.selnenia.goodmanagement.api.adapters.ZonedDateTimeTypeAdapter;
import com.selnenia.goodmanagement.api.contracts.announcement.AnnouncementDtoOld;
import com.selnenia.goodmanagement.api.contracts.application.ApplicationUserDtoOld;
import com.selnenia.goodmanagement.api.contracts.notifications.GoalsChangedNotification;
import com.selnenia.goodmanagement.api.contracts.notifications.NewInboxMessageNotification;
import com.selnenia.goodmanagement.api.contracts.notifications.ObjectiveChangedNotification;
import com.selnenia.goodmanagement.api.contracts.notifications.OrganizationEditedNotification;
import com.selnenia.goodmanagement.api.contracts.notifications.StrategyChangedNotification;
import com.selnenia.goodmanagement.api.contracts.planning.ObjectiveDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationEditedDto;
import com.selnenia.goodmanagement.api.dto.signals.OrganizationalPolicyReadDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDto;
import com.selnenia.goodmanagement.api.helpers.ApiHelper;
import com.selnenia.goodmanagement.api.services.AuthenticationService;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

/**
 * Singleton wrapper around the hub connection; callers obtain it through getInstance and must call
 * run before stop or restart, because hubConnection is only assigned there.
 */
public class CommunicationHubMessageConsumer {
    /**
     * Replaced by a newly built connection on every run call, including the calls made by the
     * reconnect timer, so other code should not keep a reference to an older connection.
     */
    private HubConnection hubConnection;
    /**
     * Created lazily by getInstance on first use.
     */
    private static CommunicationHubMessageConsumer instance;
    private boolean isConfigured = false;

    /**
     * Static so it can be registered before the singleton exists; it is passed to
     * AuthenticationService.refreshToken whenever a close carries a 401 message.
     */
    private static AuthenticationFailedCallback _onAuthenticationFailed;

    /**
     * Each call replaces the previously registered callback rather than adding a second one.
     */
    public static void registerAuthenticationFailedCallback(
            AuthenticationFailedCallback onAuthenticationFailed) {
        _onAuthenticationFailed = onAuthenticationFailed;
    }

    /**
     * Single background thread that runs the reconnect task; individual tasks are cancelled, but
     * the timer itself is kept for later closes.
     */
    private final java.util.Timer timer = new Timer();
    /**
     * Holds the current retry task so cancelTimerTask can cancel it from outside the timer thread.
     */
    private TimerTask reconnectTask;
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter())
            .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeTypeAdapter())
            .create();
    /**
     * True while a retry task is scheduled; it keeps a burst of close events from scheduling
     * several parallel retry tasks.
     */
    private boolean reconnectTimerStarted = false;

    /**
     * Event names are matched exactly against the names the server sends, including the
     * colon-prefixed ones such as Statistics:WeeklyChanged.
     */
    private static final String OnConnectedEvent = "OnConnected";
    private static final String OnMailUpdated = "OnMailUpdated";
    private static final String OnDisconnected = "OnDisconnected";
    private static final String OnNewAnnouncementCreated = "OnNewAnnouncementCreated";
    private static final String OnNewInboxMessageReceived = "OnNewInboxMessageReceived";
    private static final String OnStatisticsChanged = "OnStatisticsChanged";
    private static final String OnStatisticsWeeklyChanged = "Statistics:WeeklyChanged";
    private static final String OnStatisticsDailyChanged = "Statistics:DailyChanged";
    private static final String OrganizationEdited = "OrganizationEdited";
    private static final String ObjectiveEdited = "ObjectiveEdited";
    private static final String ApplicationUpdateAvailableNotification = "ApplicationUpdateAvailableNotification";
    private static final String UserChanged = "OnUserChanged";
    private static final String OrgpolicyRead = "Orgpolicy:OrgpolicyRead";
    private static final String GoalsChanged = "Planning:GoalsChanged";
    private static final String StrategyChanged = "Planning:StrategyChanged";

    /**
     * Event name to listener list. Values are untyped Consumers, and each handler casts them to
     * the type its event decodes to, so a listener must be added through the matching setter to
     * receive the right type.
     */
    private static final Map<String, List<Consumer<?>>> callbacks = new HashMap<>();

    /**
     * Private so that instances are only created through getInstance, which also fills the
     * listener map.
     */
    private CommunicationHubMessageConsumer() {
        initializeCallbackContainers();
    }

    public static CommunicationHubMessageConsumer getInstance() {
        if (instance == null) {
            instance = new CommunicationHubMessageConsumer();
        }
        return instance;
    }

    public CommunicationHubMessageConsumer initializeListeners() {
        return this;
    }

    /**
     * Gives each handled event an empty list so that the setters' key check passes. Because the
     * map is static, put would replace any existing lists and their listeners.
     */
    private void initializeCallbackContainers() {
        callbacks.put(OnConnectedEvent, new ArrayList<>());
        callbacks.put(OnMailUpdated, new ArrayList<>());
        callbacks.put(OnNewAnnouncementCreated, new ArrayList<>());
        callbacks.put(OnNewInboxMessageReceived, new ArrayList<>());
        callbacks.put(OnStatisticsChanged, new ArrayList<>());
        callbacks.put(OnStatisticsWeeklyChanged, new ArrayList<>());
        callbacks.put(OnStatisticsDailyChanged, new ArrayList<>());
        callbacks.put(OrganizationEdited, new ArrayList<>());
        callbacks.put(ObjectiveEdited, new ArrayList<>());
        callbacks.put(ApplicationUpdateAvailableNotification, new ArrayList<>());
        callbacks.put(UserChanged, new ArrayList<>());
        callbacks.put(OrgpolicyRead, new ArrayList<>());
        callbacks.put(GoalsChanged, new ArrayList<>());
        callbacks.put(StrategyChanged, new ArrayList<>());
    }

    /**
     * Builds a fresh connection each time it is called, so every call re-registers all handlers on
     * the new object. The returned Completable cancels the retry timer once start completes.
     */
    public Completable run() {
        hubConnection = HubConnectionBuilder.create(ApiHelper.getInstance().getBaseEndpoint().concat("hubs/notifications"))
                .withAccessTokenProvider(Single.defer(() -> Single.just(TokenStorage.getToken())))
                .withHandshakeResponseTimeout(15000)
                .withTransport(TransportEnum.ALL)
                .build();

        // The client pings every 5 seconds; if nothing arrives from the server for 30 seconds the
        // connection is treated as lost and onClosedHandler runs.
        hubConnection.setServerTimeout(30000);
        hubConnection.setKeepAliveInterval(5000);

        // The OnConnected payload is only printed to stderr; its listener list is never invoked.
        hubConnection.on(OnConnectedEvent, System.err::println, String.class);
        // OnMailUpdated carries no arguments, so it uses the no-payload overload of on.
        hubConnection.on(OnMailUpdated, this::onMailUpdated);
        // Every close, whether clean or failed, goes through onClosedHandler, which owns the
        // reconnect logic.
        hubConnection.onClosed(this::onClosedHandler);
        hubConnection.on(OnNewAnnouncementCreated, this::onNewAnnouncementCreated, String.class);
        hubConnection.on(OnNewInboxMessageReceived, this::onNewInboxMessage, String.class);
        hubConnection.on(OnStatisticsChanged, this::onStatisticsChanged, String.class);
        hubConnection.on(OnStatisticsWeeklyChanged, this::onStatisticsWeeklyChanged, String.class);
        hubConnection.on(OnStatisticsDailyChanged, this::onStatisticsDailyChanged, String.class);
        hubConnection.on(OrganizationEdited, this::onOrganizationEdited, String.class);
        hubConnection.on(ObjectiveEdited, this::onObjectiveEdited, String.class);
        hubConnection.on(ApplicationUpdateAvailableNotification, this::onApplicationUpdateAvailableNotification, String.class);
        hubConnection.on(UserChanged, this::onUserChanged, String.class);
        hubConnection.on(OrgpolicyRead, this::onOrgpolicyRead, String.class);
        hubConnection.on(GoalsChanged, this::onGoalsChanged, String.class);
        hubConnection.on(StrategyChanged, this::onStrategyChanged, String.class);

        return hubConnection.start().doOnComplete(this::cancelTimerTask);
    }

    /**
     * Acts only in the CONNECTED state; in any other state it returns null instead of a
     * Completable, so callers such as restart must check for null.
     */
    public Completable stop() {
        if (hubConnection.getConnectionState() == HubConnectionState.CONNECTED) {
            // The retry timer is cancelled before the connection is stopped.
            cancelTimerTask();
            return hubConnection.stop();
        }
        return null;
    }

    /**
     * When connected, run is chained after the stop Completable; otherwise run is called directly.
     */
    public void restart() {
        var stopTask = stop();
        if (stopTask != null) {
            stopTask.andThen(run());
        } else {
            run();
        }
    }

    /**
     * Each listener receives null, because this event has no payload to decode.
     */
    private void onMailUpdated() {
        try {
            if (callbacks.containsKey(OnMailUpdated)) {
                callbacks.get(OnMailUpdated).forEach(x -> x.accept(null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Typical handler: decode once, then pass the same object to every listener in registration
     * order. An exception from parsing or from any listener is printed and skips the listeners
     * after it for this message only.
     */
    private void onUserChanged(final String json) {
        try {
            // The anonymous TypeToken subclass carries the target type into Gson.
            final TypeToken<ApplicationUserDtoOld> typeToken = new TypeToken<ApplicationUserDtoOld>() {
            };
            final ApplicationUserDtoOld dto = gson.fromJson(json, typeToken.getType());
            if (callbacks.containsKey(UserChanged)) {
                callbacks.get(UserChanged).forEach(x -> ((Consumer<ApplicationUserDtoOld>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onOrgpolicyRead(final String json) {
        try {
            final TypeToken<OrganizationalPolicyReadDto> typeToken = new TypeToken<OrganizationalPolicyReadDto>() {
            };
            final OrganizationalPolicyReadDto dto = gson.fromJson(json, typeToken.getType());
            if (callbacks.containsKey(OrgpolicyRead)) {
                callbacks.get(OrgpolicyRead).forEach(x -> ((Consumer<OrganizationalPolicyReadDto>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decode-and-dispatch flow, with an AnnouncementDtoOld payload.
     */
    private void onNewAnnouncementCreated(final String announcement) {
        try {
            final TypeToken<AnnouncementDtoOld> typeToken = new TypeToken<AnnouncementDtoOld>() {
            };
            final AnnouncementDtoOld dto = this.gson.fromJson(announcement, typeToken.getType());
            if (this.callbacks.containsKey(OnNewAnnouncementCreated)) {
                this.callbacks.get(OnNewAnnouncementCreated).forEach(x -> ((Consumer<AnnouncementDtoOld>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners registered through setOnMessageReceived receive the decoded
     * NewInboxMessageNotification.
     */
    private void onNewInboxMessage(final String json) {
        try {
            final TypeToken<NewInboxMessageNotification> typeToken = new TypeToken<NewInboxMessageNotification>() {
            };
            final NewInboxMessageNotification dto = gson.fromJson(json, typeToken.getType());
            if (callbacks.containsKey(OnNewInboxMessageReceived)) {
                callbacks.get(OnNewInboxMessageReceived).forEach(x -> ((Consumer<NewInboxMessageNotification>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the general statistics event reaches these listeners; the weekly and daily variants
     * have their own lists, although all three decode to StatisticDto.
     */
    private void onStatisticsChanged(final String json) {
        try {
            final TypeToken<StatisticDto> typeToken = new TypeToken<StatisticDto>() {
            };
            final StatisticDto dto = gson.fromJson(json, typeToken.getType());
            if (callbacks.containsKey(OnStatisticsChanged)) {
                callbacks.get(OnStatisticsChanged).forEach(x -> ((Consumer<StatisticDto>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStatisticsWeeklyChanged(final String json) {
        try {
            final TypeToken<StatisticDto> typeToken = new TypeToken<StatisticDto>() {
            };
            final StatisticDto dto = gson.fromJson(json, typeToken.getType());
            if (callbacks.containsKey(OnStatisticsWeeklyChanged)) {
                callbacks.get(OnStatisticsWeeklyChanged).forEach(x -> ((Consumer<StatisticDto>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStatisticsDailyChanged(final String json) {
        try {
            final TypeToken<StatisticDto> typeToken = new TypeToken<StatisticDto>() {
            };
            final StatisticDto dto = gson.fromJson(json, typeToken.getType());
            if (callbacks.containsKey(OnStatisticsDailyChanged)) {
                callbacks.get(OnStatisticsDailyChanged).forEach(x -> ((Consumer<StatisticDto>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners receive a new OrganizationEditedDto carrying only the notification's id and name,
     * not the notification itself.
     */
    private void onOrganizationEdited(final String json) {
        try {
            final TypeToken<OrganizationEditedNotification> typeToken = new TypeToken<OrganizationEditedNotification>() {
            };
            final OrganizationEditedNotification notification = gson.fromJson(json, typeToken.getType());
            final OrganizationEditedDto dto = new OrganizationEditedDto();
            dto.setId(notification.getId());
            dto.setName(notification.getName());
            if (callbacks.containsKey(OrganizationEdited)) {
                callbacks.get(OrganizationEdited).forEach(x -> ((Consumer<OrganizationEditedDto>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only prints the received version text; no listener list is invoked for this event.
     */
    private void onApplicationUpdateAvailableNotification(final String version) {
        try {
            System.err.println("New version available.");
            System.err.println(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the notification into an ObjectiveDtoOld. Creator and performer become TerminalDtoOld
     * objects with only their ids set. Documents go into a new Hashtable, which stays empty when
     * the notification has none.
     */
    private void onObjectiveEdited(final String json) {
        try {
            final TypeToken<ObjectiveChangedNotification> typeToken = new TypeToken<ObjectiveChangedNotification>() {
            };
            final ObjectiveChangedNotification notification = gson.fromJson(json, typeToken.getType());
            final ObjectiveDtoOld dto = new ObjectiveDtoOld();
            dto.setId(notification.getId());
            dto.setDeadline(notification.getDeadline());
            dto.setCreator(new TerminalDtoOld());
            dto.getCreator().setId(notification.getCreatorId());
            dto.setPerformer(new TerminalDtoOld());
            dto.getPerformer().setId(notification.getPerformerId());
            dto.setDocuments(new Hashtable<>());
            dto.setTaskLevel(notification.getTaskLevel());
            if (notification.getDocuments() != null) {
                // Hashtable rejects null keys and values, so a document entry with a null id or
                // type throws here; the catch below then prints it and no listener is called.
                notification.getDocuments().forEach((id, type) -> dto.getDocuments().put(id, type));
            }
            dto.setName(notification.getName());
            dto.setGoal(notification.getGoal());
            dto.setTaskStatus(notification.getStatus());
            if (callbacks.containsKey(ObjectiveEdited)) {
                callbacks.get(ObjectiveEdited).forEach(x -> ((Consumer<ObjectiveDtoOld>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike most handlers here, the decoded notification itself is passed to the listeners
     * without conversion.
     */
    private void onGoalsChanged(final String json) {
        try {
            final TypeToken<GoalsChangedNotification> typeToken = new TypeToken<GoalsChangedNotification>() {
            };
            final GoalsChangedNotification dto = gson.fromJson(json, typeToken.getType());
            if (callbacks.containsKey(GoalsChanged)) {
                callbacks.get(GoalsChanged).forEach(x -> ((Consumer<GoalsChangedNotification>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the StrategyChangedNotification unchanged; these listeners can also be removed
     * with removeOnStrategyChanged.
     */
    private void onStrategyChanged(final String json) {
        try {
            final TypeToken<StrategyChangedNotification> typeToken = new TypeToken<StrategyChangedNotification>() {
            };
            final StrategyChangedNotification dto = gson.fromJson(json, typeToken.getType());
            if (callbacks.containsKey(StrategyChanged)) {
                callbacks.get(StrategyChanged).forEach(x -> ((Consumer<StrategyChangedNotification>) x).accept(dto));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * e is null when the close carried no error; in that case only the reconnect logic below
     * applies.
     */
    private void onClosedHandler(final Exception e) {
        System.err.println("Connection closed");
        if (e != null) {
            System.err.println(e.getMessage());
            // The match is on the exact message text, so any other wording of an authorization
            // failure does not trigger a refresh. A null exception message does not match.
            if ("Unexpected response code 401.".equals(e.getMessage())) {
                AuthenticationService.refreshToken(_onAuthenticationFailed);
            }
        }
        // Only the first close schedules a retry task; later closes while the flag is set do
        // nothing more.
        if (!this.reconnectTimerStarted) {
            this.reconnectTimerStarted = true;

            // Retries the connection every 15 seconds until it is established.
            final TimerTask timerTask = reconnectTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer thread and checks the state of whatever connection the
                    // latest run call created.
                    if (hubConnection.getConnectionState() != HubConnectionState.CONNECTED) {
                        CommunicationHubMessageConsumer.this.reconnectTimerStarted = true;
                        System.err.println("Trying to reconnect to SignalR.");
                        // Each attempt builds and starts a brand-new connection through the
                        // singleton.
                        CommunicationHubMessageConsumer.getInstance().run();
                    } else {
                        // Once the connection reports CONNECTED, the flag is cleared and this task
                        // cancels itself, so a later close can schedule a new one.
                        CommunicationHubMessageConsumer.this.reconnectTimerStarted = false;
                        cancel();
                    }
                }
            };
            // Zero delay, then a fixed 15000 ms period. For a close at time 0, attempts happen at
            // 0, 15, 30 seconds and so on until the state is CONNECTED.
            this.timer.scheduleAtFixedRate(timerTask, 0, 15000);
        }
    }

    private void refreshToken() {
        AuthenticationService.refreshToken(_onAuthenticationFailed);
    }

    /**
     * Called when start completes and from stop. It acts only while the flag is set; purge drops
     * cancelled tasks from the timer queue, and any exception is printed instead of thrown.
     */
    private void cancelTimerTask() {
        try {
            if (reconnectTimerStarted) {
                reconnectTimerStarted = false;
                reconnectTask.cancel();
                timer.purge();
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
        }
    }

    /**
     * The key check throws NoSuchElementException naming the event. A callback equal to one
     * already in the list is ignored, so the same Consumer instance runs once per message.
     */
    public void setOnMessageReceived(Consumer<NewInboxMessageNotification> callback) {
        if (!this.callbacks.containsKey(OnNewInboxMessageReceived)) {
            throw new NoSuchElementException(OnNewInboxMessageReceived);
        }

        var container = this.callbacks.get(OnNewInboxMessageReceived);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Although typed for NewInboxMessageNotification, these listeners are called with null,
     * because onMailUpdated has no payload.
     */
    public void setOnMailUpdated(Consumer<NewInboxMessageNotification> callback) {
        if (!this.callbacks.containsKey(OnMailUpdated)) {
            throw new NoSuchElementException(OnMailUpdated);
        }

        var container = this.callbacks.get(OnMailUpdated);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Listeners receive the AnnouncementDtoOld decoded by onNewAnnouncementCreated.
     */
    public void setOnAnnouncementReceived(Consumer<AnnouncementDtoOld> callback) {
        if (!this.callbacks.containsKey(OnNewAnnouncementCreated)) {
            throw new NoSuchElementException(OnNewAnnouncementCreated);
        }

        var container = this.callbacks.get(OnNewAnnouncementCreated);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Listeners receive the ObjectiveDtoOld assembled by onObjectiveEdited, not the raw
     * notification.
     */
    public void setOnObjectiveUpdated(Consumer<ObjectiveDtoOld> callback) {
        if (!this.callbacks.containsKey(ObjectiveEdited)) {
            throw new NoSuchElementException(ObjectiveEdited);
        }

        var container = this.callbacks.get(ObjectiveEdited);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Registers for the general statistics event only; weekly and daily changes need the two
     * setters below.
     */
    public void setOnStatisticUpdated(Consumer<StatisticDto> callback) {
        if (!this.callbacks.containsKey(OnStatisticsChanged)) {
            throw new NoSuchElementException(OnStatisticsChanged);
        }

        var container = this.callbacks.get(OnStatisticsChanged);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Listeners receive the StatisticDto decoded from a Statistics:WeeklyChanged message.
     */
    public void setOnStatisticsWeeklyChanged(Consumer<StatisticDto> callback) {
        if (!this.callbacks.containsKey(OnStatisticsWeeklyChanged)) {
            throw new NoSuchElementException(OnStatisticsWeeklyChanged);
        }

        var container = this.callbacks.get(OnStatisticsWeeklyChanged);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Listeners receive the StatisticDto decoded from a Statistics:DailyChanged message.
     */
    public void setOnStatisticsDailyChanged(Consumer<StatisticDto> callback) {
        if (!this.callbacks.containsKey(OnStatisticsDailyChanged)) {
            throw new NoSuchElementException(OnStatisticsDailyChanged);
        }

        var container = this.callbacks.get(OnStatisticsDailyChanged);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Listeners receive an OrganizationEditedDto holding only the id and name.
     */
    public void setOnOrganizationUpdated(Consumer<OrganizationEditedDto> callback) {
        if (!this.callbacks.containsKey(OrganizationEdited)) {
            throw new NoSuchElementException(OrganizationEdited);
        }

        var container = this.callbacks.get(OrganizationEdited);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Listeners receive the ApplicationUserDtoOld decoded from an OnUserChanged message.
     */
    public void setOnUserUpdated(Consumer<ApplicationUserDtoOld> callback) {
        if (!this.callbacks.containsKey(UserChanged)) {
            throw new NoSuchElementException(UserChanged);
        }

        var container = this.callbacks.get(UserChanged);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Listeners receive the OrganizationalPolicyReadDto decoded from an Orgpolicy:OrgpolicyRead
     * message.
     */
    public void setOnOrgpolicyRead(Consumer<OrganizationalPolicyReadDto> callback) {
        if (!this.callbacks.containsKey(OrgpolicyRead)) {
            throw new NoSuchElementException(OrgpolicyRead);
        }

        var container = this.callbacks.get(OrgpolicyRead);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Listeners receive the decoded GoalsChangedNotification.
     */
    public void setOnGoalsChanged(Consumer<GoalsChangedNotification> callback) {
        if (!this.callbacks.containsKey(GoalsChanged)) {
            throw new NoSuchElementException(GoalsChanged);
        }

        var container = this.callbacks.get(GoalsChanged);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Listeners receive the decoded StrategyChangedNotification.
     */
    public void setOnStrategyChanged(Consumer<StrategyChangedNotification> callback) {
        if (!this.callbacks.containsKey(StrategyChanged)) {
            throw new NoSuchElementException(StrategyChanged);
        }

        var container = this.callbacks.get(StrategyChanged);
        if (!container.contains(callback)) {
            container.add(callback);
        }
    }

    /**
     * Goals and strategy are the only events whose listeners can be removed. A callback that is
     * not in the list is ignored, and only an equal element is removed.
     */
    public void removeOnGoalsChanged(Consumer<GoalsChangedNotification> callback) {
        if (!this.callbacks.containsKey(GoalsChanged)) {
            throw new NoSuchElementException(GoalsChanged);
        }

        var container = this.callbacks.get(GoalsChanged);
        if (container.contains(callback)) {
            container.remove(callback);
        }
    }

    /**
     * Removes a callback by equality, so the same Consumer instance that was registered must be
     * passed in.
     */
    public void removeOnStrategyChanged(Consumer<StrategyChangedNotification> callback) {
        if (!this.callbacks.containsKey(StrategyChanged)) {
            throw new NoSuchElementException(StrategyChanged);
        }

        var container = this.callbacks.get(StrategyChanged);
        if (container.contains(callback)) {
            container.remove(callback);
        }
    }
}
