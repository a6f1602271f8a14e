/*
 * A table cell that shows a numeric value and lets the user edit it in place through three small
 * icon buttons. Edit saves the current value in temp and switches mode to EDIT, which makes the
 * field editable and shows commit and cancel. Cancel writes temp back and returns to VIEW, while
 * commit fires StatisticSummaryWeekEditedEvent with the value. Button visibility also depends on
 * the column's editable flag, so those bindings are made only once the cell is attached to a
 * column.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.NumericDisplayField;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.StatisticSummaryWeekEditedEvent;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class StatisticsSummaryTableCell extends TableCell<StatisticViewModel, Double>
{
    public StatisticsSummaryTableCell()
    {
        buildCell();
    }

    public Property<EditingMode> modeProperty()
    {
        return mode;
    }

    public EditingMode getMode()
    {
        return mode.getValue();
    }

    public void setMode(EditingMode mode)
    {
        modeProperty().setValue(mode);
    }

    /**
     * Starts in VIEW. Every visibility binding and the field's editable flag read this property.
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

    private HBox hbxControls;

    private AnchorPane ancContent;

    private NumericDisplayField content;

    private MFXButton btnEdit;
    private MFXButton btnCancel;
    private MFXButton btnCommit;

    /**
     * Value captured when editing starts and restored by cancel. It may be null if the field was
     * empty.
     */
    private Number temp;

    private void buildCell()
    {
        content = new NumericDisplayField();
        // Anchoring all four sides makes the field fill the pane. The button row is added after
        // it, so it is drawn over the field at the pane's top left.
        AnchorPane.setTopAnchor(content, 0.0);
        AnchorPane.setRightAnchor(content, 0.0);
        AnchorPane.setBottomAnchor(content, 0.0);
        AnchorPane.setLeftAnchor(content, 0.0);

        hbxControls = new HBox();
        hbxControls.setAlignment(Pos.TOP_LEFT);

        IconNode iconEdit = new IconNode(GoogleMaterialDesignIcons.EDIT);
        iconEdit.setIconSize(14.0);
        iconEdit.setFill(Theme.BORDER());

        btnEdit = new MFXButton();
        btnEdit.setPadding(new Insets(0.0));
        btnEdit.setGraphic(iconEdit);
        btnEdit.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnEdit.setOnAction(e ->
        {
            mode.setValue(EditingMode.EDIT);
            temp = content.getValue();
            // Moves focus to the pane after switching mode.
            ancContent.requestFocus();
        });

        IconNode iconCancel = new IconNode(GoogleMaterialDesignIcons.CLOSE);
        iconCancel.setIconSize(14.0);
        iconCancel.setFill(Theme.BORDER());

        btnCancel = new MFXButton();
        btnCancel.setPadding(new Insets(0.0));
        btnCancel.setGraphic(iconCancel);
        btnCancel.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnCancel.setOnAction(e ->
        {
            mode.setValue(EditingMode.VIEW);
            content.setValue(temp);
            ancContent.requestFocus();
        });

        IconNode iconCommit = new IconNode(GoogleMaterialDesignIcons.CHECK);
        iconCommit.setIconSize(14.0);
        iconCommit.setFill(Theme.BORDER());

        btnCommit = new MFXButton();
        btnCommit.setPadding(new Insets(0.0));
        btnCommit.setGraphic(iconCommit);
        btnCommit.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Only fires the event: mode stays EDIT until a handler changes it. content.getValue() can
        // be null for an empty cell, in which case no event is fired.
        btnCommit.setOnAction(e ->
        {
            Number value = content.getValue();
            if (value != null)
            {
                fireEvent(new StatisticSummaryWeekEditedEvent(this, value.doubleValue()));
            }
        });

        // Edit is shown only in VIEW, and commit and cancel only in EDIT. The row therefore holds
        // either the edit button alone or commit followed by cancel.
        hbxControls.getChildren().addAll(btnCommit, btnCancel, btnEdit);

        ancContent = new AnchorPane();
        ancContent.getChildren().addAll(content, hbxControls);

        getChildren().add(ancContent);

        // getTableColumn() is null while the constructor runs, so the bindings that read the
        // column's editable property must wait until a column is set. The listener removes itself
        // after the first non-null column, so the bindings are made exactly once.
        tableColumnProperty().addListener(new ChangeListener<TableColumn<StatisticViewModel, Double>>()
        {
            @Override
            public void changed(ObservableValue<? extends TableColumn<StatisticViewModel, Double>> observableValue, TableColumn<StatisticViewModel, Double> oldValue, TableColumn<StatisticViewModel, Double> newValue)
            {
                if (newValue != null)
                {
                    initializeEvents();

                    tableColumnProperty().removeListener(this);
                }
            }
        });
    }

    private void initializeEvents()
    {
        // The edit button appears only while the pointer is over the cell, the cell is in VIEW and
        // the column is editable.
        btnEdit.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                isHover() && mode.getValue() == EditingMode.VIEW && getTableColumn().editableProperty().get(),
                hoverProperty(), mode, getTableColumn().editableProperty()));

        // Tying managed to visible means hidden buttons take no space in the row.
        btnEdit.managedProperty().bind(btnEdit.visibleProperty());

        btnCommit.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                mode.getValue() == EditingMode.EDIT && getTableColumn().editableProperty().get(),
                mode, getTableColumn().editableProperty()));

        btnCommit.managedProperty().bind(btnCommit.visibleProperty());

        btnCancel.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        mode.getValue() == EditingMode.EDIT && getTableColumn().editableProperty().get(),
                mode, getTableColumn().editableProperty()));

        btnCancel.managedProperty().bind(btnCancel.visibleProperty());

        content.editableProperty().bind(Bindings.createBooleanBinding(() ->
                mode.getValue() == EditingMode.EDIT, mode));
    }

    @Override
    protected void updateItem(Double item, boolean empty)
    {
        super.updateItem(item, empty);

        // Empty rows and null items both clear the field. Mode is reset here, so a reused cell
        // always starts in VIEW mode.
        setMode(EditingMode.VIEW);
        content.setValue(!empty && item != null ? item : null);

        // Text is cleared so the cell shows only the anchor pane.
        setText(null);
        setGraphic(ancContent);
    }
}
