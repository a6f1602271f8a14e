/*
 * Popup that redraws a department box of the organization schema, at the schema's zoom, over its
 * labels when one of them is clipped. The constructor stores the department and the labels to
 * watch, binds the zoom, builds the content and calls updateItem. updateItem reruns whenever the
 * item property changes: it rebinds the shown name, sets the double-click handler and gets the
 * content bounds from the schema. show draws the popup only if a label is truncated and the schema
 * allows tooltips, then starts a timer that hides it once the pointer leaves the content.
 */
package com.selnenia.goodmanagement.controls.tooltips;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaSelectedItemChangedEvent;
import com.selnenia.goodmanagement.controls.organizationstructure.organizationschema.OrganizationSchemaDepartment;
import com.selnenia.goodmanagement.controls.utils.TextCalculations;

import io.github.palexdev.materialfx.controls.MFXPopup;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class OrganizationSchemaDepartmentTooltip extends MFXPopup {

    /**
     * Labels whose clipping decides whether show does anything; they are copied into a new
     * observable list.
     */
    private final ListProperty<Labeled> targets = new SimpleListProperty<>();

    private final ObjectProperty<OrganizationSchemaDepartment> item = new SimpleObjectProperty<>();
    /**
     * Follows the schema's zoom; createContent binds the box's X and Y scale to it.
     */
    private final DoubleProperty scale = new SimpleDoubleProperty(1);

    private final VBox graphic;

    private Label departmentName;
    /**
     * Timer of the latest show; a new show cancels it so that only one poller runs.
     */
    private Timer closeTimer;
    /**
     * Content size reported by the schema, set in updateItem and used by show to offset for
     * scaling.
     */
    private Bounds graphicBounds;

    public OrganizationSchemaDepartmentTooltip(OrganizationSchemaDepartment item, List<Labeled> targets) {
        this.item.setValue(item);
        this.targets.setValue(FXCollections.observableArrayList(targets));
        this.scale.bind(item.getParentSchemaItem().getParentSchema().scaleProperty());

        // The content is built before the listener and updateItem run, because updateItem binds
        // departmentName and sets the graphic's click handler.
        graphic = createContent();

        setContent(graphic);
        setAutoHide(true);
        setAnimated(false);

        this.item.addListener((observable, oldItem, newItem) ->
                updateItem(newItem)
        );

        updateItem(item);
    }

    private VBox createContent() {
        VBox result = new VBox();
        result.getStyleClass().add("organization-schema-department");
        result.setAlignment(Pos.CENTER);
        result.scaleXProperty().bind(scale);
        result.scaleYProperty().bind(scale);
        // The equal minimum and maximum heights fix the box at 75 pixels high and at least 350
        // wide.
        result.setMinSize(350, 75);
        result.setMaxHeight(75);

        departmentName = new Label();
        departmentName.getStyleClass().add("department-name-label");

        departmentName.setMaxHeight(Double.MAX_VALUE);
        departmentName.setAlignment(Pos.CENTER);

        VBox.setMargin(departmentName, new Insets(0, 8, 0, 8));
        VBox.setVgrow(departmentName, Priority.ALWAYS);

        result.getChildren().addAll(departmentName);

        JFXDepthManager.pop(result);
        return result;
    }

    private void updateItem(OrganizationSchemaDepartment item) {
        // Shows the short name unless it is null or blank, so a blank short name falls back to the
        // full name; the text is recomputed when either name property changes.
        departmentName.textProperty().bind(
                Bindings.createStringBinding(() -> {
                            return getItem().getItem().getShortSubUnitName() != null && !getItem().getItem().getShortSubUnitName().isBlank()
                                    ? getItem().getItem().getShortSubUnitName()
                                    : getItem().getItem().getSubUnitName();
                        },
                        new Observable[]{item.getItem().subUnitNameProperty(),
                                item.getItem().shortSubUnitNameProperty()
                        }));
        // setOnMouseClicked keeps a single handler, so each updateItem replaces the previous one.
        // The handler acts only on a primary double click when some child is not archived, and it
        // consumes that event.
        graphic.setOnMouseClicked(event -> {
            if (getItem().getItem() != null &&
                    getItem().getItem().getChildren().stream().anyMatch(x -> x.getState() != TerminalState.Archived) &&
                    event.getButton() == MouseButton.PRIMARY && event.getClickCount() == 2) {
                getItem().fireEvent(new OrganizationSchemaSelectedItemChangedEvent(getItem().getItem()));
                event.consume();
            }
        });

        graphicBounds = getItem().getParentSchemaItem().getParentSchema().initializeTooltip(graphic);

        setContent(graphic);
    }

    protected boolean isTruncated() {
        for (Labeled target : targets) {
            if (TextCalculations.isTruncated(target)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void show(Node node) {
        if (isTruncated() && !getItem().getParentSchemaItem().getParentSchema().isTooltipDisabled()) {
            var scale = getItem().getParentSchemaItem().getParentSchema().scaleProperty().get();

            var bounds = getItem().getTooltipPosition();

            // Scaling happens around the centre, so the visible box moves inward by half the size
            // it loses. For example, width 350 at scale 0.8 gives 350 × 0.2 / 2 = 35, and offsetX
            // becomes -35 + 5 = -30, which puts the scaled box 5 pixels past the tooltip position.
            var offsetX = (graphicBounds.getWidth() * (1 - scale)) / 2;
            var offsetY = (graphicBounds.getHeight() * (1 - scale)) / 2;

            offsetX = -offsetX + 5;
            offsetY = -offsetY + 5;

            super.show(node, bounds.getX() + offsetX,
                    bounds.getY() + offsetY);

            // Stops the earlier show's poller so that it cannot hide this one.
            if (closeTimer != null) {
                closeTimer.cancel();
                closeTimer.purge();
                closeTimer = null;
            }

            Timer timer = new Timer();
            closeTimer = timer;

            // Polls the popup and hides it once the pointer has left its content
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (!getContent().isHover()) {

                        // The task runs on the Timer's own thread, so hide is passed to the JavaFX
                        // thread.
                        Platform.runLater(() -> {
                            hide();
                        });
                        // Cancelling this show's Timer stops the task and ends its thread.
                        timer.cancel();
                    }
                }
            };
            // The first check runs after 100 ms, then one every 50 ms.
            closeTimer.schedule(task, 100, 50);
        }
    }

    public OrganizationSchemaDepartment getItem() {
        return item.get();
    }
}
