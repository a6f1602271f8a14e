/*
 * A fixed 300x75 card that shows one organization of a holding schema: a coloured strip, the
 * organization's name, an optional network-member label and an edit button. The constructor stores
 * the parent and item, builds the nodes, wires the listeners and then calls updateItem once, so
 * the name and colour bindings exist from the start. Later item changes rebind them through the
 * change listener. Label and button visibility follow the mode and network flags of the schema
 * reached through getParentSchemaItem().getParentSchema(). updateNetworkMember chooses which of
 * the organization's terminals is the network member, and getSchemaTerminalId reports that
 * terminal's id.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.holdingschema;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.dialogs.EditOrganizationDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaOrganizationEditedEvent;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class HoldingSchemaOrganization extends StackPane {

    /**
     * The organization shown by the card; setting it to null makes updateItem unbind the name and
     * colours instead of rebinding them.
     */
    private final Property<OrganizationViewModel> item = new SimpleObjectProperty<>(null);

    public Property<OrganizationViewModel> itemProperty() {
        return item;
    }

    public OrganizationViewModel getItem() {
        return item.getValue();
    }

    public void setItem(OrganizationViewModel value) {
        item.setValue(value);
    }

    /**
     * Written only by updateNetworkMember; its change listener copies the terminal's name into
     * lblNetWorkMember, and null clears the text.
     */
    private final Property<TerminalViewModel> networkMember = new SimpleObjectProperty<>(null);

    /**
     * Its own getParentSchemaItem() tells updateItem whether this card is top-level (null) and, if
     * not, whose colour a childless organization inherits.
     */
    private final Property<HoldingSchemaItem> parentSchemaItem = new SimpleObjectProperty<>(null);

    public Property<HoldingSchemaItem> parentSchemaItemProperty() {
        return parentSchemaItem;
    }

    public HoldingSchemaItem getParentSchemaItem() {
        return parentSchemaItem.getValue();
    }

    public void setParentSchemaItem(HoldingSchemaItem value) {
        parentSchemaItem.setValue(value);
    }

    private Rectangle banner;
    private VBox vbxContent;
    private VBox vbxOrganization;
    private Label lblTerminalName;
    private Label lblNetWorkMember;
    private MFXButton btnSettings;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Конструктор для создания элемента
     */
    public HoldingSchemaOrganization(HoldingSchemaItem parent, OrganizationViewModel item) {
        // The parent must be set before createUserInterface, because the visibility binding built
        // there dereferences the parent's schema at once; a null parent throws
        // NullPointerException.
        this.parentSchemaItem.setValue(parent);
        this.item.setValue(item);
        createUserInterface();
        initializeEvents();
        // The item listener fires only on later changes, so the initial item is applied by hand
        // here.
        updateItem(this.item.getValue());
    }

    private void createUserInterface() {
        // Equal minimum and maximum sizes fix the card at 300x75 whatever its content.
        setMinSize(300, 75);
        setMaxSize(300, 75);
        vbxContent = createContent();
        btnSettings = createEditButton();
        // The button is added after the content, so StackPane draws it on top, in the top-right
        // corner.
        getChildren().addAll(vbxContent, btnSettings);
    }

    private VBox createContent() {
        VBox result = new VBox();
        result.getStyleClass().add("organization-schema-terminal");

        banner = new Rectangle();
        banner.setHeight(5);
        // The 5-pixel strip spans the full card width; its colour comes from the fill binding in
        // updateItem.
        banner.widthProperty().bind(result.widthProperty());

        vbxOrganization = createOrganizationInfo();

        result.getChildren().addAll(banner, vbxOrganization);

        JFXDepthManager.pop(result);

        return result;
    }

    private VBox createOrganizationInfo() {
        VBox result = new VBox();
        result.setPadding(new Insets(3));
        result.setSpacing(7);
        result.setAlignment(Pos.CENTER);

        VBox.setVgrow(result, Priority.ALWAYS);

        VBox information = new VBox();
        information.setAlignment(Pos.CENTER);
        information.setSpacing(3);

        lblTerminalName = new Label();
        lblTerminalName.getStyleClass().add("terminal-name-label");

        information.getChildren().addAll(lblTerminalName);
        HBox.setHgrow(information, Priority.ALWAYS);

        lblNetWorkMember = new Label();

        // Since && binds tighter than ||, this reads enabled && (VIEW || (EDIT &&
        // !networkEditingAllowed)). For example, with networks enabled in EDIT mode and network
        // editing allowed, the label is hidden; any mode other than VIEW or EDIT also hides it.
        lblNetWorkMember.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> getParentSchemaItem().getParentSchema().isNetworksEnabled()
                        && (getParentSchemaItem().getParentSchema().getMode() == EditingMode.VIEW
                        || getParentSchemaItem().getParentSchema().getMode() == EditingMode.EDIT
                        && !getParentSchemaItem().getParentSchema().isNetworkEditingAllowed()),
                getParentSchemaItem().getParentSchema().modeProperty(),
                getParentSchemaItem().getParentSchema().networksEnabledProperty(),
                getParentSchemaItem().getParentSchema().networkEditingAllowedProperty()
        ));
        // Tying managed to visible means the hidden label takes no space, so the name stays
        // centred.
        lblNetWorkMember.managedProperty().bind(lblNetWorkMember.visibleProperty());

        result.getChildren().addAll(information, lblNetWorkMember);

        return result;
    }

    private MFXButton createEditButton() {
        IconNode iconSettings = new IconNode(GoogleMaterialDesignIcons.EDIT);
        iconSettings.setIconSize(22);

        MFXButton result = new MFXButton();
        StackPane.setAlignment(result, Pos.TOP_RIGHT);
        StackPane.setMargin(result, new Insets(6, 0, 0, 0));

        result.setTextFill(Color.BLACK);
        result.setPadding(new Insets(3));
        result.setGraphic(iconSettings);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        result.setTooltip(new Tooltip("Редактировать организацию"));
        // The dialog gets the schema's parent view, this organization and the whole schema
        // flattened by convertToList. On its action, commit runs before the event fires, so
        // anything handling HoldingSchemaOrganizationEditedEvent sees the committed values.
        result.setOnAction(event -> {
            var dialog = new EditOrganizationDialog(
                    getParentSchemaItem().getParentSchema().getParentView(),
                    getItem(),
                    FXCollections.observableArrayList(getParentSchemaItem().getParentSchema().getSchema().convertToList()));
            dialog.setAction(ev -> {
                dialog.commit();
                fireEvent(new HoldingSchemaOrganizationEditedEvent(getParentSchemaItem(), getItem()));
            });
            dialog.show();
        });

        // The icon's fill follows the button's text fill, which updateItem binds to the
        // organization colour, so the icon takes that colour.
        iconSettings.fillProperty().bind(result.textFillProperty());

        return result;
    }

    /**
     * Связвание событий
     */
    private void initializeEvents() {
        listenerManager.addChangeListener(item, (obs, ov, nv) -> updateItem(nv));

        // The edit button appears only while the pointer is over the card and the schema is in
        // EDIT mode; both properties are dependencies, so either change re-evaluates it.
        btnSettings.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> isHover() && getParentSchemaItem().getParentSchema().getMode() == EditingMode.EDIT,
                hoverProperty(), getParentSchemaItem().getParentSchema().modeProperty()
        ));

        lblNetWorkMember.managedProperty().bind(lblNetWorkMember.visibleProperty());

        listenerManager.addChangeListener(networkMember, (obs, ov, nv) ->
                lblNetWorkMember.setText(nv == null ? "" : nv.getName()));
    }

    /**
     * Обновление информации организации
     */
    private void updateItem(OrganizationViewModel nv) {
        // Unbinding stops tracking the old model; the nodes keep their last name and colours.
        if (nv == null) {
            btnSettings.textFillProperty().unbind();
            lblTerminalName.textProperty().unbind();
            banner.fillProperty().unbind();
            return;
        }

        lblTerminalName.textProperty().bind(nv.nameProperty());

        // For a top-level card the condition's second operand is always true, so the colour is the
        // organization's own and only its children and colour are dependencies.
        if (parentSchemaItem.getValue().getParentSchemaItem() == null) {
            btnSettings.textFillProperty().bind(Bindings.createObjectBinding(
                    () -> nv.getChildren() != null && nv.getChildren().size() > 0
                            || parentSchemaItem.getValue().getParentSchemaItem() == null
                            ? nv.getColor()
                            : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                    nv.childrenProperty(), nv.colorProperty()
            ));

            banner.fillProperty().bind(Bindings.createObjectBinding(
                    () -> nv.getChildren() != null && nv.getChildren().size() > 0
                            || parentSchemaItem.getValue().getParentSchemaItem() == null
                            ? nv.getColor()
                            : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                    nv.childrenProperty(), nv.colorProperty()
            ));
        } else {
            // A nested organization with children keeps its own colour; with no children (null or
            // empty) it takes the colour of the parent schema item's own parent item. For example,
            // a leaf under a red organization gets a red strip. That colour property is also a
            // dependency, so recolouring the ancestor updates this card.
            btnSettings.textFillProperty().bind(Bindings.createObjectBinding(
                    () -> nv.getChildren() != null && nv.getChildren().size() > 0
                            || parentSchemaItem.getValue().getParentSchemaItem() == null
                            ? nv.getColor()
                            : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                    nv.childrenProperty(), nv.colorProperty(), parentSchemaItem.getValue().getParentSchemaItem().getItem().colorProperty()
            ));

            banner.fillProperty().bind(Bindings.createObjectBinding(
                    () -> nv.getChildren() != null && nv.getChildren().size() > 0
                            || parentSchemaItem.getValue().getParentSchemaItem() == null
                            ? nv.getColor()
                            : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                    nv.childrenProperty(), nv.colorProperty(), parentSchemaItem.getValue().getParentSchemaItem().getItem().colorProperty()
            ));
        }
    }

    /**
     * Returns null when no network member has been chosen or none matched.
     */
    public Integer getSchemaTerminalId() {
        return networkMember.getValue() != null ? networkMember.getValue().getId() : null;
    }

    /**
     * Returns null and leaves networkMember unchanged when the organization has no terminal list.
     * Otherwise it stores and returns the first terminal, in the organization's order, whose id is
     * in networkTerminals, or null if none match. For ids [4, 7, 9] and networkTerminals [9, 7],
     * terminal 7 wins.
     */
    public TerminalViewModel updateNetworkMember(List<Integer> networkTerminals) {
        ObservableList<TerminalViewModel> terminals = getItem().getTerminals();
        if (terminals == null) {
            return null;
        }
        TerminalViewModel terminal = terminals.stream().filter(
                x -> networkTerminals.contains(x.getId()))
                .findFirst()
                .orElse(null);

        networkMember.setValue(terminal);
        return terminal;
    }
}
