/*
 * Shows announcements as a scrollable list of items with a detail pane laid over the list for the
 * selected one. Replacing the announcements property rebuilds the list; clicking an item sets
 * selectedItem, whose listener fills the detail pane, shows it and fires a read event. The detail
 * pane lets the announcement's creator switch its title and body into edit mode and save them,
 * which writes the text back to the view model and fires a change event. Callers subscribe to both
 * events through the setOn methods.
 */
package com.selnenia.goodmanagement.controls;

import com.dlsc.gemsfx.ExpandingTextArea;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.events.AnnouncementListAnnouncementChanged;
import com.selnenia.goodmanagement.controls.events.AnnouncementListReadEvent;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class AnnouncementList extends StackPane {

    /**
     * Only replacing the list rebuilds the items; adding to the same list object fires no change,
     * which is why addAnnouncement builds its item by hand.
     */
    private final Property<List<AnnouncementViewModel>> announcements = new SimpleObjectProperty<>();
    public Property<List<AnnouncementViewModel>> announcementsProperty() { return announcements; }
    public List<AnnouncementViewModel> getAnnouncements() { return announcements.getValue(); }
    public void setAnnouncements(List<AnnouncementViewModel> value) { announcements.setValue(value); }

    /**
     * A non-null value shows the detail pane for that announcement; null returns to the list.
     */
    private final Property<AnnouncementViewModel> selectedItem = new SimpleObjectProperty<>(null);
    public Property<AnnouncementViewModel> selectedItemProperty() { return selectedItem; }
    public AnnouncementViewModel getSelectedItem() { return selectedItem.getValue(); }
    public void setSelectedItem(AnnouncementViewModel value) { selectedItem.setValue(value); }

    private VBox content;

    private VBox display;
    private MFXButton editButton;
    private IconNode editIcon;
    private ExpandingTextArea title;
    private ExpandingTextArea text;


    /**
     * Requires announcements to hold a mutable list, since the value is added to it directly; a
     * null argument is ignored.
     */
    public void addAnnouncement(AnnouncementViewModel value) {
        if (value == null) return;

        announcements.getValue().add(value);
        AnnouncementListItem item = new AnnouncementListItem(this, value);
        item.setOnMouseClicked(
                event -> selectedItem.setValue(value)
        );
        // Inserting at index 0 puts the new announcement at the top, while updateAnnouncements
        // keeps list order.
        content.getChildren().add(0, item);
    }

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public AnnouncementList() {
        initialize();

        buildUserInterface();

        initializeEvents();
    }

    private void initialize() {
        getStylesheets().add(getClass().getResource("css/AnnouncementList.css").toExternalForm());
    }

    private void buildUserInterface() {
        MFXScrollPane scrollPane = new MFXScrollPane();
        scrollPane.getStyleClass().add("content-pane");
        content = new VBox();
        content.getStyleClass().add("content-pane");
        scrollPane.setContent(content);
        scrollPane.setFitToWidth(true);
        display = buildDisplay();
        // The detail pane is added after the scroll pane, so in the StackPane it is drawn on top
        // and covers the list while visible.
        getChildren().addAll(scrollPane, display);
    }

    private VBox buildDisplay() {
        VBox result = new VBox();
        result.setVisible(false);
        result.getStyleClass().setAll("display-pane");
        HBox header = new HBox();
        header.setPadding(new Insets(0.));
        header.setAlignment(Pos.TOP_LEFT);
        MFXButton back = new MFXButton();
        IconNode backIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_FORWARD);
        backIcon.setFill(Theme.PRIMARY_DEFAULT());
        backIcon.setIconSize(22.);
        back.setGraphic(backIcon);
        back.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        back.setTooltip(new Tooltip("Вернуться к списку объявлений"));
        // Clearing the selection hides the detail pane through the selectedItem listener.
        back.setOnAction(
                event -> selectedItem.setValue(null)
        );
        title = new ExpandingTextArea();
        title.setWrapText(true);
        title.setEditable(false);
        title.getStyleClass().add("title-label");
        title.setWrapText(true);
        HBox.setMargin(title, new Insets(3., 5., 0., 0.));
        HBox.setHgrow(title, Priority.ALWAYS);
        // The growing empty pane pushes the edit button to the right edge of the header.
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        editButton = new MFXButton();
        editIcon = new IconNode(GoogleMaterialDesignIcons.EDIT);
        editIcon.setFill(Theme.PRIMARY_DEFAULT());
        editIcon.setIconSize(22.);
        editButton.setGraphic(editIcon);
        editButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        editButton.setTooltip(new Tooltip("Редактировать объявление"));
        editButton.setOnAction(
                event -> startEdit()
        );
        header.getChildren().addAll(
                back, title,
                freeSpace, editButton
        );
        text = new ExpandingTextArea();
        text.setWrapText(true);
        text.setEditable(false);
        result.getChildren().addAll(
                header,
                text
        );

        return result;
    }

    private void initializeEvents() {
        listenerManager.addChangeListener(
                announcements,
                (obs, ov, nv) -> updateAnnouncements(nv)
        );
        listenerManager.addChangeListener(
                selectedItem,
                (obs, ov, nv) -> {
                    // The listener runs only when the value changes, so clicking the already
                    // selected item neither reloads it nor fires another read event.
                    if (nv != null) {
                        loadAnnouncement(nv);
                    }
                    display.setVisible(nv != null);
                    // Toggling managed along with visible keeps the hidden pane out of layout.
                    display.setManaged(nv != null);
                }
        );
    }

    private void updateAnnouncements(List<AnnouncementViewModel> announcements) {
        content.getChildren().clear();
        // The old items are cleared first, so a null or empty list leaves the list view empty.
        if (announcements == null || announcements.size() == 0) return;
        for (AnnouncementViewModel announcement: announcements) {
            AnnouncementListItem item = new AnnouncementListItem(this, announcement);
            item.setOnMouseClicked(
                    event -> selectedItem.setValue(announcement)
            );
            content.getChildren().add(item);
        }
    }

    private void loadAnnouncement(AnnouncementViewModel announcement) {
        // Editing is switched off on each load, so a newly opened announcement always starts
        // read-only.
        title.setEditable(false);
        text.setEditable(false);
        title.setText(announcement.getTitle());
        text.setText(announcement.getBody());
        // The edit button appears only for the announcement's creator: with a creator id of 7 and
        // a selected role id of 7 it is shown; with no creator it is hidden.
        editButton.setVisible(
                announcement.getCreator() != null &&
                announcement.getCreator().getId() ==
                ApplicationProperties.getApplicationUser().getSelectedRole().getId()
        );
        editButton.setManaged(
                announcement.getCreator() != null &&
                announcement.getCreator().getId() ==
                ApplicationProperties.getApplicationUser().getSelectedRole().getId()
        );
        // Fired on each selection of an announcement, so handlers see every time one is opened.
        fireEvent(new AnnouncementListReadEvent(announcement));
    }

    /**
     * Makes both fields editable and turns the edit button into a save button by swapping its
     * icon, tooltip and action.
     */
    private void startEdit() {
        title.setEditable(true);
        text.setEditable(true);
        editIcon.setIconCode(GoogleMaterialDesignIcons.CHECK);
        editButton.setTooltip(new Tooltip("Сохранить изменения"));
        editButton.setOnAction(
                event -> saveEdit()
        );
    }

    /**
     * Restores read-only mode and the edit button before writing anything back.
     */
    private void saveEdit() {
        title.setEditable(false);
        text.setEditable(false);
        editIcon.setIconCode(GoogleMaterialDesignIcons.EDIT);
        editButton.setTooltip(new Tooltip("Редактировать объявление"));
        editButton.setOnAction(
                event -> startEdit()
        );

        AnnouncementViewModel announcement = selectedItem.getValue();
        if (announcement != null) {
            // The model is updated and the change event fired only when the title or body differs
            // from the stored text; saving unchanged text fires nothing.
            if (!announcement.getTitle().equals(title.getText()) ||
                !announcement.getBody().equals(text.getText())) {
                announcement.setTitle(title.getText());
                announcement.setBody(text.getText());
                fireEvent(new AnnouncementListAnnouncementChanged(announcement));
            }
        }
    }

    /**
     * addEventHandler adds a handler rather than replacing one, so each call subscribes one more
     * handler.
     */
    public final void setOnAnnouncementRead(EventHandler<? super AnnouncementListReadEvent> value) {
        addEventHandler(AnnouncementListReadEvent.ANNOUNCEMENT_LIST_READ_EVENT_TYPE, value);
    }

    public final void setOnItemChanged(EventHandler<? super AnnouncementListAnnouncementChanged> value) {
        addEventHandler(AnnouncementListAnnouncementChanged.ANNOUNCEMENT_LIST_ANNOUNCEMENT_CHANGED_EVENT_TYPE, value);
    }
}
