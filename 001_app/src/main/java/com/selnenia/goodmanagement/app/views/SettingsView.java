/*
 * Builds the organization settings window as a scroll pane of five sections, with a save button
 * layered on top in a StackPane. User edits in the combo boxes and text fields set the model's
 * save-required flag unless the locked flag is raised, and that flag drives a slide animation that
 * shows or hides the save button. When the model publishes new settings, the listeners in
 * initializeEvents copy them into the controls under the lock, so loading never counts as an edit.
 * Saving hands the raw control values to the controller, and asks for confirmation first when the
 * end-of-week day differs from the stored one. The controls are built before the model listeners
 * are wired, and those listeners and the animation read the control fields.
 */
package com.selnenia.goodmanagement.app.views;

import com.jfoenix.transitions.CachedTransition;
import com.selnenia.goodmanagement.api.enums.DateDisplayFormat;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.SettingsController;
import com.selnenia.goodmanagement.app.models.SettingsModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.AlertButton;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.Objects;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;
import javafx.util.StringConverter;

/**
 * The view and control fields are assigned during initializeView; only alertButton stays null
 * until the first error message arrives.
 */
public class SettingsView {

    private final SettingsController controller;

    private final SettingsModel model;

    /**
     * One stage per view instance; show() attaches the scene, icon and window handlers to it.
     */
    private final Stage stage = new Stage();

    /**
     * Every change listener in this view is registered through this manager rather than directly
     * on the properties.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    private StackPane view;

    private AlertButton alertButton;

    private MFXComboBox<WeekDay> endOfWeek;

    private MFXComboBox<String> endOfDay;

    private MFXComboBox<DateDisplayFormat> displayFormat;

    private MFXTextField daysRegular;

    private MFXTextField hoursRegular;

    private MFXTextField minutesRegular;

    private MFXTextField daysUrgent;

    private MFXTextField hoursUrgent;

    private MFXTextField minutesUrgent;

    private MFXButton save;

    /**
     * Raised while settings from the model are copied into the controls, so the change listeners
     * ignore those programmatic edits; for example, loading a new end-of-week day fires
     * selectedItemProperty but leaves saveRequired false.
     */
    private boolean locked;

    /**
     * Builds the whole control tree first, then wires the model listeners; those listeners and
     * SaveAnimation read the control fields and this.save that are assigned during the build.
     */
    public SettingsView(SettingsController controller, SettingsModel model) {
        this.controller = controller;
        this.model = model;

        this.initializeView();
        this.initializeEvents();
    }

    private void initializeView() {
        this.view = new StackPane();
        // Objects.requireNonNull makes a missing stylesheet fail with a NullPointerException at
        // construction time.
        this.view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/SettingsView.css"))
                .toExternalForm());

        VBox content = buildContentPane();
        // The local variable refers to the same button that buildSaveButton stores in this.save.
        MFXButton save = buildSaveButton();

