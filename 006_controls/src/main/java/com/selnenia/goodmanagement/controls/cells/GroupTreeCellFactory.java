/*
 * A MaterialFX check tree cell for TerminalViewModel items whose label text and indent depend on
 * the item's tree role. The constructor builds the label, and updateLayout then rearranges the
 * superclass's checkbox and disclosure node around it. Each render rebuilds the label text and
 * that child order.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import io.github.palexdev.materialfx.controls.MFXCheckbox;
import io.github.palexdev.materialfx.controls.MFXIconWrapper;
import io.github.palexdev.materialfx.controls.cell.MFXCheckTreeCell;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class GroupTreeCellFactory extends MFXCheckTreeCell<TerminalViewModel> {

    /**
     * Fixed at construction; it picks both the label text and the padding.
     */
    private final GroupTreeItem.TreeItemType type;
    private final Label name;

    public GroupTreeCellFactory(GroupTreeItem treeItem,
                                GroupTreeItem.TreeItemType type) {
        super(treeItem);
        this.type = type;

        this.name = new Label(getName(treeItem.getData()));
        name.setPadding(getStylePadding(type));
        name.getStyleClass().add("data-label");
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        updateLayout();
    }

    /**
     * Root shows a fixed text, a Terminal shows its name, and an Organization shows its sub-unit
     * name. A null item gives an empty string.
     */
    private String getName(TerminalViewModel terminal) {
        if (terminal == null)
            return "";
        String name = "";
        switch (type) {
            case Root -> name = "Все";
            case Terminal -> name = terminal.getName();
            case Organization -> name = terminal.getSubUnitName();
        }
        return name;
    }

    private Insets getStylePadding(GroupTreeItem.TreeItemType type) {
        return switch (type) {
            case Root, Organization -> Insets.EMPTY;
            // Terminal rows are indented 10 pixels on the left, below their organization.
            case Terminal -> new Insets(0, 0, 0, 10);
        };
    }

    /**
     * Removes every child and adds back the checkbox, the name and then the toggle, which places
     * the disclosure node last.
     */
    private void updateLayout() {

        MFXIconWrapper toggle = getDisclosureNode();
        MFXCheckbox checkBox = getCheckbox();

        getChildren().clear();
        getChildren().addAll(checkBox, name, toggle);
    }

    @Override
    protected void render(TerminalViewModel data) {
        super.render(data);
        // name is null until the constructor assigns it. A render that happens earlier keeps the
        // superclass layout.
        if (name != null) {
            name.setText(getName(data));
            updateLayout();
        }
    }
}
