/*
 * A JavaFX panel that shows one staff user and switches between read-only labels and editable
 * fields according to an editing mode. The constructor builds a scrollable form with a header,
 * main information, assigned terminals and contacts. It then installs bindings that show either
 * the view boxes or the edit controls. Changing the user moves the weak listeners from the old
 * model to the new one, resets the mode to VIEW and refills every control from the model. `commit`
 * writes the edit controls back into the model, and `validate` checks the two required name
 * fields.
 */
package com.selnenia.goodmanagement.controls.staff;

import com.selnenia.goodmanagement.api.enums.Gender;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.ContactViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.AvatarViewerUploadDialogEvent;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.Theme;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * The panel is a StackPane whose only child is the scroll pane. That scroll pane is hidden
 * whenever no user is set, so an empty viewer shows only its own background.
 */
public class UserViewer extends StackPane {

    /**
     * The mode is shared by the avatar, terminals and contacts sub-viewers through `bind`, so all
     * of them switch together. Every VIEW/EDIT visibility binding below reads this one property.
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }

    /**
     * Setting this property triggers `updateUser`. Setting it to null hides the form but leaves
     * the controls holding the previous user's values.
     */
    private final Property<UserViewModel> user = new SimpleObjectProperty<>();

    public Property<UserViewModel> userProperty() {
        return user;
    }

    public UserViewModel getUser() {
        return user.getValue();
    }

    public void setUser(UserViewModel value) {
        userProperty().setValue(value);
    }

    /**
     * Bound one-way into the terminals viewer. Replacing this list, or changing its contents, is
     * what offers terminals for selection there.
     */
    private final Property<ObservableList<TerminalViewModel>> availableTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> availableTerminalsProperty() {
        return availableTerminals;
    }

    public ObservableList<TerminalViewModel> getAvailableTerminals() {
        return availableTerminals.getValue();
    }

    public void setAvailableTerminals(ObservableList<TerminalViewModel> value) {
        availableTerminalsProperty().setValue(value);
    }

    /**
     * Holds the StackPane given to the constructor. The add-contact button passes it to the
     * contacts viewer as the host for its dialog.
     */
    private final Property<StackPane> parentPane = new SimpleObjectProperty<>(null);
    private MFXScrollPane scrMain;
    private VBox vbxContent;
    private VBox vbxFirstNameView;
    private VBox vbxLastNameView;
    private VBox vbxMiddleNameView;
    private VBox vbxGenderView;
    private VBox vbxBirthdateView;
    private VBox firstNameBox;
    private VBox lastNameBox;
    private Label lblTrainee;
    private Label lblName;
    private Label lblTerminals;
    private Label lblFirstName;
    private Label lblLastName;
    private Label lblMiddleName;
    private Label lblGenderName;
    private Label lblBirthdate;

    private MFXTextField txtFirstName;
    private MFXTextField txtMiddleName;
    private MFXTextField txtLastName;
    private MFXComboBox<Gender> cmbGender;
    private MFXDatePicker dtpBirthday;
    private MFXButton btnAddContact;

    private AvatarViewer avtViewer;
    private UserTerminalsViewer srtViewer;
    private UserContactsViewer srcViewer;

    /**
     * These labels are created by `ValidatorUtility` and placed under the name fields. They are
     * shown by `validate` and hidden again by the valid-property listeners.
     */
    private Label firstNameValidationLabel;
    private Label lastNameValidationLabel;

    /**
     * Each lambda is kept in a strong field next to its WeakChangeListener wrapper. The wrapper
     * holds only a weak reference, so without these fields the lambda could be garbage-collected
     * and model updates would silently stop reaching the controls.
     */
    private final ChangeListener<String> avatarChangeListener = createAvatarChangeListener();
    private final WeakChangeListener<String> weakAvatarChangeListener = new WeakChangeListener<>(avatarChangeListener);
    private final ChangeListener<ObservableList<TerminalViewModel>> terminalsChangeListener = createTerminalsChangeListener();
    private final WeakChangeListener<ObservableList<TerminalViewModel>> weakTerminalsChangeListener = new WeakChangeListener<>(terminalsChangeListener);
    private final ChangeListener<ObservableList<ContactViewModel>> contactsChangeListener = createContactChangeListener();
    private final WeakChangeListener<ObservableList<ContactViewModel>> weakContactsChangeListener = new WeakChangeListener<>(contactsChangeListener);
    private final ChangeListener<LocalDate> birthdayListener = createBirthdayListener();
    private final WeakChangeListener<LocalDate> weakBirthdayListener = new WeakChangeListener<>(birthdayListener);
    /**
     * Registers the listeners on the mode, the user and the validators' valid properties. This is
     * separate from the four wrapper pairs above, which are attached to and detached from each
     * user's properties by hand.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();


    /**
     * The order matters. `createControls` creates `scrMain` and the view and edit boxes, and
     * `initializeEventListeners` binds their properties. Running the listener setup first would
     * fail on null fields.
     */
    public UserViewer(StackPane parent) {
        parentPane.setValue(parent);
        initialize();
        createControls();
        initializeEventListeners();
    }

