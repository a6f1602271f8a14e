/*
 * Lets the user pick one week from a list of dates and confirm it, inside a JFXDialog shown in the
 * given StackPane. Each date stands for the seven days that end on it. The combo box shows that
 * span and preselects the last date in the list. The confirm button runs the handler set through
 * setAction and then closes the dialog, and that handler reads the choice through getSelectedDate.
 * The constructor must store the container and the dates before building the content, and must
 * build it before wiring events, because initializeEvents uses the button that buildDialog
 * creates.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * Диалог для добавления нового периода для статистики.
 * Создан для добавления новой недели для ротаций статистики пользователя.
 *
 * @see JFXDialog
 */
public class AddStatisticWeekDialog extends JFXDialog {

    //region Fields

    /** Действие происходящее после подтверждения диалога. */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    /** Контейнер для отображения диалога. */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    /** Список дат доступных для добавления. */
    private final Property<List<LocalDate>> dates = new SimpleObjectProperty<>(new ArrayList<LocalDate>());
    /** Кнопка подтверждения создания новой недели статистики. */
    private MFXButton btnConfirm;
    /** Кнопка отмены диалога. */
    private MFXButton btnCancel;
    /** Выпадающий список для отображения доступных дат. */
    private MFXComboBox<LocalDate> cmbDates;

    //endregion

    //region Getter and setter

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return action;
    }

    public EventHandler<ActionEvent> getAction() {
        return this.actionProperty().getValue();
    }

    public void setAction(EventHandler<ActionEvent> value) {
        this.actionProperty().setValue(value);
    }

    //endregion

    //region Constructors

    public AddStatisticWeekDialog(StackPane parent, List<LocalDate> dates) {
        this.parent.setValue(parent);
        this.dates.setValue(dates);

        initialize();
        initializeEvents();
    }

    //endregion

    //region Methods

    /** Инициализация составных элементов диалога. */
    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    /** Построить диалоговое окно. */
    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.getStyleClass().add("gm-dialog-pane");

        Label lblHeader = new Label("Создание недели статистики");
        lblHeader.getStyleClass().add("title");

        Label lblDescription = new Label("Выберите неделю, которую необходимо создать.");
        lblDescription.setWrapText(true);
        lblDescription.getStyleClass().add("supporting-text");
        lblDescription.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(lblDescription, Priority.ALWAYS);

        // The combo box gets its own observable copy of the list, so later changes to the caller's
        // list do not reach it.
        cmbDates = new MFXComboBox<>(FXCollections.observableArrayList(dates.getValue()));
        ControlsUtility.makeClickable(cmbDates);
        cmbDates.setFloatingText("Неделя");
        cmbDates.setFloatMode(FloatMode.BORDER);
        cmbDates.setConverter(new StringConverter<>() {

            @Override
            public String toString(LocalDate localDate) {
                if(localDate == null)
                    return "Не выбрана";

                // A date D is shown as the span from D minus six days through D. For example, a
                // date on the 10th of a month reads from the 4th to the 10th, both in dd.MM.yy
                // form.
                return String.format("с %s по %s",
                        DateTimeConverter.toString(localDate.minusDays(6), "dd.MM.yy"),
                        DateTimeConverter.toString(localDate, "dd.MM.yy"));
            }

            @Override
            public LocalDate fromString(String s) {
                // Text is never parsed back into a date, so only items picked from the list become
                // selections.
                return null;
            }
        });
        // With an empty list nothing is preselected. Otherwise the last element is chosen, which
        // is the latest week when the caller passes dates in ascending order.
        if(dates.getValue().size() > 0)
            cmbDates.getSelectionModel().selectItem(dates.getValue().get(dates.getValue().size() - 1));

        btnConfirm = new MFXButton("СОЗДАТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(e -> close());

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, lblDescription, cmbDates, actions);

        return result;
    }

    /** Инициализация событий. */
    private void initializeEvents() {
        // The binding rebuilds the button's handler whenever action changes, so a later setAction
        // still takes effect. Because onAction is bound, setting it directly on the button would
        // throw. An action must be set before the user confirms, since the handler calls it
        // without a null check.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> event -> {
            action.get().handle(event);

            close();
        }, action));
    }

    //endregion

    //region Public methods

    /** Получить итоговое значение недели.*/
    public LocalDate getSelectedDate() {
        // Returns whatever the combo box holds when called. Inside the action handler this is the
        // confirmed week, because the handler runs before close().
        return cmbDates.getSelectionModel().getSelectedItem();
    }

    //endregion
}
