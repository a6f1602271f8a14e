/*
 * Renders one terminal (a post in an organization schema) as a fixed 350×75 card with a coloured
 * top strip, either a user avatar or a red "vacant" circle, name labels, and hover-only action
 * buttons. The constructor stores the owning schema item and the view model, builds the node tree,
 * wires listeners, and then calls updateItem(null, item) to bind every display property to the
 * model. Replacing the item through the item property triggers updateItem again, which moves the
 * children-list listener and rebinds everything to the new model. A listener on the model's
 * children list re-evaluates the strip and button colour whenever child terminals are added or
 * removed.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.organizationschema;

import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaDetailedItemChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTerminalEditedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.tooltips.OrganizationSchemaTerminalTooltip;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.util.Arrays;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class OrganizationSchemaTerminal extends StackPane
{
    /**
     * The terminal being shown; changing it rebinds the whole card through the listener registered
     * in initializeEvents.
     */
    private final Property<TerminalViewModel> item = new SimpleObjectProperty<>(null);

    public Property<TerminalViewModel> itemProperty() {return item;}

    public TerminalViewModel getItem() {return item.getValue();}

    public void setItem(TerminalViewModel value) {this.item.setValue(value);}

    /**
     * The schema item that owns this terminal; it must be non-null because initializeEvents, the
     * click handler and the colour rules all dereference it.
     */
    private final Property<OrganizationSchemaItem> parentSchemaItem = new SimpleObjectProperty<>(null);

    public Property<OrganizationSchemaItem> parentSchemaItemProperty() {return parentSchemaItem;}

    public OrganizationSchemaItem getParentSchemaItem() {return parentSchemaItem.getValue();}

    public void setParentSchemaItem(OrganizationSchemaItem value) {this.parentSchemaItem.setValue(value);}

    /**
     * Five-pixel strip across the top of the card whose fill encodes the terminal's colour, and
     * whose position anchors the tooltip.
     */
    private Rectangle banner;

    private VBox vbxContent;
    private HBox hbxUser;
    private HBox hbxNames;
    private Label lblTerminalName;
    private Label lblUserFirstName;
    private Label lblUserLastName;
    private Label lblVacantName;
    private MFXButton btnDetails;
    private MFXButton btnSettings;

    private AvatarViewer avtAvatar;
    private StackPane vacantAvatar;

    //region Construction

    private final ListChangeListener<TerminalViewModel> childrenChangeListener = buildChildrenChangeListener();
    /**
     * Wraps childrenChangeListener weakly so a model's children list does not keep this card
     * alive; the strong field above keeps the wrapped listener reachable for as long as the card
     * itself is.
     */
    private final WeakListChangeListener<TerminalViewModel> weakChildrenChangeListener =
            new WeakListChangeListener<>(childrenChangeListener);

    /**
     * Field initializers, including listenerManager and the children listeners, run before this
     * body, so they are ready when initializeEvents and updateItem use them; the UI must be built
     * before updateItem because it binds the labels and buttons created there.
     */
    public OrganizationSchemaTerminal(OrganizationSchemaItem parent, TerminalViewModel item)
    {
        super();

        this.parentSchemaItem.setValue(parent);
        this.item.setValue(item);

        createUserInterface();
        initializeEvents();

        updateItem(null, this.item.getValue());
    }

    /**
     * Minimum and maximum are pinned to the same size so the schema layout can treat every
     * terminal card as exactly 350×75.
     */
    private void createUserInterface()
    {
        setMinSize(350, 75);
        setMaxSize(350, 75);

        vbxContent = createContent();

        getChildren().add(vbxContent);
    }

    /**
     * The strip's width follows the VBox width, so it always spans the card whatever padding the
     * style class adds.
     */
    private VBox createContent()
    {
        VBox result = new VBox();
        result.getStyleClass().add("organization-schema-terminal");

        banner = new Rectangle();
        banner.setHeight(5);
        banner.widthProperty().bind(result.widthProperty());

        hbxUser = createUserInfo();

        result.getChildren().addAll(banner, hbxUser);

        ShadowManager.pop(result);

        return result;
    }

    /**
     * Builds the row of avatar, text column and action buttons, and installs the tooltip and click
     * handling once the labels it refers to exist.
     */
    private HBox createUserInfo()
    {
        HBox result = new HBox();
        result.setPadding(new Insets(3));
        result.setSpacing(7);
        result.setAlignment(Pos.CENTER);
        VBox.setVgrow(result, Priority.ALWAYS);

        avtAvatar = new AvatarViewer();
        avtAvatar.setMode(EditingMode.VIEW);
        avtAvatar.setMinSize(50, 50);
        avtAvatar.setMaxSize(50, 50);

        MaterialIcon personIcon = new MaterialIcon(IconCode.PERSON);
        personIcon.setFill(Color.WHITE);
        personIcon.setIconSize(44);
        StackPane.setAlignment(personIcon, Pos.CENTER);

        // The clip is a circle of radius 25 centred at (25, 25), which exactly fills the 50×50 box
        // so the red background shows as a disc.
        vacantAvatar = new StackPane(personIcon);
        vacantAvatar.setMinSize(50, 50);
        vacantAvatar.setMaxSize(50, 50);
        vacantAvatar.setStyle("-fx-background-color:#FF0000BB;");
        vacantAvatar.setClip(new Circle(25, 25, 25));
        StackPane.setAlignment(vacantAvatar, Pos.CENTER);

        // Both avatars share one StackPane and overlap; updateItem decides which is visible.
        StackPane avatars = new StackPane(avtAvatar, vacantAvatar);
        avatars.setAlignment(Pos.CENTER);

        VBox information = new VBox();
        information.setFillWidth(true);
        information.setAlignment(Pos.CENTER_LEFT);
        information.setSpacing(3);

        lblTerminalName = new Label();
        lblTerminalName.getStyleClass().add("terminal-name-label");

        hbxNames = new HBox();
        hbxNames.setMaxWidth(1000);
        hbxNames.setSpacing(3);

        lblUserFirstName = new Label();
        lblUserFirstName.getStyleClass().add("user-name-label");

        lblUserLastName = new Label();
        lblUserLastName.getStyleClass().add("user-name-label");

        hbxNames.getChildren().addAll(lblUserFirstName, lblUserLastName);

        // Only one of the vacancy label and the name row takes layout space: the label is managed
        // only while visible, and the name row is managed only while the label is hidden.
        lblVacantName = new Label("ВАКАНСИЯ");
        lblVacantName.getStyleClass().add("user-vacant-label");
        lblVacantName.managedProperty().bind(lblVacantName.visibleProperty());
        hbxNames.managedProperty().bind(lblVacantName.visibleProperty().not());

        VBox controls = new VBox();
        controls.setAlignment(Pos.CENTER);

        IconNode iconDetails = new IconNode(GoogleMaterialDesignIcons.INFO_OUTLINE);
        iconDetails.setIconSize(22);

        btnDetails = new MFXButton();
        btnDetails.setPadding(new Insets(3));
        btnDetails.setGraphic(iconDetails);
        btnDetails.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnDetails.setTooltip(new Tooltip("Показать подробности"));
        // Raises the details event for whatever item is current at click time, not the one present
        // at construction.
        btnDetails.setOnAction(e -> fireEvent(new OrganizationSchemaDetailedItemChangedEvent(getItem())));
        iconDetails.fillProperty().bind(btnDetails.textFillProperty());

        IconNode iconSettings = new IconNode(GoogleMaterialDesignIcons.EDIT);
        iconSettings.setIconSize(22);

        btnSettings = new MFXButton();
        btnSettings.setPadding(new Insets(3));
        btnSettings.setGraphic(iconSettings);
        btnSettings.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnSettings.setTooltip(new Tooltip("Редактировать пост"));
        // The edit event carries both the owning schema item and the terminal so a handler can
        // locate the post within its parent.
        btnSettings.setOnAction(e -> fireEvent(new OrganizationSchemaTerminalEditedEvent(getParentSchemaItem(), getItem())));
        iconSettings.fillProperty().bind(btnSettings.textFillProperty());

        // Only the settings button is placed in the button column.
        controls.getChildren().addAll(btnSettings);

        information.getChildren().addAll(lblTerminalName, hbxNames, lblVacantName);

        HBox.setHgrow(information, Priority.ALWAYS);

        result.getChildren().addAll(avatars, information, controls);

        // Must run after the three labels are created, since the tooltip receives them as a list.
        installCustomTooltip();

        return result;
    }

    /**
     * Hovering anywhere on the card shows the tooltip; a primary click opens details only when the
     * owning item allows inspection.
     */
    private void installCustomTooltip()
    {
        tooltip = new OrganizationSchemaTerminalTooltip(this,
                Arrays.asList(lblTerminalName, lblUserFirstName, lblUserLastName));

        setOnMouseEntered(e -> tooltip.show(this));
        setOnMouseClicked(e ->
        {
            if(e.getButton() == MouseButton.PRIMARY && getParentSchemaItem().isAllowInspection())
                fireEvent(new OrganizationSchemaDetailedItemChangedEvent(getItem()));
        });
    }

    /**
     * The visibility bindings dereference the parent item and its parent schema at construction
     * time, so both must already be set.
     */
    private void initializeEvents()
    {
        listenerManager.addChangeListener(item, (observable, oldValue, newValue) ->
                updateItem(oldValue, newValue));

        // Visibility is recomputed when hover or the inspection flag changes, so the button
        // appears only while the pointer is over an inspectable card.
        btnDetails.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        isHover() && getParentSchemaItem().isAllowInspection(),
                hoverProperty(), getParentSchemaItem().allowInspectionProperty()));

        // The edit button needs hover, the schema in EDIT mode and editing allowed on the owning
        // item; each of the three is a dependency, so any one changing hides or shows it.
        btnSettings.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        isHover() &&
                        getParentSchemaItem().getParentSchema().getMode() == EditingMode.EDIT &&
                        getParentSchemaItem().isAllowEdit(),
                hoverProperty(), getParentSchemaItem().getParentSchema().modeProperty(), getParentSchemaItem().allowEditProperty()));
    }

    /**
     * Registers the item listener so that it does not hold this card strongly.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Binds the card to nv and detaches it from ov; because bind replaces any previous binding,
     * switching to a new non-null item needs no explicit unbind first.
     */
    private void updateItem(TerminalViewModel ov, TerminalViewModel nv)
    {
        // Detaching from the old list first prevents an old model's child changes from recolouring
        // this card.
        if(ov != null && ov.getChildren() != null) ov.getChildren().removeListener(weakChildrenChangeListener);

        // With no item, the listed bindings are released and the properties keep their last
        // values.
        if(nv == null)
        {
            hbxNames.visibleProperty().unbind();
            hbxNames.styleProperty().unbind();

            btnDetails.textFillProperty().unbind();
            btnSettings.textFillProperty().unbind();
            banner.fillProperty().unbind();
            lblTerminalName.textProperty().unbind();
            lblUserLastName.textProperty().unbind();
            lblUserFirstName.textProperty().unbind();

            lblVacantName.visibleProperty().unbind();

            return;
        }

        // The user avatar shows whenever a user is assigned; the vacant disc shows only in the
        // Vacant state and drops out of layout otherwise.
        avtAvatar.visibleProperty().bind(Bindings.createBooleanBinding(() -> nv.getUser() != null, nv.userProperty()));
        vacantAvatar.visibleProperty().bind(Bindings.createBooleanBinding(() -> nv.getState() == TerminalState.Vacant, nv.stateProperty()));
        vacantAvatar.managedProperty().bind(vacantAvatar.visibleProperty());

        // The avatar binding follows the item's user property, so a later change of user updates
        // the picture along with visibility and names.
        avtAvatar.avatarProperty().bind(Bindings.select(nv.userProperty(), "avatar"));
        // Attached through the weak wrapper so adding or removing child terminals recolours the
        // strip without the model holding the card.
        if(nv.getChildren() != null) nv.getChildren().addListener(weakChildrenChangeListener);

        // The avatar header shows the terminal's full name, not the short name used by the label.
        avtAvatar.headerProperty().bind(nv.nameProperty());

        // The name row is visible only with a user, and the vacancy label only in the Vacant
        // state.
        hbxNames.visibleProperty().bind(Bindings.createBooleanBinding(() -> nv.getUser() != null, nv.userProperty()));
        lblVacantName.visibleProperty().bind(Bindings.createBooleanBinding(() -> nv.getState() == TerminalState.Vacant, nv.stateProperty()));

        // A terminal without children takes the colour of the parent schema item, unless it has no parent
        if(parentSchemaItem.getValue().getParentSchemaItem() == null)
        {
            // With no grandparent the expression always picks nv's own colour, so only nv's
            // properties are dependencies; there is no grandparent colour property to observe.
            btnDetails.textFillProperty().bind(Bindings.createObjectBinding(() ->
                            nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null
                            ? nv.getColor()
                            : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                            nv.childrenProperty(), nv.colorProperty()));

            banner.fillProperty().bind(Bindings.createObjectBinding(() ->
                            nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null
                            ? nv.getColor()
                            : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                            nv.childrenProperty(), nv.colorProperty()));
        }
        else
        {
            // Here the grandparent's colour property is an extra dependency, so a leaf terminal
            // recolours when that ancestor's colour changes. Example: with no children under item
            // A, whose parent is item B, the strip takes B's colour; once a child is added, it
            // takes nv's own colour.
            btnDetails.textFillProperty().bind(Bindings.createObjectBinding(() ->
                            nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null
                            ? nv.getColor()
                            : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                            nv.childrenProperty(), nv.colorProperty(), parentSchemaItem.getValue().getParentSchemaItem().getItem().colorProperty()));

            banner.fillProperty().bind(Bindings.createObjectBinding(() ->
                            nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null
                            ? nv.getColor()
                            : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                            nv.childrenProperty(), nv.colorProperty(), parentSchemaItem.getValue().getParentSchemaItem().getItem().colorProperty()));
        }

        // The settings icon reuses the details colour, so the rule above is evaluated in one
        // place.
        btnSettings.textFillProperty().bind(btnDetails.textFillProperty());

        // A short name wins unless it is null or blank; a short name of " " falls back to the full
        // name.
        lblTerminalName.textProperty().bind(Bindings.createStringBinding(() ->
                nv.getShortName() != null && !nv.getShortName().isBlank() ? nv.getShortName() : nv.getName(),
                nv.nameProperty(), nv.shortNameProperty()));

        // Both name labels show an empty string when no user is assigned instead of failing on a
        // null user.
        lblUserFirstName.textProperty().bind(Bindings.createStringBinding(() ->
                nv.getUser() != null ? nv.getUser().getFirstName() : "",
                nv.userProperty()));

        lblUserLastName.textProperty().bind(Bindings.createStringBinding(() ->
                nv.getUser() != null ? nv.getUser().getLastName() : "",
                nv.userProperty()));
    }

    /**
     * Rebuilds the same two colour bindings as updateItem, so the children-count test is
     * re-evaluated when list entries change and not only when the list property is replaced.
     */
    private ListChangeListener<TerminalViewModel> buildChildrenChangeListener()
    {
        return c ->
        {
            // Reads the current item at event time; the listener is only attached to a non-null
            // item's list, so nv is the model that owns the changed list.
            TerminalViewModel nv = getItem();
            // Repeats the choice of dependency set from updateItem: the grandparent's colour is
            // observed only when a grandparent exists.
            if(parentSchemaItem.getValue().getParentSchemaItem() == null)
            {
                btnDetails.textFillProperty().bind(Bindings.createObjectBinding(() ->
                                nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null
                                        ? nv.getColor()
                                        : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                        nv.childrenProperty(), nv.colorProperty()));

                banner.fillProperty().bind(Bindings.createObjectBinding(() ->
                                nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null
                                        ? nv.getColor()
                                        : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                        nv.childrenProperty(), nv.colorProperty()));
            }
            else
            {
                btnDetails.textFillProperty().bind(Bindings.createObjectBinding(() ->
                                nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null
                                        ? nv.getColor()
                                        : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                        nv.childrenProperty(), nv.colorProperty(), parentSchemaItem.getValue().getParentSchemaItem().getItem().colorProperty()));

                banner.fillProperty().bind(Bindings.createObjectBinding(() ->
                                nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null
                                        ? nv.getColor()
                                        : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                        nv.childrenProperty(), nv.colorProperty(), parentSchemaItem.getValue().getParentSchemaItem().getItem().colorProperty()));
            }
        };
    }
    //endregion

    private OrganizationSchemaTerminalTooltip tooltip;

    /**
     * The strip's bounds within the card are mapped into the parent's space and then to screen
     * coordinates, and the strip's top-left corner is returned so the tooltip lines up with the
     * card's top edge.
     */
    public Point2D getTooltipPosition()
    {
        Bounds content = localToParent(banner.getBoundsInParent());
        return getParent().localToScreen(content.getMinX(), content.getMinY());
    }

    /**
     * Exposed so the tooltip and the schema can read the strip's geometry and fill.
     */
    public Rectangle getBanner() {return banner;}

    public MFXButton getButtonDetails() {return btnDetails;}

    public MFXButton getButtonSettings() {return btnSettings;}
}
