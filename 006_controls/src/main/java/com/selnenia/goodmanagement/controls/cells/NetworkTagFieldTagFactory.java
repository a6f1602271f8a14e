/*
 * Renders one selected network as a compact tag inside a TagsField, showing the network name
 * followed by a close button. The tag's width is bound to the field's width. The constructor
 * builds the layout before calling render, which replaces every child of the tag with that layout.
 * The name text is a binding on dataProperty, so assigning other data updates the label in place.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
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
import javafx.scene.layout.Region;

/**
 * Фабрика для создания ячеек, отображающих наименование Сети для поля элементов-тегов {@link TagsField}
 */
public class NetworkTagFieldTagFactory extends TagsFieldTag<NetworkViewModel> {
    /**
     * Контейнер для наименования сети
     */
    private HBox content;

    /**
     * Инициализирует экземпляр фабрики для создания ячеек, отображающих наименование сети для поля
     * элементов-тегов {@link TagsField}
     *
     * @param tagsField поле с элементами-тегами, для которого создается ячейка.
     * @param data      отображаемая сеть
     */
    public NetworkTagFieldTagFactory(TagsField<NetworkViewModel> tagsField, NetworkViewModel data) {
        super(tagsField, data);

        setPrefHeight(28);
        setMaxHeight(Region.USE_PREF_SIZE);

        setAlignment(Pos.CENTER_LEFT);
        // Keeps the tag 40 pixels narrower than the field, so a 300-pixel field gives a 260-pixel
        // tag; both bindings follow later resizes.
        maxWidthProperty().bind(tagsField.widthProperty().subtract(40));
        prefWidthProperty().bind(tagsField.widthProperty().subtract(40));

        // Removes the "tags-field-tag" style class if it is present, so stylesheet rules for that
        // class don't apply to this tag.
        getStyleClass().remove("tags-field-tag");

        buildControls();
        render(data);
    }

    /**
     * Компоновка компонентов ячейки.
     */
    private void buildControls() {
        content = new HBox(0);
        content.setOnMouseClicked(event -> {
            // Only the primary button moves focus to the tag; right and middle clicks are ignored.
            if (event.getButton() != MouseButton.PRIMARY)
                return;

            requestFocus();
        });
        content.setPadding(new Insets(0, 1, 0, 1));
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        // наименование сети
        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        HBox.setMargin(name, new Insets(0, 5, 0, 0));
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            NetworkViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        MFXButton closeButton = IconButtonBuilder.Builder()
                .withIcon(IconCode.CLOSE)
                .withColor(Theme.BORDER())
                .build();
        // Clears the whole selection of the field's selection model, not only the item shown by
        // this tag.
        closeButton.setOnAction(event -> tagsField.getSelectionModel().clearSelection());

        content.getChildren().addAll(name, closeButton);
    }

    /**
     * Отображает данные о сети.
     *
     * @param data данные о сети для отображения.
     */
    @Override
    protected void render(NetworkViewModel data) {
        super.render(data);

        // setAll drops everything super.render produced and leaves the layout as the only child,
        // instead of swapping a single index.
        if (content != null)
            getChildren().setAll(content);
    }
}
