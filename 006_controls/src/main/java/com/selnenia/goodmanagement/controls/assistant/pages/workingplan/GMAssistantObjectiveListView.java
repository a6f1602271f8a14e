/*
 * Renders a scrollable, bottom-anchored column of objective cards grouped by start date. The
 * public objectives property holds an observable list. A change listener on the property and a
 * weak list listener on the list both end in updateItems, which rebuilds every child from scratch,
 * so the view keeps no per-item state between updates. Each card fires an open event for its
 * objective when its header is clicked once with the primary button, choosing the personal or
 * general event type by the objective's level.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.workingplan;

import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanOpenObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanOpenPersonalObjectiveEvent;

import io.github.palexdev.materialfx.controls.MFXCheckbox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

@SuppressWarnings("FieldCanBeLocal")
public class GMAssistantObjectiveListView extends MFXScrollPane {

    private final String STYLE_CLASS = "gm-assistant-objective-list";
    private final String STYLESHEET = ResourceManager.load("css/GMAssistantObjectiveListView.css");

    private VBox container;
    /**
     * Holds the list being shown and may be null, which leaves the view empty; replacing it moves
     * the list listener to the new list and rebuilds.
     */
    private final ObjectProperty<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>();

    /**
     * Any add, remove, replace or permutation in the current list rebuilds the whole view; passing
     * the same list as old and new makes updateItems remove and then re-add the listener, so it
     * stays registered exactly once.
     */
    private final ListChangeListener<ObjectiveViewModel> objectivesListener = c -> {
        System.out.println("Change detected");
        updateItems(objectivesProperty().get(), objectivesProperty().get());
    };
    /**
     * The observed list keeps only a weak reference to objectivesListener, which this field holds
     * strongly, so a long-lived list does not keep a discarded view reachable.
     */
    private final WeakListChangeListener<ObjectiveViewModel> weakObjectivesListener = new WeakListChangeListener<>(objectivesListener);

    /**
     * The order matters: createContent must create the container before any listener can call
     * updateItems, which clears it.
     */
    public GMAssistantObjectiveListView() {
        initialize();
        createContent();
        addListeners();
    }

    private void initialize() {
        getStyleClass().add(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);

        // The content width follows the viewport, so cards stretch across it instead of scrolling
        // horizontally.
        setFitToWidth(true);
    }

    private void createContent() {
        container = new VBox(20);
        container.setPadding(new Insets(0, 0, 10,0));
        // Cards are centered horizontally and packed toward the bottom whenever the box is taller
        // than its content.
        container.setAlignment(Pos.BOTTOM_CENTER);
        setContent(container);
    }

    private void addListeners() {
        objectivesProperty().addListener((ChangeListener<ObservableList<ObjectiveViewModel>>)
                (observable, oldValue, newValue) -> updateItems(oldValue, newValue));
    }

    /**
     * Moves the weak listener from the old list to the new one, then discards every child and
     * rebuilds the column. Objectives are grouped into consecutive runs by start date: everything
     * before the first objective starting after today forms the current group, and each later
     * change of start date opens a new group. An item with no start date never opens a group and
     * joins whichever group is open, and equal dates that are not adjacent end up in separate
     * groups.
     */
    private void updateItems(ObservableList<ObjectiveViewModel> ov, ObservableList<ObjectiveViewModel> nv) {
        if (ov != null) {
            ov.removeListener(weakObjectivesListener);
        }
        if (nv != null) {
            nv.addListener(weakObjectivesListener);
        }

        // Clearing happens before the null check, so setting the property to null empties the
        // view.
        container.getChildren().clear();

        if (nv == null) {
            return;
        }

        List<Node> nodes = new ArrayList<>();
        LocalDate date = null;
        for (ObjectiveViewModel objective : nv) {
            // showCurrentDateLabel can only be true while no date has been set, so it marks the
            // first objective starting after today; objectives starting today or earlier stay in
            // the current group.
            boolean showCurrentDateLabel = date == null && objective.getStartline() != null && objective.getStartline().isAfter(LocalDate.now());
            boolean updateDateLabel = date != null && objective.getStartline() != null && !objective.getStartline().isEqual(date);
            if (showCurrentDateLabel || updateDateLabel) {
                // A heading is emitted for the group being closed, using its date, or the
                // current-group heading while date is still null; if the very first objective
                // already starts in the future there is nothing to close and no current heading
                // appears.
                if (nodes.size() > 0) {
                    nodes.add(createDateLabel(date));
                }
                date = objective.getStartline();
            }
            Node item = new GMAssistantObjectiveListViewItem(this, objective);
            nodes.add(item);
        }
        // Closes the last group. Example: A (no start), B (today), C and D (tomorrow), E (the day
        // after) builds A, B, current heading, C, D, tomorrow heading, E, day-after heading.
        if (nv.size() > 0) {
            nodes.add(createDateLabel(date));
        }

        // Each date label follows its group while building, so the order is reversed for display.
        Collections.reverse(nodes);
        // After reversing, the example reads day-after heading, E, tomorrow heading, D, C, current
        // heading, B, A: the current group sits at the bottom with its heading above it, and items
        // inside each group appear in reverse input order.
        container.getChildren().addAll(nodes);

        // Scrolls to the bottom, where the current group ends up after the reversal.
        setVvalue(1);
    }

    private Label createDateLabel(LocalDate date) {
        Label label = new Label();
        label.getStyleClass().add("date-label");
        // A null date yields the fixed current-group heading; any other date is formatted through
        // DateTimeConverter with the pattern shown.
        label.setText(date == null ? "ТЕКУЩИЕ" : String.format("Начать: %s.", DateTimeConverter.toString(date, "dd.MM E")));
        // Adds 15 px above each heading on top of the container's 20 px spacing, so groups sit
        // further apart than cards.
        VBox.setMargin(label, new Insets(15, 0, 0,0));
        return label;
    }

    public ObjectProperty<ObservableList<ObjectiveViewModel>> objectivesProperty() {
        return objectives;
    }

    /**
     * Card for one objective: a header row inside a VBox, with a type badge stacked over it. The
     * constructor sets the owning list and the objective before any child is built, so the
     * bindings in createHeader and createType see the objective from the start.
     */
    private class GMAssistantObjectiveListViewItem extends StackPane {

        private final ObjectProperty<GMAssistantObjectiveListView> listView = new SimpleObjectProperty<>();
        private final ObjectProperty<ObjectiveViewModel> data = new SimpleObjectProperty<>();

        public GMAssistantObjectiveListViewItem(GMAssistantObjectiveListView listView, ObjectiveViewModel item) {
            this.listView.set(listView);
            this.data.set(item);

            initialize();
            createContent();
        }

        private void initialize() {
            getStyleClass().add("item");
            setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));
        }

        private void createContent() {
            VBox content = new VBox();
            content.getChildren().addAll(createHeader());
            // The badge is added after the content so it is drawn above the header.
            getChildren().addAll(content, createType());
        }

        private HBox createHeader() {
            HBox result = new HBox();
            result.getStyleClass().add("header");
            result.setOnMouseClicked(e -> {
                // Ignores other buttons, double clicks and a card without an objective.
                if (e.getButton() != MouseButton.PRIMARY || e.getClickCount() != 1 || getData() == null) {
                    return;
                }

                // Personal tasks raise a separate event type; the working plan in this document
                // listens for that one on the list and loads the objective into its editor.
                if (getData().getLevel() == TaskLevel.PersonalTask) {
                    fireEvent(new AssistantWorkingPlanOpenPersonalObjectiveEvent(getData()));
                }
                else {
                    fireEvent(new AssistantWorkingPlanOpenObjectiveEvent(getData()));
                }
            });

            MFXCheckbox done = new MFXCheckbox();

            Label title = new Label();
            title.setWrapText(false);
            title.setMaxHeight(25);
            title.textProperty().bind(Bindings.createStringBinding(() -> {
                ObjectiveViewModel data = getData();
                return data != null ? data.getName() : "";
            }, dataProperty()));

            Pane freeSpace = new Pane();
            // The growing spacer pushes the deadline to the right edge.
            HBox.setHgrow(freeSpace, Priority.ALWAYS);

            Label deadline = new Label();
            deadline.getStyleClass().add("deadline");
            deadline.setWrapText(true);
            deadline.textProperty().bind(Bindings.createStringBinding(() -> {
                ObjectiveViewModel data = getData();
                return data != null ? String.format("Завершить:\n%s.", DateTimeConverter.toString(data.getDeadline(), "dd.MM E")) : "";
            }, dataProperty()));
            // The deadline label is shown only when the objective has a deadline.
            deadline.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
                ObjectiveViewModel data = getData();
                return data != null && data.getDeadline() != null;
            }, dataProperty()));
            result.getChildren().addAll(done, title, freeSpace, deadline);
            return result;
        }

        private Label createType() {
            Label type = new Label();
            type.getStyleClass().add("type-label");
            StackPane.setAlignment(type, Pos.TOP_LEFT);
            // The negative top margin lifts the badge 12 px so it sits over the card's upper edge,
            // inset 10 px from the left.
            StackPane.setMargin(type, new Insets(-12, 0, 0, 10));
            type.visibleProperty().bind(type.textProperty().isNotEmpty());
            // Managed follows visible, so a card with no badge text gives it no layout space.
            type.managedProperty().bind(type.visibleProperty());
            type.textProperty().bind(Bindings.createStringBinding(() -> {
                ObjectiveViewModel data = getData();
                // Only regular tasks and programs get a badge; every other level, personal tasks
                // included, yields empty text and hides it.
                switch (data.getLevel()) {
                    case RegularTask: return "ПРИКАЗ";
                    case Program: return "ПРОГРАММА";
                    default: return "";
                }
            }, dataProperty()));
            return type;
        }

        public ObjectiveViewModel getData() {
            return data.get();
        }

        public ObjectProperty<ObjectiveViewModel> dataProperty() {
            return data;
        }

        public GMAssistantObjectiveListView getListView() {
            return listView.get();
        }

        public ObjectProperty<GMAssistantObjectiveListView> listViewProperty() {
            return listView;
        }
    }
}
