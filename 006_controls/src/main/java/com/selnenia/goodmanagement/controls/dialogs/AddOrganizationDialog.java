/*
 * Builds a modal JFoenix dialog that walks the user through a six-step wizard to create one
 * organization, together with its leading post (terminal) and that post's user. A single
 * OrganizationViewModel is created up front. Each step builder ties its input controls to that
 * model through bindManager or change listeners, and the confirmation step's labels are bound to
 * the same model properties, so they show whatever was entered. The name and parent steps validate
 * through controls and labels that their builders store in fields, so validation depends on those
 * builders having run first. When the wizard finishes, the optional action handler runs and the
 * dialog closes; the caller then reads the result through getOrganization().
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakBindManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Wizard;
import com.selnenia.goodmanagement.controls.WizardPane;
import com.selnenia.goodmanagement.controls.cells.ColorCell;
import com.selnenia.goodmanagement.controls.utils.ColorUtility;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;
import io.github.palexdev.materialfx.validation.Constraint;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.StringConverter;

public class AddOrganizationDialog extends JFXDialog {

    //region Fields
    private final Property<OrganizationViewModel> organization = new SimpleObjectProperty<>(new OrganizationViewModel());
    /**
     * Every step binds to the instance held at construction time, so setting a new value here
     * afterwards would not move any existing binding or label to it.
     */
    public Property<OrganizationViewModel> organizationProperty() {
        return organization;
    }
    /**
     * Returns the model filled by the wizard; this is the value the action handler is expected to
     * read once the wizard finishes.
     */
    public OrganizationViewModel getOrganization() {
        return organization.getValue();
    }

    /**
     * The parent combo's items are bound to this property, so replacing its value also replaces
     * the list shown in the combo.
     */
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }
    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }
    /**
     * Because of the binding in createParentStep, passing a new list here immediately changes the
     * parent choices offered.
     */
    public void setOrganizations(ObservableList<OrganizationViewModel> value) {
        organizationsProperty().setValue(value);
    }

    /**
     * Called once when the wizard finishes, with a new ActionEvent that carries no source; when it
     * is null, the dialog simply closes.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return action;
    }
    public EventHandler<ActionEvent> getAction() {
        return action.getValue();
    }
    public void setAction(EventHandler<ActionEvent> value) {
        actionProperty().setValue(value);
    }

    /**
     * Palette offered by the colour combo; its items are this property's list itself, not a copy.
     */
    private final Property<ObservableList<Color>> colors = new SimpleListProperty<>(ColorUtility.generateColors());
    /**
     * Used only by the confirmation step to turn the chosen colour into text; the colour combo
     * gets its own converter from the same utility.
     */
    private final StringConverter<Color> colorConverter = ColorUtility.getTerminalColorsConverter();

    //region Controls
    private MFXTextField txtName;
    /**
     * Kept as a field because NameStep.validate reads it; it stays null until createNameStep runs.
     */
    private MFXTextField txtTerminalName;
    /**
     * Kept as a field for ParentStep.validate; it is assigned in createParentStep.
     */
    private MFXComboBox<OrganizationViewModel> cmbParent;
    //endregion

    //region Validation labels
    private Label nameValidationLabel;
    /**
     * Paired with txtTerminalName, both when ValidatorUtility.validateField runs and in the
     * listener that hides the message again.
     */
    private Label terminalNameValidationLabel;
    /**
     * Paired with cmbParent in the same way.
     */
    private Label parentValidationLabel;
    //endregion

    //region Listeners and bindings
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    /**
     * All bindings from controls to the model are registered here, and all listeners on control
     * state go through listenerManager.
     */
    private final WeakBindManager bindManager = new WeakBindManager();
    //endregion
    //endregion

    public AddOrganizationDialog(StackPane parent, ObservableList<OrganizationViewModel> organizations) {
        // The elements are copied into a fresh observable list, so later changes to the caller's
        // list do not show up in the parent combo.
        this.organizations.setValue(FXCollections.observableArrayList(organizations));
        // The terminal, and on the next line its user, must exist before initialize, because
        // createNameStep and createOwnerStep call getTerminal() and getUser() to set up their
        // bindings.
        this.organization.getValue().setTerminal(new TerminalViewModel());
        this.organization.getValue().getTerminal().setUser(new UserViewModel());
        // Building the content creates every step, and with it every binding, during construction.
        initialize(parent);
    }

    private void initialize(StackPane parent) {
        this.setDialogContainer(parent);
        this.setTransitionType(DialogTransition.CENTER);
        // buildDialog is what triggers all the step builders.
        this.setContent(buildDialog());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setFillWidth(true);
        // Setting the same min and max width fixes the dialog at 700 px, which matches the 660 px
        // max width given to the combos in the general step.
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");

        Label lblHeader = new Label("Создание организации");
        lblHeader.getStyleClass().add("title");

        Wizard wzrTerminal = createWizard();
        // Lets the wizard take all vertical space left below the header.
        VBox.setVgrow(wzrTerminal, Priority.ALWAYS);

        result.getChildren().addAll(lblHeader, wzrTerminal);

        return result;
    }

    private Wizard createWizard() {
        Wizard result = new Wizard();
        // Runs only when the wizard reports it has finished; the handler is called before close so
        // it can still read the model while the dialog is open.
        result.setOnWizardFinished(e -> {
            if(this.action.get() != null) {
                this.action.get().handle(new ActionEvent());
            }
            // The dialog closes whether or not a handler was set.
            this.close();
        });

        ObservableList<WizardPane> nodes = FXCollections.observableArrayList();
        // This order is the step order. The builders also run in this sequence, so the fields they
        // assign exist before any validate() call.
        nodes.addAll(createWelcomeStep(),
                     createNameStep(),
                     createParentStep(),
                     createGeneralInformation(),
                     createOwnerStep(),
                     createConfirmationStep());
        result.setSteps(nodes);

        return result;
    }

    private WizardPane createWelcomeStep() {
        // Welcome step holding only explanatory text; its validate() always passes.
        WizardPane result = new WelcomeStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        result.getChildren().add(addText("Добро пожаловать в мастер создания организации. Работа с мастером предполагает " +
                "упрощенный вариант работы, который идеально подходит для первоначального создания " +
                "схемы организации или пользователей, которые не имеют опыта работы с Good Management."));

        return result;
    }

    private WizardPane createNameStep() {
        WizardPane result = new NameStep();
        result.setSpacing(30);
        result.setAlignment(Pos.TOP_LEFT);

        txtName = new MFXTextField();
        txtName.setFloatingText("Название организации");
        txtName.setFloatMode(FloatMode.BORDER);
        // This only clears the error state when the field becomes valid. Showing an error is left
        // to ValidatorUtility.validateField in NameStep.validate. The lambda reads
        // nameValidationLabel when it fires, so it uses the label assigned a few lines below.
        listenerManager.addChangeListener(txtName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if(newValue) {
                nameValidationLabel.setVisible(false);
                txtName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        // The not-empty constraint is what marks the field invalid until a name is typed.
        Constraint nameNotEmptyConstraint = ValidatorUtility.getNotEmptyValidator(txtName.textProperty(), "Укажите название организации");
        txtName.getValidator().constraint(nameNotEmptyConstraint);
        nameValidationLabel = ValidatorUtility.getValidationLabel();

        txtTerminalName = new MFXTextField();
        txtTerminalName.setFloatingText("Название руководящего поста организации");
        txtTerminalName.setFloatMode(FloatMode.BORDER);
        listenerManager.addChangeListener(txtTerminalName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if(newValue) {
                terminalNameValidationLabel.setVisible(false);
                txtTerminalName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        Constraint terminalNameNotEmptyConstraint = ValidatorUtility.getNotEmptyValidator(txtTerminalName.textProperty(), "Укажите название руководящего поста");
        txtTerminalName.getValidator().constraint(terminalNameNotEmptyConstraint);
        terminalNameValidationLabel = ValidatorUtility.getValidationLabel();

        result.getChildren().addAll(new VBox(txtName, nameValidationLabel), new VBox(txtTerminalName, terminalNameValidationLabel));
        result.getChildren().add(addText("Совет. Используйте осмысленные названия постов и не используйте сокращения. " +
                        "Не начинайте название поста со знаков препинания или пробелов."));

        // The terminal name and then the organization name follow these text fields, and the
        // confirmation labels are bound to the same model properties.
        bindManager.bind(this.organization.getValue().getTerminal().nameProperty(), txtTerminalName.textProperty());
        bindManager.bind(this.organization.getValue().nameProperty(), txtName.textProperty());

        return result;
    }

    private WizardPane createParentStep() {
        WizardPane result = new ParentStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        cmbParent = new MFXComboBox<>();
        // A not-null constraint on the selection backs this step, so an empty organizations list
        // leaves the step unable to pass validation.
        ControlsUtility.makeClickable(cmbParent);
        cmbParent.itemsProperty().bind(organizations);
        cmbParent.setFloatingText("Родительская организация");
        cmbParent.setFloatMode(FloatMode.BORDER);
        // Preselects the first organization when there is one, so a non-empty list lets the step
        // pass without any user action.
        cmbParent.getSelectionModel().selectFirst();
        listenerManager.addChangeListener(cmbParent.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if(newValue) {
                parentValidationLabel.setVisible(false);
                cmbParent.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        // Checks selectedItemProperty, while the model's parent is bound to valueProperty on the
        // line near the end of this method.
        Constraint terminalNameNotEmptyConstraint = ValidatorUtility.getNotNullValidator(cmbParent.selectedItemProperty(), "Укажите родительскую организацию");
        cmbParent.getValidator().constraint(terminalNameNotEmptyConstraint);
        parentValidationLabel = ValidatorUtility.getValidationLabel();

        result.getChildren().add(addText("У каждой организации (кроме родительской организации холдинга) в Good Management " +
                        "должна быть организация-руководитель."));
        result.getChildren().add(new VBox(cmbParent, parentValidationLabel));

        // The confirmation label listens to parentProperty, so the chosen organization's name
        // appears there.
        bindManager.bind(this.organization.getValue().parentProperty(), cmbParent.valueProperty());

        return result;
    }

    private WizardPane createGeneralInformation() {
        WizardPane result = new GeneralStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        // A circle centred at (8, 8) with radius 8, giving a 16 px swatch used as the combo's
        // leading icon.
        Circle colorIcon = new Circle(8, 8, 8);

        MFXComboBox<Color> color = new MFXComboBox<>();
        ControlsUtility.makeClickable(color);
        color.setItems(colors.getValue());
        color.setCellFactory(t -> new ColorCell(color));
        color.setLeadingIcon(colorIcon);
        color.setFloatingText("Цвет");
        color.setConverter(ColorUtility.getTerminalColorsConverter());
        color.setFloatMode(FloatMode.BORDER);
        color.setMaxWidth(660);
        // This listener is registered before selectLast below, so the initial selection also
        // reaches the model; in the reverse order the model colour would stay unset until the user
        // picked one.
        listenerManager.addChangeListener(color.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) -> organization.getValue().setColor(newValue));
        color.getSelectionModel().selectLast();
        HBox.setHgrow(color, Priority.ALWAYS);

        // The swatch fill follows the combo's value, so it shows the colour currently selected.
        colorIcon.fillProperty().bind(color.valueProperty());

        MFXComboBox<SubjectsPosition> subjectPosition = new MFXComboBox<>();
        ControlsUtility.makeClickable(subjectPosition);
        subjectPosition.setItems(FXCollections.observableArrayList(SubjectsPosition.values()));
        // Only converts values to display text; fromString returns null, so typed text is never
        // parsed back into a value.
        subjectPosition.setConverter(new StringConverter<>() {
            @Override
            public String toString(SubjectsPosition o) {
                if(o == null) {
                    return "Неизвестное состояние";
                }
                // The switch expression has one case for each of the two constants, and a null
                // value is handled by the check just above it.
                return switch (o) {
                    case Horizontal -> "Горизонтально";
                    case Vertical -> "Вертикально";
                };
            }

            @Override
            public SubjectsPosition fromString(String s) {
                return null;
            }
        });
        subjectPosition.setFloatingText("Отображение подчинённых");
        subjectPosition.setFloatMode(FloatMode.BORDER);
        subjectPosition.setMaxWidth(660);
        // Registered before selectFirst for the same reason as the colour listener. It also
        // guarantees a non-null subjectsPosition, which the confirmation step's switch needs,
        // because switching on null throws NullPointerException.
        listenerManager.addChangeListener(subjectPosition.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) -> organization.getValue().setSubjectsPosition(newValue));
        subjectPosition.getSelectionModel().selectFirst();
        HBox.setHgrow(subjectPosition, Priority.ALWAYS);

        result.getChildren().add(addText("Для простоты работы со схемой холдинга выберите цвет организации."));
        result.getChildren().addAll(color);

        result.getChildren().add(addText("""
                Чтобы настроить корректное отображение схемы холдинга выберите каким образом на схеме будут отображаться дочерние организации"""));
        result.getChildren().add(subjectPosition);

        return result;
    }

    /**
     * Owner fields are local and have no validators, so OwnerStep accepts empty values.
     */
    private WizardPane createOwnerStep() {
        WizardPane result = new OwnerStep();
        result.setSpacing(30);
        result.setAlignment(Pos.TOP_LEFT);

        MFXTextField txtFirstName = new MFXTextField();
        txtFirstName.setFloatingText("Имя");
        txtFirstName.setFloatMode(FloatMode.BORDER);

        MFXTextField txtLastName = new MFXTextField();
        txtLastName.setFloatingText("Фамилия");
        txtLastName.setFloatMode(FloatMode.BORDER);

        MFXTextField txtLogin = new MFXTextField();
        txtLogin.setFloatingText("Логин");
        txtLogin.setFloatMode(FloatMode.BORDER);

        MFXTextField txtPassword = new MFXTextField();
        txtPassword.setFloatingText("Пароль");
        txtPassword.setFloatMode(FloatMode.BORDER);

        result.getChildren().add(addText("При создании организации у неё должен присутствовать сотрудник, который является руководителем организации."));
        result.getChildren().addAll(txtFirstName, txtLastName, txtLogin, txtPassword);

        // The user's first name, last name, login and password follow these four fields for the
        // confirmation step.
        bindManager.bind(this.organization.getValue().getTerminal().getUser().firstNameProperty(), txtFirstName.textProperty());
        bindManager.bind(this.organization.getValue().getTerminal().getUser().lastNameProperty(), txtLastName.textProperty());
        bindManager.bind(this.organization.getValue().getTerminal().getUser().loginProperty(), txtLogin.textProperty());
        bindManager.bind(this.organization.getValue().getTerminal().getUser().passwordProperty(), txtPassword.textProperty());

        return result;
    }

    private WizardPane createConfirmationStep() {
        WizardPane result = new ConfirmationStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        //region Confirmation step elements
        Label name = new Label();
        // Each label recomputes through createStringBinding whenever the model property given as
        // its dependency changes; a name that is still unset is formatted by String.format as
        // "null".
        name.textProperty().bind(Bindings.createStringBinding(() -> String.format("Название: %s", this.organization.getValue().getName()), this.organization.getValue().nameProperty()));

        Label parent = new Label();
        // When no parent is set, only the prefix text is shown; otherwise it shows the parent
        // organization's name.
        parent.textProperty().bind(Bindings.createStringBinding(() -> this.organization.getValue().getParent() == null
                        ? "Руководитель: "
                        : String.format("Родительская организация: %s", this.organization.getValue().getParent().getName()),
                this.organization.getValue().parentProperty()));

        Label color = new Label();
        // An unset colour shows just the prefix; a set colour is turned into text by
        // colorConverter.
        color.textProperty().bind(Bindings.createStringBinding(() -> this.organization.getValue().getColor() == null
                        ? "Цвет: "
                        : String.format("Цвет: %s", colorConverter.toString(this.organization.getValue().getColor())),
                this.organization.getValue().colorProperty()));

        Label subject = new Label();
        subject.textProperty().bind(Bindings.createStringBinding(() -> {
            // This depends on subjectsPosition being non-null, which the selectFirst in
            // createGeneralInformation ensures.
            return switch (this.organization.getValue().getSubjectsPosition()) {
                case Horizontal -> "Отображение подчинённых: Горизонтально";
                case Vertical -> "Отображение подчинённых: Вертикально";
            };
        }, this.organization.getValue().subjectsPositionProperty()));

        VBox data = new VBox(10);
        data.setPadding(new Insets(5, 5, 5, 10));
        data.getChildren().addAll(name, parent, color, subject);

        Label terminalName = new Label();
        // The terminal and user labels below follow the same pattern, each depending on a single
        // property of the nested terminal or user model.
        terminalName.textProperty().bind(Bindings.createStringBinding(() -> String.format("Название: %s", this.organization.getValue().getTerminal().getName()),
                this.organization.getValue().getTerminal().nameProperty()));

        Label firstName = new Label();
        firstName.textProperty().bind(Bindings.createStringBinding(() -> String.format("Имя: %s", this.organization.getValue().getTerminal().getUser().getFirstName()),
                this.organization.getValue().getTerminal().getUser().firstNameProperty()));

        Label lastName = new Label();
        lastName.textProperty().bind(Bindings.createStringBinding(() -> String.format("Фамилия: %s", this.organization.getValue().getTerminal().getUser().getLastName()),
                this.organization.getValue().getTerminal().getUser().lastNameProperty()));

        Label login = new Label();
        login.textProperty().bind(Bindings.createStringBinding(() -> String.format("Логин: %s", this.organization.getValue().getTerminal().getUser().getLogin()),
                this.organization.getValue().getTerminal().getUser().loginProperty()));

        Label password = new Label();
        password.textProperty().bind(Bindings.createStringBinding(() -> String.format("Пароль: %s", this.organization.getValue().getTerminal().getUser().getPassword()),
                this.organization.getValue().getTerminal().getUser().passwordProperty()));

        VBox terminalData = new VBox(10);
        terminalData.setPadding(new Insets(5, 5, 5, 10));
        terminalData.getChildren().addAll(terminalName,
                                          firstName,
                                          lastName,
                                          login,
                                          password);
        //endregion

        result.getChildren().add(addText("Будет создана следующая организация:"));
        result.getChildren().add(data);
        result.getChildren().add(addText("Со следующей руководящим постом:"));
        result.getChildren().add(terminalData);
        result.getChildren().add(addText("Продолжить?"));

        return result;
    }

    /**
     * Despite its name, this only creates a wrapped supporting-text label; the caller adds it to
     * the layout.
     */
    private Label addText(String text) {
        Label result = new Label(text);
        result.setWrapText(true);
        result.getStyleClass().add("supporting-text");
        return result;
    }

    //region Custom wizard panes
    private static class WelcomeStep extends WizardPane {

        /**
         * Nothing to check on the welcome step.
         */
        @Override
        public boolean validate() {
            return true;
        }
    }

    /**
     * Non-static because it reads the dialog's name fields and labels.
     */
    private class NameStep extends WizardPane {
        @Override
        public boolean validate() {
            // Both fields are validated before the && is applied, so both error labels are updated
            // even when the first field already fails.
            boolean nameValidated = ValidatorUtility.validateField(txtName, nameValidationLabel);
            boolean terminalNameValidated = ValidatorUtility.validateField(txtTerminalName, terminalNameValidationLabel);

            return nameValidated && terminalNameValidated;
        }
    }

    /**
     * Non-static so that it can reach cmbParent and parentValidationLabel.
     */
    private class ParentStep extends WizardPane {
        @Override
        public boolean validate() {
            return ValidatorUtility.validateField(cmbParent, parentValidationLabel);
        }
    }

    /**
     * Always passes, since both combos on this step get a preselected value.
     */
    private static class GeneralStep extends WizardPane {
        @Override
        public boolean validate() {
            return true;
        }
    }

    /**
     * Always passes; the owner fields are not checked.
     */
    private static class OwnerStep extends WizardPane {
        @Override
        public boolean validate() {
            return true;
        }
    }

    /**
     * The confirmation step only displays the model and has nothing to validate.
     */
    private static class ConfirmationStep extends WizardPane {

        @Override
        public boolean validate() {
            return true;
        }
    }
    //endregion
}
