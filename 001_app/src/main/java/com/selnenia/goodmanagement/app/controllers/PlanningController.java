/*
 * Runs the planning screen. Each public method either changes a flag on the shared PlanningModel
 * or sends an asynchronous request through the Retrofit API singletons. On success, the reply is
 * mapped into view models and stored back on that model. Every callback handles errors the same
 * way: a non-successful HTTP status becomes the model's exception message through
 * ResponseMessageHandler, and a transport failure is logged and its message stored the same way.
 * Setting the active strategy on the model loads its programs through the listener added in the
 * constructor. The two battle-plan dialogs edit a week plan in place, with buildBattlePlanItem
 * supplying one draggable row per child terminal, and send the plan only when confirmed.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.GoodManagementV3Api;
import com.selnenia.goodmanagement.api.dto.document.DocumentFullDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveProgramDto;
import com.selnenia.goodmanagement.api.dto.planning.BlockDto;
import com.selnenia.goodmanagement.api.dto.planning.IdeaDetailsDto;
import com.selnenia.goodmanagement.api.dto.planning.WeekPlanDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticResponsibleDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalChildrenDto;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.requests.planning.EditWeekPlanRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveProgramRequest;
import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.models.PlanningModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.app.views.PlanningView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.helpers.HoldingPermissionHelper;
import com.selnenia.goodmanagement.classes.mappers.BlockMapper;
import com.selnenia.goodmanagement.classes.mappers.DocumentMapper;
import com.selnenia.goodmanagement.classes.mappers.IdeaMapper;
import com.selnenia.goodmanagement.classes.mappers.ObjectiveMapper;
import com.selnenia.goodmanagement.classes.mappers.StatisticMapper;
import com.selnenia.goodmanagement.classes.mappers.StrategyMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.mappers.WeekPlanMapper;
import com.selnenia.goodmanagement.classes.mapping.ObjectiveMapperOld;
import com.selnenia.goodmanagement.classes.mapping.PlanningMapperOld;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.IdeaViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.classes.models.planning.WeekPlanViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.events.PlanningBoardShowReportEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerChangeDeadlineEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerDeleteProgramEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerFinishProgramEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerLaunchProgramEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerSaveProgramEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerShowReportEvent;
import com.selnenia.goodmanagement.controls.events.StrategyViewerCreateStrategyEvent;
import com.selnenia.goodmanagement.controls.planning.DepartmentBattlePlan;
import com.selnenia.goodmanagement.controls.planning.GoalsViewer;
import com.selnenia.goodmanagement.controls.planning.IdeaViewer;
import com.selnenia.goodmanagement.controls.planning.NotesViewer;
import com.selnenia.goodmanagement.controls.planning.StrategyViewer;
import com.selnenia.goodmanagement.controls.utils.AttachmentManager;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every public method returns void, so callers read loaded data, selections, layout flags and
 * errors from the model passed to the constructor, never from a return value.
 */
public class PlanningController {
    /**
     * Set once in the constructor and never replaced; the strategy listener registered below stays
     * attached to this model for the controller's lifetime.
     */
    private final PlanningModel model;
    /**
     * Each mapper is looked up once per controller from the MapperFactory singleton and cast to
     * its concrete class, so the factory must return an instance of the class it is asked for.
     */
    private final DocumentMapper documentMapper = (DocumentMapper) MapperFactory.getInstance().getMapper(DocumentMapper.class);
    private final StrategyMapper strategyMapper = (StrategyMapper) MapperFactory.getInstance().getMapper(StrategyMapper.class);
    private final WeekPlanMapper weekPlanMapper = (WeekPlanMapper) MapperFactory.getInstance().getMapper(WeekPlanMapper.class);
    private final TerminalMapper terminalMapper = (TerminalMapper) MapperFactory.getInstance().getMapper(TerminalMapper.class);
    private final ObjectiveMapper objectiveMapper = (ObjectiveMapper) MapperFactory.getInstance().getMapper(ObjectiveMapper.class);
    private final BlockMapper blockMapper = (BlockMapper) MapperFactory.getInstance().getMapper(BlockMapper.class);
    private final IdeaMapper ideaMapper = (IdeaMapper) MapperFactory.getInstance().getMapper(IdeaMapper.class);
    private final StatisticMapper statisticMapper = (StatisticMapper) MapperFactory.getInstance().getMapper(StatisticMapper.class);

    public PlanningController(PlanningModel model) {
        this.model = model;

        // Added once per controller: each change of the active strategy loads that strategy's
        // programs.
        this.model.strategyProperty().addListener((obs, ov, nv) -> {
            if (nv != null) {
                getPrograms();
            } else {
                // A cleared strategy empties the program list directly instead of calling
                // getPrograms, which would set the list to null and then return because there is
                // no strategy.
                model.setPrograms(FXCollections.observableArrayList());
            }
        });
    }

    public void updateSelectedSection(PlanningView.PlanningSection section) {
        this.model.setSection(section);
    }

    /**
     * Nearly every request passes this terminal's id as its first argument, so it must be set
     * before initialize or any load runs.
     */
    public void updateSelectedTerminal(ApplicationTerminal selectedTerminal) {
        this.model.setSelectedTerminal(selectedTerminal);
    }

    public void updateSelectedOrganization(OrganizationViewModel value) {
        this.model.setSelectedOrganization(value);
    }

    /**
     * The full list is stored as the holding organizations, and a narrowed copy becomes the
     * selectable organizations; the selected terminal must already be set because its permissions
     * are read here.
     */
    public void updateOrganizations(List<OrganizationViewModel> value) {
        model.setHoldingOrganizations(FXCollections.observableArrayList(value));

        // HoldingPermissionHelper turns the terminal's ViewPlanning permission and the user's own
        // organization terminal id into the list of organization ids that may be viewed.
        List<Integer> availableOrganizations = HoldingPermissionHelper.getAvailableOrganizations(
                model.getSelectedTerminal().getHoldingPermissions().getPermission(HoldingPermission.ViewPlanning),
                ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId());
        // An organization is kept if its id is permitted or is the user's own organization
        // terminal id; for ids 1, 2 and 3 with permitted [2] and own id 3, the result holds 2 and
        // 3.
        ObservableList<OrganizationViewModel> organizations = FXCollections.observableArrayList(value.stream().filter(x ->
                availableOrganizations.contains(x.getId()) || x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId()
        ).collect(Collectors.toList()));

        model.setOrganizations(organizations);
    }

