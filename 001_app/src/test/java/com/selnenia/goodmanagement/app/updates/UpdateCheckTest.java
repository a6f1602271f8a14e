/*
 * Drives Main.start through its update check by setting the server's minimal version with a PUT to
 * localhost:5000/stub/updates/minimal-version and then watching which windows appear. StandIn is
 * started once before all tests, and the running version is read once for deriving a higher one.
 * Each test that raises the minimal version sets it back to 1.0.0 in finally, so later tests see
 * the default. The private updateRequired and applyLaunchParameters of Main are reached by
 * reflection, and login windows are found by their title.
 */
package com.selnenia.goodmanagement.app.updates;

import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.tools.AppPreferences;
import com.selnenia.goodmanagement.app.tools.Utility;
import com.selnenia.goodmanagement.server.ServerMain;
import javafx.scene.Node;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The update check of Main.start against the stand-in's release, and the rules it rests on. No install
 * is ever started: the launcher's install button is never pressed.
 */
class UpdateCheckTest {
    /**
     * Login windows are told apart only by this title; logins() compares each showing stage's
     * title with it.
     */
    private static final String LOGIN_TITLE = "Авторизация GM";
    /**
     * Read once in start; the tests build a higher minimal version from its first dot-separated
     * part.
     */
    private static String running;

    @BeforeAll
    static void start() throws Exception {
        StandIn.start();
        running = Utility.getApplicationVersion(Main.class);
    }

    @Test
    void aMinimalVersionAboveTheRunningOneOpensTheLauncherThatDownloadsTheRelease(@TempDir Path home) throws Exception {
        // Saved so finally can restore it; meanwhile user.home points at the temp dir, where the
        // launcher is expected to write .goodmanagement/install.deb.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // Example: a running "3.2.1" splits to "3", so the minimal version becomes "4.0.0", higher
        // at the first part.
        setMinimalVersion((Integer.parseInt(running.split("\\.")[0]) + 1) + ".0.0");
        Stage stage = null;
        try {
            // Main.start gets this stage as its launcher; the stage is returned so finally can
            // hide it.
            stage = StandIn.fx(() -> {
                Stage launcher = new Stage();
                new Main().start(launcher);
                return launcher;
            });
            // An effectively final copy for the lambdas, since stage is reassigned and cannot be
            // captured.
            Stage shown = stage;
            // On Linux the launcher asks for the password once the package is downloaded.
            StandIn.await(() -> shown.isShowing() && visible(shown, "#tfPassword"));
            assertTrue(StandIn.fx(() -> visible(shown, "#btnUpdate")));
            // The installer file must match, byte for byte, what the server's download endpoint
            // returns for version 1.0.0 on Linux.
            assertArrayEquals(get("http://localhost:5000/api/updates/download?version=1.0.0&os=Linux"),
                    Files.readAllBytes(home.resolve(".goodmanagement/install.deb")));
        } finally {
            System.setProperty("user.home", userHome);
            setMinimalVersion("1.0.0");
            // stage stays null if the call through StandIn.fx threw, and then there is nothing to
            // hide.
            if (stage != null) {
                Stage launcher = stage;
                StandIn.fx(() -> {
                    launcher.hide();
                    return null;
                });
            }
        }
    }

    @Test
    void theLoginOpensAndTheLauncherClosesWhenTheUpdateCannotBeDownloaded() throws Exception {
        setMinimalVersion((Integer.parseInt(running.split("\\.")[0]) + 1) + ".0.0");
        // Points stub.packageHost at localhost:1, where the test expects nothing to listen, so the
        // download fails.
        System.setProperty("stub.packageHost", "localhost:1");
        try {
            startAndAwaitLogin();
            // Once the login shows, no showing window may still carry the update-check title.
            assertTrue(StandIn.fx(() -> Window.getWindows().stream()
                    .noneMatch(w -> w.isShowing() && "Проверка обновлений".equals(((Stage) w).getTitle()))));
        } finally {
            // Cleared so later tests download from the usual host again.
            System.clearProperty("stub.packageHost");
            setMinimalVersion("1.0.0");
        }
    }

    @Test
    void theLoginOpensWhenTheMinimalVersionIsNotAboveTheRunningOneOrTheServerIsDown() throws Exception {
        // Equal versions need no update, so the login must open directly.
        setMinimalVersion(running);
        startAndAwaitLogin();

        ServerMain.stop();
        // If a connection still succeeds, another process holds the port and Main would still
        // reach a server, so the test is aborted rather than failed.
        try (Socket ignored = new Socket("localhost", 5000)) {
            Assumptions.abort("another process serves localhost:5000; only an in-process server can be stopped");
        } catch (IOException down) {
            // gone, as wanted
        }
        try {
            startAndAwaitLogin();
        } finally {
            // Restarted in finally so later tests have the server again.
            ServerMain.start();
        }
    }

