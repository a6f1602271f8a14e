/*
 * Measures a node by laying it out briefly inside a throwaway scene that uses the application
 * stylesheet, then returns its local bounds.
 */
package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.controls.ResourceManager;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;

/**
 * Позволяет узнать на сколько место Node физически занимает на экране.
 */
public class NodeInitializer {
    private static final String STYLESHEET = ResourceManager.getApplicationStylesheet();

    /**
     * applyCss needs a scene to resolve stylesheet rules. The node is removed afterwards. A node
     * that already had a parent is moved out of it and is not put back.
     */
    public static Bounds initialize(final Node n) {
        Group root = new Group();
        Scene scene = new Scene(root);
        scene.getStylesheets().add(STYLESHEET);

        root.getChildren().add(n);
        root.applyCss();
        root.layout();
        Bounds width = n.getBoundsInLocal();
        root.getChildren().remove(n);
        return width;
    }

    /**
     * Same as above, with the extra stylesheet listed after the application one.
     */
    public static Bounds initialize(final Node n, final String cssStylesheetPath) {
        Group root = new Group();
        Scene scene = new Scene(root);
        scene.getStylesheets().addAll(STYLESHEET, cssStylesheetPath);

        root.getChildren().add(n);
        root.applyCss();
        root.layout();
        Bounds width = n.getBoundsInLocal();
        root.getChildren().remove(n);
        return width;
    }
}
