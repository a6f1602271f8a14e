package com.selnenia.goodmanagement.controls.dashboard.widgets;

import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;
import com.selnenia.goodmanagement.controls.skins.dashboard.widgets.GMStatisticsWidgetSkin;

import javafx.scene.control.Skin;

/**
 * Виджет статистики.
 * Создан для визуального отображения статистики пользователя.
 *
 * @see GMWidget
 * @see GMDashboard
 * @see Skin
 */
public class GMStatisticsWidget extends GMWidget {

    //region Fields

    /** Стиль для оформления составных элементов виджета. */
    private final String STYLE_CLASS = "gm-statistics-widget";

    //endregion

    //region Constructors

    public GMStatisticsWidget(GMDashboard dashboard) {
        // As in the other widgets, the super constructor already calls initialize(); STYLE_CLASS
        // is a compile-time constant, so it is set then.
        super(dashboard);

        setName("statistics");
        // Takes 30% of the dashboard width and 50% of its height.
        setLocation(new WidgetLocation(0, 0, 0.3, 0.5));
        initialize();
    }

    // endregion

    //region Overridden methods

    @Override
    protected void initialize() {
        super.initialize();
        //Назначаем установленный стиль для элемента: gm-statistics-widget

        getStyleClass().add(STYLE_CLASS);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new GMStatisticsWidgetSkin(this);
    }

    //endregion
}
