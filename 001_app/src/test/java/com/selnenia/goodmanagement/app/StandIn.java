package com.selnenia.goodmanagement.app;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.longpolling.consumers.CommunicationHubMessageConsumer;
import com.selnenia.goodmanagement.app.controllers.LoginController;
import com.selnenia.goodmanagement.app.models.LoginModel;
import com.selnenia.goodmanagement.app.settings.ApplicationSettings;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.server.ServerMain;
import io.github.palexdev.materialfx.controls.MFXButton;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test base: the stand-in server (stubs/server) in-process on localhost:5000 unless one already answers
 * there, the JavaFX toolkit, and a login through the program's own LoginModel and LoginController.
 */
public final class StandIn {
    /**
     * The same tenant goes into the program's LoginModel and into Hub's auth header, so both sides
     * see the same data.
     */
    public static final String TENANT = "demo";

    private static boolean started;

    private StandIn() {
    }

    /**
     * Idempotent per process: every test class calls it, and only the first call probes the port
     * and starts anything.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // A connection that opens means some server already listens on 5000; the socket is closed
        // at once. Only a refused connection starts the in-process server.
        try (Socket ignored = new Socket("localhost", 5000)) {
            // a server already answers
        } catch (IOException notRunning) {
            ServerMain.start();
        }
        try {
            // startup throws IllegalStateException when the toolkit is already running, e.g.
            // started by another test class.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // toolkit already up
        }
        // Without this, the toolkit exits when the login window closes and no window is left.
        // Later fx calls would then never run and would wait out their 120 s.
        Platform.setImplicitExit(false);
        started = true;
    }

    /**
     * Logs in as the login window does: picks the organisation and the user by id, enters the password and
     * presses the button; waits until the dashboard window is shown. Returns the login model (its
     * exception message tells a refused login).
     */
    public static LoginModel login(int organizationId, int userId, String password) throws Exception {
        start();
        LoginModel model = new LoginModel(TENANT);
        LoginController controller = new LoginController(model);
        List<ObservableList<UserViewModel>> loaded = new CopyOnWriteArrayList<>();
        // Registered on the JavaFX thread before initialize, so no user-list load is missed. Empty
        // lists are not counted.
        fx(() -> {
            model.usersProperty().addListener((obs, ov, nv) -> {
                if (!nv.isEmpty()) loaded.add(nv);
            });
            return null;
        });
        // Read before the form starts, because that is the organisation whose users the form loads
        // on its own.
        Integer remembered = ApplicationSettings.getInstance().getLastSelectedOrganizationId();
        controller.initialize();
        await(() -> model.getOrganizations().stream().anyMatch(x -> x.getId() == organizationId));
        // the model's setters are queued on the JavaFX thread, so each step waits for the one before
        OrganizationViewModel organization = fx(() -> model.getOrganizations().stream()
                .filter(x -> x.getId() == organizationId).findFirst().orElseThrow());
        model.setSelectedOrganization(organization);
        controller.loadUsers(organization);
        // the form loads the users of the organisation picked last time as well, and then selects the user picked
        // last time (queued): the user is chosen only after that, or the password goes out with the earlier user
        boolean rememberedShown = fx(() -> model.getOrganizations().stream()
                .anyMatch(x -> remembered != null && x.getId() == remembered));
        // Expected loads: 2 when the remembered organisation is listed (its users and then ours),
        // otherwise 1. E.g. remembered 2 and asked 1 gives 2.
        await(() -> loaded.size() == (rememberedShown ? 2 : 1) && model.getUsers().stream().anyMatch(x -> x.getId() == userId));
        model.setSelectedUser(fx(() -> model.getUsers().stream().filter(x -> x.getId() == userId).findFirst().orElseThrow()));
        model.setPassword(password);
        await(() -> model.getSelectedOrganization() == organization && model.getSelectedUser() != null
                && model.getSelectedUser().getId() == userId && password.equals(model.getPassword()));
        // The button needs a window of its own. Success is seen as that window hidden while
        // another window (the dashboard) shows. Failure is seen as an exception message.
        MFXButton button = fx(() -> {
            MFXButton loginButton = new MFXButton("login");
            Stage stage = new Stage();
            stage.setScene(new Scene(new StackPane(loginButton)));
            stage.show();
            controller.login(loginButton);
            return loginButton;
        });
        await(() -> model.getExceptionMessage() != null
                || (!button.getScene().getWindow().isShowing() && Window.getWindows().stream().anyMatch(Window::isShowing)));
        return model;
    }

    /** The program's current hub connection, the one the dashboard shown last started (signalr is not readable here). */
    public static Object hub() {
        try {
            // Depends on the private field name hubConnection. A rename makes every caller fail
            // with IllegalStateException.
            Field field = CommunicationHubMessageConsumer.class.getDeclaredField("hubConnection");
            field.setAccessible(true);
            return field.get(CommunicationHubMessageConsumer.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each dashboard view starts a hub connection and the consumer keeps only the last one; the program has one
     * dashboard per process and its exit stops the hub. The replaced connections are stopped the same way, once
     * the current one is up (their close starts no reconnect then), so each hub message comes once.
     */
    public static void stopReplaced(Object... connections) throws Exception {
        await(() -> "CONNECTED".equals(state(hub())));
        for (Object connection : connections) {
            // Skips nulls and the current connection, compared by identity. hub() is read again
            // for each entry.
            if (connection != null && connection != hub()) {
                connection.getClass().getMethod("stop").invoke(connection);
                await(() -> "DISCONNECTED".equals(state(connection)));
            }
        }
    }

    /** A hub connection's state (CONNECTED, DISCONNECTED, ...). */
    public static String state(Object connection) {
        try {
            // String.valueOf turns a null state into "null", which matches neither CONNECTED nor
            // DISCONNECTED.
            return String.valueOf(connection.getClass().getMethod("getConnectionState").invoke(connection));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until no call of the program's api is under way, so every answer has been handled (what it queues for
     * the JavaFX thread runs before the caller's next fx step); checked twice, as an answer handled on the JavaFX
     * thread may start the next call.
     */
    public static void answered() throws Exception {
        // Reaches the OkHttp dispatcher through the first Retrofit-typed field of the proxy's
        // handler. The cast fails if the call factory is not an OkHttpClient.
        InvocationHandler handler = Proxy.getInvocationHandler(GoodManagementApi.getInstance().getGoodManagementApi());
        Field field = Arrays.stream(handler.getClass().getDeclaredFields())
                .filter(x -> x.getType() == Retrofit.class).findFirst().orElseThrow();
        field.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) ((Retrofit) field.get(handler)).callFactory()).dispatcher();
        for (int i = 0; i < 2; i++) {
            await(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
        }
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    public static <T> T fx(Callable<T> call) throws Exception {
        // On the JavaFX thread the call runs directly. Queuing it and blocking there would
        // deadlock, since the queued task could never run.
        if (Platform.isFxApplicationThread()) {
            return call.call();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(120, TimeUnit.SECONDS);
    }

    /** Waits up to 90 s (a loaded machine is slow) for the condition, letting the JavaFX thread run in between. */
    public static void await(BooleanSupplier condition) throws Exception {
        // The condition is checked at least once even past the deadline. Each check runs on the
        // JavaFX thread. The 50 ms sleep is off that thread, so queued work runs in between.
        long end = System.currentTimeMillis() + 90_000;
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }
}
