/*
 * Shows one statistic at a time, with left and right arrow buttons and a row of dot toggles that
 * move between the statistics in the items list. Choosing a dot sets selectedItem, and a listener
 * on selectedItem replaces the display area with a new StatisticCarouselItem built for that
 * statistic. That inner item shows the statistic's name, a chart, and a grid with today's and the
 * current week's quota and actual values. Editing today's fields writes into the day model and
 * recomputes the week's actual total, and the save button fires a week-changed event that bubbles
 * up to this control. Replacing the items list rebuilds the carousel row, while changes inside the
 * list go through refresh, which rebuilds the dots and keeps the current selection where it can.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.jfoenix.transitions.CachedTransition;
import com.selnenia.goodmanagement.api.enums.StatisticType;
import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.models.statistics.DailyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.NumericDisplayField;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.events.StatisticCarouselOpenStatisticEvent;
import com.selnenia.goodmanagement.controls.events.StatisticCarouselWeekChangedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * Internal component for visualization of statistics in the form of carousel.
 * For the correct operation, the property {@link #itemsProperty()} need to be filled
 */
public class StatisticCarousel extends StackPane {

    /**
     * Starts as an empty observable list, so a new carousel shows only the two arrow buttons.
     * Replacing the list rebuilds the carousel row through the listener in initializeEvents, and
     * adding or removing entries in the current list calls refresh through listChangeListener.
     */
    private final Property<ObservableList<StatisticViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Listen here to learn when the whole list is replaced; changes inside the list do not fire on
     * this property.
     */
    public Property<ObservableList<StatisticViewModel>> itemsProperty() {
        return items;
    }
    public ObservableList<StatisticViewModel> getItems() {
        return items.getValue();
    }
    /**
     * Passing null removes the carousel row and leaves only the display area, and the old list
     * stops triggering refresh.
     */
    public void setItems(ObservableList<StatisticViewModel> value) {
        items.setValue(value);
    }

    /**
     * Returns a {@link Property} that contains the selected {@link StatisticViewModel} in this list.
     * Or null if no statistic is selected
     * @return Property containing the selected {@link StatisticViewModel}
     */
    public Property<StatisticViewModel> selectedItemProperty() {
        // Setting this property replaces the whole display item. Setting the value it already
        // holds fires no change, which is why refresh sets it to null first.
        return selectedItem;
    }
    /**
     * Written by the dot toggles' selection listeners, by the items listener when the new list is
     * empty, and by refresh.
     */
    private final Property<StatisticViewModel> selectedItem = new SimpleObjectProperty<>(null);

    /**
     * Field that stores a reference to the currently selected {@link StatisticCarouselItem} in this list
     */
    private final Property<StatisticCarouselItem> displayedCarouselItem = new SimpleObjectProperty<>(null);

    /**
     * Area that displays the selected statistic
     */
    private StackPane display;

    /**
     * Carousel that can quickly change the statistics
     */
    private HBox carousel;

    /**
     * Component's content area that holds the display and the carousel
     */
    private VBox content;

    /**
     * Element for holding carousel elements
     */
    private HBox carouselItems;

    /**
     * Toggle group of the carousel elements
     */
    private ToggleGroup itemsGroup;

    /**
     * An instance of an object that contains a collection of associated WeakListeners objects
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * An instance of an object to subscribe to changes in the {@link #items} collection
     */
    private final ListChangeListener<StatisticViewModel> listChangeListener = c -> refresh();

    /**
     * The order matters: buildUserInterface creates content, carousel and itemsGroup, and the
     * listeners registered in initializeEvents use those fields.
     */
    public StatisticCarousel() {
        initialize();
        buildUserInterface();
        initializeEvents();
    }

    private void initialize() {
        // requireNonNull makes construction fail with a NullPointerException if
        // StatisticCarousel.css cannot be found next to this class.
        this.getStylesheets().add(Objects.requireNonNull(getClass().getResource("StatisticCarousel.css")).toExternalForm());
        this.getStyleClass().add("content-pane");
    }

    /**
     * The display area sits above the carousel and takes all spare vertical space; the carousel
     * keeps a fixed 30 px height set in buildCarousel.
     */
    private void buildUserInterface() {
        content = new VBox();
        display = new StackPane();
        VBox.setVgrow(display, Priority.ALWAYS);
        // At construction this is the initial empty list, so no dots are created and nothing is
        // selected yet.
        carousel = buildCarousel(items.getValue());

        content.getChildren().addAll(display, carousel);
        getChildren().add(content);
    }

