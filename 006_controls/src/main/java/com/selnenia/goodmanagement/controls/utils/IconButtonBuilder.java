/*
 * Builds icon-only MFXButtons through a fluent builder. The with methods record settings, and
 * build creates a fresh button whose graphic is a MaterialIcon. A tooltip is added only when one
 * was given. A bound icon or tooltip takes precedence over a fixed one, whatever the order of the
 * calls.
 */
package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;

import io.github.palexdev.materialfx.controls.MFXButton;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.binding.StringBinding;
import javafx.scene.control.ContentDisplay;
import javafx.scene.paint.Color;

public class IconButtonBuilder {
    /**
     * Defaults used when no with method overrides them: the INFO icon, white, and size 18.
     */
    private IconCode icon = IconCode.INFO;
    private Color color = Color.WHITE;
    private double size = 18.0D;
    private String tooltip;
    private StringBinding tooltipBinding;
    private ObjectBinding<Character> iconBinding;

    private IconButtonBuilder() {
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static IconButtonBuilder Builder() {
        return new IconButtonBuilder();
    }

    public IconButtonBuilder withIcon(IconCode $icon) {
        this.icon = $icon;
        return this;
    }

    public IconButtonBuilder withIcon(ObjectBinding<Character> iconBinding) {
        this.iconBinding = iconBinding;
        return this;
    }

    public IconButtonBuilder withColor(Color $color) {
        this.color = $color;
        return this;
    }

    public IconButtonBuilder withSize(double $size) {
        this.size = $size;
        return this;
    }

    public IconButtonBuilder withTooltip(String $tooltip) {
        this.tooltip = $tooltip;
        return this;
    }

    public IconButtonBuilder withTooltip(StringBinding tooltipBinding) {
        this.tooltipBinding = tooltipBinding;
        return this;
    }

    /**
     * Resets color and size to the defaults and discards any earlier withColor or withSize. Call
     * those methods afterwards to change these values.
     */
    public IconButtonBuilder withContainerStyle(IconCode $icon) {
        this.icon = $icon;
        this.color = Color.WHITE;
        this.size = 18.0D;
        return this;
    }

    /**
     * Performs the same reset. The fixed icon stays recorded, but the binding wins in createIcon.
     */
    public IconButtonBuilder withContainerStyle(ObjectBinding<Character> iconBinding) {
        this.iconBinding = iconBinding;
        this.color = Color.WHITE;
        this.size = 18.0D;
        return this;
    }

    /**
     * Each call creates a new button and icon. The bindings are shared, so several buttons built
     * from one builder all follow the same binding.
     */
    public MFXButton build() {
        MFXButton result = new MFXButton();
        result.setGraphic(createIcon());
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        if (this.tooltip != null || this.tooltipBinding != null)
            result.setTooltip(createTooltip());

        return result;
    }

    private MaterialIcon createIcon() {
        MaterialIcon result = new MaterialIcon();
        result.setIconSize(this.size);
        result.setFill(this.color);
        if (iconBinding != null) {
            result.symbolProperty().bind(iconBinding);
        } else {
            result.setSymbol(this.icon.getSymbol());
        }
        return result;
    }


    private Tooltip createTooltip() {
        Tooltip result = new Tooltip();
        if (tooltipBinding != null) {
            result.textProperty().bind(tooltipBinding);
        } else {
            result.setText(this.tooltip);
        }
        return result;
    }
}
