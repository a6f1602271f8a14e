/*
 * An IconNode that shows a Material Icons glyph. Whenever style or symbol changes, listeners
 * rebuild the icon code. updateIcon maps the style to a font family, for example Round to
 * "Material Icons Round".
 */
package com.selnenia.goodmanagement.controls.fonts;

import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

import jiconfont.DefaultIconCode;
import jiconfont.javafx.IconNode;

public class MaterialIcon extends IconNode {

    //#region Properties
    private final Property<IconStyle> iconStyle = new SimpleObjectProperty<>(IconStyle.Regular);
    public Property<IconStyle> iconStyleProperty() { return iconStyle; }
    public IconStyle getIconStyle() { return iconStyleProperty().getValue(); }
    public void setIconStyle(IconStyle style) { iconStyleProperty().setValue(style); }

    private final Property<Character> symbol = new SimpleObjectProperty<>();
    public Property<Character> symbolProperty() { return symbol; }
    /**
     * This unboxes the Character. After the no-arg constructor the symbol is null, so a symbol
     * must be set before this is called.
     */
    public char getSymbol() { return symbolProperty().getValue(); }
    public void setSymbol(char symbol) { symbolProperty().setValue(symbol); }
    //#endregion

    //#region Fields
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    //#endregion

    //#region Constructors
    public MaterialIcon() {
        getStyleClass().add("material-icon");

        // No icon code is set here. The first setSymbol fires the symbol listener, which draws the
        // glyph in the current style.
        initialize();
    }

    public MaterialIcon(final IconCode icon) {
        getStyleClass().add("material-icon");

        symbol.setValue(icon.getSymbol());

        // Listeners are added after the symbol is set, so they do not fire for it. The next line
        // therefore sets the code directly, using the Regular family that the default style
        // implies.
        initialize();
        setIconCode(new DefaultIconCode("Material Icons", symbol.getValue()));
    }

    public MaterialIcon(final IconCode icon, final double size) {
        getStyleClass().add("material-icon");

        symbol.setValue(icon.getSymbol());

        setIconSize(size);

        initialize();
        setIconCode(new DefaultIconCode("Material Icons", symbol.getValue()));
    }

    public MaterialIcon(final IconStyle iconStyle, final IconCode icon) {
        getStyleClass().add("material-icon");

        this.iconStyle.setValue(iconStyle);
        this.symbol.setValue(icon.getSymbol());

        initialize();
        // Both values are set before the listeners exist, so no change fires. This explicit call
        // picks the family for the given style.
        updateIcon(this.iconStyle.getValue(), symbol.getValue());
    }
    //#endregion

    //#region Methods
    private void initialize() {
        listenerManager.addChangeListener(iconStyle, (obs, oldValue, newValue) -> {
            // The style must not be null, because a switch on a null enum throws.
            updateIcon(newValue, symbol.getValue());
        });
        listenerManager.addChangeListener(symbol, (obs, oldValue, newValue) -> {
            updateIcon(iconStyle.getValue(), newValue);
        });
    }

    private void updateIcon(IconStyle style, char symbol) {
        switch (style) {
            case Regular:
                setIconCode(new DefaultIconCode("Material Icons", symbol));
                break;

            case Outlined:
                setIconCode(new DefaultIconCode("Material Icons Outlined", symbol));
                break;

            case Round:
                setIconCode(new DefaultIconCode("Material Icons Round", symbol));
                break;

            case Sharp:
                setIconCode(new DefaultIconCode("Material Icons Sharp", symbol));
                break;
        }
    }
    //#endregion
}
