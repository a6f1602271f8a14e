/*
 * A fixed 350x75 card that shows one department, held as a terminal view model, in an organization
 * schema. Its label shows the short sub-unit name, falling back to the full name. The constructor
 * stores the parent and item, builds the content, registers the item listener and then calls
 * updateItem for the first binding. Entering the card shows a custom tooltip, and
 * getTooltipPosition gives the screen point where the content's top-left corner lies.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.organizationschema;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.tooltips.OrganizationSchemaDepartmentTooltip;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class OrganizationSchemaDepartment extends StackPane {

    /**
     * The department shown; null makes updateItem unbind the label instead of rebinding it.
     */
    private final Property<TerminalViewModel> item = new SimpleObjectProperty<>(null);

    public Property<TerminalViewModel> itemProperty() {
        return item;
    }

    public TerminalViewModel getItem() {
        return item.getValue();
    }

    public void setItem(TerminalViewModel value) {
        item.setValue(value);
    }

    private final Property<OrganizationSchemaItem> parentSchemaItem = new SimpleObjectProperty<>(null);

    public Property<OrganizationSchemaItem> parentSchemaItemProperty() {
        return parentSchemaItem;
    }

    public OrganizationSchemaItem getParentSchemaItem() {
        return parentSchemaItem.getValue();
    }

    public void setParentSchemaItem(OrganizationSchemaItem value) {
        parentSchemaItem.setValue(value);
    }

    private VBox vbxContent;
    private Label lblDepartmentName;

    private OrganizationSchemaDepartmentTooltip tooltip;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Конструктор для создания элемента
     */
    public OrganizationSchemaDepartment(OrganizationSchemaItem parent, TerminalViewModel item) {
        this.parentSchemaItem.setValue(parent);
        this.item.setValue(item);
        createUserInterface();
        initializeEvents();
        updateItem(this.item.getValue());
    }

    private void createUserInterface() {
        setMinSize(350, 75);
        setMaxSize(350, 75);
        vbxContent = createContent();
        getChildren().add(vbxContent);
    }

    private VBox createContent() {
        VBox result = new VBox();
        result.getStyleClass().add("organization-schema-department");
        result.setAlignment(Pos.CENTER);

        lblDepartmentName = new Label();
        lblDepartmentName.getStyleClass().add("department-name-label");
        // An unbounded maximum height together with Vgrow lets the label fill the card height, so
        // the text is centred vertically as well as horizontally.
        lblDepartmentName.setMaxHeight(Double.MAX_VALUE);
        lblDepartmentName.setAlignment(Pos.CENTER);

        VBox.setVgrow(lblDepartmentName, Priority.ALWAYS);

        result.getChildren().addAll(lblDepartmentName);

        JFXDepthManager.pop(result);

        // Installed only after lblDepartmentName exists, because the label is handed to the
        // tooltip.
        installCustomTooltip();

        return result;
    }

    private void installCustomTooltip() {
        tooltip = new OrganizationSchemaDepartmentTooltip(this, List.of(lblDepartmentName));
        // Each time the pointer enters the card, the tooltip is shown anchored to this node.
        setOnMouseEntered(e -> {
            tooltip.show(this);
        });
    }

    /**
     * Связвание событий
     */
    private void initializeEvents() {
        // Every later item change re-runs updateItem; the first item is applied by the
        // constructor.
        listenerManager.addChangeListener(item, (obs, ov, nv) -> updateItem(nv));
    }

    /**
     * Обновление информации отдела
     */
    private void updateItem(TerminalViewModel nv) {
        // Unbinding leaves the last text in place rather than tracking a stale model.
        if (nv == null) {
            lblDepartmentName.textProperty().unbind();
            return;
        }

        // The short name wins unless it is null or blank; for example, a short name of "  " and a
        // full name of "Sales" show "Sales". Both properties are dependencies, so editing either
        // updates the label.
        lblDepartmentName.textProperty().bind(Bindings.createStringBinding(() ->
                nv.getShortSubUnitName() != null && !nv.getShortSubUnitName().isBlank()
                        ? nv.getShortSubUnitName()
                        : nv.getSubUnitName(), nv.subUnitNameProperty(), nv.shortSubUnitNameProperty()));
    }

    public Point2D getTooltipPosition() {
        // The content's bounds, already in this card's coordinates, are mapped into the parent's
        // space and then to the screen. Node.localToScreen returns null when the parent is not
        // shown in a window.
        var content = localToParent(vbxContent.getBoundsInParent());
        return getParent().localToScreen(content.getMinX(), content.getMinY());
    }
}
