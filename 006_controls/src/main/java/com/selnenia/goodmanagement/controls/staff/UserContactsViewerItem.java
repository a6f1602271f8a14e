/*
 * Shows one contact as a row: a type icon, the contact value, and a delete button that is visible
 * only in edit mode. Setting the item property chooses the icon from the contact type and the
 * label text from the contact value. The delete button passes this row to the owning
 * UserContactsViewer, which removes both the contact and the row.
 */
package com.selnenia.goodmanagement.controls.staff;

import com.selnenia.goodmanagement.classes.models.staff.ContactViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * Элемент отображения контакта пользователя.
 */
public class UserContactsViewerItem extends StackPane {
    //region РЕЖИМ

    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

    /**
     * UserContactsViewer binds this to its own mode, and calling setMode on a bound property
     * throws.
     */
    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public void setMode(EditingMode mode) {
        modeProperty().setValue(mode);
    }

    //endregion

    //region ЭЛЕМЕНТ

    /**
     * Обрабатываемый контакт пользователя.
     */
    private final Property<ContactViewModel> item = new SimpleObjectProperty<>(null);

    public Property<ContactViewModel> itemProperty() {
        return item;
    }

    public ContactViewModel getItem() {
        return item.getValue();
    }

    public void setItem(ContactViewModel value) {
        itemProperty().setValue(value);
    }

    //endregion

    //region РОДИТЕЛЬСКИЙ СПИСОК

    /**
     * Родительский список контактов пользователя.
     */
    private final Property<UserContactsViewer> parentList = new SimpleObjectProperty<>(null);

    /**
     * Set once in the constructor and used only by the delete button's action.
     */
    public Property<UserContactsViewer> parentListProperty() {
        return parentList;
    }

    public UserContactsViewer getParentList() {
        return parentList.getValue();
    }

    //endregion

    private IconNode typeIcon;
    private Label lblContact;
    private MFXButton btnDelete;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public UserContactsViewerItem(UserContactsViewer parent) {
        // A null parent makes the delete action fail with a NullPointerException when clicked.
        parentList.setValue(parent);

        createControls();
        // Controls are created before the item listener is added, because updateItem writes into
        // typeIcon and lblContact.
        initializeEvents();
    }

    //region СОЗДАНИЕ ЭЛЕМЕНТОВ

    private void createControls() {
        HBox hbxContent = new HBox();
        hbxContent.setSpacing(5.0);
        hbxContent.setAlignment(Pos.CENTER_LEFT);

        // Иконка почты по умолчанию
        typeIcon = new IconNode(GoogleMaterialDesignIcons.EMAIL);
        // The email icon is shown until updateItem sets the icon for the contact's type.
        typeIcon.setIconSize(22.0);
        typeIcon.setFill(Theme.TEXT_HIGH());

        StackPane iconPane = new StackPane();
        iconPane.setMinWidth(30.0);
        iconPane.setMaxWidth(30.0);
        iconPane.setAlignment(Pos.CENTER);

        iconPane.getChildren().add(typeIcon);

        // ЭЛЕМЕНТ
        lblContact = new Label();
        lblContact.setMaxWidth(Double.MAX_VALUE);
        lblContact.getStyleClass().add("terminal-label");
        HBox.setHgrow(lblContact, Priority.ALWAYS);

        // Иконка удаления
        IconNode deleteIcon = new IconNode(GoogleMaterialDesignIcons.DELETE);
        deleteIcon.setIconSize(18.0);
        deleteIcon.setFill(Color.RED);

        btnDelete = new MFXButton();
        btnDelete.setGraphic(deleteIcon);
        btnDelete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Removal goes through the parent, so the contacts list and the displayed rows change
        // together.
        btnDelete.setOnAction(e -> parentList.getValue().deleteItem(this));
        // The binding recomputes on every mode change. Only visibility is bound and managed is
        // not, so the hidden button still keeps its space in the row.
        btnDelete.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));

        hbxContent.getChildren().addAll(iconPane, lblContact, btnDelete);

        getChildren().add(hbxContent);
    }

    //endregion

    //region СОБЫТИЯ

    /**
     * Инициализация событий для элемента.
     */
    private void initializeEvents() {
        // Обработчик события, изменяющего свойство элемента
        listenerManager.addChangeListener(item, (observable, oldValue, newValue) -> updateItem(newValue));
    }

    /**
     * Обновляет элемент.
     */
    private void updateItem(ContactViewModel nv) {
        // A null item leaves the previous icon and text unchanged.
        if (nv == null) {
            return;
        }

        // Email sets the default icon again. A type that matches no case keeps the current icon,
        // for example the email icon on a new row.
        switch (nv.getType()) {
            case Whatsapp -> typeIcon.setIconCode(FontAwesome.WHATSAPP);
            case Telegram -> typeIcon.setIconCode(FontAwesome.TELEGRAM);
            case Facebook -> typeIcon.setIconCode(FontAwesome.FACEBOOK_SQUARE);
            case Skype -> typeIcon.setIconCode(FontAwesome.SKYPE);
            case Vk -> typeIcon.setIconCode(FontAwesome.VK);
            case Email -> typeIcon.setIconCode(GoogleMaterialDesignIcons.EMAIL);
            default -> {
            }
        }

        // The label shows the raw contact value with no formatting.
        lblContact.setText(nv.getValue());
    }

    //endregion
}
