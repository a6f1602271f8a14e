/*
 * Builds a modal wizard dialog that creates or edits a distribution code. A code has a name, a
 * rule choosing organizations and a rule choosing posts, where posts are the children of each
 * organization. Each constructor sets the container and the organization list and fixes a source
 * code, then derives a separate target copy before any UI is built, because every wizard step
 * reads from and binds to that target. The steps create their controls and bind target properties
 * to the control values, so the target follows the user's edits while the source is only read.
 * Later steps use controls made by earlier ones, so the steps must be built in wizard order.
 * Finishing the wizard only fires the action handler, and the caller reads the result through
 * getTarget().
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.OrganizationRuleType;
import com.selnenia.goodmanagement.api.enums.TerminalRuleType;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionRulesViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrganizationRuleViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.TerminalRuleViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakBindManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Wizard;
import com.selnenia.goodmanagement.controls.WizardPane;
import com.selnenia.goodmanagement.controls.cells.TerminalCellFactory;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXCheckListView;
import io.github.palexdev.materialfx.controls.MFXCheckbox;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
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
import javafx.util.StringConverter;

/**
 * The dialog's content is a five-step Wizard. source is the code as given, and target is the
 * working copy that the steps edit.
 */
public class ManageCodeDialog extends JFXDialog {

    /**
     * Handler invoked when the wizard finishes; while it is null, finishing calls nothing here.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action =
            new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ActionEvent>> actionProperty(){
        return action;
    }
    public EventHandler<ActionEvent> getAction(){
        return action.getValue();
    }
    public void setAction(EventHandler<ActionEvent> value){
        actionProperty().setValue(value);
    }

    /**
     * Code passed in, or a freshly built default. Its id selects the wording: id 0 gives the
     * creation texts, any other id gives the editing texts and the save button label.
     */
    private final Property<DistributionCodeViewModel> source = new SimpleObjectProperty();
    public Property<DistributionCodeViewModel> sourceProperty(){
        return source;
    }
    public DistributionCodeViewModel getSource(){
        return source.getValue();
    }

    /**
     * Working copy built by initializeCodeFromSource. Every bind call in this class targets
     * properties of this object, so the source is never written by the steps.
     */
    private final Property<DistributionCodeViewModel> target = new SimpleObjectProperty();
    public Property<DistributionCodeViewModel> targetProperty(){
        return target;
    }
    public DistributionCodeViewModel getTarget(){
        return target.getValue();
    }

    /**
     * Organizations whose getChildren() supply the posts offered in the terminal step; the
     * organization list view shows a view of this list sorted by sub-unit name.
     */
    private final Property<ObservableList<TerminalViewModel>> organizations =
            new SimpleObjectProperty(FXCollections.observableArrayList());
    public Property<ObservableList<TerminalViewModel>> organizationsProperty(){
        return organizations;
    }
    public ObservableList<TerminalViewModel> getOrganizations(){
        return organizations.getValue();
    }

    /**
     * Container handed to setDialogContainer in initialize.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    // UI
    private MFXTextField txtName;
    private MFXTextField txtIncludes;
    private MFXTextField txtExcludes;
    private MFXComboBox<OrganizationRuleType> cmbOrganizationRule;
    private MFXComboBox<TerminalRuleType> cmbTerminalRule;
    private MFXCheckListView<TerminalViewModel> lstOrganizations;
    private MFXCheckListView<TerminalViewModel> lstTerminals;

    // Validation
    private Label nameValidationLabel;
    private Label includesValidationLabel;

    // Controls
    private MFXCheckbox chkAddParent;
    private MFXCheckbox chkAddChildren;

    private final WeakListenerManager listenerManager = new WeakListenerManager();
    private final WeakBindManager bindManager = new WeakBindManager();

    /**
     * Create mode: a default code with both rules set to All becomes the source, and the wizard
     * still edits only a copy of it.
     */
    public ManageCodeDialog(StackPane parent, ObservableList<TerminalViewModel> organizations) {
        this.parent.setValue(parent);
        this.organizations.setValue(organizations);

        var source = initializeCode();
        this.source.setValue(source);

        // The target must be set before initialize(), because building the steps calls getTarget()
        // and binds to its properties.
        this.target.setValue(initializeCodeFromSource(source));

        initialize();
        initializeEvents();
    }

