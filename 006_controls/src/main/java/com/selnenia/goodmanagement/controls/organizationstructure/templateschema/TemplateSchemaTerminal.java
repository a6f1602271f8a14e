/*
 * Draws one terminal of a template schema as a fixed-size card: a thin colored banner above the
 * terminal name, with edit and delete buttons in a column on the right. The constructor takes the
 * containing TemplateSchemaItem and the TerminalViewModel, and the schema reached through that
 * item supplies the editing mode, the selected terminal and the save flag that both buttons use.
 * updateItem rebinds the banner color, the button colors and the name label whenever the item
 * property changes. A weak list listener on the terminal's children recomputes the colors when
 * that list's contents change.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.templateschema;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.dialogs.ManageTemplateTerminalDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;

import io.github.palexdev.materialfx.controls.MFXButton;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * La classe TemplateSchemaTerminal rappresenta un terminale nello schema di un template.
 */
public class TemplateSchemaTerminal extends StackPane {

    /**
     * La proprietà item.
     */
    private final Property<TerminalViewModel> item = new SimpleObjectProperty<>(null);
    /**
     * Callers can replace the linked terminal here; the listener added in initializeEvents sends
     * each change through updateItem.
     */
    public Property<TerminalViewModel> itemProperty() { return item; }
    public TerminalViewModel getItem() { return item.getValue(); }
    public void setItem(TerminalViewModel value) { this.item.setValue(value); }

    /**
     * La proprietà parentSchemaItem.
     */
    private final Property<TemplateSchemaItem> parentSchemaItem = new SimpleObjectProperty(null);
    /**
     * The containing schema item; the button actions and the color rule reach the schema, the
     * parent item and the template through it.
     */
    public Property<TemplateSchemaItem> parentSchemaItemProperty() { return parentSchemaItem; }
    public TemplateSchemaItem getParentSchemaItem() { return parentSchemaItem.getValue(); }
    public void setParentSchemaItem(TemplateSchemaItem value) { this.parentSchemaItem.setValue(value); }

    /**
     * Riferimento alla definizione grafica.
     */
    private Rectangle banner;

    /**
     * Riferimento alla definizione grafica.
     */
    private VBox vbxContent;

    /**
     * Riferimento alla definizione grafica.
     */
    private HBox hbxUser;

    /**
     * Riferimento alla definizione grafica.
     */
    private Label lblTerminalName;

    /**
     * Riferimento alla definizione grafica.
     */
    private MFXButton btnSettings;

    /**
     * Riferimento alla definizione grafica.
     */
    private MFXButton btnDelete;

    /**
     * Riferimento al listener del cambiamento dei figli sul terminale.
     */
    private final ListChangeListener<TerminalViewModel> childrenChangeListener = buildChildrenChangeListener();

    /**
     * Riferimento al listener debole del cambiamento dei figli sul terminale.
     */
    private final WeakListChangeListener<TerminalViewModel> weakChildrenChangeListener
            = new WeakListChangeListener<>(childrenChangeListener);

    /**
     * Riferimento alla classe che gestisce i listener deboli.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Crea un nuovo terminale dello schema del template.
     * @param parent L'elemento dello schema del template superiore.
     * @param item Il terminale collegato.
     */
    public TemplateSchemaTerminal(TemplateSchemaItem parent, TerminalViewModel item) {

        // Both properties are set before the UI and events are built, because initializeEvents
        // reads the parent schema through this item and its item listener only reacts to later
        // changes.
        this.parentSchemaItem.setValue(parent);
        this.item.setValue(item);

        // Nodes are created first, so the visibility bindings and updateItem have buttons, a
        // banner and a label to bind.
        createUserInterface();

        initializeEvents();

        // Aggiorna il terminale collegato
        updateItem(null, this.item.getValue());

    }

    /**
     * Crea l'interfaccia utente.
     */
    private void createUserInterface() {

        // Set default size
        setMinSize(350.0, 75.0);
        // Equal min and max sizes pin the card to exactly 350 by 75, whatever space its container
        // offers.
        setMaxSize(350.0, 75.0);

        vbxContent = createContent();

        // Aggiungi la VBox del contenuto al container
        getChildren().add(vbxContent);

    }

    /**
     * Crea il contenuto.
     * @return La VBox del contenuto.
     */
    private VBox createContent() {

        // Creiamo il contenitore principale dell'elemento
        VBox result = new VBox();
        // The style class links the card's appearance to the stylesheet.
        result.getStyleClass().add("organization-schema-terminal");

        banner = new Rectangle();
        banner.setHeight(5.0);
        // Keeps the 5-pixel banner as wide as the card content as the content resizes.
        banner.widthProperty().bind(result.widthProperty());

        hbxUser = createUserInfo();

        // The banner is added first, so it sits above the info row.
        result.getChildren().addAll(banner, hbxUser);

        // Gives the card a JFoenix depth shadow.
        JFXDepthManager.pop(result);

        return result;

    }

