package com.selnenia.goodmanagement.controls.skins;

import com.selnenia.goodmanagement.controls.BoundTextArea;
import com.selnenia.goodmanagement.controls.GMTextArea;

import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/**
 * Skin of {@link GMTextArea}: the text is edited in a {@link BoundTextArea}, and the floating
 * caption sits on the top border (BORDER), inside the top edge (INLINE) or above the area (ABOVE).
 * DISABLED hides the caption.
 */
public class GMTextAreaSkin extends SkinBase<GMTextArea> {
    private final BoundTextArea boundArea;
    private final Label floatingText;

    public GMTextAreaSkin(GMTextArea textArea) {
        super(textArea);

        boundArea = new BoundTextArea(textArea);
        boundArea.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

        floatingText = new Label();
        floatingText.getStyleClass().add("floating-text");
        floatingText.textProperty().bind(textArea.floatingTextProperty());
        // Clicks on the caption fall through to the text area underneath.
        floatingText.setMouseTransparent(true);
        // The white backdrop cuts the border line behind the caption in BORDER mode.
        floatingText.setBackground(new Background(new BackgroundFill(Color.WHITE, CornerRadii.EMPTY, Insets.EMPTY)));
        floatingText.setPadding(new Insets(0, 4, 0, 4));
        // Hidden when DISABLED or when the caption is null or empty, so no blank white padded
        // strip shows.
        floatingText.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> textArea.getFloatMode() != FloatMode.DISABLED
                        && textArea.getFloatingText() != null && !textArea.getFloatingText().isEmpty(),
                textArea.floatModeProperty(), textArea.floatingTextProperty()));
        // Only the vertical offset differs by mode: -8 pulls the caption onto the top border and
        // -22 lifts it above the area. INLINE gets 2, inside the edge, as does DISABLED, where the
        // caption is hidden.
        floatingText.translateYProperty().bind(Bindings.createDoubleBinding(() -> switch (textArea.getFloatMode()) {
            case BORDER -> -8.0;
            case ABOVE -> -22.0;
            default -> 2.0;
        }, textArea.floatModeProperty()));

        StackPane container = new StackPane(boundArea, floatingText);
        StackPane.setAlignment(floatingText, Pos.TOP_LEFT);
        // Keeps the caption 8 pixels in from the left edge in every mode.
        StackPane.setMargin(floatingText, new Insets(0, 0, 0, 8));
        // INLINE keeps the caption inside the area, so the text starts below it.
        boundArea.paddingProperty().bind(Bindings.createObjectBinding(
                () -> textArea.getFloatMode() == FloatMode.INLINE && floatingText.isVisible()
                        ? new Insets(16, 0, 0, 0) : Insets.EMPTY,
                textArea.floatModeProperty(), floatingText.visibleProperty()));

        getChildren().add(container);
    }

    @Override
    public void dispose() {
        // This skin creates boundArea, so it disposes of it before its own dispose.
        boundArea.dispose();
        super.dispose();
    }
}
