/*
 * Builds a dialog that creates or edits a distribution channel through a five-step wizard:
 * welcome, name, organization rule, terminal rule and confirmation. Both constructors store the
 * container, the organization list and a source channel, then deep-copy the source into a separate
 * target. Every wizard control is bound to the target, so user edits land there while the source
 * stays as passed in. The steps must be built in wizard order because later steps read controls
 * created by earlier ones. Finishing the wizard fires the handler held in the action property,
 * which can then read getTarget().
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.OrganizationRuleType;
import com.selnenia.goodmanagement.api.enums.TerminalRuleType;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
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
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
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

public class ManageChannelDialog extends JFXDialog {

    /**
     * Handler run when the wizard finishes; it stays null until a caller sets it, and a null
     * handler makes finishing do nothing.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty(null);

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
     * The channel as given (or freshly created); its id decides create versus edit wording, and it
     * is only read, never bound to controls.
     */
    private final Property<ChannelViewModel> source = new SimpleObjectProperty<>();

    public Property<ChannelViewModel> sourceProperty() {
        return source;
    }

    public ChannelViewModel getSource() {
        return source.getValue();
    }

    /**
     * Working copy built by initializeChannelFromSource; all bindings write into this object, so
     * it holds the user's choices when the action handler runs.
     */
    private final Property<ChannelViewModel> target = new SimpleObjectProperty<>();

    public Property<ChannelViewModel> targetProperty() {
        return target;
    }

    public ChannelViewModel getTarget() {
        return target.getValue();
    }

    /**
     * Organizations, each carrying its terminals as children; it feeds the organization check list
     * and, through getTerminalItems, the terminal check list.
     */
    private final Property<ObservableList<TerminalViewModel>> organizations = new SimpleObjectProperty(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> organizationsProperty() {
        return organizations;
    }

    public ObservableList<TerminalViewModel> getOrganizations() {
        return organizations.getValue();
    }

    /**
     * Container the dialog is shown in; it is stored before initialize() runs because
     * setDialogContainer reads it there.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty(null);

    /**
     * Create mode: builds an empty channel with both rules set to All and id left as
     * initializeChannel leaves it, so buildDialog shows the creation texts when that id is 0.
     */
    public ManageChannelDialog(StackPane parent, ObservableList<TerminalViewModel> organizations) {
        this.parent.setValue(parent);
        this.organizations.setValue(organizations);
        // Source and target must be set before initialize(), because buildDialog and every step
        // builder read getSource() and getTarget().
        var src = initializeChannel();
        this.source.setValue(src);
        this.target.setValue(initializeChannelFromSource(this.source.getValue()));

        initialize();
        initializeEvents();
    }

    /**
     * Edit mode: the given channel becomes the source and a copy of it becomes the target, so
     * cancelling the dialog leaves the caller's object untouched.
     */
    public ManageChannelDialog(StackPane parent, ChannelViewModel source, ObservableList<TerminalViewModel> organizations) {
        this.parent.setValue(parent);
        this.organizations.setValue(organizations);
        this.source.setValue(source);
        this.target.setValue(initializeChannelFromSource(this.source.getValue()));

        initialize();
        initializeEvents();
    }

    /**
     * The controls below are created inside the step builders and shared across steps and the
     * confirmation bindings, which is why they are fields rather than locals.
     */
    private MFXTextField txtName;
    private MFXTextField txtIncludes;
    private MFXTextField txtExcludes;
    private MFXComboBox<OrganizationRuleType> cmbOrganizationRule;
    private MFXComboBox<TerminalRuleType> cmbTerminalRule;
    private MFXCheckListView<TerminalViewModel> lstOrganizations;
    private MFXCheckListView<TerminalViewModel> lstTerminals;

    private Label nameValidationLabel;
    private Label includesValidationLabel;

    private MFXCheckbox chkAddParent;
    private MFXCheckbox chkAddChildren;

    /**
     * Attaches the dialog to the stored container with a centre transition and installs the wizard
     * as content; it runs once from each constructor.
     */
    private void initialize() {
        this.setDialogContainer(this.parent.getValue());
        this.setTransitionType(JFXDialog.DialogTransition.CENTER);
        this.setContent(buildDialog());
    }

    /**
     * Both managers hold the listeners and bindings that tie controls to the target channel; the
     * instance field initialisers run before the constructor body, so they exist by the time the
     * step builders use them.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    private final WeakBindManager bindManager = new WeakBindManager();

    /**
     * Lays out a fixed 700-pixel-wide column with the header above the wizard, letting the wizard
     * take the remaining height.
     */
    private VBox buildDialog() {
        var result = new VBox(20d);
        result.setMinWidth(700);
        result.setMaxWidth(700);

        result.getStyleClass().add("gm-dialog-pane");

        // A source id of 0 selects the creation header; any other id selects the editing header.
        var lblHeader = new Label(this.getSource().getId() == 0 ? "Создание канала" : "Редактирование канала");
        lblHeader.getStyleClass().add("title");

        var wzrTerminal = createWizard();
        // Only in edit mode is the finishing button renamed to the save label; otherwise the
        // wizard keeps its own default.
        if (getSource().getId() != 0) {
            wzrTerminal.setEndName("СОХРАНИТЬ");
        }

        VBox.setVgrow(wzrTerminal, Priority.ALWAYS);


        result.getChildren().addAll(lblHeader, wzrTerminal);

        return result;
    }

    /**
     * Assembles the wizard steps and wires wizard completion to the action property, which is read
     * at finish time so a handler set after construction is still used.
     */
    private Wizard createWizard() {
        var result = new Wizard();
        result.setOnWizardFinished(event -> {
            if (action.get() != null) {
                action.get().handle(new ActionEvent());
            }
        });

        ObservableList<WizardPane> nodes = FXCollections.observableArrayList();

        // Order matters: the terminal step binds to lstOrganizations and cmbOrganizationRule, and
        // the confirmation step reads lstTerminals, txtIncludes and txtExcludes, so each must be
        // created after the steps that build those fields.
        nodes.addAll(new WizardPane[]{
                createWelcomeStep(),
                createNameStep(),
                createOrganizationStep(),
                createTerminalStep(),
                createConfirmationStep()
        });

        result.setSteps(nodes);

        return result;
    }

    private void initializeEvents() {

    }

    /**
     * Shows an introductory text chosen by create or edit mode; its step always validates.
     */
    private WizardPane createWelcomeStep() {
        var result = new WelcomeStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        if (this.getSource().getId() == 0) {
            result.getChildren().add(addText("Добро пожаловать в мастер создания канала! Каналы используются для того, чтобы создать набор правил для рассылки объявлений."));
        } else {
            result.getChildren().add(addText("Добро пожаловать в мастер редактирования канала! Каналы используются для того, чтобы создать набор правил для рассылки объявлений."));
        }


        return result;
    }

    /**
     * Builds the name field with a not-empty constraint; NameStep.validate uses this field and
     * nameValidationLabel to block moving on with an empty name.
     */
    private WizardPane createNameStep() {
        var result = new NameStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        txtName = new MFXTextField();
        txtName.setMaxWidth(500d);

        txtName.setFloatingText("Название канала");
        txtName.setFloatMode(FloatMode.BORDER);

        // This listener only clears the error state once the field becomes valid; showing the
        // label and invalid style is left to ValidatorUtility.validateField during step
        // validation.
        listenerManager.addChangeListener((ObservableValue<? extends Boolean>) txtName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                nameValidationLabel.setVisible(false);
                txtName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });

        var nameNotEmptyConstraint = ValidatorUtility.getNotEmptyValidator(txtName.textProperty(), "Укажите название канала");
        txtName.getValidator().constraint(nameNotEmptyConstraint);
        nameValidationLabel = ValidatorUtility.getValidationLabel();

        result.getChildren().add(addText("Первый шаг для создания канала - это указание его названия. Название используется во всех разделах Good Management."));

        result.getChildren().addAll(new VBox(txtName, nameValidationLabel));

        result.getChildren().add(addText("Совет. Старайтесь делать названия относительно короткими и имеющими смысл."));

        // The field is filled from the target before the binding is set up, so the first value
        // tied to the model is the channel's existing name rather than an empty string.
        txtName.setText(getTarget().getName());
        bindManager.bind((Property<String>) getTarget().nameProperty(), txtName.textProperty());
        return result;
    }

    /**
     * Builds the organization rule picker and a check list of organizations that is shown only for
     * the Selected rule; selections are written back to the target as a list of ids.
     */
    private WizardPane createOrganizationStep() {
        var result = new OrganizationStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        result.getChildren().add(addText("Правило выбора организаций для канала влияет на то, посты каких организаций могут быть выбраны для участия в рассылке объявлений."));


        cmbOrganizationRule = new MFXComboBox<>(FXCollections.observableArrayList(OrganizationRuleType.values()));

        cmbOrganizationRule.setFloatingText("Правило выбора организации");
        cmbOrganizationRule.setFloatMode(FloatMode.BORDER);

        // Converter used only for display; a null selection shows the not-chosen text and each
        // enum constant gets its own label.
        cmbOrganizationRule.setConverter(new StringConverter<>() {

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
            public OrganizationRuleType fromString(String string) {
                return null;
            }
        });

        // Preselects the target's current rule before binding, so the combo starts at the saved
        // type instead of empty.
        cmbOrganizationRule.getSelectionModel().selectItem(getTarget().getRules().getOrganizations().getType());

        ControlsUtility.makeClickable(cmbOrganizationRule);

        bindManager.bind(getTarget().getRules().getOrganizations().typeProperty(), cmbOrganizationRule.selectedItemProperty());

        result.getChildren().add(cmbOrganizationRule);

        lstOrganizations = MFXListViewBuilder.buildDefaultCheckListView();
        lstOrganizations.setCellFactory(t -> new TerminalCellFactory(lstOrganizations, t));
        // ObservableList.sorted returns a live sorted view by sub-unit name; the binding also
        // depends on organizationsProperty, so replacing the whole list rebuilds the view.
        lstOrganizations.itemsProperty().bind(Bindings.createObjectBinding(() -> getOrganizations().sorted(Comparator.comparing(TerminalViewModel::getSubUnitName)), organizationsProperty()));
        lstOrganizations.getSelectionModel().setAllowsMultipleSelection(true);

        // The list occupies space only when visible, because managed follows visible; with the All
        // rule it is hidden and takes no room.
        lstOrganizations.visibleProperty().bind(Bindings.createBooleanBinding(() -> cmbOrganizationRule.getSelectedItem() == OrganizationRuleType.Selected, cmbOrganizationRule.selectedItemProperty()));
        lstOrganizations.managedProperty().bind(lstOrganizations.visibleProperty());

        // Restores saved choices by matching item ids against the target's id list; for example
        // targets [3, 7] select the items whose getId() is 3 or 7, and ids with no matching item
        // are ignored.
        if (getTarget().getRules().getOrganizations().getTargets().size() > 0) {
            var targets = lstOrganizations.getItems().stream().filter(x -> getTarget().getRules().getOrganizations().getTargets().contains(x.getId())).collect(Collectors.toList());
            for (var target : targets) {
                lstOrganizations.getSelectionModel().selectItem(target);
            }
        }

        // Whenever the selection changes, the target's organization targets become the ids of the
        // selected items, in selection order, replacing the previous list.
        bindManager.bind(getTarget().getRules().getOrganizations().targetsProperty(), Bindings.createObjectBinding(() -> lstOrganizations.getSelectionModel().getSelectedValues().stream().map(TerminalViewModel::getId).collect(Collectors.toList()), lstOrganizations.getSelectionModel().selectionProperty()));

        VBox.setVgrow(lstOrganizations, Priority.ALWAYS);

        result.getChildren().add(lstOrganizations);
        return result;
    }

    /**
     * Builds the terminal rule picker, the ancestor and descendant checkboxes, the name filter
     * fields shown for Filtered, and the terminal check list shown for Selected.
     */
    private WizardPane createTerminalStep() {
        var result = new TerminalStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        result.getChildren().add(addText("Правило выбора поста для канала влияет на то, посты каких организаций могут быть выбраны для участия в рассылке объявлений."));

        cmbTerminalRule = new MFXComboBox<>(FXCollections.observableArrayList(TerminalRuleType.values()));

        cmbTerminalRule.setFloatingText("Правило выбора поста");
        cmbTerminalRule.setFloatMode(FloatMode.BORDER);

        cmbTerminalRule.setConverter(new StringConverter<>() {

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
            public TerminalRuleType fromString(String string) {
                return null;
            }
        });

        // As with organizations, the saved rule is selected before binding so the model's value is
        // what the binding starts from.
        cmbTerminalRule.getSelectionModel().selectItem(getTarget().getRules().getTerminals().getType());

        ControlsUtility.makeClickable(cmbTerminalRule);

        bindManager.bind(getTarget().getRules().getTerminals().typeProperty(), cmbTerminalRule.selectedItemProperty());

        result.getChildren().add(cmbTerminalRule);

        // Checkbox states are copied from the target first and then bound back, so opening an
        // existing channel shows its stored flags.
        chkAddParent = new MFXCheckbox("Добавить руководителя");
        chkAddParent.setSelected(getTarget().getRules().getTerminals().isIncludeAncestor());
        chkAddChildren = new MFXCheckbox("Добавить подчинённых");
        chkAddChildren.setSelected(getTarget().getRules().getTerminals().isIncludeDescendants());

        bindManager.bind(getTarget().getRules().getTerminals().includeAncestorProperty(), chkAddParent.selectedProperty());
        bindManager.bind(getTarget().getRules().getTerminals().includeDescendantsProperty(), chkAddChildren.selectedProperty());

        var checks = new HBox(10, chkAddParent, chkAddChildren);

        result.getChildren().add(checks);

        txtIncludes = new MFXTextField();
        txtIncludes.setMaxWidth(500d);

        txtIncludes.setFloatingText("Название поста содержит");
        txtIncludes.setFloatMode(FloatMode.BORDER);

        // Mirrors the name field: becoming valid hides the includes error label and removes the
        // invalid style.
        listenerManager.addChangeListener((ObservableValue<? extends Boolean>) txtIncludes.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                includesValidationLabel.setVisible(false);
                txtIncludes.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });

        var nameNotEmptyConstraint = ValidatorUtility.getNotEmptyValidator(txtIncludes.textProperty(), "Укажите хотя бы одно слово для фильтра");
        txtIncludes.getValidator().constraint(nameNotEmptyConstraint);
        includesValidationLabel = ValidatorUtility.getValidationLabel();

        // Saved include words are joined with commas for editing; for example ["north", "south"]
        // becomes "north,south".
        if (getTarget().getRules().getTerminals().getIncludes() != null && getTarget().getRules().getTerminals().getIncludes().size() > 0) {
            txtIncludes.setText(String.join(",", getTarget().getRules().getTerminals().getIncludes()));
        }

        // Text is split on commas back into a list; "north,south" gives ["north", "south"], blank
        // text gives an empty list, and spaces after commas stay part of the word, so "a, b" gives
        // "a" and " b".
        bindManager.bind(getTarget().getRules().getTerminals().includesProperty(), Bindings.createObjectBinding(() -> txtIncludes.getText().isBlank() ? FXCollections.observableArrayList() : Arrays.asList(txtIncludes.getText().split(",")), txtIncludes.textProperty()));

        txtExcludes = new MFXTextField();
        txtExcludes.setMaxWidth(500d);

        txtExcludes.setFloatingText("Название поста не содержит");
        txtExcludes.setFloatMode(FloatMode.BORDER);

        // Exclude words use the same comma round trip as includes.
        if (getTarget().getRules().getTerminals().getExcludes() != null && getTarget().getRules().getTerminals().getExcludes().size() > 0) {
            txtExcludes.setText(String.join(",", getTarget().getRules().getTerminals().getExcludes()));
        }

        bindManager.bind(getTarget().getRules().getTerminals().excludesProperty(), Bindings.createObjectBinding(() -> txtExcludes.getText().isBlank() ? FXCollections.observableArrayList() : Arrays.asList(txtExcludes.getText().split(",")), txtExcludes.textProperty()));

        // The include field and its error label stack together with the exclude field below; the
        // whole block appears only for the Filtered rule.
        VBox filter = new VBox(10, new VBox(txtIncludes, includesValidationLabel), txtExcludes);
        filter.setPadding(new Insets(10, 0, 0, 0));
        filter.visibleProperty().bind(Bindings.createBooleanBinding(() -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Filtered, cmbTerminalRule.selectedItemProperty()));
        filter.managedProperty().bind(filter.visibleProperty());

        result.getChildren().add(filter);

        lstTerminals = MFXListViewBuilder.buildDefaultCheckListView();
        lstTerminals.setCellFactory(t -> new TerminalCellFactory(lstTerminals, t));
        // Terminal list is rebuilt (and its selection reset) whenever the organization rule or selection changes
        lstTerminals.itemsProperty().bind(Bindings.createObjectBinding(() -> {
            lstTerminals.getSelectionModel().clearSelection();
            return getTerminalItems(cmbOrganizationRule.getSelectedItem());
        }, lstOrganizations.getSelectionModel().selectionProperty(), cmbOrganizationRule.selectedItemProperty()));
        lstTerminals.getSelectionModel().setAllowsMultipleSelection(true);
        lstTerminals.visibleProperty().bind(Bindings.createBooleanBinding(() -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Selected, cmbTerminalRule.selectedItemProperty()));
        lstTerminals.managedProperty().bind(lstTerminals.visibleProperty());
        VBox.setVgrow(lstTerminals, Priority.ALWAYS);


        // Saved terminal ids are matched against the children of every organization in the
        // dialog's list, not only those currently shown, and each match is passed to selectItem.
        if (getTarget().getRules().getTerminals().getTargets().size() > 0) {
            var targets = new ArrayList<TerminalViewModel>();

            for (var organization : getOrganizations()) {
                var organizationTargets = organization.getChildren().stream().filter(x -> getTarget().getRules().getTerminals().getTargets().contains(x.getId())).collect(Collectors.toList());

                targets.addAll(organizationTargets);
            }

            for (var target : targets) {
                lstTerminals.getSelectionModel().selectItem(target);
            }
        }

        // Terminal targets in the target channel track the selected terminals' ids, recomputed on
        // every selection change, including the clears made when the items are rebuilt.
        bindManager.bind(getTarget().getRules().getTerminals().targetsProperty(), Bindings.createObjectBinding(() -> lstTerminals.getSelectionModel().getSelectedValues().stream().map(TerminalViewModel::getId).collect(Collectors.toList()), lstTerminals.getSelectionModel().selectionProperty()));

        result.getChildren().add(lstTerminals);
        return result;
    }

    /**
     * Builds a read-only summary of the target channel; every label is bound, so returning to
     * earlier steps and changing values updates this page.
     */
    private WizardPane createConfirmationStep() {
        var result = new ConfirmationStep();

        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);

        var name = new Label();
        name.getStyleClass().add("description-label");
        name.textProperty().bind(Bindings.createStringBinding(() -> String.format("Название: %s", getTarget().getName()), getTarget().nameProperty()));

        var organizationType = new Label();
        organizationType.getStyleClass().add("description-label");
        organizationType.textProperty().bind(Bindings.createStringBinding(() -> {
            // Any type other than All is shown as the Selected wording, which matches the two
            // constants the organization combo offers.
            var typeName = getTarget().getRules().getOrganizations().getType() == OrganizationRuleType.All ? "Все" : "Отдельные";

            return String.format("Тип правила для организаций: %s", typeName);
        }, getTarget().getRules().getOrganizations().typeProperty()));

        var organizationList = new Label();
        organizationList.setWrapText(true);
        organizationList.getStyleClass().add("description-label");
        // Names come from the check list's current selection rather than from the target's id
        // list, so the summary shows display names.
        organizationList.textProperty().bind(Bindings.createStringBinding(() -> {
            var names = new ArrayList<String>();

            for (var item : lstOrganizations.getSelectionModel().getSelectedValues()) {
                names.add(item.getSubUnitName());
            }

            return String.format("Выбранные организации: %s", String.join(", ", names));
        }, lstOrganizations.getSelectionModel().selectionProperty()));
        // Each summary line is shown only when the matching rule makes it relevant, using the same
        // conditions as the controls on the earlier steps.
        organizationList.visibleProperty().bind(Bindings.createBooleanBinding(() -> cmbOrganizationRule.getSelectedItem() == OrganizationRuleType.Selected, cmbOrganizationRule.selectedItemProperty()));
        organizationList.managedProperty().bind(organizationList.visibleProperty());

        var terminalType = new Label();
        VBox.setMargin(terminalType, new Insets(10d, 0d, 0d, 0d));
        terminalType.getStyleClass().add("description-label");
        terminalType.textProperty().bind(Bindings.createStringBinding(() -> {
            String typeName = "";

            // Maps each of the three terminal rule types to its label; the text starts empty and
            // is replaced by whichever case matches.
            switch (getTarget().getRules().getTerminals().getType()) {
                case All -> {
                    typeName = "Все";
                }
                case Filtered -> {
                    typeName = "По фильтру";
                }
                case Selected -> {
                    typeName = "Отдельные";
                }
            }

            return String.format("Тип правила для постов: %s", typeName);
        }, getTarget().getRules().getTerminals().typeProperty()));

        var terminalList = new Label();
        terminalList.setWrapText(true);
        terminalList.getStyleClass().add("description-label");
        terminalList.textProperty().bind(Bindings.createStringBinding(() -> {
            var names = new ArrayList<String>();

            for (var item : lstTerminals.getSelectionModel().getSelectedValues()) {
                names.add(item.getName());
            }

            return String.format("Выбранные посты: %s", String.join(", ", names));
        }, lstTerminals.getSelectionModel().selectionProperty()));
        terminalList.visibleProperty().bind(Bindings.createBooleanBinding(() -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Selected, cmbTerminalRule.selectedItemProperty()));
        terminalList.managedProperty().bind(terminalList.visibleProperty());

        var includesList = new Label();
        includesList.setWrapText(true);
        includesList.getStyleClass().add("description-label");
        // Include and exclude summaries echo the raw field text, commas included, rather than the
        // split lists stored in the target.
        includesList.textProperty().bind(Bindings.createStringBinding(() -> String.format("Название поста содержит: %s", txtIncludes.getText()), txtIncludes.textProperty()));
        includesList.visibleProperty().bind(Bindings.createBooleanBinding(() -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Filtered, cmbTerminalRule.selectedItemProperty()));
        includesList.managedProperty().bind(includesList.visibleProperty());

        var excludesList = new Label();
        excludesList.setWrapText(true);
        excludesList.getStyleClass().add("description-label");
        excludesList.textProperty().bind(Bindings.createStringBinding(() -> String.format("Название поста не содержит: %s", txtExcludes.getText()), txtExcludes.textProperty()));
        excludesList.visibleProperty().bind(Bindings.createBooleanBinding(() -> cmbTerminalRule.getSelectedItem() == TerminalRuleType.Filtered, cmbTerminalRule.selectedItemProperty()));
        excludesList.managedProperty().bind(excludesList.visibleProperty());

        VBox data = new VBox(10);
        data.setPadding(new Insets(5d, 5d, 5d, 10d));
        data.getChildren().addAll(name, organizationType, organizationList, terminalType, terminalList, includesList, excludesList);

        // The lead-in sentence follows create or edit mode, using the same id-of-0 test as the
        // header.
        if (getSource().getId() == 0) {
            result.getChildren().add(addText("Будет создан следующий канал:"));
        } else {
            result.getChildren().add(addText("Будет сохранен следующий канал:"));
        }
        result.getChildren().add(data);

        result.getChildren().add(addText("Продолжить?"));

        return result;
    }


    /**
     * Shared helper for wrapped explanatory text styled as supporting text; every step uses it for
     * its prose.
     */
    private Label addText(String text) {
        var result = new Label(text);

        result.setWrapText(true);
        result.getStyleClass().add("supporting-text");

        return result;
    }

    /**
     * Fresh channel for create mode, with rule objects allocated so later code can call
     * getRules().getOrganizations() and getTerminals() without null checks; both rule types start
     * as All.
     */
    private ChannelViewModel initializeChannel() {
        var model = new ChannelViewModel();
        model.setRules(new DistributionRulesViewModel());
        model.getRules().setOrganizations(new OrganizationRuleViewModel());
        model.getRules().setTerminals(new TerminalRuleViewModel());

        model.getRules().getOrganizations().setType(OrganizationRuleType.All);
        model.getRules().getTerminals().setType(TerminalRuleType.All);

        return model;
    }

    /**
     * Copies the source into a new channel with new rule objects and new ArrayLists, so edits made
     * through bindings never reach the source's lists.
     */
    private ChannelViewModel initializeChannelFromSource(ChannelViewModel source) {
        var result = new ChannelViewModel();
        result.setId(source.getId());
        result.setOrganizationId(source.getOrganizationId());
        result.setName(source.getName());
        result.setRules(new DistributionRulesViewModel());
        result.getRules().setTerminals(new TerminalRuleViewModel());
        result.getRules().setOrganizations(new OrganizationRuleViewModel());

        result.getRules().getTerminals().setType(source.getRules().getTerminals().getType());

        // A null list in the source becomes an empty ArrayList, which is what lets the step
        // builders call getTargets().size() directly.
        if (source.getRules().getTerminals().getTargets() != null) {
            result.getRules().getTerminals().setTargets(new ArrayList<>(source.getRules().getTerminals().getTargets()));
        } else {
            result.getRules().getTerminals().setTargets(new ArrayList<>());
        }

        if (source.getRules().getTerminals().getExcludes() != null) {
            result.getRules().getTerminals().setExcludes(new ArrayList<>(source.getRules().getTerminals().getExcludes()));
        } else {
            result.getRules().getTerminals().setExcludes(new ArrayList<>());
        }

        if (source.getRules().getTerminals().getIncludes() != null) {
            result.getRules().getTerminals().setIncludes(new ArrayList<>(source.getRules().getTerminals().getIncludes()));
        } else {
            result.getRules().getTerminals().setIncludes(new ArrayList<>());
        }

        result.getRules().getTerminals().setIncludeAncestor(source.getRules().getTerminals().isIncludeAncestor());
        result.getRules().getTerminals().setIncludeDescendants(source.getRules().getTerminals().isIncludeDescendants());

        result.getRules().getOrganizations().setType(source.getRules().getOrganizations().getType());

        if (source.getRules().getOrganizations().getTargets() != null) {
            result.getRules().getOrganizations().setTargets(new ArrayList<>(source.getRules().getOrganizations().getTargets()));
        } else {
            result.getRules().getOrganizations().setTargets(new ArrayList<>());
        }


        return result;
    }

    /**
     * Collects terminals to offer in the terminal list. With All, the children of every
     * organization in the sorted list are appended in list order; with Selected, only selected
     * organizations contribute and each one's children are sorted by name, so organization A with
     * children y, x followed by B with child z yields x, y, z.
     */
    private ObservableList<TerminalViewModel> getTerminalItems(OrganizationRuleType rule) {
        List<TerminalViewModel> items = new ArrayList<>();

        switch (rule) {
            case All -> {
                for (var organization : lstOrganizations.getItems()) {
                    items.addAll(organization.getChildren());
                }
            }
            case Selected -> {
                // No selection values means there is nothing to offer, so an empty list is
                // returned and the terminal list shows no items.
                if (lstOrganizations.getSelectionModel().getSelectedValues() == null) {
                    return FXCollections.observableArrayList();
                }

                for (var organization : lstOrganizations.getSelectionModel().getSelectedValues()) {
                    items.addAll(organization.getChildren().stream().sorted(Comparator.comparing(TerminalViewModel::getName)).collect(Collectors.toList()));
                }
            }
        }

        return FXCollections.observableArrayList(items);
    }

    /**
     * The welcome step has no input, so its validate returns true.
     */
    private static class WelcomeStep extends WizardPane {

        @Override
        public boolean validate() {
            return true;
        }
    }

    /**
     * Non-static because it reads the dialog's txtName and nameValidationLabel; it returns what
     * ValidatorUtility.validateField reports for the name field.
     */
    private class NameStep extends WizardPane {

        @Override
        public boolean validate() {
            return ValidatorUtility.validateField(txtName, nameValidationLabel);
        }
    }

    /**
     * This step, like the two below, performs no check of its own: its validate returns true
     * regardless of what is chosen.
     */
    private static class OrganizationStep extends WizardPane {

        @Override
        public boolean validate() {
            return true;
        }
    }

    private static class TerminalStep extends WizardPane {

        @Override
        public boolean validate() {
            return true;
        }
    }

    private static class ConfirmationStep extends WizardPane {

        @Override
        public boolean validate() {
            return true;
        }
    }
}
