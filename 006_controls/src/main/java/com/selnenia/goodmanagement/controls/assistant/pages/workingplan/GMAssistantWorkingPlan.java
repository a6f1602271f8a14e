/*
 * Builds the assistant's working-plan page: a fixed header laid over a body that holds the
 * objective list above a 200 px personal-objective editor. The objectives property is the single
 * source for the list, whose own property is bound to it, so setObjectives replaces what the list
 * shows. Opening a personal objective from a card loads it into the editor, and the editor's
 * action turns its input into a save request fired from this page. The page needs a non-null
 * assistant, whose history size and user terminals drive the back button and the editor.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.workingplan;

import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.assistant.GMAssistantEditor;
import com.selnenia.goodmanagement.controls.enums.AssistantEditorFormat;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanItemsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanOpenPersonalObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanSendPersonalEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

@SuppressWarnings("FieldCanBeLocal")
public class GMAssistantWorkingPlan extends StackPane {

    private final String STYLE_CLASS = "gm-assistant-working-plan";
    private final String STYLESHEET = ResourceManager.load("css/GMAssistantWorkingPlan.css");

    private GMAssistantObjectiveListView list;
    private GMAssistantEditor editor;

    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();
    /**
     * Starts as an empty list, not null, so getObjectives returns a list even before setObjectives
     * is called.
     */
    private final ObjectProperty<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * The assistant is stored before any content is built because createHeader and createEditor
     * read it through getAssistant.
     */
    public GMAssistantWorkingPlan(GMAssistant assistant) {
        this.assistant.setValue(assistant);

        initialize();
        StackPane content = createContent();
        getChildren().add(content);
    }

    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);
    }

    private StackPane createContent() {
        StackPane result = new StackPane();
        // The header is added last so the StackPane draws it above the body it overlaps.
        result.getChildren().addAll(createBody(), createHeader());
        return result;
    }

    private HBox createHeader() {
        HBox header = new HBox(10);
        header.getStyleClass().add("header");
        header.setAlignment(Pos.CENTER_LEFT);
        header.setMinHeight(65);
        header.setMaxHeight(65);
        StackPane.setAlignment(header, Pos.TOP_CENTER);

        MFXButton back = IconButtonBuilder.Builder()
                .withIcon(IconCode.ARROW_BACK)
                .withSize(22)
                .withColor(Theme.PRIMARY_DEFAULT())
                .build();
        // Back is shown only while the assistant has history to return to, and managed follows
        // visible so the logo moves left when it is hidden.
        back.visibleProperty().bind(getAssistant().historySizeProperty().greaterThan(0));
        back.managedProperty().bind(back.visibleProperty());
        back.setOnAction(event -> getAssistant().goBack());

        ImageView logo = new ImageView(ResourceManager.load("images/assistant/gm_logo.png"));
        logo.setFitWidth(40);
        logo.setFitHeight(40);

        VBox data = new VBox();
        data.setAlignment(Pos.CENTER_LEFT);
        Label headerText = new Label("Личный помощник");
        headerText.getStyleClass().add("sub-title");
        Label subHeaderText = new Label("РАБОЧИЙ ПЛАН");
        subHeaderText.getStyleClass().add("title");
        data.getChildren().addAll(headerText, subHeaderText);

        // The clip spans the header's width and reaches 20 px below it, so the level-3 shadow
        // shows only under the header and is cut off at the sides and top.
        Rectangle clipRect = new Rectangle();
        clipRect.widthProperty().bind(header.widthProperty());
        clipRect.heightProperty().bind(header.heightProperty().add(20));
        header.setClip(clipRect);

        header.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL3));
        header.getChildren().addAll(back, logo, data);
        return header;
    }

    private VBox createBody() {
        VBox result = new VBox();
        StackPane.setAlignment(result, Pos.TOP_CENTER);
        // The 50 px top margin is less than the 65 px header height, so the header covers the top
        // 15 px of the body.
        StackPane.setMargin(result, new Insets(50, 0, 0, 0));
        result.getChildren().addAll(createObjectiveList(), createEditor());
        return result;
    }

    private GMAssistantObjectiveListView createObjectiveList() {
        list = new GMAssistantObjectiveListView();
        // Bound, so the list follows every replacement of this page's objectives list, and its own
        // property cannot be set directly while the binding holds.
        list.objectivesProperty().bind(objectivesProperty());
        // Card clicks bubble up to the list; the handler reads the editor field only when an event
        // arrives, so it works although the editor is created after this method runs.
        list.addEventHandler(AssistantWorkingPlanOpenPersonalObjectiveEvent.ASSISTANT_WORKING_PLAN_OPEN_PERSONAL_OBJECTIVE_EVENT_TYPE,
                e -> editor.setObjective(e.getObjective()));
        // The list takes all the vertical space the fixed-height editor leaves.
        VBox.setVgrow(list, Priority.ALWAYS);
        return list;
    }

    private GMAssistantEditor createEditor() {
        editor = new GMAssistantEditor();
        editor.setFormat(AssistantEditorFormat.PersonalObjective);
        editor.setMinHeight(200);
        editor.setMaxHeight(200);
        editor.userTerminalsProperty().bind(getAssistant().userTerminalsProperty());
        // Each press builds a personal save request from the editor and fires it from this page;
        // no objective is added to the local list here.
        editor.setAction(() -> {
            SaveTaskRequest request = editor.buildPersonal();
            fireEvent(new AssistantWorkingPlanSendPersonalEvent(this, request));
        });
        return editor;
    }

    public void update() {
        // Fires an event carrying this page and the current list with the flag set to true; the
        // page itself changes nothing.
        fireEvent(new AssistantWorkingPlanItemsEvent(this, getObjectives(), true));
    }

    public void clear() {
        // Only the editor is reset; the objectives list is left as it is.
        editor.clearObjective();
    }

    public GMAssistant getAssistant() {
        return assistant.get();
    }

    public ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives.get();
    }

    public ObjectProperty<ObservableList<ObjectiveViewModel>> objectivesProperty() {
        return objectives;
    }

    public void setObjectives(ObservableList<ObjectiveViewModel> contacts) {
        this.objectivesProperty().set(contacts);
    }
}
