/*
 * Shows an employee working folder as a header with a read/total counter and a progress bar above
 * a list of its directives, and fires a PolicyWidgetDirectiveOpenedEvent when a directive is
 * clicked. The counter, progress bar and list items are bindings that depend only on the working
 * folder property. They are recomputed when a different folder is set, not when counters or
 * directives change inside the same folder. Styling comes from PolicyWidget.css next to this
 * class.
 */
package com.selnenia.goodmanagement.controls.widgets;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.controls.cells.DirectiveCellFactory;
import com.selnenia.goodmanagement.controls.enums.DirectiveCellFactoryType;
import com.selnenia.goodmanagement.controls.events.PolicyWidgetDirectiveOpenedEvent;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXProgressBar;

import java.util.Comparator;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PolicyWidget extends StackPane {
    /** Working folder */
    private final Property<EmployeeWorkingFolderViewModel> workingFolder = new SimpleObjectProperty<>();

    public Property<EmployeeWorkingFolderViewModel> workingFolderProperty() {
        return workingFolder;
    }

    public EmployeeWorkingFolderViewModel getWorkingFolder() {
        return workingFolder.getValue();
    }

    public void setWorkingFolder(EmployeeWorkingFolderViewModel workingFolder) {
        workingFolderProperty().setValue(workingFolder);
    }

    /** Directive list */
    private MFXListView<DirectiveViewModel> lstPolicy;

    public PolicyWidget() {
        // requireNonNull makes construction fail with a NullPointerException if the stylesheet
        // resource cannot be found.
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("PolicyWidget.css")).toExternalForm());
        initialize();
    }

    private void initialize() {
        //header
        VBox header = buildHeader();
        //create content form
        MFXListView<DirectiveViewModel> list = buildList();

        //add controls
        VBox content = new VBox(5, header, list);
        content.setFillWidth(true);
        getChildren().add(content);
        // Lets a parent VBox give the widget all spare height.
        VBox.setVgrow(this, Priority.ALWAYS);
    }

    /**
     * Create the header.
     *
     * @return the header instance.
     */
    private VBox buildHeader() {
        VBox result = new VBox();
        result.getStyleClass().add("header-pane");
        result.setFillWidth(true);
        //header text
        Label text = new Label("Прогресс");
        text.getStyleClass().add("progress-label");
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        Label read = new Label();
        read.getStyleClass().add("progress-label");
        // Shows for example "3 / 12" for 3 read of 12 directives, and an empty text while no
        // folder is set.
        read.textProperty().bind(Bindings.createStringBinding(() -> {
            EmployeeWorkingFolderViewModel d = getWorkingFolder();
            return d != null ? String.format("%d / %d", d.getReadDirectiveCounter(), d.getTotalDirectiveCounter()) : "";
        }, workingFolderProperty()));
        HBox data = new HBox(text, freeSpace, read);
        //progress bar
        MFXProgressBar bar = new MFXProgressBar();
        // Unbounded max width lets the bar stretch across the header, while equal min and max
        // heights pin it to 5 pixels.
        bar.setMaxWidth(Double.MAX_VALUE);
        bar.setMinHeight(5);
        bar.setMaxHeight(5);
        bar.progressProperty().bind(Bindings.createObjectBinding(() -> {
            EmployeeWorkingFolderViewModel d = getWorkingFolder();
            // Read over total as a fraction: 3 of 12 gives 0.25. A missing folder or a zero total
            // gives 0.0 instead of the NaN that 0.0 / 0 would produce.
            return d != null && d.getTotalDirectiveCounter() != 0
                    ? ((double) d.getReadDirectiveCounter()) / d.getTotalDirectiveCounter() : 0.0;
        }, workingFolderProperty()));
        result.getChildren().addAll(data, bar);
        return result;
    }

    /**
     * Create the directive list.
     *
     * @return the directive list instance.
     */
    private MFXListView<DirectiveViewModel> buildList() {
        //create the list view
        lstPolicy = MFXListViewBuilder.buildDefaultListView();
        lstPolicy.getStyleClass().add("policy-list");
        lstPolicy.setCellFactory(t -> new DirectiveCellFactory(lstPolicy, t, DirectiveCellFactoryType.DASHBOARD));
        lstPolicy.itemsProperty().bind(Bindings.createObjectBinding(() -> {
            EmployeeWorkingFolderViewModel d = getWorkingFolder();
            if (d != null && d.getDirectives() != null) {
                ObservableList<DirectiveViewModel> directives = d.getDirectives();
                // Sorts the folder's own list in place by type, then by number, so the folder's
                // directive order changes too and the list view shows that same list object.
                directives.sort(Comparator.comparing(DirectiveViewModel::getType)
                        .thenComparing(DirectiveViewModel::getNumber));
                return getWorkingFolder().getDirectives();
            }
            // No folder or no directives shows a new empty list.
            return FXCollections.observableArrayList();
        }, workingFolderProperty()));
        lstPolicy.setOnMouseClicked(e -> {
            // Only a single primary click with a selection fires, sending the first selected
            // directive.
            if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1 &&
                    lstPolicy.getSelectionModel().getSelectedValues().size() > 0) {
                fireEvent(new PolicyWidgetDirectiveOpenedEvent(lstPolicy.getSelectionModel().getSelectedValues().get(0)));
            }
        });
        //adjust properties
        VBox.setVgrow(lstPolicy, Priority.ALWAYS);
        // Insets order is top, right, bottom, left: no top gap and 3 pixels on the other sides.
        VBox.setMargin(lstPolicy, new Insets(0, 3, 3, 3));
        return lstPolicy;
    }
}
