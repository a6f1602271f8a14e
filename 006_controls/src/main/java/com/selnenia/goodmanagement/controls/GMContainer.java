/*
 * Defines a container control that holds a title, a flag for showing a header, and two Region
 * slots, one for content and one for actions. GMContainerSkin renders it, and the stylesheet is
 * loaded per instance and returned as the user-agent stylesheet.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.controls.skins.GMContainerSkin;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.layout.Region;

public class GMContainer extends Control {
    private final String STYLE_CLASS = "gm-container";
    private final String STYLESHEET = ResourceManager.load("css/GMContainer.css");

    private final StringProperty title = new SimpleStringProperty();
    /**
     * The header is enabled by default; nothing else in this class reads the flag.
     */
    private final BooleanProperty headerEnabled = new SimpleBooleanProperty(true);

    private final ObjectProperty<Region> content = new SimpleObjectProperty<>();
    private final ObjectProperty<Region> actions = new SimpleObjectProperty<>();

    /**
     * Every constructor delegates to the three-argument one. Omitted arguments become an empty
     * title and null regions.
     */
    public GMContainer() {
        this("", null, null);
    }

    public GMContainer(String title) {
        this(title, null, null);
    }

    public GMContainer(String title, Region content) {
        this(title, content, null);
    }

    /**
     * The properties are set before initialize, which only assigns the style class.
     */
    public GMContainer(String title, Region content, Region actions) {
        setTitle(title);
        setContent(content);
        setActions(actions);
        initialize();
    }

    protected void initialize() {
        // setAll replaces the style classes rather than adding to them, so the stylesheet's
        // gm-container selectors are the ones that apply.
        getStyleClass().setAll(STYLE_CLASS);
    }

    public String getTitle() {
        return title.get();
    }

    public StringProperty titleProperty() {
        return title;
    }

    public void setTitle(String title) {
        this.title.set(title);
    }

    public boolean isHeaderEnabled() {
        return headerEnabled.get();
    }

    public BooleanProperty headerEnabledProperty() {
        return headerEnabled;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        headerEnabledProperty().set(headerEnabled);
    }

    public Region getContent() {
        return content.get();
    }

    public ObjectProperty<Region> contentProperty() {
        return content;
    }

    public void setContent(Region content) {
        this.content.set(content);
    }

    public Region getActions() {
        return actions.get();
    }

    public ObjectProperty<Region> actionsProperty() {
        return actions;
    }

    public void setActions(Region actions) {
        this.actions.set(actions);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new GMContainerSkin(this);
    }

    @Override
    public String getUserAgentStylesheet() {
        return STYLESHEET;
    }
}
