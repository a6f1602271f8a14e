package com.selnenia.goodmanagement.app.notifications;

import com.selnenia.goodmanagement.api.contracts.notifications.NewInboxMessageNotification;
import com.selnenia.goodmanagement.api.longpolling.consumers.CommunicationHubMessageConsumer;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.server.ServerMain;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

/**
 * After login the dashboard runs the hub consumer; what the server pushes reaches the callbacks the
 * screens register, and the consumer connects again when the server goes away and comes back.
 */
class NotificationsTest {
    /**
     * Addressed to user 1, the user the test logs in as. Payload keys use the server's capitalised
     * names.
     */
    private static final String NEW_MESSAGE = "{\"target\":\"OnNewInboxMessageReceived\",\"userIds\":[1],"
            + "\"payload\":{\"Topic\":\"Отчёт за неделю\",\"Sender\":\"Петрова\",\"MessageAmount\":2,\"Id\":7,\"RecipientId\":1}}";
    private static final String MAIL_UPDATED = "{\"target\":\"OnMailUpdated\",\"userIds\":[1]}";

    /**
     * Filled on the consumer's threads and drained by the test thread, so these are blocking
     * queues.
     */
    private final BlockingQueue<NewInboxMessageNotification> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> mailUpdates = new LinkedBlockingQueue<>();

    @Test
    void twoKindsOfNotificationsReachTheCallbacksAlsoAfterServerRestarts() throws Exception {
        StandIn.login(1, 1, "alpha-1");
        CommunicationHubMessageConsumer consumer = CommunicationHubMessageConsumer.getInstance();
        consumer.setOnMessageReceived(messages::add);
        // OnMailUpdated carries no payload. String.valueOf turns the null argument into the text
        // "null" checked below.
        consumer.setOnMailUpdated(nothing -> mailUpdates.add(String.valueOf(nothing)));

        // Twenty seconds, because the consumer may still be connecting after login. Pushes repeat
        // until one lands.
        NewInboxMessageNotification message = pushUntilReceived(NEW_MESSAGE, messages, 20);
        assertEquals("Отчёт за неделю", message.getTopic());
        assertEquals("Петрова", message.getSender());
        assertEquals(2, message.getMessageAmount());
        assertEquals("null", pushUntilReceived(MAIL_UPDATED, mailUpdates, 5));

        // The server goes away and comes back: the consumer builds a new connection on its own.
        Object first = StandIn.hub();
        restartServer();
        // Forty seconds leaves room for the consumer's reconnect timer after the two-second
        // outage.
        assertNotNull(pushUntilReceived(NEW_MESSAGE, messages, 40));
        Object second = StandIn.hub();
        assertNotSame(first, second);
        assertEquals("CONNECTED", StandIn.state(second));

        // A stop right after that reconnect (as a logout does) leaves the reconnect timer usable:
        // the next drop is reconnected too.
        consumer.stop();
        assertNotNull(pushUntilReceived(MAIL_UPDATED, mailUpdates, 40));
        restartServer();
        assertNotNull(pushUntilReceived(MAIL_UPDATED, mailUpdates, 40));
        assertEquals("CONNECTED", StandIn.state(StandIn.hub()));
    }

    /** Stops the in-process stand-in, keeps it down for two seconds and starts it again (same state). */
    private static void restartServer() throws Exception {
        ServerMain.stop();
        // If something still accepts connections after stop, another process owns the port.
        // Restarting would drop nothing, so the test is aborted rather than failed.
        try (Socket ignored = new Socket("localhost", 5000)) {
            Assumptions.abort("another process serves localhost:5000; only an in-process server can be restarted");
        } catch (java.io.IOException down) {
            // gone, as wanted
        }
        // The server stays down long enough for the consumer to notice the drop.
        Thread.sleep(2000);
        ServerMain.start();
    }

    /** Pushes the hub message through the stand-in once a second until the callback got it. */
    private static <T> T pushUntilReceived(String push, BlockingQueue<T> received, int seconds) throws Exception {
        // Repeated pushes can deliver duplicates. Leftovers are cleared so they cannot satisfy
        // this wait.
        received.clear();
        // 1000L keeps the product in long arithmetic.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            try {
                HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:5000/stub/hub/push"))
                        .POST(HttpRequest.BodyPublishers.ofString(push)).header("Content-Type", "application/json").build(),
                        HttpResponse.BodyHandlers.discarding());
            } catch (java.io.IOException serverDown) {
                // not back yet
            }
            // The one-second poll also paces the pushes at one per second.
            T value = received.poll(1, TimeUnit.SECONDS);
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("no hub message within " + seconds + " s");
    }
}
