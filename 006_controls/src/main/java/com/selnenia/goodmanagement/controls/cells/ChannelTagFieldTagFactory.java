/*
 * Renders one selected channel as a compact tag inside a TagsField: a 24-pixel avatar, the channel
 * name and a close button laid out in a single row. The constructor sizes the tag, builds the row
 * once and then calls render, which makes that row the tag's only child. The avatar header and the
 * name label are bound to the data property, so they follow whatever channel the tag holds. The
 * close button hands removal back to the field's selection model.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ChannelTagFieldTagFactory extends TagsFieldTag<ChannelViewModel> {
    private HBox content;
    /**
     * Kept so the close button can reach the field's selection model.
     */
    protected TagsField<ChannelViewModel> tagsField;

    /* *************************************************************************
     *                                                                         *
     * Constructors                                                            *
     *                                                                         *
     **************************************************************************/
    public ChannelTagFieldTagFactory(TagsField<ChannelViewModel> tagsField, ChannelViewModel data) {
        super(tagsField, data);
        this.tagsField = tagsField;
        // The tag has a fixed height of 28 pixels, and the max height is tied to the preferred
        // height so the tag never stretches vertically in the field.
        setPrefHeight(28);
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);
        // buildControls must run before render, because render only installs content once it
        // exists.
        buildControls();
        render(data);
    }

    private void buildControls()
    {
        content = new HBox(0);
        content.setOnMouseClicked((e) -> {
                // Only a primary-button click moves focus to the tag; other buttons return without
                // doing anything.
                if(e.getButton() != MouseButton.PRIMARY) return;
        
                this.requestFocus();
        });

        content.setPadding(new Insets(0, 1, 0, 1));
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(24, 24);
        avatar.setMaxSize(24, 24);
        avatar.headerProperty().bind(Bindings.createStringBinding(() -> {
            ChannelViewModel data = getData();
            
            if(data != null) return data.getName();

            return "";
        }, dataProperty()));

        HBox.setMargin(avatar, new Insets(0, 8, 0, 0));

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);      

        HBox.setHgrow(name, Priority.ALWAYS);
        HBox.setMargin(name, new Insets(0, 5, 0, 0));
        name.textProperty().bind(Bindings.createStringBinding(() -> {
                ChannelViewModel data = getData();
                
                if(data != null) return data.getName();

                return "";
        }, dataProperty()));

        MaterialIcon deleteIcon = new MaterialIcon(IconCode.CLOSE);
        deleteIcon.setIconSize(18);
        // The close icon takes its colour from the label's text fill, so any styling that
        // recolours the name recolours the icon as well.
        deleteIcon.fillProperty().bind(name.textFillProperty());

        Button delete = new Button();
        delete.setMinSize(24,24);
        delete.setMaxSize(24,24);
        delete.setGraphic(deleteIcon);
        delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        delete.setOnAction((e) -> {
                // The tag is removed by deselecting its channel in the field's selection model,
                // not by changing the children here.
                tagsField.getSelectionModel().deselectItem(getData());
        });

        content.getChildren().addAll(avatar, name, delete);            
    }

    @Override
    protected void render(ChannelViewModel data)
    {
        super.render(data);
        // content is null until buildControls has run, so a render call before that leaves the
        // children untouched; after that, setAll makes the row the sole child.
        if(content != null)
            getChildren().setAll(content);
    }
}
