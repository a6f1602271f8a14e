package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Фабрика для создания ячеек, отображающих краткую информацию об
 * привязанной к задаче программе
 */
public class ProgramCellFactory extends MFXListCell<ObjectiveViewModel> {
    /**
     * Контейнер для отображения данных о привязанной к задаче программе
     */
    private VBox content;

    /**
     * Инициализирует экземпляр фабрики для создания ячеек,
     * отображающих краткую информацию об привязанной к задаче программе
     */
    public ProgramCellFactory(MFXListView<ObjectiveViewModel> listView, ObjectiveViewModel data) {
        // The super constructor may call render before content exists, hence the null check in
        // render.
        super(listView, data);

        setPrefHeight(60);
        setMaxHeight(Region.USE_PREF_SIZE);

        setAlignment(Pos.CENTER_LEFT);

        buildControls();
        render(data);
    }

    /**
     * Инициализирует компоненты содержимого для отображения информации о
     * привязанной к задаче программе
     */
    private void buildControls() {
        content = new VBox();

        // номер программы
        Label number = new Label();
        number.getStyleClass().add("data-label");
        number.setMaxWidth(Double.MAX_VALUE);
        number.textProperty().bind(Bindings.createStringBinding(() -> {
            ObjectiveViewModel data = getData();
            // For example, number 12 is shown as "Программа №12".
            return data != null ? String.format("Программа №%d", data.getNumber()) : "";
        }, dataProperty()));
        // Drafts and empty cells hide the number; binding managed to visible frees its space so
        // the name moves up.
        number.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            ObjectiveViewModel data = getData();
            return data != null && data.getStatus() != TaskStatus.Draft;
        }, dataProperty()));
        number.managedProperty().bind(number.visibleProperty());

        // наименование программы
        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            ObjectiveViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));


        content.getChildren().addAll(number, name);
    }

    /**
     * Отображает данные о программе.
     *
     * @param data данные о программе для отображения
     */
    @Override
    protected void render(ObjectiveViewModel data) {
        super.render(data);

        // Index 1 is the slot this cell fills with its content; content is null during the super
        // constructor.
        if (content != null)
            getChildren().set(1, content);
    }
}
