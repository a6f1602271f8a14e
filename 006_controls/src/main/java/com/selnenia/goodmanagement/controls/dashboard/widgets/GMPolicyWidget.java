package com.selnenia.goodmanagement.controls.dashboard.widgets;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;
import com.selnenia.goodmanagement.controls.skins.dashboard.widgets.GMPolicyWidgetSkin;

import javafx.scene.control.Skin;

/**
 * Виджет политики.
 * Создан для визуального отображения важных документов.
 *
 * @see GMWidget
 * @see GMDashboard
 * @see Skin
 */
public class GMPolicyWidget extends GMWidget {

    //region Fields

    /** Стиль для оформления составных элементов виджета. */
    private final String STYLE_CLASS = "gm-policy-widget";

    //endregion

    //region Constructors

    public GMPolicyWidget(GMDashboard dashboard) {
        // The base constructor's initialize() call already sets both style classes, as STYLE_CLASS
        // is a compile-time constant; the call below resets and sets them again.
        super(dashboard);

        setName("policy");
        setLocation(new WidgetLocation(0, 0, 0.15, 0.3));
        initialize();
    }

    // endregion

    //region Overridden methods

    @Override
    protected void initialize() {
        super.initialize();
        //Назначаем установленный стиль для элемента: gm-policy-widget

        getStyleClass().add(STYLE_CLASS);
    }

    //endregion

    //region Public methods

    public void updateRead(int documentId) {
        // Looks up by id in the working folder; a missing id leaves everything unchanged.
        DirectiveViewModel document = getDashboard().getWorkingFolder()
                .getDirectives()
                .stream()
                .filter(x -> x.getId() == documentId)
                .findFirst()
                .orElse(null);

        // The counter only grows on an unread-to-read change, so a repeated call for the same
        // document does not count twice.
        if(document != null && !document.isRead()) {
            document.setRead(true);
            int count = getDashboard().getWorkingFolder().getReadDirectiveCounter() + 1;
            int max = getDashboard().getWorkingFolder().getTotalDirectiveCounter();
            // Capped at the total, e.g. with 5 of 5 already read the counter stays 5 instead of 6.
            getDashboard().getWorkingFolder().setReadDirectiveCounter(Math.min(count, max));
        }
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new GMPolicyWidgetSkin(this);
    }

    //endregion
}
