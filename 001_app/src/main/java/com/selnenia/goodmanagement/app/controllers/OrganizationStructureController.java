/*
 * Drives the organization-structure window. Each public method either stores a selection in the
 * shared OrganizationStructureModel or sends one asynchronous Retrofit request through the
 * GoodManagementApi singleton, then writes the mapped result into that model or into the schema
 * control that raised the event. Every request is scoped by the id of model.getSelectedTerminal(),
 * and the schema, level, template and staff requests also by model.getSelectedOrganization(), so
 * both selections must be set before initialize() or those methods run. Responses that are not
 * successful put a text from ResponseMessageHandler into the model's exception message, and
 * transport failures are logged and put the throwable's message there; neither path changes local
 * data. Incremental changes to lists and controls are posted with Platform.runLater, while whole
 * values loaded by the get methods are set on the model directly from the callback.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.contracts.organizationschema.OrgschemeTemplateTerminalDtoOld;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationCreatedDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationHoldingDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.NetworkDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.OrgschemeTemplateShortDto;
import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelFullDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDetailedDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalInspectionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalSchemeDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalTemplateDto;
import com.selnenia.goodmanagement.api.dto.user.UserOrganizationDto;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.requests.organization.AddOrganizationRequest;
import com.selnenia.goodmanagement.api.requests.organization.CreateNetworkRequest;
import com.selnenia.goodmanagement.api.requests.organization.EditNetworkRequest;
import com.selnenia.goodmanagement.api.requests.organization.EditOrganizationRequest;
import com.selnenia.goodmanagement.api.requests.organizationschema.ChangeSchemaOrdinalRequest;
import com.selnenia.goodmanagement.api.requests.organizationschema.CreateOrgschemeTemplateRequest;
import com.selnenia.goodmanagement.api.requests.organizationschema.EditOrgschemeTemplateRequest;
import com.selnenia.goodmanagement.api.requests.terminal.AddTerminalRequest;
import com.selnenia.goodmanagement.api.requests.terminal.EditTerminalLevelRequest;
import com.selnenia.goodmanagement.api.requests.terminal.EditTerminalRequest;
import com.selnenia.goodmanagement.api.requests.terminal.ToggleArchiveRequest;
import com.selnenia.goodmanagement.app.models.OrganizationStructureModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.app.views.OrganizationStructureView;
import com.selnenia.goodmanagement.app.views.StatisticsView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.helpers.HoldingPermissionHelper;
import com.selnenia.goodmanagement.classes.mappers.NetworkMapper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.mappers.OrgschemeTemplateMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalLevelMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.mappers.UserMapper;
import com.selnenia.goodmanagement.classes.mapping.NetworkMapperOld;
import com.selnenia.goodmanagement.classes.mapping.OrganizationMapperOld;
import com.selnenia.goodmanagement.classes.mapping.OrgschemeTemplateMapperOld;
import com.selnenia.goodmanagement.classes.mapping.TerminalLevelMapperOld;
import com.selnenia.goodmanagement.classes.mapping.TerminalMapperOld;
import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.dialogs.EditTerminalDialog;
import com.selnenia.goodmanagement.controls.enums.ArchivedOrganizationDialogGlobalUnarchiveEvent;
import com.selnenia.goodmanagement.controls.events.ArchivedTerminalDialogGlobalUnarchiveEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaMoveOrganizationToArchiveEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkArchivedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkCreatedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkEditedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkUnarchivedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaOrderChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaLevelSavedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaMoveTerminalToArchiveEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaOrderChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaShowDirectiveEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateAttachedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateCreatedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateSavedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateSelectedEvent;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchema;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchemaItem;
import com.selnenia.goodmanagement.controls.organizationstructure.organizationschema.OrganizationSchema;
import com.selnenia.goodmanagement.controls.organizationstructure.organizationschema.OrganizationSchemaItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Контролер окна «Организационная структура».
 */
public class OrganizationStructureController {
    /**
     * Shared window state: the selections, every loaded list and the schema root, and the
     * exception message that all failure paths write to.
     */
    private final OrganizationStructureModel model;

    /**
     * Each mapper is looked up once from the MapperFactory singleton when the controller is built
     * and cast to its concrete class, so a factory entry of another type fails with
     * ClassCastException at construction rather than at first use.
     */
    private final OrganizationMapper organizationMapper = (OrganizationMapper) MapperFactory.getInstance().getMapper(OrganizationMapper.class);
    private final NetworkMapper networkMapper = (NetworkMapper) MapperFactory.getInstance().getMapper(NetworkMapper.class);
    /**
     * Responses are turned into view models by these instance mappers, while outgoing add and edit
     * requests in this class are built by the static NetworkMapperOld, TerminalLevelMapperOld,
     * OrgschemeTemplateMapperOld, TerminalMapperOld and OrganizationMapperOld helpers.
     */
    private final TerminalMapper terminalMapper = (TerminalMapper) MapperFactory.getInstance().getMapper(TerminalMapper.class);
    private final TerminalLevelMapper terminalLevelMapper = (TerminalLevelMapper) MapperFactory.getInstance().getMapper(TerminalLevelMapper.class);
    private final OrgschemeTemplateMapper orgschemeTemplateMapper = (OrgschemeTemplateMapper) MapperFactory.getInstance().getMapper(OrgschemeTemplateMapper.class);
    private final UserMapper userMapper = (UserMapper) MapperFactory.getInstance().getMapper(UserMapper.class);

