/*
 * Tests the statistics screen that WindowManager builds, and the statistics endpoints called
 * directly, logged in as terminal 1 of organisation 1. openStatistics builds and shows the screen
 * inside fx and takes the controller's model from its private field. The same reflective field
 * helper reaches the screen's inner controls, such as the daily viewer, charts, summary table and
 * ICO viewer, which the tests then drive as a user would. The API-level tests save statistics and
 * weeks through the retrofit service and compare the server's labels, totals and error messages.
 * Every week date is counted back from WEEK.
 */
package com.selnenia.goodmanagement.app.statistics;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.contracts.statistics.StatisticsDataDtoOld;
import com.selnenia.goodmanagement.api.dto.statistic.QuotaAndActualDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDataDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticSaveDto;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.StatisticType;
import com.selnenia.goodmanagement.api.helpers.ResponseMessageHandler;
import com.selnenia.goodmanagement.api.longpolling.consumers.CommunicationHubMessageConsumer;
import com.selnenia.goodmanagement.api.requests.statistics.EditStatisticWeekRequest;
import com.selnenia.goodmanagement.api.requests.statistics.SaveStatisticRequest;
import com.selnenia.goodmanagement.api.retrofit.IGoodManagementService;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.StatisticsController;
import com.selnenia.goodmanagement.app.models.StatisticsModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.app.views.StatisticsView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.NumericDisplayField;
import com.selnenia.goodmanagement.controls.cells.StatisticsSummaryTableCell;
import com.selnenia.goodmanagement.controls.dialogs.StatisticRangeTotalDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.statistics.Chart;
import com.selnenia.goodmanagement.controls.statistics.ChartPoint;
import com.selnenia.goodmanagement.controls.statistics.ChartValueAxis;
import com.selnenia.goodmanagement.controls.statistics.DailyStatisticViewer;
import com.selnenia.goodmanagement.controls.statistics.DailyStatisticViewerItem;
import com.selnenia.goodmanagement.controls.statistics.IcoViewer;
import com.selnenia.goodmanagement.controls.statistics.IcoViewerItem;
import com.selnenia.goodmanagement.controls.statistics.StatisticSpanToggle;
import com.selnenia.goodmanagement.controls.statistics.StatisticsSummary;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXCheckListView;
import javafx.collections.FXCollections;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import retrofit2.Response;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import static com.selnenia.goodmanagement.app.StandIn.await;
import static com.selnenia.goodmanagement.app.StandIn.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The statistics screen against the stand-in: ivanov (terminal 1, head of org 1) keeps the statistics
 * of «Альфа»; weeks end on Thursday, the day the organisation's settings give.
 */