    private void initializeEvents() {
        // Subscribes to the initial list. Later lists are subscribed in the items listener below,
        // which also unsubscribes the list being replaced.
        if(getItems() != null) {
            getItems().addListener(listChangeListener);
        }
        listenerManager.addChangeListener(items, (obs, oldValue, newValue) ->
        {
            // The listener manager passes untyped values, so they are cast back to the list type
            // here.
            ObservableList<StatisticViewModel> ov = (ObservableList<StatisticViewModel>) oldValue;
            ObservableList<StatisticViewModel> nv = (ObservableList<StatisticViewModel>) newValue;

            // The old carousel row is removed before anything else. If the new list is null, no
            // new row is added and the control shows only the display area.
            content.getChildren().remove(carousel);
            if(ov != null) {
                // Detaching from the old list stops its later changes from calling refresh on a
                // list that is no longer shown.
                ov.removeListener(listChangeListener);
            }

            if(nv != null) {
                nv.addListener(listChangeListener);
                // buildCarousel replaces the carouselItems and itemsGroup fields, so the arrow
                // buttons and updateCarouselItems work on the new row from here on.
                carousel = buildCarousel(nv);
                // Selecting a dot fires that dot's selection listener, which puts the matching
                // statistic into selectedItem and builds its display.
                if(itemsGroup.getToggles().size() > 0) {
                    itemsGroup.selectToggle(itemsGroup.getToggles().get(0));
                }

                // With an empty list no dot can set selectedItem, so it is cleared here; otherwise
                // the display would keep showing a statistic from the previous list.
                if(itemsGroup.getToggles().size() == 0) {
                    selectedItem.setValue(null);
                }
                // Added after the display area, so the carousel row stays below it.
                content.getChildren().add(carousel);
            }
        });

        listenerManager.addChangeListener(selectedItem, (obs, oldValue, newValue) ->
        {
            // The listener manager passes untyped values, so the new value is cast back to the
            // statistic type.
            StatisticViewModel nv = (StatisticViewModel) newValue;

            // Each change builds a new StatisticCarouselItem rather than reusing the old one, so
            // the previous item is removed first.
            display.getChildren().clear();
            if(nv != null) {
                // The item's constructor sets its value last, and that loads the chart and the
                // grid for this statistic.
                StatisticCarouselItem item = new StatisticCarouselItem(this, nv);
                displayedCarouselItem.setValue(item);
                display.getChildren().add(item);
            }
            else {
                // A null selection leaves the display area empty.
                displayedCarouselItem.setValue(null);
            }
        });
    }

    /**
     * Method for updating carousel elements
     */
    public void refresh() {
        // Setting null and then the same statistic forces two change events, so the display item
        // is rebuilt with fresh data even when the instance has not changed. If nothing was
        // selected, both calls leave the value null and fire nothing.
        StatisticViewModel statistic = selectedItem.getValue();
        selectedItem.setValue(null);
        selectedItem.setValue(statistic);

        // getItems must be non-null here, because the loop in updateCarouselItems walks the list.
        updateCarouselItems((ObservableList<StatisticViewModel>) getItems());
    }

    /**
     * Builds the 30 px row as left arrow, scrollable dot strip, right arrow. As a side effect it
     * replaces the carouselItems and itemsGroup fields, which the arrow handlers, refresh and the
     * items listener all read.
     */
    private HBox buildCarousel(List<StatisticViewModel> statistics)
    {
        HBox result = new HBox();
        result.getStyleClass().setAll("carousel-pane");
        result.setAlignment(Pos.CENTER);
        result.setMinHeight(30);
        result.setMaxHeight(30);

        Button left = new Button();
        IconNode leftIcon = new IconNode(GoogleMaterialDesignIcons.CHEVRON_LEFT);
        leftIcon.setFill(Theme.PRIMARY_DEFAULT());
        left.setGraphic(leftIcon);
        left.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Steps back through the dots and wraps around. With three dots, index 1 goes to 0 and
        // index 0 goes to 2. If no dot is selected, the first one is chosen.
        left.setOnAction(event -> {
           if(itemsGroup.getSelectedToggle() == null) {
               if(itemsGroup.getToggles().size() > 0) {
                   itemsGroup.selectToggle(itemsGroup.getToggles().get(0));
               }
           }
           else {
               // indexOf finds the selected dot's position; position 0 maps to the last index,
               // size - 1, and any other position maps to position - 1.
               int prevIndex = itemsGroup.getToggles().indexOf(itemsGroup.getSelectedToggle()) == 0 ?
                       itemsGroup.getToggles().size() - 1 : itemsGroup.getToggles().indexOf(itemsGroup.getSelectedToggle()) - 1;

               itemsGroup.selectToggle(itemsGroup.getToggles().get(prevIndex));
           }
        });

        Button right = new Button();
        IconNode rightIcon = new IconNode(GoogleMaterialDesignIcons.CHEVRON_RIGHT);
        rightIcon.setFill(Theme.PRIMARY_DEFAULT());
        right.setGraphic(rightIcon);
        right.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Steps forward through the dots and wraps around. With three dots, index 0 goes to 1 and
        // index 2 goes back to 0. If no dot is selected, the first one is chosen.
        right.setOnAction(event -> {
            if(itemsGroup.getSelectedToggle() == null) {
                if(itemsGroup.getToggles().size() > 0) {
                    itemsGroup.selectToggle(itemsGroup.getToggles().get(0));
                }
            }
            else {
                // prevIndex here holds the following index: the last position maps to 0, and any
                // other position maps to position + 1.
                int prevIndex = itemsGroup.getToggles().indexOf(itemsGroup.getSelectedToggle()) == itemsGroup.getToggles().size() - 1 ?
                        0 : itemsGroup.getToggles().indexOf(itemsGroup.getSelectedToggle()) + 1;

                itemsGroup.selectToggle(itemsGroup.getToggles().get(prevIndex));
            }
        });

        carouselItems = new HBox();
        carouselItems.setAlignment(Pos.CENTER);
        itemsGroup = new ToggleGroup();
        // Clicking a selected ToggleButton again would clear the group's selection. Reselecting
        // the old toggle keeps one dot selected whenever the group had a selection. This is
        // registered once for each new group, and updateCarouselItems reuses the group without
        // adding a second listener.
        listenerManager.addChangeListener(itemsGroup.selectedToggleProperty(), (obs, oldValue, newValue) -> {
            // The listener manager passes untyped values, so they are cast back to Toggle.
            Toggle ov = (Toggle) oldValue;
            Toggle nv = (Toggle) newValue;
            // disables deselection of active element
            if(ov != null) {
                if(nv == null)
                    itemsGroup.selectToggle(ov);
            }
        });
        // One dot is created per statistic in list order, so a dot's index in the group equals the
        // statistic's index in the list. updateCarouselItems depends on this when it restores the
        // selection by index.
        for (StatisticViewModel statistic : statistics) {
            ToggleButton center = new ToggleButton();
            IconNode centerIcon = new IconNode(GoogleMaterialDesignIcons.BRIGHTNESS_1);
            centerIcon.setFill(Theme.PRIMARY_DEFAULT());
            // The icon follows the toggle's selected state: the selected dot shows BRIGHTNESS_1
            // and the others show PANORAMA_FISH_EYE.
            centerIcon.iconCodeProperty().bind(Bindings.createObjectBinding(() -> center.isSelected() ? GoogleMaterialDesignIcons.BRIGHTNESS_1 : GoogleMaterialDesignIcons.PANORAMA_FISH_EYE, center.selectedProperty()));
            centerIcon.setIconSize(12);
            center.setGraphic(centerIcon);
            center.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            // Only the change to selected matters here; losing the selection does nothing, because
            // the newly selected dot sets selectedItem itself.
            listenerManager.addChangeListener(center.selectedProperty(), (obs, oldValue, newValue) -> {
                Boolean nv = newValue;

                if(nv)
                {
                    // Looks up, by getId compared with ==, the entry in the current items list
                    // that matches this dot's statistic, instead of using the captured object. If
                    // no entry matches, selectedItem becomes null and the display empties.
                    selectedItem.setValue(items.getValue().stream().filter(x -> x.getId() == statistic.getId()).findFirst().orElse(null));
                }
            });
            itemsGroup.getToggles().add(center);
            carouselItems.getChildren().add(center);
        }

        // A non-empty carousel starts with its first dot selected, which also sets selectedItem
        // through that dot's listener.
        if(itemsGroup.getToggles().size() > 0) {
            itemsGroup.selectToggle(itemsGroup.getToggles().get(0));
        }

        // Scroll bars are turned off; fitToWidth lets the centred dot row fill the strip between
        // the two arrows.
        MFXScrollPane scrollPane = new MFXScrollPane(carouselItems);
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(true);
        scrollPane.getStyleClass().setAll("content-pane");
        // The dot strip takes all horizontal space left over by the two fixed arrow buttons.
        HBox.setHgrow(scrollPane, Priority.ALWAYS);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        result.getChildren().addAll(left, scrollPane, right);

        return result;
    }

