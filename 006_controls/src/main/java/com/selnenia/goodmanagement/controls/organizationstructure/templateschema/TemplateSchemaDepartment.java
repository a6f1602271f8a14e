/*
 * A fixed-size card that shows the sub-unit name of one terminal. The item property drives the
 * label: each new terminal rebinds the label text to that terminal's sub-unit name, and a null one
 * unbinds it. The parent container is only stored for callers.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.templateschema;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class TemplateSchemaDepartment extends StackPane {

    // region Custom properties
    // Item
    private final Property<com.selnenia.goodmanagement.classes.models.TerminalViewModel> item = new SimpleObjectProperty<>(null);
    public Property<com.selnenia.goodmanagement.classes.models.TerminalViewModel> itemProperty() {return item;}
    public com.selnenia.goodmanagement.classes.models.TerminalViewModel getItem() {return item.getValue();}
    public void setItem(com.selnenia.goodmanagement.classes.models.TerminalViewModel value) {item.setValue(value);}
    // ParentContainer
    private final Property<TemplateSchemaItem> parentContainer = new SimpleObjectProperty<>(null);
    public Property<TemplateSchemaItem> parentContainerProperty() {return parentContainer;}
    public TemplateSchemaItem getParentContainer() {return parentContainer.getValue();}
    public void setParentContainer(TemplateSchemaItem value) {parentContainer.setValue(value);}
    // endregion

    // region Constructors
    public TemplateSchemaDepartment(TemplateSchemaItem parent, com.selnenia.goodmanagement.classes.models.TerminalViewModel item) {
        this.parentContainer.setValue(parent);
        this.item.setValue(item);

        createUserInterface();
        initializeEvents();

        updateItem(this.item.getValue());
    }
    // endregion

    // region Initialize UI
    private void createUserInterface() {
        // Equal min and max sizes pin the card at 350 by 75 whatever its content or its parent's
        // layout.
        setMinSize(350, 75);
        setMaxSize(350, 75);

        vbxContent = createContent();

        getChildren().add(vbxContent);
    }

    // Main nodes
    private VBox vbxContent;
    private Label lblDepartmentName;

    private VBox createContent() {
        VBox result = new VBox();

        result.getStyleClass().add("organization-schema-department");
        result.setAlignment(Pos.CENTER);

        lblDepartmentName = new Label();
        lblDepartmentName.getStyleClass().add("department-name-label");
        lblDepartmentName.setMaxHeight(Double.MAX_VALUE);
        lblDepartmentName.setAlignment(Pos.CENTER);
        VBox.setVgrow(lblDepartmentName, Priority.ALWAYS);

        result.getChildren().addAll(lblDepartmentName);

        // Gives the content a raised drop-shadow depth.
        JFXDepthManager.pop(result);

        return result;
    }
    // endregion

    // region Initialize Events
    private void initializeEvents() {
        this.listenerManager.addChangeListener(this.item, (obs,ov,nv)->updateItem(nv));
    }

    /**
     * A null item unbinds the label, and the last text stays; binding to a new item replaces any
     * earlier binding, so the label always follows the current terminal.
     */
    private void updateItem(com.selnenia.goodmanagement.classes.models.TerminalViewModel nv){
        if (nv == null) {
            this.lblDepartmentName.textProperty().unbind();
            return;
        }

        this.lblDepartmentName.textProperty().bind(nv.subUnitNameProperty());
    }
    /**
     * Initialized before the constructor body runs, so initializeEvents can use it.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    // endregion
}
