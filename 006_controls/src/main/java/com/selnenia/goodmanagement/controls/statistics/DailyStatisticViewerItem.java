/*
 * Shows one week of daily statistics as a card: a header with the week's date range and edit
 * controls, then a table of seven day columns plus a total column, with a norm row and an actual
 * row. Setting the week property attaches listeners to the week's daily list. After that, any
 * change to the week, to its list, to the list contents or to the organization settings refills
 * every cell through updateValues. The end-of-week day from the settings decides which weekday
 * each column shows and which daily entry fills it. In EDIT mode, changing a day cell recomputes
 * that row's total according to the parent viewer's statistic type, and commit copies the cell
 * values back into the week model.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.StatisticType;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.DailyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.NumericDisplayField;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.DailyStatisticViewerWeekEditedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class DailyStatisticViewerItem extends StackPane {
    //region Properties

    //Режим редактирования
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    public Property<EditingMode> modeProperty() {
        return mode;
    }
    public EditingMode getMode() {
        return modeProperty().getValue();
    }
    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }

    //Настройки организации
    private final Property<OrganizationSettingsViewModel> organizationSettings = new SimpleObjectProperty<>();
    public Property<OrganizationSettingsViewModel> organizationSettingsProperty() {
        return organizationSettings;
    }
    public OrganizationSettingsViewModel getOrganizationSettings() {
        return organizationSettingsProperty().getValue();
    }
    public void setOrganizationSettings(OrganizationSettingsViewModel value) {
        organizationSettingsProperty().setValue(value);
    }

    //Отображаемая неделя
    private final Property<WeeklyStatisticsViewModel> week = new SimpleObjectProperty<>();
    public Property<WeeklyStatisticsViewModel> weekProperty() {
        return week;
    }
    public WeeklyStatisticsViewModel getWeek() {
        return weekProperty().getValue();
    }
    public void setWeek(WeeklyStatisticsViewModel value) {
        weekProperty().setValue(value);
    }

    //Только для чтения
    private final BooleanProperty readOnly = new SimpleBooleanProperty(false);
    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }
    public boolean isReadOnly() {
        return readOnlyProperty().get();
    }
    public void setReadOnly(boolean value) {
        readOnlyProperty().setValue(value);
    }

    //Заблокирован
    private final BooleanProperty locked = new SimpleBooleanProperty(false);
    public BooleanProperty lockedProperty() {
        return locked;
    }
    public boolean isLocked() {
        return lockedProperty().get();
    }
    public void setLocked(boolean value) {
        lockedProperty().setValue(value);
    }

    //Родительский контрол
    private final Property<DailyStatisticViewer> parentControl = new SimpleObjectProperty<>(null);
    public Property<DailyStatisticViewer> parentControlProperty() {
        return parentControl;
    }
    public DailyStatisticViewer getParentControl() {
        return parentControlProperty().getValue();
    }
    public void setParentControl(DailyStatisticViewer value) {
        parentControlProperty().setValue(value);
    }

    //endregion

    //region Fields
    private StackPane stcContent;
    private VBox vbxContent;
    private VBox vbxMessage;
    private HBox header;
    private HBox hbxTableHeader;
    private HBox hbxNorm;
    private HBox hbxActual;
    private Label lblWeek;

    /**
     * Indexes 0 to 6 are the day columns, in weekday order ending at the end-of-week day, and
     * index 7 is the row total. txtActual and lblHeader use the same layout.
     */
    private List<NumericDisplayField> txtNorm;
    private List<NumericDisplayField> txtActual;
    private List<Label> lblHeader;
    private MaterialIcon lockIcon;
    private MFXButton btnEdit;
    private MFXButton btnCommit;
    private MFXButton btnCancel;

    /**
     * Holds the invalidation and change listeners this item registers on its own properties and
     * cells.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    /**
     * Kept in a field so the weak wrapper below has a strongly reachable referent for as long as
     * this item lives. Without it the listener could be collected, and list changes would stop
     * refreshing the cells.
     */
    private final ListChangeListener<DailyStatisticsViewModel> dailyListChangeListener = c -> updateValues();
    private final WeakListChangeListener<DailyStatisticsViewModel> weakDailyListChangeListener = new WeakListChangeListener<>(dailyListChangeListener);
    /**
     * Fires when a week replaces its daily list: it moves the content listener from the old list
     * to the new one and refills the cells, so both a swapped list and edits inside a list reach
     * updateValues.
     */
    private final ChangeListener<ObservableList<DailyStatisticsViewModel>> dailyChangeListener = (obs, ov, nv) -> {
        if (ov != null)
            ov.removeListener(weakDailyListChangeListener);

        if (nv != null)
            nv.addListener(weakDailyListChangeListener);

        updateValues();
    };
    private final WeakChangeListener<ObservableList<DailyStatisticsViewModel>> weakDailyChangeListener = new WeakChangeListener<>(dailyChangeListener);
    //endregion

    //region Constructors
    public DailyStatisticViewerItem(DailyStatisticViewer viewer) {
        super();

        // Set before the controls are built because the day-cell listeners added in createNorm and
        // createActual read the parent viewer.
        parentControl.setValue(viewer);

        initialize();
        // createControls must run before initializeEventListeners, which binds properties of the
        // buttons, lock icon and message pane that createControls creates.
        createControls();
        initializeEventListeners();
    }
    //endregion

    //region Panels
    private void initialize() {
        getStyleClass().add("content-pane");
    }

    private void createControls() {
        this.vbxContent = new VBox();
        createHeader();
        createTableHeader();
        createNorm();
        createActual();
        createMessage();
        // Fills the cells once from the current state, before any week has been set by a caller.
        updateValues();
        // The message pane is stacked above the table and is shown only when there is no week.
        this.stcContent = new StackPane(vbxContent, vbxMessage);
        stcContent.getStyleClass().add("item-content-pane");
        JFXDepthManager.pop(stcContent);
        getChildren().add(stcContent);
        setPadding(new Insets(5.0));
    }

    private void createMessage() {
        this.vbxMessage = new VBox();
        vbxMessage.getStyleClass().add("message-pane");
        vbxMessage.setAlignment(Pos.CENTER);
        var lblMessage = new Label("ДАННЫЕ ЗА НЕДЕЛЮ ОТСУТСТВУЮТ");
        vbxMessage.getChildren().add(lblMessage);
    }

    private void createHeader() {
        this.header = new HBox();
        header.setMinHeight(35.0);
        header.setMaxHeight(35.0);
        header.setPadding(new Insets(0, 0, 5, 0));
        header.setAlignment(Pos.CENTER_LEFT);
        header.setSpacing(5.0);

        this.lblWeek = new Label();
        lblWeek.getStyleClass().add("header-label");

        var freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        var iconEdit = new IconNode(GoogleMaterialDesignIcons.EDIT);
        iconEdit.setIconSize(18);
        iconEdit.setFill(Theme.BORDER());
        this.btnEdit = new MFXButton();
        btnEdit.setGraphic(iconEdit);
        btnEdit.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Switching to EDIT makes every cell editable through its binding and swaps the edit
        // button for commit and cancel.
        btnEdit.setOnAction(e -> {
            mode.setValue(EditingMode.EDIT);
            hbxNorm.requestFocus();
        });

        var iconCommit = new IconNode(GoogleMaterialDesignIcons.CHECK);
        iconCommit.setIconSize(18);
        iconCommit.setFill(Theme.BORDER());
        this.btnCommit = new MFXButton();
        btnCommit.setGraphic(iconCommit);
        btnCommit.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Only fires the event with the current week model; this handler neither copies cell
        // values into the model nor leaves EDIT mode.
        btnCommit.setOnAction(e -> fireEvent(new DailyStatisticViewerWeekEditedEvent(this, week.getValue())));

        var iconCancel = new IconNode(GoogleMaterialDesignIcons.CLOSE);
        iconCancel.setIconSize(18);
        iconCancel.setFill(Theme.BORDER());
        this.btnCancel = new MFXButton();
        btnCancel.setGraphic(iconCancel);
        btnCancel.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Refilling from the model discards unsaved cell edits. fillSummary runs last inside
        // updateValues, so the stored totals replace any totals recomputed while the day cells
        // were refilled.
        btnCancel.setOnAction(e -> {
            updateValues();
            mode.setValue(EditingMode.VIEW);
        });

        this.lockIcon = new MaterialIcon(IconCode.LOCK);
        lockIcon.setIconSize(18);
        lockIcon.setFill(Theme.BORDER());
        HBox.setMargin(lockIcon, new Insets(0, 8, 0, 0));

        // The spacer pushes the buttons and the lock icon to the right edge; hidden ones are
        // unmanaged, so the remaining ones close up.
        header.getChildren().addAll(lblWeek, freeSpace, btnCancel, btnCommit, btnEdit, lockIcon);
        vbxContent.getChildren().add(header);
    }

    private void createTableHeader() {
        this.lblHeader = new ArrayList<>();
        this.hbxTableHeader = new HBox();
        // Blank corner cell above the row titles. It is not kept in lblHeader, so lblHeader index
        // 0 is the first day column.
        Label header = new Label();
        header.getStyleClass().add("cell-field");
        header.getStyleClass().add("header-border-first");
        hbxTableHeader.getChildren().add(header);

        // Eight labels: seven day names filled by fillTableHeader, and the total column titled
        // below.
        for (int i = 0; i < 8; i++) {
            var day = new Label();
            day.getStyleClass().add("cell-field");
            day.getStyleClass().add("header-border");
            lblHeader.add(day);
            hbxTableHeader.getChildren().add(day);
        }

        lblHeader.get(7).setText("ИТОГ");
        vbxContent.getChildren().add(hbxTableHeader);
    }

    private void createNorm() {
        this.txtNorm = new ArrayList<>();
        this.hbxNorm = new HBox();
        Label header = new Label("НОРМА");
        header.getStyleClass().add("cell-field");
        header.getStyleClass().add("cell-border-first");
        hbxNorm.getChildren().add(header);

        for (int i = 0; i < 8; i++) {
            var norm = new NumericDisplayField();
            // A cell can be edited only when the item is neither locked nor read-only and is in
            // EDIT mode; the binding re-evaluates whenever any of the three changes.
            norm.editableProperty().bind(Bindings.createBooleanBinding(
                    () -> !locked.get() && !readOnly.get() && mode.getValue() == EditingMode.EDIT,
                    locked, readOnly, mode
            ));

            // As for the actual row: day cells recompute the norm total, the total cell does not.
            if (i < 7)
                listenerManager.addInvalidationListener(norm.valueProperty(), obs -> updateNorm());

            norm.getStyleClass().add("cell-field");
            norm.getStyleClass().add("cell-border");
            txtNorm.add(norm);
            hbxNorm.getChildren().add(norm);
        }

        vbxContent.getChildren().add(hbxNorm);
    }

    private void createActual() {
        this.txtActual = new ArrayList<>();
        this.hbxActual = new HBox();
        Label header = new Label("ФАКТ");
        header.getStyleClass().add("cell-field");
        header.getStyleClass().add("cell-border-first");
        hbxActual.getChildren().add(header);

        for (int i = 0; i < 8; i++) {
            NumericDisplayField actual = new NumericDisplayField();
            actual.getStyleClass().add("cell-field");
            actual.editableProperty().bind(Bindings.createBooleanBinding(
                    () -> !locked.get() && !readOnly.get() && mode.getValue() == EditingMode.EDIT,
                    locked, readOnly, mode
            ));

            // Every change in a day cell recomputes the actual total, but updateActual ignores it
            // in VIEW mode, so loading values from the model never overwrites the stored total.
            // The total cell (index 7) is left out: updateActual writes it, which would call
            // updateActual again without end.
            if (i < 7)
                listenerManager.addInvalidationListener(actual.valueProperty(), obs -> updateActual());

            actual.getStyleClass().add("cell-border");
            txtActual.add(actual);
            hbxActual.getChildren().add(actual);
        }

        vbxContent.getChildren().add(hbxActual);
    }
    //endregion

    //region Methods
    private void initializeEventListeners() {
        // A settings change can move the end-of-week day, so the column names and the mapping from
        // cells to days are rebuilt.
        listenerManager.addInvalidationListener(organizationSettings, obs -> updateValues());

        // A change listener rather than an invalidation listener is used because updateWeek has to
        // detach from the old week value.
        listenerManager.addChangeListener(week, (obs, ov, nv) -> updateWeek(ov, nv));

        lockIcon.visibleProperty().bind(locked);
        // Binding managed to visible takes the hidden icon out of layout instead of leaving a gap.
        lockIcon.managedProperty().bind(lockIcon.visibleProperty());

        // Edit is offered only in VIEW mode and only when neither locked nor readOnly is set,
        // whereas commit and cancel below depend on mode alone.
        btnEdit.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> mode.getValue() == EditingMode.VIEW && !locked.get() && !readOnly.get(),
                mode, locked, readOnly
        ));
        btnEdit.managedProperty().bind(btnEdit.visibleProperty());
        btnCommit.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        btnCommit.managedProperty().bind(btnCommit.visibleProperty());
        btnCancel.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        btnCancel.managedProperty().bind(btnCancel.visibleProperty());

        vbxMessage.visibleProperty().bind(Bindings.createBooleanBinding(() -> week.getValue() == null, week));
        vbxMessage.managedProperty().bind(vbxMessage.visibleProperty());
    }

    /**
     * Listens on the week's dailyStatistics property so that a replaced list is caught by
     * dailyChangeListener. The null checks cover clearing the week and its first assignment.
     */
    private void updateWeek(WeeklyStatisticsViewModel ov, WeeklyStatisticsViewModel nv) {
        if (ov != null)
            ov.dailyStatisticsProperty().removeListener(weakDailyChangeListener);

        if (nv != null)
            nv.dailyStatisticsProperty().addListener(weakDailyChangeListener);

        // Refills even when nv is null, so the cells and totals are emptied.
        updateValues();
    }

    private void updateValues() {
        // Thursday is the end-of-week day when no settings are set.
        var day = organizationSettings.getValue() != null ?
                organizationSettings.getValue().getEndOfWeekDay() :
                WeekDay.Thursday;

        var weekend = DateHelper.convertToDayOfWeek(day);
        // fillActual and fillNorm change day cells, which in EDIT mode recompute the totals.
        // fillSummary comes last so the totals stored in the week win.
        fillHeader();
        fillTableHeader(weekend);
        fillActual(weekend);
        fillNorm(weekend);
        fillSummary();
    }

    private void fillHeader() {
        // With no week the label keeps its previous text; the message pane covers the table in
        // that case.
        if (week.getValue() == null)
            return;

        // The start is six days before the week end, so the range covers seven days with both ends
        // included, each written as day, month and two-digit year.
        var startDate = DateTimeConverter.toString(week.getValue().getWeekEnd().minusDays(6), "dd.MM.yy");
        var endDate = DateTimeConverter.toString(week.getValue().getWeekEnd(), "dd.MM.yy");
        lblWeek.setText(String.format("%s - %s", startDate, endDate));
    }

    private void fillTableHeader(DayOfWeek weekend) {
        for (int i = 0; i < 7; i++) {
            // DayOfWeek.minus wraps around the week, so with a Thursday week end, index 0 is
            // Friday (Thursday minus 6) and index 6 is Thursday. Names use the short standalone
            // form in the default locale and are uppercased.
            lblHeader.get(i).setText(weekend.minus(6 - i)
                    .getDisplayName(TextStyle.SHORT_STANDALONE, Locale.getDefault())
                    .toUpperCase(Locale.ROOT));
        }
    }

    private void fillActual(DayOfWeek weekend) {
        // Cells are emptied when there is no week or daily list, so no earlier week's values stay;
        // days missing from the list are emptied as well.
        if (week.getValue() == null || week.getValue().getDailyStatistics() == null) {
            for (int i = 0; i < 7; i++)
                txtActual.get(i).setValue(null);
            return;
        }

        for (int i = 0; i < 7; i++) {
            final var index = i;

            // Each column looks up the daily entry whose day matches its weekday. When several
            // entries match, the first in list order wins.
            if (week.getValue().getDailyStatistics().stream().anyMatch(x -> x.getDay().equals(weekend.minus(6 - index))))
                txtActual.get(i).setValue(week.getValue().getDailyStatistics()
                    .stream().filter(x -> x.getDay().equals(weekend.minus(6 - index)))
                    .findFirst().get().getActual());
            else
                txtActual.get(i).setValue(null);
        }
    }

    private void fillNorm(DayOfWeek weekend) {
        // Uses the same column-to-day mapping and emptying rules as fillActual, reading the quota
        // instead of the actual value.
        if (week.getValue() == null || week.getValue().getDailyStatistics() == null) {
            for (int i = 0; i < 7; i++)
                txtNorm.get(i).setValue(null);
            return;
        }

        for (int i = 0; i < 7; i++) {
            final var index = i;

            if (week.getValue().getDailyStatistics().stream().anyMatch(x -> x.getDay().equals(weekend.minus(6 - index))))
                txtNorm.get(i).setValue(week.getValue().getDailyStatistics()
                    .stream().filter(x -> x.getDay().equals(weekend.minus(6 - index)))
                    .findFirst().get().getQuota());
            else
                txtNorm.get(i).setValue(null);
        }
    }

    private void fillSummary() {
        if (week.getValue() == null) {
            txtActual.get(7).setValue(null);
            txtNorm.get(7).setValue(null);
            return;
        }

        // The totals come from the week's own stored values, not from summing the cells.
        txtActual.get(7).setValue(week.getValue().getActual());
        txtNorm.get(7).setValue(week.getValue().getQuota());
    }

    /**
     * Recomputes the norm total from the seven day cells, but only outside VIEW mode and when the
     * parent's statistic is not Custom; empty cells count as zero.
     */
    private void updateNorm() {
        // Custom statistics keep their total as entered; nothing here recomputes it.
        if (parentControl.getValue().getStatistic() == null ||
                parentControl.getValue().getStatistic().getType() == StatisticType.Custom ||
                mode.getValue() == EditingMode.VIEW)
            return;

        double result = 0.0;

        for (int i = 0; i < 7; i++) {
            if (txtNorm.get(i).getValue() != null) result += txtNorm.get(i).getValue();
        }

        // Averaged statistics divide by seven however many days are filled, then round to two
        // decimals. For example, days summing to 10 give 10 / 7 = 1.428…, which times 100 is
        // 142.86 and rounds to 143, so the total is 1.43.
        if (parentControl.getValue().getStatistic().getType() == StatisticType.Averaged) {
            result = Math.round(result / 7.0 * 100) / 100.0;
        }

        // Writing the total cell does not loop back here, because index 7 has no recompute
        // listener.
        txtNorm.get(7).setValue(result);
    }

    /**
     * Same rules as updateNorm, applied to the actual row. For a type other than Custom or
     * Averaged the total is the plain sum; for example, day values 3, empty and 4 give 7.0.
     */
    private void updateActual() {
        if (parentControl.getValue().getStatistic() == null ||
                parentControl.getValue().getStatistic().getType() == StatisticType.Custom ||
                mode.getValue() == EditingMode.VIEW)
            return;

        double result = 0.0;

        for (int i = 0; i < 7; i++) {
            if (txtActual.get(i).getValue() != null) result += txtActual.get(i).getValue();
        }

        if (parentControl.getValue().getStatistic().getType() == StatisticType.Averaged) {
            result = Math.round(result / 7.0 * 100) / 100.0;
        }

        txtActual.get(7).setValue(result);
    }

    /**
     * Writes the cell values back into the week model in place, an empty cell as zero, since the
     * models hold primitive values. Days without an entry in the daily list are skipped, and no new
     * entries are created.
     */
    public void commit() {
        // Without a week there is nothing to write into.
        if (week.getValue() == null)
            return;

        // The mapping from columns to days must match the one updateValues used, so the
        // end-of-week day is derived the same way.
        var day = organizationSettings.getValue() != null ?
                organizationSettings.getValue().getEndOfWeekDay() :
                WeekDay.Thursday;

        var weekend = DateHelper.convertToDayOfWeek(day);

        for (int i = 0; i < 7; i++) {
            final var index = i;
            // Each column updates the first daily entry for its weekday, matching the lookup in
            // fillActual.
            week.getValue().getDailyStatistics().stream()
                    .filter(x -> x.getDay().equals(weekend.minus(6 - index)))
                    .findFirst().ifPresent(x -> {
                        x.setActual(txtActual.get(index).getValue() != null ? txtActual.get(index).getValue() : 0.0);
                        x.setQuota(txtNorm.get(index).getValue() != null ? txtNorm.get(index).getValue() : 0.0);
                    });
        }

        // Totals are taken from the total cells as shown, whether computed in EDIT mode or typed
        // in for a Custom statistic; they are not recomputed from the day values written above.
        week.getValue().setActual(txtActual.get(7).getValue() != null ? txtActual.get(7).getValue() : 0.0);
        week.getValue().setQuota(txtNorm.get(7).getValue() != null ? txtNorm.get(7).getValue() : 0.0);
    }
    //endregion
}