    /**
     * Rebuilds the dots inside the existing itemsGroup and carouselItems container, leaving the
     * carousel row and its arrows in place. The current selection is read before the toggles are
     * cleared.
     */
    private void updateCarouselItems(ObservableList<StatisticViewModel> statistics) {
        StatisticViewModel selected = selectedItem.getValue();
        itemsGroup.getToggles().clear();
        carouselItems.getChildren().clear();

        // Dots are built the same way as in buildCarousel, keeping the rule that a dot's index
        // equals its statistic's list index.
        for (StatisticViewModel statistic : statistics) {
            ToggleButton center = new ToggleButton();
            IconNode centerIcon = new IconNode(GoogleMaterialDesignIcons.BRIGHTNESS_1);
            centerIcon.setFill(Theme.PRIMARY_DEFAULT());
            centerIcon.iconCodeProperty().bind(Bindings.createObjectBinding(() -> center.isSelected() ? GoogleMaterialDesignIcons.BRIGHTNESS_1 : GoogleMaterialDesignIcons.PANORAMA_FISH_EYE, center.selectedProperty()));
            centerIcon.setIconSize(12);
            center.setGraphic(centerIcon);
            center.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            // Only the change to selected matters here; losing the selection does nothing, because
            // the newly selected dot sets selectedItem itself.
            listenerManager.addChangeListener(center.selectedProperty(), (obs, oldValue, newValue) -> {
                Boolean nv = newValue;

                if(nv)
                {
                    selectedItem.setValue(items.getValue().stream().filter(x -> x.getId() == statistic.getId()).findFirst().orElse(null));
                }
            });
            itemsGroup.getToggles().add(center);
            carouselItems.getChildren().add(center);
        }

        if(itemsGroup.getToggles().size() > 0) {
            // The first dot is selected when nothing was selected before or the selected statistic
            // is no longer in the list (contains uses equals). An empty list selects nothing.
            if(selected == null || !statistics.contains(selected))
                itemsGroup.selectToggle(itemsGroup.getToggles().get(0));
            else{
                // id holds a list position, not a statistic id. For example, if the selected
                // statistic is third in the list, the third dot is selected again.
                int id = statistics.indexOf(selected);
                itemsGroup.selectToggle(itemsGroup.getToggles().get(id));
            }
        }
    }

    /**
     * Uses addEventHandler, so each call adds another handler instead of replacing the previous
     * one. The events are fired by the inner display item and reach this control as they bubble
     * up.
     */
    public final void setOnOpenStatistics(EventHandler<? super StatisticCarouselOpenStatisticEvent> value) {
        addEventHandler(StatisticCarouselOpenStatisticEvent.STATISTIC_CAROUSEL_OPEN_STATISTIC_EVENT_TYPE, value);
    }

    /**
     * Adds a handler on each call, like setOnOpenStatistics. The event is fired by the inner
     * item's save button after today's values have been written.
     */
    public final void setOnWeekChanged(EventHandler<? super StatisticCarouselWeekChangedEvent> value) {
        addEventHandler(StatisticCarouselWeekChangedEvent.STATISTIC_CAROUSEL_WEEK_CHANGED_EVENT_TYPE, value);
    }

    /**
     * Internal component to display a single statistic
     */
    private class StatisticCarouselItem extends StackPane {

