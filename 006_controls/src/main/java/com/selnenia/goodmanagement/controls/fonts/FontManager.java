/*
 * loadFonts registers every icon font with jiconfont's IconFontFX, then loads the text fonts into
 * JavaFX. It should run before any MaterialIcon is displayed. The family names registered here
 * must match the names MaterialIcon passes to DefaultIconCode.
 */
package com.selnenia.goodmanagement.controls.fonts;

import java.io.InputStream;

import javafx.scene.text.Font;

import jiconfont.IconFont;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconFontFX;

public class FontManager {

    public static void loadFonts() {
        loadIconFonts();
        loadTextFonts();
    }

    private static void loadIconFonts() {
        IconFontFX.register(GoogleMaterialDesignIcons.getIconFont());
        IconFontFX.register(FontAwesome.getIconFont());

        registerFont("Material Icons", "MaterialIcons-Regular.ttf");
        registerFont("Material Icons Outlined", "MaterialIconsOutlined-Regular.otf");
        registerFont("Material Icons Round", "MaterialIconsRound-Regular.otf");
        registerFont("Material Icons Sharp", "MaterialIconsSharp-Regular.otf");
    }

    /**
     * This wraps a family name and a resource path in an anonymous IconFont. The stream opens only
     * when IconFontFX asks for it. A path without a leading slash resolves relative to
     * FontManager's package, and a missing file gives a null stream.
     */
    private static void registerFont(String name, String path) {
        IconFontFX.register(new IconFont() {
            @Override
            public String getFontFamily() {
                return name;
            }

            @Override
            public InputStream getFontInputStream() {
                return FontManager.class.getResourceAsStream(path);
            }
        });
    }

    private static void loadTextFonts() {
        // Size 16 affects only the returned Font, which is discarded. The family becomes usable at
        // any size. Font.loadFont returns null if loading fails.
        Font.loadFont(FontManager.class.getResourceAsStream("Poppins-Medium.ttf"), 16);
        Font.loadFont(FontManager.class.getResourceAsStream("Poppins-Regular.ttf"), 16);
        Font.loadFont(FontManager.class.getResourceAsStream("OpenSans-VariableFont.ttf"), 16);
    }
}
