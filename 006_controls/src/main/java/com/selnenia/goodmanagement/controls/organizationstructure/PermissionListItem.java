/*
 * Shows one single-valued permission of type T as a row: its name, an icon button that appears
 * when the permission is marked as overridden, and the value either in a combo box (edit mode) or
 * in a label (view mode), with a description underneath. The constructor fills the converter, item
 * collection and view model properties, then builds the controls and wires the events, since
 * building reads those values. Selecting an item writes it straight into the view model and marks
 * the parent list as needing a save.
 */
package com.selnenia.goodmanagement.controls.organizationstructure;

import com.selnenia.goodmanagement.classes.helpers.PermissionDescriptions;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class PermissionListItem<T> extends StackPane {
   /**
    * The parent list supplies the editing mode and the save-required flag that a selection sets.
    */
   private final Property<PermissionsList> parentList = new SimpleObjectProperty<>(null);

    public Property<PermissionViewModel<T>> permissionProperty() {
        return permission;
    }
    private final Property<PermissionViewModel<T>> permission = new SimpleObjectProperty<>(null);
    
    public Property<StringConverter<T>> converterProperty() {
        return converter;
    }
    /**
     * The converter is read again every time the value label's text is recomputed, not just once
     * during construction.
     */
    private final Property<StringConverter<T>> converter = new SimpleObjectProperty<>(null);
    
    public Property<ObservableList<T>> collectionProperty() {
        return collection;
    }
    /**
     * The collection is handed to the combo box once, while it is built. Replacing this property's
     * value later does not change the combo box's items.
     */
    private final Property<ObservableList<T>> collection = new SimpleObjectProperty<>(null);
    
    private Label lblName;
    private Label lblDescription;
    private Label lblValue;
    private MFXButton btnOverridden;
    private MFXComboBox<T> cmbValues;
    
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public PermissionListItem(
        PermissionsList parentList,
        StringConverter<T> converter,
        ObservableList<T> collection,
        PermissionViewModel<T> permission) 
    {
        this.parentList.setValue(parentList);
        this.converter.setValue(converter);
        this.collection.setValue(collection);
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
    
        // The permission and its getPermission() must be non-null, because the name and
        // description are read directly from them.
        lblName = new Label(permissionProperty().getValue().getPermission().getName());
        lblName.setWrapText(true);
        lblName.getStyleClass().add("permission-label");
        
        MaterialIcon overriddenIcon = new MaterialIcon(IconCode.CHECK);
        overriddenIcon.setIconSize(18);
        overriddenIcon.setFill(Theme.TEXT_HIGH());
        
        btnOverridden = new MFXButton();
        btnOverridden.setGraphic(overriddenIcon);
        btnOverridden.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        
        cmbValues = new MFXComboBox<>();
        cmbValues.setFloatMode(FloatMode.DISABLED);
        ControlsUtility.makeClickable(cmbValues);
        cmbValues.getStyleClass().add("value-list");
        cmbValues.setItems(collectionProperty().getValue());
        cmbValues.setConverter(converterProperty().getValue());
        // The stored value is selected before initializeEvents attaches the listener, so this
        // initial selection does not set the save-required flag.
        cmbValues.getSelectionModel().selectItem(permissionProperty().getValue().getValue());

        lblValue = new Label();
        lblValue.setPadding(new Insets(6, 0, 4, 0));
        // An empty selection shows as empty text. Otherwise the text comes from the converter and
        // updates whenever the combo box's value changes.
        lblValue.textProperty().bind(Bindings.createStringBinding(
            () -> cmbValues.getValue() == null ? "" : converter.getValue().toString(cmbValues.getValue()),
            cmbValues.valueProperty()));

        // This growing spacer pushes the combo box and the value label against the right edge of
        // the row.
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        result.getChildren().addAll(lblName, btnOverridden, freeSpace, cmbValues, lblValue);
        
        return result;
    }
    
    private HBox createBottomRow()
    {
        HBox result = new HBox();
        VBox.setVgrow(result, Priority.ALWAYS);
        
        lblDescription = new Label(
            PermissionDescriptions.getPermissionDescription(permissionProperty().getValue().getPermission()));
        lblDescription.setWrapText(true);
        lblDescription.getStyleClass().add("description-label");
        
        result.getChildren().addAll(lblDescription);
        
        return result;
    }
    
    private void initializeEvents()
    {
        // Обновление значения в модели данных при выборе разрешения
        listenerManager.addChangeListener(
            cmbValues.getSelectionModel().selectedItemProperty(), 
            (obs, ov, nv) -> {
                // When the selection is cleared, nv is null, and that null is written into the
                // model as is.
                permissionProperty().getValue().setValue(nv);
                parentList.getValue().saveRequiredProperty().set(true);
        });
                
        cmbValues.visibleProperty().bind(Bindings.createBooleanBinding(() ->
        {
            return parentList.getValue().getMode() == EditingMode.EDIT;
        }, parentList.getValue().modeProperty()));
        cmbValues.managedProperty().bind(cmbValues.visibleProperty());
          
        lblValue.visibleProperty().bind(Bindings.createBooleanBinding(() ->
        {
            return parentList.getValue().getMode() == EditingMode.VIEW;
        }, parentList.getValue().modeProperty()));
        lblValue.managedProperty().bind(lblValue.visibleProperty());

        // Only visibility is bound, not managed, so a hidden button still keeps its layout space.
        btnOverridden.visibleProperty().bind(permission.getValue().overrideProperty());
    }
}
