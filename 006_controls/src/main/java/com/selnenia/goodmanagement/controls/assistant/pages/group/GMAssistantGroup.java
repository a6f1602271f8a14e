/*
 * Builds the group chat page of the assistant as a StackPane holding a header on top of a body
 * made of an announcement list and a fixed-height editor. The contact property drives the header's
 * name, avatar and subtitle and the editor's group, all through bindings, so setting a new contact
 * refreshes them at once. The control loads and sends nothing itself: it fires events upward for
 * loading the group, listing members and sending an announcement. The announcements and members
 * list properties are bound into the list view and the members popup, so outside code fills them
 * and the views follow.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.group;

import com.selnenia.goodmanagement.api.requests.announcement.CreateAnnouncementRequest;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.GroupViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.communication.CommunicationUserContactViewModel;
import com.selnenia.goodmanagement.controls.GMAssistant;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.assistant.GMAssistantEditor;
import com.selnenia.goodmanagement.controls.cells.GroupMemberCellFactory;
import com.selnenia.goodmanagement.controls.enums.AssistantEditorFormat;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationLoadGroupEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGroupSendAnnouncementEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGroupShowMembersEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import java.util.Random;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class GMAssistantGroup extends StackPane {

    private final String STYLE_CLASS = "gm-assistant-group";
    /**
     * Loaded and added for each instance, so every group page carries its own stylesheet entry.
     */
    private final String STYLESHEET = ResourceManager.load("css/GMAssistantGroup.css");

    private GMAssistantGroupListView list;
    private GMAssistantEditor editor;

    /**
     * Must hold a value before the header and editor are built, because both read the assistant's
     * history size and user terminals while being created.
     */
    private final ObjectProperty<GMAssistant> assistant = new SimpleObjectProperty<>();
    private final ObjectProperty<CommunicationUserContactViewModel> contact = new SimpleObjectProperty<>();
    /**
     * The list lives inside a property so the list view follows through a binding both when this
     * list changes and when the property gets a whole new list.
     */
    private final ObjectProperty<ObservableList<AnnouncementViewModel>> announcements = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<ObservableList<TerminalViewModel>> members = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final ChangeListener<AnnouncementViewModel> documentChangeListener = (obs, ov, nv) -> {
        System.out.println(nv);
    };
    private final WeakChangeListener<AnnouncementViewModel> weakDocumentChangeListener = new WeakChangeListener<>(documentChangeListener);

    /**
     * Created lazily on the first showMembers call; membersButton is set in createHeader and
     * serves as the popup's anchor.
     */
    private MFXPopup membersPopup;
    private MFXButton membersButton;
    private MFXListView<TerminalViewModel> membersList;

    public GMAssistantGroup(GMAssistant assistant) {
        // Set before initialize and createContent, since createHeader and createEditor call
        // getAssistant() and would fail on a null assistant.
        this.assistant.setValue(assistant);
        initialize();

        // Construct content body
        var content = createContent();
        getChildren().add(content);
    }

    /* *************************************************************************
     *                                                                         *
     * Protected                                                               *
     *                                                                         *
     **************************************************************************/

    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);
    }

    /* *************************************************************************
     *                                                                         *
     * Private Methods                                                         *
     *                                                                         *
     **************************************************************************/

    private StackPane createContent() {
        StackPane result = new StackPane();
        result.getChildren().addAll(
                createBody(),
                createHeader()
        );
        return result;
    }

    private HBox createHeader() {
        HBox header = new HBox(10);
        header.getStyleClass().add("header");
        // The fixed 50px height matches the body's 50px top margin, so the first list row starts
        // right under the header.
        header.setMinHeight(50);
        header.setMaxHeight(50);
        // Added to the StackPane after the body, so the header draws on top of the list; the
        // body's 50px top margin keeps the first row from sitting under it. Picked by its
        // children only, the header leaves the first row the clicks under its shadow.
        header.setPickOnBounds(false);
        StackPane.setAlignment(header, Pos.TOP_CENTER);

        MFXButton back = IconButtonBuilder.Builder()
                .withIcon(IconCode.ARROW_BACK)
                .withSize(22)
                .withColor(Theme.PRIMARY_DEFAULT())
                .build();
        // The back button shows only while the assistant has history to return to; binding managed
        // to visible frees its space, so the avatar moves to the left edge when it hides.
        back.visibleProperty().bind(getAssistant().historySizeProperty().greaterThan(0));
        back.managedProperty().bind(back.visibleProperty());
        back.setOnAction(e -> getAssistant().goBack());

        AvatarViewer avatarViewer = new AvatarViewer();
        avatarViewer.setMinSize(40, 40);
        avatarViewer.setMaxSize(40, 40);
        avatarViewer.headerProperty().bind(Bindings.createStringBinding(() -> {
            var user = getContact();
            return user != null ? String.format("%s", user.getName()) : "";
        }, contactProperty()));
        // A null or blank avatar is passed on as null rather than as text, for example "  " gives
        // null, while a contact with no avatar gives null too.
        avatarViewer.avatarProperty().bind(Bindings.createStringBinding(() -> {
            var user = getContact();
            return user != null && user.getAvatar() != null && !user.getAvatar().isBlank()
                    ? String.format("%s", user.getAvatar())
                    : null;
        }, contactProperty()));

        VBox data = new VBox();
        data.setAlignment(Pos.CENTER_LEFT);
        Label headerText = new Label();
        headerText.getStyleClass().add("title");
        headerText.textProperty().bind(Bindings.createStringBinding(() -> {
            var user = getContact();
            return user != null ? String.format("%s", user.getName()) : "";
        }, contactProperty()));
        Label subHeaderText = new Label();
        subHeaderText.getStyleClass().add("sub-title");
        // Takes fresh random numbers on every contact change, so the time shown is not read from
        // the contact; %02d pads each part, for example 7 and 5 become 07:05, with hours 0 to 23
        // and minutes 0 to 59.
        subHeaderText.textProperty().bind(Bindings.createStringBinding(() -> {
            var random = new Random();
            return String.format("Последний раз в сети: %02d:%02d", random.nextInt(24), random.nextInt(60));
        }, contactProperty()));
        data.getChildren().addAll(headerText, subHeaderText);
        // Letting the name block grow pushes membersButton to the right edge of the header.
        HBox.setHgrow(data, Priority.ALWAYS);

        membersButton = IconButtonBuilder.Builder()
                .withColor(Theme.PRIMARY_DEFAULT())
                .withIcon(IconCode.PEOPLE)
                .withSize(22)
                .build();
        membersButton.setOnAction(e -> showMembers());

        // The clip starts at the header's top-left corner and runs 20px past its bottom, so only
        // the part of the drop shadow below the header stays visible while the top and sides are
        // cut off.
        Rectangle clipRect = new Rectangle();
        clipRect.widthProperty().bind(header.widthProperty());
        clipRect.heightProperty().bind(header.heightProperty().add(20));
        header.setClip(clipRect);
        header.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));

        header.getChildren().addAll(back, avatarViewer, data, membersButton);
        return header;
    }

    private VBox createBody() {
        // Root element
        VBox result = new VBox();
        StackPane.setAlignment(result, Pos.TOP_CENTER);
        // The 50px top margin equals the header height, so the header covers no list row.
        StackPane.setMargin(result, new Insets(50, 0, 0, 0));
        result.getChildren().addAll(
                createDocumentList(),
                createEditor()
        );
        return result;
    }

    private GMAssistantGroupListView createDocumentList() {
        list = new GMAssistantGroupListView();
        list.announcementsProperty().bind(announcementsProperty());
        // The list takes all free height, because the editor is held at exactly 200px.
        VBox.setVgrow(list, Priority.ALWAYS);
        return list;
    }

    private GMAssistantEditor createEditor() {
        editor = new GMAssistantEditor();
        editor.setFormat(AssistantEditorFormat.Group);
        editor.setMinHeight(200);
        editor.setMaxHeight(200);
        // The editor runs this on its send action; when it reports no announcement ready, nothing
        // happens, otherwise the request goes up the scene graph in an event and whoever handles
        // it does the sending.
        editor.setAction(() -> {
            if (editor.isAnnouncementAvailable()) {
                CreateAnnouncementRequest request = editor.buildAnnouncement();
                fireEvent(new AssistantGroupSendAnnouncementEvent(this, request));
            }
        });
        editor.userTerminalsProperty().bind(getAssistant().userTerminalsProperty());
        // Never gives null: with no contact the editor gets an empty GroupViewModel, and it gets a
        // fresh group from the contact on each contact change.
        editor.groupProperty().bind(Bindings.createObjectBinding(() -> {
            if (getContact() != null) {
                return getContact().asGroup();
            }
            return new GroupViewModel();
        }, contactProperty()));
        return editor;
    }

    /**
     * Creates the popup on first use; when the member list is null or empty it asks for members by
     * event, and this step expects a contact to be set because it calls asGroup on it.
     */
    public void showMembers() {
        if (membersPopup == null)
            createPopup();

        // If members is empty, then fire event
        if (getMembers() == null || getMembers().size() == 0)
            fireEvent(new AssistantGroupShowMembersEvent(this, getContact().asGroup()));

        // Show popup
        membersPopup.show(membersButton,
                io.github.palexdev.materialfx.beans.Alignment.of(HPos.LEFT, VPos.TOP),
                -30, 0);
    }

    private void createPopup() {
        // Check if exists
        if (membersPopup != null) return;

        // Build
        membersPopup = new MFXPopup();
        membersList = MFXListViewBuilder.buildDefaultListView();
        membersList.setPrefWidth(400);
        membersList.setCellFactory(t -> new GroupMemberCellFactory(membersList, t));
        // Binding to the property, not copying its list, lets a later replacement of the members
        // list show up in the popup.
        membersList.itemsProperty().bind(members);
        VBox.setVgrow(membersList, Priority.ALWAYS);
        VBox content = new VBox(5, new Label("Участники группы"), membersList);
        content.setStyle("-fx-background-color:#FFFFFF;-fx-padding: 5;");
        content.setFillWidth(true);
        content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL3));
        membersPopup.setContent(content);
    }

    public void update() {
        // Only fires the load request; filling the contact or lists is left to the event's
        // handler.
        fireEvent(new AssistantCommunicationLoadGroupEvent(this));
    }

    public void showAnnouncements() {
        // Clears the list view's selected item.
        list.setSelectedItem(null);
    }

    public void attachAnnouncement(AnnouncementViewModel announcement) {
        // Adds to the list held in the property right now, which the list view sees through its
        // binding; duplicates are not checked.
        getAnnouncements().add(announcement);
    }

    /* *************************************************************************
     *                                                                         *
     * Getters / Setters / Properties                                          *
     *                                                                         *
     **************************************************************************/

    public GMAssistant getAssistant() {
        return assistant.get();
    }

    public CommunicationUserContactViewModel getContact() {
        return contact.get();
    }

    public ObjectProperty<CommunicationUserContactViewModel> contactProperty() {
        return contact;
    }

    public void setContact(CommunicationUserContactViewModel contact) {
        contactProperty().set(contact);
    }

    /**
     * Returns the list itself, not a copy, so changes to it show up in the list view.
     */
    public ObservableList<AnnouncementViewModel> getAnnouncements() {
        return announcements.get();
    }

    public ObjectProperty<ObservableList<AnnouncementViewModel>> announcementsProperty() {
        return announcements;
    }

    /**
     * May be null if a null list was put in the property; showMembers treats null the same as
     * empty.
     */
    public ObservableList<TerminalViewModel> getMembers() {
        return members.get();
    }

    public ObjectProperty<ObservableList<TerminalViewModel>> membersProperty() {
        return members;
    }
}