    private void initialize()  {
        // `requireNonNull` makes construction fail at once if UserViewer.css is missing next to
        // this class, instead of failing later inside `toExternalForm`.
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("UserViewer.css")).toExternalForm());
        getStyleClass().add("content-pane");
    }

    private void createControls() {
        scrMain = new MFXScrollPane();
        scrMain.getStyleClass().add("content-pane");
        scrMain.setFitToWidth(true);

        vbxContent = createContent();
        scrMain.setContent(vbxContent);
        getChildren().add(scrMain);
    }

    /**
     * The inner column is fixed at 600 pixels. That equals two 275-pixel fields plus the 50-pixel
     * row spacing, so each row holds exactly two visible columns.
     */
    private VBox createContent() {
        var result = new VBox();
        result.setAlignment(Pos.TOP_CENTER);
        result.setPadding(new Insets(10));

        var content = new VBox();
        content.setSpacing(30);
        content.setAlignment(Pos.TOP_CENTER);
        content.setMinWidth(600);
        content.setMaxWidth(600);

        var header = createHeader();
        var mainInfo = createMainInformationBlock();
        var terminals = createTerminalsBlock();
        var contacts = createContactsBlock();

        content.getChildren().addAll(header, mainInfo, terminals, contacts);
        result.getChildren().add(content);
        return result;
    }

    private HBox createHeader() {
        var result = new HBox();
        result.setSpacing(10);

        avtViewer = createAvatarViewer();
        var headerInfo = createHeaderInfo();

        result.getChildren().addAll(avtViewer, headerInfo);
        return result;
    }

    private VBox createMainInformationBlock() {
        var result = new VBox();
        result.setSpacing(30);

        var header = new Label("Основная информация");
        header.getStyleClass().add("section-header-label");

        var firstRow = createNameAndSurname();
        var secondRow = createMiddleNameAndGender();
        var thirdRow = createBirthdayAndTrainee();

        result.getChildren().addAll(header, firstRow, secondRow, thirdRow);
        return result;
    }

    /**
     * The avatar is shown at 150×150, while the target size is set to 200. The mode binding lets
     * the avatar viewer follow VIEW and EDIT along with the rest of the form.
     */
    private AvatarViewer createAvatarViewer() {
        var result = new AvatarViewer();
        result.modeProperty().bind(mode);
        result.setTargetSize(200);
        result.setMinSize(150, 150);
        result.setMaxSize(150, 150);
        return result;
    }

    /**
     * The trainee badge is stacked over the name block and pinned to the top-right corner. Its
     * visibility is set per user in `fillUser`.
     */
    private StackPane createHeaderInfo() {
        var result = new StackPane();
        HBox.setHgrow(result, Priority.ALWAYS);

        var content = new VBox();
        content.setSpacing(5);
        HBox.setHgrow(content, Priority.ALWAYS);
        content.setAlignment(Pos.CENTER_LEFT);

        lblName = new Label();
        lblName.getStyleClass().add("name-label");
        lblTerminals = new Label();
        lblTerminals.getStyleClass().add("terminal-label");
        content.getChildren().addAll(lblName, lblTerminals);

        lblTrainee = new Label("СТАЖЕР");
        lblTrainee.getStyleClass().add("trainee-label");
        StackPane.setAlignment(lblTrainee, Pos.TOP_RIGHT);
        StackPane.setMargin(lblTrainee, new Insets(0, 0, 0, 0));

        result.getChildren().addAll(content, lblTrainee);
        return result;
    }

    /**
     * Each name gets an edit box and a view box in the same row. The mode bindings show only one
     * of each pair, and because `managed` follows `visible`, the hidden one takes no space. This
     * keeps two columns per row.
     */
    private HBox createNameAndSurname() {
        var result = new HBox();
        result.setSpacing(50);

        txtFirstName = new MFXTextField();
        txtFirstName.setMinWidth(275);
        txtFirstName.setMaxWidth(275);
        txtFirstName.setFloatMode(FloatMode.BORDER);
        txtFirstName.setFloatingText("Имя");
        txtFirstName.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(txtFirstName.textProperty(), "Укажите имя сотрудника"));
        // The listener only clears the error state when the field becomes valid. Showing the label
        // on an invalid value is left to `validate`, so typing never raises an error before a
        // validation pass. The lambda reads `firstNameValidationLabel` when it runs, and the label
        // is assigned on the next statements.
        listenerManager.addChangeListener(txtFirstName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                firstNameValidationLabel.setVisible(false);
                txtFirstName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        firstNameValidationLabel = ValidatorUtility.getValidationLabel();

        lblFirstName = new Label();
        vbxFirstNameView = createViewLabel("Имя", lblFirstName);

        txtLastName = new MFXTextField();
        txtLastName.setMinWidth(275);
        txtLastName.setMaxWidth(275);
        txtLastName.setFloatMode(FloatMode.BORDER);
        txtLastName.setFloatingText("Фамилия");
        txtLastName.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(txtLastName.textProperty(), "Укажите фамилию сотрудника"));
        listenerManager.addChangeListener(txtLastName.getValidator().validProperty(),(observable, oldValue, newValue) -> {
            if (newValue) {
                lastNameValidationLabel.setVisible(false);
                txtLastName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        lastNameValidationLabel = ValidatorUtility.getValidationLabel();

        lblLastName = new Label();
        vbxLastNameView = createViewLabel("Фамилия", lblLastName);

        firstNameBox = new VBox(txtFirstName, firstNameValidationLabel);
        lastNameBox = new VBox(txtLastName, lastNameValidationLabel);
        result.getChildren().addAll(firstNameBox, vbxFirstNameView, lastNameBox, vbxLastNameView);
        return result;
    }

    private HBox createMiddleNameAndGender() {
        var result = new HBox();
        result.setSpacing(50);

        txtMiddleName = new MFXTextField();
        txtMiddleName.setMinWidth(275);
        txtMiddleName.setMaxWidth(275);
        txtMiddleName.setFloatMode(FloatMode.BORDER);
        txtMiddleName.setFloatingText("Отчество");

        lblMiddleName = new Label();
        vbxMiddleNameView = createViewLabel("Отчество", lblMiddleName);

        // Offers every Gender constant. The converter below controls how each one is displayed.
        cmbGender = new MFXComboBox<>(FXCollections.observableArrayList(Gender.values()));
        ControlsUtility.makeClickable(cmbGender);
        cmbGender.setMinWidth(275);
        cmbGender.setMaxWidth(275);
        cmbGender.setFloatMode(FloatMode.BORDER);
        cmbGender.setFloatingText("Пол");
        // Both a null selection and NotSelected display the same "not specified" text.
        // `fromString` always returns null, so this converter only formats values and never parses
        // typed text.
        cmbGender.setConverter(new StringConverter<>() {
            @Override
            public String toString(Gender object) {
                if (object == null)
                    return "Не указано";
                return switch (object) {
                    case Male -> "Мужской";
                    case Female -> "Женский";
                    case NotSelected -> "Не указано";
                };
            }

            @Override
            public Gender fromString(String string) {
                return null;
            }
        });

        lblGenderName = new Label();
        vbxGenderView = createViewLabel("Пол", lblGenderName);

        result.getChildren().addAll(txtMiddleName, vbxMiddleNameView, cmbGender, vbxGenderView);
        return result;
    }

    private HBox createBirthdayAndTrainee() {
        var result = new HBox();
        result.setSpacing(50);

        dtpBirthday = new MFXDatePicker();
        dtpBirthday.setMinWidth(275);
        dtpBirthday.setMaxWidth(275);
        dtpBirthday.setFloatMode(FloatMode.BORDER);
        dtpBirthday.setFloatingText("Дата рождения");

        lblBirthdate = new Label();
        vbxBirthdateView = createViewLabel("Дата рождения", lblBirthdate);

        result.getChildren().addAll(dtpBirthday, vbxBirthdateView);
        return result;
    }

    /**
     * Builds the read-only column: a caption above the supplied value label. It adds the
     * "field-label" style class to the label passed in, so each label should go through here only
     * once.
     */
    private VBox createViewLabel(String header, Label content) {
        var result = new VBox();
        result.setSpacing(3);
        result.setPadding(new Insets(0, 0, 0, 1));
        result.setMinWidth(275);
        result.setMaxWidth(275);

        var lblHeader = new Label(header);
        content.getStyleClass().add("field-label");
        result.getChildren().addAll(lblHeader, content);
        return result;
    }

    private VBox createTerminalsBlock() {
        var result = new VBox();
        result.setSpacing(16);

        var hbxHeader = new HBox();
        hbxHeader.setAlignment(Pos.CENTER_LEFT);

        var lblHeader = new Label("Назначенные посты");
        lblHeader.getStyleClass().add("section-header-label");

        var freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        var editIcon = new IconNode(GoogleMaterialDesignIcons.EDIT);
        editIcon.setIconSize(18);
        editIcon.setFill(Theme.PRIMARY_DEFAULT());
        hbxHeader.getChildren().addAll(lblHeader, freeSpace);

        var firstRow = createTerminalsViewer();
        result.getChildren().addAll(hbxHeader, firstRow);
        return result;
    }

    /**
     * The terminals viewer takes both the mode and the available-terminal list by binding. Its own
     * edits stay inside it until `commit` calls its `commit` and reads `getTerminals`.
     */
    private HBox createTerminalsViewer() {
        var result = new HBox();
        result.setSpacing(50);

        srtViewer = new UserTerminalsViewer();
        srtViewer.modeProperty().bind(mode);
        srtViewer.availableTerminalsProperty().bind(availableTerminals);

        HBox.setMargin(srtViewer, new Insets(13, 0, 0, 0));
        result.getChildren().addAll(srtViewer);
        return result;
    }

    /**
     * Only the contacts section has an add button. The button opens the contacts viewer's dialog
     * over `parentPane`, and the bindings in `bindEditControls` show it only in EDIT mode.
     */
    private VBox createContactsBlock() {
        var result = new VBox();
        result.setSpacing(16);

        var hbxHeader = new HBox();
        hbxHeader.setAlignment(Pos.CENTER_LEFT);

        var lblHeader = new Label("Контактная информация");
        lblHeader.getStyleClass().add("section-header-label");

        var freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        var editIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
        editIcon.setIconSize(18);
        editIcon.setFill(Theme.PRIMARY_DEFAULT());
        btnAddContact = new MFXButton();
        btnAddContact.setTooltip(new Tooltip("Добавить контакт"));
        btnAddContact.setGraphic(editIcon);
        btnAddContact.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnAddContact.getStyleClass().add("edit-button");
        btnAddContact.setOnAction(event -> srcViewer.showDialog(parentPane.getValue()));

        hbxHeader.getChildren().addAll(lblHeader, freeSpace, btnAddContact);

        var firstRow = createContactsViewer();
        result.getChildren().addAll(hbxHeader, firstRow);
        return result;
    }

    private HBox createContactsViewer() {
        var result = new HBox();
        result.setSpacing(50);

        srcViewer = new UserContactsViewer();
        srcViewer.modeProperty().bind(mode);

        HBox.setMargin(srcViewer, new Insets(13, 0, 0, 0));
        result.getChildren().addAll(srcViewer);
        return result;
    }

    /**
     * Returning to VIEW refills every control from the model. Edits typed in EDIT mode that were
     * not passed through `commit` first are therefore overwritten and lost.
     */
    private void initializeEventListeners() {
        listenerManager.addChangeListener(mode,
                (observable, oldValue, newValue) -> {
                    if (newValue == EditingMode.VIEW)
                        fillUser(user.getValue());
                });

        listenerManager.addChangeListener(user,
                        (observable, oldValue, newValue) -> this.updateUser(oldValue, newValue));

        // The binding depends on `user`, so the form reappears as soon as a non-null user is set.
        scrMain.visibleProperty().bind(Bindings.createBooleanBinding(() -> user.getValue() != null, user));

        bindViewControls();
        bindEditControls();
    }

    /**
     * Each view box is visible only in VIEW mode, and its `managed` flag follows visibility so
     * that hidden boxes are left out of the layout.
     */
    private void bindViewControls() {
        vbxFirstNameView.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.VIEW, mode));
        vbxFirstNameView.managedProperty().bind(vbxFirstNameView.visibleProperty());
        vbxLastNameView.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.VIEW, mode));
        vbxLastNameView.managedProperty().bind(vbxLastNameView.visibleProperty());
        vbxMiddleNameView.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.VIEW, mode));
        vbxMiddleNameView.managedProperty().bind(vbxMiddleNameView.visibleProperty());
        vbxGenderView.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.VIEW, mode));
        vbxGenderView.managedProperty().bind(vbxGenderView.visibleProperty());
        vbxBirthdateView.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.VIEW, mode));
        vbxBirthdateView.managedProperty().bind(vbxBirthdateView.visibleProperty());
    }

    /**
     * This mirrors `bindViewControls` for EDIT mode. The same pattern also hides the add-contact
     * button outside editing, so contacts can only be added while editing.
     */
    private void bindEditControls() {
        firstNameBox.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        firstNameBox.managedProperty().bind(firstNameBox.visibleProperty());
        lastNameBox.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        lastNameBox.managedProperty().bind(lastNameBox.visibleProperty());
        txtMiddleName.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        txtMiddleName.managedProperty().bind(txtMiddleName.visibleProperty());
        cmbGender.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        cmbGender.managedProperty().bind(cmbGender.visibleProperty());
        dtpBirthday.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        dtpBirthday.managedProperty().bind(dtpBirthday.visibleProperty());
        btnAddContact.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == EditingMode.EDIT, mode));
        btnAddContact.managedProperty().bind(btnAddContact.visibleProperty());
    }

    /**
     * Forcing VIEW first may itself fire the mode listener, which calls `fillUser` with the
     * already-updated user. That can refill the form twice, which is harmless. Resetting the
     * scroll position makes each newly shown user start at the top.
     */
    private void updateUser(UserViewModel ov, UserViewModel nv) {
        mode.setValue(EditingMode.VIEW);
        scrMain.setVvalue(0);
        // The weak listeners are moved from the old model to the new one so that only the
        // displayed user's avatar, terminals, contacts and birthday changes update the controls.
        if (ov != null) {
            ov.avatarProperty().removeListener(weakAvatarChangeListener);
            ov.terminalsProperty().removeListener(weakTerminalsChangeListener);
            ov.contactsProperty().removeListener(weakContactsChangeListener);
            ov.birthdayProperty().removeListener(weakBirthdayListener);
        }
        if (nv != null) {
            nv.avatarProperty().addListener(weakAvatarChangeListener);
            nv.terminalsProperty().addListener(weakTerminalsChangeListener);
            nv.contactsProperty().addListener(weakContactsChangeListener);
            nv.birthdayProperty().addListener(weakBirthdayListener);
            fillUser(nv);
        }
    }

    /**
     * This copies model values into both the edit controls and the view labels. Blank or null
     * names become an empty text field but a "not specified" label.
     */
    private void fillUser(UserViewModel nv) {
        if (nv == null)
            return;

        avtViewer.setAvatar(nv.getAvatar());
        avtViewer.setHeader(String.format("%s %s", nv.getFirstName(), nv.getLastName()));
        // Unlike the header, which is set once, this label is bound to the name properties and
        // tracks later renames. Calling `bind` again for the next user replaces the earlier
        // binding.
        lblName.textProperty().bind(nv.firstNameProperty().concat(" ").concat(nv.lastNameProperty()));
        // Example with terminals named A, B and C: three terminals give "A и ещё 2 поста", two
        // give "A и ещё 1 пост", one gives "A", and none gives an empty string. The text is
        // computed once and is not updated by the terminals listener.
        lblTerminals.setText(nv.getTerminals().size() > 1 ?
                String.format(nv.getTerminals().size() > 2 ? "%s и ещё %d поста" : "%s и ещё %d пост",
                        nv.getTerminals().get(0).getName(), nv.getTerminals().size() - 1) :
                nv.getTerminals().size() > 0 ?
                        nv.getTerminals().get(0).getName() : "");
        txtFirstName.setText((nv.getFirstName() != null && !nv.getFirstName().isBlank()) ? nv.getFirstName() : "");
        lblFirstName.setText((nv.getFirstName() != null && !nv.getFirstName().isBlank()) ? nv.getFirstName() : "Не указано");
        txtMiddleName.setText((nv.getMiddleName() != null && !nv.getMiddleName().isBlank()) ? nv.getMiddleName() : "");
        lblMiddleName.setText((nv.getMiddleName() != null && !nv.getMiddleName().isBlank()) ? nv.getMiddleName() : "Не указано");
        txtLastName.setText((nv.getLastName() != null && !nv.getLastName().isBlank()) ? nv.getLastName() : "");
        lblLastName.setText((nv.getLastName() != null && !nv.getLastName().isBlank()) ? nv.getLastName() : "Не указано");

        // A null gender clears the selection. The label is then produced through the combo's
        // converter, so null and NotSelected show identical text.
        if (nv.getGender() != null)
            cmbGender.getSelectionModel().selectItem(nv.getGender());
        else
            cmbGender.getSelectionModel().clearSelection();
        lblGenderName.setText(cmbGender.getConverter().toString(cmbGender.getSelectionModel().getSelectedItem()));
        dtpBirthday.setValue(nv.getBirthday());
        // Dates are displayed as day.month.year. For example, a birthday of 5 March 1990 gives
        // "05.03.1990".
        lblBirthdate.setText(nv.getBirthday() != null ? DateTimeConverter.toString(nv.getBirthday(), "dd.MM.yyyy") : "Не указано");
        srtViewer.setTerminals(nv.getTerminals());
        srcViewer.setContacts(nv.getContacts());
        // Only this label's visibility is set, not its `managed` flag. The badge is an overlay in
        // the StackPane, so its hidden state does not change the layout either way.
        lblTrainee.setVisible(nv.isTrainee());
    }

    /**
     * Fires only for the user currently attached in `updateUser`, so avatar changes in the model
     * appear immediately in the avatar viewer.
     */
    private ChangeListener<String> createAvatarChangeListener() {
        return (observable, oldValue, newValue) -> avtViewer.setAvatar(newValue);
    }

    private ChangeListener<ObservableList<TerminalViewModel>> createTerminalsChangeListener() {
        return (observable, oldValue, newValue) -> srtViewer.setTerminals(newValue);
    }

    private ChangeListener<ObservableList<ContactViewModel>> createContactChangeListener() {
        return (observable, oldValue, newValue) -> srcViewer.setContacts(newValue);
    }

    /**
     * Keeps both the formatted label and the date picker in step with the model's birthday. A null
     * birthday shows "not specified" and clears the picker.
     */
    private ChangeListener<LocalDate> createBirthdayListener() {
        return (observable, oldValue, newValue) -> {
            lblBirthdate.setText(newValue != null ? DateTimeConverter.toString(newValue, "dd.MM.yyyy") : "Не указано");
            dtpBirthday.setValue(newValue);
        };
    }

    /**
     * This uses `addEventHandler`, not a single handler property. Each call adds another handler,
     * and earlier handlers are not replaced.
     */
    public final void setOnUploadAvatar(EventHandler<? super AvatarViewerUploadDialogEvent> value) {
        addEventHandler(AvatarViewerUploadDialogEvent.AVATAR_VIEWER_UPLOAD_DIALOG_EVENT_TYPE, value);
    }

    /**
     * `srtViewer.commit()` runs before `getTerminals` is read, so the terminal edits are finalized
     * first. No validation happens here, and the closing `fillUser` refreshes the view labels from
     * the values just written.
     */
    public void commit() {
        if (user.getValue() == null)
            return;

        srtViewer.commit();
        user.getValue().setFirstName(txtFirstName.getText());
        user.getValue().setLastName(txtLastName.getText());
        user.getValue().setMiddleName(txtMiddleName.getText());
        user.getValue().setGender(cmbGender.getSelectionModel().getSelectedItem());
        user.getValue().setBirthday(dtpBirthday.getValue());
        user.getValue().setTerminals(srtViewer.getTerminals());
        user.getValue().setContacts(srcViewer.getContacts());
        fillUser(user.getValue());
    }

    /**
     * Both checks run before they are combined. This lets both error labels update in one pass,
     * rather than stopping at the first invalid name.
     */
    public boolean validate() {
        boolean firstNameValidated = ValidatorUtility.validateField(txtFirstName, firstNameValidationLabel);
        boolean lastNameValidated = ValidatorUtility.validateField(txtLastName, lastNameValidationLabel);
        return firstNameValidated && lastNameValidated;
    }

    /**
     * Delegates to the avatar viewer so callers can reload the image without replacing the user.
     */
    public void refreshAvatar() {
        avtViewer.refresh();
    }
}