class StatisticsTest {
    /** The end of the current week, as the screen offers it for a new week. */
    private static final LocalDate WEEK = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.THURSDAY));

    /**
     * Set again by openStatistics before every test; the model is read from the controller's
     * private field.
     */
    private ApplicationTerminal role;
    private StatisticsModel model;
    private StatisticsController controller;
    private StatisticsView view;

    @BeforeEach
    void openStatistics() throws Exception {
        // A login that reports any exception message stops the setup.
        assertNull(StandIn.login(1, 1, "alpha-1").getExceptionMessage());
        role = ApplicationProperties.getApplicationUser().getSelectedRole();
        List<OrganizationViewModel> organizations = ((OrganizationMapper) MapperFactory.getInstance().getMapper(OrganizationMapper.class))
                .fromOrganizationDtoToModel(api().getSchemaOrganizations(role.getId()).execute().body());
        // as the dashboard opens the section: WindowManager builds the screen, show() loads it
        fx(() -> {
            // The screen is built the way the dashboard builds it, and the view, controller and
            // model are taken back from it.
            WindowManager.getInstance().createStatistics(FXCollections.observableArrayList(ApplicationProperties.getApplicationUser().getRoleTerminals()), role, organizations);
            view = WindowManager.getInstance().getStatistics();
            controller = view.getController();
            model = (StatisticsModel) field(controller, "model");
            view.show(0, role);
            return null;
        });
        // Waits for the organisation settings and the terminals before any test uses them.
        await(() -> model.getOrganizationSettings() != null && !model.getTerminals().isEmpty());
    }

    /** Create a statistic, a week with daily values (a non-number typed is refused), the range total and the ICO. */
    @Test
    void statisticJob() throws Exception {
        // A list that is safe to add to from another thread, as the push callback may not run on
        // the test thread; it is registered before the statistic is made.
        List<StatisticDto> pushed = new CopyOnWriteArrayList<>();
        CommunicationHubMessageConsumer.getInstance().setOnStatisticsDailyChanged(pushed::add);
        // The nanoTime suffix gives a name unique across runs, which create's lookup by name
        // depends on.
        StatisticViewModel statistic = create("Выручка " + System.nanoTime(), StatisticType.Cumulative);

        DailyStatisticViewer daily = (DailyStatisticViewer) field(view, "dlsDaily");
        fx(() -> { model.setSection(StatisticsView.StatisticsSection.DAILY); model.setSelectedStatistic(statistic); return null; });
        await(() -> daily.getStatistic() == statistic);
        controller.createWeek(daily, WEEK);
        await(() -> statistic.getWeekly().size() == 1);

        // The first item that has a week and is not locked, which is the week just made.
        DailyStatisticViewerItem item = fx(() -> ((List<DailyStatisticViewerItem>) field(daily, "items")).stream()
                .filter(x -> x.getWeek() != null && !x.isLocked()).findFirst().orElseThrow());
        fx(() -> {
            item.setMode(EditingMode.EDIT);
            List<NumericDisplayField> actual = (List<NumericDisplayField>) field(item, "txtActual");
            List<NumericDisplayField> norm = (List<NumericDisplayField>) field(item, "txtNorm");
            // Day i gets actual i plus 1, so the days read 1 to 7, and every norm is 5.
            for (int i = 0; i < 7; i++) {
                actual.get(i).setValue(i + 1);
                norm.get(i).setValue(5);
            }
            // Typing x into day 7's field is refused, so it keeps 7.
            type(actual.get(6), "x");
            assertEquals(7.0, actual.get(6).getValue());
            // Index 7 holds the week's totals: actual 1 plus 2 and so on to 7 is 28, and the norm
            // is 7 times 5, which is 35.
            assertEquals(28.0, actual.get(7).getValue());
            assertEquals(35.0, norm.get(7).getValue());
            ((MFXButton) field(item, "btnCommit")).fire();
            return null;
        });
        await(() -> item.getMode() == EditingMode.VIEW);
        // The server holds one week, ending on WEEK, with the totals seen in the editor.
        StatisticDto saved = api().getStatistic(role.getId(), statistic.getId()).execute().body();
        assertEquals(List.of(WEEK), saved.getWeekly().getLabels());
        assertEquals(List.of(28.0), saved.getWeekly().getActual());
        assertEquals(List.of(35.0), saved.getWeekly().getQuota());
        // The daily-change push for this statistic must reach the consumer registered above.
        await(() -> pushed.stream().anyMatch(x -> x.getId() == statistic.getId()));

        // the week as a chart, the statistic opened anew: a larger day is drawn higher up, as the value axis reads
        fx(() -> {
            // Clearing the selection before setting it again makes the screen open the statistic
            // anew.
            model.setSelectedStatistic(null);
            model.setSelectedStatistic(statistic);
            ((MFXButton) field(view, "btnDailyShowChart")).fire();
            return null;
        });
        // The chart's plotted points, reached through its private canvas.
        List<ChartPoint> points = (List<ChartPoint>) field(field(field(daily, "chrStatistic"), "canvas"), "points");
        // Waits until at least two points have a real y, so the comparison below has positions to
        // compare.
        await(() -> points.stream().filter(x -> x.getLocation() != null && !Double.isNaN(x.getLocation().getY()))
                .map(x -> x.getLocation().getY()).distinct().count() > 1);
        assertTrue(fx(() -> {
            ChartPoint lowest = points.stream().min(Comparator.comparingDouble(ChartPoint::getValue)).orElseThrow();
            ChartPoint highest = points.stream().max(Comparator.comparingDouble(ChartPoint::getValue)).orElseThrow();
            // Screen y grows downward, so the larger value must have the smaller y.
            return highest.getLocation().getY() < lowest.getLocation().getY();
        }));

        StatisticRangeTotalDialog range = fx(() -> new StatisticRangeTotalDialog(view.asParent(), statistic));
        // Only the end date is set; the start is whatever the dialog offers.
        fx(() -> { ((io.github.palexdev.materialfx.controls.MFXDatePicker) field(range, "dtpTo")).setValue(WEEK); return null; });
        controller.calculateRangeTotal(range);
        Label quota = (Label) field(range, "lblQuota");
        Label actual = (Label) field(range, "lblActual");
        // The labels are filled later, so the wait is on the actual label's text.
        await(() -> !actual.getText().isEmpty());
        // The expected texts come from the same two-decimal format in the default locale, for the
        // totals 35 and 28.
        assertEquals(String.format("%.2f", 35.0), fx(quota::getText));
        assertEquals(String.format("%.2f", 28.0), fx(actual::getText));

        IcoViewer ico = (IcoViewer) field(view, "cvwIco");
        fx(() -> {
            ico.setMode(EditingMode.EDIT);
            MFXCheckListView<StatisticViewModel> list = (MFXCheckListView<StatisticViewModel>) field(ico, "lstItems");
            // Checks this statistic in the ICO list, in edit mode, before the controller saves the
            // ICO.
            list.getSelectionModel().selectIndex(list.getItems().indexOf(statistic));
            return null;
        });
        controller.updateIco(ico);
        await(() -> ico.getMode() == EditingMode.VIEW);
        // Organisation 1's ICO holds exactly this statistic, so no statistic of an earlier run
        // stays in it.
        assertEquals(List.of(statistic.getId()), api().getOrganizationStatistics(role.getId(), 1).execute().body()
                .getStatistics().stream().filter(x -> x.isIco()).map(x -> x.getId()).toList());
    }

    /**
     * Totals entered in СВОДКА rescale the chart of the statistic shown; a daily week the second statistic
     * lacks shows none of the first one's values.
     */
    @Test
    void chartAndDailyWeek() throws Exception {
        StatisticViewModel revenue = create("Выручка " + System.nanoTime(), StatisticType.Cumulative);
        StatisticViewModel clients = create("Клиенты " + System.nanoTime(), StatisticType.Cumulative);
        // The chart in the CHARTS section and its value axis, watched while totals are entered in
        // the summary.
        Chart chart = (Chart) field(view, "chrStatistic");
        ChartValueAxis axis = chart.getValueAxis();
        fx(() -> { model.setSection(StatisticsView.StatisticsSection.CHARTS); model.setSelectedStatistic(revenue); return null; });
        await(() -> chart.getValue() == revenue);

        fx(() -> { model.setSection(StatisticsView.StatisticsSection.SUMMARY); return null; });
        // A week total of 55 gives an axis from 55 to 55 plus a fifth, that is 66.
        sum(revenue, WEEK.minusWeeks(1), 55.0);
        await(() -> axis.getMinValue() == 55.0 && axis.getMaxValue() == 55.0 + 0.2 * 55.0);
        // A lower total of 30 lowers the minimum, while 55 still sets the top at 66.
        sum(revenue, WEEK.minusWeeks(2), 30.0);
        await(() -> axis.getMinValue() == 30.0 && axis.getMaxValue() == 55.0 + 0.2 * 55.0);

        // The totals 14 and 21 are split into seven days of 2 and 3.
        enter(clients.getId(), WEEK.minusWeeks(3), 14.0, 21.0);
        DailyStatisticViewer daily = (DailyStatisticViewer) field(view, "dlsDaily");
        List<DailyStatisticViewerItem> items = (List<DailyStatisticViewerItem>) field(daily, "items");
        fx(() -> { model.setSection(StatisticsView.StatisticsSection.DAILY); model.setSelectedStatistic(clients); return null; });
        await(() -> daily.getStatistic() == clients && items.stream().anyMatch(x -> x.getWeek() != null && x.getWeek().getWeekEnd().isEqual(WEEK.minusWeeks(3))));
        DailyStatisticViewerItem week = fx(() -> items.stream().filter(x -> x.getWeek() != null && x.getWeek().getWeekEnd().isEqual(WEEK.minusWeeks(3))).findFirst().orElseThrow());
        List<NumericDisplayField> actual = (List<NumericDisplayField>) field(week, "txtActual");
        List<NumericDisplayField> norm = (List<NumericDisplayField>) field(week, "txtNorm");
        // Day one shows 14 divided by 7, which is 2.
        assertEquals(2.0, fx(() -> actual.get(0).getValue()));

        fx(() -> { model.setSelectedStatistic(revenue); return null; });
        // Revenue has no week three weeks back, so the same item is left with no week, and every
        // actual and norm field must then be empty.
        await(() -> daily.getStatistic() == revenue && week.getWeek() == null);
        assertTrue(fx(() -> Stream.concat(actual.stream(), norm.stream()).allMatch(x -> x.getValue() == null)));
    }

    /**
     * The statistic's weeks after a СВОДКА save are the server's: a changed total reaches the chart, and the
     * week, kept with its seven days, is then saved from ЕЖЕДНЕВНЫЕ.
     */
    @Test
    void summaryWeekThenDaily() throws Exception {
        StatisticViewModel statistic = create("Звонки " + System.nanoTime(), StatisticType.Cumulative);
        Chart chart = (Chart) field(view, "chrStatistic");
        fx(() -> { model.setSection(StatisticsView.StatisticsSection.CHARTS); model.setSelectedStatistic(statistic); return null; });
        await(() -> chart.getValue() == statistic);

        fx(() -> { model.setSection(StatisticsView.StatisticsSection.SUMMARY); return null; });
        // Two saves of the same week, so the later total must replace the earlier.
        sum(statistic, WEEK.minusWeeks(1), 50.0);
        sum(statistic, WEEK.minusWeeks(1), 60.0);
        // The axis minimum of 60 shows the chart holds the second total.
        assertEquals(60.0, fx(() -> chart.getValueAxis().getMinValue()));

        DailyStatisticViewer daily = (DailyStatisticViewer) field(view, "dlsDaily");
        fx(() -> { model.setSection(StatisticsView.StatisticsSection.DAILY); return null; });
        // The item for the week saved in the summary, now shown in the daily section.
        DailyStatisticViewerItem week = fx(() -> ((List<DailyStatisticViewerItem>) field(daily, "items")).stream()
                .filter(x -> x.getWeek() != null && x.getWeek().getWeekEnd().isEqual(WEEK.minusWeeks(1))).findFirst().orElseThrow());
        fx(() -> {
            week.setMode(EditingMode.EDIT);
            ((List<NumericDisplayField>) field(week, "txtActual")).get(0).setValue(7);
            ((MFXButton) field(week, "btnCommit")).fire();
            return null;
        });
        await(() -> week.getMode() == EditingMode.VIEW);
        // The server's weekly actual is 7 after only day one was given 7.
        assertEquals(List.of(7.0), api().getStatistic(role.getId(), statistic.getId()).execute().body().getWeekly().getActual());
    }

    /** Two moves of the chart forward whose answers both come before either is shown add the week once. */
    @Test
    void chartMovedForwardTwiceAddsTheWeekOnce() throws Exception {
        StatisticViewModel statistic = create("Визиты " + System.nanoTime(), StatisticType.Cumulative);
        // Two stored weeks, the later ending on WEEK, so moving forward once from the week before
        // reaches WEEK.
        enter(statistic.getId(), WEEK.minusWeeks(1), 7.0, 7.0);
        enter(statistic.getId(), WEEK, 14.0, 14.0);
        Chart chart = (Chart) field(view, "chrStatistic");
        StatisticSpanToggle span = (StatisticSpanToggle) field(view, "tglChartSpan");
        fx(() -> { model.setSection(StatisticsView.StatisticsSection.CHARTS); model.setSelectedStatistic(statistic); return null; });
        await(() -> chart.getValue() == statistic && WEEK.equals(statistic.getLastWeekend()));
        fx(() -> {
            // the chart a week back, its last week not loaded; ▶ twice, both answers in before the screen goes on
            statistic.getWeekly().removeIf(x -> x.getWeekEnd().isEqual(WEEK));
            chart.getDateAxis().setEndDate(WEEK.minusWeeks(1));
            controller.moveChartForward(statistic, chart, span);
            controller.moveChartForward(statistic, chart, span);
            // The two requests go out from inside fx, and the sleep keeps the FX thread busy until
            // both answers are in, before their handlers can run.
            Thread.sleep(2000);
            return null;
        });
        await(() -> chart.getDateAxis().getEndDate().isEqual(WEEK));
        // WEEK must be held once in the statistic's weeks, not once for each answer.
        assertEquals(1, fx(() -> statistic.getWeekly().stream().filter(x -> x.getWeekEnd().isEqual(WEEK)).count()));
    }

    /** An ICO statistic dragged to the front and then cancelled with × is shown in the saved order again. */
    @Test
    void icoOrderIsKeptWhenADragIsCancelled() throws Exception {
        long n = System.nanoTime();
        // The shared suffix keeps the three names unique across runs.
        List<StatisticViewModel> three = List.of(create("Первая " + n, StatisticType.Cumulative),
                create("Вторая " + n, StatisticType.Cumulative), create("Третья " + n, StatisticType.Cumulative));
        IcoViewer ico = (IcoViewer) field(view, "cvwIco");
        List<IcoViewerItem> items = ((javafx.beans.property.Property<List<IcoViewerItem>>) field(ico, "items")).getValue();
        fx(() -> {
            ico.setMode(EditingMode.EDIT);
            MFXCheckListView<StatisticViewModel> list = (MFXCheckListView<StatisticViewModel>) field(ico, "lstItems");
            // All three are checked, then saved as the ICO, which gives the order kept in the
            // saved list below.
            three.forEach(x -> list.getSelectionModel().selectIndex(list.getItems().indexOf(x)));
            return null;
        });
        controller.updateIco(ico);
        await(() -> ico.getMode() == EditingMode.VIEW);
        List<String> saved = fx(() -> items.stream().map(x -> x.getStatistic().getName()).toList());
        fx(() -> {
            ico.setMode(EditingMode.EDIT);
            // the drop of the last item on the first, as the drag of its card hands it over
            IcoViewerItem first = items.get(0), last = items.get(items.size() - 1);
            // A Dragboard backed by a local toolkit clipboard, created by reflection through
            // JavaFX internal classes.
            Dragboard board = (Dragboard) Class.forName("com.sun.javafx.scene.input.DragboardHelper")
                    .getMethod("createDragboard", Class.forName("com.sun.javafx.tk.TKClipboard"))
                    .invoke(null, Class.forName("com.sun.javafx.tk.Toolkit").getMethod("createLocalClipboard")
                            .invoke(Class.forName("com.sun.javafx.tk.Toolkit").getMethod("getToolkit").invoke(null)));
            ClipboardContent content = new ClipboardContent();
            // The text the drag hands over with the card, carried on the board for the drop
            // handler.
            content.putString("icovieweritem");
            board.setContent(content);
            // The drop event names the last item as gesture source and the first as its target.
            first.getOnDragDropped().handle(new DragEvent(DragEvent.DRAG_DROPPED, board, 0, 0, 0, 0, TransferMode.MOVE, last, first, null));
            // During the edit, the first place now shows the statistic that was last.
            assertEquals(saved.get(saved.size() - 1), items.get(0).getStatistic().getName());
            // Leaving edit mode like this is the cancel, and the check below expects the saved
            // order again.
            ico.setMode(EditingMode.VIEW);
            return null;
        });
        assertEquals(saved, fx(() -> items.stream().map(x -> x.getStatistic().getName()).toList()));
    }

    /** A week ends on the organisation's end-of-week day; a range holds the weeks ending in it, from before to. */
    @Test
    void weekRanges() throws Exception {
        // Saved straight through the API with terminal 1 responsible, outside the screen.
        int id = save("Недели " + System.nanoTime(), StatisticType.Cumulative).getId();
        for (int back = 0; back < 3; back++) {
            // Weeks ending on WEEK, one week before it and two weeks before it, each with totals
            // of 1.
            enter(id, WEEK.minusWeeks(back), 1.0, 1.0);
        }
        // The range runs from three days before the previous week's end to the day before WEEK, so
        // only the previous week ends inside it.
        StatisticDataDto middle = api().getStatisticDataUsingRange(role.getId(), id, WEEK.minusWeeks(1).minusDays(3), WEEK.minusDays(1)).execute().body();
        assertEquals(List.of(WEEK.minusWeeks(1)), middle.getLabels());
        // The call with 2 answers the last two weeks: two labels, fourteen daily values, and the
        // oldest stored week end as first weekend.
        StatisticDto lastTwo = api().getStatistic(role.getId(), id, 2).execute().body();
        assertEquals(List.of(WEEK.minusWeeks(1), WEEK), lastTwo.getWeekly().getLabels());
        assertEquals(14, lastTwo.getDaily().getActual().size());
        assertEquals(WEEK.minusWeeks(2), lastTwo.getFirstWeekend());

        // A day before WEEK does not end a week; the message shows the date as LocalDate prints
        // it.
        assertEquals("Дата " + WEEK.minusDays(1) + " не является окончанием недели", message(api().editStatisticWeek(role.getId(), id, WEEK.minusDays(1), week(1.0, 1.0)).execute()));
        // A start later than the end is refused with its own message.
        assertEquals("Начало периода позже его окончания", message(api().getQuotaAndActualForRange(role.getId(), id, WEEK, WEEK.minusWeeks(1)).execute()));
    }

    /** Cumulative weeks add up their days, averaged ones take the mean over seven days, custom ones keep the totals entered. */
    @Test
    void weekTotals() throws Exception {
        int cumulative = save("Сумма " + System.nanoTime(), StatisticType.Cumulative).getId();
        int averaged = save("Среднее " + System.nanoTime(), StatisticType.Averaged).getId();
        int custom = save("Своя " + System.nanoTime(), StatisticType.Custom).getId();
        for (int id : new int[]{cumulative, averaged, custom}) {
            // Day one's actual is null, the other six days are 2.0, every quota is 3.0, and the
            // totals 100 and 50 are sent along.
            EditStatisticWeekRequest request = week(2.0, 3.0);
            request.getData().getActual().set(0, null);
            request.setSumActual(100.0);
            request.setSumQuota(50.0);
            // Each save answers all seven days of the week.
            assertEquals(7, api().editStatisticWeek(role.getId(), id, WEEK, request).execute().body().getLabels().size());
        }
        // Cumulative totals add the days: actual 6 times 2 is 12, quota 7 times 3 is 21.
        assertEquals(List.of(12.0), api().getStatistic(role.getId(), cumulative).execute().body().getWeekly().getActual());
        assertEquals(List.of(21.0), api().getStatistic(role.getId(), cumulative).execute().body().getWeekly().getQuota());
        // The averaged total is 12 over 7 days, 1.714, so the null day counts as one of the seven
        // and the value is kept to two places.
        assertEquals(List.of(1.71), api().getStatistic(role.getId(), averaged).execute().body().getWeekly().getActual());
        // A custom statistic keeps the actual total that was sent, 100.
        assertEquals(List.of(100.0), api().getStatistic(role.getId(), custom).execute().body().getWeekly().getActual());

        // the summary sets a week's actual total, entered or not
        api().editStatisticWeekSummary(role.getId(), cumulative, WEEK.minusWeeks(1), 4.5).execute();
        // The previous week now holds 4.5, listed before WEEK's 12.
        assertEquals(List.of(4.5, 12.0), api().getStatistic(role.getId(), cumulative).execute().body().getWeekly().getActual());
    }

    /** The range total sums quota and actual (averages them for an averaged statistic); a range without weeks has none. */
    @Test
    void quotaAgainstActual() throws Exception {
        int cumulative = save("Итог " + System.nanoTime(), StatisticType.Cumulative).getId();
        int averaged = save("Средний итог " + System.nanoTime(), StatisticType.Averaged).getId();
        for (int id : new int[]{cumulative, averaged}) {
            // The previous week has actual 7 and quota 14, and WEEK has actual 21 and quota 7.
            enter(id, WEEK.minusWeeks(1), 7.0, 14.0);
            enter(id, WEEK, 21.0, 7.0);
        }
        QuotaAndActualDto sum = api().getQuotaAndActualForRange(role.getId(), cumulative, WEEK.minusWeeks(1), WEEK).execute().body();
        // Cumulative totals add the weeks: quota 14 plus 7 is 21, actual 7 plus 21 is 28.
        assertEquals(21.0, sum.getQuota());
        assertEquals(28.0, sum.getActual());
        QuotaAndActualDto mean = api().getQuotaAndActualForRange(role.getId(), averaged, WEEK.minusWeeks(1), WEEK).execute().body();
        // The averaged weeks have daily quotas of 2 and 1 and daily actuals of 1 and 3, and their
        // means are 1.5 and 2.
        assertEquals(1.5, mean.getQuota());
        assertEquals(2.0, mean.getActual());
        // Nothing was entered four or five weeks back, so both totals are null.
        QuotaAndActualDto none = api().getQuotaAndActualForRange(role.getId(), cumulative, WEEK.minusWeeks(5), WEEK.minusWeeks(4)).execute().body();
        assertNull(none.getQuota());
        assertNull(none.getActual());
    }

    /** Enters a week's total as a user does in СВОДКА: the statistic's cell under the week's header, edit, value, commit. */
    private void sum(StatisticViewModel statistic, LocalDate weekEnd, double value) throws Exception {
        StatisticsSummary summary = (StatisticsSummary) field(view, "smrStatistics");
        // Summary column headers show week ends as two-digit day, month and year.
        String header = DateTimeConverter.toString(weekEnd, "dd.MM.yy");
        // The table builds cells only for visible rows, so the row is scrolled into view before
        // its cell is sought.
        fx(() -> { ((TableView<StatisticViewModel>) field(summary, "tblData")).scrollTo(statistic); return null; });
        await(() -> cell(summary, statistic, header) != null);
        StatisticsSummaryTableCell cell = fx(() -> cell(summary, statistic, header));
        fx(() -> {
            cell.setMode(EditingMode.EDIT);
            ((NumericDisplayField) field(cell, "content")).setValue(value);
            ((MFXButton) field(cell, "btnCommit")).fire();
            return null;
        });
        await(() -> cell.getMode() == EditingMode.VIEW);
    }

    private static StatisticsSummaryTableCell cell(StatisticsSummary summary, StatisticViewModel statistic, String header) {
        // Null until a summary cell sits in the statistic's row under the column with this header,
        // so await can poll for it.
        return summary.lookupAll(".table-cell").stream()
                .filter(x -> x instanceof StatisticsSummaryTableCell).map(x -> (StatisticsSummaryTableCell) x)
                .filter(x -> x.getTableRow() != null && x.getTableRow().getItem() == statistic
                        && x.getTableColumn() != null && header.equals(x.getTableColumn().getText()))
                .findFirst().orElse(null);
    }

    /** As the creation dialog hands it to the controller; waits until the screen lists it. */
    private StatisticViewModel create(String name, StatisticType type) throws Exception {
        StatisticViewModel statistic = fx(() -> {
            StatisticViewModel result = new StatisticViewModel();
            result.setName(name);
            result.setType(type);
            result.setStatus(StatisticStatus.Active);
            // The statistic is made the responsibility of the logged-in role's terminal, taken
            // from the model's terminals.
            result.setResponsible(model.getTerminals().stream().filter(x -> x.getId() == role.getId()).findFirst().orElseThrow());
            result.setCreated(LocalDate.now());
            return result;
        });
        controller.createStatistic(statistic);
        await(() -> model.getStatistics().stream().anyMatch(x -> name.equals(x.getName())));
        // Returns the instance the model lists, not the one handed to the controller.
        return fx(() -> model.getStatistics().stream().filter(x -> name.equals(x.getName())).findFirst().orElseThrow());
    }

    private StatisticSaveDto save(String name, StatisticType type) throws Exception {
        SaveStatisticRequest request = new SaveStatisticRequest();
        request.setName(name);
        request.setType(type);
        request.setResponsibleId(role.getId());
        // Saved for organisation 1 with the role's terminal responsible; the answer carries the
        // new statistic's id.
        return api().saveStatistic(role.getId(), 1, request).execute().body();
    }

    /** A week whose seven days all have the given values (totals left for the server). */
    private static EditStatisticWeekRequest week(double actual, double quota) {
        EditStatisticWeekRequest request = new EditStatisticWeekRequest();
        request.setData(new StatisticsDataDtoOld());
        // Arrays.asList gives fixed-size lists, so a day can be set to null but no day added or
        // removed.
        request.getData().setActual(Arrays.asList(actual, actual, actual, actual, actual, actual, actual));
        request.getData().setQuota(Arrays.asList(quota, quota, quota, quota, quota, quota, quota));
        return request;
    }

    private void enter(int id, LocalDate weekEnd, double actual, double quota) throws Exception {
        // The totals are split evenly into seven days, for example a total of 14 gives 2 a day.
        Response<StatisticDataDto> response = api().editStatisticWeek(role.getId(), id, weekEnd, week(actual / 7, quota / 7)).execute();
        assertEquals(200, response.code());
    }

    /** Types as a user does: one key at a time; a key that makes the text no number leaves the value as it was. */
    private static void type(NumericDisplayField field, String text) {
        // Emptied first; the caret is then put at the end before each key, so every character is
        // appended.
        field.clear();
        for (char c : text.toCharArray()) {
            field.positionCaret(field.getText().length());
            field.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), String.valueOf(c), KeyCode.UNDEFINED, false, false, false, false));
        }
    }

    private static String message(Response<?> response) {
        // Checks for status 400 before the error body is read.
        assertEquals(400, response.code());
        return ResponseMessageHandler.getMessage(response);
    }

    private static IGoodManagementService api() {
        return GoodManagementApi.getInstance().getGoodManagementApi();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up from the object's own class; the first class that declares the name wins, and
        // NoSuchFieldException is thrown only when no class in the chain has it.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
