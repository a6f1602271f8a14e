/*
 * Builds a dialog that edits an organization's name, parent organization, subject layout and
 * color, without touching the organization passed in until commit is called. The constructor
 * stores the source and the candidate-parent list, and fillOrganization copies the source into a
 * separate target model. Only then are the controls built; each one reads its first value from
 * target and writes changes back to it through a bidirectional binding or a selection listener.
 * Confirm validates the form, runs the caller's action handler and closes the dialog. commit
 * copies the edited fields back into source, and nothing in this class calls it.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.ColorCell;
import com.selnenia.goodmanagement.controls.utils.ColorUtility;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.StringConverter;

public class EditOrganizationDialog extends JFXDialog
{
    //region Private fields

    private final Property<OrganizationViewModel> source = new SimpleObjectProperty<>();
    /**
     * Working copy that every control is tied to; it starts as a fresh model and receives the
     * source's values in fillOrganization, so cancelling leaves source unchanged.
     */
    private final Property<OrganizationViewModel> target = new SimpleObjectProperty<>(new OrganizationViewModel());
    /**
     * Candidate parents shown in the parent combo box; fillOrganization also searches this list
     * for the instance whose id matches the source's parent.
     */
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Handler run by the confirm button after validation passes; while it is null, confirm only
     * validates and closes.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    /**
     * Palette offered by the color combo box; the source color is resolved against this list so
     * that the selected item is one of its own entries.
     */
    private Property<ObservableList<Color>> colors = new SimpleListProperty<>(ColorUtility.generateColors());

    private Label lblHeader;
    private MFXScrollPane paneInfo;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXComboBox<OrganizationViewModel> parent;
    private MFXTextField txtName;

    private Label nameValidationLabel;
    private Label parentValidationLabel;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    //endregion

    //region Public properties

    public Property<OrganizationViewModel> sourceProperty()
    {
        return this.source;
    }

    public OrganizationViewModel getSource()
    {
        return this.source.getValue();
    }

    public Property<OrganizationViewModel> targetProperty()
    {
        return this.target;
    }

    public OrganizationViewModel getTarget()
    {
        return this.target.getValue();
    }

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty()
    {
        return this.organizations;
    }

    public ObservableList<OrganizationViewModel> getOrganizations()
    {
        return this.organizations.getValue();
    }

    public void setOrganizations(ObservableList<OrganizationViewModel> value)
    {
        this.organizationsProperty().setValue(value);
    }

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty()
    {
        return this.action;
    }

    public EventHandler<ActionEvent> getAction()
    {
        return this.action.getValue();
    }

    public void setAction(EventHandler<ActionEvent> value)
    {
        this.actionProperty().setValue(value);
    }

    //endregion

    //region Ctor

    public EditOrganizationDialog(StackPane parent, OrganizationViewModel source, ObservableList<OrganizationViewModel> organizations)
    {
        // Both values must be set before initialize, because fillOrganization reads them and the
        // controls are built from the filled target.
        this.source.setValue(source);
        this.organizations.setValue(organizations);

        this.initialize(parent);
        this.initializeEvents();
    }

    //endregion

    //region Private methods

    /**
     * Инициализация компонентов.
     *
     * @param parent родительский элемент.
     */
    private void initialize(StackPane parent)
    {
        // Runs before buildDialog so that the text field and combo boxes pick up the source values
        // when they read target.
        this.fillOrganization();

        this.setDialogContainer(parent);
        this.setTransitionType(DialogTransition.CENTER);
        this.setContent(this.buildDialog());
    }

    /**
     * Построить диалоговое окно.
     */
    private VBox buildDialog()
    {
        var result = new VBox(20);

        // Equal min and max sizes fix the dialog at 700 by 550; the info pane is given the
        // vertical growth and scrolls any content that does not fit.
        result.setMinSize(700, 550);
        result.setMaxSize(700, 550);
        result.getStyleClass().add("gm-dialog-pane");

        var hbxHeader = new HBox();

        this.lblHeader = new Label("Редактирование организации");
        this.lblHeader.getStyleClass().add("title");

        var freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        hbxHeader.getChildren().addAll(this.lblHeader, freeSpace);

        this.paneInfo = this.createInfoPane();
        VBox.setVgrow(this.paneInfo, Priority.ALWAYS);

        this.btnConfirm = new MFXButton("РЕДАКТИРОВАТЬ");
        this.btnConfirm.getStyleClass().add("action");

        this.btnCancel = new MFXButton("ОТМЕНА");
        this.btnCancel.getStyleClass().add("action");
        // Cancel closes without calling commit, so the edits stay in target and source is
        // unchanged.
        this.btnCancel.setOnAction(e -> this.close());

        var actions = new HBox(this.btnCancel, this.btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(hbxHeader, this.paneInfo, actions);

        return result;
    }

    /**
     * Создать область информации.
     */
    private MFXScrollPane createInfoPane()
    {
        var result = new VBox(30);

        result.getChildren().add(this.createGeneralInfoTab());
        result.getChildren().add(this.createSchemaTab());

        var pane = new MFXScrollPane(result);
        pane.setFitToWidth(true);

        return pane;
    }

    /**
     * Создать вкладку основной информации.
     */
    private VBox createGeneralInfoTab()
    {
        var result = new VBox(20);

        var header = new Label("Основная информация");
        header.getStyleClass().add("title");

        // The helper fixes both min and max width at 320; the next line raises only the maximum,
        // so the field can grow from 320 up to 660.
        this.txtName = this.createTextFieldProperty("Название организации");
        this.txtName.setMaxWidth(660);
        // The bidirectional binding writes each edit straight into target's name, which is the
        // value commit later copies to source.
        this.txtName.textProperty().bindBidirectional(this.target.getValue().nameProperty());
        HBox.setHgrow(this.txtName, Priority.ALWAYS);
        // The not-empty constraint keeps the validator invalid while the name text is empty.
        this.txtName.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(this.txtName.textProperty(), "Укажите название организации"));

        // Only the change to valid is handled: the error label is hidden and the invalid
        // pseudo-class is cleared as soon as the name is fixed, without waiting for another
        // confirm; nothing in this listener shows them.
        this.listenerManager.addChangeListener(this.txtName.getValidator().validProperty(), (observable, oldValue, newValue) ->
        {
            if (newValue)
            {
                this.nameValidationLabel.setVisible(false);
                this.txtName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });

        this.nameValidationLabel = ValidatorUtility.getValidationLabel();

        var nameBox = new HBox(new VBox(this.txtName, this.nameValidationLabel));
        nameBox.setSpacing(20);

        result.getChildren().addAll(header, nameBox);

        return result;
    }

    /**
     * Создать вкладку холдинга: родитель, отображение подчинённых и цвет.
     */
    private VBox createSchemaTab()
    {
        var result = new VBox(20);

        var header = new Label("Холдинг");
        header.getStyleClass().add("title");

        this.parent = new MFXComboBox<>();
        ControlsUtility.makeClickable(this.parent);

        // The items are the list held by the organizations property at build time, not a binding,
        // so a later setOrganizations call does not change what this combo box offers.
        this.parent.setItems(this.organizations.getValue());
        this.parent.setFloatingText("Родительская организация");
        this.parent.setFloatMode(FloatMode.BORDER);
        this.parent.setMaxWidth(660);
        // Preselects the instance that fillOrganization resolved; if no id matched, target's
        // parent is null and nothing is selected.
        this.parent.getSelectionModel().selectItem(this.target.getValue().getParent());
        // Each selection change, including a cleared selection, is written straight into target's
        // parent.
        this.listenerManager.addChangeListener(this.parent.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) -> this.target.getValue().setParent(newValue));
        HBox.setHgrow(this.parent, Priority.ALWAYS);

        // Not-null constraint on the selected parent; validate applies it only when the source
        // already had a parent.
        this.parent.getValidator().constraint(ValidatorUtility.getNotNullValidator(this.parent.selectedItemProperty(), "Укажите родительскую организацию"));
        this.listenerManager.addChangeListener(this.parent.getValidator().validProperty(), (observable, oldValue, newValue) ->
        {
            if (newValue)
            {
                this.parentValidationLabel.setVisible(false);
                this.parent.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });

        this.parentValidationLabel = ValidatorUtility.getValidationLabel();

        var subjectPosition = new MFXComboBox<SubjectsPosition>();
        ControlsUtility.makeClickable(subjectPosition);

        subjectPosition.setItems(FXCollections.observableArrayList(SubjectsPosition.values()));
        subjectPosition.setConverter(new StringConverter<>()
        {
            @Override
            public String toString(SubjectsPosition o)
            {
                // A null selection gets a fixed placeholder text, because switching on a null enum
                // would throw.
                if (o == null)
                    return "Неизвестное состояние";

                return switch (o)
                        {
                            case Horizontal -> "Горизонтально";
                            case Vertical -> "Вертикально";
                        };
            }

            @Override
            public SubjectsPosition fromString(String s)
            {
                // Always returns null, so typed text is never turned back into a SubjectsPosition.
                return null;
            }
        });

        subjectPosition.setFloatingText("Отображение подчинённых");
        subjectPosition.setFloatMode(FloatMode.BORDER);
        subjectPosition.setMaxWidth(660);
        subjectPosition.getSelectionModel().selectItem(this.target.getValue().getSubjectsPosition());
        this.listenerManager.addChangeListener(subjectPosition.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) -> this.target.getValue().setSubjectsPosition(newValue));
        HBox.setHgrow(subjectPosition, Priority.ALWAYS);

        // Circle of radius 8 used as the color combo box's leading icon; its fill follows the
        // chosen color through the binding further down.
        var colorIcon = new Circle(8, 8, 8);

        var color = new MFXComboBox<Color>();
        ControlsUtility.makeClickable(color);

        color.setItems(this.colors.getValue());
        // Each list row is drawn by a ColorCell that is given the combo box itself.
        color.setCellFactory(t -> new ColorCell(color));
        color.setLeadingIcon(colorIcon);
        color.setFloatingText("Цвет");
        color.setConverter(ColorUtility.getTerminalColorsConverter());
        color.setFloatMode(FloatMode.BORDER);
        color.setMaxWidth(660);
        // fillOrganization resolved target's color to an entry of colors, so that same instance is
        // selected here; a source color with no match left it null.
        color.getSelectionModel().selectItem(this.target.getValue().getColor());
        this.listenerManager.addChangeListener(color.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) -> this.target.getValue().setColor(newValue));
        HBox.setHgrow(color, Priority.ALWAYS);

        // Keeps the leading circle filled with whichever color is currently chosen.
        colorIcon.fillProperty().bind(color.valueProperty());

        var parentBox = new HBox(this.parent);
        parentBox.setSpacing(20);

        var stateBox = new HBox(subjectPosition);
        stateBox.setSpacing(20);

        var colorBox = new HBox(color);
        colorBox.setSpacing(20);

        result.getChildren().addAll(header, parentBox, stateBox, colorBox);

        return result;
    }

    /**
     * Создать поле ввода строки.
     *
     * @param prompt подсказка.
     * @return поле ввода строки.
     */
    private MFXTextField createTextFieldProperty(String prompt)
    {
        var result = new MFXTextField();

        result.setFloatingText(prompt);
        result.setFloatMode(FloatMode.BORDER);
        result.setMinWidth(320);
        result.setMaxWidth(320);

        return result;
    }

    /**
     * Заполнить целевую организацию значениями исходной.
     */
    private void fillOrganization()
    {
        var targetOrganization = this.target.getValue();
        var sourceOrganization = this.source.getValue();

        // The id is copied here but commit never writes it back, so this dialog never changes the
        // source's id.
        targetOrganization.setId(sourceOrganization.getId());
        targetOrganization.setName(sourceOrganization.getName());
        targetOrganization.setSubjectsPosition(sourceOrganization.getSubjectsPosition());

        // The parent is looked up by id in organizations instead of being reused as is, so the
        // combo box receives an instance from its own item list; when no id matches, the parent
        // becomes null.
        if (sourceOrganization.getParent() != null)
        {
            var parent = this.organizations.getValue().stream()
                    .filter(x -> x.getId() == sourceOrganization.getParent().getId())
                    .findFirst().orElse(null);

            targetOrganization.setParent(parent);
        }

        // Colors are matched by their ColorUtility.toHexString text rather than by equals, so a
        // source color with the same hex text as a palette entry resolves to that entry even if it
        // is a different Color object; with no match the color becomes null.
        if (sourceOrganization.getColor() != null)
        {
            var color = this.colors.getValue().stream()
                    .filter(x -> ColorUtility.toHexString(x).equals(ColorUtility.toHexString(sourceOrganization.getColor())))
                    .findFirst().orElse(null);

            targetOrganization.setColor(color);
        }
    }

    /**
     * Инициализация событий.
     */
    private void initializeEvents()
    {
        // The binding rebuilds the handler whenever action changes. A failed validation returns
        // early, keeping the dialog open and skipping the action. The action runs before close, so
        // it can still read target or call commit.
        this.btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> e ->
        {
            if (!this.validate())
                return;

            if (this.action.get() != null)
                this.action.get().handle(e);

            this.close();
        }, this.action));
    }

    /**
     * Валидировать значения формы.
     */
    private boolean validate()
    {
        // The name is always checked. Through short-circuiting, the parent is checked only when
        // the source had a parent, so a root organization named "A" passes with no parent
        // selected, while an empty name fails. Both checks run before they are combined, so both
        // error labels can show at once.
        var nameValidated = ValidatorUtility.validateField(this.txtName, this.nameValidationLabel);
        var parentValidated = this.source.getValue().getParent() == null || ValidatorUtility.validateField(this.parent, this.parentValidationLabel);

        return nameValidated && parentValidated;
    }

    //endregion

    /**
     * Сохранить изменения.
     */
    public void commit()
    {
        // Copies name, parent, color and subject position from target to source and leaves the id
        // as it is; the caller decides whether confirmed edits are applied by calling this.
        var sourceOrganization = this.source.getValue();
        var targetOrganization = this.target.getValue();

        sourceOrganization.setName(targetOrganization.getName());
        sourceOrganization.setParent(targetOrganization.getParent());
        sourceOrganization.setColor(targetOrganization.getColor());
        sourceOrganization.setSubjectsPosition(targetOrganization.getSubjectsPosition());
    }
}
