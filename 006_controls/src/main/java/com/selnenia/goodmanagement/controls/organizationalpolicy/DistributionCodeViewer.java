/*
 * A StackPane control that shows a list of distribution codes and, once one is selected, a side
 * panel describing that code's organization and terminal rules. The constructor adds styles,
 * builds the two-column grid, then wires listeners; the listeners reach into lstItems and the
 * labels, so they must come last. Selecting an entry updates selectedItem through a binding, which
 * rebinds the title and redraws both rule panels, and also sets maximized, which pins the list to
 * 350 pixels and animates the panel in. The organizations and terminals properties are only read
 * while rules are redrawn, so changing them does not refresh an item already on display.
 */
package com.selnenia.goodmanagement.controls.organizationalpolicy;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionRulesViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrganizationRuleViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.TerminalRuleViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.animations.basic.VisibilityAnimation;
import com.selnenia.goodmanagement.controls.cells.DistributionCodeCellFactory;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DistributionCodeViewer extends StackPane {
    public DistributionCodeViewer() {
        initialize();
        createControls();
        initializeEvents();
    }

    /**
     * Source list used to turn organization target ids into names; when it is null or empty, no
     * organization names are listed at all.
     */
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>();

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }

    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }

    public void setOrganizations(ObservableList<OrganizationViewModel> value) {
        organizationsProperty().setValue(value);
    }

    /**
     * Top-level terminals; the children of each one are searched recursively when target ids are
     * resolved, and a null or empty value shows no terminal names.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>();

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }

    public void setTerminals(ObservableList<TerminalViewModel> value) {
        terminalsProperty().setValue(value);
    }

    /**
     * True while the detail panel is open. It follows the list selection, and setting it to false
     * from outside also clears that selection.
     */
    private final BooleanProperty maximized = new SimpleBooleanProperty(false);

    public BooleanProperty maximizedProperty() {
        return maximized;
    }

    public boolean isMaximized() {
        return maximized.get();
    }

    public void setMaximized(boolean value) {
        maximizedProperty().set(value);
    }

    /**
     * Starts as an empty list, and lstItems.itemsProperty is bound to this property, so assigning
     * a new list replaces what the list view shows.
     */
    private final Property<ObservableList<DistributionCodeViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList(new ArrayList<>()));

    public Property<ObservableList<DistributionCodeViewModel>> itemsProperty() {
        return items;
    }

    public ObservableList<DistributionCodeViewModel> getItems() {
        return items.getValue();
    }

    public void setItems(ObservableList<DistributionCodeViewModel> value) {
        itemsProperty().setValue(value);
    }

    /**
     * Bound in initializeEvents to the list selection, so it can only be read; setValue on a bound
     * JavaFX property throws.
     */
    private final Property<DistributionCodeViewModel> selectedItem = new SimpleObjectProperty<>();

    public Property<DistributionCodeViewModel> selectedItemProperty() {
        return selectedItem;
    }

    public DistributionCodeViewModel getSelectedItem() {
        return selectedItem.getValue();
    }

    /**
     * Works through the list's selection model instead of the bound property; the binding then
     * carries the change into selectedItem. Passing null clears the selection, which also closes
     * the detail panel.
     */
    public void setSelectedItem(DistributionCodeViewModel value) {
        if (value == null)
            lstItems.getSelectionModel().clearSelection();
        else
            lstItems.getSelectionModel().selectItem(value);
    }

    private void initialize() {
        // Добавляем стили
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("CollectionViewer.css")).toExternalForm());
        getStyleClass().add("content-pane");
    }

    private void createControls() {
        grdView = buildView();
        getChildren().addAll(grdView);
    }

    /**
     * Column 0 holds the list and column 1 the detail panel. Column 0 starts at 100 percent and
     * column 1 at zero, so only the list is visible until updateMaximize rewrites these
     * constraints.
     */
    private GridPane buildView() {
        GridPane result = new GridPane();

        VBox.setVgrow(result, Priority.ALWAYS);

        // Заполняем строки/столбцы таблицы
        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        result.getRowConstraints().get(0).setFillHeight(true);
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().get(0).setPercentWidth(100);
        result.getColumnConstraints().get(1).setPercentWidth(0);
        // -1 is Region.USE_COMPUTED_SIZE, so the list column has no fixed minimum or maximum while
        // it fills the grid.
        result.getColumnConstraints().get(0).setMinWidth(-1);
        result.getColumnConstraints().get(0).setMaxWidth(-1);
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(1).setFillWidth(true);

        lstItems = createList();
        vbxView = createView();

        result.getChildren().addAll(lstItems, vbxView);
        return result;
    }

    private MFXListView<DistributionCodeViewModel> lstItems;

    private MFXListView<DistributionCodeViewModel> createList() {
        MFXListView<DistributionCodeViewModel> result = MFXListViewBuilder.buildDefaultListView();

        // Each cell receives the list itself as well as the list passed in by the factory.
        result.setCellFactory(t -> new DistributionCodeCellFactory(result, t));

        GridPane.setConstraints(result, 0, 0);
        return result;
    }

    private VBox vbxView;
    private Label lblViewName;
    private Label lblOrganizationRuleType;
    private Label lblTerminalRuleType;
    private VBox vbxOrganizations;
    private VBox vbxTerminals;

    /**
     * Builds the hidden detail panel: a title label above a grid that splits 50/50 between the
     * organization rule on the left and the terminal rule on the right. It starts invisible and
     * unmanaged, so it takes no layout space until it is shown.
     */
    private VBox createView() {
        VBox result = new VBox();
        result.setVisible(false);
        result.setManaged(false);
        result.getStyleClass().add("detailed-pane");
        result.setFillWidth(true);

        GridPane.setConstraints(result, 1, 0);

        lblViewName = new Label();
        lblViewName.getStyleClass().add("title-label");

        GridPane grid = new GridPane();

        grid.getRowConstraints().add(new RowConstraints());
        grid.getColumnConstraints().add(new ColumnConstraints());
        grid.getColumnConstraints().add(new ColumnConstraints());
        grid.getRowConstraints().get(0).setFillHeight(true);
        grid.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);

        grid.getColumnConstraints().get(0).setFillWidth(true);
        grid.getColumnConstraints().get(0).setPercentWidth(50);
        grid.getColumnConstraints().get(1).setFillWidth(true);
        grid.getColumnConstraints().get(1).setPercentWidth(50);

        // Фрагмент, для организаций ----------------------------------------------------
        Label lblOrganizationHeader = new Label("Организация");
        lblOrganizationHeader.getStyleClass().add("text-label");
        lblOrganizationHeader.setPadding(new Insets(5));

        lblOrganizationRuleType = new Label();
        lblOrganizationRuleType.getStyleClass().add("text-label");
        lblOrganizationRuleType.setPadding(new Insets(5));

        vbxOrganizations = new VBox();
        vbxOrganizations.setPadding(new Insets(5, 5, 5, 15));

        VBox vbxOrganizationRule = new VBox(lblOrganizationHeader, lblOrganizationRuleType, vbxOrganizations);
        vbxOrganizationRule.setSpacing(5);
        vbxOrganizationRule.setFillWidth(true);
        GridPane.setConstraints(vbxOrganizationRule, 0, 0);
        //-------------------------------------------------------------------------------

        // Фрагмент, для терминалов -----------------------------------------------------
        Label lblTerminalHeader = new Label("Пост");
        lblTerminalHeader.getStyleClass().add("text-label");
        lblTerminalHeader.setPadding(new Insets(5));

        lblTerminalRuleType = new Label();
        lblTerminalRuleType.getStyleClass().add("text-label");
        lblTerminalRuleType.setPadding(new Insets(5));

        vbxTerminals = new VBox();
        vbxTerminals.setPadding(new Insets(5, 5, 5, 15));

        VBox vbxTerminalRule = new VBox(lblTerminalHeader, lblTerminalRuleType, vbxTerminals);
        vbxTerminalRule.setSpacing(5);
        vbxTerminalRule.setFillWidth(true);
        GridPane.setConstraints(vbxTerminalRule, 1, 0);
        //-------------------------------------------------------------------------------
        grid.getChildren().addAll(vbxOrganizationRule, vbxTerminalRule);

        VBox.setVgrow(grid, Priority.ALWAYS);

        result.getChildren().addAll(
                lblViewName,
                grid
        );
        return result;
    }

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    private void initializeEvents() {
        // События, отвечающие за анимации и раскладку
        listenerManager.addChangeListener(maximized, (obs, ov, nv) -> updateMaximize(nv));

        // Установка связи между списком кодов распределения и выбранным элементом
        selectedItem.bind(Bindings.createObjectBinding(() -> MapGetter.getFirstEntry(lstItems.getSelectionModel().getSelection()), lstItems.getSelectionModel().selectionProperty()));
        // selectedItem is recomputed from the first entry of the selection map on each selection
        // change, and this listener then swaps the displayed item, passing both old and new
        // values.
        listenerManager.addChangeListener(selectedItem, (obs, ov, nv) -> updateSelectedItem(ov, nv));
        // One-way binding: the list view always shows whatever list the items property holds.
        lstItems.itemsProperty().bind(itemsProperty());

        // Изменение раскладки при изменении выбора в списке
        listenerManager.addChangeListener(
                lstItems.getSelectionModel().selectionProperty(),
                (obs, ov, nv) -> maximized.set(MapGetter.getFirstEntry(nv) != null)
        );
    }

    // Изменения размера контрола или соотнощения ширин между таблицей и группами свойств
    private void updateMaximize(boolean maximize) {
        // When maximizing, percent widths are switched off (-1) so column 0 is pinned at 350
        // pixels and column 1 grows into the rest. When restoring, column 0 returns to 100 percent
        // and column 1 to zero, hiding the panel column.
        grdView.getColumnConstraints().get(0).setPercentWidth(maximize ? -1 : 100);
        grdView.getColumnConstraints().get(1).setPercentWidth(maximize ? -1 : 0);
        grdView.getColumnConstraints().get(0).setMinWidth(maximize ? 350 : -1);
        grdView.getColumnConstraints().get(0).setMaxWidth(maximize ? 350 : -1);
        grdView.getColumnConstraints().get(1).setHgrow(maximize ? Priority.ALWAYS : Priority.NEVER);
        VisibilityAnimation animation = new VisibilityAnimation(
                this,
                vbxView,
                !maximize,
                0.25,
                maximize ? 1.0 : 0.0
        );
        animation.play();

        // Closing clears the selection, so selectedItem becomes null and the panel empties. The
        // selection listener then sets maximized to false again, which fires no further change
        // because the value is already false.
        if(!maximize)
            lstItems.getSelectionModel().clearSelection();
    }

    // Выбор другого кода распределения
    private void updateSelectedItem(DistributionCodeViewModel oldValue, DistributionCodeViewModel newValue) {
        // The old item is detached first; otherwise its rules listener would stay attached and a
        // later change to its rules would overwrite the panel that now shows the new item.
        unbindOldItem(oldValue);
        fillViewWithItem(newValue);
    }

    private void unbindOldItem(DistributionCodeViewModel oldValue) {
       if(oldValue == null)
           return;

       // The title must be unbound here, because the null branch of fillViewWithItem calls
       // setText, which throws on a bound property.
       lblViewName.textProperty().unbind();
       oldValue.rulesProperty().removeListener(weakRulesChangeListener);
    }

    /**
     * Held in a strong field because each item only receives the weak wrapper. Without this
     * reference the listener could be garbage collected, and rule edits would silently stop
     * updating the panel.
     */
    private final ChangeListener<DistributionRulesViewModel> rulesChangeListener = createRulesChangeListener();
    private final WeakChangeListener<DistributionRulesViewModel> weakRulesChangeListener = new WeakChangeListener<>(rulesChangeListener);

    private ChangeListener<DistributionRulesViewModel> createRulesChangeListener() {
        return (obs, ov, nv) -> updateRules(nv);
    }

    private void fillViewWithItem(DistributionCodeViewModel newValue) {
        // With nothing selected, every label and both name lists are emptied, so the hidden panel
        // holds no stale data when it is shown again.
        if(newValue == null) {
            lblViewName.setText("");
            lblOrganizationRuleType.setText("");
            lblTerminalRuleType.setText("");
            vbxOrganizations.getChildren().clear();
            vbxTerminals.getChildren().clear();

            return;
        }

        // Attached through the weak wrapper so that an item does not keep this control alive;
        // unbindOldItem removes the same wrapper instance.
        newValue.rulesProperty().addListener(weakRulesChangeListener);
        lblViewName.textProperty().bind(newValue.nameProperty());

        // Draws the current rules at once; the listener only covers later replacements of the
        // rules object.
        updateRules(newValue.getRules());
    }

    /**
     * Expects a non-null rules object whose organization and terminal parts are both non-null. The
     * type label is set first, then the matching name list is rebuilt.
     */
    private void updateRules(DistributionRulesViewModel newValue) {
        // Обработчик для организаций ------------------------------------------------------------------
        switch (newValue.getOrganizations().getType())
        {
            case All -> lblOrganizationRuleType.setText("Тип правила: Все");
            case Selected -> lblOrganizationRuleType.setText("Тип правила: Отдельные");
        }

        updateOrganizations(newValue.getOrganizations());
        //----------------------------------------------------------------------------------------------

        // Обработчик для постов -----------------------------------------------------------------------
        switch (newValue.getTerminals().getType())
        {
            case All -> lblTerminalRuleType.setText("Тип правила: Все");
            case Selected -> lblTerminalRuleType.setText("Тип правила: Отдельные");
            case Filtered -> lblTerminalRuleType.setText("Тип правила: По фильтру");
        }

        updateTerminals(newValue.getTerminals());
        //----------------------------------------------------------------------------------------------
    }

    /**
     * The list is cleared first, so an All rule leaves it empty. Selected shows the header and
     * names only when both the targets and the terminal tree are non-empty. Filtered always shows
     * both headers and lists each include and exclude word, skipping a null word list.
     */
    private void updateTerminals(TerminalRuleViewModel rule) {
        vbxTerminals.getChildren().clear();

        switch (rule.getType())
        {
            case Selected:
            {
                if (rule.getTargets() == null || rule.getTargets().size() == 0 ||
                terminals.getValue() == null || terminals.getValue().size() == 0)
                    return;

                Label header = new Label("Выбранные посты:");
                header.getStyleClass().add("text-label");
                header.setPadding(new Insets(0, 0, 10, 0));
                vbxTerminals.getChildren().add(header);

                // Names come out in tree order, not in the order of the target ids.
                List<TerminalViewModel> terminalList = getTerminals(terminals.getValue(), rule.getTargets());
                for (TerminalViewModel terminal : terminalList) {
                    Label name = new Label(terminal.getName());
                    name.getStyleClass().add("text-label");

                    vbxTerminals.getChildren().add(name);
                }

                break;
            }

            case Filtered:
            {
                Label includeHeader = new Label("Посты должны содержать слова:");
                includeHeader.getStyleClass().add("text-label");
                includeHeader.setPadding(new Insets(0, 0, 10, 0));
                vbxTerminals.getChildren().add(includeHeader);

                if(rule.getIncludes() != null) {
                    for (String word : rule.getIncludes()) {
                        Label label = new Label(word);
                        label.getStyleClass().add("text-label");

                        vbxTerminals.getChildren().add(label);
                    }
                }

                Label excludeHeader = new Label("Посты должны исключать слова:");
                excludeHeader.getStyleClass().add("text-label");
                excludeHeader.setPadding(new Insets(10, 0, 10, 0));
                vbxTerminals.getChildren().add(excludeHeader);

                if(rule.getExcludes() != null) {
                    for (String word : rule.getExcludes()) {
                        Label label = new Label(word);
                        label.getStyleClass().add("text-label");

                        vbxTerminals.getChildren().add(label);
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs for every rule type, so an All rule that still carries target ids lists them too. Only
     * top-level organizations are matched, unlike terminals, whose children are searched.
     */
    private void updateOrganizations(OrganizationRuleViewModel rule)
    {
        vbxOrganizations.getChildren().clear();
        if (rule.getTargets() == null || rule.getTargets().size() == 0 ||
                organizations.getValue() == null || organizations.getValue().size() == 0)
            return;

        Label header = new Label("Выбранные организации:");
        header.getStyleClass().add("text-label");
        header.setPadding(new Insets(0, 0, 10, 0));
        vbxOrganizations.getChildren().add(header);

        // filtered returns a live view over organizations, but it is iterated only once here;
        // names follow the order of the organizations list, so targets [5, 2] show the
        // organization with id 2 first if it comes first in that list.
        FilteredList<OrganizationViewModel> terminalList = organizations.getValue().filtered(x -> rule.getTargets().contains(x.getId()));
        for (OrganizationViewModel terminal : terminalList) {
            Label name = new Label(terminal.getName());
            name.getStyleClass().add("text-label");

            vbxOrganizations.getChildren().add(name);
        }
    }

    // Получение списка выбранных терминалов с учетом дочерних
    private List<TerminalViewModel> getTerminals(List<TerminalViewModel> list, List<Integer> targets) {
        // Each top-level terminal is searched together with all its descendants, and the results
        // are concatenated.
        List<TerminalViewModel> result = new ArrayList<>();

        for (TerminalViewModel terminal : list) {
            result.addAll(getTerminalsInChild(terminal, targets));
        }

        return result;
    }

    /**
     * Depth-first, parent before children. For a parent with id 1 whose child has id 2 and targets
     * [2, 1], the result is parent then child. Each node is tested on its own, so a child is found
     * even if its parent is not a target; getChildren must not return null.
     */
    private List<TerminalViewModel> getTerminalsInChild(TerminalViewModel terminal, List<Integer> targets) {
        List<TerminalViewModel> result = new ArrayList<>();

        if(targets.contains(terminal.getId()))
            result.add(terminal);

        for (TerminalViewModel child : terminal.getChildren()) {
            result.addAll(getTerminalsInChild(child, targets));
        }

        return result;
    }

    /**
     * Assigned in createControls; updateMaximize rewrites its column constraints.
     */
    private GridPane grdView;
}
