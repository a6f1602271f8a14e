/*
 * Exercises the staff screen. open logs in, loads the role's organisations with a blocking call,
 * builds the model, controller and view through StandIn.fx, and waits until the seeded staff and
 * the organisation's positions are listed. Tests press the view's private buttons by reflection,
 * fill in and confirm the dialogs that appear among the view's children, or call the controller
 * directly to get past those dialogs' checks. select and settle wait out the loading of details
 * that follows a selection; settle does this by watching the OkHttp dispatcher behind the API
 * proxy. Results are read back through the API, through a Hub for pushed messages, and through a
 * fresh login window model.
 */
package com.selnenia.goodmanagement.app.staff;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.requests.user.ChangeUserCredentialsRequest;
import com.selnenia.goodmanagement.app.Hub;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.LoginController;
import com.selnenia.goodmanagement.app.controllers.StaffController;
import com.selnenia.goodmanagement.app.models.LoginModel;
import com.selnenia.goodmanagement.app.models.StaffModel;
import com.selnenia.goodmanagement.app.views.StaffView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.storage.AvatarStorage;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.dialogs.AddUserDialog;
import com.selnenia.goodmanagement.controls.dialogs.ChangeUserCredentialsDialog;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.staff.UserTerminalsViewer;
import com.selnenia.goodmanagement.controls.staff.UserViewer;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXTextField;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.image.Image;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.junit.jupiter.api.BeforeAll;
import retrofit2.Retrofit;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The staff screen (StaffView, StaffController, StaffModel) against the stand-in, as the dashboard opens it. */
class StaffTest {