    /**
     * The model is not null-checked here, and every method dereferences it.
     */
    public OrganizationStructureController(OrganizationStructureModel model) {
        this.model = model;
    }

    //region ============= Обновление данных =============

    /**
     * Обновляет выбранный раздел.
     *
     * @param section Раздел.
     */
    public void updateSelectedSection(OrganizationStructureView.OrganizationStructureSection section) {
        // Only stores the section in the model; no request is sent from here.
        model.setSection(section);
    }

    /**
     * Обновляет данные о выбранном подразделении.
     *
     * @param selectedTerminal Подразделение.
     */
    public void updateSelectedTerminal(ApplicationTerminal selectedTerminal) {
        // The selected terminal supplies the first id of every API call in this class and the
        // holding permissions read by updateOrganizations, so it has to be set before either is
        // used.
        model.setSelectedTerminal(selectedTerminal);
    }

    /**
     * Обновляет данные о выбранной организации.
     *
     * @param value Организация.
     */
    public void updateSelectedOrganization(OrganizationViewModel value) {
        // Stores the organization whose schema, levels, templates and staff the get methods load;
        // setting it does not trigger those requests from this method.
        model.setSelectedOrganization(value);
    }

    /**
     * Обновляет данные о организациях.
     *
     * @param value Организации.
     */
    public void updateOrganizations(List<OrganizationViewModel> value) {
        // The full list goes to holdingOrganizations unfiltered; only the second list below is
        // narrowed by permissions.
        model.setHoldingOrganizations(FXCollections.observableArrayList(value));

        // The helper receives the selected terminal's ViewHoldingOrganizationScheme permission and
        // the id of the current user's own organization terminal; its result is a list of ids
        // compared with organization ids below.
        List<Integer> availableOrganizations = HoldingPermissionHelper.getAvailableOrganizations(
                model.getSelectedTerminal().getHoldingPermissions().getPermission(HoldingPermission.ViewHoldingOrganizationScheme),
                ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId());
        // An organization is kept if its id is in that list or equals the user's own organization
        // id, so the user's own organization stays visible even when the list omits it, and input
        // order is preserved. Example: ids 1, 2, 3 with available [2] and own id 3 give
        // organizations 2 and 3.
        ObservableList<OrganizationViewModel> organizations = FXCollections.observableArrayList(
                value.stream()
                        .filter(x -> availableOrganizations.contains(x.getId())
                                || x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId())
                        .collect(Collectors.toList()));
        model.setOrganizations(organizations);
    }

    //endregion