        /**
         * {@link StatisticViewModel} object for display
         */
        private final Property<StatisticViewModel> value = new SimpleObjectProperty<>(null);
        /**
         * Changing this value runs the listener in initializeEvents: it moves the weekly listener
         * to the new statistic, rebinds the title, and reloads the chart and the grid.
         */
        public Property<StatisticViewModel> valueProperty() {
            return value;
        }
        public StatisticViewModel getValue() {
            return valueProperty().getValue();
        }
        public void setValue(StatisticViewModel value) {
            valueProperty().setValue(value);
        }

        /**
         * A {@link StatisticCarousel} instance that contains this internal component
         */
        private final Property<StatisticCarousel> parentList = new SimpleObjectProperty<>(null);
        /**
         * Set once in the constructor to the carousel that created this item.
         */
        public Property<StatisticCarousel> parentListProperty() {
            return parentList;
        }
        public StatisticCarousel getParentList() {
            return parentListProperty().getValue();
        }

        /**
         * Header of the today column
         */
        private AnchorPane headerPane;

        /**
         * Header of the sum column
         */
        private AnchorPane sumHeaderPane;

        /**
         * Pane of the today's quota field
         */
        private AnchorPane dayQuotaPane;
        /**
         * Pane of the today's actual field
         */
        private AnchorPane dayActualPane;

        /**
         * Pane of the week's quota field
         */
        private AnchorPane sumQuotaPane;
        /**
         * Pane of the week's actual field
         */
        private AnchorPane sumActualPane;

        /**
         * Container for graphic elements
         */
        private VBox content;

        /**
         * Component that displays the statistics plot
         */
        private Chart chart;

        /**
         * Grid for displaying statistics
         */
        private GridPane grid;

        /**
         * Button to open statistics
         */
        private MFXButton openStatistic;

        /**
         * A button that allows you to save changes made to the {@link #currentWeek} and {@link #currentDay}
         */
        private MFXButton returnButton;

        /**
         * Label that displays the name of the statistics
         */
        private Label title;

        /**
         * Warning that there is no current week in the statistics data
         */
        private Label weekNotFoundLabel;

        /**
         * Field for displaying and entering the quota of the current day
         */
        private NumericDisplayField dayQuota;

        /**
         * Field for displaying and entering the actual number of the current day
         */
        private NumericDisplayField dayActual;

        /**
         * Field for displaying the quota for the current week
         */
        private NumericDisplayField sumQuota;

        /**
         * Field for displaying the actual number for the current week
         */
        private NumericDisplayField sumActual;

        /**
         * An instance of an object that sets the animation for the grid displaying current day statistics
         */
        private TodayExpansionTransition todayTransition;

        /**
         * An instance of an object that sets the animation for the grid that displays the statistics for the current week as a whole
         */
        private TotalExpansionTransition totalTransition;

        /**
         * An instance of an object to store the current day's data
         */
        private DailyStatisticsViewModel currentDay;

        /**
         * An instance of an object to store the current week's data
         */
        private WeeklyStatisticsViewModel currentWeek;

        /**
         * Object for subscribing to {@link StatisticViewModel#weeklyProperty()} property changes
         */
        private final InvalidationListener weeklyInvalidationListener = i -> loadGrid(getValue());

        /**
         * An instance of an object that is a weak variant of the {@link #weeklyInvalidationListener}
         */
        private final WeakInvalidationListener weakWeeklyInvalidationListener = new WeakInvalidationListener(weeklyInvalidationListener);

        /**
         * The order matters: the listeners need the built controls, the transitions capture the
         * grid panes and column constraints, and the value is set last so its listener runs with
         * everything in place.
         */
        public StatisticCarouselItem(StatisticCarousel parent, StatisticViewModel value) {
            this.parentListProperty().setValue(parent);
            buildUserInterface();
            initializeEvents();
            initializeAnimations();
            this.valueProperty().setValue(value);
        }

        /**
         * The title, chart, grid and week warning are stacked vertically in content, and the open
         * button overlays them inside this StackPane.
         */
        private void buildUserInterface() {
            content = new VBox();
            content.setAlignment(Pos.CENTER);
            content.setFillWidth(true);
            content.setSpacing(3);

            title = buildTitle();
            chart = buildChart();
            grid = buildGrid();
            weekNotFoundLabel = buildWeekNotFound();

            content.getChildren().addAll(title, chart, grid, weekNotFoundLabel);
            openStatistic = buildOpenStatisticButton();
            // openStatistic is added after content, so it is drawn on top of it in the top-right
            // corner.
            getChildren().addAll(content, openStatistic);
        }

        private MFXButton buildOpenStatisticButton() {
            MFXButton result = new MFXButton();
            result.setTooltip(new Tooltip("Открыть в разделе статистик"));
            // These are StackPane's static layout helpers, applied to the button as a child of
            // this item.
            setAlignment(result, Pos.TOP_RIGHT);
            setMargin(result, new Insets(4, 0, 0, 0));

            IconNode openIcon = new IconNode(GoogleMaterialDesignIcons.OPEN_IN_NEW);
            openIcon.setFill(Theme.PRIMARY_DEFAULT());

            result.setGraphic(openIcon);
            result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            result.setOnAction(event -> {
               // Fires the one-argument open event for the statistic on display; it bubbles to the
               // carousel's setOnOpenStatistics handlers.
               fireEvent(new StatisticCarouselOpenStatisticEvent(value.getValue()));
            });
            return result;
        }

        private Label buildTitle() {
            Label result = new Label();
            result.setWrapText(true);
            result.setAlignment(Pos.TOP_CENTER);
            result.setTextAlignment(TextAlignment.CENTER);
            result.getStyleClass().setAll("title-label");

            return result;
        }