        // setFitToWidth stretches the content to the viewport width, so the wrapped description
        // labels reflow instead of scrolling sideways.
        MFXScrollPane pane = new MFXScrollPane(content);
        pane.getStyleClass().add("main-pane");
        pane.setFitToWidth(true);
        // The save button is added after the scroll pane, so it is drawn above the content; its
        // corner alignment and margin are set in buildSaveButton.
        this.view.getChildren().addAll(pane, save);
    }

    /// ////////// [ Content ] ///////////
    private VBox buildContentPane() {
        // Stacks the five sections top to bottom in the order passed below, 40 pixels apart; the
        // date and communication builders also assign the control fields used when saving.
        VBox result = new VBox();
        result.setPadding(new Insets(10));
        result.setSpacing(40);
        result.setFillWidth(true);
        result.setAlignment(Pos.TOP_CENTER);

        result.getChildren().addAll(buildDateSettings(), buildCommunicationSettings(),
                buildDataSettings(), buildCommunicationControl(), buildMobile());
        return result;
    }

    /// ////////// [ Date Settings ] ///////////
    private VBox buildDateSettings() {
        // Each of the five section builders follows this pattern: a header label styled
        // navigation-header, followed by a card built by the matching content method.
        VBox result = new VBox();
        result.getStyleClass().add("settings-section");

        Label header = new Label("ДАТА И ВРЕМЯ");
        header.getStyleClass().add("navigation-header");

        VBox content = buildDateSettingsContent();
        result.getChildren().addAll(header, content);
        return result;
    }

    /**
     * Builds the end-of-week and end-of-day combo boxes and assigns them to their fields; both
     * report changes to the model through locked-guarded listeners.
     */
    private VBox buildDateSettingsContent() {
        VBox result = new VBox();
        result.getStyleClass().add("content");
        ShadowManager.pop(result);

        // Every WeekDay constant is offered as a choice, in declaration order.
        this.endOfWeek = new MFXComboBox<>(FXCollections.observableArrayList(WeekDay.values()));
        ControlsUtility.makeClickable(this.endOfWeek);
        this.endOfWeek.setConverter(new StringConverter<WeekDay>() {
            @Override
            public String toString(WeekDay object) {
                // The switch expression has no default branch, so adding a WeekDay constant will
                // not compile until it gets a label here; a null item shows as an empty string.
                return object == null ? "" : switch (object) {
                    case Monday -> "Понедельник";
                    case Tuesday -> "Вторник";
                    case Wednesday -> "Среда";
                    case Thursday -> "Четверг";
                    case Friday -> "Пятница";
                    case Saturday -> "Суббота";
                    case Sunday -> "Воскресенье";
                };
            }

            @Override
            public WeekDay fromString(String string) {
                // fromString always returns null, so typed text is never turned back into a day.
                return null;
            }
        });
        // Equal min and max widths pin the combo at 200 pixels.
        this.endOfWeek.setMinWidth(200d);
        this.endOfWeek.setMaxWidth(200d);
        this.endOfWeek.setFloatMode(FloatMode.DISABLED);

        // Any selection change, from the user or from loading, passes through here; only the
        // locked flag tells the two apart.
        this.listenerManager.addChangeListener(this.endOfWeek.selectedItemProperty(), (obs, ov, nv) -> {
            if (!this.locked) {
                this.model.setSaveRequired(true);
            }
        });

        VBox endOfWeekSetting = buildSetting(
                "Окончание рабочей недели",
                "День недели, который используется для " +
                        "завершения основных циклов организации. Например, завершение недельных статистик.",
                this.endOfWeek);
        // The border class goes on every setting in a card except the last one.
        endOfWeekSetting.getStyleClass().add("border");


        // The 24 choices are whole hours as "HH:00" strings; the selected string itself is what
        // gets saved, and loading selects the item given by getEndOfWeekTime.
        this.endOfDay = new MFXComboBox<>(FXCollections.observableArrayList("00:00", "01:00", "02:00", "03:00",
                "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00",
                "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"));
        ControlsUtility.makeClickable(this.endOfDay);
        this.endOfDay.setMinWidth(200d);
        this.endOfDay.setMaxWidth(200d);
        this.endOfDay.setFloatMode(FloatMode.DISABLED);

        this.listenerManager.addChangeListener(this.endOfDay.selectedItemProperty(), (obs, ov, nv) -> {
            if (!this.locked) {
                this.model.setSaveRequired(true);
            }
        });
        // A null description makes buildSetting skip the description label, so this setting has
        // only a header and the control.
        VBox endOfDaySetting = buildSetting("Окончание рабочего дня", null, this.endOfDay);

        result.getChildren().addAll(endOfWeekSetting, endOfDaySetting);
        return result;
    }

    /// ////////// [ Communication Settings ] ///////////
    private VBox buildCommunicationSettings() {
        VBox result = new VBox();
        result.getStyleClass().add("settings-section");

        Label header = new Label("КОММУНИКАЦИЯ");
        header.getStyleClass().add("navigation-header");

        VBox content = buildCommunicationSettingsContent();
        result.getChildren().addAll(header, content);
        return result;
    }

    /**
     * Builds the display-format combo and two triples of day, hour and minute text fields; each
     * field's text listener marks the model dirty, so every keystroke outside the lock counts as
     * an edit.
     */
    private VBox buildCommunicationSettingsContent() {
        VBox result = new VBox();
        result.getStyleClass().add("content");
        ShadowManager.pop(result);

        this.displayFormat = new MFXComboBox<>(FXCollections.observableArrayList(DateDisplayFormat.values()));
        ControlsUtility.makeClickable(this.displayFormat);
        this.displayFormat.setConverter(new StringConverter<DateDisplayFormat>() {
            @Override
            public String toString(DateDisplayFormat object) {
                // The same exhaustive-switch rule as the week-day converter applies: every
                // DateDisplayFormat constant needs a label here.
                return object == null ? "" : switch (object) {
                    case Date -> "Дата";
                    case DateAndTime -> "Дата и время";
                };
            }

            @Override
            public DateDisplayFormat fromString(String string) {
                return null;
            }
        });
        // Unlike the other combos, this one also fixes its height at 30 pixels and keeps the
        // default float mode.
        this.displayFormat.setMinSize(200d, 30d);
        this.displayFormat.setMaxSize(200d, 30d);
        this.listenerManager.addChangeListener(this.displayFormat.selectedItemProperty(), (obs, ov, nv) -> {
            if (!this.locked) {
                this.model.setSaveRequired(true);
            }
        });
        VBox displayFormatSetting = buildSetting(
                "Формат отображения времени",
                "Формат отображения времени у сообщений в коммуникации.",
                this.displayFormat);
        displayFormatSetting.getStyleClass().add("border");

        // The text is passed unchanged to saveSettings; nothing in this view parses or checks it.
        this.daysRegular = new MFXTextField();
        this.daysRegular.setFloatingText("Дней");
        this.daysRegular.setFloatMode(FloatMode.BORDER);
        this.listenerManager.addChangeListener(this.daysRegular.textProperty(), (obs, ov, nv) -> {
            if (!this.locked) {
                this.model.setSaveRequired(true);
            }
        });

        this.hoursRegular = new MFXTextField();
        this.hoursRegular.setFloatingText("Часов");
        this.hoursRegular.setFloatMode(FloatMode.BORDER);
        this.listenerManager.addChangeListener(this.hoursRegular.textProperty(), (obs, ov, nv) -> {
            if (!this.locked) {
                this.model.setSaveRequired(true);
            }
        });

        this.minutesRegular = new MFXTextField();
        this.minutesRegular.setFloatingText("Минут");
        this.minutesRegular.setFloatMode(FloatMode.BORDER);
        this.listenerManager.addChangeListener(this.minutesRegular.textProperty(), (obs, ov, nv) -> {
            if (!this.locked) {
                this.model.setSaveRequired(true);
            }
        });

        // Days, hours and minutes sit side by side, 10 pixels apart; loading fills them from
        // getDocumentBecomesOutdatedAfter, so a period of 1 day, 2 hours and 30 minutes shows as
        // "1", "2" and "30".
        HBox regular = new HBox(10, this.daysRegular, this.hoursRegular, this.minutesRegular);
        VBox regularTimeSetting = buildSetting(
                "Время на ответ для обычного цикла коммуникации",
                "Для завершения цикла коммуникации отводится определённое время, после чего " +
                        "тот становится просроченным. Просроченные циклы имеют более высокий " +
                        "приоритет и отображаются в списке входящих выше остальных.",
                regular);
        regularTimeSetting.getStyleClass().add("border");

        this.daysUrgent = new MFXTextField();
        this.daysUrgent.setFloatingText("Дней");
        this.daysUrgent.setFloatMode(FloatMode.BORDER);
        this.listenerManager.addChangeListener(this.daysUrgent.textProperty(), (obs, ov, nv) -> {
            if (!this.locked) {
                this.model.setSaveRequired(true);
            }
        });

        this.hoursUrgent = new MFXTextField();
        this.hoursUrgent.setFloatingText("Часов");
        this.hoursUrgent.setFloatMode(FloatMode.BORDER);
        this.listenerManager.addChangeListener(this.hoursUrgent.textProperty(), (obs, ov, nv) -> {
            if (!this.locked) {
                this.model.setSaveRequired(true);
            }
        });

        this.minutesUrgent = new MFXTextField();
        this.minutesUrgent.setFloatingText("Минут");
        this.minutesUrgent.setFloatMode(FloatMode.BORDER);
        this.listenerManager.addChangeListener(this.minutesUrgent.textProperty(), (obs, ov, nv) -> {
            if (!this.locked) {
                this.model.setSaveRequired(true);
            }
        });

        // The urgent triple mirrors the regular one but is loaded from
        // getDocumentBecomesUrgentAfter.
        HBox urgent = new HBox(10, this.daysUrgent, this.hoursUrgent, this.minutesUrgent);
        VBox urgentTimeSetting = buildSetting(
                "Время на ответ для срочного цикла коммуникации",
                "Если цикл коммуникации представляет особую важность, можно указать " +
                        "его как срочный. В таком случае он будет иметь приоритет над обычными " +
                        "циклами и быстрее становится просроченным.",
                urgent);

        result.getChildren().addAll(displayFormatSetting, regularTimeSetting, urgentTimeSetting);
        return result;
    }

    /// ////////// [ Data settings ] ///////////
    private VBox buildDataSettings() {
        VBox result = new VBox();
        result.getStyleClass().add("settings-section");

        Label header = new Label("ДАННЫЕ");
        header.getStyleClass().add("navigation-header");

        VBox content = buildDataSettingsContent();
        result.getChildren().addAll(header, content);
        return result;
    }

    /**
     * The card shows a connection state and a connect link, both derived from isYandexDiskAttached
     * on the current settings.
     */
    private VBox buildDataSettingsContent() {
        VBox result = new VBox();
        result.setFillWidth(true);
        result.getStyleClass().add("content");
        ShadowManager.pop(result);

        ImageView logo = new ImageView();
        // requireNonNull fails construction if the logo resource is missing.
        logo.setImage(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/yandex_disk_s.png"))));
        logo.setSmooth(true);

        Label status = new Label("Состояние: не подключен");
        // The initial text is replaced by this binding, which re-evaluates whenever
        // settingsProperty changes and picks the connected or not-connected text.
        status.textProperty().bind(Bindings.createStringBinding(() ->
                this.model.getSettings().isYandexDiskAttached() ? "Состояние: подключен" : "Состояние: не подключен",
                this.model.settingsProperty()));

        // An empty pane that always grows horizontally absorbs the spare width, which pushes the
        // action link to the right edge.
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        MFXButton action = new MFXButton("Подключить");
        action.getStyleClass().add("link-button");
        action.setOnAction(e -> this.controller.openYandexIntegration());
        // The connect link is visible only while no disk is attached; binding managed to visible
        // also removes it from layout, so a hidden link leaves no gap.
        action.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        !this.model.getSettings().isYandexDiskAttached(),
                this.model.settingsProperty()));
        action.managedProperty().bind(action.visibleProperty());

        HBox yandex = new HBox(5, logo, status, freeSpace, action);
        yandex.setAlignment(Pos.CENTER_LEFT);
        VBox yandexSetting = buildSetting(
                "Хранилище данных",
                "Для использования функционала вложений необходимо авторизоваться в Яндекс и " +
                        "подключить Яндекс.Диск.",
                yandex);

        result.getChildren().add(yandexSetting);
        return result;
    }

    /// ////////// [ Communication control ] ///////////
    private VBox buildCommunicationControl() {
        VBox result = new VBox();
        result.getStyleClass().add("settings-section");

        Label header = new Label("УПРАВЛЕНИЕ КОММУНИКАЦИЕЙ");
        header.getStyleClass().add("navigation-header");

        VBox content = buildCommunicationControlContent();
        result.getChildren().addAll(header, content);
        return result;
    }

    /**
     * A single setting whose control is a link that asks the controller to open communication
     * management; it holds no state for saving.
     */
    private VBox buildCommunicationControlContent() {
        VBox result = new VBox();
        result.setFillWidth(true);
        result.getStyleClass().add("content");
        ShadowManager.pop(result);

        MFXButton action = new MFXButton("Открыть");
        action.getStyleClass().add("link-button");
        action.setOnAction(e -> this.controller.openCommunicationManagement());
        VBox communication = buildSetting(
                "Управление коммуникацией",
                "В данном разделе у Вас будет возможность просматривать, перенаправлять и изменять " +
                        "состояния циклов коммуникаций внутри организации",
                action);

        result.getChildren().add(communication);
        return result;
    }

    /// ////////// [ Mobile ] ///////////
    private VBox buildMobile() {
        VBox result = new VBox();
        result.getStyleClass().add("settings-section");

        Label header = new Label("МОБИЛЬНОЕ ПРИЛОЖЕНИЕ");
        header.getStyleClass().add("navigation-header");

        VBox content = buildMobileContent();
        result.getChildren().addAll(header, content);
        return result;
    }

    private VBox buildMobileContent() {
        // Static content: two images loaded through ResourceManager, centered in a column 20
        // pixels apart.
        VBox result = new VBox();
        result.setFillWidth(true);
        result.getStyleClass().add("content");
        ShadowManager.pop(result);

        VBox images = new VBox(20);
        images.setAlignment(Pos.TOP_CENTER);

        ImageView store = new ImageView(ResourceManager.load("images/rustore.png"));
        // A fit width of 200 with the ratio preserved scales the store image to 200 pixels wide
        // and whatever height its proportions give.
        store.setFitWidth(200);
        store.setPreserveRatio(true);
        store.setSmooth(true);

        ImageView code = new ImageView(ResourceManager.load("images/qr-code.png"));
        code.setFitWidth(250);
        // With both fit sizes at 250 and the ratio preserved, the image is scaled to fit inside a
        // 250 by 250 box.
        code.setFitHeight(250);
        code.setPreserveRatio(true);
        code.setSmooth(true);

        images.getChildren().addAll(store, code);
        result.getChildren().add(images);
        return result;
    }

    /// ////////// [ Controls & settings helpers ] ///////////
    private VBox buildSetting(String header, String description, Node control) {
        // Lays out a setting as a header, an optional description, then the control wrapped in an
        // HBox with a 10-pixel top margin.
        VBox result = new VBox(5);

        Label headerLabel = new Label(header);
        headerLabel.getStyleClass().add("header");

        HBox container = new HBox(control);
        VBox.setMargin(container, new Insets(10, 0, 0, 0));

        result.getChildren().addAll(headerLabel, container);

        if (description != null) {
            Label descriptionLabel = new Label(description);
            descriptionLabel.setWrapText(true);
            descriptionLabel.getStyleClass().add("description");
            // Inserted at index 1, so the description lands between the header and the control
            // container added above.
            result.getChildren().add(1, descriptionLabel);
        }

        return result;
    }

    private MFXButton buildSaveButton() {
        MaterialIcon saveIcon = new MaterialIcon(IconCode.SAVE);
        saveIcon.setIconSize(22);
        saveIcon.setFill(Color.WHITE);
        this.save = new MFXButton("СОХРАНИТЬ");
        // -60 is the offset SaveAnimation treats as hidden and 0 as shown; the button starts
        // hidden until saveRequired first becomes true.
        this.save.setTranslateY(-60);
        this.save.getStyleClass().add("save-button");
        this.save.setGraphic(saveIcon);
        this.save.setContentDisplay(ContentDisplay.LEFT);
        this.save.setOnAction(e -> {
            // Compares the combo's current value with the stored end-of-week day; enum constants
            // are singletons, so != works as an equality check here.
            if (this.endOfWeek.getValue() != this.model.getSettings().getEndOfWeekDay()) {
                // When the day has changed, saving happens only inside the dialog's action, so it
                // waits on confirmation.
                ConfirmationDialog dialog = new ConfirmationDialog(this.view);
                dialog.setHeader("Смена дня окончания недели");
                dialog.setDescription("При смене дня окончания недели произойдет смещение " +
                        "ежедневных статистик, начиная со следующей (или текущей, если " +
                        "ещё не было созданы записи). " +
                        "В результате данные могут быть продублированы или пропущены.");
                dialog.setConfirmationText("ПРИНЯТЬ ИЗМЕНЕНИЯ");
                // The control values are read when the action runs, not when the dialog opened, so
                // any edits made in between are what get saved.
                dialog.setAction(ev -> this.controller.saveSettings(
                        this.endOfWeek.getSelectedItem(),
                        this.endOfDay.getSelectedItem(),
                        this.displayFormat.getSelectedItem(),
                        this.daysRegular.getText(),
                        this.hoursRegular.getText(),
                        this.minutesRegular.getText(),
                        this.daysUrgent.getText(),
                        this.hoursUrgent.getText(),
                        this.minutesUrgent.getText()));
                dialog.show();
            } else {
                // With an unchanged day, the same nine values are saved at once without a dialog.
                this.controller.saveSettings(
                        this.endOfWeek.getSelectedItem(),
                        this.endOfDay.getSelectedItem(),
                        this.displayFormat.getSelectedItem(),
                        this.daysRegular.getText(),
                        this.hoursRegular.getText(),
                        this.minutesRegular.getText(),
                        this.daysUrgent.getText(),
                        this.hoursUrgent.getText(),
                        this.minutesUrgent.getText());
            }
        });
        // TOP_RIGHT alignment with a 10-pixel top margin and a 20-pixel right margin pins the
        // button to the corner above the scroll pane.
        StackPane.setAlignment(this.save, Pos.TOP_RIGHT);
        StackPane.setMargin(this.save, new Insets(10, 20, 0, 0));
        return this.save;
    }
    /// ////////// [ Helpers ] ///////////

    //  Initializes the events for the settings view
    private void initializeEvents() {
        // Each flip of saveRequired starts a fresh SaveAnimation: true slides the button from -60
        // to 0, and false slides it from 0 back to -60.
        this.listenerManager.addChangeListener(this.model.saveRequiredProperty(), (obs, ov, nv) -> {
            SaveAnimation animation = new SaveAnimation((boolean) nv);
            animation.play();
        });

        // Each new exception message goes to showError, which later sets the message back to null;
        // that fires this listener again with null, and showError ignores it.
        this.listenerManager.addChangeListener(this.model.exceptionMessageProperty(),
                (obs, ov, nv) -> showError(nv));

        this.listenerManager.addChangeListener(this.model.settingsProperty(), (obs, ov, nv) -> {
            // A null settings value is ignored, so the controls keep their last loaded values.
            OrganizationSettingsViewModel newSettings = (OrganizationSettingsViewModel) nv;
            if (newSettings == null) {
                return;
            }

            // saveRequired is cleared before locking, so loaded settings hide the save button; the
            // lock then keeps the field updates below from turning it back on.
            this.model.setSaveRequired(false);
            this.locked = true;

            // Each of these setters may fire its control's change listener, which sees locked as
            // true and leaves saveRequired alone.
            this.endOfWeek.selectItem(newSettings.getEndOfWeekDay());
            this.endOfDay.selectItem(newSettings.getEndOfWeekTime());
            this.displayFormat.selectItem(newSettings.getDateDisplayFormat());
            this.daysRegular.setText(String.valueOf(newSettings.getDocumentBecomesOutdatedAfter().getDays()));
            this.hoursRegular.setText(String.valueOf(newSettings.getDocumentBecomesOutdatedAfter().getHours()));
            this.minutesRegular.setText(String.valueOf(newSettings.getDocumentBecomesOutdatedAfter().getMinutes()));
            this.daysUrgent.setText(String.valueOf(newSettings.getDocumentBecomesUrgentAfter().getDays()));
            this.hoursUrgent.setText(String.valueOf(newSettings.getDocumentBecomesUrgentAfter().getHours()));
            this.minutesUrgent.setText(String.valueOf(newSettings.getDocumentBecomesUrgentAfter().getMinutes()));
            // Unlocks only after all nine controls are filled; edits after this point mark the
            // model dirty again.
            this.locked = false;
        });
    }

    //  Return the root parent on the settings view
    public StackPane asParent() {
        // This is the StackPane built in initializeView; show() makes it the scene root.
        return this.view;
    }

    //  Creates and show the settings window
    public void show() {
        // The stored location for the "settings" key is applied before the scene is attached and
        // the stage is shown; closeSceneHandler writes it back under the same key.
        WindowManager.loadStageLocation("settings", this.stage);

        Scene scene = new Scene(this.asParent());
        scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
        this.stage.setScene(scene);
        this.stage.setTitle("Настройки");
        this.stage.getIcons().add(new Image(Objects.requireNonNull(Main.class
                .getResourceAsStream("images/logo_big.png"))));
        // controller.initialize runs only after the window is shown, when the controls and model
        // listeners already exist.
        this.stage.addEventHandler(WindowEvent.WINDOW_SHOWN, window -> this.controller.initialize());
        this.stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        this.stage.show();
    }

    //  Displays an exception message to the user and then clears it from the model.
    //  Null or blank messages are ignored.
    private void showError(String message) {
        // The null check also covers the null written back below after each message is shown.
        if (message == null || message.isBlank()) {
            return;
        }

        // The alert button is created on the first error and reused for later ones.
        if (this.alertButton == null) {
            this.alertButton = new AlertButton(this.view);
        }
        // Showing and clearing are deferred to the FX thread; clearing to null means the same
        // text, set again later, still counts as a change and is shown again.
        Platform.runLater(() -> {
            this.alertButton.show(message);
            this.model.setExceptionMessage(null);
        });
    }

    /**
     * Saves the stage location on a close request; the event is not consumed, so the close
     * proceeds.
     */
    private void closeSceneHandler(WindowEvent event) {
        WindowManager.saveStageLocation("settings", this.stage);
    }

    /// ////////// [ Animations ] ///////////
    //  Slides the save button in or out of view.
    private class SaveAnimation extends CachedTransition {
        /**
         * The key frame at zero sets the start position and the one at 1000 ms sets the end:
         * showing moves translateY from -60 to 0, hiding moves it from 0 to -60, both eased at
         * each end; the transition's node is the root view.
         */
        SaveAnimation(boolean show) {
            super(SettingsView.this.view, new Timeline(
                    new KeyFrame(Duration.ZERO, new KeyValue[]{
                            new KeyValue(SettingsView.this.save.translateYProperty(),
                                    show ? -60 : 0,
                                    Interpolator.EASE_BOTH)
                    }),
                    new KeyFrame(Duration.millis(1000), new KeyValue[]{
                            new KeyValue(SettingsView.this.save.translateYProperty(),
                                    show ? 0 : -60,
                                    Interpolator.EASE_BOTH)
                    })
            ));

            // The transition's cycle duration is set to half a second, with no start delay.
            this.setCycleDuration(Duration.seconds(0.5));
            this.setDelay(Duration.seconds(0));
        }
    }
}
