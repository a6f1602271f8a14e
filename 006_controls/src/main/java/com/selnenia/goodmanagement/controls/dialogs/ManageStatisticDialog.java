/*
 * A modal form for creating or editing a statistic record, shown inside a given StackPane. Each
 * constructor stores its inputs, builds the controls with initialize, then wires the confirm
 * button with initializeEvents. The order matters because buildDialog reads the creating flag, the
 * terminal list, the preselected terminal and the statistic, and the confirm binding needs the
 * button that buildDialog creates. On confirm the form is validated, copied into the
 * StatisticViewModel, handed to the external action handler, and the dialog closes.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.StatisticType;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldCellFactory;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.TagsFieldUtility;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXCheckbox;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class ManageStatisticDialog extends JFXDialog {
    /**
     * Handler run after a successful confirm. The confirm button's binding depends on this
     * property, so replacing the handler later takes effect on the next click.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return action;
    }
    public EventHandler<ActionEvent> getAction() {
        return action.getValue();
    }
    public void setAction(javafx.event.EventHandler<javafx.event.ActionEvent> value) {
        actionProperty().setValue(value);
    }

    private final Property<StackPane> parent = new SimpleObjectProperty<StackPane>(null);
    /**
     * Starts as an empty list and is replaced by every constructor before the controls are built,
     * so the responsible field shows the caller's list.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Holds a fresh model in create mode. In edit mode it holds the caller's own instance, which
     * commit then changes in place.
     */
    private final Property<StatisticViewModel> statistic = new SimpleObjectProperty<>(new StatisticViewModel());

    private MFXTextField txtName;
    private MFXComboBox<StatisticType> cmbType;
    private MFXComboBox<StatisticStatus> cmbStatus;
    private TagsField<TerminalViewModel> cmbResponsible;
    private MFXCheckbox chkResponsibleCanEditNorm;
    private MFXCheckbox chkReversed;
    private TextArea txtDescription;
    private MFXDatePicker dtpStart;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;

    private Label nameValidationLabel;
    private Label responsibleValidationLabel;

    /**
     * Fixed per constructor. It picks the header and button text, whether the start-date picker is
     * shown, whether fields are prefilled, and whether commit writes the creation date.
     */
    private final boolean creating;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    private TerminalViewModel responsibleTerminal;

    /**
     * Create mode with no responsible preselected, so the user must pick one before validation
     * passes.
     */
    public ManageStatisticDialog(StackPane stackPane, ObservableList<TerminalViewModel> terminals) {
        creating = true;
        parent.setValue(stackPane);
        this.terminals.setValue(terminals);
        initialize();
        initializeEvents();
    }

    /**
     * Create mode that preselects the terminal matching the given one by id. The terminal is
     * stored before initialize because buildDialog reads it.
     */
    public ManageStatisticDialog(StackPane stackPane, ObservableList<TerminalViewModel> terminals, TerminalViewModel terminal) {
        creating = true;
        parent.setValue(stackPane);
        this.terminals.setValue(terminals);
        responsibleTerminal = terminal;
        initialize();
        initializeEvents();
    }

    /**
     * Edit mode. The fields are filled from statisticViewModel, and confirming writes back into
     * that same object.
     */
    public ManageStatisticDialog(StackPane stackPane, StatisticViewModel statisticViewModel, ObservableList<TerminalViewModel> terminals) {
        creating = false;
        parent.setValue(stackPane);
        this.terminals.setValue(terminals);
        statistic.setValue(statisticViewModel);
        initialize();
        initializeEvents();
    }

    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
        // Focus is requested when the dialog opens rather than while it is being built, since
        // focus only takes effect once the node is showing.
        setOnDialogOpened(e -> txtName.requestFocus());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setMinWidth(600);
        result.setMaxWidth(600);
        result.getStyleClass().add("gm-dialog-pane");

        Label lblHeader = new Label(creating ? "Создание статистики" : "Редактирование статистики");
        lblHeader.getStyleClass().add("title");

        txtName = new MFXTextField();
        txtName.setFloatingText("Название");
        txtName.setFloatMode(FloatMode.BORDER);
        txtName.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(txtName.textProperty(), "Укажите название статистики"));
        // Only the change to valid is handled here: the label is hidden and the invalid style
        // removed once the user fixes the name. The label is assigned just below, which is in
        // place before any later change can fire this listener.
        listenerManager.addChangeListener(txtName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                nameValidationLabel.setVisible(false);
                txtName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        nameValidationLabel = ValidatorUtility.getValidationLabel();

        cmbType = new MFXComboBox<>(FXCollections.observableArrayList(StatisticType.values()));
        ControlsUtility.makeClickable(cmbType);
        cmbType.getSelectionModel().selectItem(StatisticType.Cumulative);
        cmbType.setFloatingText("Тип");
        cmbType.setFloatMode(FloatMode.BORDER);
        cmbType.setConverter(new StringConverter<StatisticType>() {
            @Override
            public String toString(StatisticType statisticType) {
                // A null check is needed before the switch, because switching on a null enum
                // throws NullPointerException.
                if (statisticType == null) return "Не выбран";
                return switch (statisticType) {
                    case Cumulative -> "Накопительная";
                    case Averaged -> "Усреднённая";
                    case Custom -> "Пользовательская";
                };
            }

            @Override
            public StatisticType fromString(String s) {
                // Typed text is never turned back into a type. The converter serves only to show
                // the enum values by name.
                return null;
            }
        });

        cmbStatus = new MFXComboBox<>(FXCollections.observableArrayList(StatisticStatus.values()));
        ControlsUtility.makeClickable(cmbStatus);
        cmbStatus.getSelectionModel().selectItem(StatisticStatus.Active);
        cmbStatus.setFloatingText("Статус");
        cmbStatus.setFloatMode(FloatMode.BORDER);
        cmbStatus.setConverter(new StringConverter<StatisticStatus>() {
            @Override
            public String toString(StatisticStatus statisticType) {
                if (statisticType == null) return "Не выбран";
                return switch (statisticType) {
                    case Active -> "Активная";
                    case Archived -> "Архивная";
                };
            }

            @Override
            public StatisticStatus fromString(String s) {
                return null;
            }
        });

        cmbResponsible = new TagsField<>(terminals.getValue());
        cmbResponsible.setMaxWidth(Double.MAX_VALUE);
        cmbResponsible.setFloatingText("Ответственный за статистику");
        cmbResponsible.setFloatMode(FloatMode.BORDER);
        cmbResponsible.setCellFactory(t -> new TerminalTagFieldCellFactory(cmbResponsible, t));
        cmbResponsible.setTagFactory(t -> new TerminalTagFieldTagFactory(cmbResponsible, t));
        // Single selection keeps the selection to at most one terminal, which commit relies on
        // when it takes the first entry.
        cmbResponsible.getSelectionModel().setAllowsMultipleSelection(false);
        cmbResponsible.setSuggestionPredicate(TagsFieldUtility.getDefaultTerminalPredicate());
        cmbResponsible.getValidator().constraint(ValidatorUtility.getNotNullValidator(cmbResponsible.getSelectionModel().selectionProperty(), "Укажите ответственного за статистику"));
        listenerManager.addChangeListener(cmbResponsible.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                responsibleValidationLabel.setVisible(false);
                cmbResponsible.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });

        // Matching is done by id, so a terminal object from another list still selects its
        // counterpart here. If no id matches, nothing is selected and validation later asks for a
        // responsible.
        if (responsibleTerminal != null) {
            cmbResponsible.getItems()
                    .stream()
                    .filter(x -> x.getId() == responsibleTerminal.getId())
                    .findFirst()
                    .ifPresent(terminal -> cmbResponsible.getSelectionModel().selectItem(terminal));
        }
        responsibleValidationLabel = ValidatorUtility.getValidationLabel();

        // The start date can only be chosen when a statistic is created
        dtpStart = new MFXDatePicker();
        dtpStart.setValue(LocalDate.now());
        dtpStart.setFloatingText("Дата начала");
        dtpStart.setFloatMode(FloatMode.BORDER);
        dtpStart.setStyle("-fx-max-width: 180;");
        // Setting managed to false as well as invisible removes the picker from the VBox layout in
        // edit mode, so it leaves no empty gap.
        dtpStart.setVisible(creating);
        dtpStart.setManaged(creating);

        chkReversed = new MFXCheckbox();
        chkReversed.setText("Перевёрнутая");

        chkResponsibleCanEditNorm = new MFXCheckbox();
        chkResponsibleCanEditNorm.setText("Ответственный может устанавливать норму");

        Label descriptionHeader = new Label("Описание статистики");
        descriptionHeader.getStyleClass().add("title");

        txtDescription = new TextArea();
        txtDescription.setPromptText("Описание статистики...");
        txtDescription.setWrapText(true);
        txtDescription.setMinHeight(80);
        txtDescription.setMaxHeight(80);

        // Runs after the defaults above (Cumulative, Active, no description), so in edit mode the
        // stored values overwrite them. As above, the responsible is matched by id against the
        // dialog's terminal list.
        if (!creating) {
            txtName.setText(statistic.getValue().getName());
            cmbType.getSelectionModel().selectItem(statistic.getValue().getType());
            cmbStatus.getSelectionModel().selectItem(statistic.getValue().getStatus());
            cmbResponsible.getItems()
                    .stream()
                    .filter(x -> x.getId() == statistic.getValue().getResponsible().getId())
                    .findFirst()
                    .ifPresent(x -> cmbResponsible.getSelectionModel().selectItem(x));
            chkReversed.setSelected(statistic.getValue().isReversed());
            chkResponsibleCanEditNorm.setSelected(statistic.getValue().isResponsibleCanEditQuota());
            txtDescription.setText(statistic.getValue().getDescription());
        }

        btnConfirm = new MFXButton(creating ? "СОЗДАТЬ" : "ИЗМЕНИТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(e -> close());

        // Cancel closes the dialog without commit, so the statistic model is left untouched.
        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
                lblHeader,
                new VBox(txtName, nameValidationLabel),
                cmbType,
                cmbStatus,
                new VBox(cmbResponsible, responsibleValidationLabel),
                dtpStart,
                chkReversed,
                chkResponsibleCanEditNorm,
                new VBox(descriptionHeader, txtDescription),
                actions);
        return result;
    }

    private void initializeEvents() {
        // Because the binding is built over the action property, the handler is rebuilt whenever
        // action changes. Steps run in order: an invalid form stops before anything is written,
        // and commit runs before the handler, so the handler sees the updated model.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() ->
                        e -> {
                    if (!validate()) return;
                    commit();
                    action.get().handle(e);
                    close();
                },
                action));
    }

    private boolean validate() {
        // Both fields are validated into separate variables before combining. If the two calls
        // were joined with &&, a failed name check would skip the responsible check, and its label
        // would not be updated.
        var nameValidated = ValidatorUtility.validateField(txtName, nameValidationLabel);
        var responsibleValidated = ValidatorUtility.validateField(cmbResponsible, responsibleValidationLabel);

        return nameValidated && responsibleValidated;
    }

    private void commit() {
        statistic.getValue().setName(txtName.getText());
        // The selection is read through MapGetter.getFirstEntry. With multiple selection turned
        // off there is at most one entry, which is the chosen terminal.
        statistic.getValue().setResponsible(MapGetter.getFirstEntry(cmbResponsible.getSelectionModel().getSelection()));
        statistic.getValue().setType(cmbType.getSelectionModel().getSelectedItem());
        statistic.getValue().setStatus(cmbStatus.getSelectionModel().getSelectedItem());
        statistic.getValue().setReversed(chkReversed.isSelected());
        statistic.getValue().setResponsibleCanEditQuota(chkResponsibleCanEditNorm.isSelected());
        statistic.getValue().setDescription(txtDescription.getText());
        // The creation date is written only in create mode. The picker is hidden when editing, so
        // an edited statistic keeps its original date.
        if (creating) {
            statistic.getValue().setCreated(dtpStart.getValue());
        }
    }

    /**
     * Returns the model that commit filled in. In edit mode this is the instance passed to the
     * constructor.
     */
    public StatisticViewModel getStatistic() {
        return statistic.getValue();
    }
}