    /**
     * Crea il riquadro di informazioni sul terminale.
     * @return Il riquadro di informazioni sul terminale.
     */
    private HBox createUserInfo() {

        HBox result = new HBox();
        result.setPadding(new Insets(3.0));
        result.setSpacing(7.0);
        result.setAlignment(Pos.CENTER);
        // Lets the info row fill the height left below the banner.
        VBox.setVgrow(result, Priority.ALWAYS);

        VBox information = new VBox();
        information.setAlignment(Pos.CENTER_LEFT);
        information.setSpacing(3.0);

        lblTerminalName = new Label();
        lblTerminalName.getStyleClass().add("terminal-name-label");

        VBox controls = new VBox();
        controls.setAlignment(Pos.CENTER);

        IconNode iconDelete = new IconNode(GoogleMaterialDesignIcons.DELETE);
        iconDelete.setIconSize(22.0);

        btnDelete = new MFXButton();
        btnDelete.setPadding(new Insets(3.0));
        btnDelete.setGraphic(iconDelete);
        btnDelete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnDelete.setTooltip(new Tooltip("Удалить пост"));

        // Delete asks for confirmation first; nothing is removed unless the dialog's action runs.
        btnDelete.setOnAction(e -> {

            // The dialog is created on the schema that holds the containing item.
            ConfirmationDialog dialog = new ConfirmationDialog(getParentSchemaItem().getParentSchema());
            dialog.setHeader("Удалить пост");
            dialog.setDescription("Вы уверены, что хотите удалить этот пост?");
            dialog.setConfirmationText("УДАЛИТЬ");

            dialog.setAction(ev -> {

                // Removes the whole containing schema item, and this card with it, from its own
                // parent item, so it expects the containing item to have a parent item.
                getParentSchemaItem().getParentSchemaItem().removeChild(getParentSchemaItem());

                // Marks the schema as needing a save after the removal.
                getParentSchemaItem().getParentSchema().saveRequiredProperty().set(true);

            });

            dialog.show();

        });

        // The icon follows the button's text fill, which updateItem binds to the terminal color
        // rule.
        iconDelete.fillProperty().bind(btnDelete.textFillProperty());

        IconNode iconSettings = new IconNode(GoogleMaterialDesignIcons.EDIT);
        iconSettings.setIconSize(22.0);

        btnSettings = new MFXButton();
        btnSettings.setPadding(new Insets(3.0));
        btnSettings.setGraphic(iconSettings);
        btnSettings.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnSettings.setTooltip(new Tooltip("Редактировать пост"));

        // The edit dialog gets the view, this terminal, the parent item's terminal (null when the
        // containing item has no parent), the template schema flattened into an observable list,
        // and the schema's levels.
        btnSettings.setOnAction(e -> {

            // Create the edit terminal dialog
            ManageTemplateTerminalDialog dialog = new ManageTemplateTerminalDialog(
                                                                    getParentSchemaItem()
                                                                    .getParentSchema()
                                                                    .getParentSchema()
                                                                    .getParentView(),
                                                                    getItem(),
                                                                    getParentSchemaItem().getParentSchemaItem() != null ? getParentSchemaItem().getParentSchemaItem().getItem() : null,
                                                                    FXCollections.observableArrayList(
                                                                                        getParentSchemaItem()
                                                                                        .getParentSchema()
                                                                                        .getTemplate()
                                                                                        .getSchema()
                                                                                        .convertToList()),
                                                                    getParentSchemaItem()
                                                                    .getParentSchema()
                                                                    .getParentSchema()
                                                                    .getLevels());

            // Impostare il comportamento quando viene eseguita l'azione
            dialog.setAction(ev -> {

                // Carica i dati del modello nel terminale
                dialog.commit();

                // commit runs first, so these steps see the new values: the schema is flagged for
                // saving, asked to update this item, and the item is refreshed to show the edited
                // data.
                getParentSchemaItem().getParentSchema().saveRequiredProperty().set(true);

                getParentSchemaItem().getParentSchema().update(getParentSchemaItem());

                getParentSchemaItem().refresh();

            });

            // Show the edit terminal dialog
            dialog.show();

        });

        iconSettings.fillProperty().bind(btnSettings.textFillProperty());

        // Edit sits above delete in the right-hand column.
        controls.getChildren().addAll(btnSettings, btnDelete);

        information.getChildren().addAll(lblTerminalName);

        // The information column takes the free width, which pushes the buttons to the right edge.
        HBox.setHgrow(information, Priority.ALWAYS);

        result.getChildren().addAll(information, controls);

        return result;

    }