    /**
     * Запрос холдинга с данными.
     */
    public void getHolding() {
        // Loads the holding tree for the selected terminal; the organizations it holds are later
        // flattened for the edit-terminal dialog.
        Call<List<OrganizationHoldingDto>> call = GoodManagementApi.getInstance()
                .getGoodManagementApi().getHoldingStructure(model.getSelectedTerminal().getId());
        call.enqueue(new Callback<List<OrganizationHoldingDto>>() {
            // Same pattern as every callback here: a non-2xx response only sets the exception
            // message and returns before the body is touched.
            @Override
            public void onResponse(Call<List<OrganizationHoldingDto>> call, Response<List<OrganizationHoldingDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The endpoint returns a list, but only its first mapped element becomes the
                // holding; an empty list sets the holding to null, so readers of
                // model.getHolding() must allow for null.
                ObservableList<OrganizationViewModel> holding = organizationMapper.fromOrganizationHoldingDtoToModel(response.body());
                model.setHolding(holding.size() > 0 ? holding.get(0) : null);
            }

            @Override
            public void onFailure(Call<List<OrganizationHoldingDto>> call, Throwable t) {
                // Reached when no usable HTTP response was obtained, such as a connection error or
                // a body that fails conversion; the throwable is logged before its message reaches
                // the model.
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    //region ============= Операции с сетями =============

    /**
     * Запрос сетей.
     */
    public void getNetworks() {
        // Loads every network of the selected terminal for the holding view.
        Call<List<NetworkDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getNetworks(model.getSelectedTerminal().getId());
        call.enqueue(new Callback<List<NetworkDto>>() {
            @Override
            public void onResponse(Call<List<NetworkDto>> call, Response<List<NetworkDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The mapped list is sorted by name ascending into a SortedList view and then
                // copied into a plain observable list, so the model gets a standalone list; names
                // must be non-null, since Comparator.comparing throws NullPointerException on a
                // null key.
                ObservableList<NetworkViewModel> networks = networkMapper.fromNetworkDtoToModel(response.body())
                        .sorted(Comparator.comparing(NetworkViewModel::getName));
                model.setNetworks(FXCollections.observableArrayList(networks));
            }

            @Override
            public void onFailure(Call<List<NetworkDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос создания сети.
     */
    public void createNetwork(HoldingSchemaNetworkCreatedEvent event) {
        // Only the name from the event is sent; all other network fields are left for the server
        // to fill.
        CreateNetworkRequest request = new CreateNetworkRequest();
        request.setName(event.getName());

        Call<NetworkDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .createNetwork(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<NetworkDto>() {
            @Override
            public void onResponse(Call<NetworkDto> call, Response<NetworkDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The response is mapped on the callback thread, and only the list change and
                // redraw are deferred to the JavaFX thread.
                final NetworkViewModel network = networkMapper.toModel(response.body());
                Platform.runLater(() -> {
                    // With no networks yet, the property receives a fresh list holding just the
                    // new network; otherwise the network is appended at the end, not in the name
                    // order that getNetworks produced.
                    if (model.getNetworks().size() == 0) {
                        model.networksProperty().setValue(FXCollections.observableArrayList(network));
                    } else {
                        model.getNetworks().add(network);
                    }
                    // The control that raised the event redraws its networks only after the model
                    // list has changed.
                    event.getSender().updateNetworks();
                });
            }

            @Override
            public void onFailure(Call<NetworkDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос редактирования сети.
     */
    public void editNetwork(HoldingSchemaNetworkEditedEvent event) {
        // A null network makes this a no-op, with no commit and no request.
        if (event.getNetwork() == null) return;

        // The sender's commit runs before the request is mapped, so the request is built from the
        // network as it stands after commit.
        event.getSender().commit();
        final EditNetworkRequest request = NetworkMapperOld.toEditRequest(event.getNetwork());
        Call<NetworkDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .editNetwork(model.getSelectedTerminal().getId(), event.getNetwork().getId(), request);
        call.enqueue(new Callback<NetworkDto>() {
            @Override
            public void onResponse(Call<NetworkDto> call, Response<NetworkDto> response) {
                // On success nothing else happens here; the only local change is what the commit
                // made before the request was sent.
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
            }

            @Override
            public void onFailure(Call<NetworkDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос архивации сети.
     */
    public void archiveNetwork(HoldingSchemaNetworkArchivedEvent event) {
        // A null network makes this a no-op.
        if (event.getNetwork() == null) return;

        Call<Void> call = GoodManagementApi.getInstance()
                .getGoodManagementApi().archiveNetwork(model.getSelectedTerminal().getId(), event.getNetwork().getId());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The archived flag is set only after the server confirms, so on any error the
                // network keeps its previous state and the sender is not redrawn.
                Platform.runLater(() -> {
                    event.getNetwork().setArchived(true);
                    event.getSender().updateNetworks();
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос разархивации сети.
     */
    public void unarchiveNetwork(HoldingSchemaNetworkUnarchivedEvent event) {
        // A null network makes this a no-op.
        if (event.getNetwork() == null) return;

        Call<Void> call = GoodManagementApi.getInstance()
                .getGoodManagementApi().unarchiveNetwork(model.getSelectedTerminal().getId(), event.getNetwork().getId());
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Mirror of archiveNetwork: the flag is cleared only after a successful response,
                // then the sender redraws.
                Platform.runLater(() -> {
                    event.getNetwork().setArchived(false);
                    event.getSender().updateNetworks();
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    //endregion

    //region ============= Операции со всей схемой =============

    /**
     * Запрос общей схемы подразделений.
     */
    public void getSchema() {
        // Needs both selections; a null selected organization throws NullPointerException here,
        // before any request is made.
        Call<TerminalSchemeDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getTerminalScheme(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());
        call.enqueue(new Callback<TerminalSchemeDto>() {
            @Override
            public void onResponse(Call<TerminalSchemeDto> call, Response<TerminalSchemeDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The scheme arrives as one root node; code elsewhere in this class flattens it
                // with convertToList() to find terminals by id or state.
                TerminalViewModel schema = terminalMapper.toModel(response.body());
                model.setSchema(schema);
            }

            @Override
            public void onFailure(Call<TerminalSchemeDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    //endregion

    //region ============= Операции с уровнями подразделений =============

    /**
     * Запрос уровней подразделений.
     */
    public void getLevels() {
        // Loads the terminal levels of the selected organization; createTemplate and
        // selectTemplate do nothing until this list is non-empty.
        Call<List<TerminalLevelFullDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getTerminalLevels(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());
        call.enqueue(new Callback<List<TerminalLevelFullDto>>() {
            @Override
            public void onResponse(Call<List<TerminalLevelFullDto>> call, Response<List<TerminalLevelFullDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Levels are sorted by order ascending, which createTemplate relies on when it
                // takes the last element as the highest level. Example: orders 3, 1, 2 become 1,
                // 2, 3, and the last one is 3.
                ObservableList<TerminalLevelViewModel> levels = terminalLevelMapper.fromTerminalLevelFullDtoToModel(response.body())
                        .sorted(Comparator.comparing(TerminalLevelViewModel::getOrder));
                model.setLevels(FXCollections.observableArrayList(levels));
            }

            @Override
            public void onFailure(Call<List<TerminalLevelFullDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос сохранения уровня.
     */
    public void saveLevel(OrganizationSchemaLevelSavedEvent event) {
        // A null level makes this a no-op.
        if (event.getLevel() == null) return;

        // Commit runs before the request is mapped, so the request reflects the level after
        // commit.
        event.getSender().commit();
        final EditTerminalLevelRequest request = TerminalLevelMapperOld.toEditRequest(event.getLevel());
        // The level is addressed in the call by its order value rather than by an id, so the order
        // sent must be the one the server already holds for that level.
        Call<TerminalLevelFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .editTerminalLevel(model.getSelectedTerminal().getId(),
                        model.getSelectedOrganization().getId(), event.getLevel().getOrder(), request);
        call.enqueue(new Callback<TerminalLevelFullDto>() {
            @Override
            public void onResponse(Call<TerminalLevelFullDto> call, Response<TerminalLevelFullDto> response) {
                if (!response.isSuccessful()) {
                    // A successful response is not acted on; the commit above is the only local
                    // change.
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
            }

            @Override
            public void onFailure(Call<TerminalLevelFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    //endregion

    //region ============= Операции с шаблонами подразделений =============

    /**
     * Запрос шаблонов подразделений.
     */
    public void getTemplates() {
        // Loads short template entries; full schemas are fetched one at a time by selectTemplate.
        Call<List<OrgschemeTemplateShortDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getOrgschemeTemplates(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());
        call.enqueue(new Callback<List<OrgschemeTemplateShortDto>>() {
            @Override
            public void onResponse(Call<List<OrgschemeTemplateShortDto>> call, Response<List<OrgschemeTemplateShortDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Sorted by name ascending and copied into a plain list, as in getNetworks; names
                // must be non-null for the comparator.
                ObservableList<OrgschemeTemplateViewModel> templates = orgschemeTemplateMapper.fromOrgschemeTemplateShortDtoToModel(response.body())
                        .sorted(Comparator.comparing(OrgschemeTemplateViewModel::getName));
                model.setTemplates(FXCollections.observableArrayList(templates));
            }

            @Override
            public void onFailure(Call<List<OrgschemeTemplateShortDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос создания шаблона.
     */
    public void createTemplate(OrganizationSchemaTemplateCreatedEvent event) {
        // Returns without a request or message while levels are not loaded, because the template
        // root's level is taken from the level list below.
        if (model.getLevels().size() == 0) return;

        // The new template starts with a single root terminal built here: a fixed name literal,
        // the template name as sub-unit name, a fixed green color, horizontal subject layout and
        // order 1.
        final CreateOrgschemeTemplateRequest request = new CreateOrgschemeTemplateRequest();
        request.setName(event.getName());
        request.setOrganizationId(model.getSelectedOrganization().getId());
        request.setSchema(new OrgschemeTemplateTerminalDtoOld());
        request.getSchema().setName("Руководитель");
        request.getSchema().setSubUnitName(event.getName());
        request.getSchema().setColor("#4caf52");
        // Takes the last level of the list, the highest order when the list came from getLevels.
        // Example: levels with orders 1, 2, 3 give level 3.
        request.getSchema().setLevel(model.getLevels().get(model.getLevels().size() - 1).getOrder()); // последний уровень
        request.getSchema().setSubjectsPosition(SubjectsPosition.Horizontal);
        request.getSchema().setOrder(1);

        Call<OrgschemeTemplateDto> call = GoodManagementApi.getInstance()
                .getGoodManagementApi().createOrgschemeTemplate(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<OrgschemeTemplateDto>() {
            @Override
            public void onResponse(Call<OrgschemeTemplateDto> call, Response<OrgschemeTemplateDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The response is mapped into a fresh OrgschemeTemplateViewModel instead of
                // through toModel.
                final OrgschemeTemplateViewModel template =
                        orgschemeTemplateMapper.fromOrgschemeTemplateDtoToModel(new OrgschemeTemplateViewModel(), response.body());

                Platform.runLater(() -> {
                    // Appends to an existing non-empty list, otherwise sets a single-element list;
                    // the new template lands at the end, not in name order.
                    if (model.getTemplates().size() > 0) {
                        model.getTemplates().add(template);
                    } else {
                        model.setTemplates(FXCollections.observableArrayList(template));
                    }
                });
            }

            @Override
            public void onFailure(Call<OrgschemeTemplateDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос информации о шаблоне.
     */
    public void selectTemplate(OrganizationSchemaTemplateSelectedEvent event) {
        // Same guard as createTemplate: nothing is requested while levels are not loaded, and the
        // event's template is not null-checked.
        if (model.getLevels().size() == 0) return;

        Call<OrgschemeTemplateDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getOrgschemeTemplate(model.getSelectedTerminal().getId(), event.getTemplate().getId());
        call.enqueue(new Callback<OrgschemeTemplateDto>() {
            @Override
            public void onResponse(Call<OrgschemeTemplateDto> call, Response<OrgschemeTemplateDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The full template is mapped on the callback thread, but only its schema is used.
                final OrgschemeTemplateViewModel template = orgschemeTemplateMapper.toModel(response.body());

                // The schema is copied onto the template object carried by the event, so the
                // instance already shown in the list is updated in place rather than replaced.
                Platform.runLater(() -> event.getTemplate().setSchema(template.getSchema()));
            }

            @Override
            public void onFailure(Call<OrgschemeTemplateDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос сохранения шаблона.
     */
    public void saveTemplate(OrganizationSchemaTemplateSavedEvent event) {
        // A null template makes this a no-op.
        if (event.getTemplate() == null) return;

        // Commit runs before the request is mapped, so the request carries the template after
        // commit.
        event.getSender().commit();
        final EditOrgschemeTemplateRequest request = OrgschemeTemplateMapperOld.toEditRequest(event.getTemplate());
        Call<OrgschemeTemplateDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .editOrgschemeTemplate(model.getSelectedTerminal().getId(), event.getTemplate().getId(), request);
        call.enqueue(new Callback<OrgschemeTemplateDto>() {
            @Override
            public void onResponse(Call<OrgschemeTemplateDto> call, Response<OrgschemeTemplateDto> response) {
                if (!response.isSuccessful()) {
                    // Success is not acted on; local state holds only what the commit changed.
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
            }

            @Override
            public void onFailure(Call<OrgschemeTemplateDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос привязки шаблона.
     */
    public void attachTemplate(OrganizationSchema schema, OrganizationSchemaTemplateAttachedEvent event) {
        // Both the template and the parent terminal it is attached under are required; either
        // being null skips the request.
        if (event.getTemplate() == null || event.getParent() == null) return;

        // The call names the parent terminal and the template, and the response describes the
        // terminal created from the template.
        Call<TerminalTemplateDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .attachOrgschemeTemplate(model.getSelectedTerminal().getId(), event.getParent().getId(), event.getTemplate().getId());
        call.enqueue(new Callback<TerminalTemplateDto>() {
            @Override
            public void onResponse(Call<TerminalTemplateDto> call, Response<TerminalTemplateDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The created terminal is mapped off the JavaFX thread and added to the schema
                // control under the event parent's id.
                final TerminalViewModel terminal = terminalMapper.toModel(response.body());
                Platform.runLater(() -> {
                    schema.addTerminal(terminal, event.getParent().getId());
                });
            }

            @Override
            public void onFailure(Call<TerminalTemplateDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    //endregion

    //region ============= Операции с подразделениями =============

    /**
     * Запрос пользователей организационной единицы.
     */
    public void getUsers() {
        // Loads the organization's staff, which the edit-terminal dialog later filters to users
        // who are not fired.
        Call<List<UserOrganizationDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getOrganizationStaff(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());
        call.enqueue(new Callback<List<UserOrganizationDto>>() {
            @Override
            public void onResponse(Call<List<UserOrganizationDto>> call, Response<List<UserOrganizationDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Sorted by first name, then last name, both ascending; a null in either name
                // throws NullPointerException in the comparator.
                ObservableList<UserViewModel> users = userMapper.fromUserOrganizationDtoToModel(response.body())
                        .sorted(Comparator.comparing(UserViewModel::getFirstName).thenComparing(UserViewModel::getLastName));
                model.setUsers(FXCollections.observableArrayList(users));
            }

            @Override
            public void onFailure(Call<List<UserOrganizationDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос детальной информации о подразделении.
     */
    public void updateDetails(TerminalViewModel terminal) {
        // A null terminal makes this a no-op.
        if (terminal == null) return;
        Call<TerminalInspectionDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getTerminalInspectDetails(model.getSelectedTerminal().getId(), terminal.getId());
        call.enqueue(new Callback<TerminalInspectionDto>() {
            @Override
            public void onResponse(Call<TerminalInspectionDto> call, Response<TerminalInspectionDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // Only statistics, objectives and directives are copied onto the existing terminal
                // object, so the node shown in the schema is updated in place and its other fields
                // stay as they were.
                final TerminalViewModel details = terminalMapper.toModel(response.body());
                Platform.runLater(() -> {
                    terminal.setStatistics(details.getStatistics());
                    terminal.setObjectives(details.getObjectives());
                    terminal.setDirectives(details.getDirectives());
                });
            }

            @Override
            public void onFailure(Call<TerminalInspectionDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос создания подразделения.
     */
    public void createTerminal(OrganizationSchema schema, TerminalViewModel terminal) {
        // A null terminal makes this a no-op.
        if (terminal == null) return;

        final AddTerminalRequest request = TerminalMapperOld.toAddTerminalRequest(terminal);
        Call<TerminalDetailedDto> call = GoodManagementApi.getInstance()
                .getGoodManagementApi().createTerminal(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<TerminalDetailedDto>() {
            @Override
            public void onResponse(Call<TerminalDetailedDto> call, Response<TerminalDetailedDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The new node combines the server's id, order and color with the locally entered
                // name, sub-unit name and level, instead of mapping the whole response.
                final TerminalViewModel term = new TerminalViewModel();
                term.setId(response.body().getId());
                term.setName(terminal.getName());
                term.setSubUnitName(terminal.getSubUnitName());
                term.setLevel(terminal.getLevel());
                term.setOrder(response.body().getOrder());
                // Color.web runs only when the server sent a color, so a missing color keeps
                // TerminalViewModel's default; a string it cannot parse throws
                // IllegalArgumentException inside the callback.
                if (response.body().getColor() != null) {
                    term.setColor(Color.web(response.body().getColor()));
                }

                // The parent comes from the locally built terminal, so terminal.getParent() must
                // be set; its id decides where the node is attached.
                Platform.runLater(() -> schema.addTerminal(term, terminal.getParent().getId()));
            }

            @Override
            public void onFailure(Call<TerminalDetailedDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Вызов диалога редактирования подразделения.
     */
    public void createEditTerminalDialog(StackPane view, OrganizationSchemaItem item, TerminalViewModel terminal) {
        // A null terminal makes this a no-op; otherwise the edit dialog opens only after fresh
        // details arrive.
        if (terminal == null) return;
        Call<TerminalDetailedDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getTerminalForEdit(model.getSelectedTerminal().getId(), terminal.getId());
        call.enqueue(new Callback<TerminalDetailedDto>() {
            @Override
            public void onResponse(Call<TerminalDetailedDto> call, Response<TerminalDetailedDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Mapping and all updates run on the JavaFX thread, because they change a terminal
                // the schema may be showing and then build and show a dialog.
                Platform.runLater(() -> {
                    final TerminalViewModel detailedTerminal = terminalMapper.toModel(response.body());
                    // Fields the schema view does not load are copied from the detailed response
                    // onto the existing object, so the dialog edits the same instance the schema
                    // holds.
                    terminal.setShortName(detailedTerminal.getShortName());
                    terminal.setShortSubUnitName(detailedTerminal.getShortSubUnitName());
                    terminal.setPerfectPicture(detailedTerminal.getPerfectPicture());
                    terminal.setPermissions(detailedTerminal.getPermissions());
                    terminal.setHoldingPermissions(detailedTerminal.getHoldingPermissions());
                    terminal.setState(detailedTerminal.getState());
                    // Statistics are replaced only when the local list is empty or its size
                    // differs from the server's. Example: 3 local and 3 remote keep the local
                    // list; 0 local or 2 local against 3 remote take the server's list.
                    if (terminal.getStatistics().size() == 0 || terminal.getStatistics().size() != detailedTerminal.getStatistics().size()) {
                        terminal.setStatistics(detailedTerminal.getStatistics());
                    }
                    // The parent is resolved to the instance in the flattened schema with the same
                    // id, so the dialog works with schema nodes; if no node matches, the parent
                    // becomes null.
                    if (detailedTerminal.getParent() != null) {
                        TerminalViewModel parent = model.getSchema().convertToList().stream()
                                .filter(x -> x.getId() == detailedTerminal.getParent().getId())
                                .findFirst()
                                .orElse(null);
                        terminal.setParent(parent);
                    }
                    // The dialog receives the flattened holding, the schema's terminals that are
                    // not archived, the staff that are not fired, the loaded levels, and a flag
                    // that is true when the terminal has a parent; it needs holding, schema, users
                    // and levels already loaded.
                    final EditTerminalDialog dialog = new EditTerminalDialog(view, model,
                            terminal,
                            FXCollections.observableArrayList(model.getHolding().convertToList()),
                            FXCollections.observableArrayList(model.getSchema().convertToList().stream()
                                    .filter(x -> x.getState() != TerminalState.Archived)
                                    .collect(Collectors.toList())),
                            FXCollections.observableArrayList(model.getUsers().stream()
                                    .filter(x -> !x.isFired())
                                    .collect(Collectors.toList())),
                            model.getLevels(),
                            terminal.getParent() != null);

                    // Saving commits the dialog first, then sends its source terminal through
                    // editTerminal with the schema item that opened the dialog.
                    dialog.setAction(e -> {
                        dialog.commit();
                        editTerminal(item, dialog.getSource());
                    });
                    // Adding a statistic closes this dialog and opens statistic creation for the
                    // dialog's terminal in the statistics window.
                    dialog.setStatisticAdded(e -> {
                        dialog.close();
                        openStatisticCreation(dialog.getSource());
                    });
                    // Opening a statistic closes this dialog and shows the statistic chosen in it.
                    dialog.setStatisticOpened(e -> {
                        dialog.close();
                        openStatistic(dialog.getStatistic());
                    });

                    dialog.show();
                });

            }

            @Override
            public void onFailure(Call<TerminalDetailedDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос редактирования подразделения.
     */
    public void editTerminal(OrganizationSchemaItem item, TerminalViewModel terminal) {
        // A null terminal makes this a no-op.
        if (terminal == null) return;

        final EditTerminalRequest request = TerminalMapperOld.toEditTerminalRequest(terminal);
        Call<TerminalDetailedDto> call = GoodManagementApi.getInstance()
                .getGoodManagementApi().editTerminal(model.getSelectedTerminal().getId(), terminal.getId(), request);
        call.enqueue(new Callback<TerminalDetailedDto>() {
            @Override
            public void onResponse(Call<TerminalDetailedDto> call, Response<TerminalDetailedDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // On success the item's parent schema redraws that item; on error no rollback
                // happens here, so local values stay as the dialog left them.
                Platform.runLater(() -> item.getParentSchema().update(item));
            }

            @Override
            public void onFailure(Call<TerminalDetailedDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос архивации подразделения.
     */
    public void archiveTerminal(OrganizationSchema schema, OrganizationSchemaMoveTerminalToArchiveEvent event) {
        // A null terminal makes this a no-op.
        if (event.getTerminal() == null) return;

        // The request archives, and the event decides whether descendants are archived along with
        // the terminal.
        final ToggleArchiveRequest request = new ToggleArchiveRequest();
        request.setArchived(true);
        request.setIncludeDescendants(event.isIncludeDescendants());
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .toggleArchiveTerminal(model.getSelectedTerminal().getId(), event.getTerminal().getId(), request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The schema control archives locally with the same descendants flag, and only
                // after the server confirms.
                Platform.runLater(() -> schema.archive(event.getTerminal(), event.isIncludeDescendants()));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос разархивации подразделения.
     */
    public void unarchiveTerminal(OrganizationSchema schema, ArchivedTerminalDialogGlobalUnarchiveEvent ev) {
        // Both the terminal and the new parent are required; either being null skips the request.
        if (ev.getTerminal() == null || ev.getParent() == null) return;

        // Unarchiving sends descendants as false and the chosen parent's id; the same parent is
        // used for the local reattach below.
        final ToggleArchiveRequest request = new ToggleArchiveRequest();
        request.setArchived(false);
        request.setIncludeDescendants(false);
        request.setParentId(ev.getParent().getId());
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .toggleArchiveTerminal(model.getSelectedTerminal().getId(), ev.getTerminal().getId(), request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // On success the terminal moves from the dialog's archived list to its active
                // list, and the schema reattaches it under the chosen parent; nothing moves when
                // the server refuses.
                Platform.runLater(() -> {
                    final TerminalViewModel terminal = ev.getTerminal();
                    ev.getDialog().archivedProperty().getValue().remove(terminal);
                    ev.getDialog().activeProperty().getValue().add(terminal);
                    schema.unarchive(terminal, ev.getParent());
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос изменения порядка подразделений.
     */
    public void changeTerminalOrder(OrganizationSchemaOrderChangedEvent event) {
        // A null or empty order sends nothing.
        if (event.getOrder() == null || event.getOrder().size() == 0) return;

        // Ids are sent in event order, with 1-based positions as ordinals. Example: order [17, 5,
        // 9] gives ids [17, 5, 9] and ordinals [1, 2, 3].
        final ChangeSchemaOrdinalRequest request = new ChangeSchemaOrdinalRequest();
        request.setIds(new ArrayList<>());
        request.setOrdinals(new ArrayList<>());
        for (int i = 0; i < event.getOrder().size(); i++) {
            request.getIds().add(event.getOrder().get(i));
            request.getOrdinals().add(i + 1);
        }
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .changeTerminalOrdinal(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Nothing follows the error report, so success and failure differ only in the
                // message; the local order is not reverted on failure.
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    //endregion

    //region ============= Операции с организациями =============

    /**
     * Запрос создания организации.
     */
    public void createOrganization(HoldingSchema schema, OrganizationViewModel organization) {
        // A null organization makes this a no-op.
        if (organization == null) return;

        // The request is built from the local organization, and its parent id is reused below to
        // place the new node.
        final AddOrganizationRequest request = OrganizationMapperOld.toAddOrganizationRequest(organization);
        Call<OrganizationCreatedDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .createOrganization(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<OrganizationCreatedDto>() {
            @Override
            public void onResponse(Call<OrganizationCreatedDto> call, Response<OrganizationCreatedDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The created organization is mapped on the JavaFX thread and added under the
                // local organization's parent, so organization.getParent() must be set.
                Platform.runLater(() -> {
                    final OrganizationViewModel temp = organizationMapper.toModel(response.body());
                    schema.addOrganization(temp, organization.getParent().getId());
                });
            }

            @Override
            public void onFailure(Call<OrganizationCreatedDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос редактирования организации.
     */
    public void editOrganization(HoldingSchemaItem item, OrganizationViewModel organization) {
        // A null organization makes this a no-op.
        if (organization == null) return;

        final EditOrganizationRequest request = OrganizationMapperOld.toEditOrganizationRequest(organization);
        Call<OrganizationCreatedDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .editOrganization(model.getSelectedTerminal().getId(), organization.getId(), request);
        call.enqueue(new Callback<OrganizationCreatedDto>() {
            @Override
            public void onResponse(Call<OrganizationCreatedDto> call, Response<OrganizationCreatedDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // On success the item's parent schema redraws that item; on error nothing is
                // reverted here.
                Platform.runLater(() -> item.getParentSchema().update(item));
            }

            @Override
            public void onFailure(Call<OrganizationCreatedDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос архивации организации.
     */
    public void archiveOrganization(HoldingSchema schema, HoldingSchemaMoveOrganizationToArchiveEvent event) {
        // A null organization makes this a no-op.
        if (event.getOrganization() == null) return;

        // Archives the organization, with descendants included or not as the event says.
        final ToggleArchiveRequest request = new ToggleArchiveRequest();
        request.setArchived(true);
        request.setIncludeDescendants(event.isIncludeDescendants());
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .toggleArchiveOrganization(model.getSelectedTerminal().getId(), event.getOrganization().getId(), request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // The holding schema archives locally with the same descendants flag, only after
                // the server confirms.
                Platform.runLater(() -> schema.archive(event.getOrganization(), event.isIncludeDescendants()));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос разархивации организации.
     */
    public void unarchiveOrganization(HoldingSchema schema, ArchivedOrganizationDialogGlobalUnarchiveEvent ev) {
        // Both the organization and the new parent are required; either being null skips the
        // request.
        if (ev.getOrganization() == null || ev.getParent() == null) return;

        final ToggleArchiveRequest request = new ToggleArchiveRequest();
        request.setArchived(false);
        // As in unarchiveTerminal, the organization is reattached under the chosen parent.
        request.setIncludeDescendants(false);
        request.setParentId(ev.getParent().getId());
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .toggleArchiveOrganization(model.getSelectedTerminal().getId(), ev.getOrganization().getId(), request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }
                // On success the organization moves from the dialog's archived list to its active
                // list and is reattached in the holding schema under the chosen parent.
                Platform.runLater(() -> {
                    final OrganizationViewModel organization = ev.getOrganization();
                    ev.getDialog().archivedProperty().getValue().remove(organization);
                    ev.getDialog().activeProperty().getValue().add(organization);
                    schema.unarchive(organization, ev.getParent());
                });
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Запрос изменения порядка организаций.
     */
    public void changeOrganizationOrder(HoldingSchemaOrderChangedEvent event) {
        // A null or empty order sends nothing.
        if (event.getOrder() == null || event.getOrder().size() == 0) return;

        final ChangeSchemaOrdinalRequest request = new ChangeSchemaOrdinalRequest();
        request.setIds(new ArrayList<>());
        request.setOrdinals(new ArrayList<>());
        // Same encoding as changeTerminalOrder: ids in event order, ordinals 1, 2, 3 and so on by
        // position. Example: order [4, 2] gives ordinals [1, 2].
        for (int i = 0; i < event.getOrder().size(); i++) {
            request.getIds().add(event.getOrder().get(i));
            request.getOrdinals().add(i + 1);
        }
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .changeOrganizationsOrder(model.getSelectedTerminal().getId(), request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only an error message results from a failed response; the local order stays as
                // the user arranged it.
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    //endregion

    /**
     * Вызов окна «Политика».
     */
    public void showDirective(OrganizationSchemaShowDirectiveEvent event) {
        // A null directive makes this a no-op.
        if (event.getDirective() == null) return;

        // The policy window is created lazily on first use with the model's user terminals,
        // selected terminal and organizations; later calls reuse that window and do not pass those
        // values again.
        if (WindowManager.getInstance().getPolicy() == null) {
            WindowManager.getInstance().createPolicy(model.getUserTerminals(),
                    model.getSelectedTerminal(), model.getOrganizations());
        }
        // The directive is shown for the terminal carried by the event, which may differ from the
        // model's selected terminal.
        WindowManager.getInstance().getPolicy().showDirective(event.getDirective(), event.getSelectedTerminal());
    }

    /**
     * Инициализация окна.
     */
    public void initialize() {
        // The six requests are only enqueued in this order; their responses can complete in any
        // order, so nothing here may assume, for example, that levels arrive before templates.
        getHolding();
        getNetworks();
        getSchema();
        getLevels();
        getUsers();
        getTemplates();
    }

    /**
     * Вызов окна создания статистики.
     */
    public void openStatisticCreation(TerminalViewModel terminal) {
        // A null terminal makes this a no-op.
        if (terminal == null) return;

        // The statistics window is created lazily, as the policy window is, from the model's
        // current terminals and organizations.
        if (WindowManager.getInstance().getStatistics() == null) {
            WindowManager.getInstance().createStatistics(model.getUserTerminals(),
                    model.getSelectedTerminal(), model.getOrganizations());
        }
        // Opens statistic creation for the given terminal in the context of the model's selected
        // terminal.
        WindowManager.getInstance().getStatistics().showStatisticCreation(model.getSelectedTerminal(), terminal);
    }

    /**
     * Вызов окна статистики.
     */
    public void openStatistic(StatisticViewModel statistic) {
        // A null statistic makes this a no-op.
        if (statistic == null) return;

        if (WindowManager.getInstance().getStatistics() == null) {
            WindowManager.getInstance().createStatistics(model.getUserTerminals(),
                    model.getSelectedTerminal(), model.getOrganizations());
        }
        // The statistic is opened in the charts section through the statistics window's controller
        // before the window itself is shown for the selected terminal.
        WindowManager.getInstance().getStatistics().getController()
                .openStatistic(statistic, StatisticsView.StatisticsSection.CHARTS);
        WindowManager.getInstance().getStatistics().show(0, model.getSelectedTerminal());
    }
}
