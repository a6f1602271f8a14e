/*
 * Builds the assistant's policy page: a 110px two-row header with a directive combo box, over a
 * directive viewer that fills the rest. The combo box offers the assistant's directives, and its
 * selection drives the page's selectedDirective property through a binding. That property in turn
 * feeds the viewer through its own binding. A listener also turns each new non-null selection into
 * an AssistantPolicyDirectiveLoadEvent fired up the scene graph. The page loads nothing itself and
 * leaves that to an ancestor's handler. Layout must run before addListeners, and the assistant
 * must be set before layout.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.policy;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.events.AssistantPolicyDirectiveLoadEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveViewer;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;
import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.util.StringConverter;

public class GMAssistantPolicy extends StackPane {

    /**
     * Reuses the orders page's style class and stylesheet, so both pages take the header, title
     * and sub-title look from the same CSS rules.
     */
    private final String STYLE_CLASS = "gm-assistant-orders";
    private final String STYLESHEET = ResourceManager.load("css/GMAssistantOrders.css");

    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();
    /**
     * Read-only in practice once layout binds it to the combo box selection; the viewer and the
     * load listener both follow it.
     */
    private final ObjectProperty<DirectiveViewModel> selectedDirective = new SimpleObjectProperty<>();

    private DirectiveViewer viewer;
    private MFXComboBox<DirectiveViewModel> directivesList;

    /**
     * The listener is added after createContent binds selectedDirective, so a selection already
     * present when the binding is made fires no load event.
     */
    public GMAssistantPolicy(GMAssistant assistant) {
        // Контроллы
        this.assistant.setValue(assistant);

        // Инициализация
        initialize();

        // Вёрстка
        StackPane content = createContent();

        // Слушатели
        addListeners();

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
        result.getChildren().addAll(createBody(), createHeader());

        return result;
    }

    private VBox createHeader() {
        // Top
        HBox topHeader = new HBox(10);
        topHeader.setAlignment(Pos.CENTER_LEFT);
        topHeader.setMinHeight(65);
        // The top row is pinned at 65px, the same height as the orders page header.
        topHeader.setMaxHeight(65);

        MFXButton back = IconButtonBuilder.Builder().withIcon(IconCode.ARROW_BACK).withSize(22).withColor(Theme.PRIMARY_DEFAULT()).build();
        // Shown only while the assistant has history, and takes no room when hidden because
        // managed follows visible.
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
        Label subHeaderText = new Label("ПОЛИТИКА");
        subHeaderText.getStyleClass().add("title");
        data.getChildren().addAll(headerText, subHeaderText);

        topHeader.getChildren().addAll(back, logo, data);

        // Bot
        HBox botHeader = new HBox(5);
        botHeader.setPadding(new Insets(0, 10, 0, 0));
        botHeader.setFillHeight(true);
        botHeader.setAlignment(Pos.CENTER_LEFT);
        botHeader.setMinHeight(45);
        // The 45px bottom row plus the 65px top row give the 110px the outer header is pinned to.
        botHeader.setMaxHeight(45);

        directivesList = new MFXComboBox<>();
        directivesList.setFloatingText("Политика");
        directivesList.setFloatMode(FloatMode.BORDER);
        directivesList.setMinWidth(400);
        // Shows each directive by its title, and null as an empty string so an empty selection
        // shows a blank field.
        directivesList.setConverter(new StringConverter<DirectiveViewModel>() {
            @Override
            public String toString(DirectiveViewModel object) {
                if (object == null) return "";

                return object.getTitle();
            }

            @Override
            public DirectiveViewModel fromString(String string) {
                // Text cannot be turned back into a directive, so directives can only be chosen
                // from the list.
                return null;
            }
        });
        // The items follow the assistant's directives list through a binding, so the combo box
        // updates when that list is changed or replaced.
        directivesList.itemsProperty().bind(getAssistant().directivesProperty());
        // Once bound, selectedDirective cannot be set directly, so setSelectedDirective selects
        // through the combo box.
        selectedDirectiveProperty().bind(directivesList.selectedItemProperty());

        Pane freeSpace = new Pane();
        // The spacer takes all leftover width after the 400px-minimum combo box, keeping the combo
        // box on the left.
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        botHeader.getChildren().addAll(directivesList, freeSpace);

        VBox header = new VBox(topHeader, botHeader);
        header.getStyleClass().add("header");
        // Min and max are both 110, so the header stays exactly as tall as its two rows.
        header.setMinHeight(110);
        header.setMaxHeight(110);
        header.setFillWidth(true);
        header.setAlignment(Pos.TOP_LEFT);
        StackPane.setAlignment(header, Pos.TOP_CENTER);

        Rectangle clipRect = new Rectangle();
        clipRect.widthProperty().bind(header.widthProperty());
        // Clipped 20px below the header's height, so the shadow shows only beneath it; a 110px
        // header is clipped to 130px.
        clipRect.heightProperty().bind(header.heightProperty().add(20));
        header.setClip(clipRect);
        header.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL3));

        return header;
    }

    private VBox createBody() {
        VBox result = new VBox();
        StackPane.setAlignment(result, Pos.TOP_CENTER);
        // The 110px top margin matches the 110px header, so the viewer starts below the header.
        StackPane.setMargin(result, new Insets(110, 0, 0, 0));
        result.getChildren().addAll(createViewer());

        return result;
    }

    private DirectiveViewer createViewer() {
        viewer = new DirectiveViewer();
        // An unbounded max height together with ALWAYS vertical growth lets the viewer fill all
        // the height below the header.
        viewer.setMaxHeight(Double.MAX_VALUE);
        // The viewer shows whatever the combo box selects, including null after the selection is
        // cleared.
        viewer.directiveProperty().bind(selectedDirectiveProperty());
        VBox.setVgrow(viewer, Priority.ALWAYS);

        return viewer;
    }
    //endregion

    //region =================================================== API ===================================================
    public void update(DirectiveViewModel directive) {
        // Called by the selection listener for each new non-null directive, and public for callers
        // who want the load event for a given directive. The event travels from this page up
        // through its parents.
        fireEvent(new AssistantPolicyDirectiveLoadEvent(this, directive));
    }
    //endregion

    private void addListeners() {
        // A change listener runs only when the value differs from the old one by equals, so
        // choosing the same directive again fires no event.
        selectedDirective.addListener((obs, ov, nv) -> {
            // Clearing the selection loads nothing; the viewer still gets null through its own
            // binding.
            if (nv != null) update(nv);
        });
    }

    //region ========================================= PROPERTY ACCESSORS ==============================================
    /**
     * Gets the value of assistant.
     *
     * @return the assistant
     */
    public GMAssistant getAssistant() {
        // Fixed at construction, since there is no setter for the assistant.
        return assistant.get();
    }

    /**
     * Gets the value of selectedDirective.
     *
     * @return the selectedDirective
     */
    public DirectiveViewModel getSelectedDirective() {
        // Always the combo box's current selection, or null when nothing is selected.
        return selectedDirective.get();
    }

    /**
     * Selected directive property.
     *
     * @return the selected directive property
     */
    public ObjectProperty<DirectiveViewModel> selectedDirectiveProperty() {
        return selectedDirective;
    }

    /**
     * Sets value of selectedDirective.
     *
     * @param selectedDirective selectedDirective
     */
    public void setSelectedDirective(DirectiveViewModel selectedDirective) {
        // The property is bound to the combo box selection, so the selection is made there. The
        // combo box throws on an item it does not hold, so null clears the selection instead.
        if (selectedDirective == null)
            directivesList.clearSelection();
        else
            directivesList.selectItem(selectedDirective);
    }
    //endregion
}
