/*
 * Creates MaterialFX list views with the bounce effect and smooth scrolling at factor 0.5. The
 * plain list is limited to single selection, while the check list keeps its default selection
 * mode.
 */
package com.selnenia.goodmanagement.controls.utils;

import io.github.palexdev.materialfx.controls.MFXCheckListView;
import io.github.palexdev.materialfx.controls.MFXListView;

/**
 * Разделяет общую часть настроек для списков с возможность одиничного и множественного выбора
 */
public class MFXListViewBuilder {
    public static <T> MFXListView<T> buildDefaultListView() {
        MFXListView<T> result = new MFXListView<>();
        result.getSelectionModel().setAllowsMultipleSelection(false);
        result.features().enableBounceEffect();
        result.features().enableSmoothScrolling(0.5);
        return result;
    }

    public static <T> MFXCheckListView<T> buildDefaultCheckListView() {
        MFXCheckListView<T> result = new MFXCheckListView<>();
        result.features().enableBounceEffect();
        result.features().enableSmoothScrolling(0.5);
        return result;
    }
}
