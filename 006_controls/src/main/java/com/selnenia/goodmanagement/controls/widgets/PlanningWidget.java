/*
 * Shows the objectives held in the items property in a ListView that fills the pane. The view is
 * bound to that property, so it follows whichever list the property holds. Each row shows an
 * objective's goal and, when the objective has one, its deadline.
 */
package com.selnenia.goodmanagement.controls.widgets;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.Dashboard;

import java.time.format.DateTimeFormatter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.StackPane;

/**
 * Planning group of the {@link Dashboard}: lists the objectives of the dashboard, each with its
 * deadline.
 */
public class PlanningWidget extends StackPane {
    /**
     * Two-digit day and month and a four-digit year, separated by dots.
     */
    private static final DateTimeFormatter DEADLINE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** Objectives to show */
    private final ObjectProperty<ObservableList<ObjectiveViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObjectProperty<ObservableList<ObjectiveViewModel>> itemsProperty() {
        return items;
    }

    public ObservableList<ObjectiveViewModel> getItems() {
        return items.get();
    }

    public void setItems(ObservableList<ObjectiveViewModel> items) {
        this.items.set(items);
    }

    /** Subordinates of the selected terminal */
    private final ObjectProperty<ObservableList<TerminalViewModel>> subordinates = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObjectProperty<ObservableList<TerminalViewModel>> subordinatesProperty() {
        return subordinates;
    }

    public ObservableList<TerminalViewModel> getSubordinates() {
        return subordinates.get();
    }

    public void setSubordinates(ObservableList<TerminalViewModel> subordinates) {
        this.subordinates.set(subordinates);
    }

    private final Dashboard dashboard;

    public PlanningWidget(Dashboard dashboard) {
        this.dashboard = dashboard;
        getStyleClass().add("planning-widget");

        ListView<ObjectiveViewModel> list = new ListView<>();
        // The binding is one-way, so calling setItems on the ListView itself would throw while the
        // binding holds; set this widget's items instead.
        list.itemsProperty().bind(items);
        list.setCellFactory(view -> new ListCell<>() {
            @Override
            protected void updateItem(ObjectiveViewModel item, boolean empty) {
                // The base call must run first so the cell's item and empty state are kept up to
                // date.
                super.updateItem(item, empty);
                // Cells are reused while scrolling, so an empty cell must clear its text, or it
                // would still show the objective it showed before.
                if (empty || item == null) {
                    setText(null);
                } else if (item.getDeadline() != null) {
                    // The goal is followed by the formatted deadline in parentheses, for example
                    // "Hire staff (dd.MM.yyyy)" with the date filled in.
                    setText(String.format("%s (%s)", item.getGoal(), DEADLINE_FORMAT.format(item.getDeadline())));
                } else {
                    // An objective without a deadline shows only its goal, with no empty
                    // parentheses.
                    setText(item.getGoal());
                }
            }
        });
        getChildren().add(list);
    }
}
