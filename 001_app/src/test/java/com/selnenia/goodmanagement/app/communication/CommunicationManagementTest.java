/*
 * Drives the communication management screen with its real model, controller and view against the
 * server. The first test sends documents through the api, finds them with the controller's search,
 * and changes their topic and recipient. It then archives one and checks the result with the
 * server's own search. The second test checks that a position without the right is refused, and
 * that results come in pages of fifty. Screen state is touched only through StandIn.fx, and since
 * answers arrive asynchronously each step waits with StandIn.await.
 */
package com.selnenia.goodmanagement.app.communication;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.CommunicationManagementController;
import com.selnenia.goodmanagement.app.models.CommunicationManagementModel;
import com.selnenia.goodmanagement.app.views.CommunicationManagementView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXTableView;
import io.github.palexdev.materialfx.controls.cell.MFXTableRowCell;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

/** The communication management screen: search over the organisation's mail, change a document, archive it by force. */
class CommunicationManagementTest {
    /**
     * The value is nanoTime modulo 1,000,000 written in base 36, at most four characters; for
     * example 123456 gives "2n9c". Topics carry it so that searches by topic find only this run's
     * documents.
     */
    private static final String RUN = Long.toString(System.nanoTime() % 1_000_000, 36);

    /**
     * Starts the server and the JavaFX toolkit once for the class; each test then logs in through
     * Mail.login itself.
     */
    @BeforeAll
    static void startStandIn() throws Exception {
        StandIn.start();
    }

    /**
     * The next and previous buttons belong to no window. The controller only enables or disables
     * them, and the tests read that state.
     */
    private record Screen(CommunicationManagementModel model, CommunicationManagementController controller, MFXButton next, MFXButton previous) {
        /**
         * Built on the JavaFX thread, as the view requires. The model gets its own copy of the
         * roles list, and the selected role is passed both to the model and to show.
         */
        static Screen open(ObservableList<ApplicationTerminal> roles, int terminalId) throws Exception {
            return StandIn.fx(() -> {
                CommunicationManagementModel model = new CommunicationManagementModel(FXCollections.observableArrayList(roles),
                        Mail.role(roles, terminalId), Mail.organization());
                CommunicationManagementController controller = new CommunicationManagementController(model);
                new CommunicationManagementView(controller, model).show(Mail.role(roles, terminalId));
                return new Screen(model, controller, new MFXButton(), new MFXButton());
            });
        }

        /**
         * The terminals load after show answers, so this waits until the id is listed before
         * reading it on the JavaFX thread.
         */
        TerminalViewModel terminal(int id) throws Exception {
            StandIn.await(() -> model.getTerminals().stream().anyMatch(x -> x.getId() == id));
            return StandIn.fx(() -> model.getTerminals().stream().filter(x -> x.getId() == id).findFirst().orElseThrow());
        }

        void search(List<TerminalViewModel> recipients, String topic) throws Exception {
            StandIn.fx(() -> {
                // Only recipients and topic are set. The date range runs from yesterday to today,
                // which covers documents sent during the test. Only next is passed: it ends
                // disabled when the results fit one page.
                controller.search(recipients, List.of(), List.of(), null, topic, LocalDate.now().minusDays(1), LocalDate.now(), next);
                return null;
            });
        }
    }

