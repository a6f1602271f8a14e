package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * Ячейка для отображения краткой информации об коллекции распоряжении
 *
 * @see MFXListCell
 */
public class OrgpolicyCollectionCellFactory extends MFXListCell<OrgpolicyCollectionViewModel> {
    /**
     * Контейнер для отображения информации об коллекции распоряжении
     */
    private HBox content;

    /**
     * Поле для отображения наименования коллекции распоряжении
     */
    private Label name;

    // region listeners
    /*
     * Слушатель изменения наименования коллекции распоряжении
     * для динамического обновления поля наименования.
     */
    private final ChangeListener<String> nameChangeListener = new ChangeListener<>() {
        // On a name change the label is rebound to the same data-based binding, which replaces the
        // earlier binding.
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            name.textProperty().bind(Bindings.createStringBinding(() -> {
                OrgpolicyCollectionViewModel data = getData();
                return data != null ? data.getName() : "";
            }, dataProperty()));
        }
    };
    /**
     * The weak wrapper lets view models drop their hold on this cell; the strong field keeps the
     * listener alive as long as the cell lives.
     */
    private final WeakChangeListener<String> weakNameChangeListener = new WeakChangeListener<>(nameChangeListener);

    /**
     * Менеджер базовых слушателей изменений свойств
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    // endregion

    // region ctors
    /**
     * Инициализирует новый экземпляр класса ячейки, отображающей краткую информацию об
     * коллекции распоряжении
     *
     * @param listView Список отображаемых ячеек
     * @param data  данные о коллекции распоряжении
     */
    public OrgpolicyCollectionCellFactory(MFXListView<OrgpolicyCollectionViewModel> listView, OrgpolicyCollectionViewModel data) {
        super(listView, data);

        setPrefHeight(60);
        setMaxHeight(Region.USE_PREF_SIZE);

        setAlignment(Pos.CENTER_LEFT);

        // Listeners are set up first so the initial item's name is watched before anything is
        // rendered.
        initializeListeners(data);
        buildControls();
        render(data);
    }
    // endregion

    // region private
    /**
     * Инициализирует слушатели изменения свойств коллекции распоряжении.
     *
     * @param data данные ячейки.
     */
    private void initializeListeners(OrgpolicyCollectionViewModel data) {
        /*
         * Подключение динамического отклика представления на изменение
         * состояния.
         */
        listenerManager.addChangeListener(dataProperty(), (observable, oldValue, newValue) -> {
            // When the cell is reassigned, the listener moves from the old item to the new one, so
            // only the current item notifies this cell.
            OrgpolicyCollectionViewModel ov = (OrgpolicyCollectionViewModel) oldValue;
            OrgpolicyCollectionViewModel nv = (OrgpolicyCollectionViewModel) newValue;

            // установка слушателя для нового изменяемого поля
            if (ov != null)
                ov.nameProperty().removeListener(weakNameChangeListener);

            if (nv != null)
                nv.nameProperty().addListener(weakNameChangeListener);
        });

        // The data passed to the constructor is watched directly, because the data-property
        // listener only sees later changes.
        if (data != null)
            data.nameProperty().addListener(weakNameChangeListener);
    }

    /**
     * Компоновка компонентов для отображения данных об коллекции распоряжении
     */
    private void buildControls() {
        content = new HBox(10);
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        // наименование коллекции распоряжении
        name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            OrgpolicyCollectionViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        content.getChildren().addAll(name);
    }

    /**
     * Отображает данные об коллекции распоряжении ячейки.
     *
     * @param data данные для отображения
     */
    @Override
    protected void render(OrgpolicyCollectionViewModel data) {
        super.render(data);

        // Index 1 is the slot this cell fills with its content; content is null during the super
        // constructor.
        if (content != null)
            getChildren().set(1, content);
    }
    // endregion
}