    /**
     * With no strategy in the event, a new one is created for the selected organization; otherwise
     * the given strategy is closed first, and a new one is created only inside the close callback.
     */
    public void createStrategy(StrategyViewerCreateStrategyEvent event) {
        StrategyViewModel strategy = event.getValue();
        if (strategy == null) {
            Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                    .<Void>createStrategy(model.getSelectedTerminal().getId(),
                            model.getSelectedOrganization().getId()
                    );

            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // A non-successful status only records the server's message; neither list is
                    // reloaded.
                    if (!response.isSuccessful()) {
                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;
                    }

                    // Both reloads start together and finish in any order; setting the active
                    // strategy in turn reloads its programs through the constructor listener.
                    getActiveStrategy();
                    getStrategies();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());
                }
            });
        } else {
            Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                    .<Void>closeStrategy(model.getSelectedTerminal().getId(), strategy.getId());

            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!response.isSuccessful()) {
                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;
                    }

                    // Nested in the close callback so the create request goes out only after
                    // closing succeeded; a failed close sends no create request at all.
                    Call<Void> c = GoodManagementApi.getInstance().getGoodManagementApi()
                            .<Void>createStrategy(model.getSelectedTerminal().getId(),
                                    model.getSelectedOrganization().getId()
                            );

                    c.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (!response.isSuccessful()) {
                                model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                                return;
                            }

                            getActiveStrategy();
                            getStrategies();
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            LogManager.error(t);
                            model.setExceptionMessage(t.getMessage());
                        }
                    });
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());
                }
            });
        }
    }

    /**
     * Stores a report the caller already holds, without a request; getStrategyArchiveReport
     * fetches one by id instead.
     */
    public void updateStrategyArchiveReport(DocumentViewModel value) {
        this.model.setStrategyArchiveReport(value);
    }

    /**
     * Fetches the full document for the report id carried by the event and maps it with
     * DocumentMapper before storing it as the archive report.
     */
    public void getStrategyArchiveReport(ProgramViewerShowReportEvent event) {
        Call<DocumentFullDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getDocument(model.getSelectedTerminal().getId(), event.getReport().getId());

        call.enqueue(new Callback<DocumentFullDto>() {
            @Override
            public void onResponse(Call<DocumentFullDto> call, Response<DocumentFullDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                DocumentViewModel document = documentMapper.toModel(response.body());

                model.setStrategyArchiveReport(document);
            }

            @Override
            public void onFailure(Call<DocumentFullDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Replaces the model's strategy list with the selected organization's strategies; the selected
     * terminal and organization must both be set, as neither is null-checked.
     */
    public void getStrategies() {
        Call<List<StrategyDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getStrategies(model.getSelectedTerminal().getId(),
                        model.getSelectedOrganization().getId()
                );

        call.enqueue(new Callback<List<StrategyDto>>() {
            @Override
            public void onResponse(Call<List<StrategyDto>> call, Response<List<StrategyDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The mapper produces an observable list that is stored as is, so the model holds
                // whatever list object it returns.
                ObservableList<StrategyViewModel> strategies = strategyMapper.fromStrategyDtoToModel(response.body());

                model.setStrategies(strategies);
            }

            @Override
            public void onFailure(Call<List<StrategyDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Loads the week plan of the terminal chosen for the terminal battle-plan view on the given
     * date, and returns without a request when the date is null or no terminal is chosen, which is
     * the state resetValues leaves behind.
     */
    public void getTerminalBattlePlan(LocalDate date) {
        if (date == null) {
            return;
        }

        if (model.getTerminalBattlePlanSelectedTerminal() == null) {
            return;
        }

        // The second argument is a terminal id and the third is false here, while
        // getOrganizationBattlePlan passes an organization id and true.
        Call<WeekPlanDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getWeekPlan(model.getSelectedTerminal().getId(), model.getTerminalBattlePlanSelectedTerminal().getId(),
                        false, date
                );

        call.enqueue(new Callback<WeekPlanDto>() {
            @Override
            public void onResponse(Call<WeekPlanDto> call, Response<WeekPlanDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                WeekPlanViewModel battlePlan = weekPlanMapper.fromWeekPlanDtoToModel(response.body());

                model.setTerminalBattlePlan(battlePlan);
            }

            @Override
            public void onFailure(Call<WeekPlanDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Same flow as getTerminalBattlePlan, but keyed by the selected organization and stored as the
     * organization battle plan; it returns without a request when the date or organization is
     * missing.
     */
    public void getOrganizationBattlePlan(LocalDate date) {
        if (date == null) {
            return;
        }

        if (model.getSelectedOrganization() == null) {
            return;
        }

        Call<WeekPlanDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getWeekPlan(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId(),
                        true, date
                );

        call.enqueue(new Callback<WeekPlanDto>() {
            @Override
            public void onResponse(Call<WeekPlanDto> call, Response<WeekPlanDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                WeekPlanViewModel battlePlan = weekPlanMapper.fromWeekPlanDtoToModel(response.body());

                model.setOrganizationBattlePlan(battlePlan);
            }

            @Override
            public void onFailure(Call<WeekPlanDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The selected terminal's id is passed as both arguments, and the mapped reply becomes the
     * terminal list used by the battle-plan dialogs' combo boxes.
     */
    public void getOrganizationTerminals() {
        Call<List<TerminalChildrenDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getTerminalAndActiveChildren(model.getSelectedTerminal().getId(), model.getSelectedTerminal().getId());

        call.enqueue(new Callback<List<TerminalChildrenDto>>() {
            @Override
            public void onResponse(Call<List<TerminalChildrenDto>> call, Response<List<TerminalChildrenDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // sorted returns a read-only SortedList view ordered by name, so it is copied into
                // a new modifiable observable list before being stored.
                ObservableList<TerminalViewModel> items = terminalMapper.fromTerminalChildrenDtoToModel(
                                        response.body()).sorted(Comparator.comparing(TerminalViewModel::getName));

                model.setTerminals(FXCollections.observableArrayList(items));
            }

            @Override
            public void onFailure(Call<List<TerminalChildrenDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * An active strategy must be on the model, since its id is read without a check; the request
     * carries only the name and that strategy id.
     */
    public void createProgram(JFXDialog dialog, String name) {
        SaveProgramRequest request = new SaveProgramRequest();

        request.setName(name);
        request.setStrategyId(model.getStrategy().getId());

        Call<ObjectiveProgramDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .saveProgram(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<ObjectiveProgramDto>() {
            @Override
            public void onResponse(Call<ObjectiveProgramDto> call, Response<ObjectiveProgramDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The reply is mapped so the list gets the server's copy of the program, including
                // whatever fields the server filled in.
                ObjectiveViewModel program = objectiveMapper.toModel(response.body());

                // Runs on the FX thread and needs the program list already loaded; the dialog
                // closes only on success, so a failed create leaves it open with the error shown.
                Platform.runLater(() -> {
                    model.getPrograms().add(program);
                    dialog.close();
                });
            }

            @Override
            public void onFailure(Call<ObjectiveProgramDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * The request is built by ObjectiveMapperOld from the edited program, and the publish flag
     * comes from the event rather than from the program.
     */
    public void saveProgram(ProgramViewerSaveProgramEvent event) {
        SaveProgramRequest dto = ObjectiveMapperOld.mapToSaveProgramRequest(event.getProgram());
        dto.setPublish(event.isRequirePublishing());

        Call<ObjectiveProgramDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .saveProgram(model.getSelectedTerminal().getId(), dto);

        call.enqueue(new Callback<ObjectiveProgramDto>() {
            @Override
            public void onResponse(Call<ObjectiveProgramDto> call, Response<ObjectiveProgramDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The server's version of the program is mapped into a new view model, which then
                // replaces the edited object rather than updating it.
                ObjectiveViewModel updatedModel = objectiveMapper.toModel(response.body());

                // The saved program replaces the edited one in the list and in the selection, only
                // if the edited program is still in the list.
                Platform.runLater(() -> {
                    // indexOf matches by the view model's equals, so replacement depends on how
                    // that class compares programs.
                    int index = model.getPrograms().indexOf(event.getProgram());

                    if (index >= 0) {
                        model.getPrograms().set(index, updatedModel);
                        model.setSelectedProgram(updatedModel);
                    }

                    // The sender returns to view mode even when the edited program was no longer
                    // in the list and nothing was replaced.
                    event.getSender().setMode(EditingMode.VIEW);
                });
            }

            @Override
            public void onFailure(Call<ObjectiveProgramDto> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Deletes the event's program on the server, then updates the list, the selection and the
     * sender's mode.
     */
    public void deleteProgram(ProgramViewerDeleteProgramEvent event) {
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .deleteProgram(model.getSelectedTerminal().getId(), event.getProgram().getId());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Removing the program, clearing the selection and leaving edit mode all wait for
                // success, so a failed delete keeps the program shown in edit mode.
                Platform.runLater(() -> {
                    model.getPrograms().remove(event.getProgram());
                    model.setSelectedProgram(null);
                    event.getSender().setMode(EditingMode.VIEW);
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
     * The list of ids returned by publishProgram is not read; instead the event's program object
     * is updated locally and kept.
     */
    public void launchProgram(ProgramViewerLaunchProgramEvent event) {
        Call<List<Integer>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .publishProgram(model.getSelectedTerminal().getId(), event.getProgram().getId());

        call.enqueue(new Callback<List<Integer>>() {
            @Override
            public void onResponse(Call<List<Integer>> call, Response<List<Integer>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObjectiveViewModel program = event.getProgram();

                Platform.runLater(() -> {
                    event.getSender().setMode(EditingMode.VIEW);
                    // The status is changed on the same object the viewer and list already hold,
                    // instead of refetching the program.
                    program.setStatus(TaskStatus.Published);

                    // Removing and re-adding moves the program to the end of the list and raises
                    // list change events, so views bound to the list see it again with its new
                    // status.
                    model.getPrograms().remove(program);
                    model.getPrograms().add(program);

                    // Queued as a separate FX task so it runs after the list change above has been
                    // handled; setting null before the program makes the re-selection two real
                    // changes, so selection listeners run even though the same object is selected
                    // again.
                    Platform.runLater(() -> {
                        model.setSelectedProgram(null);
                        model.setSelectedProgram(program);
                    });
                });

            }

            @Override
            public void onFailure(Call<List<Integer>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Mirrors launchProgram, but calls closeProgram and marks the program TaskStatus.Done before
     * moving it to the end and re-selecting it.
     */
    public void finishProgram(ProgramViewerFinishProgramEvent event) {
        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .closeProgram(model.getSelectedTerminal().getId(), event.getProgram().getId());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObjectiveViewModel program = event.getProgram();

                Platform.runLater(() -> {
                    event.getSender().setMode(EditingMode.VIEW);
                    program.setStatus(TaskStatus.Done);

                    model.getPrograms().remove(program);
                    model.getPrograms().add(program);

                    Platform.runLater(() -> {
                        model.setSelectedProgram(null);
                        model.setSelectedProgram(program);
                    });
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
     * A null objective is ignored; otherwise the new deadline is sent for that objective's id.
     */
    public void changeDeadline(ProgramViewerChangeDeadlineEvent event) {
        if (event.getObjective() == null) {
            return;
        }

        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .changeObjectiveDeadline(model.getSelectedTerminal().getId(), event.getObjective().getId(), event.getDeadline());

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The local objective gets the new deadline only after the server has accepted it,
                // and refresh makes the sender redraw with it.
                Platform.runLater(() -> {
                    event.getObjective().setDeadline(event.getDeadline());
                    event.getSender().refresh();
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
     * The list and selection are cleared before the request, so they stay empty when there is no
     * strategy or the load fails, and are filled only from a successful reply.
     */
    public void getPrograms() {
        // The null set here also means any program added by createProgram while this load is
        // pending has no list to go into.
        this.model.setPrograms(null);
        this.model.setSelectedProgram(null);

        if (model.getStrategy() == null) {
            return;
        }

        Call<List<ObjectiveProgramDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getStrategyPrograms(model.getSelectedTerminal().getId(),
                        model.getStrategy().getId());

        call.enqueue(new Callback<List<ObjectiveProgramDto>>() {
            @Override
            public void onResponse(Call<List<ObjectiveProgramDto>> call, Response<List<ObjectiveProgramDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The mapped list replaces the model's program list as a whole rather than being
                // merged into it.
                ObservableList<ObjectiveViewModel> items = objectiveMapper.fromObjectiveProgramDtoToModel(response.body());

                model.setPrograms(items);
            }

            @Override
            public void onFailure(Call<List<ObjectiveProgramDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Only the first document of type Report on the objective is shown, and with none nothing
     * happens; the communication window is created on first use from the model's user terminals,
     * selected terminal and organizations, and is reused afterwards.
     */
    public void showReportFromPlanningBoard(PlanningBoardShowReportEvent event) {
        Platform.runLater(() -> event.getObjective().getDocuments().stream().filter(x -> x.getType() == DocumentType.Report)
                    .findFirst().ifPresent(x -> {
                        if (WindowManager.getInstance().getCommunication() == null) {
                            WindowManager.getInstance().createCommunication(model.getUserTerminals(), model.getSelectedTerminal(),
                                    model.getOrganizations());
                        }

                        WindowManager.getInstance().getCommunication().showDocument(x, model.getSelectedTerminal());
                    }));
    }

    /**
     * Creates a published personal task that the selected terminal both creates and performs, with
     * goal taken from the caller.
     */
    public void createObjective(JFXDialog dialog, boolean daily, String goal, LocalDate date) {
        SaveTaskRequest request = new SaveTaskRequest();

        request.setCreatorId(model.getSelectedTerminal().getId());
        request.setPerformerId(model.getSelectedTerminal().getId());
        request.setLevel(TaskLevel.PersonalTask);
        // A daily task is due today whatever date holds; otherwise date is sent as given, null
        // included.
        request.setDeadline(daily ? LocalDate.now() : date);
        request.setGoal(goal);
        request.setStatus(TaskStatus.Published);

        Call<Integer> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .saveTask(model.getSelectedTerminal().getId(), request);

        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // Success only closes the dialog; the integer in the reply is not read and no list
                // is reloaded here.
                Platform.runLater(dialog::close);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Replaces the goals viewer's blocks with the selected organization's stored goals; terminal
     * and organization must be set.
     */
    public void getGoals() {
        Call<List<BlockDto>> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getGoals(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());

        call.enqueue(new Callback<List<BlockDto>>() {
            @Override
            public void onResponse(Call<List<BlockDto>> call, Response<List<BlockDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The mapped blocks replace the viewer's item list on the model as a whole.
                ObservableList<BlockViewModel> items = blockMapper.fromBlockDtoToModel(response.body());

                model.setGoalsViewerItems(items);
            }

            @Override
            public void onFailure(Call<List<BlockDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });
    }

    /**
     * Sends the given blocks as the selected organization's goals; saveNotesValues uses this same
     * request for notes.
     */
    public void saveGoals(List<BlockViewModel> items) {
        // The mapper is handed a new empty list together with the items, and its result is what
        // gets sent.
        List<BlockDto> goals = blockMapper.fromModelToBlockDto(new ArrayList<>(), items);

        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .saveGoals(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId(), goals);

        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Success changes nothing locally, since the caller's items already hold the
                // edited values.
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
     * Flips between maximized and normal size without changing the editing mode.
     */
    public void changeGoalsSize() {
        model.setGoalsMaximized(!model.isGoalsMaximized());
    }

    /**
     * Editing always happens maximized; changeLayoutToViewGoals resets both flags together.
     */
    public void changeLayoutToEditingGoals() {
        model.setGoalsMaximized(true);
        model.setGoalsMode(EditingMode.EDIT);
    }

    public void changeLayoutToViewGoals() {
        model.setGoalsMaximized(false);
        model.setGoalsMode(EditingMode.VIEW);
    }

    /**
     * Discards local edits by reloading goals from the server, but the switch to view mode happens
     * at once, before the reload returns.
     */
    public void restoreGoals() {
        getGoals();
        changeLayoutToViewGoals();
    }

    /**
     * commitChanges must run before getItems so pending edits in the viewer are part of what is
     * sent; the layout returns to view mode without waiting for the save.
     */
    public void saveGoalsValues(GoalsViewer goalsViewer) {
        goalsViewer.commitChanges();

        saveGoals(goalsViewer.getItems());

        changeLayoutToViewGoals();
    }

    /**
     * Notes are committed and sent through saveGoals, so they go to the same goals request for the
     * selected organization.
     */
    public void saveNotesValues(NotesViewer notesViewer) {
        notesViewer.commit();

        saveGoals(notesViewer.getItems());

        notesViewer.setMode(EditingMode.VIEW);
    }

    /**
     * Does nothing without an active strategy; otherwise the idea is mapped to IdeaDetailsDto and
     * stored against that strategy's id.
     */
    public void saveIdea(IdeaViewModel value) {
        if (model.getStrategy() == null) {
            return;
        }

        IdeaDetailsDto idea = ideaMapper.fromModelToIdeaDetailsDto(value);

        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .editIdea(model.getSelectedTerminal().getId(),
                        model.getStrategy().getId(), idea);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Success needs no local change, since the idea on the viewer is already the
                // edited one.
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
     * Same toggle as changeGoalsSize, for the idea panel.
     */
    public void changeIdeaSize() {
        model.setIdeaMaximized(!model.isIdeaMaximized());
    }

    /**
     * Editing the idea always maximizes its panel; changeLayoutToViewIdea resets both flags
     * together.
     */
    public void changeLayoutToEditingIdea() {
        model.setIdeaMaximized(true);
        model.setIdeaMode(EditingMode.EDIT);
    }

    public void changeLayoutToViewIdea() {
        model.setIdeaMaximized(false);
        model.setIdeaMode(EditingMode.VIEW);
    }

    /**
     * The idea comes from the active strategy, so reloading the strategy also restores the idea,
     * because getActiveStrategy sets both; the view switch happens before that reply.
     */
    public void restoreIdea() {
        getActiveStrategy();
        changeLayoutToViewIdea();
    }

    /**
     * commitChanges first so the idea returned by getIdea holds the pending edits, then the panel
     * returns to view mode without waiting for the save.
     */
    public void saveIdeaValues(IdeaViewer ideaViewer) {
        ideaViewer.commitChanges();

        saveIdea(ideaViewer.getIdea());

        changeLayoutToViewIdea();
    }

    /**
     * Does nothing without an active strategy; otherwise the blocks are sent as that strategy's
     * description.
     */
    public void saveStrategy(List<BlockViewModel> value) {
        if (model.getStrategy() == null) {
            return;
        }

        // Converted the same way as goals in saveGoals, into a fresh list passed to the mapper.
        List<BlockDto> blocks = blockMapper.fromModelToBlockDto(new ArrayList<>(), value);

        Call<Void> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .editStrategyDescription(model.getSelectedTerminal().getId(),
                        model.getStrategy().getId(),
                        blocks
                );

        call.enqueue(new Callback<Void>() {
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
     * Loads the selected organization's active strategy and stores both it and its idea on the
     * model.
     */
    public void getActiveStrategy() {
        Call<StrategyDetailsDto> call = GoodManagementApi.getInstance().getGoodManagementApi()
                .getActiveStrategy(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());

        call.enqueue(new Callback<StrategyDetailsDto>() {
            @Override
            public void onResponse(Call<StrategyDetailsDto> call, Response<StrategyDetailsDto> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // A successful reply without a body is treated as no active strategy, and strategy
                // and idea are both cleared.
                if (response.body() != null) {
                    StrategyViewModel strategy = strategyMapper.toModel(response.body());

                    // Setting the strategy fires the constructor listener, which reloads that
                    // strategy's programs, while the null branch below empties them.
                    model.setStrategy(strategy);
                    model.setIdea(strategy.getIdea());
                } else {
                    model.setStrategy(null);
                    model.setIdea(null);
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
     * Same toggle as changeGoalsSize, for the strategy panel.
     */
    public void changeStrategySize() {
        model.setStrategyMaximized(!model.isStrategyMaximized());
    }

    /**
     * Editing the strategy always maximizes its panel; changeLayoutToViewStrategy resets both
     * flags together.
     */
    public void changeLayoutToEditingStrategy() {
        model.setStrategyMaximized(true);
        model.setStrategyMode(EditingMode.EDIT);
    }

    public void changeLayoutToViewStrategy() {
        model.setStrategyMaximized(false);
        model.setStrategyMode(EditingMode.VIEW);
    }

    /**
     * Discards unsaved edits by reloading the active strategy, and switches to view mode before
     * that reply arrives.
     */
    public void restoreStrategy() {
        getActiveStrategy();
        changeLayoutToViewStrategy();
    }

    /**
     * commitChanges first, so the strategy's blocks sent by saveStrategy include pending edits;
     * the layout returns to view mode without waiting.
     */
    public void saveStrategyValues(StrategyViewer strategyViewer) {
        strategyViewer.commitChanges();

        saveStrategy(strategyViewer.getStrategy().getBlocks());

        changeLayoutToViewStrategy();
    }

    /**
     * Opens a dialog for the week plan held in battlePlan. Each statistic choice, terminal choice,
     * added, moved or deleted row is written straight into battlePlan.getValue(), and only the
     * confirm button sends the result. The plan, its responsible and its terminal must be present,
     * since all three are read without checks.
     */
    public void showOrganizationBattlePlanDialog(DepartmentBattlePlan battlePlan, StackPane view) {
        JFXDialogLayout content = new JFXDialogLayout();
        JFXDialog dialog = new JFXDialog(view, content, JFXDialog.DialogTransition.CENTER);
        // Marker string that a row's drag handle puts on the dragboard; drag-over accepts only
        // drags carrying it.
        String TAB_DRAG_KEY = "itemContainer";
        // Holds the row currently being dragged and is shared by every row built for this dialog.
        ObjectProperty<HBox> draggingTab = new SimpleObjectProperty<>();

        // Width is fixed at 440 and height kept between 400 and 500; the scroll pane built below
        // holds the content when the child list is longer.
        content.setMaxWidth(440);
        content.setMinWidth(440);
        content.setMinHeight(400);
        content.setMaxHeight(500);

        content.setHeading(new Text("Настройка рабочего плана организации"));

        Label header = new Label("Основной пост");

        MFXComboBox<TerminalViewModel> mainTerminal = new MFXComboBox<>();
        ControlsUtility.makeClickable(mainTerminal);
        mainTerminal.setFloatMode(FloatMode.BORDER);
        mainTerminal.setFloatingText("Пост");
        mainTerminal.setPrefWidth(330);

        mainTerminal.setItems(FXCollections.observableArrayList(model.getTerminals()));

        if (battlePlan.getValue().getTerminal() != null) {
            mainTerminal.getItems()
                    .filtered(x -> x.getId() == battlePlan.getValue().getResponsible().getId())
                    .stream().findFirst().ifPresent(x -> mainTerminal.getSelectionModel().selectItem(x));
        }

        // Lists the statistics of the plan's responsible terminal, and its selection becomes the
        // first statistic of the plan's terminal.
        MFXComboBox<StatisticViewModel> mainStatistic = new MFXComboBox<>();
        ControlsUtility.makeClickable(mainStatistic);
        mainStatistic.setFloatMode(FloatMode.BORDER);
        mainStatistic.setFloatingText("Пост");
        mainStatistic.setPrefWidth(330);

        // Loaded asynchronously, so the combo stays empty until the reply arrives.
        Call<List<StatisticResponsibleDto>> mainStatisticCall = GoodManagementApi.getInstance().getGoodManagementApi()
                .getTerminalStatistics(model.getSelectedTerminal().getId(), battlePlan.getValue().getResponsible().getId());

        mainStatisticCall.enqueue(new Callback<List<StatisticResponsibleDto>>() {
            @Override
            public void onResponse(Call<List<StatisticResponsibleDto>> call, Response<List<StatisticResponsibleDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<StatisticViewModel> statistics = statisticMapper.fromStatisticResponsibleDtoToModel(response.body());

                Platform.runLater(() -> {
                    mainStatistic.setItems(statistics);

                    // Pre-selects the statistic already stored as the plan terminal's first entry,
                    // matched by id; with no stored entry nothing is selected.
                    if (battlePlan.getValue().getTerminal().getStatistics().size() > 0) {
                        mainStatistic.getItems()
                                .filtered(x -> x.getId() == battlePlan.getValue().getTerminal().getStatistics().get(0).getId())
                                .stream().findFirst().ifPresent(x -> mainStatistic.getSelectionModel().selectItem(x));
                    }
                });
            }

            @Override
            public void onFailure(Call<List<StatisticResponsibleDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });

        mainTerminal.getSelectionModel().selectedItemProperty().addListener((obs, ov, nv) -> {
            if (nv == null) {
                mainStatistic.getSelectionModel().clearSelection();
                mainStatistic.setItems(null);
                return;
            }

            Call<List<StatisticResponsibleDto>> statisticCall = GoodManagementApi.getInstance().getGoodManagementApi()
                    .getTerminalStatistics(model.getSelectedTerminal().getId(), nv.getId());

            statisticCall.enqueue(new Callback<List<StatisticResponsibleDto>>() {
                @Override
                public void onResponse(Call<List<StatisticResponsibleDto>> call, Response<List<StatisticResponsibleDto>> response) {
                    if (!response.isSuccessful()) {
                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;
                    }

                    ObservableList<StatisticViewModel> statistics = statisticMapper.fromStatisticResponsibleDtoToModel(response.body());

                    Platform.runLater(() -> {
                        mainStatistic.setItems(statistics);

                        if (battlePlan.getValue().getTerminal().getStatistics().size() > 0) {
                            mainStatistic.getItems()
                                    .filtered(x -> x.getId() == battlePlan.getValue().getTerminal().getStatistics().get(0).getId())
                                    .stream().findFirst().ifPresent(x -> mainStatistic.getSelectionModel().selectItem(x));
                        }
                    });
                }

                @Override
                public void onFailure(Call<List<StatisticResponsibleDto>> call, Throwable t) {
                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());
                }
            });

        });

        // Only the first statistic entry is used: one is created if the list is empty, then its id
        // is replaced with the chosen one, and entries after the first are left as they were.
        mainStatistic.getSelectionModel().selectedItemProperty().addListener((obs, ov, nv) -> {
            if (battlePlan.getValue().getTerminal().getStatistics().size() == 0) {
                battlePlan.getValue().getTerminal().getStatistics().add(new StatisticViewModel());
            }

            battlePlan.getValue().getTerminal().getStatistics().get(0).setId(nv.getId());
        });

        // Vertical stack of heading, statistic combo, child rows and add button, padded 5 on each
        // side and spaced 15 apart.
        VBox contentPane = new VBox();
        contentPane.setPadding(new Insets(0, 5, 0, 5));
        contentPane.setSpacing(15);

        Label childrenHeader = new Label("Дополнительные посты");

        VBox childrenContainer = new VBox();

        // Child rows go into childrenContainer, which the drop handler in buildBattlePlanItem uses
        // as the parent whose order mirrors the plan's children.
        contentPane.getChildren().addAll(header, mainStatistic, childrenHeader, childrenContainer);

        // Orders are renumbered from 1 by each child's position on opening; null children get no
        // row but still take a position, so for [A, null, B] A gets 1 and B gets 3.
        for (TerminalViewModel item : battlePlan.getValue().getTerminal().getChildren()) {
            if (item == null) {
                continue;
            }

            // indexOf returns the first equal element, so two equal children would both get the
            // first one's number.
            item.setOrder(battlePlan.getValue().getTerminal().getChildren().indexOf(item) + 1);
            HBox itemContainer = buildBattlePlanItem(battlePlan, model.getTerminals(), item, TAB_DRAG_KEY, draggingTab, childrenContainer);

            childrenContainer.getChildren().add(itemContainer);
        }

        MFXButton add = new MFXButton("ДОБАВИТЬ ПОСТ");
        add.getStyleClass().add("battle-plan-add-button");

        // A new empty child is appended to the plan and numbered by the new list size, so with two
        // children it gets order 3.
        add.setOnAction(event -> {
            TerminalViewModel item = new TerminalViewModel();
            battlePlan.getValue().getTerminal().getChildren().add(item);

            item.setOrder(battlePlan.getValue().getTerminal().getChildren().size());
            HBox itemContainer = buildBattlePlanItem(battlePlan, model.getTerminals(), item, TAB_DRAG_KEY, draggingTab, childrenContainer);

            childrenContainer.getChildren().add(itemContainer);
        });

        contentPane.getChildren().add(add);

        // Wrapped in a scroll pane so long child lists stay inside the dialog's 500 maximum
        // height; applyCss applies the battle-plan-pane style class before the pane is shown.
        MFXScrollPane mainPane = new MFXScrollPane(contentPane);
        mainPane.getStyleClass().add("battle-plan-pane");
        mainPane.applyCss();

        content.setBody(mainPane);

        // requireNonNull throws a NullPointerException at once if the stylesheet is not found next
        // to Main on the classpath.
        content
                .getStylesheets()
                .add(Objects.requireNonNull(Main.class.getResource("css/ScenePlanningStyle.css")).toExternalForm());

        MFXButton confirm = new MFXButton("ОК");
        // Sends the edited plan mapped by PlanningMapperOld, using the plan terminal's id and the
        // plan id as path values.
        confirm.setOnAction(event -> {
            EditWeekPlanRequest request = PlanningMapperOld.toEditWeekPlanRequest(battlePlan.getValue());

            Call<WeekPlanDto> update = GoodManagementApi.getInstance().getGoodManagementApi()
                    .editWeekPlan(model.getSelectedTerminal().getId(), battlePlan.getValue().getTerminal().getId(), battlePlan.getValue().getId(), request);

            update.enqueue(new Callback<WeekPlanDto>() {
                @Override
                public void onResponse(Call<WeekPlanDto> call, Response<WeekPlanDto> response) {
                    if (!response.isSuccessful()) {
                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;
                    }

                    WeekPlanViewModel updatedBattlePlan = weekPlanMapper.fromWeekPlanDtoToModel(response.body());

                    // The server's reply replaces the organization plan on the model instead of
                    // the edited object.
                    model.setOrganizationBattlePlan(updatedBattlePlan);
                }

                @Override
                public void onFailure(Call<WeekPlanDto> call, Throwable t) {
                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());
                }
            });

            // The dialog closes straight away, before the reply, so a failed save only shows the
            // error message while the edits stay on the in-memory plan.
            dialog.close();
        });
        confirm.getStyleClass().add("battle-plan-confirm-button");

        MFXButton cancel = new MFXButton("Отмена");
        // Closing does not undo anything, because changes made in the dialog are already on
        // battlePlan's objects.
        cancel.setOnAction(event -> {
            dialog.close();
        });
        cancel.getStyleClass().add("battle-plan-cancel-button");

        content.setActions(confirm, cancel);

        // The dialog is shown in a later FX task, and only if it is not already visible.
        Platform.runLater(() -> {
            if (!dialog.isVisible()) {
                dialog.show();
            }
        });
    }

    /**
     * Same layout and behavior as the organization dialog, but without the responsible-terminal
     * combo, and on success it updates the terminal battle plan instead.
     */
    public void showTerminalBattlePlanDialog(DepartmentBattlePlan battlePlan, StackPane view) {
        // Returns without building anything when there is no plan or the battle plan has no
        // terminal.
        if (battlePlan.getValue() == null) {
            return;
        }

        if (battlePlan.getTerminal() == null) {
            return;
        }

        JFXDialogLayout content = new JFXDialogLayout();
        JFXDialog dialog = new JFXDialog(view, content, JFXDialog.DialogTransition.CENTER);
        String TAB_DRAG_KEY = "itemContainer";
        ObjectProperty<HBox> draggingTab = new SimpleObjectProperty<>();

        content.setMaxWidth(440);
        content.setMinWidth(440);
        content.setMinHeight(400);
        content.setMaxHeight(500);

        content.setHeading(new Text("Настройка рабочего плана поста"));

        Label header = new Label("Основной пост");

        // As in the organization dialog, this lists the responsible terminal's statistics and
        // feeds the plan terminal's first statistic entry.
        MFXComboBox<StatisticViewModel> mainStatistic = new MFXComboBox<>();
        ControlsUtility.makeClickable(mainStatistic);
        mainStatistic.setFloatMode(FloatMode.BORDER);
        mainStatistic.setFloatingText("Статистика");
        mainStatistic.setPrefWidth(359);

        Call<List<StatisticResponsibleDto>> mainStatisticCall = GoodManagementApi.getInstance().getGoodManagementApi()
                .getTerminalStatistics(model.getSelectedTerminal().getId(), battlePlan.getValue().getResponsible().getId());

        mainStatisticCall.enqueue(new Callback<List<StatisticResponsibleDto>>() {
            @Override
            public void onResponse(Call<List<StatisticResponsibleDto>> call, Response<List<StatisticResponsibleDto>> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                ObservableList<StatisticViewModel> statistics = statisticMapper.fromStatisticResponsibleDtoToModel(response.body());

                Platform.runLater(() -> {
                    mainStatistic.setItems(statistics);

                    // Pre-selects the stored first statistic by id once the list arrives; with
                    // none stored nothing is selected.
                    if (battlePlan.getValue().getTerminal().getStatistics().size() > 0) {
                        mainStatistic.getItems()
                                .filtered(x -> x.getId() == battlePlan.getValue().getTerminal().getStatistics().get(0).getId())
                                .stream().findFirst().ifPresent(x -> mainStatistic.getSelectionModel().selectItem(x));
                    }
                });
            }

            @Override
            public void onFailure(Call<List<StatisticResponsibleDto>> call, Throwable t) {
                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());
            }
        });

        // Same first-entry rule as the organization dialog: an entry is created if the list is
        // empty, then its id is overwritten.
        mainStatistic.getSelectionModel().selectedItemProperty().addListener((obs, ov, nv) -> {
            if (battlePlan.getValue().getTerminal().getStatistics().size() == 0) {
                battlePlan.getValue().getTerminal().getStatistics().add(new StatisticViewModel());
            }

            battlePlan.getValue().getTerminal().getStatistics().get(0).setId(nv.getId());
        });

        VBox contentPane = new VBox();
        contentPane.setPadding(new Insets(0, 5, 0, 5));
        contentPane.setSpacing(15);

        Label childrenHeader = new Label("Дополнительные посты");

        VBox childrenContainer = new VBox();

        contentPane.getChildren().addAll(header, mainStatistic, childrenHeader, childrenContainer);

        for (TerminalViewModel item : battlePlan.getValue().getTerminal().getChildren()) {
            if (item == null) {
                continue;
            }

            // Positions are numbered from 1 in list order, and null children are skipped but still
            // counted.
            item.setOrder(battlePlan.getValue().getTerminal().getChildren().indexOf(item) + 1);
            HBox itemContainer = buildBattlePlanItem(battlePlan, model.getTerminals(), item, TAB_DRAG_KEY, draggingTab, childrenContainer);

            childrenContainer.getChildren().add(itemContainer);
        }

        MFXButton add = new MFXButton("ДОБАВИТЬ ПОСТЫ");
        add.getStyleClass().add("battle-plan-add-button");

        add.setOnAction(event -> {
            TerminalViewModel item = new TerminalViewModel();
            battlePlan.getValue().getTerminal().getChildren().add(item);

            // The appended child's order equals the new size, so it always follows the existing
            // numbers when none were deleted.
            item.setOrder(battlePlan.getValue().getTerminal().getChildren().size());
            HBox itemContainer = buildBattlePlanItem(battlePlan, model.getTerminals(), item, TAB_DRAG_KEY, draggingTab, childrenContainer);

            childrenContainer.getChildren().add(itemContainer);
        });

        contentPane.getChildren().add(add);

        MFXScrollPane mainPane = new MFXScrollPane(contentPane);
        mainPane.getStyleClass().add("battle-plan-pane");
        mainPane.applyCss();

        content.setBody(mainPane);

        content
                .getStylesheets()
                .add(Objects.requireNonNull(Main.class.getResource("css/ScenePlanningStyle.css")).toExternalForm());

        MFXButton confirm = new MFXButton("ОК");
        // Sends the edited plan the same way as the organization dialog, keyed by the plan
        // terminal's id and the plan id.
        confirm.setOnAction(event -> {
            EditWeekPlanRequest request = PlanningMapperOld.toEditWeekPlanRequest(battlePlan.getValue());

            Call<WeekPlanDto> update = GoodManagementApi.getInstance().getGoodManagementApi()
                    .editWeekPlan(model.getSelectedTerminal().getId(), battlePlan.getValue().getTerminal().getId(), battlePlan.getValue().getId(), request);

            update.enqueue(new Callback<WeekPlanDto>() {
                @Override
                public void onResponse(Call<WeekPlanDto> call, Response<WeekPlanDto> response) {
                    if (!response.isSuccessful()) {
                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;
                    }

                    WeekPlanViewModel updatedBattlePlan = weekPlanMapper.fromWeekPlanDtoToModel(response.body());

                    // Stored as the terminal battle plan, and the organization plan on the model
                    // is left untouched.
                    model.setTerminalBattlePlan(updatedBattlePlan);
                }

                @Override
                public void onFailure(Call<WeekPlanDto> call, Throwable t) {
                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());
                }
            });

            // Closes before the reply arrives, so a failure only surfaces as the model's exception
            // message.
            dialog.close();
        });
        confirm.getStyleClass().add("battle-plan-confirm-button");

        MFXButton cancel = new MFXButton("Отмена");
        cancel.setOnAction(event -> {
            dialog.close();
        });
        cancel.getStyleClass().add("battle-plan-cancel-button");

        content.setActions(confirm, cancel);

        Platform.runLater(() -> {
            if (!dialog.isVisible()) {
                dialog.show();
            }
        });
    }

    /**
     * Builds one row for a child terminal with a drag handle, a terminal combo, a statistic combo
     * and a delete button. Every choice is written straight into item, while moves and deletes
     * also update both the plan's children list and the rows in childrenContainer.
     */
    private HBox buildBattlePlanItem(DepartmentBattlePlan battlePlan, List<TerminalViewModel> terminals, TerminalViewModel item,
                                     String TAB_DRAG_KEY, ObjectProperty<HBox> draggingTab, VBox childrenContainer) {
        HBox result = new HBox();

        result.setSpacing(5);
        result.setAlignment(Pos.TOP_CENTER);

        MFXButton dragButton = new MFXButton();
        IconNode dragIcon = new IconNode(GoogleMaterialDesignIcons.DRAG_HANDLE);
        dragIcon.setIconSize(22);
        dragIcon.setFill(Color.BLACK);
        dragButton.setGraphic(dragIcon);
        dragButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        // Accepts a move only when the dragboard carries TAB_DRAG_KEY and a row has recorded
        // itself in draggingTab; other drags are left unconsumed.
        dragButton.setOnDragOver(event -> {
            Dragboard dragboard = event.getDragboard();

            if (!dragboard.hasString()) {
                return;
            }

            if (TAB_DRAG_KEY.equals(dragboard.getString())) {
                if (draggingTab.get() != null) {
                    event.acceptTransferModes(TransferMode.MOVE);
                    event.consume();
                }
            }
        });

        // The drop lands on another row's handle; the gesture source is the row that called
        // startDragAndDrop, so its index is looked up among the same parent's children.
        dragButton.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;

            if (db.hasString()) {
                // The row's parent is childrenContainer, which holds only rows, so indexes here
                // are row positions.
                Pane parent = (Pane) result.getParent();
                Object source = event.getGestureSource();

                // The same positions are used in the plan's children below, which lines up only
                // while rows and non-null children correspond one to one.
                int sourceIndex = parent.getChildren().indexOf(source);
                int targetIndex = parent.getChildren().indexOf(result);

                // Work on copies, because rotating the live child list would briefly hold the same
                // node twice, which JavaFX rejects; the result is written back with clear and
                // addAll.
                List<Node> nodes = new ArrayList<>(parent.getChildren());
                List<TerminalViewModel> children = new ArrayList<>(battlePlan.getValue().getTerminal().getChildren());

                // Move the dragged row to the drop position, keeping the plan's children in the same order as the rows
                if (sourceIndex < targetIndex) {
                    // Moving down: with rows [A, B, C, D], dragging A (0) onto C (2) rotates [A,
                    // B, C] left into [B, C, A], giving [B, C, A, D].
                    Collections.rotate(nodes.subList(sourceIndex, targetIndex + 1), -1);

                    Collections.rotate(children.subList(sourceIndex, targetIndex + 1), -1);
                } else {
                    // Moving up: dragging D (3) onto B (1) rotates [B, C, D] right into [D, B, C],
                    // giving [A, D, B, C]; dropping a row on its own handle rotates a single
                    // element and changes nothing.
                    Collections.rotate(nodes.subList(targetIndex, sourceIndex + 1), 1);

                    Collections.rotate(children.subList(targetIndex, sourceIndex + 1), 1);
                }

                // Every child is renumbered 1..n by its new position, so orders match list
                // positions after each drop.
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).setOrder(i + 1);
                }

                // Written back into the same list object rather than replaced, so anything else
                // holding that list sees the new order.
                battlePlan.getValue().getTerminal().getChildren().clear();
                battlePlan.getValue().getTerminal().getChildren().addAll(children);

                parent.getChildren().clear();
                parent.getChildren().addAll(nodes);

                success = true;
            }

            // Reports success only when the dragboard had a string; the move itself is done here,
            // so the source needs no further handling.
            event.setDropCompleted(success);
            event.consume();
        });

        // Starting a drag puts the key on the dragboard and records this row as the one being
        // moved.
        dragButton.setOnDragDetected(event -> {
            Dragboard dragboard = result.startDragAndDrop(TransferMode.MOVE);
            ClipboardContent clipboardContent = new ClipboardContent();

            clipboardContent.putString(TAB_DRAG_KEY);
            dragboard.setContent(clipboardContent);
            draggingTab.set(result);

            event.consume();
        });

        // Grows to take the row's remaining width beside the drag handle.
        VBox terminalContainer = new VBox();
        HBox.setHgrow(terminalContainer, Priority.ALWAYS);
        terminalContainer.setSpacing(15);

        result.getChildren().addAll(dragButton, terminalContainer);

        MFXComboBox<TerminalViewModel> terminal = new MFXComboBox<>();
        terminal.setPadding(new Insets(15, 0, 0, 0));
        terminal.setPrefWidth(330);
        terminal.setFloatMode(FloatMode.BORDER);
        terminal.setFloatingText("Пост");
        terminal.setItems(FXCollections.observableArrayList(terminals));

        // Pre-selects the terminal whose id equals the item's, and if none matches the combo
        // starts empty.
        terminal.getItems().filtered(x -> x.getId() == item.getId()).stream().findFirst().ifPresent(x -> terminal.getSelectionModel().selectItem(x));

        MFXComboBox<StatisticViewModel> statistics = new MFXComboBox<>();
        statistics.setPrefWidth(330);
        statistics.setFloatMode(FloatMode.BORDER);
        statistics.setFloatingText("Статистика");

        // Statistics are fetched only for a positive id; otherwise the statistic combo stays empty
        // until a terminal is picked.
        if (item.getId() > 0) {
            Call<List<StatisticResponsibleDto>> statisticsCall = GoodManagementApi.getInstance().getGoodManagementApi()
                    .getTerminalStatistics(model.getSelectedTerminal().getId(), item.getId());

            statisticsCall.enqueue(new Callback<List<StatisticResponsibleDto>>() {
                @Override
                public void onResponse(Call<List<StatisticResponsibleDto>> call, Response<List<StatisticResponsibleDto>> response) {
                    if (!response.isSuccessful()) {
                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;
                    }

                    ObservableList<StatisticViewModel> responseStatistics = statisticMapper.fromStatisticResponsibleDtoToModel(response.body());

                    Platform.runLater(() -> {
                        statistics.setItems(responseStatistics);

                        // Re-selects the item's stored first statistic, matched by id, once the
                        // list has loaded.
                        if (item.getStatistics().size() > 0) {
                            statistics.getItems().filtered(x -> x.getId() == item.getStatistics().get(0).getId()).stream()
                                    .findFirst().ifPresent(x -> statistics.getSelectionModel().selectItem(x));
                        }
                    });
                }

                @Override
                public void onFailure(Call<List<StatisticResponsibleDto>> call, Throwable t) {
                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());
                }
            });
        }

        // Choosing a terminal copies its id and name into item at once, before its statistics
        // arrive.
        terminal.getSelectionModel().selectedItemProperty().addListener((obs, ov, nv) -> {
            item.setId(nv.getId());
            item.setName(nv.getName());

            // Id 0 empties the statistic combo on the FX thread instead of sending a request.
            if (nv.getId() == 0) {
                Platform.runLater(() -> {
                    statistics.getSelectionModel().clearSelection();
                    statistics.setItems(null);
                });

                return;
            }

            // The item's stored statistic is kept across terminal changes and re-selected if the
            // new terminal offers a statistic with the same id.
            Call<List<StatisticResponsibleDto>> statCall = GoodManagementApi.getInstance().getGoodManagementApi()
                    .getTerminalStatistics(model.getSelectedTerminal().getId(), nv.getId());

            statCall.enqueue(new Callback<List<StatisticResponsibleDto>>() {
                @Override
                public void onResponse(Call<List<StatisticResponsibleDto>> call, Response<List<StatisticResponsibleDto>> response) {
                    if (!response.isSuccessful()) {
                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;
                    }

                    ObservableList<StatisticViewModel> statis = statisticMapper.fromStatisticResponsibleDtoToModel(response.body());

                    Platform.runLater(() -> {
                        statistics.setItems(statis);

                        if (item.getStatistics().size() > 0) {
                            statistics.getItems().filtered(x -> x.getId() == item.getStatistics().get(0).getId()).stream()
                                    .findFirst().ifPresent(x -> statistics.getSelectionModel().selectItem(x));
                        }
                    });
                }

                @Override
                public void onFailure(Call<List<StatisticResponsibleDto>> call, Throwable t) {
                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());
                }
            });

        });

        // Same first-entry rule as the main combo: an entry is created when the item has none,
        // then its id is set to the chosen statistic.
        statistics.getSelectionModel().selectedItemProperty().addListener((obs, ov, nv) -> {
            if (item.getStatistics().size() == 0) {
                item.getStatistics().add(new StatisticViewModel());
            }

            item.getStatistics().get(0).setId(nv.getId());
        });

        Separator separator = new Separator();

        VBox container = new VBox();
        container.setAlignment(Pos.CENTER_RIGHT);

        MFXButton delete = new MFXButton("УДАЛИТЬ");
        delete.getStyleClass().add("battle-plan-delete-button");
        // Deleting removes the item from the plan and its row from the dialog; the remaining
        // children keep their order numbers until a drop renumbers them.
        delete.setOnAction(event -> {
            battlePlan.getValue().getTerminal().getChildren().remove(item);
            childrenContainer.getChildren().remove(result);
        });
        container.getChildren().add(delete);

        terminalContainer.getChildren().addAll(terminal, statistics, container, separator);
        return result;
    }

    /**
     * A null event is ignored; otherwise the file is requested through the V3 API using the
     * attachment item's id.
     */
    public void downloadAttachment(AttachmentListFileDownloadedEvent event) {
        if (event == null) {
            return;
        }

        Call<ResponseBody> call = GoodManagementV3Api.getInstance().getApi().getDownloadLink(
                model.getSelectedTerminal().getId(), event.getSender().getItem().getId()
        );

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;
                }

                // The raw body, status code and headers go to AttachmentManager together with the
                // event, which carries the sender it came from.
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
     * Clears cached results, then starts five independent asynchronous loads whose replies may
     * arrive in any order. The selected terminal and organization must be set first, since
     * getGoals, getStrategies and getActiveStrategy read their ids without checks. The
     * organization plan is loaded for today's date.
     */
    public void initialize() {
        resetValues();

        getOrganizationTerminals();
        getGoals();
        getStrategies();
        getActiveStrategy();
        getOrganizationBattlePlan(LocalDate.now());
    }

    /**
     * Each value is cleared only when it is set; strategies, the active strategy, idea and
     * terminals are left to be replaced by the loads initialize starts.
     */
    private void resetValues() {
        if (model.getPrograms() != null) {
            this.model.setPrograms(null);
        }

        if (model.getSelectedProgram() != null) {
            this.model.setSelectedProgram(null);
        }

        if (model.getGoalsViewerItems() != null) {
            this.model.setGoalsViewerItems(null);
        }

        // With no terminal chosen, getTerminalBattlePlan returns early until a new one is picked.
        if (model.getTerminalBattlePlanSelectedTerminal() != null) {
            this.model.setTerminalBattlePlanSelectedTerminal(null);
        }

        if (model.getTerminalBattlePlan() != null) {
            this.model.setTerminalBattlePlan(null);
        }

        if (model.getOrganizationBattlePlan() != null) {
            this.model.setOrganizationBattlePlan(null);
        }

        if (model.getStrategyArchiveReport() != null) {
            this.model.setStrategyArchiveReport(null);
        }
    }

}