    @Test
    void anUpdateIsRequiredOnlyWhenTheFirstDifferingPartOfTheMinimalVersionIsHigher() throws Exception {
        // Trace: first parts 1 and 1 are equal, second parts 1 > 0, so an update is required.
        assertTrue(updateRequired("1.1.0", "1.0.9"));
        assertTrue(updateRequired("2.0", "1.9.9"));
        assertFalse(updateRequired("1.0.0", "1.0.0"));
        // Second part 0 < 1 decides the result, even though the third part 5 is above 0.
        assertFalse(updateRequired("1.0.5", "1.1.0"));
        // parts beyond the shorter version are not compared
        assertFalse(updateRequired("1.2.3", "1.2"));
        // The part "1-beta" fails integer parsing; reflection wraps the NumberFormatException in
        // an InvocationTargetException.
        InvocationTargetException notANumber = assertThrows(InvocationTargetException.class,
                () -> updateRequired("1.1-beta", "1.0"));
        assertInstanceOf(NumberFormatException.class, notANumber.getCause());
    }

    @Test
    void aUserLaunchLinkStoresItsTenantAndOtherLinksAreIgnored() throws Exception {
        // Used in finally to remove TENANT_ID when none was stored before, so the test leaves the
        // preferences as it found them.
        Preferences preferences = Preferences.userNodeForPackage(Main.class);
        String stored = AppPreferences.getString("TENANT_ID");
        try {
            launchWith("gm://user/acme");
            assertEquals("acme", AppPreferences.getString("TENANT_ID"));

            // Another link kind, a link with no tenant, an empty link and no arguments at all:
            // none of them may change the stored "acme".
            launchWith("gm://open/other");
            launchWith("gm://user");
            launchWith("gm://");
            launchWith();
            assertEquals("acme", AppPreferences.getString("TENANT_ID"));
        } finally {
            if (stored == null) {
                preferences.remove("TENANT_ID");
            } else {
                AppPreferences.setString("TENANT_ID", stored);
            }
        }
    }

    /** Runs Main.start on a new stage and waits for one more login window; then closes the login windows. */
    private static void startAndAwaitLogin() throws Exception {
        // Counts the login windows already showing, so the wait needs a new one rather than any.
        int before = StandIn.fx(() -> logins().size());
        StandIn.fx(() -> {
            new Main().start(new Stage());
            return null;
        });
        StandIn.await(() -> logins().size() > before);
        // Hiding every login window keeps the count low for the next call.
        StandIn.fx(() -> {
            logins().forEach(Window::hide);
            return null;
        });
    }

    private static List<Stage> logins() {
        return Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing())
                .map(w -> (Stage) w).filter(s -> LOGIN_TITLE.equals(s.getTitle())).collect(Collectors.toList());
    }

    /**
     * False when the stage has no scene or the lookup finds no node; true only for an existing,
     * visible node.
     */
    private static boolean visible(Stage stage, String selector) {
        Node node = stage.getScene() == null ? null : stage.getScene().getRoot().lookup(selector);
        return node != null && node.isVisible();
    }

    private static boolean updateRequired(String server, String local) throws Exception {
        // Reached by reflection with setAccessible; exceptions thrown inside come back wrapped in
        // InvocationTargetException.
        Method method = Main.class.getDeclaredMethod("updateRequired", String.class, String.class);
        method.setAccessible(true);
        return (boolean) method.invoke(new Main(), server, local);
    }

    private static void launchWith(String... args) throws Exception {
        Method method = Main.class.getDeclaredMethod("applyLaunchParameters", String[].class);
        method.setAccessible(true);
        // The receiver is null because the method is static; the cast to Object passes the array
        // as the single String[] argument instead of spreading it as varargs.
        method.invoke(null, (Object) args);
    }

    private static void setMinimalVersion(String version) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create("http://localhost:5000/stub/updates/minimal-version"))
                .PUT(HttpRequest.BodyPublishers.ofString("{\"minimalVersion\":\"" + version + "\"}"))
                .header("Content-Type", "application/json").build(), HttpResponse.BodyHandlers.ofString());
        // A non-200 reply fails the calling test, with the response body as the message.
        assertEquals(200, response.statusCode(), response.body());
    }

    /**
     * Returns the response body only; the status code is not checked.
     */
    private static byte[] get(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
    }
}
