/*
 * Renders one directive-like document in an MFXListView as an icon beside up to three stacked
 * labels (organization, header, title), shaped by a DirectiveCellFactoryType fixed at
 * construction. The constructor builds the cell layout, then a separate copy of that layout for
 * the hover tooltip, then renders. Each label's text is a binding on dataProperty, so both copies
 * refresh whenever the cell gets new data. getNumber supplies the header text for both copies, and
 * render swaps the custom layout into the cell and hides any open tooltip.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.DirectiveCellFactoryType;
import com.selnenia.goodmanagement.controls.tooltips.ListItemTooltip;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class DirectiveCellFactory extends MFXListCell<DirectiveViewModel> {

    /**
     * Custom layout that render puts into the cell's child slot at index 1; the tooltip is
     * installed on this node.
     */
    private HBox content;
    /**
     * Decides which labels take up space and whether the check mark and date appear; every binding
     * reads it again.
     */
    private final DirectiveCellFactoryType type;
    private IconNode icon;
    private IconNode checkMark;
    private Label organization;
    private Label number;
    private Label name;
    /**
     * Created after buildControls, so it is still null during any render that runs before the
     * constructor finishes.
     */
    private ListItemTooltip<DirectiveViewModel> tooltip;

    public DirectiveCellFactory(MFXListView<DirectiveViewModel> listView, DirectiveViewModel data, DirectiveCellFactoryType type) {
        super(listView, data);
        this.type = type;
        setPrefHeight(80);
        // Double.NEGATIVE_INFINITY is the JavaFX USE_PREF_SIZE value, so the maximum height
        // follows the preferred height of 80.
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        // Order matters: buildTooltip hands the labels made by buildControls to the tooltip and
        // installs it on content, and render needs both to exist before it can swap the layout in.
        buildControls();
        buildTooltip();
        render(data);
    }

    private void buildControls()
    {
        content = new HBox();
        content.setPadding(new Insets(5, 0, 5, 5));
        content.setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(7);

        VBox description = new VBox();
        description.setFillWidth(true);
        description.setAlignment(Pos.CENTER_LEFT);
        description.setSpacing(3);
        HBox.setHgrow(description, Priority.ALWAYS);

        icon = new IconNode();
        icon.setIconCode(GoogleMaterialDesignIcons.LIBRARY_BOOKS);
        icon.setIconSize(26);
        icon.setFill(Theme.TEXT_MEDIUM());
        checkMark = new IconNode();
        checkMark.setIconCode(GoogleMaterialDesignIcons.CHECK);
        checkMark.setIconSize(14);
        checkMark.setFill(Theme.PRIMARY_DEFAULT());
        StackPane.setAlignment(checkMark, Pos.TOP_LEFT);
        StackPane.setMargin(checkMark, new Insets(10, 0, 0, -3));
        // The check mark shows only on the DASHBOARD variant and only for documents marked read;
        // with no data it stays hidden.
        checkMark.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            DirectiveViewModel document = getData();
            return type == DirectiveCellFactoryType.DASHBOARD && document != null && document.isRead();
        }, dataProperty()));
        StackPane icons = new StackPane(icon, checkMark);

        organization = new Label();
        organization.getStyleClass().add("data-label");
        organization.setContentDisplay(ContentDisplay.LEFT);
        organization.setMaxWidth(Double.MAX_VALUE);
        // Visibility and managed state are set together, so a hidden label also drops out of the
        // VBox layout and leaves no empty row.
        organization.setVisible(type == DirectiveCellFactoryType.NUMBER_AND_ORGANIZATION);
        organization.setManaged(type == DirectiveCellFactoryType.NUMBER_AND_ORGANIZATION);
        // Falls back to an empty string when there is no data or the document has no organization.
        organization.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel document = getData();
            return document != null && document.getOrganization() != null ? document.getOrganization().getName() : "";
        }, dataProperty()));

        number = new Label();
        number.getStyleClass().add("data-label");
        number.setMaxWidth(Double.MAX_VALUE);
        // Every variant except NO_HEADER shows the header line built by getNumber.
        number.setVisible(type != DirectiveCellFactoryType.NO_HEADER);
        number.setManaged(type != DirectiveCellFactoryType.NO_HEADER);
        number.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel document = getData();
            return document != null ? getNumber(document) : "";
        }, dataProperty()));

        name = new Label();
        name.getStyleClass().add("data-label");
        name.setMaxWidth(Double.MAX_VALUE);
        name.setWrapText(false);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel document = getData();
            return document != null ? document.getTitle() : "";
        }, dataProperty()));

        description.getChildren().addAll(organization, number, name);

        content.getChildren().addAll(icons, description);
    }

    private void buildTooltip()
    {
        // Builds a second node tree matching buildControls, since a node can have only one
        // scene-graph parent; its labels bind to the same dataProperty, so the tooltip shows the
        // cell's text. These locals shadow the fields, which is why the ListItemTooltip call uses
        // this. to reach the cell's own labels.
        HBox content = new HBox();
        content.setMinHeight(80);
        content.setPadding(new Insets(5, 0, 5, 5));
        content.setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(7);

        VBox description = new VBox();
        description.setFillWidth(true);
        description.setAlignment(Pos.CENTER_LEFT);
        description.setSpacing(3);
        HBox.setHgrow(description, Priority.ALWAYS);

        IconNode icon = new IconNode();
        icon.setIconCode(GoogleMaterialDesignIcons.LIBRARY_BOOKS);
        icon.setIconSize(26);
        icon.setFill(Theme.TEXT_MEDIUM());
        IconNode checkMark = new IconNode();
        checkMark.setIconCode(GoogleMaterialDesignIcons.CHECK);
        checkMark.setIconSize(14);
        checkMark.setFill(Theme.PRIMARY_DEFAULT());
        StackPane.setAlignment(checkMark, Pos.TOP_LEFT);
        StackPane.setMargin(checkMark, new Insets(10, 0, 0, -3));
        checkMark.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            DirectiveViewModel document = getData();
            return type == DirectiveCellFactoryType.DASHBOARD && document != null && document.isRead();
        }, dataProperty()));
        StackPane icons = new StackPane(icon, checkMark);

        Label organization = new Label();
        organization.getStyleClass().add("data-label");
        organization.setContentDisplay(ContentDisplay.LEFT);
        organization.setMaxWidth(Double.MAX_VALUE);
        organization.setVisible(type == DirectiveCellFactoryType.NUMBER_AND_ORGANIZATION);
        organization.setManaged(type == DirectiveCellFactoryType.NUMBER_AND_ORGANIZATION);
        organization.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel document = getData();
            return document != null && document.getOrganization() != null ? document.getOrganization().getName() : "";
        }, dataProperty()));

        Label number = new Label();
        number.getStyleClass().add("data-label");
        number.setMaxWidth(Double.MAX_VALUE);
        number.setVisible(type != DirectiveCellFactoryType.NO_HEADER);
        number.setManaged(type != DirectiveCellFactoryType.NO_HEADER);
        number.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel document = getData();
            return document != null ? getNumber(document) : "";
        }, dataProperty()));

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setMaxWidth(Double.MAX_VALUE);
        name.setWrapText(false);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel document = getData();
            return document != null ? document.getTitle() : "";
        }, dataProperty()));

        description.getChildren().addAll(organization, number, name);

        content.getChildren().addAll(icons, description);

        tooltip = new ListItemTooltip<>(this,
                listView, content,
                this.name, this.organization, this.number
                );
        tooltip.setOffsetX(9);
        tooltip.setOffsetY(2);
        Tooltip.install(this.content, tooltip);
    }

    @Override
    protected void render(DirectiveViewModel data)
    {
        super.render(data);
        // Closes a tooltip left open from the previous item when the cell is reused for new data.
        if(tooltip != null) tooltip.hide(true);
        // The null checks let render run before the constructor has built content and tooltip; the
        // constructor's own render(data) call afterwards does the swap.
        if(content != null)
        {
            // Replace the cell's default content node with the custom layout
            getChildren().set(1, content);
        }
    }

    private String getNumber(DirectiveViewModel document)
    {
        // Stays empty when the document type matches none of the three cases below.
        String result = "";
        // DASHBOARD headers carry only the type word and number, e.g. a Directive numbered 7 gives
        // "Директива №7"; other variants append "от" and the getFrom date formatted as dd.MM.yyyy.
        if(type == DirectiveCellFactoryType.DASHBOARD){
            // A null document type makes this switch throw NullPointerException.
            switch (document.getType())
            {
                case Directive -> result = String.format("Директива №%d", document.getNumber());
                case Instruction -> result = String.format("Инструкция №%d", document.getNumber());
                case Order -> result = String.format("Распоряжение №%d", document.getNumber());
            }
        }
        else{
            switch (document.getType())
            {
                // When getFrom is null the date part is empty, so the header ends in "от " with
                // nothing after it.
                case Directive -> result = String.format("Директива №%d от %s", document.getNumber(), document.getFrom() != null ? DateTimeConverter.toString(document.getFrom(), "dd.MM.yyyy") : "");
                case Instruction -> result = String.format("Инструкция №%d от %s", document.getNumber(), document.getFrom() != null ? DateTimeConverter.toString(document.getFrom(), "dd.MM.yyyy") : "");
                case Order -> result = String.format("Распоряжение №%d от %s", document.getNumber(), document.getFrom() != null ? DateTimeConverter.toString(document.getFrom(), "dd.MM.yyyy") : "");
            }
        }
        return result;
    }
}
