/*
 * Builds a 60-pixel list row for one help article: an icon and category caption sit above the
 * article name. The constructor sets the row size, then buildControls creates the layout once,
 * then render is called so that the custom content replaces the node that MFXListCell.render keeps
 * at child index 1. Every label text and the icon symbol are bindings on dataProperty, so when the
 * cell is given another article the row updates without rebuilding any nodes.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Класс ячейки, отображающей краткую информацию об статье (документированном
 * руководстве)
 */
public class HelpArticleCell extends MFXListCell<HelpArticleViewModel> {
    /**
     * Контейнер для отображения информации об статье
     */
    private HBox content;

    /**
     * Инициализирует новый экземпляр класса ячейки,
     * отображающей краткую информацию об статье
     */
    public HelpArticleCell(MFXListView<HelpArticleViewModel> listView, HelpArticleViewModel data) {
        super(listView, data);

        // The preferred height of 60 also becomes the maximum through USE_PREF_SIZE, so the row
        // never grows taller inside the list.
        setPrefHeight(60);
        setMaxHeight(Region.USE_PREF_SIZE);

        setAlignment(Pos.CENTER_LEFT);

        // buildControls must run before render, because render leaves the default content in place
        // while content is still null.
        buildControls();
        render(data);
    }

    /**
     * Инициализирует компоненты ячейки.
     */
    private void buildControls() {
        content = new HBox();
        content.setPadding(new Insets(5, 0, 5, 5));
        content.setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(7);

        VBox description = new VBox();
        description.setFillWidth(true);
        description.setAlignment(Pos.CENTER_LEFT);
        description.setSpacing(3);
        // Lets the description column take all the horizontal space left in the row after the
        // 5-pixel left padding.
        HBox.setHgrow(description, Priority.ALWAYS);

        MaterialIcon icon = new MaterialIcon(IconCode.HELP);
        icon.setIconSize(18);
        icon.setFill(Theme.TEXT_MEDIUM());
        // Recomputed whenever dataProperty changes. With no data the generic help symbol is shown;
        // otherwise the article type picks the symbol, for example Planning gives the task icon
        // and Statistics the graph icon. The switch has no default branch, so getType() must
        // return a non-null constant, or the switch throws NullPointerException.
        icon.symbolProperty().bind(Bindings.createObjectBinding(() -> {
            HelpArticleViewModel document = getData();
            if (document == null) return IconCode.HELP.getSymbol();

            return switch (document.getType()) {
                case Communication -> IconCode.EMAIL.getSymbol();
                case Staff -> IconCode.GROUP.getSymbol();
                case Planning -> IconCode.TASK.getSymbol();
                case Schema -> IconCode.SCHEMA.getSymbol();
                case Policy -> IconCode.POLICY.getSymbol();
                case Statistics -> IconCode.AUTO_GRAPH.getSymbol();
                case General -> IconCode.INFO.getSymbol();
            };
        }, dataProperty()));

        Label type = new Label();
        type.setGraphic(icon);
        type.setContentDisplay(ContentDisplay.LEFT);
        type.getStyleClass().add("minor-data-label");
        type.setWrapText(false);
        type.setMaxWidth(Double.MAX_VALUE);
        // Uses the same type-to-text mapping as the icon to give the category caption beside it;
        // an empty cell reads "Неизвестно".
        type.textProperty().bind(Bindings.createStringBinding(() -> {
            HelpArticleViewModel data = getData();
            if (data == null) return "Неизвестно";

            return switch (data.getType()) {
                case Communication -> "Коммуникация";
                case Staff -> "Персонал";
                case Planning -> "Планирование";
                case Schema -> "Схема";
                case Policy -> "Политика";
                case Statistics -> "Статистики";
                case General -> "Общие";
            };
        }, dataProperty()));

        // название статьи
        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        // Null data yields an empty name instead of a NullPointerException.
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            HelpArticleViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        description.getChildren().addAll(type, name);

        // The icon node is the graphic of the type label above, so only the description is added
        // here; a node can have a single parent.
        content.getChildren().add(description);
    }

    /**
     * Отображает данные об статье.
     *
     * @see MFXListCell
     * @param data данные об статье для отображения
     */
    @Override
    protected void render(HelpArticleViewModel data) {
        super.render(data);

        // content is null only until buildControls has run. Once it is built, it overwrites index
        // 1, which requires super.render to leave at least two children, or List.set throws
        // IndexOutOfBoundsException.
        if (content != null)
            getChildren().set(1, content);
    }
}
