/*
 * Renders one announcement as a list row: author and date on top, a "new" badge while unread, and
 * the title below. The constructor sets the announcement last, and a change listener on that
 * property fills the labels and binds the title and badge to the view model's properties.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AnnouncementListItem extends VBox {

    private final Property<AnnouncementViewModel> announcement = new SimpleObjectProperty<>(null);
    public Property<AnnouncementViewModel> announcementProperty() { return announcement; }
    public AnnouncementViewModel getAnnouncement() { return announcement.getValue(); }
    public void setAnnouncement(AnnouncementViewModel value) { announcement.setValue(value); }

    /**
     * The owning list is stored on construction.
     */
    private final Property<AnnouncementList> parentList = new SimpleObjectProperty<>(null);
    public Property<AnnouncementList> parentListProperty() { return parentList; }

    private Label author;
    private Label date;
    private Label title;
    private Label isRead;


    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Listeners are registered before the announcement is set, so the initial value triggers the
     * listener and fills the labels; a null value causes no change and leaves them empty.
     */
    AnnouncementListItem(AnnouncementList parent, AnnouncementViewModel value) {
        initialize();
        parentList.setValue(parent);
        buildUserInterface();
        initializeEvents();
        announcement.setValue(value);
    }

    private void initialize() {
        getStylesheets().add(getClass().getResource("css/AnnouncementList.css").toExternalForm());
        getStyleClass().add("item-pane");
        setPadding(new Insets(5.));
    }

    private void buildUserInterface() {
        author = new Label();
        author.getStyleClass().add("author-date-label");
        author.setPrefWidth(150.);
        author.setWrapText(true);
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        date = new Label();
        date.getStyleClass().add("author-date-label");
        // The badge label reads "NEW!" and is shown only while the announcement is unread.
        isRead = new Label("НОВОЕ!");
        isRead.getStyleClass().setAll("read-label");
        VBox dateBox = new VBox(
                date,
                isRead
        );
        dateBox.setAlignment(Pos.TOP_CENTER);
        HBox info = new HBox(
                author,
                freeSpace,
                dateBox
        );
        title = new Label();
        title.getStyleClass().add("title-label");
        title.setWrapText(true);
        // Binding the preferred width to the item's width makes the wrapped title use the full
        // row.
        title.prefWidthProperty().bind(widthProperty());
        VBox.setVgrow(title, Priority.ALWAYS);
        getChildren().addAll(info, title);
    }

    private void initializeEvents() {
        listenerManager.addChangeListener(
                announcement,
                (obs, ov, nv) -> {
                    AnnouncementViewModel newValue = nv;
                    // Falls back to a fixed "unknown" author text when the announcement has no
                    // creator.
                    author.setText(
                            newValue.getCreator() != null ?
                            newValue.getCreator().getName() :
                            "Неизвестный"
                    );
                    // Dates are shown as two-digit day, month and year; a missing date gives an
                    // empty label.
                    date.setText(
                            newValue.getCreated() != null ?
                            DateTimeConverter.toString(newValue.getCreated(), "dd.MM.yy") :
                            ""
                    );
                    // bind replaces any earlier binding, so switching announcements leaves the
                    // title following only the new model.
                    title.textProperty().bind(newValue.titleProperty());
                    // Binding both visible and managed to the negated read flag removes the badge
                    // from layout once the announcement is marked read.
                    isRead.visibleProperty().bind(newValue.isReadProperty().not());
                    isRead.managedProperty().bind(newValue.isReadProperty().not());
                }
        );
    }



}
