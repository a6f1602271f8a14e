/*
 * Wraps an assistant page in a GMContainer whose body is an inner StackPane, and keeps that body
 * showing whatever node the content property holds. The constructor stores the owning assistant,
 * adds the style class, builds the container and body, then registers the content listener. The
 * listener must come after the body exists because it writes into it. The assistant is handed out
 * through a read-only property type.
 */
package com.selnenia.goodmanagement.controls.assistant;

import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.GMContainer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class GMAssistantContent extends StackPane {

    private final String STYLE_CLASS = "page";

    private GMContainer container;
    private StackPane body;

    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();

    private final ObjectProperty<Node> content = new SimpleObjectProperty<>();

    /**
     * Creates a component that represents the content area of an assistant.
     * @param assistant a parent
     */
    public GMAssistantContent(GMAssistant assistant) {
        this.assistant.setValue(assistant);

        initialize();
        // Must run before addListeners, since the listener reads the body field that this call
        // creates.
        createContainer();

        addListeners();

        // The container is the only direct child of this pane; page content always goes into its
        // body, never here.
        getChildren().add(container);

    }

    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
    }

    private void createContainer() {
        container = new GMContainer();
        container.setTitle("");
        body = new StackPane();
        body.getStyleClass().add("body");
        container.setContent(body);
    }

    private void addListeners() {
        // Only later changes are mirrored; the body stays empty until content is first set.
        // Setting content to null clears the body.
        contentProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                body.getChildren().clear();
            } else {
                // setAll replaces any earlier node, so the body holds at most one child at a time.
                body.getChildren().setAll(newValue);
            }
        });
    }

    public GMAssistant getAssistant() {
        return assistant.get();
    }

    public ReadOnlyProperty<GMAssistant> assistantProperty() {
        return assistant;
    }

    public Node getContent() {
        return content.get();
    }

    public ObjectProperty<Node> contentProperty() {
        return content;
    }

    public void setContent(Node content) {
        contentProperty().set(content);
    }
}
