package com.selnenia.goodmanagement.app.communication;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.requests.communication.SaveDocumentRequest;
import com.selnenia.goodmanagement.api.requests.communication.SaveMessageRequest;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.settings.ApplicationSettings;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.Window;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the communication tests share: the caller's roles as the dashboard hands them to the screens and quick sends. */
final class Mail {

    /**
     * Not instantiated; the class only holds static helpers.
     */
    private Mail() {
    }

    /** Logs in through the login window's own classes and answers the user's roles. */
    static ObservableList<ApplicationTerminal> login(int organizationId, int userId, String password) throws Exception {
        // the previous user's windows are put away, as after a logout
        StandIn.fx(() -> {
            // Hiding a window takes it out of Window.getWindows(), so the loop walks a copy rather
            // than the live list.
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            return null;
        });
        // the login window opens on the organisation picked last time
        ApplicationSettings.getInstance().setLastSelectedOrganizationId(organizationId);
        // The hub in place before the login, kept so that the login's replacement of it can be
        // stopped afterwards.
        Object before = StandIn.hub();
        // A null exception message means the login went through; a refused one fails here and
        // shows its message.
        assertEquals(null, StandIn.login(organizationId, userId, password).getExceptionMessage());
        // the previous user's dashboard ends as the program ends one (its hub stopped), and the new one's first loads,
        // the mail counters the screens follow among them, are in before a screen opens
        StandIn.stopReplaced(before);
        StandIn.answered();
        return FXCollections.observableArrayList(ApplicationProperties.getApplicationUser().getRoleTerminals());
    }

    static ApplicationTerminal role(ObservableList<ApplicationTerminal> roles, int terminalId) {
        // A terminal id the user does not hold fails the test with NoSuchElementException.
        return roles.stream().filter(x -> x.getId() == terminalId).findFirst().orElseThrow();
    }

    /** The user's organisation, as the dashboard passes it to WindowManager.createCommunication. */
    static OrganizationViewModel organization() {
        OrganizationViewModel organization = new OrganizationViewModel();
        // Only the id is set; the other fields keep their defaults.
        organization.setId(ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId());
        return organization;
    }

    /** A dialog sent by the logged-in user's position through the program's api; answers its id. */
    static int send(int from, int to, String topic, String text, Integer... observers) throws Exception {
        SaveDocumentRequest request = new SaveDocumentRequest();
        request.setSenderId(from);
        request.setRecipientId(to);
        request.setTopic(topic);
        // List.of rejects null elements, so a null observer throws; no observers give an empty
        // list.
        request.setObservers(List.of(observers));
        request.setMessage(new SaveMessageRequest(text));
        var response = GoodManagementApi.getInstance().getGoodManagementApi().sendDialog(from, request).execute();
        // On failure, the HTTP status code is the assertion message.
        assertTrue(response.isSuccessful(), () -> String.valueOf(response.code()));
        // The body is the new dialog's id; a null body throws when unboxed to int.
        return response.body();
    }

    /** Waits until the JavaFX thread has worked off what many sends queued (notifications, counters). */
    static void settle() throws Exception {
        // Waits until ten round trips in a row each take under 50 ms. With the 200 ms pause that
        // is at least about two seconds. After 60 s it returns without failing.
        long end = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            long start = System.currentTimeMillis();
            StandIn.fx(() -> null);
            quiet = System.currentTimeMillis() - start < 50 ? quiet + 1 : 0;
            Thread.sleep(200);
        }
    }
}
