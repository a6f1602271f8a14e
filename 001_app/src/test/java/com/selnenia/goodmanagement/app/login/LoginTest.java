/*
 * Checks the client's login flow against the server that StandIn starts once for the class. A
 * seeded user's password yields a token and fills the static user and organisation settings, while
 * a wrong password leaves the server's error text on the model. The subscription check reports
 * paid only after the test puts a subscription through the stub endpoint, and an expired token
 * pair is replaced inside the API client during an ordinary call. TokenStorage and
 * ApplicationProperties are static, so each test logs in or sets tokens before it relies on them.
 */
package com.selnenia.goodmanagement.app.login;

import com.selnenia.goodmanagement.api.TokenStorage;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.dto.application.ApplicationUserDto;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.LoginController;
import com.selnenia.goodmanagement.app.models.LoginModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.server.state.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.ZonedDateTime;
import retrofit2.Response;

import static org.junit.jupiter.api.Assertions.*;

class LoginTest {

    @BeforeAll
    static void startStandIn() throws Exception {
        StandIn.start();
    }

    @Test
    void seededUserLogsInAndTheDashboardOpens() throws Exception {
        // The arguments are organization 1, user 1 and that user's seeded password, in the order
        // PolicyDesk.login names them.
        LoginModel model = StandIn.login(1, 1, "alpha-1");

        // A null exception message is how the model reports success; the next asserts read the
        // static state that this login filled.
        assertNull(model.getExceptionMessage());
        assertNotNull(TokenStorage.getToken());
        assertEquals("ivanov", ApplicationProperties.getApplicationUser().getLogin());
        assertNotNull(ApplicationProperties.getOrganizationSettings());
    }

    @Test
    void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginModel model = StandIn.login(1, 1, "wrong");

        // The expected text is the server's own message, carried to the model unchanged.
        assertEquals("Неверный пароль", model.getExceptionMessage());
    }

    @Test
    void subscriptionIsUnpaidUntilTheTestBuysIt() throws Exception {
        // checkSubscription answers asynchronously, so the wait is on the message: the status is
        // false both before an answer and after an unpaid one.
        LoginModel model = new LoginModel(StandIn.TENANT);
        new LoginController(model).checkSubscription();
        StandIn.await(() -> model.getSubscriptionMessage() != null);
        assertFalse(model.isSubscriptionStatus());

        // The period runs from yesterday to thirty days ahead, so the current time falls inside
        // it; ZonedDateTime.toString writes ISO-8601 with the offset.
        String body = String.format("{\"starts\":\"%s\",\"ends\":\"%s\"}", ZonedDateTime.now().minusDays(1), ZonedDateTime.now().plusDays(30));
        HttpResponse<String> bought = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:5000/stub/tenancy/demo/subscription"))
                .PUT(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json").build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, bought.statusCode());
        // The DELETE sits in finally so the tenant is unpaid again for later tests even when the
        // wait fails.
        try {
            // A fresh model and controller, so the paid status must come from a second server
            // call.
            LoginModel paid = new LoginModel(StandIn.TENANT);
            new LoginController(paid).checkSubscription();
            StandIn.await(paid::isSubscriptionStatus);
        } finally {
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:5000/stub/tenancy/demo/subscription"))
                    .DELETE().build(), HttpResponse.BodyHandlers.ofString());
        }
    }

    @Test
    void aRefusedTokenIsRefreshedAndTheCallRetried() throws Exception {
        // User 2 logs in first, so the client holds a session whose tokens the next lines
        // overwrite.
        StandIn.login(1, 2, "alpha-2");
        // the user's token pair has run out, at the server and at the client
        Session expired = new Session(2, 1, ZonedDateTime.now().minusMinutes(1), "expired");
        TokenStorage.setToken(expired.token);
        TokenStorage.setRefreshToken(expired.refreshToken);
        TokenStorage.setExpirationDate(ZonedDateTime.now().minusMinutes(1));
        // The values are copied before the call so the asserts can show both were replaced.
        String token = TokenStorage.getToken();
        String refresh = TokenStorage.getRefreshToken();
        // A plain authorised call; the asserts pass only if the refusal was handled inside the
        // client by refreshing and retrying before execute returned.
        Response<ApplicationUserDto> response = GoodManagementApi.getInstance().getGoodManagementApi().getApplicationUserInfo().execute();

        assertTrue(response.isSuccessful());
        assertNotEquals(token, TokenStorage.getToken());
        assertNotEquals(refresh, TokenStorage.getRefreshToken());
        assertTrue(TokenStorage.getExpirationDate().isAfter(ZonedDateTime.now()));
    }
}
