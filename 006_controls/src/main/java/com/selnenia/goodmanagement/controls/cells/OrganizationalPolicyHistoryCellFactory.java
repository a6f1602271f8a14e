/*
 * Draws one row of a directive's history as four columns: version number, title, start date and
 * status. The constructor fixes the row height, builds the columns once and then calls render,
 * which puts the HBox in place of the node MFXListCell.render keeps at child index 1. Each column
 * is a text binding on dataProperty, so reusing the cell for another directive only recomputes the
 * texts.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * Фабрика для создания ячеек, отображающих краткую информацию о версии,
 * заголовке, дате начала действия и статусе распоряжения
 */
public class OrganizationalPolicyHistoryCellFactory extends MFXListCell<DirectiveViewModel> {
    /**
     * Контейнер для отображения данных об распоряжении
     */
    private HBox content;

    /**
     * Инициализирует экземпляр фабрики для создания ячеек,
     * отображающих краткую информацию об распоряжении
     */
    public OrganizationalPolicyHistoryCellFactory(MFXListView<DirectiveViewModel> listView, DirectiveViewModel data) {
        super(listView, data);

        setPrefHeight(60);
        // Caps the row height at its preferred 60 pixels.
        setMaxHeight(Region.USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        buildControls();
        render(data);
    }

    /**
     * Инициализирует компоненты содержимого для отображения информации об распоряжении
     */
    private void buildControls() {
        // Leaves 10 pixels between columns. The number column is fixed at 40 pixels, the date and
        // status columns at 100 each, and the title takes all the remaining width.
        content = new HBox(10);
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        // номер версии распоряжения
        Label number = new Label();
        number.getStyleClass().add("data-label");
        // Equal minimum and maximum widths keep the version column aligned across rows, so version
        // 3 shows as "3" in a 40-pixel slot.
        number.setMinWidth(40);
        number.setMaxWidth(40);
        number.setWrapText(false);
        number.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel data = getData();
            return data != null ? String.valueOf(data.getVersion()) : "";
        }, dataProperty()));

        // заголовок распоряжения
        Label title = new Label();
        title.getStyleClass().add("data-label");
        title.setWrapText(false);
        title.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(title, Priority.ALWAYS);
        title.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel data = getData();
            return data != null ? data.getTitle() : "";
        }, dataProperty()));

        // срок действия с
        Label date = new Label();
        date.setMinWidth(100);
        date.setMaxWidth(100);
        date.getStyleClass().add("data-label");
        date.setWrapText(false);
        date.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel data = getData();
            // Formats the start date as day, month and four-digit year, separated by dots.
            return data != null ? DateTimeConverter.toString(data.getFrom(), "dd.MM.yyyy") : "";
        }, dataProperty()));

        // статус распоряжения
        Label status = new Label();
        status.setMinWidth(100);
        status.setMaxWidth(100);
        status.getStyleClass().add("data-label");
        status.setWrapText(false);
        status.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel data = getData();
            return data != null ? getStatus(data.getStatus()) : "";
        }, dataProperty()));

        content.getChildren().addAll(number, title, date, status);
    }

    /**
     * Отображает данные об распоряжении.
     *
     * @param data данные об распоряжении для отображения
     */
    @Override
    protected void render(DirectiveViewModel data) {
        super.render(data);

        // Skips the swap while content is null, that is, before buildControls has run. Otherwise
        // List.set needs an existing child at index 1.
        if (content != null)
            getChildren().set(1, content);
    }

    // region private
    private String getStatus(DirectiveStatus status) {
        // Maps each of the four statuses to its Russian caption, so Published becomes "Действует"
        // and Cancelled becomes "Отменено". With no default branch, a null status throws
        // NullPointerException.
        return switch (status) {
            case Draft -> "Черновик";
            case Published -> "Действует";
            case Archived -> "Архив";
            case Cancelled -> "Отменено";
        };
    }
    // endregion
}