    /**
     * Belong to each test instance and are replaced by each open, because the tests log in as
     * different users.
     */
    private StaffModel model;
    private StaffController controller;
    private StaffView view;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Started once for the class; each test then logs in through open.
        StandIn.start();
    }

    /** Logs in and opens the staff window as DashboardController/WindowManager.createStaff do. */
    private void open(int organizationId, int userId, String password) throws Exception {
        // A failed login stops the test here, before ApplicationProperties is read for the user
        // and role.
        assertNull(StandIn.login(organizationId, userId, password).getExceptionMessage());
        ObservableList<ApplicationTerminal> roles = FXCollections.observableArrayList(ApplicationProperties.getApplicationUser().getRoleTerminals());
        ApplicationTerminal role = ApplicationProperties.getApplicationUser().getSelectedRole();
        OrganizationMapper mapper = (OrganizationMapper) MapperFactory.getInstance().getMapper(OrganizationMapper.class);
        // Fetched with a blocking call on the test thread, before the JavaFX block uses the list.
        List<OrganizationViewModel> organizations = mapper.fromOrganizationDtoToModel(
                GoodManagementApi.getInstance().getGoodManagementApi().getSchemaOrganizations(role.getId()).execute().body());
        StandIn.fx(() -> {
            OrganizationViewModel own = organizations.stream()
                    .filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId())
                    .findFirst().orElse(null);
            model = new StaffModel(FXCollections.observableArrayList(roles), role, own);
            controller = new StaffController(model);
            controller.updateOrganizations(organizations);
            view = new StaffView(controller, model);
            view.show(role);
            return null;
        });
        // The staff list and the organisation's positions are filled after show. Two staff members
        // is the seeded minimum that the tests look up.
        StandIn.await(() -> model.getStaff().size() >= 2 && !model.getOrganizationTerminals().isEmpty());
    }

    /**
     * First match by last name, or null; the tests use null to assert that someone is absent.
     */
    private UserViewModel staff(String lastName) {
        return model.getStaff().stream().filter(x -> lastName.equals(x.getLastName())).findFirst().orElse(null);
    }

    /** Opens the dialog behind a button of the screen and answers it (a JFXDialog shown in the view). */
    private <T extends Node> T dialog(String button, Class<T> type) throws Exception {
        // Fires the named private button of the view.
        StandIn.fx(() -> {
            ((MFXButton) field(view, button)).fire();
            return null;
        });
        // If a dialog of this type is already among the view's children, this wait passes at once.
        StandIn.await(() -> view.asParent().getChildren().stream().anyMatch(type::isInstance));
        // Takes the last matching child, the one added most recently, so an older dialog of the
        // same type left open is skipped.
        return StandIn.fx(() -> view.asParent().getChildren().stream().filter(type::isInstance).map(type::cast)
                .reduce((a, b) -> b).orElseThrow());
    }

    private static void type(Object dialog, String textField, String text) throws Exception {
        StandIn.fx(() -> {
            ((MFXTextField) field(dialog, textField)).setText(text);
            return null;
        });
    }

    /**
     * btnConfirm must be declared by the dialog's own class, because field looks only at the
     * runtime class.
     */
    private static void confirm(Object dialog) throws Exception {
        StandIn.fx(() -> {
            ((MFXButton) field(dialog, "btnConfirm")).fire();
            return null;
        });
    }

    private void addUser(String firstName, String lastName, String login, String password) throws Exception {
        AddUserDialog add = dialog("btnStaffAdd", AddUserDialog.class);
        type(add, "txtFirstName", firstName);
        type(add, "txtLastName", lastName);
        type(add, "txtLogin", login);
        type(add, "txtPassword", password);
        confirm(add);
        // The screen selects a newly added user, so the wait covers both the list and the
        // selection.
        StandIn.await(() -> staff(lastName) != null && model.getSelectedUser() == staff(lastName));
    }

    private void changeCredentials(UserViewModel user, String login, String password) throws Exception {
        select(user);
        ChangeUserCredentialsDialog dialog = dialog("btnStaffCredentials", ChangeUserCredentialsDialog.class);
        type(dialog, "txtLogin", login);
        type(dialog, "txtPassword", password);
        // Returns without waiting for the result. Callers wait on the model or check that the
        // dialog is still open.
        confirm(dialog);
    }

    /** Selects the user in the staff list and waits for the details the screen then loads. */
    private void select(UserViewModel user) throws Exception {
        StandIn.fx(() -> {
            model.setSelectedUser(user);
            return null;
        });
        StandIn.await(() -> model.getSelectedUser() == user);
        // Setting the selection starts loading the user's details, which settle waits out.
        settle();
    }

    /**
     * Waits until the program's api client has no call running (its callbacks run inside the call) and the
     * JavaFX work they posted is done. The details update the shared user model in place, so no event tells.
     */
    private static void settle() throws Exception {
        // The API object is a Java proxy created by Retrofit. Its invocation handler's this$0
        // field holds that Retrofit instance.
        InvocationHandler handler = Proxy.getInvocationHandler(GoodManagementApi.getInstance().getGoodManagementApi());
        // Retrofit's call factory is the OkHttpClient, whose dispatcher counts the calls still
        // queued or running.
        Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) field(handler, "this$0")).callFactory()).dispatcher();
        StandIn.await(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        StandIn.fx(() -> null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's runtime class, so inherited fields are not
        // found; setAccessible opens private fields.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    void staffAreCreatedPlacedOnAPositionGivenNewCredentialsAnAvatarAndFired() throws Exception {
        // Position 1 of organisation 1, which this test expects to have staff rights.
        open(1, 1, "alpha-1");
        assertNotNull(staff("Иванов"));
        assertNotNull(staff("Петрова"));

        // Each addUser waits until the new user is listed and selected.
        addUser("Мария", "Кузнецова", "kuznetsova", "kz-1");
        addUser("Павел", "Орлов", "orlov", "or-1");
        UserViewModel maria = staff("Кузнецова");
        UserViewModel pavel = staff("Орлов");

        // edit: Maria takes a vacant position (seeded: «Бухгалтерия»), moved over in the viewer's position lists
        Hub mariaHub = new Hub(maria.getId(), "kz-1");
        select(maria);
        UserViewer viewer = field(view, "usrViewer");
        // Edit mode, moving the first available position, the search and the commit all run in one
        // JavaFX block, in the order a user would click.
        int position = StandIn.fx(() -> {
            ((MFXButton) field(view, "btnStaffEdit")).fire();
            UserTerminalsViewer positions = field(viewer, "srtViewer");
            MFXListView<TerminalViewModel> available = field(positions, "lstAvailableTerminals");
            // The first available position. If none is free, IndexOutOfBoundsException fails the
            // test.
            TerminalViewModel vacant = available.getItems().get(0);
            available.getSelectionModel().selectItem(vacant);
            ((MFXButton) field(positions, "btnAdd")).fire();
            // a search that hides the moved position does not undo the move
            ((MFXTextField) field(positions, "txtSearchCurrent")).setText("нет такого поста");
            ((MFXButton) field(view, "btnStaffCommit")).fire();
            // The position's id is returned from the block for the checks below.
            return vacant.getId();
        });
        // The viewer returning to VIEW mode marks the commit as finished.
        StandIn.await(() -> viewer.getMode() == EditingMode.VIEW);
        // The server now lists exactly this one position for the user.
        assertEquals(List.of(position), GoodManagementApi.getInstance().getGoodManagementApi()
                .getUser(1, maria.getId()).execute().body().getTerminals().stream().map(x -> x.getId()).toList());
        // her program hears of it (OnUserChanged, holdings keyed as its ApplicationUserDtoOld reads them)
        String pushed = mariaHub.poll();
        // The user's data sits inside the message as an escaped JSON string, so the expected keys
        // carry backslashes: the literal matches \"id\": followed by the position's id. The whole
        // message serves as the failure text.
        assertTrue(pushed.contains("OnUserChanged") && pushed.contains("\\\"id\\\":" + position)
                && pushed.contains("\\\"organizationId\\\":1"), pushed);

        // avatar: uploaded, then shown through users/{id}/avatar and the AvatarStorage cache
        controller.updateAvatar(null, png(java.awt.Color.GRAY), maria, viewer);
        StandIn.await(() -> maria.getAvatar() != null);
        // The cache is asked for the image at size 64, and the width of 64 shows the 40-pixel
        // upload came back at the requested size.
        Image avatar = AvatarStorage.getInstance().get(maria.getAvatar(), 64);
        assertNotNull(avatar);
        assertEquals(64, avatar.getWidth());

        // fire Pavel: the login window no longer offers his account
        select(pavel);
        ConfirmationDialog fire = dialog("btnStaffChangeState", ConfirmationDialog.class);
        confirm(fire);
        StandIn.await(pavel::isFired);
        // A fresh login window model reads the user list from the server, apart from the staff
        // screen.
        LoginModel loginWindow = new LoginModel(StandIn.TENANT);
        OrganizationViewModel alpha = new OrganizationViewModel();
        alpha.setId(1);
        new LoginController(loginWindow).loadUsers(alpha);
        // Waits for a non-empty list, because loadUsers fills it later.
        StandIn.await(() -> loginWindow.getUsers() != null && !loginWindow.getUsers().isEmpty());
        // The fired user is missing while the new user is present, so the list is not simply
        // empty.
        assertTrue(loginWindow.getUsers().stream().noneMatch(x -> x.getId() == pavel.getId()));
        assertTrue(loginWindow.getUsers().stream().anyMatch(x -> x.getId() == maria.getId()));

        // new credentials, then Maria logs in with them
        changeCredentials(maria, "maria", "kz-2");
        // The local model shows the new login once the server has accepted the change.
        StandIn.await(() -> "maria".equals(maria.getLogin()));
        // The old password is now refused. Logging in with the new one replaces the current
        // session in ApplicationProperties; the next test's open replaces it again.
        assertEquals("Неверный пароль", StandIn.login(1, maria.getId(), "kz-1").getExceptionMessage());
        assertNull(StandIn.login(1, maria.getId(), "kz-2").getExceptionMessage());
        assertEquals("maria", ApplicationProperties.getApplicationUser().getLogin());
    }

    @Test
    void theDialogsRefuseAnEmptyLoginAndSendNothing() throws Exception {
        open(1, 1, "alpha-1");
        UserViewModel petrova = staff("Петрова");
        changeCredentials(petrova, "", "new-pass");
        // The dialog is still among the view's children, so the confirm with an empty login did
        // not close it.
        assertTrue(StandIn.fx(() -> view.asParent().getChildren().stream().anyMatch(ChangeUserCredentialsDialog.class::isInstance)));

        AddUserDialog add = dialog("btnStaffAdd", AddUserDialog.class);
        type(add, "txtFirstName", "Олег");
        type(add, "txtLastName", "Без логина");
        // No login is typed before confirming.
        type(add, "txtPassword", "pass");
        confirm(add);
        // Waits until no API call is running, so any request the confirm might have sent has
        // finished before the checks.
        settle();

        assertNull(staff("Без логина"));
        // The server still holds the old login.
        assertEquals("petrova", GoodManagementApi.getInstance().getGoodManagementApi().getUser(1, petrova.getId()).execute().body().getLogin());
    }

    @Test
    void credentialsTheServerRefusesLeaveTheOldOnes() throws Exception {
        open(1, 1, "alpha-1");
        UserViewModel petrova = staff("Петрова");
        ChangeUserCredentialsRequest taken = new ChangeUserCredentialsRequest();
        taken.setLogin("ivanov");
        taken.setPassword("x");
        // Called directly, past the dialog's checks, so what shows is the server's own refusal of
        // a login already in use.
        controller.updateCredentials(taken, petrova);
        StandIn.await(() -> model.getExceptionMessage() != null);
        assertEquals("Логин «ivanov» уже занят", model.getExceptionMessage());

        ChangeUserCredentialsRequest blank = new ChangeUserCredentialsRequest();
        // A blank login, which the server refuses with a different message.
        blank.setLogin(" ");
        blank.setPassword("x");
        controller.updateCredentials(blank, petrova);
        StandIn.await(() -> "Не указан логин".equals(model.getExceptionMessage()));

        assertEquals("petrova", GoodManagementApi.getInstance().getGoodManagementApi().getUser(1, petrova.getId()).execute().body().getLogin());
    }

    @Test
    void aPositionWithoutStaffRightsSeesNoActionsAndIsRefused() throws Exception {
        // Position 2 of organisation 1, which this test expects to lack staff rights.
        open(1, 2, "alpha-2");
        assertFalse(StandIn.fx(() -> ((MFXButton) field(view, "btnStaffAdd")).isVisible()));
        select(staff("Иванов"));
        assertFalse(StandIn.fx(() -> ((MFXButton) field(view, "btnStaffEdit")).isVisible()
                || ((MFXButton) field(view, "btnStaffCredentials")).isVisible()));

        // Called directly because the hidden buttons cannot be pressed, so only the server can
        // refuse.
        controller.createUser("Иван", "Лишний", "extra", "pass");
        StandIn.await(() -> model.getExceptionMessage() != null);
        assertEquals("Недостаточно прав для создания сотрудника", model.getExceptionMessage());
        assertNull(staff("Лишний"));
    }

    @Test
    void aNewAvatarUnderTheSameAddressIsFetchedAgainNotServedFromTheCache() throws Exception {
        open(1, 1, "alpha-1");
        UserViewModel ivanov = staff("Иванов");
        select(ivanov);
        // A solid red PNG is uploaded for the user, with null as the viewer argument.
        controller.updateAvatar(null, png(java.awt.Color.RED), ivanov, null);
        StandIn.await(() -> ivanov.getAvatar() != null);
        String address = ivanov.getAvatar();
        // A solid fill keeps its exact colour when scaled to 16 pixels, so the pixel at (8, 8)
        // equals Color.RED exactly.
        assertEquals(javafx.scene.paint.Color.RED, AvatarStorage.getInstance().get(address, 16).getPixelReader().getColor(8, 8));

        // The test expects this second upload to keep the same address, so the wait below may pass
        // at once; settle then waits for the remaining calls.
        controller.updateAvatar(null, png(java.awt.Color.BLUE), ivanov, null);
        StandIn.await(() -> address.equals(ivanov.getAvatar()));
        settle();
        // Blue at the same address means the cache fetched the image again rather than serving the
        // red copy.
        assertEquals(javafx.scene.paint.Color.BLUE, AvatarStorage.getInstance().get(address, 16).getPixelReader().getColor(8, 8));
    }

    /**
     * A solid 40×40 RGB image encoded as PNG in memory; dispose frees the graphics context before
     * encoding.
     */
    private static byte[] png(java.awt.Color color) throws Exception {
        BufferedImage picture = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = picture.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 40, 40);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
