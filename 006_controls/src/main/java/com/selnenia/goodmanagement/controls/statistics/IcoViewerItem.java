/*
 * Shows one statistic as a chart card inside a statistics viewer, with a titled container and a
 * delete button. The constructor stores the owning viewer first, because building the chart reads
 * that viewer's selected organization and settings to set where the date axis ends. Later changes
 * to the statistic property are pushed into the chart, and changes to organization settings
 * recompute the axis end date. The delete button is shown only in edit mode and hands the item
 * back to the viewer for removal. The card's size is fixed from itemWidth the first time it is
 * added to a parent.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.models.HoldingStructure;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.WeekendChange;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.time.LocalDate;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class IcoViewerItem extends StackPane {

    //region Properties

    private final Property<OrganizationSettingsViewModel> organizationSettings = new SimpleObjectProperty<>();
    public Property<OrganizationSettingsViewModel> organizationSettingsProperty() { return organizationSettings; }
    public OrganizationSettingsViewModel getOrganizationSettings() { return organizationSettings.getValue(); }
    public void setOrganizationSettings(OrganizationSettingsViewModel value) { organizationSettingsProperty().setValue(value); }

    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    public Property<EditingMode> modeProperty() { return mode; }
    public EditingMode getMode() { return mode.getValue(); }
    public void setMode(EditingMode value) { modeProperty().setValue(value); }

    private final Property<StatisticViewModel> statistic = new SimpleObjectProperty<>();
    public Property<StatisticViewModel> statisticProperty() { return statistic; }
    public StatisticViewModel getStatistic() { return statistic.getValue(); }
    public void setStatistic(StatisticViewModel value) { statisticProperty().setValue(value); }

    private final BooleanProperty headerEnabled = new SimpleBooleanProperty(true);
    public BooleanProperty headerEnabledProperty() { return headerEnabled; }
    public boolean isHeaderEnabled() { return headerEnabled.get(); }
    public void setHeaderEnabled(boolean headerEnabled) { headerEnabledProperty().set(headerEnabled); }

    private final DoubleProperty itemWidth = new SimpleDoubleProperty(230d);
    public DoubleProperty itemWidthProperty() { return itemWidth; }

    //endregion

    //region Fields

    private final Property<IcoViewer> parentViewer = new SimpleObjectProperty<>(null);
    private Chart chart;
    private MFXButton btnDelete;
    private GMContainer container;
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    //endregion

    //region Construction

    public IcoViewerItem(IcoViewer parentViewer){
        // The viewer must be stored before createControls runs, since that method reads the
        // viewer's selected organization and settings.
        this.parentViewer.setValue(parentViewer);

        initialize();
        createControls();
        // Listeners are set up last because they bind btnDelete, which exists only after
        // createControls.
        initializeEventListeners();
    }

    //endregion

    //region Initialization

    private void initialize(){
        // requireNonNull makes a missing IcoViewer.css fail here with a NullPointerException, not
        // later during styling.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("IcoViewer.css")).toExternalForm());
        getStyleClass().add("content-pane");
    }

    private void createControls(){
        chart = new Chart();
        chart.setAxesVisible(false);
        chart.getDateAxis().setTickCount(13);
        // The chart shows its own title only when the container header is off, so the statistic
        // name appears in exactly one place.
        chart.titleVisibleProperty().bind(headerEnabledProperty().not());
        VBox.setVgrow(chart, Priority.ALWAYS);

        // Finds the user's holding whose id matches the viewer's selected organization; org stays
        // null when none matches.
        HoldingStructure org = ApplicationProperties.getApplicationUser().getHoldings().stream()
                .filter(x -> x.getId() == parentViewer.getValue().getSelectedOrganization().getId())
                .findFirst().orElse(null);

        // Only the first weekend change is used to pick the week-end day. With no holding match or
        // no changes, organization settings are read instead, which throws if they are still null
        // at construction. They are the viewer's: this item's own are bound only after it is built.
        if(org != null && org.getWeekendChanges() != null && org.getWeekendChanges().size() > 0){
            WeekendChange change = org.getWeekendChanges().get(0);
            // Tomorrow's date goes to DateHelper, and the returned week end is moved back seven
            // days, so the axis ends one week before that week end.
            chart.getDateAxis().setEndDate(
                    DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), change.getDay()).minusDays(7));
        }else{
            chart.getDateAxis().setEndDate(
                    DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), parentViewer.getValue().getOrganizationSettings().getEndOfWeekDay())
                    .minusDays(7));
        }

        btnDelete = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CLOSE)
                .build();
        // Removal is left to the parent viewer; this item only passes itself along.
        btnDelete.setOnAction(e -> deleteItem());

        HBox actions = new HBox(btnDelete);
        actions.setAlignment(Pos.CENTER_RIGHT);

        container = new GMContainer();
        container.headerEnabledProperty().bind(headerEnabled);
        container.setActions(actions);
        // The title tracks the statistic's name and falls back to an empty string while no
        // statistic is set.
        container.titleProperty().bind(
                Bindings.createStringBinding(
                        () -> getStatistic() != null ? getStatistic().getName() : "", statisticProperty())
        );
        container.setContent(chart);

        getChildren().add(container);
        setPadding(new Insets(10));
    }

    //endregion

    //region Events

    private void initializeEventListeners(){
        // A change listener fires only when the value actually changes, so setting the same
        // statistic again does not redraw the chart.
        listenerManager.addChangeListener(statistic, (obs, ov, nv) -> updateStatistic(nv));
        listenerManager.addChangeListener(organizationSettings, (obs, ov, nv) -> updateSettings(nv));
        btnDelete.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        // Binding managed to visible means the hidden button also takes no space in the actions
        // row.
        btnDelete.managedProperty().bind(btnDelete.visibleProperty());
        // This is a one-shot listener: sizing is applied when the item first gets a non-null
        // parent, and then the listener removes itself.
        parentProperty().addListener(new ChangeListener<>() {
            @Override
            public void changed(ObservableValue<? extends Parent> observable, Parent oldValue, Parent newValue) {
                if (newValue != null) {
                    setMinWidth(200d);
                    prefWidthProperty().bind(itemWidth);
                    maxWidthProperty().bind(itemWidth);
                    // Height follows width at a 1.44 ratio, and max height equals min height, so
                    // the height is fixed. For example, with the default itemWidth of 230, the
                    // height is about 331.2.
                    minHeightProperty().bind(widthProperty().multiply(1.44));
                    maxHeightProperty().bind(minHeightProperty());
                    // Forces the new parent to lay out at once so the bound sizes take effect
                    // right away.
                    newValue.layout();
                    parentProperty().removeListener(this);
                }
            }
        });
    }

    private void updateStatistic(StatisticViewModel statistic){
        chart.setValue(statistic);
    }

    private void updateSettings(OrganizationSettingsViewModel settings){
        // Applies the same week-end rule as at construction, but uses this item's own settings. A
        // null settings value throws here.
        chart.getDateAxis().setEndDate(DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), settings.getEndOfWeekDay()).minusDays(7));
    }

    private void deleteItem(){
        parentViewer.getValue().deleteItem(this);
    }

    public void setOnItemDragOver(EventHandler<DragEvent> eventHandler){
        setOnDragOver(eventHandler);
    }

    public void setOnItemDragDropped(EventHandler<DragEvent> eventHandler){
        setOnDragDropped(eventHandler);
    }

    /**
     * Drag-over and drop handlers go on the whole item, while drag detection is attached only to
     * the inner container.
     */
    public void setOnItemDragDetected(EventHandler<MouseEvent> eventHandler){
        container.setOnDragDetected(eventHandler);
    }

    //endregion
}
