package com.selnenia.goodmanagement.controls.utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

/**
 * Color palettes for terminals, organizations and avatars, and the conversions between a color,
 * its hex text and its name.
 */
public class ColorUtility {

    /**
     * Terminal and organization colors with their names. The last one is the green the mappers give
     * a terminal without a color, so a combo that selects the last item starts on that default.
     */
    private static final Map<String, String> TERMINAL_COLORS = new LinkedHashMap<>();

    static {
        // Keys are lower-case #rrggbb as toHexString writes them, since the converter looks colors
        // up by that text; a key written another way would never match.
        TERMINAL_COLORS.put("#f44336", "Красный");
        TERMINAL_COLORS.put("#e91e63", "Розовый");
        TERMINAL_COLORS.put("#9c27b0", "Фиолетовый");
        TERMINAL_COLORS.put("#673ab7", "Тёмно-фиолетовый");
        TERMINAL_COLORS.put("#3f51b5", "Индиго");
        TERMINAL_COLORS.put("#2196f3", "Синий");
        TERMINAL_COLORS.put("#03a9f4", "Голубой");
        TERMINAL_COLORS.put("#00bcd4", "Бирюзовый");
        TERMINAL_COLORS.put("#009688", "Сине-зелёный");
        TERMINAL_COLORS.put("#8bc34a", "Светло-зелёный");
        TERMINAL_COLORS.put("#cddc39", "Лаймовый");
        TERMINAL_COLORS.put("#ffc107", "Янтарный");
        TERMINAL_COLORS.put("#ff9800", "Оранжевый");
        TERMINAL_COLORS.put("#ff5722", "Тёмно-оранжевый");
        TERMINAL_COLORS.put("#795548", "Коричневый");
        TERMINAL_COLORS.put("#9e9e9e", "Серый");
        TERMINAL_COLORS.put("#607d8b", "Сине-серый");
        TERMINAL_COLORS.put("#4caf52", "Зелёный");
    }

    private static final String[] AVATAR_COLORS = {
            "#e57373", "#f06292", "#ba68c8", "#9575cd", "#7986cb", "#64b5f6", "#4fc3f7", "#4dd0e1",
            "#4db6ac", "#81c784", "#aed581", "#ffb74d", "#ff8a65", "#a1887f", "#90a4ae"
    };

    private ColorUtility() {
    }

    /**
     * A new list on every call, so callers may change it freely.
     */
    public static ObservableList<Color> generateColors() {
        ObservableList<Color> result = FXCollections.observableArrayList();
        for (String hex : TERMINAL_COLORS.keySet()) {
            result.add(Color.web(hex));
        }
        return result;
    }

    public static ObservableList<Color> getAvatarColors() {
        ObservableList<Color> result = FXCollections.observableArrayList();
        for (String hex : AVATAR_COLORS) {
            result.add(Color.web(hex));
        }
        return result;
    }

    /**
     * Opacity is dropped: #RRGGBB in lower case, e.g. Color.RED gives "#ff0000".
     */
    public static String toHexString(Color color) {
        if (color == null) {
            return null;
        }
        // Each channel is scaled to 0..255 and rounded, e.g. a red of 0.5 gives 127.5, which
        // rounds to 128 and prints as "80". Locale.US keeps the digits plain whatever the default
        // locale.
        return String.format(Locale.US, "#%02x%02x%02x",
                Math.round(color.getRed() * 255),
                Math.round(color.getGreen() * 255),
                Math.round(color.getBlue() * 255));
    }

    /**
     * Shows a palette color by its name and any other color by its hex text; reads either back.
     */
    public static StringConverter<Color> getTerminalColorsConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(Color color) {
                // An empty selection shows as empty text, not as "null".
                if (color == null) {
                    return "";
                }
                String hex = toHexString(color);
                // A color outside the palette shows its hex text, which fromString reads back.
                return TERMINAL_COLORS.getOrDefault(hex, hex);
            }

            @Override
            public Color fromString(String text) {
                // Blank text gives no color, so clearing the field clears the value.
                if (text == null || text.isBlank()) {
                    return null;
                }
                // Palette names win over anything else: they are matched after trimming and
                // ignoring case.
                for (Map.Entry<String, String> entry : TERMINAL_COLORS.entrySet()) {
                    if (entry.getValue().equalsIgnoreCase(text.trim())) {
                        return Color.web(entry.getKey());
                    }
                }
                // Anything else goes to Color.web, which takes hex and CSS color names and throws
                // IllegalArgumentException on other text.
                return Color.web(text.trim());
            }
        };
    }
}
