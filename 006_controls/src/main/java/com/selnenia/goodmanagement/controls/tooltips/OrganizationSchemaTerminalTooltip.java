/*
 * Shows a scaled card for an organization-schema terminal as a popup over that terminal, but only
 * when one of the watched labels is truncated. The constructor builds the card once through
 * createContent and buildInfo. updateItem then binds the card to the current terminal, and it runs
 * again each time the item property changes. The card's scale follows the parent schema's scale,
 * and show uses the bounds stored by updateItem to correct the position for that scale. Clicks
 * raise detail, selection or edit events on the terminal or its parent schema item, and a polling
 * timer closes the popup once the pointer leaves.
 */
package com.selnenia.goodmanagement.controls.tooltips;

import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaDetailedItemChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaSelectedItemChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTerminalEditedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.organizationstructure.organizationschema.OrganizationSchemaTerminal;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.utils.TextCalculations;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXPopup;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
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

public class OrganizationSchemaTerminalTooltip extends MFXPopup {

    /**
     * Labels whose truncation decides whether show opens the popup. These are a copy of the list
     * given to the constructor, so later changes to the caller's list are not seen here.
     */
    private final ListProperty<Labeled> targets = new SimpleListProperty<>();

    private final ObjectProperty<OrganizationSchemaTerminal> item = new SimpleObjectProperty<>();

    /**
     * Bound in the constructor to the parent schema's scale and applied to both axes of the card.
     */
    private final DoubleProperty scale = new SimpleDoubleProperty(1D);

    private final VBox graphic;

    private Rectangle banner;
    private StackPane vacant;
    private AvatarViewer avatar;
    private Label name;
    private Label firstName;
    private Label lastName;
    private Label vacantHeader;

    private MFXButton btnDetails;
    private MFXButton btnSettings;

    /**
     * Timer started by the latest show, kept so that a repeated show can cancel the previous
     * poller before starting its own.
     */
    private Timer closeTimer;

    /**
     * Bounds returned when updateItem registers the card with the schema; show reads their width
     * and height, so updateItem must have run before show.
     */
    private Bounds graphicBounds;


    public OrganizationSchemaTerminalTooltip(OrganizationSchemaTerminal item, List<Labeled> targets) {
        this.item.setValue(item);
        this.targets.setValue(FXCollections.observableArrayList(targets));
        // Requires the terminal to already have a parent schema item inside a schema at
        // construction time.
        this.scale.bind(item.getParentSchemaItem().getParentSchema().scaleProperty());
        graphic = createContent();
        setContent(graphic);
        setAutoHide(true);
        setAnimated(false);

        // A listener is not called for the value already set, so the direct call below binds the
        // first terminal.
        this.item.addListener((obs, ov, nv) -> updateItem(nv));
        updateItem(item);
    }

