/*
 * Renders a selected statistic as a chip inside a tags field: its name, which stretches to fill
 * the row, followed by a close button. The tag's width follows the tags field minus 40, so a field
 * 300 wide gives the tag a preferred and maximum width of 260. The base constructor renders before
 * the controls exist, so render only swaps in the row after buildControls has run. The constructor
 * then renders a second time.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class StatisticTagFieldTagFactory extends TagsFieldTag<StatisticViewModel>
{
    public StatisticTagFieldTagFactory(TagsField<StatisticViewModel> tags, StatisticViewModel data)
    {
        super(tags, data);
        tagsField = tags;

        setPrefHeight(28.0);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);

        maxWidthProperty().bind(tagsField.widthProperty().subtract(40));
        prefWidthProperty().bind(tagsField.widthProperty().subtract(40));

        // The base constructor has already added this style class, so removing it here drops the
        // base tag styling for this subclass.
        getStyleClass().remove("tags-field-tag");

        buildControls();

        render(data);
    }

    private HBox content;

    protected TagsField<StatisticViewModel> tagsField;

    private void buildControls()
    {
        content = new HBox(0.0);
        // Only a primary click focuses the tag, which lets the base key filter receive Backspace
        // and Delete for it.
        content.setOnMouseClicked(e ->
        {
            if (e.getButton() != MouseButton.PRIMARY)
                return;

            requestFocus();
        });
        content.setPadding(new Insets(0.0, 1.0, 0.0, 1.0));
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        HBox.setMargin(name, new Insets(0.0, 5.0, 0.0, 0.0));
        name.textProperty().bind(Bindings.createStringBinding(() ->
        {
            StatisticViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        MFXButton closeButton = IconButtonBuilder.Builder()
                .withIcon(IconCode.CLOSE)
                .withColor(Theme.BORDER())
                .build();
        // Clears the whole selection of the field, not only this tag's item.
        closeButton.setOnAction(e -> { tagsField.getSelectionModel().clearSelection(); });

        content.getChildren().addAll(name, closeButton);
    }

    @Override
    protected void render(StatisticViewModel data)
    {
        super.render(data);

        if (content != null)
        {
            getChildren().setAll(content);
        }
    }
}