        private Chart buildChart() {
            Chart result = new Chart();
            // Axes and title are hidden, and the value axis picks its own range from the data.
            result.setAxesVisible(false);
            result.setTitleVisible(false);

            result.getValueAxis().setAuto(true);
            // The chart takes whatever height is left after the title and the grid or warning.
            VBox.setVgrow(result, Priority.ALWAYS);
            return result;
        }

        /**
         * Starts hidden and unmanaged. loadGrid shows it only when no weekly entry covers today,
         * always in the opposite state to the grid. Its 226 px width matches the grid.
         */
        private Label buildWeekNotFound() {
            Label result = new Label("Текущая неделя отсутствует.");
            result.setWrapText(true);
            result.setTextAlignment(TextAlignment.CENTER);
            result.setAlignment(Pos.CENTER);
            result.getStyleClass().setAll("not-found-label");
            result.setMinSize(226, 75);
            result.setMaxSize(226, 75);
            result.setPadding(new Insets(5, 0, 13, 0));
            result.setVisible(false);
            result.setManaged(false);

            // This local label is the link shown below the warning text and is separate from the
            // openStatistic field.
            Label openStatistic = new Label("Перейти к созданию");
            openStatistic.setWrapText(true);
            openStatistic.setTextAlignment(TextAlignment.CENTER);
            openStatistic.setAlignment(Pos.CENTER);
            openStatistic.getStyleClass().setAll("not-found-label-link");
            // Clicking the link fires the open event built with the extra false argument, which is
            // the only difference from the open button's event.
            openStatistic.setOnMouseClicked(event -> {
                fireEvent(new StatisticCarouselOpenStatisticEvent(value.getValue(), false));
            });
            result.setGraphic(openStatistic);
            result.setContentDisplay(ContentDisplay.BOTTOM);
            return result;
        }

