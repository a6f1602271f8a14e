/*
 * Builds and runs the undecorated, transparent login window. The window is a stack of a logo pane,
 * a sliding control panel holding either the login page or the connection code page, a
 * subscription warning icon and a close button. Form controls are bound to the LoginModel, so the
 * organization and user lists, selections, password, status and errors flow through the model,
 * while logging in, loading users and reinitialising are handed to the LoginController. The
 * constructor builds every node before wiring listeners, and show() creates the scene, initialises
 * the controller once the window is on screen and plays an opening animation. Two inner
 * transitions animate the panel's position, clip height and page visibility between the two pages.
 */
package com.selnenia.goodmanagement.app.views;

import com.jfoenix.transitions.CachedTransition;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.LoginController;
import com.selnenia.goodmanagement.app.models.LoginModel;
import com.selnenia.goodmanagement.app.tools.AppPreferences;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.AlertButton;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXPasswordField;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.Objects;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Duration;
import javafx.util.StringConverter;

public class LoginView {

    private final LoginController controller;
    private final LoginModel model;
    /**
     * A new stage per view; show() configures it, and because JavaFX allows initStyle only before
     * a stage is first shown, show() is meant to run once per instance.
     */
    private final Stage stage = new Stage();

    /**
     * Registers every change listener added in initializeEvents.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    private MFXTextField code;
    private MFXComboBox<OrganizationViewModel> organization;
    private MFXComboBox<UserViewModel> user;
    private MFXPasswordField passwordField;

    private StackPane view;
    private VBox imageBox;
    private VBox controlBox;
    private VBox loginBox;
    private VBox codeBox;
    private VBox exitBox;
    private VBox warningBox;
    private AlertButton alertButton;
    private MFXButton login;
    private MaterialIcon warning;

    /**
     * Rounded clip of the control panel, shared with PageChangeAnimation, which animates its
     * height between 286 for the login page and 158 for the code page.
     */
    private Rectangle paneClip;

    /**
     * Building must come first: initializeEvents binds to the organization and user combo boxes,
     * which exist only after buildLoginPane has run.
     */
    public LoginView(LoginController controller, LoginModel model) {
        this.controller = controller;
        this.model = model;

        initializeView();
        initializeEvents();
    }

    private void initializeView() {

        view = new StackPane();
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/LoginView.css")).toExternalForm());
        // This transparent background, together with the transparent scene fill and stage style
        // set in show(), leaves only the styled main pane visible.
        view.setStyle("-fx-background-color:transparent;");

        StackPane content = buildContent();

        view.getChildren().add(content);
    }

    private StackPane buildContent() {

        StackPane result = new StackPane();
        result.getStyleClass().add("main-pane");
        ShadowManager.pop(result);

        VBox image = buildImagePane();

        VBox content = buildControlPane();

        VBox exit = buildExitPane();

        VBox warning = buildWarningPane();

        // Later children are drawn on top, so the warning icon and close button sit above the logo
        // and control panel and stay clickable.
        result.getChildren().addAll(content, image, warning, exit);

        return result;
    }