    /**
     * Inizializza gli eventi.
     */
    private void initializeEvents() {

        // Gestione del cambiamento del terminale collegato
        listenerManager.addChangeListener(item, (obs, ov, nv) -> updateItem(ov, nv));

        // Edit is shown only while the pointer is over the card and the schema is in EDIT mode;
        // the binding re-evaluates on hover and mode changes.
        btnSettings.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                isHover() && getParentSchemaItem().getParentSchema().getMode() == EditingMode.EDIT,
                hoverProperty(),
                getParentSchemaItem().getParentSchema().modeProperty()));

        // Delete adds one more condition: it is hidden when this terminal is the schema's selected
        // terminal, compared by reference, so the card of the selected terminal offers no delete
        // button.
        btnDelete.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                isHover() && getParentSchemaItem().getParentSchema().getSelectedTerminal() != getItem() && getParentSchemaItem().getParentSchema().getMode() == EditingMode.EDIT,
                hoverProperty(),
                getParentSchemaItem().getParentSchema().modeProperty(),
                getParentSchemaItem().getParentSchema().selectedTerminalProperty()));

    }

    /**
     * Aggiorna il collegamento del terminale.
     * @param ov Vecchio collegamento del terminale.
     * @param nv Nuovo collegamento del terminale.
     */
    private void updateItem(TerminalViewModel ov, TerminalViewModel nv) {

        // Se il vecchio terminale ha l'elenco dei figli
        if (ov != null && ov.getChildren() != null) {

            // Si scollega dal vecchio elemento
            ov.getChildren().removeListener(weakChildrenChangeListener);

        }

        // Se il nuovo terminale è nullo
        if (nv == null) {

            // Unbinding o reset delle proprietà
            btnSettings.textFillProperty().unbind();
            // Releases the banner and label bindings so these nodes stop following the old
            // terminal.
            banner.fillProperty().unbind();
            lblTerminalName.textProperty().unbind();

            // Ritorna
            return;

        }

        // Se il nuovo terminale ha l'elenco dei figli
        if (nv.getChildren() != null) {

            // Si collega al nuovo terminale
            nv.getChildren().addListener(weakChildrenChangeListener);

        }

        // Color rule: a terminal with at least one child, or one whose containing item has no
        // parent, shows its own color; otherwise it shows the parent item's terminal color. For
        // example, a terminal with 2 children shows its own color, while a childless one under a
        // parent item shows the parent's color.
        btnSettings.textFillProperty().bind(Bindings.createObjectBinding(() ->
                nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null ? nv.getColor() : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                nv.childrenProperty(),
                nv.colorProperty()));

        // Delete reuses the settings button color instead of computing the rule again.
        btnDelete.textFillProperty().bind(btnSettings.textFillProperty());

        // The banner uses the same color rule as the buttons, with the same dependencies on the
        // children and color properties.
        banner.fillProperty().bind(Bindings.createObjectBinding(() ->
                nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null ? nv.getColor() : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                nv.childrenProperty(),
                nv.colorProperty()));

        // The label shows the terminal name and follows later renames.
        lblTerminalName.textProperty().bind(nv.nameProperty());

    }

    /**
     * Costruisce il listener del cambiamento dell'elenco dei figli del terminale.
     * @return Il listener del cambiamento dell'elenco dei figli.
     */
    private ListChangeListener<TerminalViewModel> buildChildrenChangeListener() {

        // Reacts to entries added to or removed from the current children list, which the bindings
        // do not list as a dependency. The list holds only the weak wrapper, while a field keeps
        // this listener alive for as long as the card lives. Calling bind again replaces the
        // earlier binding, so no unbind step is needed.
        return c -> {

                // Get new terminal
                TerminalViewModel nv = getItem();

                // Reads the item at the moment of the change and applies the same color rule as
                // updateItem.
                btnSettings.textFillProperty().bind(Bindings.createObjectBinding(() ->
                        nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null ? nv.getColor() : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                        nv.childrenProperty(),
                        nv.colorProperty()));

                // Rebinds the banner with the same rule, so it stays matched to the buttons.
                banner.fillProperty().bind(Bindings.createObjectBinding(() ->
                        nv.getChildren() != null && nv.getChildren().size() > 0 || parentSchemaItem.getValue().getParentSchemaItem() == null ? nv.getColor() : parentSchemaItem.getValue().getParentSchemaItem().getItem().getColor(),
                        nv.childrenProperty(),
                        nv.colorProperty()));

        };

    }

}
