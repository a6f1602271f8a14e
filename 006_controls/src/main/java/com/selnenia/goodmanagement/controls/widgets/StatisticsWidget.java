/*
 * Wraps a statistic carousel whose items are bound to the widget's statistics list, and turns the
 * carousel's open requests into one of two widget events.
 */
package com.selnenia.goodmanagement.controls.widgets;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.events.StatisticsWidgetStatisticOpenedEvent;
import com.selnenia.goodmanagement.controls.events.StatisticsWidgetStatisticWeekOpenedEvent;
import com.selnenia.goodmanagement.controls.statistics.StatisticCarousel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.StackPane;

public class StatisticsWidget extends StackPane {
    /** Statistics */
    private final ObjectProperty<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<StatisticViewModel>> statisticsProperty() {
        return statistics;
    }

    public ObservableList<StatisticViewModel> getStatistics() {
        // Returns the bound list itself, so changes made through it show in the carousel.
        return statistics.get();
    }

    public void setStatistics(ObservableList<StatisticViewModel> statistics) {
        statisticsProperty().setValue(statistics);
    }

    /** Statistic carousel */
    private StatisticCarousel carousel;

    public StatisticsWidget() {
        initialize();
    }

    private void initialize() {
        carousel = new StatisticCarousel();
        // Bound, so replacing the list through setStatistics also replaces the carousel's items.
        carousel.itemsProperty().bind(statistics);
        carousel.setOnOpenStatistics(e -> {
            // A chart open request becomes StatisticsWidgetStatisticOpenedEvent, and any other
            // request becomes StatisticsWidgetStatisticWeekOpenedEvent. Both carry the same
            // statistic and are fired from this widget so parents can handle them.
            if (e.isOpenChart()) {
                fireEvent(new StatisticsWidgetStatisticOpenedEvent(e.getStatistic()));
            } else {
                fireEvent(new StatisticsWidgetStatisticWeekOpenedEvent(e.getStatistic()));
            }
        });
        getChildren().add(carousel);
    }
}