    @Test
    void aManagerFindsADocumentAndChangesItsTopicRecipientAndArchivesIt() throws Exception {
        // Sends two documents from terminal 1 to terminal 2, whose topics share a prefix so that
        // one search finds both.
        Mail.login(1, 1, "alpha-1");
        int first = Mail.send(1, 2, "Поставка " + RUN, "первая");
        Mail.send(1, 2, "Поставка " + RUN + " (2)", "вторая");

        // The screen opens on terminal 1, the position allowed to manage communication here.
        Screen ivanov = Screen.open(Mail.login(1, 1, "alpha-1"), 1);
        TerminalViewModel commerce = ivanov.terminal(2);
        ivanov.search(List.of(commerce), "Поставка " + RUN);
        StandIn.await(() -> ivanov.model().getDocuments().size() == 2);
        // Two results fit in one page of fifty, so there is no next page.
        assertTrue(ivanov.next().isDisable());
        DocumentViewModel document = StandIn.fx(() -> ivanov.model().getDocuments().stream()
                .filter(x -> x.getId() == first).findFirst().orElseThrow());
        // the table's «Обновлён» column tells an afternoon time from a morning one (24-hour clock)
        String updated = StandIn.fx(() -> {
            // Setting the last message time to 14:05 makes a 12-hour format show up, since it
            // would print 02:05.
            document.setLastMessage(document.getLastMessage().withHour(14).withMinute(5));
            // Screen holds none of the view's nodes, so the table is found by its style class
            // among the open windows.
            MFXTableView<DocumentViewModel> table = (MFXTableView<DocumentViewModel>) Window.getWindows().stream()
                    .map(w -> w.getScene().getRoot().lookup(".mfx-table-view")).filter(Objects::nonNull).findFirst().orElseThrow();
            // The cell is made by the column's own factory and updated with the document, giving
            // the same text the table shows.
            MFXTableRowCell<DocumentViewModel, ?> cell = table.getTableColumns().stream().filter(x -> "Обновлён".equals(x.getText()))
                    .findFirst().orElseThrow().getRowCellFactory().apply(document);
            cell.update(document);
            return cell.getText();
        });
        assertTrue(updated.endsWith(" 14:05"), updated);

        StandIn.fx(() -> {
            // Each change goes through the controller, and the document object changes only once
            // the server answers, hence the wait after each call.
            ivanov.controller().changeTopic(document, "Поставка " + RUN + " исправлено");
            return null;
        });
        StandIn.await(() -> document.getTopic().endsWith("исправлено"));
        TerminalViewModel branch = ivanov.terminal(4);
        StandIn.fx(() -> {
            ivanov.controller().changeRecipient(document, branch);
            return null;
        });
        StandIn.await(() -> document.getRecipient().getId() == 4);
        StandIn.fx(() -> {
            ivanov.controller().archive(document);
            return null;
        });
        StandIn.await(() -> document.getStatus() == com.selnenia.goodmanagement.api.enums.Status.Archival);
        // None of the three calls reported an error to the model.
        assertNull(ivanov.model().getExceptionMessage());

        // the server kept every change: the document left the first recipient and is archived
        var row = GoodManagementApi.getInstance().getGoodManagementApi()
                .searchCommunication(1, null, List.of(4), null, null, "исправлено", null, null, 1, 50).execute().body();
        // Queries the server directly rather than the screen, so the check does not rest on the
        // screen's copy of the document.
        assertEquals(1, row.size());
        assertEquals(com.selnenia.goodmanagement.api.enums.Status.Archival, row.get(0).getStatus());
    }

    @Test
    void resultsArePagedByFiftyAndOnlyPermittedPositionsMaySearch() throws Exception {
        // Position 2 lacks the right, so the screen reports it through the model's exception
        // message.
        Screen petrova = Screen.open(Mail.login(1, 2, "alpha-2"), 2);
        StandIn.await(() -> petrova.model().getExceptionMessage() != null);
        assertEquals("У поста «Коммерческий отдел» нет права управления коммуникацией", petrova.model().getExceptionMessage());

        var roles = Mail.login(1, 1, "alpha-1");
        // Fifty-one documents are one more than a page holds.
        for (int i = 0; i < 51; i++) {
            Mail.send(1, 2, "Лист " + RUN + " №" + i, "текст");
        }
        // Lets the JavaFX thread work off what the sends queued before the screen opens and
        // searches.
        Mail.settle();
        Screen ivanov = Screen.open(roles, 1);
        // An empty recipient list still finds all 51 documents, of which the first page holds 50.
        ivanov.search(List.of(), "Лист " + RUN);
        StandIn.await(() -> ivanov.model().getDocuments().size() == 50);
        assertFalse(ivanov.next().isDisable());
        StandIn.fx(() -> {
            // Previous starts disabled as on the first page, so nextPage has to enable it.
            ivanov.previous().setDisable(true);
            ivanov.controller().nextPage(ivanov.next(), ivanov.previous());
            return null;
        });
        // The second page holds the remaining 51 − 50 = 1 document and is the last one.
        StandIn.await(() -> ivanov.model().getDocuments().size() == 1);
        assertTrue(ivanov.next().isDisable());
        assertFalse(ivanov.previous().isDisable());
        StandIn.fx(() -> {
            ivanov.controller().previousPage(ivanov.next(), ivanov.previous());
            return null;
        });
        StandIn.await(() -> ivanov.model().getDocuments().size() == 50);
        assertTrue(ivanov.previous().isDisable());
    }
}