        /**
         * Builds a 3×3 grid. Row 0 holds the save button cell, the today header and the sum
         * header; rows 1 and 2 hold quota and actual; column 0 holds the row labels.
         */
        private GridPane buildGrid()
        {
            GridPane result = new GridPane();
            result.setMinWidth(226);
            result.setMaxWidth(226);
            result.setPadding(new Insets(5, 0, 7, 0));

            //region Columns
            result.getColumnConstraints().add(new ColumnConstraints());
            result.getColumnConstraints().add(new ColumnConstraints());
            result.getColumnConstraints().add(new ColumnConstraints());
            // The widths add up: a 60 px label column plus two columns of at least 83 px gives the
            // fixed 226 px. The expansion transitions keep this total by moving one column to 166
            // = 2 × 83 and the other to 0.
            result.getColumnConstraints().get(0).setHgrow(Priority.NEVER);
            result.getColumnConstraints().get(0).setMinWidth(60);
            result.getColumnConstraints().get(0).setPrefWidth(60);
            result.getColumnConstraints().get(0).setMaxWidth(60);
            result.getColumnConstraints().get(0).setFillWidth(true);
            result.getColumnConstraints().get(1).setFillWidth(true);
            result.getColumnConstraints().get(1).setMinWidth(83);
            result.getColumnConstraints().get(1).setHalignment(HPos.CENTER);
            result.getColumnConstraints().get(2).setFillWidth(true);
            result.getColumnConstraints().get(2).setMinWidth(83);
            result.getColumnConstraints().get(2).setHalignment(HPos.CENTER);
            // endregion

            // region Rows
            result.getRowConstraints().add(new RowConstraints());
            result.getRowConstraints().add(new RowConstraints());
            result.getRowConstraints().add(new RowConstraints());
            // endregion

            MaterialIcon saveIcon = new MaterialIcon(IconCode.SAVE);
            saveIcon.setIconSize(22);
            saveIcon.setFill(Theme.PRIMARY_DEFAULT());
            // The save button sits in the top-left cell above the row labels.
            returnButton = new MFXButton();
            returnButton.setGraphic(saveIcon);
            returnButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            // Hidden by opacity rather than visibility. The focus listeners set it to 1 while a
            // field of an expanded column has focus and back to 0 when the column collapses.
            returnButton.setOpacity(0);
            returnButton.getStyleClass().add("return-button");
            returnButton.setOnAction(event -> {
                // Without an entry for today there is nothing to store, so nothing is saved.
                if(currentDay == null) {
                    return;
                }
                // An empty field is stored as zero, since the day model holds a primitive value.
                currentDay.setActual(dayActual.getValue() != null ? dayActual.getValue().doubleValue() : 0.0);
                currentDay.setQuota(dayQuota.getValue() != null ? dayQuota.getValue().doubleValue() : 0.0);
                // Called after both day values are written, so the week's actual total includes
                // the saved actual.
                updateWeekTotal(currentWeek);

                // Bubbles to the carousel's setOnWeekChanged handlers with the displayed statistic
                // and the updated week.
                fireEvent(new StatisticCarouselWeekChangedEvent(getValue(), currentWeek));
            });
            AnchorPane returnPane = wrapInAnchorPane(returnButton);
            // BorderWidths run top, right, bottom, left. Cells to the right drop their left edge
            // and cells below drop their top edge, so shared lines are drawn once.
            returnPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1, 1, 1, 1))));

            // This cell sits at the default column 0, row 0.
            GridPane.setHgrow(returnPane, Priority.ALWAYS);
            GridPane.setFillWidth(returnPane, true);

            // Header with "Segodnya"
            Label header1 = new Label("СЕГОДНЯ");
            header1.setMinWidth(0);
            header1.setAlignment(Pos.CENTER);
            header1.getStyleClass().add("table-label");
            // Stored as a field because the total expansion transition hides and shows this
            // header.
            headerPane = wrapInAnchorPane(header1);
            headerPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1, 1, 1, 0))));
            GridPane.setColumnIndex(headerPane, 1);
            GridPane.setHgrow(headerPane, Priority.ALWAYS);
            GridPane.setFillWidth(headerPane, true);

            // Header with "Summa"
            Label header2 = new Label("Σ");
            header2.setMinWidth(0);
            header2.setAlignment(Pos.CENTER);
            header2.getStyleClass().add("table-label");
            // Stored as a field because the today expansion transition hides this header while the
            // today column is expanded.
            sumHeaderPane = wrapInAnchorPane(header2);
            sumHeaderPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1, 1, 1, 0))));
            GridPane.setColumnIndex(sumHeaderPane, 2);

            // First label describing the quota
            Label quotaHeader = new Label("Норма");
            quotaHeader.setPadding(new Insets(0, 0, 0, 5));
            quotaHeader.getStyleClass().add("table-label");
            // The row labels are not stored in fields; no transition touches column 0.
            AnchorPane quotaHeaderPane = wrapInAnchorPane(quotaHeader);
            quotaHeaderPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 1))));
            GridPane.setRowIndex(quotaHeaderPane, 1);

            // Second label describing the actual
            Label actualHeader = new Label("Факт");
            actualHeader.setPadding(new Insets(0, 0, 0, 5));
            actualHeader.getStyleClass().add("table-label-medium");
            AnchorPane actualHeaderPane = wrapInAnchorPane(actualHeader);
            actualHeaderPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 1))));
            GridPane.setRowIndex(actualHeaderPane, 2);

            // Today's quota
            dayQuota = new NumericDisplayField();
            dayQuota.getStyleClass().add("input-text-field");
            dayQuota.getStyleClass().add("table-label");
            dayQuotaPane = wrapInAnchorPane(dayQuota);
            dayQuotaPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 0))));
            GridPane.setColumnIndex(dayQuotaPane, 1);
            GridPane.setRowIndex(dayQuotaPane, 1);

            // Today's actual
            dayActual = new NumericDisplayField();
            dayActual.getStyleClass().add("input-text-field");
            dayActual.getStyleClass().add("table-label-medium");
            dayActualPane = wrapInAnchorPane(dayActual);
            dayActualPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 0))));
            GridPane.setColumnIndex(dayActualPane, 1);
            GridPane.setRowIndex(dayActualPane, 2);

            // Total Quota
            sumQuota = new NumericDisplayField();
            // Read-only. Its value comes from loadGrid and is not changed by editing.
            sumQuota.setEditable(false);
            sumQuota.getStyleClass().add("input-text-field");
            sumQuota.getStyleClass().add("table-label");
            sumQuotaPane = wrapInAnchorPane(sumQuota);
            sumQuotaPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 0))));
            GridPane.setColumnIndex(sumQuotaPane, 2);
            GridPane.setRowIndex(sumQuotaPane, 1);

            // Total fact
            sumActual = new NumericDisplayField();
            // Read-only. Besides loadGrid, updateWeekTotal writes the recomputed total here.
            sumActual.setEditable(false);
            sumActual.getStyleClass().add("input-text-field");
            sumActual.getStyleClass().add("table-label-medium");
            sumActualPane = wrapInAnchorPane(sumActual);
            sumActualPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 0))));
            GridPane.setColumnIndex(sumActualPane, 2);
            GridPane.setRowIndex(sumActualPane, 2);

            // Panes without explicit indices, returnPane among them, fall at column 0, row 0.
            result.getChildren().addAll(returnPane, headerPane, sumHeaderPane, quotaHeaderPane, actualHeaderPane, dayQuotaPane, dayActualPane, sumQuotaPane, sumActualPane);

            return result;
        }

        /**
         * Anchoring all four sides at 0 stretches the control over the whole pane. The pane
         * carries the border and is what the transitions show and hide.
         */
        private AnchorPane wrapInAnchorPane(Node control)
        {
            AnchorPane result = new AnchorPane(control);
            AnchorPane.setTopAnchor(control, 0D);
            AnchorPane.setLeftAnchor(control, 0D);
            AnchorPane.setBottomAnchor(control, 0D);
            AnchorPane.setRightAnchor(control, 0D);
            return result;
        }

        /**
         * Method for initializing events for all components of this {@link StatisticCarouselItem}
         */
        private void initializeEvents() {
            // Registered in the outer carousel's listenerManager. The weekly listener is added
            // through its weak wrapper, and the weeklyInvalidationListener field keeps the strong
            // reference.
            StatisticCarousel.this.listenerManager.addChangeListener(value, (obs, oldValue, newValue) ->
            {
                // The listener manager passes untyped values, so they are cast back to the
                // statistic type.
                StatisticViewModel ov = (StatisticViewModel) oldValue;
                StatisticViewModel nv = (StatisticViewModel) newValue;

                if(ov != null) {
                    // Detaching from the previous statistic stops its weekly changes from
                    // reloading this item's grid.
                    ov.weeklyProperty().removeListener(weakWeeklyInvalidationListener);
                }
                if(nv != null) {
                    nv.weeklyProperty().addListener(weakWeeklyInvalidationListener);
                    // Binding replaces any earlier binding, so the title follows the current
                    // statistic's name.
                    title.textProperty().bind(nv.nameProperty());

                    chart.setValue(nv);
                    // The end date is the week end that DateHelper computes from tomorrow's date
                    // and the organization's end-of-week day, moved back seven days.
                    chart.getDateAxis().setEndDate(DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), ApplicationProperties.getOrganizationSettings().getEndOfWeekDay()).minusDays(7));
                }

                // The grid is reloaded for the new value; the same method runs when the weekly
                // data of the shown statistic changes.
                loadGrid(nv);
            });

            StatisticCarousel.this.listenerManager.addChangeListener(dayActual.focusedProperty(), (obs, oldValue, newValue) -> {
                // The listener manager passes untyped values, so the value is cast back to
                // Boolean.
                Boolean nv = (Boolean) newValue;

                // focus moved to the other field of the same column: keep the column expanded
                if(!nv) {
                    if (dayQuota.isFocused())
                        return;
                }

                // the column is already expanded
                if(nv) {
                    if (grid.getColumnConstraints().get(1).getMinWidth() == 166)
                        return;
                }

                // The save button becomes visible while the column is open and disappears when it
                // collapses.
                returnButton.setOpacity(nv ? 1: 0);

                // Rate 1 plays the expansion forward; rate -1 plays it back to the equal-width
                // layout.
                todayTransition.setRate(nv ? 1 : -1);
                todayTransition.play();
            });
            StatisticCarousel.this.listenerManager.addChangeListener(dayQuota.focusedProperty(), (obs, oldValue, newValue) -> {
                // The listener manager passes untyped values, so the value is cast back to
                // Boolean.
                Boolean nv = (Boolean) newValue;

                // Mirrors dayActual: losing focus to dayActual keeps the today column expanded.
                if(!nv) {
                    if (dayActual.isFocused())
                        return;
                }

                // Same width check as for dayActual: 166 means the today column is already
                // expanded.
                if(nv) {
                    if (grid.getColumnConstraints().get(1).getMinWidth() == 166)
                        return;
                }

                returnButton.setOpacity(nv ? 1: 0);

                // Plays the same today transition forward on focus and backward when focus leaves
                // the column.
                todayTransition.setRate(nv ? 1 : -1);
                todayTransition.play();
            });

            // Same pattern for the sum column, using totalTransition and column 2's width. The sum
            // fields are read-only but can still take focus.
            StatisticCarousel.this.listenerManager.addChangeListener(sumActual.focusedProperty(), (obs, oldValue, newValue) -> {
                Boolean nv = (Boolean) newValue;

                if(!nv) {
                    if (sumQuota.isFocused())
                        return;
                }

                if(nv) {
                    if (grid.getColumnConstraints().get(2).getMinWidth() == 166)
                        return;
                }

                returnButton.setOpacity(nv ? 1: 0);

                // Rate 1 expands the sum column; rate -1 returns both columns to 83 px.
                totalTransition.setRate(nv ? 1 : -1);
                totalTransition.play();
            });
            StatisticCarousel.this.listenerManager.addChangeListener(sumQuota.focusedProperty(), (obs, oldValue, newValue) -> {
                // The listener manager passes untyped values, so the value is cast back to
                // Boolean.
                Boolean nv = (Boolean) newValue;

                if(!nv) {
                    // if the focus was moved to the neighboring field with the actual,
                    // the column stays expanded and the return button stays visible
                    if (sumActual.isFocused())
                        return;
                }

                // 166 is the width the total transition gives column 2 at its end, so an already
                // expanded sum column is not animated again.
                if(nv) {
                    if (grid.getColumnConstraints().get(2).getMinWidth() == 166)
                        return;
                }

                returnButton.setOpacity(nv ? 1: 0);

                // Plays the total transition forward on focus and backward when focus leaves the
                // column.
                totalTransition.setRate(nv ? 1 : -1);
                totalTransition.play();
            });

            // Writes each non-null entry straight into today's model and recomputes the week's
            // actual total. This happens only when both a current week and today's entry were
            // found by loadGrid.
            StatisticCarousel.this.listenerManager.addChangeListener(dayActual.valueProperty(), (obs, oldValue, newValue) -> {
                // The listener manager passes untyped values, so the value is cast back to Number.
                Number nv = (Number) newValue;

                if(currentWeek != null && currentDay != null && nv != null)
                {
                    currentDay.setActual(dayActual.getValue() != null ? dayActual.getValue().doubleValue() : null);
                    updateWeekTotal(currentWeek);
                }
            });
            // The quota is written into today's entry, but updateWeekTotal recomputes only the
            // actual total; sumQuota keeps the value loaded from the week.
            StatisticCarousel.this.listenerManager.addChangeListener(dayQuota.valueProperty(), (obs, oldValue, newValue) -> {
                // The listener manager passes untyped values, so the value is cast back to Number.
                Number nv = (Number) newValue;

                if(currentWeek != null && currentDay != null && nv != null)
                {
                    currentDay.setQuota(dayQuota.getValue() != null ? dayQuota.getValue().doubleValue() : null);
                    updateWeekTotal(currentWeek);
                }
            });
        }

        /**
         * Sums the actual of every non-null daily entry, writes the sum into the week model and
         * the sum field. Precondition: week and its daily list are non-null. For example, actuals
         * 10, 20 and 5 give 35.
         */
        private void updateWeekTotal(WeeklyStatisticsViewModel week) {
            double resultActual = 0D;

            for (int i = 0; i < week.getDailyStatistics().size(); i++) {
                // counting null as zero
                if(week.getDailyStatistics().get(i) != null)
                {
                    resultActual += week.getDailyStatistics().get(i).getActual();
                }
            }

            // For averaged statistics the sum is divided by 7 whatever the number of daily
            // entries, then rounded to two decimals. For example, a sum of 35 gives 5.0, and 10
            // gives 1.428… → round(142.857) = 143 → 1.43.
            if(getValue().getType() == StatisticType.Averaged)
            {
                resultActual /= 7;
                resultActual = Math.round(resultActual * 100) / 100D;
            }

            week.setActual(resultActual);
            sumActual.setValue(resultActual);
        }

        /**
         * Method for initializing animations of all components from this {@link StatisticCarouselItem}
         */
        private void initializeAnimations() {
            // Created after buildGrid, because both transitions capture the grid's panes and
            // column constraints when they are constructed.
            todayTransition = new TodayExpansionTransition();
            totalTransition = new TotalExpansionTransition();
        }

        /**
         * Method that finds and displays data for the current week
         * @param statistic object of the current statistic that provides the data
         */
        private void loadGrid(StatisticViewModel statistic) {
            // Picks the first weekly entry whose range holds today: after weekEnd − 7 and before
            // weekEnd + 1, meaning weekEnd − 6 through weekEnd. For example, a week ending on day
            // 14 matches days 8 through 14.
            WeeklyStatisticsViewModel week = statistic.getWeekly().stream().filter(x ->
                            LocalDate.now().isAfter(x.getWeekEnd().minusDays(7))
                         && LocalDate.now().isBefore(x.getWeekEnd().plusDays(1)))
                    .findFirst().orElse(null);

            if(week != null)
            {
                currentWeek = week;
                // The sum fields take the stored week values as they are; they are not recomputed
                // from the daily entries here.
                sumActual.setValue(week.getActual());
                sumQuota.setValue(week.getQuota());


                if(week.getDailyStatistics() != null)
                {
                    // Today's entry is matched by its day of the week within the chosen week.
                    DailyStatisticsViewModel day = week.getDailyStatistics().stream().filter(x -> x.getDay() == LocalDate.now().getDayOfWeek()).findFirst().orElse(null);

                    if(day != null)
                    {
                        dayActual.setValue(day.getActual());
                        dayQuota.setValue(day.getQuota());

                        currentDay = day;
                    }
                    else
                    {
                        // Without today's entry the day fields are cleared and currentDay is null,
                        // so the value listeners and the save button write nothing.
                        dayActual.setValue(null);
                        dayQuota.setValue(null);
                        currentDay = null;
                    }
                }
                else {
                    // A week without a daily list is treated like a week with no entry for today.
                    dayActual.setValue(null);
                    dayQuota.setValue(null);
                    currentDay = null;
                }
            }
            else
            {
                // Only currentWeek is reset here; the grid is hidden below, so its old values are
                // not shown.
                currentWeek = null;
            }
            // The grid and the week-missing warning are always in opposite states: one is visible
            // and managed, the other hidden and unmanaged.
            grid.setVisible(week != null);
            grid.setManaged(week != null);
            weekNotFoundLabel.setVisible(week == null);
            weekNotFoundLabel.setManaged(week == null);
        }

        /**
         * Internal class for the transition that expands the current day column
         * <p>The sum column is hidden while the current day column is expanded</p>
         */
        private class TodayExpansionTransition extends CachedTransition {

            /**
             * At 0 ms and 1 ms every pane is visible and both value columns are 83 px. At the 250
             * ms frame column 1 grows to 166, column 2 shrinks to 0 and the sum panes are hidden.
             * Playing backward restores the first state. The focus listeners check for the 166
             * width, so keep that value in step with them.
             */
            TodayExpansionTransition() {
                super(display, new Timeline(new KeyFrame(Duration.ZERO,
                                new KeyValue(sumActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).minWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).minWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).maxWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).maxWidthProperty(), 83, Interpolator.EASE_BOTH)
                        ), new KeyFrame(Duration.millis(1),
                                new KeyValue(sumActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).minWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).minWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).maxWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).maxWidthProperty(), 83, Interpolator.EASE_BOTH)
                        ), new KeyFrame(Duration.millis(250),
                                new KeyValue(sumActualPane.visibleProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(sumActualPane.managedProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.visibleProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.managedProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.visibleProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.managedProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).minWidthProperty(), 166, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).minWidthProperty(), 0, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).maxWidthProperty(), 166, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).maxWidthProperty(), 0, Interpolator.EASE_BOTH)
                        )));
                // The transition runs 0.4 s and starts with no delay, both forward and backward.
                setCycleDuration(Duration.seconds(0.4));
                setDelay(Duration.seconds(0));
            }
        }

        /**
         * Internal class for the transition that expands the current week's sum column
         * <p>The current day column is hidden while the sum column is expanded</p>
         */
        private class TotalExpansionTransition extends CachedTransition {

            /**
             * Mirrors the today transition: at the 250 ms frame column 2 grows to 166, column 1
             * shrinks to 0 and the today header and fields are hidden. Playing backward gives both
             * columns 83 px again. The 166 value must match the focus listeners' check on column
             * 2.
             */
            TotalExpansionTransition() {
                super(display, new Timeline(new KeyFrame(Duration.ZERO,
                                new KeyValue(sumActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).minWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).minWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).maxWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).maxWidthProperty(), 83, Interpolator.EASE_BOTH)
                        ), new KeyFrame(Duration.millis(1),
                                new KeyValue(sumActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).minWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).minWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).maxWidthProperty(), 83, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).maxWidthProperty(), 83, Interpolator.EASE_BOTH)
                        ), new KeyFrame(Duration.millis(250),
                                new KeyValue(sumActualPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumActualPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumQuotaPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.visibleProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(sumHeaderPane.managedProperty(), true, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.visibleProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(dayActualPane.managedProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.visibleProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(dayQuotaPane.managedProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.visibleProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(headerPane.managedProperty(), false, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).minWidthProperty(), 0, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).minWidthProperty(), 166, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(1).maxWidthProperty(), 0, Interpolator.EASE_BOTH),
                                new KeyValue(grid.getColumnConstraints().get(2).maxWidthProperty(), 166, Interpolator.EASE_BOTH)
                        )));
                // Same 0.4 s running time and zero delay as the today transition.
                setCycleDuration(Duration.seconds(0.4));
                setDelay(Duration.seconds(0));
            }
        }
    }
}
