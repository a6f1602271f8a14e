package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.api.requests.groups.CreateGroupRequest;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.cells.GroupTreeItem;
import com.selnenia.goodmanagement.controls.events.AssistantGroupCreateEvent;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXCheckTreeView;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * The control class to choose and create a group
 */
public class GMGroupCreator extends StackPane {

    /**
     * The style class that relates to the GMGroupCreator control in external css-file
     */
    private final String STYLE_CLASS = "gm-group-creator";

    /**
     * The stylesheet for the GMGroupCreator control
     */
    private final String STYLESHEET = ResourceManager.load("css/GMGroupCreator.css");

    /**
     * The action that will be executed on cancel or reset
     */
    private final ObjectProperty<Runnable> action = new SimpleObjectProperty<>();

    /**
     * THe list of all available terminals
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * The check tree of terminals to choose participants from; its root is replaced whenever the
     * terminals list changes.
     */
    private MFXCheckTreeView<TerminalViewModel> participants;

    /**
     * The field holding the new group's name.
     */
    private MFXTextField name;

    {
        // The content must exist before the listeners are added, because the listener writes to
        // participants.
        initialize();
        createContent();
        addListeners();
    }

    /**
     * A standard method for all controls where all basic information of the control properties will be determined here.
     */
    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);
    }

    /**
     * Create content
     */
    private void createContent() {
        VBox content = new VBox();
        content.setFillWidth(true);

        name = new MFXTextField();
        name.setFloatingText("Название группы");
        name.setFloatMode(FloatMode.BORDER);
        VBox.setMargin(name, new Insets(10.0, 25.0, 10.0, 25.0));

        participants = new MFXCheckTreeView<>();
        participants.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        VBox.setVgrow(participants, Priority.ALWAYS);

        MFXButton cancel = new MFXButton("Отмена");
        cancel.getStyleClass().add("cancel");
        cancel.setOnAction(e -> cancel());
        MFXButton create = new MFXButton("Создать группу");
        create.getStyleClass().add("create");
        create.setOnAction(e -> create());

        HBox actions = new HBox(10.0, cancel, create);
        actions.setAlignment(Pos.CENTER_RIGHT);
        actions.setMinHeight(50.0);
        content.getChildren().addAll(name, participants, actions);

        getChildren().add(content);
    }

    /**
     * Create the tree of terminals
     */
    private GroupTreeItem createTree(ObservableList<TerminalViewModel> terminals) {
        // The root gets a blank TerminalViewModel of Root type as a placeholder; each top-level
        // terminal below it is treated as an organization.
        GroupTreeItem root = new GroupTreeItem(new TerminalViewModel(), GroupTreeItem.TreeItemType.Root);
        if (terminals != null && terminals.size() > 0)
            for (TerminalViewModel terminal : terminals)
                root.getItems().add(createTreeNode(terminal, true));
        return root;
    }

    /**
     * Create tree item. This method is recursive
     *
     * @param isOrganization this variable is true if we create organization layer
     * @return tree node
     */
    private GroupTreeItem createTreeNode(TerminalViewModel terminal, boolean isOrganization) {
        // Only the first level is marked Organization; every deeper level is marked Terminal. The
        // recursion depth follows getChildren, so the tree must contain no cycles.
        GroupTreeItem node = new GroupTreeItem(terminal, isOrganization ?
                GroupTreeItem.TreeItemType.Organization : GroupTreeItem.TreeItemType.Terminal);
        for (TerminalViewModel child : terminal.getChildren())
            node.getItems().add(createTreeNode(child, false));
        return node;
    }

    /**
     * Add listeners to object properties
     */
    private void addListeners() {
        // Only replacing the whole list rebuilds the tree; adding to or removing from the current
        // list does not. A null list leaves the previous tree in place.
        terminalsProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                GroupTreeItem tree = createTree(newValue);
                // The tree is built right away, but it is attached later on the FX thread.
                Platform.runLater(() -> participants.setRoot(tree));
            }
        });
    }

    /**
     * Fire the group creation event with the entered name and checked participants
     */
    public void create() {
        CreateGroupRequest request = new CreateGroupRequest();
        request.setName(name.getText());
        // Participant ids are taken from every checked item, which can include organization nodes
        // as well as terminals.
        request.setParticipants(participants.getCheckModel().getCheckedItems().stream()
                .map(t -> t.getData().getId()).collect(Collectors.toList()));
        // Creation is reported only as an event fired from this node, and the form is not cleared
        // here; reset does that separately.
        fireEvent(new AssistantGroupCreateEvent(this, request));
    }

    /**
     * The method that initiates cancel
     */
    public void cancel() {
        if (getAction() != null)
            getAction().run();
    }

    /**
     * The method to reset data to the default
     */
    public void reset() {
        name.setText("");
        participants.getCheckModel().clearChecked();
        // Reset clears the form and then runs the same action as cancel.
        if (getAction() != null)
            getAction().run();
    }

    /**
     * Get action
     *
     * @return the runnable
     */
    public Runnable getAction() {
        return action.get();
    }

    /**
     * Get action property
     *
     * @return action property
     */
    public ObjectProperty<Runnable> actionProperty() {
        return action;
    }

    /**
     * Set action
     *
     * @param action action
     */
    public void setAction(Runnable action) {
        actionProperty().set(action);
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.get();
    }

    public ObjectProperty<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public void setTerminals(ObservableList<TerminalViewModel> terminals) {
        terminalsProperty().set(terminals);
    }
}