    private VBox buildImagePane() {

        imageBox = new VBox();
        // Starts lower and invisible; OpeningAnimation fades it in and lifts it from 135 to 20.
        imageBox.setTranslateY(135);
        imageBox.setOpacity(0);
        imageBox.setMinHeight(170);
        imageBox.setMaxHeight(170);
        imageBox.setAlignment(Pos.CENTER);
        StackPane.setAlignment(imageBox, Pos.TOP_CENTER);

        ImageView imageView = new ImageView();
        imageView.setImage(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/login.png"))));
        imageView.setFitWidth(150);
        imageView.setFitHeight(150);

        Label name = new Label("GOODMANAGEMENT");
        name.getStyleClass().add("logo-title");

        Label status = new Label();
        status.getStyleClass().add("logo-status");
        status.textProperty().bind(model.statusProperty());
        // The status line is hidden while the model's status text is empty.
        status.visibleProperty().bind(status.textProperty().isNotEmpty());

        imageBox.getChildren().addAll(imageView, name, status);

        return imageBox;
    }

    private VBox buildControlPane() {

        controlBox = new VBox();
        controlBox.setAlignment(Pos.TOP_CENTER);
        controlBox.getStyleClass().add("login-pane");
        controlBox.setFillWidth(true);
        controlBox.setPadding(new Insets(5, 30, 10, 30));
        controlBox.setSpacing(0);
        // Placed at 800, below the 500 pixel tall scene, so OpeningAnimation can slide it up into
        // view.
        controlBox.setTranslateY(800);

        // The clip width matches the 400 pixel scene width. With the login page the panel sits at
        // 214 and the clip is 286 tall; with the code page it sits at 342 and is 158 tall. So in
        // both states 214 + 286 = 342 + 158 = 500 keeps the panel's bottom on the window's lower
        // edge.
        paneClip = new Rectangle(400, 286);
        paneClip.setArcHeight(20);
        paneClip.setArcWidth(20);
        controlBox.setClip(paneClip);

        VBox login = buildLoginPane();

        VBox code = buildCodePane();

        controlBox.getChildren().addAll(login, code);

        return controlBox;
    }

    private VBox buildExitPane() {

        exitBox = new VBox();
        exitBox.getStyleClass().add("exit-pane");
        exitBox.setMinHeight(40);
        exitBox.setMaxHeight(40);
        exitBox.setAlignment(Pos.TOP_RIGHT);
        StackPane.setAlignment(exitBox, Pos.TOP_RIGHT);
        StackPane.setMargin(exitBox, new Insets(5, 5, 0, 0));

        MaterialIcon icon = new MaterialIcon(IconCode.CLOSE);
        icon.setFill(Color.WHITE);
        icon.setIconSize(32);

        MFXButton exit = new MFXButton();
        exit.setMinSize(40, 40);
        exit.setMaxSize(40, 40);
        exit.setGraphic(icon);
        exit.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Closing the login window ends the whole application: the JavaFX toolkit is shut down,
        // then the JVM exits with status 0.
        exit.setOnAction(e -> {
            Platform.exit();
            System.exit(0);
        });

        exitBox.getChildren().add(exit);

        return exitBox;
    }

    private VBox buildWarningPane() {

        warningBox = new VBox();
        warningBox.setMinHeight(40);
        warningBox.setMaxHeight(40);
        warningBox.setAlignment(Pos.TOP_LEFT);
        StackPane.setAlignment(warningBox, Pos.TOP_LEFT);
        StackPane.setMargin(warningBox, new Insets(5, 0, 0, 5));

        warning = new MaterialIcon(IconCode.NOTIFICATION_IMPORTANT);
        warning.setFill(Color.YELLOW);
        warning.setIconSize(32);
        // The warning icon shows only while the model reports the subscription status as false,
        // and its tooltip follows the model's subscription message.
        warning.visibleProperty().bind(model.subscriptionStatusProperty().not());
        VBox.setMargin(warning, new Insets(3));

        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(model.subscriptionMessageProperty());
        Tooltip.install(warning, tooltip);

        warningBox.getChildren().add(warning);

        return warningBox;
    }

    private VBox buildLoginPane() {

        loginBox = new VBox(0);
        loginBox.setAlignment(Pos.TOP_CENTER);
        loginBox.setFillWidth(true);
        // Binding managed to visible makes a hidden page take no layout space, so only the visible
        // page occupies the control panel.
        loginBox.managedProperty().bind(loginBox.visibleProperty());

        MFXButton code = new MFXButton("СМЕНИТЬ КОД ПОКЛЮЧЕНИЯ");
        code.getStyleClass().add("code-button");
        // Prefills the code field with the current tenant, then animates to the code page (false
        // selects that page).
        code.setOnAction(e -> {
            this.code.setText(model.getTenant());
            PageChangeAnimation anim = new PageChangeAnimation(false);
            anim.play();
        });

        HBox codeBox = new HBox(code);
        codeBox.setAlignment(Pos.CENTER_RIGHT);

        organization = new MFXComboBox<>();
        ControlsUtility.makeClickable(organization);
        organization.setMaxWidth(Double.MAX_VALUE);
        organization.setFloatingText("Организация");
        organization.setFloatMode(FloatMode.BORDER);
        VBox.setMargin(organization, new Insets(0, 0, 20, 0));

        user = new MFXComboBox<>();
        ControlsUtility.makeClickable(user);
        user.setMaxWidth(Double.MAX_VALUE);
        user.setFloatingText("Пользователь");
        user.setFloatMode(FloatMode.BORDER);
        // The list shows each user's login, and a null item shows a fixed fallback text;
        // fromString returns null for any text.
        user.setConverter(new StringConverter<>() {
            @Override
            public String toString(UserViewModel object) {
                if (object == null) return "Неизвестно";
                return object.getLogin();
            }

            @Override
            public UserViewModel fromString(String string) {
                return null;
            }
        });
        VBox.setMargin(user, new Insets(0, 0, 20, 0));

        passwordField = new MFXPasswordField();
        passwordField.setMaxWidth(Double.MAX_VALUE);
        passwordField.setFloatingText("Пароль");
        passwordField.setFloatMode(FloatMode.BORDER);
        // Enter in the password field triggers the same controller call as the login button,
        // passing the button in both cases.
        passwordField.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) controller.login(login);
        });
        VBox.setMargin(passwordField, new Insets(0, 0, 20, 0));

        // One-way binding: the model's password always mirrors the field, and setting that model
        // property directly while it is bound would throw.
        model.passwordProperty().bind(passwordField.textProperty());

        login = new MFXButton("ВОЙТИ");
        login.getStyleClass().add("login-button");
        login.setOnAction(e -> controller.login(login));

        loginBox.getChildren().addAll(codeBox, organization, user, passwordField, login);

        return loginBox;
    }

    private VBox buildCodePane() {

        codeBox = new VBox(0);
        codeBox.setAlignment(Pos.TOP_CENTER);
        codeBox.setFillWidth(true);
        codeBox.managedProperty().bind(codeBox.visibleProperty());

        MFXButton back = new MFXButton("НАЗАД");
        back.getStyleClass().add("code-button");
        // The back button appears only once a tenant is known, so with no tenant the code page
        // offers no way back until a code is saved. The binding re-evaluates whenever
        // tenantProperty changes.
        back.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getTenant() != null, model.tenantProperty()));
        back.setOnAction(e -> {
            PageChangeAnimation anim = new PageChangeAnimation(true);
            anim.play();
        });

        HBox backBox = new HBox(back);
        backBox.setAlignment(Pos.CENTER_RIGHT);

        code = new MFXTextField();
        code.setMaxWidth(Double.MAX_VALUE);
        code.setFloatingText("Код подключения");
        code.setFloatMode(FloatMode.BORDER);
        VBox.setMargin(code, new Insets(0, 0, 20, 0));

        MFXButton save = new MFXButton("СОХРАНИТЬ");
        save.setOnAction(e -> saveTenant());
        save.getStyleClass().add("login-button");

        codeBox.getChildren().addAll(backBox, code, save);

        return codeBox;
    }

    /**
     * A null or blank code is ignored. Otherwise the tenant is put into the model and into
     * preferences under TENANT_ID before controller.initialize() runs, and then the panel animates
     * to the login page.
     */
    private void saveTenant() {

        if (code.getText() == null || code.getText().isBlank()) return;

        model.tenantProperty().set(code.getText());
        AppPreferences.setString("TENANT_ID", code.getText());

        controller.initialize();

        PageChangeAnimation animation = new PageChangeAnimation(true);
        animation.play();
    }

    /**
     * Selections are synchronised in both directions between the combo boxes and the model. The
     * listeners that push model values back into a box check that the value is among its items; a
     * value missing from the current list clears the selection instead.
     */
    private void initializeEvents() {

        organization.itemsProperty().bind(model.organizationsProperty());
        user.itemsProperty().bind(model.usersProperty());

        // Organization picks made in the box are copied into the model.
        listenerManager.addChangeListener(organization.selectedItemProperty(), (obs, ov, nv) -> model.setSelectedOrganization(nv));

        // Fires for both user picks and direct model changes. It mirrors the model's organization
        // in the box and always asks the controller to load users for it, including when the new
        // value is null.
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (obs, ov, nv) -> {
            if (nv != null && organization.getItems().contains(nv)) organization.selectItem(nv);
            else organization.clearSelection();
            controller.loadUsers(nv);
        });

        // When the user list is replaced, the user already chosen in the model is reselected if
        // the new list contains it.
        listenerManager.addChangeListener(user.itemsProperty(), (obs, ov, nv) -> {
            if (nv != null && model.getSelectedUser() != null && user.getItems().contains(model.getSelectedUser()))
                user.selectItem(model.getSelectedUser());
        });

        listenerManager.addChangeListener(user.selectedItemProperty(), (obs, ov, nv) -> {
            model.selectedUserProperty().setValue(nv);
            // Deferred with runLater so focus moves to the password field after the current
            // selection event has been handled, and only when a user was actually chosen.
            Platform.runLater(() -> {
                if (nv != null) passwordField.requestFocus();
            });
        });

        // Mirrors the model's selected user into the box. A null or absent user clears the
        // selection, but only when one exists, so an empty box gets no needless clear.
        listenerManager.addChangeListener(model.selectedUserProperty(), (obs, ov, nv) -> {
            if (nv != null && user.getItems().contains(nv)) user.selectItem(nv);
            else if (user.getSelectedItem() != null) user.clearSelection();
        });

        listenerManager.addChangeListener(model.exceptionMessageProperty(), (obs, ov, nv) -> showError(nv));
    }

    /**
     * A null message is ignored, which also covers the null that this method writes back itself.
     * The alert is created lazily on the root pane. Resetting the model's message to null after
     * showing it lets the same text be reported again, since a change listener fires only when the
     * value actually changes.
     */
    private void showError(String message) {

        if (message == null) return;

        if (alertButton == null) alertButton = new AlertButton(view);

        Platform.runLater(() -> {
            alertButton.show(message);
            model.setExceptionMessage(null);
        });
    }

    public StackPane asParent() {
        return view;
    }

    public void show() {

        // The 400 by 500 scene matches the clip width and the panel positions the animations use.
        Scene scene = new Scene(asParent(), 400, 500);
        scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
        scene.setFill(Color.TRANSPARENT);
        stage.setScene(scene);
        stage.setTitle("Авторизация GM");
        stage.setResizable(false);
        // The transparent style has no system title bar or window buttons; the exit pane supplies
        // the close button.
        stage.initStyle(StageStyle.TRANSPARENT);
        stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
        // Work starts once the window is on screen: the controller is initialised, then the
        // opening animation shows the login page if a tenant is already known, otherwise the code
        // page.
        stage.addEventHandler(WindowEvent.WINDOW_SHOWN, window -> {
            controller.initialize();
            OpeningAnimation animation = new OpeningAnimation(model.getTenant() != null);
            animation.play();
        });
        stage.show();
    }

    /**
     * Timeline: the logo fades in within 50 ms, rests at 135 until 250 ms and rises to 20 by 500
     * ms. From 600 to 1000 ms the control panel slides up from 800 to 214 for the login page, or
     * to 342 for the code page, while the exit and warning panes fade in. Page visibility is set
     * discretely in the first two frames.
     */
    private class OpeningAnimation extends CachedTransition {

        OpeningAnimation(boolean showLogin) {

            // Each KeyValue interpolates from the previous frame that targets the same property.
            // Repeating translateY 135 at 250 ms makes the rise start only after the fade-in, and
            // repeating 800 and opacity 0 at 600 ms holds the panel and panes still until then.
            super(view, new Timeline(
                    new KeyFrame(Duration.ZERO,
                            new KeyValue(imageBox.opacityProperty(), 0.0, Interpolator.EASE_BOTH),
                            new KeyValue(exitBox.opacityProperty(), 0.0, Interpolator.EASE_BOTH),
                            new KeyValue(warningBox.opacityProperty(), 0.0, Interpolator.EASE_BOTH),
                            new KeyValue(loginBox.visibleProperty(), showLogin, Interpolator.DISCRETE),
                            new KeyValue(codeBox.visibleProperty(), !showLogin, Interpolator.DISCRETE)),
                    new KeyFrame(Duration.millis(50),
                            new KeyValue(imageBox.opacityProperty(), 1.0, Interpolator.EASE_BOTH),
                            new KeyValue(loginBox.visibleProperty(), showLogin, Interpolator.DISCRETE),
                            new KeyValue(codeBox.visibleProperty(), !showLogin, Interpolator.DISCRETE)),
                    new KeyFrame(Duration.millis(250),
                            new KeyValue(imageBox.translateYProperty(), 135, Interpolator.EASE_BOTH)),
                    new KeyFrame(Duration.millis(500),
                            new KeyValue(imageBox.translateYProperty(), 20, Interpolator.EASE_BOTH)),
                    new KeyFrame(Duration.millis(600),
                            new KeyValue(controlBox.translateYProperty(), 800, Interpolator.EASE_BOTH),
                            new KeyValue(exitBox.opacityProperty(), 0.0, Interpolator.EASE_BOTH),
                            new KeyValue(warningBox.opacityProperty(), 0.0, Interpolator.EASE_BOTH)),
                    new KeyFrame(Duration.millis(1000),
                            new KeyValue(controlBox.translateYProperty(), showLogin ? 214 : 342, Interpolator.EASE_BOTH),
                            new KeyValue(exitBox.opacityProperty(), 1.0, Interpolator.EASE_BOTH),
                            new KeyValue(warningBox.opacityProperty(), 1.0, Interpolator.EASE_BOTH))
            ));
            setCycleDuration(Duration.seconds(1.2));
            setDelay(Duration.seconds(0));
        }
    }

    // showLogin: true switches to the login page, false to the connection code page
    private class PageChangeAnimation extends CachedTransition {

        /**
         * With showLogin true: from 0 to 10 ms the code page shows at full opacity, with the panel
         * at 342 and the clip at 158. From 10 to 333 ms the code page fades out. From 333 to 666
         * ms the panel moves to 214 while the clip grows to 286. At 666 ms the pages swap
         * visibility, and from 666 to 1000 ms the login page fades in. With false, the same steps
         * run mirrored.
         */
        PageChangeAnimation(boolean showLogin) {

            // The start values are repeated at 10 and 333 ms to hold position, clip and visibility
            // constant. Without them the panel would begin moving at time zero instead of after
            // the old page has faded.
            super(view, new Timeline(
                    new KeyFrame(Duration.ZERO,
                            new KeyValue(loginBox.visibleProperty(), !showLogin, Interpolator.DISCRETE),
                            new KeyValue(codeBox.visibleProperty(), showLogin, Interpolator.DISCRETE),
                            new KeyValue(loginBox.opacityProperty(), showLogin ? 0.0 : 1.0, Interpolator.EASE_BOTH),
                            new KeyValue(codeBox.opacityProperty(), showLogin ? 1.0 : 0.0, Interpolator.EASE_BOTH),
                            new KeyValue(controlBox.translateYProperty(), showLogin ? 342 : 214, Interpolator.EASE_BOTH),
                            new KeyValue(paneClip.heightProperty(), showLogin ? 158 : 286, Interpolator.EASE_BOTH)),
                    new KeyFrame(Duration.millis(10),
                            new KeyValue(loginBox.visibleProperty(), !showLogin, Interpolator.DISCRETE),
                            new KeyValue(codeBox.visibleProperty(), showLogin, Interpolator.DISCRETE),
                            new KeyValue(showLogin ? codeBox.opacityProperty() : loginBox.opacityProperty(), 1.0, Interpolator.EASE_BOTH),
                            new KeyValue(controlBox.translateYProperty(), showLogin ? 342 : 214, Interpolator.EASE_BOTH),
                            new KeyValue(paneClip.heightProperty(), showLogin ? 158 : 286, Interpolator.EASE_BOTH)),
                    new KeyFrame(Duration.millis(333),
                            new KeyValue(showLogin ? codeBox.opacityProperty() : loginBox.opacityProperty(), 0.0, Interpolator.EASE_BOTH),
                            new KeyValue(controlBox.translateYProperty(), showLogin ? 342 : 214, Interpolator.EASE_BOTH),
                            new KeyValue(paneClip.heightProperty(), showLogin ? 158 : 286, Interpolator.EASE_BOTH)),
                    new KeyFrame(Duration.millis(666),
                            new KeyValue(loginBox.visibleProperty(), showLogin, Interpolator.DISCRETE),
                            new KeyValue(codeBox.visibleProperty(), !showLogin, Interpolator.DISCRETE),
                            new KeyValue(controlBox.translateYProperty(), showLogin ? 214 : 342, Interpolator.EASE_BOTH),
                            new KeyValue(paneClip.heightProperty(), showLogin ? 286 : 158, Interpolator.EASE_BOTH),
                            new KeyValue(showLogin ? loginBox.opacityProperty() : codeBox.opacityProperty(), 0.0, Interpolator.EASE_BOTH)),
                    new KeyFrame(Duration.millis(1000),
                            new KeyValue(showLogin ? loginBox.opacityProperty() : codeBox.opacityProperty(), 1.0, Interpolator.EASE_BOTH))
            ));
            setCycleDuration(Duration.seconds(0.6));
            setDelay(Duration.seconds(0));
        }
    }
}
