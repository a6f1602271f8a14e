/*
 * Shows one WizardPane at a time from a list of steps, with back and next buttons beneath it.
 * Replacing the steps list resets the wizard to the first pane. Next validates the current pane
 * and then either advances or, on the last step, fires a WizardFinishedEvent to handlers added
 * through setOnWizardFinished. The currentStep and totalSteps properties drive the navigation
 * methods and the bindings for the back button's visibility and the next button's label.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.events.WizardFinishedEvent;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class Wizard extends StackPane {

    /**
     * Only replacing the list through setSteps reloads the wizard; adding panes to the current
     * list does not, because the listener watches the property and not the list contents.
     */
    private final Property<ObservableList<WizardPane>> steps = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final StringProperty endName = new SimpleStringProperty("СОЗДАТЬ");
    /**
     * Index of the pane shown in container; the back button's visibility and the next button's
     * label are bound to it.
     */
    private final IntegerProperty currentStep = new SimpleIntegerProperty(0);
    /**
     * Copied from the list size each time a new list is set, and stays 0 until then.
     */
    private final IntegerProperty totalSteps = new SimpleIntegerProperty(0);
    private StackPane container;
    private MFXButton next;
    private MFXButton back;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public Property<ObservableList<WizardPane>> stepsProperty() {
        return steps;
    }

    public ObservableList<WizardPane> getSteps() {
        return steps.getValue();
    }

    public void setSteps(ObservableList<WizardPane> value) {
        stepsProperty().setValue(value);
    }

    public StringProperty endNameProperty() {
        return endName;
    }

    public String getEndName() {
        return endName.get();
    }

    public void setEndName(String endName) {
        endNameProperty().set(endName);
    }

    /**
     * Order matters: createControls must build the buttons before initializeEvents binds and wires
     * them.
     */
    public Wizard() {
        initialize();
        createControls();
        initializeEvents();
    }

    private void initialize() {
        this.getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("css/Wizard.css")).toExternalForm());
    }

    private void createControls() {
        container = new StackPane();
        container.getStyleClass().add("gm-dialog-pane");
        VBox.setVgrow(container, Priority.ALWAYS);
        next = new MFXButton("ДАЛЕЕ");
        next.getStyleClass().add("action");
        back = new MFXButton("НАЗАД");
        back.getStyleClass().add("action");
        HBox controls = new HBox(back, next);
        controls.setPadding(new Insets(10, 0, 0, 0));
        controls.setSpacing(1);
        controls.setAlignment(Pos.CENTER_RIGHT);
        VBox content = new VBox(container, controls);
        content.setFillWidth(true);
        getChildren().add(content);
    }

    private void initializeEvents() {
        // Back is hidden on the first step, and backStep also refuses to go below 0.
        back.visibleProperty().bind(currentStep.greaterThan(0));
        // On the last step the "next" button shows the finishing label
        next.textProperty().bind(Bindings.createStringBinding(
                () -> currentStep.get() >= totalSteps.get() - 1 ? getEndName() : "ДАЛЕЕ",
                currentStep, totalSteps));
        next.setOnAction(e -> nextStep());
        back.setOnAction(e -> backStep());
        // Registered through listenerManager; the constructor's empty list never fires it, so no
        // pane is loaded until setSteps supplies another list.
        listenerManager.addChangeListener(steps, (obs, ov, nv) -> loadSteps(nv));
    }

    private void loadSteps(ObservableList<WizardPane> nv) {
        // For example, three panes give totalSteps 3, so the last index is 2 and the next button
        // shows endName there.
        totalSteps.set(nv.size());
        loadStep(0);
    }

    private void nextStep() {
        if (!validate()) return;
        // With totalSteps 3 and currentStep 2, 2 >= 2 holds, so the event fires and the step stays
        // at 2.
        if (currentStep.get() >= totalSteps.get() - 1) {
            fireEvent(new WizardFinishedEvent());
        } else {
            loadStep(currentStep.get() + 1);
        }
    }

    private void backStep() {
        if (currentStep.get() <= 0) return;
        loadStep(currentStep.get() - 1);
    }

    private void loadStep(int stepNumber) {
        currentStep.set(stepNumber);
        // setAll swaps out the previous pane, so container holds only the pane for this step.
        container.getChildren().setAll(this.steps.getValue().get(stepNumber));
    }

    private boolean validate() {
        int index = currentStep.get();
        // An out-of-range index or a null entry counts as valid, so navigation is not blocked.
        if (index < 0 || index >= getSteps().size() || getSteps().get(index) == null) return true;
        return getSteps()
                .get(index)
                .validate();
    }

    /**
     * Uses addEventHandler, so each call adds another handler instead of replacing the earlier
     * one; the event is fired on this Wizard.
     */
    public final void setOnWizardFinished(EventHandler<? super WizardFinishedEvent> value) {
        addEventHandler(WizardFinishedEvent.WIZARD_FINISHED_EVENT_TYPE, value);
    }
}