    private VBox createContent() {
        VBox result = new VBox();
        result.scaleXProperty().bind(scale);
        result.scaleYProperty().bind(scale);
        // The width may grow beyond 350, but the height is fixed at 75: the 5 px banner plus the
        // info row.
        result.setMinSize(350D, 75.0D);
        result.setMaxHeight(75D);
        result.getStyleClass().add("organization-schema-terminal");

        //Banner
        this.banner = new Rectangle();
        this.banner.setHeight(5D);
        this.banner.widthProperty().bind(result.widthProperty());

        //Info
        result.getChildren().addAll(banner, buildInfo());

        ShadowManager.pop(result);

        // Runs only when the info row lets the click bubble up. A primary click opens details if
        // inspection is allowed, and a click with any button hides the popup.
        result.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY) {
                if (getItem().getParentSchemaItem().isAllowInspection())
                    this.getItem().fireEvent(new OrganizationSchemaDetailedItemChangedEvent(getItem().getItem()));
            }
            this.hide();
        });

        return result;
    }

    private HBox buildInfo() {
        HBox result = new HBox();
        result.setPadding(new Insets(3.0D));
        result.setSpacing(7.0D);
        result.setAlignment(Pos.CENTER);
        VBox.setVgrow(result, Priority.ALWAYS);

        //Avatar
        this.avatar = new AvatarViewer();
        avatar.setMode(EditingMode.VIEW);
        avatar.setMinSize(50.0D, 50.0D);
        avatar.setMaxSize(50.0D, 50.0D);

        MaterialIcon personIcon = new MaterialIcon(IconCode.PERSON);
        personIcon.setFill(Color.WHITE);
        personIcon.setIconSize(44D);
        StackPane.setAlignment(personIcon, Pos.CENTER);

        vacant = new StackPane(personIcon);
        vacant.setMinSize(50.0D, 50.0D);
        vacant.setMaxSize(50.0D, 50.0D);
        vacant.setStyle("-fx-background-color:#FF0000BB;");
        vacant.setClip(new Circle(25.0D, 25.0D, 25.0D));
        // Managed follows visible, so a hidden vacancy badge takes no layout space and the avatar
        // alone fills the stack.
        vacant.managedProperty().bind(vacant.visibleProperty());
        StackPane.setAlignment(vacant, Pos.CENTER);

        StackPane avatars = new StackPane(avatar, vacant);
        avatars.setAlignment(Pos.CENTER);

        VBox information = new VBox();
        information.setFillWidth(true);
        information.setAlignment(Pos.CENTER_LEFT);
        information.setSpacing(3.0D);

        this.name = new Label();
        name.getStyleClass().add("terminal-name-label");
        HBox hbxNames = new HBox();
        hbxNames.setMaxWidth(1000D);
        hbxNames.setSpacing(3.0D);
        this.firstName = new Label();
        firstName.getStyleClass().add("user-name-label");
        this.lastName = new Label();
        lastName.getStyleClass().add("user-name-label");
        hbxNames.getChildren().addAll(firstName, lastName);

        this.vacantHeader = new Label("ВАКАНСИЯ");
        vacantHeader.getStyleClass().add("user-vacant-label");
        vacantHeader.managedProperty().bind(vacantHeader.visibleProperty());
        // The names row leaves the layout whenever the vacancy header is shown, so a vacant post
        // shows its name and the header only.
        hbxNames.managedProperty().bind(vacantHeader.visibleProperty().not());

        VBox controls = new VBox();
        controls.setAlignment(Pos.CENTER);

        //Details
        IconNode iconDetails = new IconNode(GoogleMaterialDesignIcons.INFO_OUTLINE);
        iconDetails.setIconSize(22D);

        btnDetails = new MFXButton();
        btnDetails.setPadding(new Insets(3D));
        btnDetails.setGraphic(iconDetails);
        btnDetails.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnDetails.setTooltip(new Tooltip("Показать подробности"));
        btnDetails.setOnAction(e -> {
            this.getItem().fireEvent(new OrganizationSchemaDetailedItemChangedEvent(getItem().getItem()));
            this.hide();
        });
        iconDetails.fillProperty().bind(btnDetails.textFillProperty());

        //Edit
        IconNode iconSettings = new IconNode(GoogleMaterialDesignIcons.EDIT);
        iconSettings.setIconSize(22D);

        btnSettings = new MFXButton();
        btnSettings.setPadding(new Insets(3D));
        btnSettings.setGraphic(iconSettings);
        btnSettings.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnSettings.setTooltip(new Tooltip("Редактировать пост"));
        btnSettings.setOnAction(e -> {
            this.getItem().fireEvent(new OrganizationSchemaTerminalEditedEvent(getItem().getParentSchemaItem(), getItem().getItem()));
            this.hide();
        });
        iconSettings.fillProperty().bind(btnSettings.textFillProperty());


        controls.getChildren().addAll(btnSettings);

        information.getChildren().addAll(name, hbxNames, vacantHeader);

        HBox.setHgrow(information, Priority.ALWAYS);

        result.getChildren().addAll(avatars, information, controls);

        // This handler runs before the card's handler because the event bubbles from this row up
        // to the card. With no terminal record, or when every child is Archived (or there are no
        // children), it returns without consuming, and the card handler then runs. Otherwise a
        // primary click stays here: a click count of 2 selects the record on the parent schema
        // item and hides the popup. A count of 1 opens details when inspection is allowed and
        // leaves the popup open.
        result.setOnMouseClicked(e -> {
            if (getItem().getItem() == null) return;
            if (!getItem().getItem().getChildren().stream().anyMatch(X -> X.getState() != TerminalState.Archived)) return;
            if (e.getButton() == MouseButton.PRIMARY) {
                // Consumed so the outer card handler does not hide the popup before the second
                // click of a double-click arrives; the first click still opens the details, as on
                // the card.
                e.consume();
                if (e.getClickCount() == 2) {
                    getItem().getParentSchemaItem().fireEvent(new OrganizationSchemaSelectedItemChangedEvent(getItem().getItem()));
                    this.hide();
                } else if (e.getClickCount() == 1 && getItem().getParentSchemaItem().isAllowInspection()) {
                    this.getItem().fireEvent(new OrganizationSchemaDetailedItemChangedEvent(getItem().getItem()));
                }
            }
        });

        return result;
    }

    private void updateItem(OrganizationSchemaTerminal item) {


        // Each call rebinds these properties to the new terminal; bind replaces any earlier
        // binding, so no separate unbind is needed for them.
        avatar.visibleProperty().bind(Bindings.createBooleanBinding(() -> item.getItem().getUser() != null
                , item.getItem().userProperty()));
        avatar.headerProperty().bind(item.getItem().nameProperty());

        name.textProperty().bind(item.getItem().nameProperty());
        // The vacancy badge shows while the terminal's state is Vacant, and the header below
        // mirrors the badge.
        vacant.visibleProperty().bind(Bindings.createObjectBinding(() -> this.item.get().getItem().getState() == TerminalState.Vacant, item.getItem().stateProperty()));
        vacantHeader.visibleProperty().bind(vacant.visibleProperty());
        // The banner and button colours mirror the terminal's own card; the icons follow through
        // the fill bindings set in buildInfo.
        banner.fillProperty().bind(item.getBanner().fillProperty());

        btnDetails.textFillProperty().bind(item.getButtonDetails().textFillProperty());
        btnSettings.textFillProperty().bind(item.getButtonSettings().textFillProperty());

        // Both buttons show only while the pointer is over the popup. The edit button also needs
        // the schema in EDIT mode and editing allowed on the schema item; the listed dependencies
        // make the bindings recompute when any of these change.
        btnDetails.visibleProperty().bind(Bindings.createBooleanBinding(() -> isHover() && getItem().getParentSchemaItem().isAllowInspection(), this.hoverProperty(), item.getParentSchemaItem().allowInspectionProperty()));
        btnSettings.visibleProperty().bind(Bindings.createBooleanBinding(() -> isHover()
                        && getItem().getParentSchemaItem().getParentSchema().getMode() == EditingMode.EDIT
                        && getItem().getParentSchemaItem().isAllowEdit()
                , this.hoverProperty(), item.getParentSchemaItem().getParentSchema().modeProperty(), item.getParentSchemaItem().allowEditProperty()));

        // The user is read once, at this call: name and avatar follow the user present now.
        // Unbinding leaves the labels and avatar holding their last values.
        if (item.getItem().getUser() != null) {
            avatar.avatarProperty().bind(item.getItem().getUser().avatarProperty());
            firstName.textProperty().bind(item.getItem().getUser().firstNameProperty());
            lastName.textProperty().bind(item.getItem().getUser().lastNameProperty());
        } else {
            avatar.avatarProperty().unbind();
            firstName.textProperty().unbind();
            lastName.textProperty().unbind();
        }

        // Registers the card with the schema, keeps the returned bounds for show, then sets the
        // content again.
        this.graphicBounds = this.getItem().getParentSchemaItem().getParentSchema().initializeTooltip(graphic);
        setContent(graphic);
    }


    /**
     * Returns true as soon as one target reports truncated text; with no targets it returns false
     * and show never opens.
     */
    protected boolean isTruncated() {
        for (Labeled target : targets) {
            if (TextCalculations.isTruncated(target)) return true;
        }
        return false;
    }

    @Override
    public void show(Node node) {
        // Does nothing unless a target is truncated and the schema has not disabled tooltips.
        if (this.isTruncated() && !this.getItem().getParentSchemaItem().getParentSchema().isTooltipDisabled()) {
            double scale = this.getItem().getParentSchemaItem().getParentSchema().scaleProperty().get();
            Point2D bounds = this.getItem().getTooltipPosition();
            // The card scales about its centre, so its top-left corner moves inward by size times
            // (1 - scale) / 2. For example, width 350 at scale 0.8 gives -35 + 1 = -34, and height
            // 75 gives -7.5 + 1 = -6.5. At scale 1 both offsets are 1.
            double offsetX = -(graphicBounds.getWidth() * (1D - scale) / 2D) + 1D;
            double offsetY = -(graphicBounds.getHeight() * (1D - scale) / 2D) + 1D;
            super.show(node, bounds.getX() + offsetX, bounds.getY() + offsetY);
            // Stops the poller of an earlier show so that only one timer watches this popup.
            if (closeTimer != null) {
                closeTimer.cancel();
                closeTimer.purge();
                closeTimer = null;
            }
            Timer timer = new Timer();
            closeTimer = timer;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (!getContent().isHover()) {
                        Platform.runLater(() -> {
                            OrganizationSchemaTerminalTooltip.this.hide();
                        });
                        // Cancelling this show's Timer stops the task and ends its thread.
                        timer.cancel();
                    }
                }
            };
            // The first check runs after 100 ms and then every 50 ms. Once the pointer is not over
            // the content, the hide goes to the FX thread and this timer stops.
            closeTimer.schedule(task, 100L, 50L);
        }
    }


    public OrganizationSchemaTerminal getItem() {
        return item.get();
    }
}