    /**
     * Edit mode: source and its rules, including the organization and terminal rule objects, must
     * be non-null, since initializeCodeFromSource dereferences them without checks.
     */
    public ManageCodeDialog(StackPane parent, DistributionCodeViewModel source,
                            ObservableList<TerminalViewModel> organizations) {
        this.parent.setValue(parent);
        this.organizations.setValue(organizations);

        this.source.setValue(source);
        this.target.setValue(initializeCodeFromSource(source));

        initialize();
        initializeEvents();
    }

    private void initialize() {
        // The dialog is shown inside the StackPane passed to the constructor.
        this.setDialogContainer(parent.getValue());
        this.setTransitionType(JFXDialog.DialogTransition.CENTER);

        this.setContent(buildDialog());
    }

    private VBox buildDialog() {
        var result = new VBox(20);
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");

        // Header wording is chosen by id: 0 gives the creation header, anything else the editing
        // header.
        var lblHeader = new Label(getSource().getId() == 0
                ? "Создание кода распространения"
                : "Редактирование кода распространения");
        lblHeader.getStyleClass().add("title");

        var wzrTerminal = createWizard();
        // In edit mode the wizard's finishing button gets a save label; in create mode the
        // wizard's own default label is kept.
        if (getSource().getId() != 0)
            wzrTerminal.setEndName("СОХРАНИТЬ");

        VBox.setVgrow(wzrTerminal, Priority.ALWAYS);

        result.getChildren().addAll(
                lblHeader,
                wzrTerminal
        );

        return result;
    }

    private Wizard createWizard() {
        var result = new Wizard();

        // The handler receives a new ActionEvent with no source or target set, so it must reach
        // the edited code through this dialog, for example with getTarget().
        result.setOnWizardFinished(e -> {
            if (action.get() != null)
                action.get().handle(new ActionEvent());
        });

        // Order matters: createOrganizationStep assigns cmbOrganizationRule and lstOrganizations,
        // which createTerminalStep binds to. createConfirmationStep reads those, lstTerminals,
        // txtIncludes and txtExcludes, so moving a step earlier would make it read null fields.
        var nodes = FXCollections.<WizardPane>observableArrayList();
        nodes.addAll(
                createWelcomeStep(),
                createNameStep(),
                createOrganizationStep(),
                createTerminalStep(),
                createConfirmationStep()
        );

        result.setSteps(nodes);

        return result;
    }

    private WizardPane createWelcomeStep() {
        var result = new WelcomeStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        // The two texts differ only in naming the wizard as creation or editing; the explanation
        // that follows is the same.
        if (getSource().getId() == 0)
            result.getChildren().add(addText("Добро пожаловать в мастер создания кода распространения документа! " +
                    "Коды распространения используются для того, чтобы указать посты, " +
                    "которым документ с этим кодом будет рассылаться для изучения."));
        else
            result.getChildren().add(addText("Добро пожаловать в мастер редактирования кода распространения документа! " +
                "Коды распространения используются для того, чтобы указать посты, " +
                "которым документ с этим кодом будет рассылаться для изучения."));

        return result;
    }

    private WizardPane createNameStep() {
        var result = new NameStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        txtName = new MFXTextField();
        txtName.setMaxWidth(500);
        txtName.setFloatingText("Название кода распространения");
        txtName.setFloatMode(FloatMode.BORDER);
        // This listener reacts only to the validator turning valid: it hides the error label and
        // clears the invalid pseudo-class. It never shows the label or sets the pseudo-class
        // itself.
        listenerManager.addChangeListener(
                txtName.getValidator().validProperty(),
                (observable, oldValue, newValue) -> {
                    if (newValue) {
                        nameValidationLabel.setVisible(false);
                        txtName.pseudoClassStateChanged(
                                ValidatorUtility.getInvalidPseudoClass(),
                                false);
                    }
                }
        );

        // The not-empty constraint on the name text is what NameStep.validate checks before the
        // wizard leaves this step.
        var nameNotEmptyConstraint = ValidatorUtility.getNotEmptyValidator(
                txtName.textProperty(),
                "Укажите название кода распространения");
        txtName.getValidator().constraint(nameNotEmptyConstraint);

        nameValidationLabel = ValidatorUtility.getValidationLabel();

        result.getChildren().add(
                addText("Первый шаг для создания кода распространения - это указание его названия. " +
                        "Название используется во всех разделах Good Management.")
        );

        result.getChildren().addAll(
                new VBox(txtName, nameValidationLabel)
        );

        result.getChildren().add(
                addText("Совет. Старайтесь делать названия относительно короткими и имеющими смысл," +
                        " чтобы при создании политики сотрудникам было проще определить какой из кодов" +
                        " распространения им использовать.")
        );

        // The field is filled from the model before the bind call. When the binding then carries
        // the field's text into the model, the existing name is kept rather than replaced by an
        // empty field.
        txtName.setText(getTarget().getName());

        bindManager.bind(
                getTarget().nameProperty(),
                txtName.textProperty()
        );

        return result;
    }

