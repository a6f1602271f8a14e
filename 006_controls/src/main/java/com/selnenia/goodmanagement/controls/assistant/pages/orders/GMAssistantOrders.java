/*
 * Builds the assistant's orders page: a fixed header over a body holding an objective list that
 * grows to fill the space and a 200px editor beneath it. The page sends nothing itself; it fires
 * events up the scene graph for an ancestor to handle. Sending an order fires
 * AssistantWorkingPlanSendOrderEvent with the editor's request, and update() fires
 * AssistantOrdersItemsEvent with the current objectives list. The list view is bound to this
 * page's objectives property, so whatever list setObjectives installs is what the list shows. The
 * assistant must be set before layout, because the header and editor bind to its properties while
 * being built.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.orders;

import com.selnenia.goodmanagement.api.requests.communication.SaveOrderRequest;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.assistant.GMAssistantEditor;
import com.selnenia.goodmanagement.controls.assistant.pages.workingplan.GMAssistantObjectiveListView;
import com.selnenia.goodmanagement.controls.enums.AssistantEditorFormat;
import com.selnenia.goodmanagement.controls.events.AssistantOrdersItemsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanSendOrderEvent;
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

public class GMAssistantOrders extends StackPane {

    private final String STYLE_CLASS = "gm-assistant-orders";
    private final String STYLESHEET = ResourceManager.load("css/GMAssistantOrders.css");

    private GMAssistantObjectiveListView list;
    private GMAssistantEditor editor;

    /**
     * Set once in the constructor and never replaced, since there is no setter; every binding made
     * during layout reads from this one assistant.
     */
    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();
    /**
     * Starts as an empty observable list, so getObjectives() is non-null until a caller passes
     * null to setObjectives.
     */
    private final ObjectProperty<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * The assistant is stored before createContent runs, because createHeader and createEditor
     * call getAssistant() and would fail on a null value.
     */
    public GMAssistantOrders(GMAssistant assistant) {
        // Контроллы
        this.assistant.setValue(assistant);

        // Инициализация
        initialize();

        // Вёрстка
        StackPane content = createContent();
        getChildren().add(content);
    }

    //region ============================================== ИНИЦИАЛИЗАЦИЯ ==============================================
    protected void initialize() {
        this.getStyleClass().add(STYLE_CLASS);
        this.getStylesheets().add(STYLESHEET);
    }
    //endregion

    //region ========================================= ВЁРСТКА ЭЛЕМЕНТА ================================================
    private StackPane createContent() {
        StackPane result = new StackPane();
        // Children of a StackPane paint in order, so adding the header second draws it and its
        // shadow over the body.
        result.getChildren().addAll(createBody(), createHeader());

        return result;
    }

    private HBox createHeader() {
        HBox header = new HBox(10);
        header.getStyleClass().add("header");
        header.setAlignment(Pos.CENTER_LEFT);
        // Min and max height are both 65, which pins the header at 65px whatever its content asks
        // for.
        header.setMinHeight(65);
        header.setMaxHeight(65);
        StackPane.setAlignment(header, Pos.TOP_CENTER);

        MFXButton back = IconButtonBuilder.Builder().withIcon(IconCode.ARROW_BACK).withSize(22).withColor(Theme.PRIMARY_DEFAULT()).build();
        // The back button is shown only while the assistant's history size is above 0, for example
        // hidden at 0 and shown at 1.
        back.visibleProperty().bind(getAssistant().historySizeProperty().greaterThan(0));
        // Binding managed to visible makes a hidden button take no room, so the logo moves to the
        // left edge instead of leaving a gap.
        back.managedProperty().bind(back.visibleProperty());
        back.setOnAction(event -> getAssistant().goBack());

        ImageView logo = new ImageView(ResourceManager.load("images/assistant/gm_logo.png"));
        logo.setFitWidth(40);
        logo.setFitHeight(40);

        VBox data = new VBox();
        data.setAlignment(Pos.CENTER_LEFT);
        Label headerText = new Label("Личный помощник");
        headerText.getStyleClass().add("sub-title");
        Label subHeaderText = new Label("ПРИКАЗЫ");
        subHeaderText.getStyleClass().add("title");
        data.getChildren().addAll(headerText, subHeaderText);

        Rectangle clipRect = new Rectangle();
        clipRect.widthProperty().bind(header.widthProperty());
        // The clip matches the header's width but is 20px taller, so a 65px header is clipped to
        // 85px: its shadow shows in a 20px strip below and is cut off at the sides and top.
        clipRect.heightProperty().bind(header.heightProperty().add(20));
        header.setClip(clipRect);
        header.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL3));

        header.getChildren().addAll(back, logo, data);

        return header;
    }

    private VBox createBody() {
        VBox result = new VBox();
        StackPane.setAlignment(result, Pos.TOP_CENTER);
        // The body starts 50px down while the header is 65px tall, so the top 15px of the list sit
        // under the header, which is drawn above it.
        StackPane.setMargin(result, new Insets(50, 0, 0, 0));
        result.getChildren().addAll(
            createObjectiveList(), createEditor());

        return result;
    }

    private GMAssistantObjectiveListView createObjectiveList() {
        list = new GMAssistantObjectiveListView();
        // One-way binding: replacing the page's objectives list replaces the list the view shows,
        // without the view being touched directly.
        list.objectivesProperty().bind(objectivesProperty());
        // The editor's height is fixed, so the list takes all remaining vertical space.
        VBox.setVgrow(list, Priority.ALWAYS);

        return list;
    }

    private GMAssistantEditor createEditor() {
        editor = new GMAssistantEditor();
        editor.setFormat(AssistantEditorFormat.Objective);
        editor.setMinHeight(200);
        editor.setMaxHeight(200);

        // The editor's terminals and subordinates follow the assistant's lists through bindings,
        // so the editor sees changes the assistant makes later.
        editor.userTerminalsProperty().bind(getAssistant().userTerminalsProperty());
        editor.subordinatesProperty().bind(getAssistant().subordinatesProperty());
        editor.setAction(() -> {
            // An order is built only when the editor reports one is available; otherwise the
            // action does nothing and fires no event.
            if (editor.isOrderAvailable()) {
                SaveOrderRequest request = editor.buildOrder();
                // The event starts at this page and travels up through its parents, so an
                // ancestor's handler has to send the request.
                fireEvent(new AssistantWorkingPlanSendOrderEvent(this, request));
            }
        });

        return editor;
    }
    //endregion

    //region =================================================== API ===================================================
    public void update() {
        // Passes the list object the objectives property currently holds. The list view is bound
        // to the same property, so changes made to that list show up in the view.
        fireEvent(new AssistantOrdersItemsEvent(this, getObjectives(), true));
    }

    public void clear() {
        // Resets only the editor's objective; the list and the objectives property stay as they
        // are.
        editor.clearObjective();
    }
    //endregion

    //region ========================================= PROPERTY ACCESSORS ==============================================

    /**
     * Gets the value of assistant.
     *
     * @return the assistant
     */
    public GMAssistant getAssistant() {
        return assistant.get();
    }

    /**
     * Gets the value of objectives.
     *
     * @return the objectives
     */
    public ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives.get();
    }

    /**
     * Objectives property.
     *
     * @return the objectives property
     */
    public ObjectProperty<ObservableList<ObjectiveViewModel>> objectivesProperty() {
        return objectives;
    }

    /**
     * Sets value of objectives.
     *
     * @param contacts objectives
     */
    public void setObjectives(ObservableList<ObjectiveViewModel> contacts) {
        // Replaces the whole list rather than its contents; the bound list view switches to the
        // new list at once.
        this.objectivesProperty().set(contacts);
    }
    //endregion
}
