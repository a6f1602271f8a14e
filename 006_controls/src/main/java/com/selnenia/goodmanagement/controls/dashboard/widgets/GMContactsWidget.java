package com.selnenia.goodmanagement.controls.dashboard.widgets;

import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;
import com.selnenia.goodmanagement.controls.skins.dashboard.widgets.GMContactsWidgetSkin;

import javafx.scene.control.Skin;

/**
 * Виджет контактов.
 * Создан для визуального отображения контактов.
 *
 * @see GMWidget
 * @see GMDashboard
 * @see Skin
 */
public class GMContactsWidget extends GMWidget {

    //region Fields

    /** Стиль для оформления составных элементов виджета. */
    private final String STYLE_CLASS = "gm-contacts-widget";

    //endregion

    //region Constructors

    public GMContactsWidget(GMDashboard dashboard) {
        // The base constructor already calls initialize(), which this class overrides, and it runs
        // again below; each run resets the list through the base initialize(), so it holds
        // "gm-widget" and "gm-contacts-widget" once each.
        super(dashboard);

        setName("contacts");
        // Location is in fractions of the dashboard size, here 15% wide and 30% high at the
        // top-left corner.
        setLocation(new WidgetLocation(0, 0, 0.15, 0.3));
        initialize();
    }

    // endregion

    //region Overridden methods

    @Override
    protected void initialize() {
        super.initialize();
        //Назначаем установленный стиль для элемента: gm-contacts-widget

        getStyleClass().add(STYLE_CLASS);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // A new skin is created for every call; nothing here keeps a reference to it.
        return new GMContactsWidgetSkin(this);
    }

    //endregion
}