    private WizardPane createOrganizationStep() {
        var result = new OrganizationStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        result.getChildren().add(
                addText("Правило выбора организаций для кода распространения влияет на то, посты " +
                        "каких организаций могут быть выбраны для участия в рассылке директив.")
        );

        // Offers every OrganizationRuleType constant; the converter below renders each one for
        // display.
        cmbOrganizationRule = new MFXComboBox(
                FXCollections.observableArrayList(OrganizationRuleType.values()));
        cmbOrganizationRule.setFloatingText("Правило выбора организации");
        cmbOrganizationRule.setFloatMode(FloatMode.BORDER);
        // toString maps null to a placeholder and each constant to its label. fromString returns
        // null for any text, so the converter works one way only.
        cmbOrganizationRule.setConverter(new StringConverter<OrganizationRuleType>() {
            @Override
            public String toString(OrganizationRuleType object) {
                if (object == null)
                    return "Не выбрано";
                return switch (object) {
                    case All -> "Все";
                    case Selected -> "Отдельные";
                };
            }

            @Override
            public OrganizationRuleType fromString(String s) {
                return null;
            }
        });
        // Preselect the model's current type before binding, for the same reason as the name
        // field: the bind then carries this selection rather than an empty one.
        cmbOrganizationRule.getSelectionModel().selectItem(getTarget().getRules().getOrganizations().getType());
        ControlsUtility.makeClickable(cmbOrganizationRule);

        bindManager.bind(
                getTarget().getRules().getOrganizations().typeProperty(),
                cmbOrganizationRule.selectedItemProperty());
        result.getChildren().add(cmbOrganizationRule);

        lstOrganizations = MFXListViewBuilder.buildDefaultCheckListView();
        lstOrganizations.setCellFactory(t -> new TerminalCellFactory(lstOrganizations, t));
        // Items are recomputed whenever organizationsProperty receives a new list, and are shown
        // sorted by getSubUnitName.
        lstOrganizations.itemsProperty().bind(
                Bindings.createObjectBinding(() ->
                        getOrganizations()
                                .sorted(Comparator.comparing(TerminalViewModel::getSubUnitName)),
                        organizationsProperty()));
        lstOrganizations.getSelectionModel().setAllowsMultipleSelection(true);
        // The list is visible only for the Selected rule. Binding managed to visible makes the
        // hidden list take no layout space.
        lstOrganizations.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> cmbOrganizationRule.getSelectedItem() == OrganizationRuleType.Selected,
                cmbOrganizationRule.selectedItemProperty()));
        lstOrganizations.managedProperty().bind(lstOrganizations.visibleProperty());

        // Restores a saved selection by matching item ids against the stored target ids. Ids with
        // no matching organization select nothing, and they drop out once targets is bound below
        // to the ids actually selected.
        if (getTarget().getRules().getOrganizations().getTargets().size() > 0) {
            var targets = lstOrganizations.getItems().stream().filter(
                    x -> getTarget().getRules().getOrganizations().getTargets().contains(x.getId())
            ).collect(Collectors.toList());

            for (var target : targets)
                lstOrganizations.getSelectionModel().selectItem(target);
        }

        // Targets become the ids of the checked organizations and are recomputed on each selection
        // change. Switching the rule back to All does not clear them, so the model can hold
        // targets under the All type.
        bindManager.bind(
                getTarget().getRules().getOrganizations().targetsProperty(),
                Bindings.createObjectBinding(() ->
                                lstOrganizations.getSelectionModel().getSelectedValues()
                                        .stream().map(TerminalViewModel::getId).collect(Collectors.toList()),
                        lstOrganizations.getSelectionModel().selectionProperty()));

        VBox.setVgrow(lstOrganizations, Priority.ALWAYS);
        result.getChildren().add(lstOrganizations);

        return result;
    }

    private WizardPane createTerminalStep() {
        var result = new TerminalStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        // Help text for the post rule, including that separate filter terms are comma-separated.
        result.getChildren().add(
                addText("Правило выбора организаций для кода распространения влияет на то, посты " +
                        "каких организаций могут быть выбраны для участия в рассылке директив. " +
                        "Для указания отдельных запросов разделяйте их запятой (например, \"специалист, продавец, отдела продаж\").")
        );

        // Offers every TerminalRuleType constant, with three display labels in the converter
        // below.
        cmbTerminalRule = new MFXComboBox(
                FXCollections.observableArrayList(TerminalRuleType.values()));
        cmbTerminalRule.setFloatingText("Правило выбора поста");
        cmbTerminalRule.setFloatMode(FloatMode.BORDER);
        cmbTerminalRule.setConverter(new StringConverter<TerminalRuleType>() {
            @Override
            public String toString(TerminalRuleType object) {
                if (object == null)
                    return "Не выбрано";
                return switch (object) {
                    case All -> "Все";
                    case Filtered -> "По фильтру";
                    case Selected -> "Отдельные";
                };
            }

            @Override
            public TerminalRuleType fromString(String s) {
                return null;
            }
        });
        // Preselect the saved type before binding, so the binding starts from the model's value.
        cmbTerminalRule.getSelectionModel().selectItem(getTarget().getRules().getTerminals().getType());
        ControlsUtility.makeClickable(cmbTerminalRule);

        bindManager.bind(
                getTarget().getRules().getTerminals().typeProperty(),
                cmbTerminalRule.selectedItemProperty());
        result.getChildren().add(cmbTerminalRule);

        // Both checkboxes take their state from the model before being bound back to it.
        chkAddParent = new MFXCheckbox("Добавить руководителя");
        chkAddParent.setSelected(getTarget().getRules().getTerminals().isIncludeAncestor());
        chkAddChildren = new MFXCheckbox("Добавить подчинённых");
        chkAddChildren.setSelected(getTarget().getRules().getTerminals().isIncludeDescendants());

        bindManager.bind(
                getTarget().getRules().getTerminals().includeAncestorProperty(),
                chkAddParent.selectedProperty());
        bindManager.bind(
                getTarget().getRules().getTerminals().includeDescendantsProperty(),
                chkAddChildren.selectedProperty());

        var checks = new HBox(
                10,
                chkAddParent,
                chkAddChildren);
        result.getChildren().add(checks);

        txtIncludes = new MFXTextField();
        txtIncludes.setMaxWidth(500);
        txtIncludes.setFloatingText("Название поста содержит");
        txtIncludes.setFloatMode(FloatMode.BORDER);
        // Same valid-only listener as for the name field, here for the includes filter field and
        // its label.
        listenerManager.addChangeListener(
                txtIncludes.getValidator().validProperty(),
                (observable, oldValue, newValue) -> {
                    if (newValue) {
                        includesValidationLabel.setVisible(false);
                        txtIncludes.pseudoClassStateChanged(
                                ValidatorUtility.getInvalidPseudoClass(),
                                false);
                    }
                }
        );

        // Requires at least one word in the includes field. TerminalStep.validate does not consult
        // this validator, so it does not stop the wizard.
        var nameNotEmptyConstraint = ValidatorUtility.getNotEmptyValidator(
                txtIncludes.textProperty(),
                "Укажите хотя бы одно слово для фильтра");
        txtIncludes.getValidator().constraint(nameNotEmptyConstraint);

        includesValidationLabel = ValidatorUtility.getValidationLabel();

        // Stored terms are joined with a bare comma, so ["a", " b"] shows as "a, b".
        if (getTarget().getRules().getTerminals().getIncludes() != null &&
                getTarget().getRules().getTerminals().getIncludes().size() > 0) {
            txtIncludes.setText(String.join(",", getTarget().getRules().getTerminals().getIncludes()));
        }

        // Blank text stores an empty list; otherwise the text is split on commas without trimming.
        // For example "a, b" becomes ["a", " b"], and the join above turns that list back into the
        // same text.
        bindManager.bind(
                getTarget().getRules().getTerminals().includesProperty(),
                Bindings.createObjectBinding(() ->
                        txtIncludes.getText().isBlank() ?
                                FXCollections.<String>observableArrayList() :
                                Arrays.asList(txtIncludes.getText().split(",")),
                        txtIncludes.textProperty()));

        txtExcludes = new MFXTextField();
        txtExcludes.setMaxWidth(500);
        txtExcludes.setFloatingText("Название поста не содержит");
        txtExcludes.setFloatMode(FloatMode.BORDER);
        // Same round trip as the includes field, but without a validator, so empty excludes are
        // allowed.
        if (getTarget().getRules().getTerminals().getExcludes() != null &&
                getTarget().getRules().getTerminals().getExcludes().size() > 0) {
            txtExcludes.setText(String.join(",", getTarget().getRules().getTerminals().getExcludes()));
        }
        bindManager.bind(
                getTarget().getRules().getTerminals().excludesProperty(),
                Bindings.createObjectBinding(() ->
                                txtExcludes.getText().isBlank() ?
                                        FXCollections.<String>observableArrayList() :
                                        Arrays.asList(txtExcludes.getText().split(",")),
                        txtExcludes.textProperty()));

        // Preview of posts matching the filter. It is recomputed only when either filter text
        // changes, not when the organization rule or selection changes.
        var display = MFXListViewBuilder.<TerminalViewModel>buildDefaultListView();
        display.itemsProperty().bind(
                Bindings.createObjectBinding(
                        this::filterTerminals,
                        txtIncludes.textProperty(),
                        txtExcludes.textProperty()));
        display.setMaxHeight(100);

        // The whole filter group is visible and laid out only for the Filtered rule.
        var filter = new VBox(10,
                new VBox(
                        txtIncludes,
                        includesValidationLabel),
                txtExcludes,
                new VBox(
                        new Label("Подходящие посты"),
                        display)
        );
        filter.setPadding(new Insets(10, 0, 0, 0));
        filter.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Filtered,
                cmbTerminalRule.selectedItemProperty()));
        filter.managedProperty().bind(filter.visibleProperty());

        result.getChildren().add(filter);

        lstTerminals = MFXListViewBuilder.buildDefaultCheckListView();
        lstTerminals.setCellFactory(t -> new TerminalCellFactory(lstTerminals, t));
        // Each time the organization selection or the organization rule changes, the recomputation
        // clears the post selection before rebuilding the items. Posts picked earlier are dropped
        // and must be picked again.
        lstTerminals.itemsProperty().bind(
                Bindings.createObjectBinding(() -> {
                            lstTerminals.getSelectionModel().clearSelection();
                            return getTerminalItems(cmbOrganizationRule.getSelectedItem());
                        },
                        lstOrganizations.getSelectionModel().selectionProperty(),
                        cmbOrganizationRule.selectedItemProperty()));
        lstTerminals.getSelectionModel().setAllowsMultipleSelection(true);
        lstTerminals.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Selected,
                cmbTerminalRule.selectedItemProperty()));
        lstTerminals.managedProperty().bind(lstTerminals.visibleProperty());
        VBox.setVgrow(lstTerminals, Priority.ALWAYS);

        // Restores saved post ids by searching the children of every organization in the list,
        // whatever the organization rule and selection are.
        if (getTarget().getRules().getTerminals().getTargets().size() > 0) {
            var targets = new ArrayList<TerminalViewModel>();
            for (var organization : getOrganizations()) {
                var organizationTargets = organization.getChildren().stream().filter(x ->
                        getTarget().getRules().getTerminals().getTargets().contains(x.getId())
                ).collect(Collectors.toList());
                targets.addAll(organizationTargets);
            }

            for (var target : targets)
                lstTerminals.getSelectionModel().selectItem(target);
        }
        // Targets become the ids of the checked posts, recomputed on each selection change,
        // including the clearing done when the items rebuild.
        bindManager.bind(
                getTarget().getRules().getTerminals().targetsProperty(),
                Bindings.createObjectBinding(() ->
                                lstTerminals.getSelectionModel().getSelectedValues()
                                        .stream().map(TerminalViewModel::getId).collect(Collectors.toList()),
                        lstTerminals.getSelectionModel().selectionProperty()));

        result.getChildren().add(lstTerminals);

        return result;
    }

    /**
     * Summary step: labels are bound live to the target and the controls, so the summary reflects
     * the final edits when the step is shown.
     */
    private WizardPane createConfirmationStep() {
        var result = new ConfirmationStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        var name = new Label();
        name.getStyleClass().add("description-label");
        name.textProperty().bind(Bindings.createStringBinding(
                () -> String.format("Название: %s", getTarget().getName()),
                getTarget().nameProperty()
        ));

        var organizationType = new Label();
        organizationType.getStyleClass().add("description-label");
        organizationType.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    // Any type other than All is shown with the Selected wording.
                    var typeName = getTarget().getRules().getOrganizations().getType() == OrganizationRuleType.All
                            ? "Все" : "Отдельные";
                    return String.format("Тип правила для организаций: %s", typeName);
                },
                getTarget().getRules().getOrganizations().typeProperty()
        ));

        var organizationList = new Label();
        organizationList.setWrapText(true);
        organizationList.getStyleClass().add("description-label");
        // Lists the checked organizations by sub-unit name, joined with ", ". With nothing
        // checked, only the prefix is shown.
        organizationList.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    var names = new ArrayList<String>();
                    for (var item : lstOrganizations.getSelectionModel().getSelectedValues())
                        names.add(item.getSubUnitName());

                    return String.format("Выбранные организации: %s", String.join(", ", names));
                },
                lstOrganizations.getSelectionModel().selectionProperty()
        ));
        organizationList.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> cmbOrganizationRule.getSelectedItem() == OrganizationRuleType.Selected,
                cmbOrganizationRule.selectedItemProperty()));
        organizationList.managedProperty().bind(organizationList.visibleProperty());

        var terminalType = new Label();
        VBox.setMargin(terminalType, new Insets(10, 0, 0, 0));
        terminalType.getStyleClass().add("description-label");
        // Each of the three terminal rule types maps to its own label; typeName starts empty
        // before the switch assigns it.
        terminalType.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    var typeName = "";
                    switch (getTarget().getRules().getTerminals().getType()) {
                        case All -> typeName = "Все";
                        case Filtered -> typeName = "По фильтру";
                        case Selected -> typeName = "Отдельные";
                    }
                    return String.format("Тип правила для постов: %s", typeName);
                },
                getTarget().getRules().getTerminals().typeProperty()
        ));

        var terminalList = new Label();
        terminalList.setWrapText(true);
        terminalList.getStyleClass().add("description-label");
        // Posts are listed by getName, while organizations above use getSubUnitName.
        terminalList.textProperty().bind(Bindings.createStringBinding(
                () -> {
                    var names = new ArrayList<String>();
                    for (var item : lstTerminals.getSelectionModel().getSelectedValues())
                        names.add(item.getName());

                    return String.format("Выбранные посты: %s", String.join(", ", names));
                },
                lstTerminals.getSelectionModel().selectionProperty()
        ));
        terminalList.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Selected,
                cmbTerminalRule.selectedItemProperty()));
        terminalList.managedProperty().bind(terminalList.visibleProperty());

        var includesList = new Label();
        includesList.setWrapText(true);
        includesList.getStyleClass().add("description-label");
        // Shows the raw field text, not the split list stored in the model.
        includesList.textProperty().bind(Bindings.createStringBinding(
                () -> String.format("Название поста содержит: %s", txtIncludes.getText()),
                txtIncludes.textProperty()
        ));
        includesList.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Filtered,
                cmbTerminalRule.selectedItemProperty()));
        includesList.managedProperty().bind(includesList.visibleProperty());

        var excludesList = new Label();
        excludesList.setWrapText(true);
        excludesList.getStyleClass().add("description-label");
        excludesList.textProperty().bind(Bindings.createStringBinding(
                () -> String.format("Название поста не содержит: %s", txtExcludes.getText()),
                txtExcludes.textProperty()
        ));
        // Both filter labels appear only for the Filtered rule, matching the filter group in the
        // terminal step.
        excludesList.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Filtered,
                cmbTerminalRule.selectedItemProperty()));
        excludesList.managedProperty().bind(excludesList.visibleProperty());

        var data = new VBox(10);
        data.setPadding(new Insets(5, 5, 5, 10));
        data.getChildren().addAll(
                name,
                organizationType, organizationList,
                terminalType, terminalList, includesList, excludesList);

        // Creation or saving wording, chosen by the same id-0 test as the header.
        if (getSource().getId() == 0)
            result.getChildren().add(addText("Будет создан следующий код распространения:"));
        else
            result.getChildren().add(addText("Будет сохранен следующий код распространения:"));

        result.getChildren().add(data);
        result.getChildren().add(addText("Продолжить?"));

        return result;
    }

    private void initializeEvents() {

    }

    /**
     * Builds the preview list by turning each filter text into a case-insensitive alternation
     * regex and testing every post name of the chosen organizations. A post is dropped if it
     * matches the exclude regex, and is kept only if it also matches the include regex.
     */
    private ObservableList<TerminalViewModel> filterTerminals() {
        var filtered = new ArrayList<TerminalViewModel>();

        // Blank text gives no terms. Otherwise the text is lowercased and split on commas without
        // trimming, for example "Clerk, Seller" becomes ["clerk", " seller"].
        var includesFilter = txtIncludes.getText().isBlank() ? new String[]{} :
                txtIncludes.getText().toLowerCase().split(",");

        var excludesFilter = txtExcludes.getText().isBlank() ? new String[]{} :
                txtExcludes.getText().toLowerCase().split(",");

        // Terms are joined into a group: ["clerk", " seller"] gives "(clerk| seller)", where the
        // second term needs a leading space. No terms gives "()", which matches the empty string
        // and so finds a match in every name.
        var includePattern = String.format("(%s)", String.join("|", includesFilter));
        var excludePattern = String.format("(%s)", String.join("|", excludesFilter));

        var includeRegex = Pattern.compile(includePattern, Pattern.CASE_INSENSITIVE);
        var excludeRegex = Pattern.compile(excludePattern, Pattern.CASE_INSENSITIVE);

        // With the All rule every organization is searched in list order; otherwise only the
        // checked ones are searched. This uses getValue() where other steps use getSelectedItem().
        List<TerminalViewModel> selectedOrganizations = cmbOrganizationRule.getValue() == OrganizationRuleType.All ?
                organizations.getValue() :
                lstOrganizations.getSelectionModel().getSelectedValues();

        for (var organization : selectedOrganizations) {
            for (var child : organization.getChildren()) {
                // The length check is required because an empty exclude group "()" would match
                // every name and exclude all posts.
                if (excludesFilter.length > 0 &&
                        excludeRegex.matcher(child.getName().toLowerCase()).find())
                    continue;

                // With no include terms, "()" always finds a match, so every post that is not
                // excluded is kept.
                if (!includeRegex.matcher(child.getName().toLowerCase()).find())
                    continue;

                filtered.add(child);
            }
        }

        return FXCollections.observableArrayList(filtered);
    }

    private Label addText(String text) {
        var result = new Label(text);
        result.setWrapText(true);
        result.getStyleClass().add("supporting-text");

        return result;
    }

    /**
     * Default source for create mode: a new model with empty rule objects and both rule types set
     * to All.
     */
    private DistributionCodeViewModel initializeCode() {
        var model = new DistributionCodeViewModel();
        model.setRules(new DistributionRulesViewModel());
        model.getRules().setOrganizations(new OrganizationRuleViewModel());
        model.getRules().setTerminals(new TerminalRuleViewModel());
        model.getRules().getOrganizations().setType(OrganizationRuleType.All);
        model.getRules().getTerminals().setType(TerminalRuleType.All);

        return model;
    }

    /**
     * Copies id, organization id, name and every rule into new objects. Each list is copied into a
     * new ArrayList, so editing the target's lists leaves the source's lists untouched, while the
     * elements themselves are shared.
     */
    private DistributionCodeViewModel initializeCodeFromSource(DistributionCodeViewModel source) {
        DistributionCodeViewModel result = new DistributionCodeViewModel();

        result.setId(source.getId());
        result.setOrganizationId(source.getOrganizationId());
        result.setName(source.getName());

        result.setRules(new DistributionRulesViewModel());
        result.getRules().setTerminals(new TerminalRuleViewModel());
        result.getRules().setOrganizations(new OrganizationRuleViewModel());

        result.getRules().getTerminals().setType(source.getRules().getTerminals().getType());
        // Null lists in the source become empty lists. Later code calls size() on the target's
        // lists without null checks.
        if (source.getRules().getTerminals().getTargets() != null)
            result.getRules().getTerminals().setTargets(new ArrayList(source.getRules().getTerminals().getTargets()));
        else
            result.getRules().getTerminals().setTargets(new ArrayList());

        if (source.getRules().getTerminals().getExcludes() != null)
            result.getRules().getTerminals().setExcludes(new ArrayList(source.getRules().getTerminals().getExcludes()));
        else
            result.getRules().getTerminals().setExcludes(new ArrayList());

        if (source.getRules().getTerminals().getIncludes() != null)
            result.getRules().getTerminals().setIncludes(new ArrayList(source.getRules().getTerminals().getIncludes()));
        else
            result.getRules().getTerminals().setIncludes(new ArrayList());

        result.getRules().getTerminals().setIncludeAncestor(source.getRules().getTerminals().isIncludeAncestor());
        result.getRules().getTerminals().setIncludeDescendants(source.getRules().getTerminals().isIncludeDescendants());

        result.getRules().getOrganizations().setType(source.getRules().getOrganizations().getType());
        if (source.getRules().getOrganizations().getTargets() != null)
            result.getRules().getOrganizations().setTargets(new ArrayList(source.getRules().getOrganizations().getTargets()));
        else
            result.getRules().getOrganizations().setTargets(new ArrayList());

        return result;
    }

    /**
     * Items for the post list. With All, it takes the children of every listed organization, in
     * the sorted order of the organization list but with each organization's children in their
     * stored order. With Selected, it takes only the checked organizations' children, each group
     * sorted by post name.
     */
    private ObservableList<TerminalViewModel> getTerminalItems(OrganizationRuleType rule) {
        List<TerminalViewModel> items = new ArrayList<>();

        switch (rule) {
            case All:
                for (var organization : lstOrganizations.getItems())
                    items.addAll(organization.getChildren());

                break;
            case Selected:
                // No selection result means no posts are offered.
                if (lstOrganizations.getSelectionModel().getSelectedValues() == null)
                    return FXCollections.observableArrayList();

                for (var organization : lstOrganizations.getSelectionModel().getSelectedValues()) {
                    items.addAll(organization.getChildren()
                            .stream()
                            .sorted(Comparator.comparing(TerminalViewModel::getName))
                            .collect(Collectors.toList()));
                }

                break;
        }

        // Wraps the collected posts in a new observable list each call, so the list view gets a
        // fresh list every time the binding recomputes.
        return FXCollections.observableArrayList(items);
    }

    /**
     * Welcome page with nothing to check; validate always returns true.
     */
    private static class WelcomeStep extends WizardPane {
        @Override
        public boolean validate() {
            return true;
        }
    }

    /**
     * Non-static because it reads the enclosing dialog's txtName and nameValidationLabel. It is
     * the only step whose validate can return false, namely when the name is empty.
     */
    private class NameStep extends WizardPane {
        @Override
        public boolean validate() {
            return ValidatorUtility.validateField(txtName, nameValidationLabel);
        }
    }

    /**
     * Any rule and any selection are accepted, including Selected with nothing checked.
     */
    private static class OrganizationStep extends WizardPane {
        @Override
        public boolean validate() {
            return true;
        }
    }

    /**
     * Any post rule and filter text are accepted, including an empty includes field.
     */
    private static class TerminalStep extends WizardPane {
        @Override
        public boolean validate() {
            return true;
        }
    }

    /**
     * Summary page; validate always returns true, so finishing depends only on the earlier steps.
     */
    private static class ConfirmationStep extends WizardPane {
        @Override
        public boolean validate() {
            return true;
        }
    }
}
