/*
 * Builds the look of a dashboard statistics widget: a titled container with a statistics carousel
 * as its content and a close button as its action. The carousel's items are bound to the
 * dashboard's statistics list. The carousel's open requests are re-fired from the widget as one of
 * two widget events. Mouse presses, drags, moves and releases on the container go to the widget's
 * own mouse handlers, and a press also asks the dashboard to show its popup.
 */
package com.selnenia.goodmanagement.controls.skins.dashboard.widgets;

import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMStatisticsWidget;
import com.selnenia.goodmanagement.controls.events.StatisticCarouselOpenStatisticEvent;
import com.selnenia.goodmanagement.controls.events.StatisticsWidgetStatisticOpenedEvent;
import com.selnenia.goodmanagement.controls.events.StatisticsWidgetStatisticWeekOpenedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.statistics.StatisticCarousel;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;

import javafx.geometry.Pos;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

public class GMStatisticsWidgetSkin extends SkinBase<GMStatisticsWidget> {
  public GMStatisticsWidgetSkin(GMStatisticsWidget widget) {
    super(widget);

    StatisticCarousel carousel = new StatisticCarousel();
    // Bound rather than copied, so the carousel follows later changes to the dashboard's
    // statistics; while bound, setting the carousel's items directly throws.
    carousel.itemsProperty().bind(widget.getDashboard().statisticsProperty());
    carousel.setOnOpenStatistics(e -> openStatistic((StatisticCarouselOpenStatisticEvent) e));

    MFXButton close = IconButtonBuilder.Builder().withContainerStyle(IconCode.CLOSE).build();
    // Closing removes the widget from the dashboard's item list; this skin keeps no other record
    // of it.
    close.setOnAction(e ->  getSkinnable().getDashboard().getItems().remove(getSkinnable()));
    HBox actions = new HBox(close);
    actions.setAlignment(Pos.CENTER);

    GMContainer container = new GMContainer();
    container.setTitle("СТАТИСТИКИ");
    container.setContent(carousel);
    container.setActions(actions);
    // The widget's handlers are read once, here, so a mouse handler set on the widget after the
    // skin is built is not forwarded.
    container.addEventHandler(MouseEvent.MOUSE_PRESSED, widget.getOnMousePressed());
    container.addEventHandler(MouseEvent.MOUSE_DRAGGED, widget.getOnMouseDragged());
    container.addEventHandler(MouseEvent.MOUSE_MOVED, widget.getOnMouseMoved());
    container.addEventHandler(MouseEvent.MOUSE_RELEASED, widget.getOnMouseReleased());
    // Registered after the forwarded press handler, so on a press the widget's own handler is
    // added first and the dashboard popup request second.
    container.addEventHandler(MouseEvent.MOUSE_PRESSED, e ->  getSkinnable().getDashboard().showPopup(e));

    getChildren().add(container);
  }

  protected void openStatistic(StatisticCarouselOpenStatisticEvent e) {
    GMStatisticsWidget widget = getSkinnable();

    // A chart request becomes a StatisticsWidgetStatisticOpenedEvent; any other request becomes
    // the week variant, both carrying the same statistic.
    if (e.isOpenChart()) {
      widget.fireEvent(new StatisticsWidgetStatisticOpenedEvent(e.getStatistic()));
    } else {
      widget.fireEvent(new StatisticsWidgetStatisticWeekOpenedEvent(e.getStatistic()));
    }
  }
}
