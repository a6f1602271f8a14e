/*
 * Connects the statistics screen's controls to the remote API through the shared StatisticsModel.
 * Each public method reads the selected terminal, and usually the selected organization, from the
 * model and sends an asynchronous Retrofit request. On success it maps the DTO into view models
 * and writes them back to the model or into the control it was given. Changes to controls, and
 * most model updates, are posted through Platform.runLater. Every failed request writes a message
 * to the model's exception message, and transport failures are also logged. Chart paging relies on
 * the first and last week ends that updateSelectedStatistic stores, so a statistic should be
 * loaded in detail before its chart is moved.
 */
package com.selnenia.goodmanagement.app.controllers;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.contracts.statistics.StatisticsDataDtoOld;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationStatisticDto;
import com.selnenia.goodmanagement.api.dto.statistic.QuotaAndActualDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDataDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticSaveDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.requests.statistics.EditStatisticWeekRequest;
import com.selnenia.goodmanagement.api.requests.statistics.SaveStatisticRequest;
import com.selnenia.goodmanagement.app.models.StatisticsModel;
import com.selnenia.goodmanagement.app.views.StatisticsView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.enums.StatisticSpan;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.helpers.HoldingPermissionHelper;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.mappers.StatisticMapper;
import com.selnenia.goodmanagement.classes.mappers.TerminalMapper;
import com.selnenia.goodmanagement.classes.mappers.WeeklyStatisticsMapper;
import com.selnenia.goodmanagement.classes.mapping.StatisticsMapperOld;
import com.selnenia.goodmanagement.classes.mapping.WeeklyStatisticsMapperOld;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.dialogs.ManageStatisticDialog;
import com.selnenia.goodmanagement.controls.dialogs.StatisticRangeTotalDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.DailyStatisticViewerWeekEditedEvent;
import com.selnenia.goodmanagement.controls.events.StatisticSummaryWeekEditedEvent;
import com.selnenia.goodmanagement.controls.statistics.Chart;
import com.selnenia.goodmanagement.controls.statistics.DailyStatisticViewer;
import com.selnenia.goodmanagement.controls.statistics.IcoViewer;
import com.selnenia.goodmanagement.controls.statistics.StatisticSpanToggle;
import com.selnenia.goodmanagement.controls.statistics.StatisticsList;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.StackPane;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no state of its own besides the model and four mappers; the selection, the loaded lists
 * and the error text all live in the model.
 */
public class StatisticsController {

    /**
     * Shared model passed in by the constructor; every request reads the selected terminal's id
     * from it, and most also read the selected organization's id.
     */
    private final StatisticsModel model;

    /**
     * Each mapper comes from the MapperFactory singleton and is cast to its type, so a factory
     * that returns another type for a key fails when the controller is constructed.
     */
    private final OrganizationMapper organizationMapper = (OrganizationMapper) MapperFactory
            .getInstance()
            .getMapper(OrganizationMapper.class);

    private final StatisticMapper statisticMapper = (StatisticMapper) MapperFactory
            .getInstance()
            .getMapper(StatisticMapper.class);

    private final WeeklyStatisticsMapper weeklyStatisticsMapper = (WeeklyStatisticsMapper) MapperFactory
            .getInstance()
            .getMapper(WeeklyStatisticsMapper.class);

    private final TerminalMapper terminalMapper = (TerminalMapper) MapperFactory
            .getInstance()
            .getMapper(TerminalMapper.class);

    public StatisticsController(StatisticsModel model) {
        this.model = model;
    }

    public void updateSelectedSection(StatisticsView.StatisticsSection section) {

        model.setSection(section);

    }

    public void updateSelectedTerminal(ApplicationTerminal selectedTerminal) {

        model.setSelectedTerminal(selectedTerminal);

    }

    public  void updateSelectedOrganization(OrganizationViewModel value){

        model.setSelectedOrganization(value);

    }

