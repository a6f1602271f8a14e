/*
 * Drives the login form: it checks the tenant's subscription, fills the organization and user
 * pickers, authenticates the chosen user and then replaces the login window with the dashboard.
 * initialize starts a chain in which a successful subscription check calls loadOrganizations, and
 * loadOrganizations calls loadUsers when a remembered organization is found. login sends the
 * credentials asynchronously and stores the returned tokens and tenant in static holders.
 * startGoodManagement then runs three blocking requests in order on a background task: user
 * information, organization settings and the holding schema. Errors go to the LoginModel's
 * exception message, and the login button is re-enabled on every early-exit path the code handles.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.GoodManagementV3Api;
import com.selnenia.goodmanagement.api.TokenStorage;
import com.selnenia.goodmanagement.api.dto.application.ApplicationUserDto;
import com.selnenia.goodmanagement.api.dto.authentication.AuthenticationTokenDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsDto;
import com.selnenia.goodmanagement.api.dto.subscription.SubscriptionDto;
import com.selnenia.goodmanagement.api.dto.user.UserPublicDto;
import com.selnenia.goodmanagement.api.helpers.ApiHeaders;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.requests.authentication.BasicAuthenticationRequest;
import com.selnenia.goodmanagement.app.models.DashboardModel;
import com.selnenia.goodmanagement.app.models.LoginModel;
import com.selnenia.goodmanagement.app.settings.ApplicationSettings;
import com.selnenia.goodmanagement.app.settings.ApplicationSettingsStorage;
import com.selnenia.goodmanagement.app.views.DashboardView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;
import com.selnenia.goodmanagement.classes.application.OrganizationSettings;
import com.selnenia.goodmanagement.classes.helpers.HoldingPermissionHelper;
import com.selnenia.goodmanagement.classes.mappers.ApplicationMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationSettingsMapper;
import com.selnenia.goodmanagement.classes.mappers.UserMapper;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginController {

    /** Ссылка на модель */
    private final LoginModel model;

    // region *** Mappers ***

    /** Преобразования между терминалами и DTO */
    private final OrganizationMapper organizationMapper =
            (OrganizationMapper) MapperFactory.getInstance().getMapper(OrganizationMapper.class);

    /** Преобразования между данными пользователя приложения и DTO */
    private final ApplicationMapper applicationMapper =
            (ApplicationMapper) MapperFactory.getInstance().getMapper(ApplicationMapper.class);

    /** Преобразования между пользователями и DTO */
    private final UserMapper userMapper =
            (UserMapper) MapperFactory.getInstance().getMapper(UserMapper.class);

    /** Преобразования между настройками организации и DTO */
    private final OrganizationSettingsMapper organizationSettingsMapper =
            (OrganizationSettingsMapper) MapperFactory.getInstance().getMapper(OrganizationSettingsMapper.class);

    // endregion

    public LoginController(LoginModel model) {
        this.model = model;
    }

    /**
     * Аутентификация пользователя
     * @param loginButton   кнопка для вызова метода
     */
    public void login(MFXButton loginButton) {

        // Nothing is sent until a user is picked and a password is present. Only null is rejected
        // here, so an empty password string still passes.
        if (model.getSelectedUser() == null || model.getPassword() == null) {
            return;
        }

        // блокировка кнопки на время запроса
        loginButton.setDisable(true);

        // Создание запроса и отправка на сервер
        BasicAuthenticationRequest request = new BasicAuthenticationRequest(model.getSelectedUser().getId(), model.getPassword());

        GoodManagementV3Api.getInstance(model.getTenant());

        // The tenant typed on the form is passed to getInstance here and in every later request of
        // this class, except the subscription check.
        Call<AuthenticationTokenDto> call = GoodManagementApi.getInstance(model.getTenant())
                                                             .getGoodManagementApi()
                                                             .authenticate(request);
        // On success the button stays disabled. It is re-enabled only where the login sequence
        // stops, either in this callback or in startGoodManagement.
        call.enqueue(new Callback<AuthenticationTokenDto>() {
            @Override
            public void onResponse(Call<AuthenticationTokenDto> call, Response<AuthenticationTokenDto> response) {

                // некорректный запрос, ошибка в одном из полей
                if (!response.isSuccessful()) {
                    // Any status outside 200–299 shows the server's message and frees the button
                    // so the user can try again.
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));

                    // разблокировка кнопки
                    Platform.runLater(() -> loginButton.setDisable(false));

                    return;
                }

                // сохранение токенов в память
                TokenStorage.setToken(response.body().getAuthToken());
                TokenStorage.setRefreshToken(response.body().getRefreshToken());
                TokenStorage.setExpirationDate(response.body().getExpires());
                // The tenant is written to the static TENANT_VALUE field only after a successful
                // authentication, so a tenant that fails to log in is never stored there.
                ApiHeaders.TENANT_VALUE = model.getTenant();

                // запуск приложения
                startGoodManagement(response.body(), loginButton);
            }

            @Override
            public void onFailure(Call<AuthenticationTokenDto> call, Throwable t) {

                // Ошибка запроса
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

                // разблокировка кнопки
                Platform.runLater(() -> loginButton.setDisable(false));
            }
        });
    }

    /**
     * Загрузка терминалов, которые зарегистрированы на тенанте.
     * При регистрации пользователь выбирает терминал.
     */
    public void loadOrganizations() {

        // All four lists and selections are reset before the tenant is checked. A blank tenant
        // therefore leaves empty pickers rather than entries from a previously entered tenant.
        model.setOrganizations(FXCollections.observableArrayList());

        model.setSelectedOrganization(null);

        model.setUsers(FXCollections.observableArrayList());

        model.setSelectedUser(null);

        if (model.getTenant() == null || model.getTenant().isBlank()) {
            return;
        }

        Call<List<OrganizationShortDto>> call = GoodManagementApi.getInstance(model.getTenant())
                                                                 .getGoodManagementApi()
                                                                 .getOrganizations();
        call.enqueue(new Callback<List<OrganizationShortDto>>() {
            @Override
            public void onResponse(Call<List<OrganizationShortDto>> call, Response<List<OrganizationShortDto>> response) {

                // некорректный запрос, ошибка в одном из полей
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));

                    return;
                }

                ObservableList<OrganizationViewModel> organizations = organizationMapper.fromOrganizationShortDtoToModel(response.body());

                // The list is set before preselection, so the selected organization is always an
                // element of the model's list.
                model.setOrganizations(organizations);

                Integer lastOrganization = ApplicationSettings.getInstance().getLastSelectedOrganizationId();

                // The remembered id is written by getOrganizationSettings after a successful
                // login. Null or 0 means nothing is remembered, and the picker stays unselected.
                if (lastOrganization == null || lastOrganization == 0) {
                    return;
                }

                // For example, a remembered id 7 with organizations 3, 7 and 9 selects 7 and loads
                // its users. If 7 is no longer returned, nothing is selected and no users are
                // loaded.
                OrganizationViewModel selectedOrganization = organizations.stream()
                                                                          .filter(x -> x.getId() == lastOrganization)
                                                                          .findFirst()
                                                                          .orElse(null);
                if (selectedOrganization == null) {
                    return;
                }

                model.setSelectedOrganization(selectedOrganization);

                loadUsers(selectedOrganization);
            }

            @Override
            public void onFailure(Call<List<OrganizationShortDto>> call, Throwable t) {

                // Ошибка запроса
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Загрузка пользователей выбранного терминала.
     *
     * @param organization выбранный терминал
     */
    public void loadUsers(OrganizationViewModel organization) {

        // Without a tenant or an organization, the user list is emptied and no request is sent;
        // the current user selection is left as it is.
        if (model.getTenant() == null || model.getTenant().isBlank() || organization == null) {
            model.setUsers(FXCollections.observableArrayList());
            return;
        }

        Call<List<UserPublicDto>> call = GoodManagementApi.getInstance(model.getTenant())
                                                          .getGoodManagementApi()
                                                          .getTerminalUserAccounts(organization.getId());
        call.enqueue(new Callback<List<UserPublicDto>>() {
            @Override
            public void onResponse(Call<List<UserPublicDto>> call, Response<List<UserPublicDto>> response) {

                // некорректный запрос, ошибка в одном из полей
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));

                    return;
                }

                // Unlike the organization callback, the user list and the selection are applied
                // inside Platform.runLater, on the JavaFX application thread.
                Platform.runLater(() -> {

                    ObservableList<UserViewModel> users = userMapper.fromUserPublicDtoToModel(response.body());
                    model.usersProperty().setValue(users);

                    Integer lastUser = ApplicationSettings.getInstance().getLastSelectedUserId();

                    // With no remembered user, the current selection is kept. When
                    // loadOrganizations led here, that selection was already cleared to null.
                    if (lastUser == null || lastUser == 0) {
                        return;
                    }

                    // A remembered user who is missing from this organization's list clears the
                    // selection explicitly.
                    users.stream()
                         .filter(x -> x.getId() == lastUser)
                         .findFirst()
                         .ifPresentOrElse(model::setSelectedUser, () -> model.setSelectedUser(null));
                });
            }

            @Override
            public void onFailure(Call<List<UserPublicDto>> call, Throwable t) {

                // Ошибка запроса
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запуск приложения в режиме GoodManagement.
     * В первую очередь происходит получение данных о пользователе и его роли.
     *
     * @param data          DTO данные токена аутентификации
     * @param loginButton   кнопка запуска работы приложения
     */
    private void startGoodManagement(AuthenticationTokenDto data, MFXButton loginButton) {

        // сохранение токена в приложении
        ApplicationProperties.setAuthenticationToken(data.getAuthToken());

        // The sequence runs as a background task, so the waits below and the blocking calls they
        // wait for stay off the JavaFX thread.
        CompletableFuture.runAsync(() -> {

            try {

                // запрос данных о пользователе
                CompletableFuture<ApplicationUser> userRequest = getApplicationUserInformation();
                // The loop keeps setting the status text until the future completes. After that,
                // get() returns at once, or throws ExecutionException if the task failed.
                while (!userRequest.isDone()) {
                    model.setStatus("Получение информации о пользователе...");
                }
                // A failed user request gives null here, not an exception. getOrganizationSettings
                // then reads the role from that null inside its own task, so settingsRequest.get()
                // throws ExecutionException, which the catch below handles by freeing the button.
                ApplicationUser user = userRequest.get();

                // настройки организации
                CompletableFuture<OrganizationSettings> settingsRequest = getOrganizationSettings(user);
                // Settings need the role and terminal from the user information, so this request
                // starts only after the first one has finished.
                while (!settingsRequest.isDone()) {
                    model.setStatus("Получение настроек организации...");
                }
                // Null means the settings request failed, and its reason is already on the model.
                // The status is cleared and the button is freed so the user can retry.
                if (settingsRequest.get() == null) {
                    model.setStatus("");
                    Platform.runLater(() -> loginButton.setDisable(false));
                    return;
                }

                // получение списка организации в холдинге пользователя
                CompletableFuture<ObservableList<OrganizationViewModel>> schemaRequest = getOrganizationSchema(user);
                // The schema request needs the selected role id, so it starts only after the user
                // and settings steps have succeeded.
                while (!schemaRequest.isDone()) {
                    model.setStatus("Получение схемы холдинга...");
                }
                ObservableList<OrganizationViewModel> schema = schemaRequest.get();
                if (schema == null) {
                    model.setStatus("");
                    Platform.runLater(() -> loginButton.setDisable(false));
                    return;
                }

                // завершение запросов
                model.setStatus("");

                // текущий терминал пользователя
                OrganizationViewModel organization = schema.stream()
                                                           .filter(x -> x.getId() == user.getOrganizationTerminal().getId())
                                                           .findFirst()
                                                           .orElse(null);

                // The user's own terminal is looked up in the schema by id and is null when it is
                // not in that list. The window work is posted to the JavaFX thread.
                Platform.runLater(() -> showDashboard(loginButton, schema, organization));

            } catch (InterruptedException | ExecutionException e) {
                // Only interruption and task failures reach this catch. The cause is logged and
                // the button is freed, but unlike the null paths, the status text is not cleared
                // and no exception message is set.
                LogManager.error(e);

                Platform.runLater(() -> loginButton.setDisable(false));
            }
        });
    }

    /**
     * Получение информации о пользователе и роли, под которой вошел пользователь.
     * В случае успешного получения информации информация будет сохранена в памяти приложения.
     *
     * @return асинхронную задачу
     */
    private CompletableFuture<ApplicationUser> getApplicationUserInformation() {
        // The call runs synchronously with execute inside a pool task. Null is the failure signal
        // that startGoodManagement reads, with the reason already set on the model.
        return CompletableFuture.supplyAsync(() -> {

            // создание запроса
            Call<ApplicationUserDto> request = GoodManagementApi.getInstance(model.getTenant())
                                                                .getGoodManagementApi()
                                                                .getApplicationUserInfo();
            try {

                // отправка запроса на сервер
                Response<ApplicationUserDto> response = request.execute();

                // некорректный запрос
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));

                    return null;
                }

                ApplicationUser user = applicationMapper.toModel(response.body());
                // On success, the user is stored in ApplicationProperties, which showDashboard
                // later reads, and its holdings are passed to HoldingPermissionHelper before the
                // user is returned.
                ApplicationProperties.setApplicationUser(user);

                HoldingPermissionHelper.setHoldingStructure(user.getHoldings());

                return user;
            }
            catch (IOException exception) {
                model.setExceptionMessage(exception.getMessage());

                LogManager.error(exception);

                return null;
            }
        });
    }

    /**
     * Получение настроек организации для текущей роли и терминала пользователя.
     * Настройки сохраняются в памяти приложения, выбранные терминал и пользователь запоминаются.
     *
     * @param user информация о пользователе
     *
     * @return асинхронную задачу
     */
    private CompletableFuture<OrganizationSettings> getOrganizationSettings(ApplicationUser user) {
        // Building the call reads the user's selected role and terminal. A null user therefore
        // makes the task fail with an exception instead of returning null.
        return CompletableFuture.supplyAsync(() -> {

            // Создание запроса и отправка на сервер
            Call<OrganizationSettingsDto> request = GoodManagementApi.getInstance(model.getTenant())
                                                                     .getGoodManagementApi()
                                                                     .getOrganizationSettings(user.getSelectedRole().getId(),
                                                                                              user.getOrganizationTerminal().getId());
            try {

                // отправка запроса на сервер
                Response<OrganizationSettingsDto> response = request.execute();

                // некорректный запрос
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));

                    return null;
                }

                OrganizationSettings settings = organizationSettingsMapper.fromOrganizationSettingsDtoToAppModel(response.body());

                // The mapped settings are stored in ApplicationProperties before the form
                // selections are remembered.
                ApplicationProperties.setOrganizationSettings(settings);

                // The form's organization and user ids are remembered only here, once settings
                // have arrived, and saved to storage. The next loadOrganizations and loadUsers can
                // then preselect them.
                ApplicationSettings.getInstance().setLastSelectedOrganizationId(model.getSelectedOrganization().getId());
                ApplicationSettings.getInstance().setLastSelectedUserId(model.getSelectedUser().getId());

                ApplicationSettingsStorage.instance().saveUserData();

                return settings;
            }
            catch (IOException exception) {
                model.setExceptionMessage(exception.getMessage());

                LogManager.error(exception);

                return null;
            }
        });
    }

    /**
     * Получение отсортированного по названию списка организаций в холдинге для роли пользователя
     *
     * @param user информация о пользователе
     *
     * @return асинхронную задачу
     */
    private CompletableFuture<ObservableList<OrganizationViewModel>> getOrganizationSchema(ApplicationUser user) {
        // Unlike the other two helpers, this one creates the call inside the try block. Only an
        // IOException from execute is turned into null.
        return CompletableFuture.supplyAsync(() -> {

            try {

                // Создание запроса на получения списка организаций в холдинге
                Call<List<OrganizationDto>> request = GoodManagementApi.getInstance(model.getTenant())
                                                                       .getGoodManagementApi()
                                                                       .getSchemaOrganizations(user.getSelectedRole().getId());
                // отправка запроса и получение ответа от сервера
                Response<List<OrganizationDto>> response = request.execute();

                // некорректный запрос
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));

                    return null;
                }

                // sorted gives a view over the mapped list ordered by name, so names B, A, C read
                // as A, B, C. This view is what the dashboard controller receives.
                return organizationMapper.fromOrganizationDtoToModel(response.body())
                                         .sorted(Comparator.comparing(OrganizationViewModel::getName));
            }
            catch (IOException exception) {
                model.setExceptionMessage(exception.getMessage());

                LogManager.error(exception);

                return null;
            }
        });
    }

    /**
     * Открытие основного окна приложения после успешного получения информации о пользователе и роли
     *
     * @param loginButton       кнопка запуска для скрытия окна авторизации
     * @param organizations     список организаций в холдинге пользователя
     * @param userOrganization  текущий терминал пользователя
     */
    private void showDashboard(MFXButton loginButton,
                               ObservableList<OrganizationViewModel> organizations,
                               OrganizationViewModel userOrganization) {

        // скрытие окна авторизации
        loginButton.getScene().getWindow().hide();

        // Inside this method, model names the new DashboardModel and hides the LoginModel field.
        // The dashboard model gets a copy of the user's role terminals, the selected role and the
        // user's terminal organization.
        DashboardModel model = new DashboardModel(FXCollections.observableArrayList(ApplicationProperties.getApplicationUser().getRoleTerminals()),
                                                  ApplicationProperties.getApplicationUser().getSelectedRole(),
                                                  userOrganization);
        DashboardController controller = new DashboardController(model);

        // The holding organizations are handed to the controller before the view is created and
        // shown.
        controller.updateOrganizations(organizations);

        ApplicationTerminal terminal = null;

        // The last terminal id stored in settings picks the starting terminal among the role
        // terminals. With no stored id or no match, the selected role is used instead; for
        // example, a stored id 5 that is missing from the role terminals falls back to the
        // selected role.
        if (ApplicationSettings.getInstance().getLastTerminalId() != null) {
            terminal = ApplicationProperties.getApplicationUser()
                                            .getRoleTerminals()
                                            .stream()
                                            .filter(x -> x.getId() == ApplicationSettings.getInstance().getLastTerminalId())
                                            .findFirst()
                                            .orElse(null);
        }

        if (terminal == null){
            terminal = ApplicationProperties.getApplicationUser().getSelectedRole();
        }

        DashboardView view = new DashboardView(controller, model);

        // The view opens on whichever terminal was chosen above.
        view.show(terminal);
    }

    /**
     * Проверка подписки тенанта
     */
    public void checkSubscription() {
        if (model.getTenant() == null || model.getTenant().isBlank()) {
            return;
        }

        // The subscription check uses the client from getInstance() without the tenant and passes
        // the tenant as a request argument.
        Call<SubscriptionDto> call = GoodManagementApi.getInstance()
                .getGoodManagementApi()
                .getSubscriptionStatus(model.getTenant());
        call.enqueue(new Callback<SubscriptionDto>() {
            @Override
            public void onResponse(Call<SubscriptionDto> call, Response<SubscriptionDto> response) {

                // некорректный запрос
                if (!response.isSuccessful()) {
                    // A failed check stops here, so organizations are not loaded and the pickers
                    // stay empty or as they were.
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Any successful answer loads organizations, whatever the subscription state turns
                // out to be. The status fields below are set after this call returns, while its
                // own request may still be pending.
                loadOrganizations();

                SubscriptionDto status = response.body();
                if (status == null) {
                    // An empty body is treated as no active subscription: the status is false and
                    // the message says the subscription was never bought or has expired.
                    model.setSubscriptionStatus(false);
                    model.setSubscriptionMessage("Подписка не приобреталась либо срок действия истёк");
                    return;
                }

                // Full access needs an end date still in the future. Failing that, a
                // limited-access end date in the future gives limited status; for example, an end
                // date of yesterday with limited access ending tomorrow selects limited access. If
                // both dates are missing or past, neither the status nor the message is changed.
                if (status.getEnds() != null && ZonedDateTime.now().isBefore(status.getEnds())) {
                    model.setSubscriptionStatus(true);
                    model.setSubscriptionMessage("Всё в порядке");
                } else if (status.getLimitedAccessEnds() != null && ZonedDateTime.now().isBefore(status.getLimitedAccessEnds())) {
                    model.setSubscriptionStatus(false);
                    model.setSubscriptionMessage("Ограниченный доступ");
                }
            }

            @Override
            public void onFailure(Call<SubscriptionDto> call, Throwable t) {

                // Ошибка запроса
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Первоначальная инициализация данных формы входа
     */
    public void initialize() {
        // The subscription check starts the whole form chain: it loads organizations, and they may
        // in turn load users.
        checkSubscription();
    }
}
