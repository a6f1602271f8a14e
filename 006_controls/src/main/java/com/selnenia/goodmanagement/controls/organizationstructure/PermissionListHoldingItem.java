/*
 * Shows one holding-level permission as a row with its name, its description underneath, and on
 * the right either multi-check combo boxes in edit mode or labels that mirror their text in view
 * mode, depending on the parent list's mode. The constructor stores the parent list and the
 * permission view model, then builds the controls before wiring events, because the listeners and
 * bindings refer to the combo boxes that were just created. Checking values goes through
 * updatePermission, which normalizes the selection, writes it back into the model's value list and
 * marks the parent list as needing a save. Organization checks are copied as ids into the model's
 * organization list in the same way. The organization picker and its label appear only while
 * IndividualOrganizations is checked.
 */
package com.selnenia.goodmanagement.controls.organizationstructure;

import com.selnenia.goodmanagement.api.enums.HoldingPermissionValues;
import com.selnenia.goodmanagement.classes.helpers.HoldingPermissionDescriptions;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.EditingMode;

import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class PermissionListHoldingItem extends StackPane {
   /**
    * The parent list supplies the editing mode, the available organizations and the save-required
    * flag. In the code shown it is set only in the constructor.
    */
   private final Property<PermissionsList> parentList = new SimpleObjectProperty<>(null);

    public Property<HoldingPermissionViewModel> permissionProperty() {
        return permission;
    }
    private final Property<HoldingPermissionViewModel> permission = new SimpleObjectProperty<>(null);
    
    private Label lblName;
    private Label lblDescription;
    private Label lblValue;
    private Label lblOrganizations;
    private MultiCheckComboBox<HoldingPermissionValues> cmbValues;
    private MultiCheckComboBox<OrganizationViewModel> cmbOrganizations;
    
    /**
     * Both converters are static and shared by every row. A null value is shown as a fixed
     * placeholder, and fromString always returns null, so typed text is never turned back into a
     * value.
     */
    private final static StringConverter<HoldingPermissionValues> permissionConverter = generatePermissionConverter();
    private final static StringConverter<OrganizationViewModel> organizationConverter = generateOrganizationConverter();
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public PermissionListHoldingItem(
        PermissionsList parentList,
        HoldingPermissionViewModel permission) 
    {
        this.parentList.setValue(parentList);
        this.permission.setValue(permission);
        
        createControls();
        initializeEvents();
    }
    
    private void createControls()
    {
        VBox content = new VBox();
        content.setSpacing(3);
        
        HBox topRow = createTopRow();
        HBox bottomRow = createBottomRow();
        
        content.getChildren().addAll(topRow, bottomRow);
        
        getChildren().add(content);
    }
    
    private HBox createTopRow()
    {
        HBox result = new HBox();
        result.setAlignment(Pos.TOP_LEFT);
        result.setSpacing(5);
    
        // The permission and its getPermission() must be non-null here, which is why the
        // constructor sets the permission before calling createControls.
        lblName = new Label(permissionProperty().getValue().getPermission().getName());
        lblName.setWrapText(true);
        lblName.setMaxWidth(Double.MAX_VALUE);
        lblName.getStyleClass().add("permission-label");
        HBox.setHgrow(lblName, Priority.ALWAYS);
        
        VBox controls = new VBox(3);
        controls.setAlignment(Pos.TOP_RIGHT);

        cmbValues = new MultiCheckComboBox<>(HoldingPermissionValues.values(), permissionConverter);
        cmbValues.getStyleClass().add("multi-value-list");
        cmbValues.setMinWidth(100);
        
        // The initial checks come from the model's stored values. Listeners are attached later in
        // initializeEvents, so these checks neither call updatePermission nor set the
        // save-required flag.
        for(HoldingPermissionValues value : permissionProperty().getValue().getValue())
        {   
            cmbValues.check(value);
        }
        
        cmbOrganizations = new MultiCheckComboBox<>(organizationConverter);
        // The choices are bound to the parent's organizations, so this row's list follows whatever
        // the parent holds.
        cmbOrganizations.valuesProperty().bind(parentList.getValue().organizationsProperty());
        cmbOrganizations.getStyleClass().add("multi-value-list");
        cmbOrganizations.setMinWidth(100);

        // Each stored id is matched against the ids of the organizations currently offered. An id
        // with no match stays unchecked and is not reported.
        for(Integer value : permissionProperty().getValue().getOrganizations())
        {
            cmbOrganizations.getValues().stream()
                .filter(x -> x.getId() == value)
                .findFirst()
                .ifPresent(x -> cmbOrganizations.check(x));
        }

        lblValue = new Label();
        lblValue.setPadding(new Insets(6, 0, 5, 0));
        // In view mode the labels show the same summary text that the combo boxes build in edit
        // mode.
        lblValue.textProperty().bind(cmbValues.textProperty());
        
        lblOrganizations = new Label();
        lblOrganizations.setPadding(new Insets(6, 0, 5, 0));
        lblOrganizations.textProperty().bind(cmbOrganizations.textProperty());

        controls.getChildren().addAll(cmbValues, cmbOrganizations, lblValue, lblOrganizations);

        result.getChildren().addAll(lblName, controls);
        
        return result;
    }
    
    private HBox createBottomRow()
    {
        HBox result = new HBox();
        VBox.setVgrow(result, Priority.ALWAYS);
        
        lblDescription = new Label(
            HoldingPermissionDescriptions.getPermissionDescription(permissionProperty().getValue().getPermission()));
        lblDescription.setWrapText(true);
        lblDescription.getStyleClass().add("description-label");
        
        result.getChildren().addAll(lblDescription);
        
        return result;
    }
    
    private void initializeEvents()
    {
        // Value changes pass the change object to updatePermission. Organization changes ignore it
        // and rebuild the id list from the full selection.
        cmbValues.getSelectedValues().addListener(
            (ListChangeListener<? super HoldingPermissionValues>) listenerManager.<HoldingPermissionValues>createWeakListChangeListener(
                this::updatePermission));
        
        cmbOrganizations.getSelectedValues().addListener(
            (ListChangeListener<? super OrganizationViewModel>) listenerManager.createWeakListChangeListener(
                c -> updateOrganizations()));
                
        // Binding managed to visible means a hidden control takes no layout space, so only one of
        // each combo box and label pair occupies the column.
        lblValue.visibleProperty().bind(Bindings.createBooleanBinding(() ->
        {
            return parentList.getValue().getMode() == EditingMode.VIEW;
        }, parentList.getValue().modeProperty()));
        lblValue.managedProperty().bind(lblValue.visibleProperty());
        
        // contains() on the selection is not itself a dependency, so this binding recomputes only
        // when the mode or the combo box's update flag changes.
        lblOrganizations.visibleProperty().bind(Bindings.createBooleanBinding(() ->
        {
            return parentList.getValue().getMode() == EditingMode.VIEW && 
                cmbValues.getSelectedValues().contains(HoldingPermissionValues.IndividualOrganizations);
        }, 
            parentList.getValue().modeProperty(),
            cmbValues.updateFlagProperty()));  
        lblOrganizations.managedProperty().bind(lblOrganizations.visibleProperty());
     
        cmbValues.visibleProperty().bind(Bindings.createBooleanBinding(() ->
        {
            return parentList.getValue().getMode() == EditingMode.EDIT;
        }, parentList.getValue().modeProperty()));
        cmbValues.managedProperty().bind(cmbValues.visibleProperty());
        
        cmbOrganizations.visibleProperty().bind(Bindings.createBooleanBinding(() ->
        {
            return parentList.getValue().getMode() == EditingMode.EDIT && 
                cmbValues.getSelectedValues().contains(HoldingPermissionValues.IndividualOrganizations);
        },
            parentList.getValue().modeProperty(),
            cmbValues.updateFlagProperty()));
        cmbOrganizations.managedProperty().bind(cmbOrganizations.visibleProperty());
    }
        
    /**
     * Gathers what was added across all sub-changes, normalizes the whole selection, stores it in
     * the model, and re-checks the combo box if normalizing changed the set. Order is compared as
     * a set, not as a sequence.
     */
    private void updatePermission(ListChangeListener.Change<? extends HoldingPermissionValues> c)
    {
        ObservableList<HoldingPermissionValues> added = FXCollections.observableArrayList();
        ObservableList<HoldingPermissionValues> selected = cmbValues.getSelectedValues();

        // Получение добавленных элементов.
        while(c.next())
        {
            // Only additions and replacements contribute; permutation and update sub-changes are
            // skipped.
            if(!c.wasPermutated() && !c.wasUpdated())
                added.addAll(c.getAddedSubList());
        }

        // Фильтрация добавленных значений
        ObservableList<HoldingPermissionValues> permissions = filterValues(selected, added);

        // Обновление списка значений.
        updatePermissionValues(permissions);

        // Если список значений изменился, то изменения отмечаются на combobox.
        if(!permissions.containsAll(selected) || !selected.containsAll(permissions))
            updateValueChecks(permissions);
    }
    
    /**
     * A newly added None or Holding replaces everything with itself, and None is tested first, so
     * it wins if both were added. Otherwise the current selection is kept, but None and Holding
     * are dropped when more than one value is checked after an addition. For example, adding
     * IndividualOrganizations to [None] gives [None, IndividualOrganizations], and the result is
     * [IndividualOrganizations]. Unchecking the last value leaves an empty list, which becomes
     * [None].
     */
    private ObservableList<HoldingPermissionValues> filterValues(
        ObservableList<HoldingPermissionValues> selected,
        ObservableList<HoldingPermissionValues> added) 
    {
        if(added.contains(HoldingPermissionValues.None))
            return FXCollections.observableArrayList(HoldingPermissionValues.None);
        else if(added.contains(HoldingPermissionValues.Holding))
            return FXCollections.observableArrayList(HoldingPermissionValues.Holding);
        else {
            ObservableList<HoldingPermissionValues> result = FXCollections.observableArrayList(selected);

            if(result.size() > 1 && added.size() > 0)
            {
                result.remove(HoldingPermissionValues.None);
                result.remove(HoldingPermissionValues.Holding);
            }

            if(result.size() == 0)
                result.add(HoldingPermissionValues.None);

            return result;
        }
    }
    
    /**
     * The model's list is edited in place rather than replaced: missing items are added and extra
     * ones removed. The save flag is set even when nothing actually changed.
     */
    private void updatePermissionValues(ObservableList<HoldingPermissionValues> permissions)
    {
        for(HoldingPermissionValues item : permissions)
        {
            if(!permission.getValue().getValue().contains(item))
                permission.getValue().getValue().add(item);
        }

        permission.getValue().getValue().removeIf(item -> !permissions.contains(item));

        parentList.getValue().saveRequiredProperty().set(true);
    }
    
    /**
     * Checks are changed later on the FX thread, so the selection list is not modified while its
     * own change is still being delivered. Every check or uncheck made here passes through
     * updatePermission again.
     */
    private void updateValueChecks(ObservableList<HoldingPermissionValues> permissions)
    {
        Platform.runLater(() -> {
            for(HoldingPermissionValues value : cmbValues.getValues())
            {
                if(permissions.contains(value) && !cmbValues.isChecked(value))
                    cmbValues.check(value);
                else if(!permissions.contains(value) && cmbValues.isChecked(value))
                    cmbValues.uncheck(value);
            }
        });
    }
    
    /**
     * The selected organizations are turned into ids, and the model's organization list is
     * synchronized in place (add missing, remove absent), after which a save is flagged.
     */
    private void updateOrganizations()
    {
        List<Integer> items = cmbOrganizations.getSelectedValues().stream()
            .map(i -> i.getId())
            .collect(Collectors.toList());
        
        for(Integer item : items)
        {
            if(!permissionProperty().getValue().getOrganizations().contains(item))
                permissionProperty().getValue().getOrganizations().add(item);
        }
        
        permission.getValue().getOrganizations().removeIf(item -> !items.contains(item));

        parentList.getValue().saveRequiredProperty().set(true);
    }
    
    private static StringConverter<HoldingPermissionValues> generatePermissionConverter()
    {
        return new StringConverter<HoldingPermissionValues>() {
            @Override
            public String toString(HoldingPermissionValues object) {
                if(object == null) return "Неизвестно";
                else return object.getName();
            }

            @Override
            public HoldingPermissionValues fromString(String string) {
                return null;
            }
        };
    }
    
    private static StringConverter<OrganizationViewModel> generateOrganizationConverter()
    {
        return new StringConverter<OrganizationViewModel>() {
            @Override
            public String toString(OrganizationViewModel object) {
                if(object == null) return "Неизвестно";
                else return object.getName();
            }

            @Override
            public OrganizationViewModel fromString(String string) {
                return null;
            }
        };
    }
}