    /**
     * Keeps the full list as the holding organizations, then narrows the visible organizations to
     * those the selected terminal may view statistics for. A selected terminal must already be
     * set, or reading its holding permissions fails.
     */
    public void updateOrganizations(List<OrganizationViewModel> value){

        model.setHoldingOrganizations(FXCollections.observableArrayList(value));

        // Passes the terminal's ViewStatistics permission and the user's own organization id to
        // the helper, which returns the ids the list below may keep.
        List<Integer> availableOrganizations = HoldingPermissionHelper.getAvailableOrganizations(
                model
                        .getSelectedTerminal()
                        .getHoldingPermissions()
                        .getPermission(HoldingPermission.ViewStatistics),
                        ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId()
        );

        // The user's own organization is kept even when the permission does not list it. For
        // example, with available ids {3, 5} and the user's organization 7, organizations 3, 5 and
        // 7 remain.
        ObservableList<OrganizationViewModel> organizations = FXCollections.observableArrayList(
                value.stream().filter(x -> availableOrganizations.contains(x.getId()) ||
                        x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId()
                ).collect(Collectors.toList())
        );

        model.setOrganizations(organizations);

    }

    /**
     * Loads the settings and the statistic list of the selected organization into the model,
     * replacing the previous list as a whole.
     */
    public void getStatistics(){

        // Without a terminal nothing is requested; a selected organization is not checked here and
        // must be present.
        if(model.getSelectedTerminal() == null){
            return;
        }

        Call<OrganizationStatisticDto> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .getOrganizationStatistics(
                                model.getSelectedTerminal().getId(),
                                model.getSelectedOrganization().getId()
                        );

        call.enqueue(new Callback<OrganizationStatisticDto>() {

            @Override
            public void onResponse(Call<OrganizationStatisticDto> call, Response<OrganizationStatisticDto> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                // Mapping runs in the callback, so only the cheap model updates wait for the FX
                // thread.
                OrganizationViewModel organization = organizationMapper.toModel(response.body());

                Platform.runLater( () -> {

                    model.setOrganizationSettings(organization.getSettings());

                    // sorted() returns a sorted view over the new list, ordered by name, and that
                    // view is what the model stores.
                    model.setStatistics(
                            FXCollections.observableArrayList(organization.getStatistics())
                                    .sorted(Comparator.comparing(StatisticViewModel::getName))
                    );

                });

            }

            @Override
            public void onFailure(Call<OrganizationStatisticDto> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Loads one statistic in full and copies the result into the given item in place, so any list
     * that already holds the item shows the new values without being replaced. It then sets the
     * chart's value range and stores the statistic's first and last week ends for chart paging. A
     * null item sends nothing.
     */
    public void updateSelectedStatistic(StatisticViewModel item, Chart chart) {

        if(item == null){
            return;
        }

        Call<StatisticDto> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .getStatistic(
                                model.getSelectedTerminal().getId(), item.getId());

        call.enqueue(new Callback<StatisticDto>() {

            @Override
            public void onResponse(Call<StatisticDto> call, Response<StatisticDto> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                StatisticViewModel detailed = statisticMapper.toModel(response.body());

                Platform.runLater( () -> {

                    // Only these fields and the weeks are copied; the item's name, type and other
                    // fields keep their earlier values.
                    item.setFirstWeekend(detailed.getFirstWeekend());
                    item.setLastWeekend(detailed.getLastWeekend());

                    item.setMinOy(detailed.getMinOy());
                    item.setMaxOy(detailed.getMaxOy());
                    item.setReversed(detailed.isReversed());

                    // setAll replaces the weeks in one change, dropping any weeks paged in
                    // earlier.
                    item.getWeekly().setAll(detailed.getWeekly());

                    if(chart != null) {

                        Double min = item.getMinOy();
                        Double max = item.getMaxOy();

                        // A fixed range needs two distinct bounds. With min 0 and max 100 the axis
                        // is fixed to 0–100. With both at 5, or either bound missing, the axis
                        // scales itself, because a range of zero width could not be drawn.
                        if (min == null || max == null || min.equals(max)) {
                            chart.getValueAxis().setAuto(true);
                        } else {
                            chart.getValueAxis().setAuto(false);
                            chart.getValueAxis().setMinValue(item.getMinOy());
                            chart.getValueAxis().setMaxValue(item.getMaxOy());
                        }

                        chart.setValue(item);

                    }

                    // These model values are the limits that moveChartForward and
                    // moveChartBackward compare the axis against.
                    model.setFirstWeekend(detailed.getFirstWeekend());
                    model.setLastWeekend(detailed.getLastWeekend());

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
     * Creates an empty week ending on the given date for the viewer's statistic, stores it on the
     * server, and adds it locally from the server's reply. Nothing is sent if the viewer has no
     * statistic.
     */
    public void createWeek(DailyStatisticViewer viewer, LocalDate date){

        if(viewer.getStatistic() == null){
            return;
        }

        // The request carries an empty week with zero quota and actual totals, so the new week
        // starts blank.
        EditStatisticWeekRequest request = new EditStatisticWeekRequest();
        request.setData(StatisticsDataDtoOld.createEmptyWeek());
        request.setSumActual(0d);
        request.setSumQuota(0d);

        Call<StatisticDataDto> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .editStatisticWeek(
                                model.getSelectedTerminal().getId(),
                                viewer.getStatistic().getId(),
                                date,
                                request
                        );

        call.enqueue(new Callback<StatisticDataDto>() {

            @Override
            public void onResponse(Call<StatisticDataDto> call, Response<StatisticDataDto> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                // The local week is built from the server's reply rather than the request, so its
                // daily values match what was stored.
                WeeklyStatisticsViewModel week = new WeeklyStatisticsViewModel();
                week.setWeekEnd(date);
                week.setDailyStatistics(
                        weeklyStatisticsMapper
                                .fromStatisticDataDtoToDailyObservable(response.body(), 0)
                );

                Platform.runLater( () -> {

                    viewer.getStatistic().getWeekly().add(week);

                    // Clearing the selection first makes setting the same statistic again a real
                    // change, so code that reacts to selection changes runs again and sees the
                    // added week.
                    model.setSelectedStatistic(null);
                    model.setSelectedStatistic(viewer.getStatistic());

                });

            }

            @Override
            public void onFailure(Call<StatisticDataDto> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Saves the days of one week edited in a daily viewer. The viewer is committed first and the
     * request is built from its week, while the statistic id comes from the viewer's parent
     * control and the week end comes from the event. A null week in the event sends nothing.
     */
    public void changeWeek(DailyStatisticViewerWeekEditedEvent event){

        if(event.getWeek() == null){
            return;
        }

        // Committing before the request is built puts the values still being edited into the week
        // that is sent.
        event.getSender().commit();

        EditStatisticWeekRequest request = WeeklyStatisticsMapperOld.toEditWeekRequest(event.getSender().getWeek());

        Call<StatisticDataDto> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .editStatisticWeek(
                                model.getSelectedTerminal().getId(),
                                event.getSender().getParentControl().getStatistic().getId(),
                                event.getWeek().getWeekEnd(),
                                request
                        );

        call.enqueue(new Callback<StatisticDataDto>() {

            @Override
            public void onResponse(Call<StatisticDataDto> call, Response<StatisticDataDto> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                // The viewer leaves edit mode only after a successful save; on any failure it
                // stays in edit mode with the user's values.
                Platform.runLater(() -> {

                    event.getSender().setMode(EditingMode.VIEW);
                    event.getSender().getParentControl().update();
                });

            }

            @Override
            public void onFailure(Call<StatisticDataDto> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Saves an edited weekly total from a summary table cell. The statistic comes from the cell's
     * row and the week end from the column header text. The save is followed by a reload of the
     * statistic's weeks.
     */
    public void changeWeekSum(StatisticSummaryWeekEditedEvent event){

        StatisticViewModel statistic = (StatisticViewModel) event.getCell().getTableRow().getItem();

        // The header must read as day.month.two-digit-year, for example 07.03.24, which is read as
        // the 7th of March 2024; a header in any other form gives no date and the edit is dropped.
        LocalDate weekend = DateTimeConverter.toLocalDate(
                event.getCell().getTableColumn().getText(),
                "dd.MM.yy"
        );

        // A cell with no row item, or a header that cannot be read as a date, sends nothing.
        if(weekend == null || statistic == null){
            return;
        }

        Call<Void> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .editStatisticWeekSummary(
                                model.getSelectedTerminal().getId(),
                                statistic.getId(),
                                weekend,
                                event.getValue()
                        );

        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                // The statistic's weeks are then read again as the server holds them, each with its
                // seven days, so a new week can be edited daily and a changed total reaches the chart.
                Call<StatisticDto> reload =
                        GoodManagementApi
                                .getInstance()
                                .getGoodManagementApi()
                                .getStatistic(model.getSelectedTerminal().getId(), statistic.getId());

                reload.enqueue(new Callback<StatisticDto>() {

                    @Override
                    public void onResponse(Call<StatisticDto> call, Response<StatisticDto> response) {

                        if (!response.isSuccessful()) {

                            model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                            return;

                        }

                        StatisticViewModel detailed = statisticMapper.toModel(response.body());

                        Platform.runLater(() -> {

                            // setAll swaps in the server's weeks as one change, replacing the
                            // local weeks rather than merging with them.
                            statistic.getWeekly().setAll(detailed.getWeekly());

                            // The cell returns to view mode only when both the save and the reload
                            // succeed; if either fails it stays in edit mode.
                            event.getCell().setMode(EditingMode.VIEW);

                        });

                    }

                    @Override
                    public void onFailure(Call<StatisticDto> call, Throwable t) {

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

    /**
     * Saves a new statistic for the selected organization and adds the server's copy to the
     * model's sorted list.
     */
    public void createStatistic(StatisticViewModel statistic){

        SaveStatisticRequest request = StatisticsMapperOld.toSaveStatisticRequest(statistic);

        Call<StatisticSaveDto> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .saveStatistic(
                                model.getSelectedTerminal().getId(),
                                model.getSelectedOrganization().getId(),
                                request
                        );

        call.enqueue(new Callback<StatisticSaveDto>() {

            @Override
            public void onResponse(Call<StatisticSaveDto> call, Response<StatisticSaveDto> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                StatisticViewModel statisticViewModel = statisticMapper.toModel(response.body());

                Platform.runLater( () -> {

                    // The stored list is a sorted view, which cannot be added to, so the view is
                    // rebuilt over a copy that holds the new statistic.
                    ObservableList<StatisticViewModel> statistics = FXCollections.observableArrayList(model.getStatistics());
                    // The server's copy is added, not the object from the dialog, so the list
                    // holds whatever the server assigned, such as the id.
                    statistics.add(statisticViewModel);
                    model.setStatistics(statistics.sorted(Comparator.comparing(StatisticViewModel::getName)));

                });

            }

            @Override
            public void onFailure(Call<StatisticSaveDto> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Saves changes to an existing statistic through the same endpoint that createStatistic uses,
     * then copies the server's values back into the given object in place. The lists passed in are
     * refreshed so they redraw the changed row; passing none is allowed.
     */
    public void editStatistic(StatisticViewModel statistic, StatisticsList ... lists){

        SaveStatisticRequest request = StatisticsMapperOld.toSaveStatisticRequest(statistic);

        Call<StatisticSaveDto> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .saveStatistic(
                                model.getSelectedTerminal().getId(),
                                model.getSelectedOrganization().getId(),
                                request
                        );

        call.enqueue(new Callback<StatisticSaveDto>() {

            @Override
            public void onResponse(Call<StatisticSaveDto> call, Response<StatisticSaveDto> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                StatisticViewModel detailed = statisticMapper.toModel(response.body());

                Platform.runLater( () -> {

                    // Only the name, type, status, direction, quota rule and responsible fields
                    // are copied; the weeks and chart limits are left as they were.
                    statistic.setName(detailed.getName());
                    statistic.setType(detailed.getType());
                    statistic.setStatus(detailed.getStatus());

                    statistic.setReversed(detailed.isReversed());
                    statistic.setResponsibleCanEditQuota(detailed.isResponsibleCanEditQuota());
                    statistic.setResponsible(detailed.getResponsible());

                    // Clearing and then setting the selection again makes it a real change, so
                    // code that reacts to selection changes picks up the edited fields.
                    model.setSelectedStatistic(null);
                    model.setSelectedStatistic(statistic);

                    for(StatisticsList list : lists){

                        list.refresh();

                    }

                });

            }

            @Override
            public void onFailure(Call<StatisticSaveDto> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Loads the terminals of the selected organization into the model; the model must already hold
     * both a selected terminal and a selected organization.
     */
    public void loadAvailableTerminals(){

        Call<List<TerminalShortDto>> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .getAllOrganizationTerminals(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId());

        call.enqueue(new Callback<List<TerminalShortDto>>() {

            @Override
            public void onResponse(Call<List<TerminalShortDto>> call, Response<List<TerminalShortDto>> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                ObservableList<TerminalViewModel> roles = terminalMapper.fromTerminalShortDtoToModel(response.body());

                // The model is set here in the network callback, not through Platform.runLater as
                // the other model updates in this class are.
                model.setTerminals(roles);

            }

            @Override
            public void onFailure(Call<List<TerminalShortDto>> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Saves the content of an icon viewer for the selected organization, and sets the viewer back
     * to view mode on success.
     */
    public void updateIco(IcoViewer viewer){

        // Commit comes first so the request the viewer builds holds the values still being edited.
        viewer.commit();

        Call<Void> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .saveIco(model.getSelectedTerminal().getId(), model.getSelectedOrganization().getId(), viewer.getIcoRequest());

        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                Platform.runLater(() -> viewer.setMode(EditingMode.VIEW));

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Asks the server for the quota and actual totals of one statistic between two dates and shows
     * them in the dialog. If the dialog, its statistic or either date is missing, nothing is sent.
     */
    public void calculateRangeTotal(StatisticRangeTotalDialog dialog){

        if(dialog == null || dialog.getStatistic() == null || dialog.getFrom() == null || dialog.getTo() == null){
            return;
        }

        // The dates are kept in locals so the dialog shows the range that was asked for, even if
        // its fields change before the reply arrives.
        LocalDate from = dialog.getFrom();
        LocalDate to = dialog.getTo();

        Call<QuotaAndActualDto> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .getQuotaAndActualForRange(
                                model.getSelectedTerminal().getId(),
                                dialog.getStatistic().getId(),
                                dialog.getFrom(),
                                dialog.getTo()
                        );

        call.enqueue(new Callback<QuotaAndActualDto>() {

            @Override
            public void onResponse(Call<QuotaAndActualDto> call, Response<QuotaAndActualDto> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                QuotaAndActualDto body = response.body();

                // An empty body still updates the dialog, with both totals set to null.
                Platform.runLater(() -> dialog.update(
                        from,
                        to,
                        body != null ? body.getQuota() : null,
                        body != null ? body.getActual() : null
                ));

            }

            @Override
            public void onFailure(Call<QuotaAndActualDto> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Pages the chart later in time. It fetches the weeks from the axis end date to a date later
     * by a step that depends on the span, merges the new weeks into the statistic, and moves the
     * axis end forward by the same step. The axis end is never moved past the statistic's last
     * week end.
     */
    public void moveChartForward(StatisticViewModel statistic, Chart chart, StatisticSpanToggle toggle){

        StatisticSpan span = toggle.getSpan();

        // Both ends start at the axis end, so the fetched range begins with the week already
        // shown.
        LocalDate from = chart.getDateAxis().getEndDate();
        LocalDate to = chart.getDateAxis().getEndDate();

        // The step is one week for QUARTER, seven for HALF_YEAR and thirteen for YEAR; any other
        // span leaves the range a single day.
        switch (span){

            case QUARTER: to = to.plusWeeks(1); break;
            case HALF_YEAR: to = to.plusWeeks(7); break;
            case YEAR: to = to.plusWeeks(13); break;

        }

        // No request is sent when the last week end is unknown or the axis already ends on or
        // after it.
        boolean notAvailable = statistic.getLastWeekend() == null
                || (chart
                .getDateAxis()
                .getEndDate()
                .isEqual(statistic.getLastWeekend()))
                || (chart
                .getDateAxis()
                .getEndDate()
                .isAfter(statistic.getLastWeekend())
        );

        if(notAvailable){
            return;
        }

        Call<StatisticDataDto> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .getStatisticDataUsingRange(
                                model.getSelectedTerminal().getId(),
                                statistic.getId(),
                                from,
                                to
                        );

        call.enqueue(new Callback<StatisticDataDto>() {

            @Override
            public void onResponse(Call<StatisticDataDto> call, Response<StatisticDataDto> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                List<WeeklyStatisticsViewModel> source = weeklyStatisticsMapper.fromStatisticDataDtoToWeekly(response.body());

                Platform.runLater(() -> {

                    // Collecting the known week ends into a set keeps the merge free of duplicates,
                    // so a week already present, or added by an earlier response, is never added a
                    // second time.
                    Set<LocalDate> dates = statistic
                            .getWeekly()
                            .stream()
                            .map(WeeklyStatisticsViewModel::getWeekEnd)
                            .collect(Collectors.toSet());

                    List<WeeklyStatisticsViewModel> data = source
                            .stream()
                            .filter(x -> !dates.contains(x.getWeekEnd()))
                            .collect(Collectors.toList());

                    statistic.getWeekly().addAll(data);

                    // The step is applied again here to the axis end as it is on the FX thread,
                    // not to the range that was requested.
                    LocalDate endDate = chart.getDateAxis().getEndDate();

                    switch (span){

                        case QUARTER: endDate = endDate.plusWeeks(1); break;
                        case HALF_YEAR: endDate  = endDate.plusWeeks(7); break;
                        case YEAR: endDate  = endDate.plusWeeks(13); break;

                    }

                    // The new end is clamped to the last week end. For example, with the axis
                    // ending at E, the last week end at E plus 3 weeks and span HALF_YEAR, E plus
                    // 7 weeks becomes E plus 3 weeks.
                    endDate = statistic.getLastWeekend()
                            .isBefore(endDate) ? statistic.getLastWeekend() : endDate;

                    chart.getDateAxis().setEndDate(endDate);

                });

            }

            @Override
            public void onFailure(Call<StatisticDataDto> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Pages the chart earlier in time. It fetches the weeks from a date earlier than the axis
     * start by the span's step up to the axis start, and merges new weeks into the statistic by
     * week end. The axis end date is then moved back by the same step, bounded by the first week
     * end.
     */
    public void moveChartBackward(StatisticViewModel statistic, Chart chart, StatisticSpanToggle toggle){

        StatisticSpan span = toggle.getSpan();

        // Both ends start at the axis start, so the fetched range ends with the week already
        // shown.
        LocalDate from = chart.getDateAxis().getStartDate();
        LocalDate to = chart.getDateAxis().getStartDate();

        // Steps match moveChartForward: one week for QUARTER, seven for HALF_YEAR and thirteen for
        // YEAR.
        switch (span){

            case QUARTER: from = from.minusWeeks(1); break;
            case HALF_YEAR: from  = from.minusWeeks(7); break;
            case YEAR: from  = from.minusWeeks(13); break;

        }

        // No request is sent when the first week end is unknown or the axis already starts on or
        // before it.
        boolean notAvailable = statistic.getFirstWeekend() == null
                || (chart
                .getDateAxis()
                .getStartDate()
                .isEqual(statistic.getFirstWeekend()))
                || (chart
                .getDateAxis()
                .getStartDate()
                .isBefore(statistic.getFirstWeekend())
        );

        if(notAvailable){
            return;
        }

        Call<StatisticDataDto> call =
                GoodManagementApi
                        .getInstance()
                        .getGoodManagementApi()
                        .getStatisticDataUsingRange(
                                model.getSelectedTerminal().getId(),
                                statistic.getId(),
                                from,
                                to
                        );

        call.enqueue(new Callback<StatisticDataDto>() {

            @Override
            public void onResponse(Call<StatisticDataDto> call, Response<StatisticDataDto> response) {

                if (!response.isSuccessful()) {

                    model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                    return;

                }

                List<WeeklyStatisticsViewModel> source = weeklyStatisticsMapper
                        .fromStatisticDataDtoToWeekly(response.body());

                Platform.runLater(() -> {

                    // The set of week ends is taken on the FX thread when the weeks are added, so
                    // weeks added by other responses before this one are excluded from the merge.
                    Set<LocalDate> dates = statistic
                            .getWeekly()
                            .stream()
                            .map(WeeklyStatisticsViewModel::getWeekEnd)
                            .collect(Collectors.toSet());

                    List<WeeklyStatisticsViewModel> data = source
                            .stream()
                            .filter(x -> !dates.contains(x.getWeekEnd()))
                            .collect(Collectors.toList());

                    statistic.getWeekly().addAll(data);

                    // Only the axis end date is changed; the start date is not set here.
                    LocalDate endDate = chart.getDateAxis().getEndDate();

                    switch (span){

                        case QUARTER: endDate = endDate.minusWeeks(1); break;
                        case HALF_YEAR: endDate  = endDate.minusWeeks(7); break;
                        case YEAR: endDate  = endDate.minusWeeks(13); break;

                    }

                    // The new end is kept no earlier than the first week end. For example, with
                    // the end at E, the first week end at E minus 4 weeks and span HALF_YEAR, E
                    // minus 7 weeks becomes E minus 4 weeks.
                    endDate = statistic.getFirstWeekend()
                            .isAfter(endDate) ? statistic.getFirstWeekend() : endDate;

                    chart.getDateAxis().setEndDate(endDate);

                });

            }

            @Override
            public void onFailure(Call<StatisticDataDto> call, Throwable t) {

                LogManager.error(t);
                model.setExceptionMessage(t.getMessage());

            }

        });

    }

    /**
     * Sets the model's current selection, which may be null, into each given list through the
     * lists' silent setter.
     */
    public final void updateSelectedItemInStatisticsLists(StatisticsList ... lists){

        for(StatisticsList list : lists){

            list.setSelectedStatisticSilently(model.getSelectedStatistic());

        }

    }

    /**
     * Selects a statistic and switches to the given section the next time the model's statistic
     * list is replaced, for example after getStatistics completes. It does not look at the list
     * the model holds now.
     */
    public void openStatistic(StatisticViewModel statistic, StatisticsView.StatisticsSection section){

        ChangeListener<ObservableList<StatisticViewModel>> listener = new ChangeListener<>() {

            @Override
            public void changed(
                    ObservableValue<? extends ObservableList<StatisticViewModel>> observableValue,
                    ObservableList<StatisticViewModel> oldValue,
                    ObservableList<StatisticViewModel> newValue) {

                // The listener removes itself on its first call, so it acts at most once, even
                // when the statistic is not found.
                model.statisticsProperty().removeListener(this);

                // The statistic is matched by id in the new list, because the object passed in may
                // not be the instance the new list holds.
                StatisticViewModel stat = model
                        .getStatistics()
                        .stream()
                        .filter(x -> x.getId() == statistic.getId())
                        .findFirst()
                        .orElse(null);

                // If no statistic in the new list has that id, the selection and section stay as
                // they were.
                if(stat == null){
                    return;
                }

                model.setSelectedStatistic(stat);
                model.setSection(section);

            }

        };

        model.statisticsProperty().addListener(listener);

    }

    /**
     * Opens the dialog for creating a statistic, loading the organization's terminals first if the
     * model has none. Confirming the dialog calls createStatistic with the statistic the dialog
     * built.
     */
    public void showStatisticCreationDialog(StackPane view, TerminalViewModel terminal){

        // A null or empty terminal list counts as not loaded, so an organization that truly has no
        // terminals is requested again each time.
        if(model.getTerminals() == null || model.getTerminals().size() == 0){

            Call<List<TerminalShortDto>> call =
                    GoodManagementApi
                            .getInstance()
                            .getGoodManagementApi()
                            .getAllOrganizationTerminals(model.getSelectedTerminal().getId(),
                                    model.getSelectedOrganization().getId());

            call.enqueue(new Callback<List<TerminalShortDto>>() {

                @Override
                public void onResponse(Call<List<TerminalShortDto>> call, Response<List<TerminalShortDto>> response) {

                    if (!response.isSuccessful()) {

                        model.setExceptionMessage(ResponseMessageHandler.getMessage(response));
                        return;

                    }

                    ObservableList<TerminalViewModel> roles = terminalMapper.fromTerminalShortDtoToModel(response.body());

                    Platform.runLater( () -> {

                        // The terminals are stored before the dialog is built, because the dialog
                        // reads them from the model.
                        model.terminalsProperty().setValue(roles);

                        ManageStatisticDialog dialog = new ManageStatisticDialog(view, model.getTerminals(), terminal);

                        dialog.setAction(ev -> createStatistic(dialog.getStatistic()));

                        dialog.show();

                    });

                }

                @Override
                public void onFailure(Call<List<TerminalShortDto>> call, Throwable t) {

                    LogManager.error(t);
                    model.setExceptionMessage(t.getMessage());

                }

            });

        }else{

            // With terminals already loaded, the dialog opens at once without a request.
            ManageStatisticDialog dialog = new ManageStatisticDialog(view, model.getTerminals(), terminal);

            dialog.setAction( ev -> createStatistic(dialog.getStatistic()));

            dialog.show();

        }

    }

    /**
     * Starts the statistic list load and the terminal load together; both are asynchronous, so
     * they may complete in either order. A selected terminal and organization must be set first.
     */
    public void initialize(){

        getStatistics();
        loadAvailableTerminals();

    }

}
