/*
 * Shows the selected terminal as a clickable avatar that opens an auto-hiding popup with the
 * current terminal on top and the other available terminals listed below. Clicking a listed
 * terminal fires a TerminalDetailsTerminalChangedEvent and hides the popup; selectedTerminal
 * itself is not changed here, so a handler must update it. buildControl has to run before
 * buildPopup, because the popup header binds to the avatar created in buildControl.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.controls.events.TerminalDetailsTerminalChangedEvent;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXPopup;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class TerminalSwitch extends StackPane {
    // CONTROLS
    private AvatarViewer avatar;
    private MFXPopup popup;
    private MFXListView<ApplicationTerminal> terminalsList;
    // PROPERTIES
    // все терминалы, доступные пользователю
    private final Property<ObservableList<ApplicationTerminal>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public Property<ObservableList<ApplicationTerminal>> terminalsProperty(){return this.terminals;}
    public ObservableList<ApplicationTerminal> getTerminals(){return this.terminals.getValue();}
    public void setTerminals(ObservableList<ApplicationTerminal> terminals){this.terminalsProperty().setValue(terminals);}
    // выбранный терминал
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>();
    public Property<ApplicationTerminal> selectedTerminalProperty(){return this.selectedTerminal;}
    public ApplicationTerminal getSelectedTerminal(){return this.selectedTerminal.getValue();}
    public void setSelectedTerminal(ApplicationTerminal selectedTerminal){this.selectedTerminalProperty().setValue(selectedTerminal);}

    public TerminalSwitch() {
        initialize();
        buildControl();
        buildPopup();
    }

    private void initialize() {
        this.getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("css/TerminalSwitch.css")).toExternalForm());
    }

    private void buildControl() {
        avatar = new AvatarViewer();
        avatar.getStyleClass().add("avatar");
        // The popup is placed at the control's on-screen top-left corner, shifted 6 pixels left
        // and 5 pixels up.
        avatar.setOnMouseClicked((x)->{
            Bounds bounds = this.localToScreen(this.getBoundsInLocal());
            popup.show(this, bounds.getMinX() - 6, bounds.getMinY() - 5);
        });
        // An empty header is shown when no terminal is selected.
        avatar.headerProperty().bind(Bindings.createStringBinding(()->getSelectedTerminal() != null ? getSelectedTerminal().getName() : "", selectedTerminalProperty()));

        this.getChildren().add(avatar);
    }
    private void buildPopup() {
        popup = new MFXPopup();
        popup.setAutoHide(true);
        popup.setAnimated(true);
        AvatarViewer avt = new AvatarViewer();
        avt.setMinSize(30, 30);
        avt.setMaxSize(30, 30);
        avt.headerProperty().bind(avatar.headerProperty());
        Label name = new Label();
        name.getStyleClass().add("major");
        name.textProperty().bind(avatar.headerProperty());
        HBox header = new HBox(5, avt, name);
        header.setAlignment(Pos.CENTER_LEFT);
        header.setPadding(new Insets(0, 5, 5, 5));
        // список остальных терминалов, без выбранного
        terminalsList = new MFXListView<>();
        // The binding depends on both properties, so it re-runs when either one is replaced,
        // clearing any stale list selection first. Terminals are compared by id. For example, with
        // terminals of ids 1, 2 and 3 and id 2 selected, the list shows ids 1 and 3.
        terminalsList.itemsProperty().bind(Bindings.createObjectBinding(()->{
            terminalsList.getSelectionModel().clearSelection();
            if (getTerminals() == null) return FXCollections.observableArrayList();
            if (getSelectedTerminal() == null) return getTerminals();
            return getTerminals().filtered(x ->x.getId() != getSelectedTerminal().getId());
        }, terminalsProperty(), selectedTerminalProperty()));
        // Each row is given 35 pixels, so three other terminals make a preferred height of 105 and
        // an empty list makes 0.
        terminalsList.prefHeightProperty().bind(Bindings.createDoubleBinding(()-> terminalsList.getItems() != null ? terminalsList.getItems().size() * 35d : 0, terminalsList.itemsProperty()));
        // The popup hides on any click in the list, but an event is fired only when a row is
        // actually selected.
        terminalsList.setOnMouseClicked(e -> {
            if (terminalsList.getSelectionModel().getSelection().size() > 0) {
                ApplicationTerminal terminal = MapGetter.getFirstEntry(terminalsList.getSelectionModel().getSelection());
                fireEvent(new TerminalDetailsTerminalChangedEvent(terminal));
            }
            popup.hide();
        });
        // With no other terminals, the list and its caption are hidden and take no space, leaving
        // only the header.
        terminalsList.visibleProperty().bind(Bindings.createBooleanBinding(()->terminalsList.getItems().size() > 0, terminalsList.itemsProperty()));
        terminalsList.managedProperty().bind(terminalsList.visibleProperty());
        Label terminalHeader = new Label("Другие посты");
        terminalHeader.getStyleClass().add("minor");
        terminalHeader.setPadding(new Insets(0, 5, 0 ,5));
        terminalHeader.visibleProperty().bind(terminalsList.visibleProperty());
        terminalHeader.managedProperty().bind(terminalsList.visibleProperty());
        VBox content = new VBox();
        content.setPadding(new Insets(5,0,5,0));
        content.setStyle("-fx-background-color:white;-fx-background-radius:5;");
        content.getChildren().addAll(header, terminalHeader, terminalsList);
        ShadowManager.pop(content);
        popup.setContent(content);
    }

    /**
     * Each call adds another handler instead of replacing the previous one, so handlers from
     * repeated calls all run.
     */
    public final void setOnTerminalChanged(EventHandler<? super TerminalDetailsTerminalChangedEvent> value){
        addEventHandler(TerminalDetailsTerminalChangedEvent.TERMINAL_DETAILS_TERMINAL_CHANGED_EVENT_TYPE, value);
    }
}
