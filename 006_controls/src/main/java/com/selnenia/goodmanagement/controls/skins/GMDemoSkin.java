/*
 * Skin that shows a scroll pane containing a vertical box with a single "DEMO" button.
 */
package com.selnenia.goodmanagement.controls.skins;

import com.selnenia.goodmanagement.controls.GMDemo;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import javafx.scene.control.Button;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.VBox;

public class GMDemoSkin extends SkinBase<GMDemo> {

    public GMDemoSkin(GMDemo demo) {
        super(demo);
        MFXScrollPane container = buildContent();
        getChildren().add(container);
    }

    private MFXScrollPane buildContent() {
        VBox result = new VBox();
        Button button = new Button("DEMO");
        // The id lets stylesheets or lookups find this button as "toggle-demo".
        button.setId("toggle-demo");
        result.getChildren().add(button);

        return new MFXScrollPane(result);
    }
}
