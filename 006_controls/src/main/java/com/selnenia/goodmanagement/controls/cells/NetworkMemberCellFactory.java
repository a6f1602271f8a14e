package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchema;
import com.selnenia.goodmanagement.controls.tooltips.ListItemTooltip;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Фабрика для создания ячеек, отображающих информацию об
 * участнике структуры холдинга
 */
public class NetworkMemberCellFactory extends MFXListCell<HoldingSchema.NetworkMember> {
    /**
     * Контейнер для данных об участнике структуры холдинга
     */
    private VBox content;

    /**
     * Поле для отображения наименования организации участника
     */
    private Label name;

    /**
     * Поле для отображения названия терминального помещения участника,
     * если терминальное помещение не задано, отображается пустая строка
     */
    private Label terminal;

    /**
     * Всплывающая подсказка для данных об участнике структуры холдинга
     */
    private ListItemTooltip<HoldingSchema.NetworkMember> tooltip;

    /**
     * Инициализирует новый экземпляр фабрики для создания ячеек,
     * отображающих информацию об участнике структуры холдинга
     *
     * @param listView список участников структуры холдинга
     * @param data     данные об участнике структуры холдинга
     */
    public NetworkMemberCellFactory(MFXListView<HoldingSchema.NetworkMember> listView, HoldingSchema.NetworkMember data) {
        // The super constructor may invoke render before content and tooltip are built, hence the
        // null checks in render.
        super(listView, data);

        setPrefHeight(60);
        setMaxHeight(Region.USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        buildControls();
        // The tooltip is built after the cell controls because it receives this.name and
        // this.terminal and is installed on this.content.
        buildTooltip();
        render(data);
    }

    /**
     * Инициализирует компоненты содержимого для отображения информации об
     * участнике структуры холдинга
     */
    private void buildControls() {
        content = new VBox();

        // название терминального помещения сети
        MaterialIcon icon = new MaterialIcon(IconCode.PERSON);
        icon.setIconSize(18);
        icon.setFill(Theme.TEXT_MEDIUM());

        terminal = new Label();
        terminal.getStyleClass().add("minor-data-label");
        terminal.setGraphic(icon);
        terminal.setContentDisplay(ContentDisplay.LEFT);
        terminal.setMaxWidth(Double.MAX_VALUE);
        // Shows an empty string when there is no data or the member has no terminal room.
        terminal.textProperty().bind(Bindings.createStringBinding(() -> {
            HoldingSchema.NetworkMember record = getData();

            return record != null && record.terminal() != null ?
                    record.terminal().getName() :
                    "";
        }, dataProperty()));

        // наименование центра
        name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            HoldingSchema.NetworkMember record = getData();

            return record != null && record.organization() != null ?
                    record.organization().getName() :
                    "";
        }, dataProperty()));

        content.getChildren().addAll(name, terminal);
    }

    /**
     * Инициализирует всплывающую подсказку для данных об участнике
     * структуры холдинга
     */
    private void buildTooltip() {
        // The tooltip gets its own copies of the labels, bound to the same data, since a node can
        // sit in only one parent at a time.
        VBox content = new VBox();

        MaterialIcon icon = new MaterialIcon(IconCode.PERSON);
        icon.setIconSize(18);
        icon.setFill(Theme.TEXT_MEDIUM());

        // название терминального помещения сети
        Label terminal = new Label();
        terminal.getStyleClass().add("minor-data-label");
        terminal.setGraphic(icon);
        terminal.setContentDisplay(ContentDisplay.LEFT);
        terminal.setMaxWidth(Double.MAX_VALUE);
        terminal.textProperty().bind(Bindings.createStringBinding(() -> {
            HoldingSchema.NetworkMember record = getData();

            return record != null && record.terminal() != null ?
                    record.terminal().getName() :
                    "";
        }, dataProperty()));

        // наименование центра
        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            HoldingSchema.NetworkMember record = getData();

            return record != null && record.organization() != null ?
                    record.organization().getName() :
                    "";
        }, dataProperty()));

        content.getChildren().addAll(name, terminal);

        // The cell's own name and terminal labels are passed alongside the separate tooltip
        // content.
        tooltip = new ListItemTooltip<>(this, listView, content, this.name, this.terminal);
        com.selnenia.goodmanagement.controls.Tooltip.install(this.content, tooltip);
    }

    @Override
    protected void render(HoldingSchema.NetworkMember data) {
        super.render(data);

        // Any open tooltip is hidden whenever the cell renders new data, so it never shows a
        // previous member.
        if (tooltip != null)
            tooltip.hide(true);

        // Index 1 is the slot this cell fills with its content; content is null while the super
        // constructor runs.
        if (content != null)
            getChildren().set(1, content);
    }
}
