/*
 * Draws one directive in an MFXListView as a row holding an optional ordinal number, the title,
 * and an optional delete button that appears on hover. The two constructor flags decide once, in
 * buildControls, which of these nodes are created. The number and title are bound to the data
 * property, so they follow the cell's current directive. Deleting removes the directive from the
 * list view's own items list, and render swaps the built row into the cell's children.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class CollectionViewerDirectiveCellFactory extends MFXListCell<DirectiveViewModel> {
    private HBox content;
    
    /* *************************************************************************
     *                                                                         *
     * Constructors                                                            *
     *                                                                         *
     **************************************************************************/

    public CollectionViewerDirectiveCellFactory(MFXListView<DirectiveViewModel> listView, DirectiveViewModel data, boolean showNumber, boolean editable) {
        super(listView, data);
        // Rows are 60 pixels high, and the max height is pinned to the preferred height so rows
        // don't grow.
        setPrefHeight(60);
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        buildControls(showNumber, editable);

        render(data);
    }

    private void buildControls(boolean showNumber, boolean editable)
    {
        content = new HBox(10);
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        // When showNumber is false no number label is built, so the title becomes the first node
        // in the row.
        if(showNumber)
        {
            Label number = new Label();
            number.getStyleClass().add("data-label");
            number.setWrapText(false);
            // Min and max width are both 50, so the number column is the same width on every row;
            // for example, ordinals 7 and 112 line up.
            number.setMinWidth(50);
            number.setMaxWidth(50);

            number.textProperty().bind(Bindings.createStringBinding(() -> {
                    DirectiveViewModel data = getData();

                    // The ordinal is shown as plain decimal text, and the label is empty while the
                    // cell has no data.
                    if(data != null) return String.valueOf(data.getOrdinal());

                    return "";
                }, dataProperty()));

                content.getChildren().add(number);
        }

        Label title = new Label();
        title.getStyleClass().add("data-label");
        title.setWrapText(false);
        title.setMaxWidth(Double.MAX_VALUE);

        // The title takes all spare width, which pushes the delete button to the right edge.
        HBox.setHgrow(title, Priority.ALWAYS);
        title.textProperty().bind(Bindings.createStringBinding(() -> {
                DirectiveViewModel viewModel = getData();

                if(viewModel != null) return viewModel.getTitle();

                return "";
            }, dataProperty()));
        
        content.getChildren().add(title);
        
        if(editable)
        {
            IconNode deleteIcon = new IconNode(GoogleMaterialDesignIcons.DELETE);
            deleteIcon.setIconSize(18);
            deleteIcon.setFill(javafx.scene.paint.Color.RED);

            MFXButton delete = new MFXButton();
            delete.setGraphic(deleteIcon);
            delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);    
            // The button is visible only while the pointer is over the cell. Managed follows
            // visible, so a hidden button takes no space and the title can use it.
            delete.visibleProperty().bind(this.hoverProperty());
            delete.managedProperty().bind(delete.visibleProperty());
            delete.setOnAction((e) -> {
                ObservableList<DirectiveViewModel> items = listView.getItems();
                ObservableList<DirectiveViewModel> empty = FXCollections.<DirectiveViewModel>observableArrayList();

                // The list view briefly gets a fresh empty list. The directive is removed from the
                // original list while that list is detached, and then the original list is set
                // back, so the view takes up the list again after the removal.
                listView.setItems(empty);

                items.remove(this.getData());
                listView.setItems(items);
            });

            content.getChildren().add(delete);
        }
    }

    @Override
    protected void render(DirectiveViewModel data)
    {
        super.render(data);
        if(content != null)
            getChildren().set(1, content);
    }
}
