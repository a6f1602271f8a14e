/*
 * Builds the container's layout as a vertical box with a header row above a body pane. The header
 * shows the bound title followed by the optional actions node, and the body holds the optional
 * content node. Header visibility follows the control's headerEnabled property. Listeners keep the
 * actions and content nodes in place when the control swaps them later.
 */
package com.selnenia.goodmanagement.controls.skins;

import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;

import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * This class is responsible of the skeleton structure and working of a container control.
 * <p>
 * The changes produced in this class are:
 * <p>
 * children remapped into header and body, to automatically assign styleclasses, visibility, and updating of actions
 */
public class GMContainerSkin extends SkinBase<GMContainer> {
    private HBox header;
    private StackPane body;

    public GMContainerSkin(GMContainer container) {
        super(container);
        final VBox main = new VBox();
        ShadowManager.pop(main);

        createHeader(container);
        createBody(container);
        // Header and body must exist before being added here, which is why both create methods run
        // first.
        main.getChildren().addAll(header, body);
        getChildren().add(main);

        // Actions and content set before the skin existed are added here, since the listeners
        // below only react to later changes.
        if (container.getActions() != null) {
            header.getChildren().add(container.getActions());
        }
        if (container.getContent() != null) {
            body.getChildren().add(container.getContent());
        }
        addListeners();
    }

    private void createHeader(GMContainer container) {
        this.header = new HBox();
        // Binding managed as well as visible makes a hidden header take no space in the layout.
        header.visibleProperty().bind(container.headerEnabledProperty());
        header.managedProperty().bind(container.headerEnabledProperty());
        header.getStyleClass().add("header");

        Label title = new Label();
        title.getStyleClass().add("title");
        title.textProperty().bind(container.titleProperty());
        // A growing title takes the free width, pushing the actions appended after it to the right
        // end.
        HBox.setHgrow(title, Priority.ALWAYS);

        header.getChildren().addAll(title);
    }

    private void createBody(GMContainer container) {
        this.body = new StackPane();
        body.getStyleClass().add("body");
        // The body takes all vertical space left below the header.
        VBox.setVgrow(body, Priority.ALWAYS);
    }

    private void addListeners() {
        GMContainer container = getSkinnable();
        // Each replacement removes the old node before adding the new one, so the pane holds at
        // most one node from this property; null on either side is skipped.
        container.contentProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue != null) body.getChildren().remove(oldValue);
            if (newValue != null) body.getChildren().add(newValue);
        });

        container.actionsProperty().addListener((observable, oldValue, newValue) -> {
            if (oldValue != null) header.getChildren().remove(oldValue);
            if (newValue != null) header.getChildren().add(newValue);
        });
    }
}
