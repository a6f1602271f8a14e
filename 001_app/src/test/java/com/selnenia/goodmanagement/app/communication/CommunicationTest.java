/*
 * Drives the communication screen end to end. Each test logs users in through Mail and opens a
 * Screen, which builds a CommunicationModel and CommunicationController on the JavaFX thread and
 * shows a CommunicationView. It then calls the controller methods that the view's events would
 * call, and waits on the model for the outcome. Every touch of the model goes through StandIn.fx,
 * and every wait for an asynchronous result goes through StandIn.await. Loads are not ordered
 * among themselves, so Screen's awaitLoad, settled and section order the steps: a reload started
 * by an earlier step, or by the hub's counter update, cannot land after the test has moved on.
 * Some results are also checked straight against the REST API, the Hub pushes or the Store.
 */
package com.selnenia.goodmanagement.app.communication;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.GoodManagementV3Api;
import com.selnenia.goodmanagement.api.dto.communication.DocumentsAmountDto;
import com.selnenia.goodmanagement.api.requests.communication.SaveChannelRequest;
import com.selnenia.goodmanagement.app.Hub;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.CommunicationController;
import com.selnenia.goodmanagement.app.models.CommunicationModel;
import com.selnenia.goodmanagement.app.views.CommunicationView;
import com.selnenia.goodmanagement.app.views.CommunicationView.CommunicationSection;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.AttachmentList;
import com.selnenia.goodmanagement.controls.AttachmentListItem;
import com.selnenia.goodmanagement.controls.DocumentCreator;
import com.selnenia.goodmanagement.controls.DocumentList;
import com.selnenia.goodmanagement.controls.enums.AttachmentItemStatus;
import com.selnenia.goodmanagement.controls.enums.DocumentCreatorType;
import com.selnenia.goodmanagement.controls.enums.DocumentViewerType;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerConfirmInfoEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerPostponeEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerReportCreateEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerResponseEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorChannelArchivedEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorDraftSaveEvent;
import com.selnenia.goodmanagement.controls.events.DocumentCreatorMessageSentEvent;
import com.selnenia.goodmanagement.controls.events.DocumentListDeleteDocumentEvent;
import com.selnenia.goodmanagement.server.state.Communication;
import com.selnenia.goodmanagement.server.state.Store;
import com.jfoenix.controls.JFXDialog;
import io.github.palexdev.materialfx.controls.MFXButton;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** The communication screen (mail of a position) against the stand-in, through its model, controller and view. */
class CommunicationTest {
    /**
     * Suffix added to every topic, so topics differ from run to run and find(), which takes the
     * first exact topic match, cannot pick a document with the same words written earlier. It is
     * nanoTime modulo a million written in base 36, at most four characters: 123456, for example,
     * becomes "2n9c".
     */
    private static final String RUN = Long.toString(System.nanoTime() % 1_000_000, 36);

    /**
     * Started once for the whole class. Every test talks to it through the API, Mail, Hub and
     * Store, and no test here stops it.
     */
    @BeforeAll
    static void startStandIn() throws Exception {
        StandIn.start();
    }

    /** The screen of the logged-in user for one of its positions, joined and shown as WindowManager does. */
    private record Screen(CommunicationModel model, CommunicationController controller) {
        /**
         * Returns only after the view's first document load and the counter reloads have landed,
         * so the caller can switch sections or read lists at once. terminalId picks both the
         * model's selected position and the position the view is shown for.
         */
        static Screen open(ObservableList<ApplicationTerminal> roles, int terminalId) throws Exception {
            // Model and controller are built inside StandIn.fx like every other touch of the model
            // here, and the controller is given the model it updates.
            Screen screen = StandIn.fx(() -> {
                CommunicationModel model = new CommunicationModel(FXCollections.observableArrayList(roles),
                        Mail.role(roles, terminalId), Mail.organization());
                return new Screen(model, new CommunicationController(model));
            });
            // the window's first load lands before the test switches sections (loads are not ordered)
            screen.awaitLoad(() -> new CommunicationView(screen.controller, screen.model).show(Mail.role(roles, terminalId)));
            // The first load, the counters and the reloads those counters start must all be
            // settled before the screen is handed out. Without this, a test's first section switch
            // could be overtaken by a late inbox reload.
            screen.settled();
            return screen;
        }

        /** Runs the step on the JavaFX thread and waits until the document list it asks for has landed. */
        void awaitLoad(Runnable step) throws Exception {
            awaitLoad(step, model::getDocuments);
        }

        /** The same for the list the step loads (the drafts section loads its drafts, not the documents). */
        void awaitLoad(Runnable step, Supplier<List<DocumentViewModel>> list) throws Exception {
            // The list is read and the step is started in one JavaFX task, so no load can land
            // between the two and end the wait on a list the step did not ask for.
            var before = StandIn.fx(() -> {
                var documents = list.get();
                step.run();
                return documents;
            });
            // Compares references: the wait ends once the supplier returns a different list
            // object. This holds only because a load replaces the list rather than filling it in
            // place. Example: before is list A, the step's load sets list B, and the wait ends on
            // B != A.
            StandIn.await(() -> list.get() != before);
        }

        /** Read on the JavaFX thread (inside StandIn.await/fx). */
        DocumentViewModel find(String topic) {
            // Exact topic match, first hit wins, null when absent. Callers wrap it in
            // StandIn.await until it is non-null.
            return model.getDocuments().stream().filter(x -> topic.equals(x.getTopic())).findFirst().orElse(null);
        }

        /**
         * Waits until the steps before are answered, the screen's counters (bound to the static MailNotification)
         * show the position's counts as the stand-in keeps them, so the hub's update for those steps is in, and the
         * reloads of the section each counter change starts have landed: none of them lands after a section switch.
         */
        void settled() throws Exception {
            // First pass: calls already sent are answered, so the counters read next already
            // include their effects.
            StandIn.answered();
            // The position compared is whichever one the model has selected at this moment, read
            // on the JavaFX thread.
            int id = StandIn.fx(() -> model.getSelectedTerminal().getId());
            // Read synchronously from the test thread. The answer may list several positions, so
            // the entry with the selected id is taken, and orElseThrow fails the test if it is
            // missing.
            DocumentsAmountDto counts = GoodManagementApi.getInstance().getGoodManagementApi().getCounters(id).execute().body()
                    .stream().filter(x -> x.getRoleId() == id).findFirst().orElseThrow();
            // All six counters must match at once. A partial match means the hub's update has not
            // reached the model yet.
            StandIn.await(() -> model.getInboxCounter() == counts.getInbox() && model.getOutgoingCounter() == counts.getOutgoing()
                    && model.getPostponedCounter() == counts.getPostponed() && model.getInfoCounterProperty() == counts.getInfo()
                    && model.getDraftCounter() == counts.getDraft() && model.getPolicyCounter() == counts.getPolicy());
            // Second pass: the reloads started by the counter changes above are answered before
            // the method returns.
            StandIn.answered();
        }

        void section(CommunicationSection section) throws Exception {
            // Settles first, so that no reload from an earlier step lands after the switch and
            // replaces the new section's list.
            settled();
            // The drafts section fills getDrafts and every other section fills getDocuments, so
            // the wait watches the list that this section replaces. Watching the other list would
            // never see a change, or would end on an unrelated one.
            awaitLoad(() -> model.setSection(section), section == CommunicationSection.DRAFTS ? model::getDrafts : model::getDocuments);
            // The section property is checked as well, not only the list change.
            StandIn.await(() -> model.getSection() == section);
        }

        TerminalViewModel recipient(int terminalId) throws Exception {
            // The positions a user may write to arrive asynchronously, so the id is awaited before
            // it is taken. After that, orElseThrow fails only if the list changed in between.
            StandIn.await(() -> model.getTerminals().stream().anyMatch(x -> x.getId() == terminalId));
            return StandIn.fx(() -> model.getTerminals().stream().filter(x -> x.getId() == terminalId).findFirst().orElseThrow());
        }
    }

    /**
     * Sets only recipient, topic and message. The recipient may be null: the send path refuses
     * that, and a draft save accepts it.
     */
    private static DocumentViewModel dialog(TerminalViewModel recipient, String topic, String text) {
        DocumentViewModel document = new DocumentViewModel();
        document.setRecipient(recipient);
        document.setTopic(topic);
        document.setMessage(text);
        return document;
    }

    @Test
    void aDialogWrittenByOneUserIsAnsweredByTheOther() throws Exception {
        String topic = "Сводка " + RUN;
        Screen ivanov = Screen.open(Mail.login(1, 1, "alpha-1"), 1);
        TerminalViewModel commerce = ivanov.recipient(2);
        StandIn.fx(() -> {
            // Called as the creator's sent event would call it. On success the sender's screen
            // turns to OUTGOING, which the next line waits for.
            ivanov.controller().sendDocument(new DocumentCreatorMessageSentEvent(new DocumentCreator(), DocumentCreatorType.Dialog,
                    dialog(commerce, topic, "Пришлите сводку за неделю")));
            return null;
        });
        StandIn.await(() -> ivanov.model().getSection() == CommunicationSection.OUTGOING);
        // the hub's counter update may start an inbox reload before the section turns, and loads land in any order
        ivanov.settled();
        // An explicit reload of the outgoing list, awaited by reference, so the new dialog is
        // looked for in a list loaded after the send and the settle.
        ivanov.awaitLoad(ivanov.controller()::getDocuments);
        StandIn.await(() -> ivanov.find(topic) != null);

        // A second Screen in the same JVM, for position 2 after its own login. The dialog is
        // awaited in the list that screen opens with.
        Screen petrova = Screen.open(Mail.login(1, 2, "alpha-2"), 2);
        StandIn.await(() -> petrova.find(topic) != null);
        DocumentViewModel received = StandIn.fx(() -> petrova.find(topic));
        StandIn.fx(() -> {
            // getDocument fills the messages into the same row object, so the wait reads received
            // itself rather than a fresh lookup.
            petrova.controller().getDocument(received);
            return null;
        });
        StandIn.await(() -> received.getMessages().size() == 1);
        assertEquals("Пришлите сводку за неделю", received.getMessages().get(0).getText());

        StandIn.fx(() -> {
            // respondToDocument answers the document the model holds as open, using the text set
            // on it as the reply. On success the open document is cleared, which the next wait
            // watches.
            petrova.model().setDocument(received);
            received.setMessage("Сводка во вложении");
            petrova.controller().respondToDocument(new CommunicationDocumentViewerResponseEvent(received, DocumentViewerType.INBOX));
            return null;
        });
        StandIn.await(() -> petrova.model().getDocument() == null);
        // The answer must then be listed among position 2's outgoing documents.
        petrova.section(CommunicationSection.OUTGOING);
        StandIn.await(() -> petrova.find(topic) != null);

        // A fresh Screen for position 1 rather than the first one, so its list comes from a load
        // made after the answer.
        Screen back = Screen.open(Mail.login(1, 1, "alpha-1"), 1);
        StandIn.await(() -> back.find(topic) != null);
        DocumentViewModel answered = StandIn.fx(() -> back.find(topic));
        // After the answer, the row's sender is position 2.
        assertEquals(2, answered.getSender().getId());

        // the header search finds it by a word of the answer, with the other party
        StandIn.fx(() -> {
            // No first argument, a phrase found only in the answer, and the other party as the
            // filter. The search turns the screen to SEARCH and fills getSearchDocuments, not
            // getDocuments.
            back.controller().search(null, "во вложении", commerce);
            return null;
        });
        StandIn.await(() -> back.model().getSection() == CommunicationSection.SEARCH
                && back.model().getSearchDocuments().stream().anyMatch(x -> topic.equals(x.getTopic())));
        // No error was set anywhere along the way.
        assertNull(back.model().getExceptionMessage());
    }

    @Test
    void aDocumentMovesBetweenSectionsAsItIsDraftedSentPostponedAndArchived() throws Exception {
        String topic = "Черновик " + RUN;
        Screen ivanov = Screen.open(Mail.login(1, 1, "alpha-1"), 1);
        DocumentViewModel draft = dialog(ivanov.recipient(2), topic, "Текст черновика");
        var id = new SimpleIntegerProperty(0);
        StandIn.fx(() -> {
            ivanov.controller().saveDraft(new DocumentCreatorDraftSaveEvent(id, new DocumentCreator(), DocumentCreatorType.Dialog, draft));
            return null;
        });
        // A positive id means the draft is stored.
        StandIn.await(() -> id.get() > 0);
        StandIn.fx(() -> {
            // Drafts are reloaded explicitly, without switching the section.
            ivanov.controller().getDrafts();
            return null;
        });
        StandIn.await(() -> ivanov.model().getDrafts().stream().anyMatch(x -> x.getId() == id.get()));

        // a draft opened again comes back with its text
        DocumentViewModel listed = StandIn.fx(() -> ivanov.model().getDrafts().stream().filter(x -> x.getId() == id.get()).findFirst().orElseThrow());
        DocumentCreator creator = StandIn.fx(DocumentCreator::new);
        StandIn.fx(() -> {
            // loadDraft fills the listed row and the given creator, then turns the screen to
            // CREATION.
            ivanov.controller().loadDraft(listed, creator);
            return null;
        });
        StandIn.await(() -> ivanov.model().getSection() == CommunicationSection.CREATION);
        // The row taken from the list carries the draft's text once it is loaded.
        assertEquals("Текст черновика", listed.getMessage());

        // The stored id is put on the model before sending, and the steps after the send check
        // that the draft has left the drafts list.
        draft.setId(id.get());
        StandIn.fx(() -> {
            ivanov.controller().sendDocument(new DocumentCreatorMessageSentEvent(creator, DocumentCreatorType.Dialog, draft));
            return null;
        });
        StandIn.await(() -> ivanov.model().getSection() == CommunicationSection.OUTGOING);
        // Both the drafts section switch and a second explicit getDrafts, awaited until the sent
        // draft is gone.
        ivanov.section(CommunicationSection.DRAFTS);
        StandIn.fx(() -> {
            ivanov.controller().getDrafts();
            return null;
        });
        StandIn.await(() -> ivanov.model().getDrafts().stream().noneMatch(x -> x.getId() == id.get()));

        // another draft is deleted from its list
        var spare = new SimpleIntegerProperty(0);
        // A draft without a recipient: saving accepts it, unlike sending.
        StandIn.fx(() -> {
            ivanov.controller().saveDraft(new DocumentCreatorDraftSaveEvent(spare, new DocumentCreator(), DocumentCreatorType.Dialog,
                    dialog(null, "Лишний " + RUN, "удалить")));
            return null;
        });
        StandIn.await(() -> spare.get() > 0);
        // A bare row holding only the id. The event carries both the list and the row, and the row
        // is removed from that list once the delete is answered, which the wait below watches.
        DocumentViewModel row = new DocumentViewModel();
        row.setId(spare.get());
        DocumentList list = StandIn.fx(() -> {
            DocumentList result = new DocumentList();
            result.getItems().add(row);
            ivanov.controller().deleteDocument(new DocumentListDeleteDocumentEvent(result, row));
            return result;
        });
        StandIn.await(() -> list.getItems().isEmpty());
        assertEquals(404, GoodManagementApi.getInstance().getGoodManagementApi().getDocument(1, spare.get()).execute().code());

        Screen petrova = Screen.open(Mail.login(1, 2, "alpha-2"), 2);
        StandIn.await(() -> petrova.find(topic) != null);
        DocumentViewModel received = StandIn.fx(() -> petrova.find(topic));
        StandIn.fx(() -> {
            // Postponed by the recipient, then expected under POSTPONED.
            petrova.controller().postponeDocument(new CommunicationDocumentViewerPostponeEvent(received));
            return null;
        });
        petrova.section(CommunicationSection.POSTPONED);
        StandIn.await(() -> petrova.find(topic) != null);
        // Counters for position 2, read without filtering. The first entry is asserted to be that
        // position's, with at least one postponed document, since this one is.
        DocumentsAmountDto counters = GoodManagementApi.getInstance().getGoodManagementApi().getCounters(2).execute().body().get(0);
        assertEquals(2, counters.getRoleId());
        assertTrue(counters.getPostponed() >= 1);

        StandIn.fx(() -> {
            // Archiving moves the document into ARCHIVE and out of INBOX, and both sides are
            // checked.
            petrova.controller().archiveDocument(received);
            return null;
        });
        petrova.section(CommunicationSection.ARCHIVE);
        StandIn.await(() -> petrova.find(topic) != null);
        petrova.section(CommunicationSection.INBOX);
        StandIn.await(() -> petrova.find(topic) == null);
    }

    @Test
    void aReportOnAnOrderReachesTheAuthorOfItsTask() throws Exception {
        String topic = "Смета " + RUN;
        // the order arrives while the recipient's window is open, its tasks loaded before
        Screen petrova = Screen.open(Mail.login(1, 2, "alpha-2"), 2);
        // The order is posted straight to the v2 order endpoint through Hub, not through this
        // screen's controller. The JSON body sets the deadline seven days ahead, and 200 means it
        // was accepted.
        assertEquals(200, new Hub(1, "alpha-1").send("POST", "/api/v2/communication/documents/order/send", 1, String.format(
                "{\"topic\":\"%s\",\"recipientId\":2,\"objectiveDeadline\":\"%s\",\"message\":{\"text\":\"Составьте смету\"}}",
                topic, LocalDate.now().plusDays(7))).statusCode());
        // The order must reach the screen that is already open, with no reopen.
        StandIn.await(() -> petrova.find(topic) != null);
        DocumentViewModel received = StandIn.fx(() -> petrova.find(topic));
        StandIn.fx(() -> {
            // Loading the document also brings in the objective that the order created; the wait
            // below is for that.
            petrova.controller().getDocument(received);
            return null;
        });
        StandIn.await(() -> received.getObjective() != null);
        // the report form opened from the order (wired as CommunicationView wires its creator) has the order's task
        DocumentCreator creator = StandIn.fx(() -> {
            DocumentCreator result = new DocumentCreator();
            // Bound and wired by hand, so the form sees the screen's objectives and its send goes
            // to the controller.
            result.objectivesProperty().bind(petrova.model().objectivesProperty());
            result.setOnMessageSent(petrova.controller()::sendDocument);
            petrova.controller().openReportCreation(new CommunicationDocumentViewerReportCreateEvent(received), result);
            // Only the body is typed; everything else in the form came from openReportCreation.
            result.setContent("Смета готова");
            return result;
        });
        // The calls started by openReportCreation are answered before the form is sent.
        StandIn.answered();
        StandIn.fx(() -> {
            // Sent by firing the form's own send button, picked by its tooltip, so the path
            // through setOnMessageSent is the one exercised.
            creator.lookupAll(".mfx-button").stream().map(MFXButton.class::cast)
                    .filter(x -> x.getTooltip() != null && "Отправить".equals(x.getTooltip().getText())).findFirst().orElseThrow().fire();
            return null;
        });
        StandIn.await(() -> petrova.model().getSection() == CommunicationSection.OUTGOING);

        Screen ivanov = Screen.open(Mail.login(1, 1, "alpha-1"), 1);
        // The report's topic is built from the objective id, read from the order as loaded on the
        // recipient's side.
        String reportTopic = "Отчёт по задаче №" + received.getObjective().getId();
        StandIn.await(() -> ivanov.find(reportTopic) != null);
        // The report's sender is position 2, the recipient of the order.
        assertEquals(2, StandIn.fx(() -> ivanov.find(reportTopic)).getSender().getId());
    }

    @Test
    void theInboxIsPagedByFifty() throws Exception {
        // Logs in as the sender for the sends. 55 messages are more than one page of fifty.
        Mail.login(1, 1, "alpha-1");
        for (int i = 0; i < 55; i++) {
            Mail.send(1, 2, "Страница " + RUN + " №" + i, "текст");
        }
        // Mail.settle runs before the screen opens.
        Mail.settle();
        Screen petrova = Screen.open(Mail.login(1, 2, "alpha-2"), 2);
        // Inbox total read from the counters. Earlier tests may have added mail, so the target
        // below is bounded by it.
        int inbox = GoodManagementApi.getInstance().getGoodManagementApi().getCounters(2).execute().body().get(0).getInbox();
        // The first page holds exactly fifty rows.
        StandIn.await(() -> petrova.model().getDocuments().size() == 50);
        StandIn.fx(() -> {
            petrova.controller().loadMoreDocuments();
            return null;
        });
        // After one more page the list holds min(inbox, 100): with 55 mails it is 55, with 130 it
        // is 100.
        StandIn.await(() -> petrova.model().getDocuments().size() == Math.min(inbox, 100));
        // The page counter reads 2 after one loadMoreDocuments.
        assertEquals(2, petrova.model().getPage());
        // No id repeats, so the second page was appended without overlapping the first.
        List<Integer> ids = petrova.model().getDocuments().stream().map(DocumentViewModel::getId).distinct().collect(Collectors.toList());
        assertEquals(petrova.model().getDocuments().size(), ids.size());
    }

    @Test
    void aMailSixDaysOldIsListedInTheInbox() throws Exception {
        Mail.login(1, 2, "alpha-2");
        int id = Mail.send(2, 1, "Неделя " + RUN, "текст");
        // Set directly in the Store after the send: the stored document's last-message time, moved
        // six days back.
        Store.table(Communication.Document.class).require(id).lastMessage = ZonedDateTime.now().minusDays(6);
        Screen ivanov = Screen.open(Mail.login(1, 1, "alpha-1"), 1);
        StandIn.await(() -> ivanov.find("Неделя " + RUN) != null);
        // Checked in the controls too: some DocumentList in an open window must show a row with
        // that id, not only the model's list.
        assertTrue(StandIn.fx(() -> Window.getWindows().stream().flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
                .filter(DocumentList.class::isInstance).map(x -> ((DocumentList) x).getItems())
                .anyMatch(items -> items != null && items.stream().anyMatch(x -> x.getId() == id))));
    }

    @Test
    void theRecipientIsNotifiedAndAnObserverSeesTheDocumentUnderInfoUntilConfirmed() throws Exception {
        // Both hub clients are opened before any send below.
        Hub petrovaHub = new Hub(2, "alpha-2");
        Hub sidorovHub = new Hub(3, "beta-1");
        String topic = "Наблюдение " + RUN;
        Mail.login(1, 1, "alpha-1");
        // The last argument adds position 4, the position this test later opens under INFO. The
        // second mail is for positions 1 and 2 only.
        int id = Mail.send(1, 2, topic, "К сведению филиала", 4);
        int between = Mail.send(1, 2, "Только двоим " + RUN, "текст");

        String toRecipient = petrovaHub.poll();
        assertTrue(toRecipient.contains("OnNewInboxMessageReceived"), toRecipient);
        // The push carries the document as escaped JSON, so the id is matched after an escaped Id
        // key.
        assertTrue(toRecipient.contains("\\\"Id\\\":" + id), toRecipient);
        // Position 4 is not the recipient, so its push is an update and not an inbox arrival.
        String toObserver = sidorovHub.poll();
        assertTrue(toObserver.contains("OnMailUpdated"), toObserver);
        assertFalse(toObserver.contains("OnNewInboxMessageReceived"), toObserver);

        // The observer's screen, opened on position 4 after Mail.login for that user, then
        // switched to INFO.
        Screen sidorov = Screen.open(Mail.login(2, 3, "beta-1"), 4);
        sidorov.section(CommunicationSection.INFO);
        StandIn.await(() -> sidorov.find(topic) != null);
        DocumentViewModel info = StandIn.fx(() -> sidorov.find(topic));
        StandIn.fx(() -> {
            // confirmInfo works on the open document, so that document is set first; success
            // clears it.
            sidorov.model().setDocument(info);
            sidorov.controller().confirmInfo(new CommunicationDocumentViewerConfirmInfoEvent(info));
            return null;
        });
        StandIn.await(() -> sidorov.model().getDocument() == null);
        // INBOX and then INFO again, forcing a fresh INFO load, which is awaited until the
        // confirmed document is missing.
        sidorov.section(CommunicationSection.INBOX);
        sidorov.section(CommunicationSection.INFO);
        StandIn.await(() -> sidorov.model().getDocuments().stream().noneMatch(x -> x.getId() == id));

        // a position that is neither party nor observer cannot open it
        DocumentViewModel foreign = new DocumentViewModel();
        foreign.setId(between);
        StandIn.fx(() -> {
            // Cleared first, so the wait below can only end on this call's error.
            sidorov.model().setExceptionMessage(null);
            sidorov.controller().getDocument(foreign);
            return null;
        });
        StandIn.await(() -> sidorov.model().getExceptionMessage() != null);
        // The error names the document as unavailable.
        assertTrue(sidorov.model().getExceptionMessage().contains("недоступен"), sidorov.model().getExceptionMessage());
    }

    @Test
    void anAnnouncementReachesItsRecipientsAndOnlyAllowedPositionsMayWriteOne() throws Exception {
        // Opened before the announcement is sent.
        Hub petrovaHub = new Hub(2, "alpha-2");
        Screen ivanov = Screen.open(Mail.login(1, 1, "alpha-1"), 1);
        AnnouncementViewModel announcement = new AnnouncementViewModel();
        announcement.setTopic("Собрание " + RUN);
        announcement.setMessage("В пятницу в 10:00");
        // Recipients are position view models taken from the sender's own list.
        announcement.setRecipients(FXCollections.observableArrayList(ivanov.recipient(2)));
        StandIn.fx(() -> {
            ivanov.controller().sendDocument(new DocumentCreatorMessageSentEvent(new DocumentCreator(), DocumentCreatorType.Announcement, announcement));
            return null;
        });
        StandIn.await(() -> ivanov.model().getSection() == CommunicationSection.OUTGOING);
        String pushed = petrovaHub.poll();
        // The push to position 2 names the event and carries the topic.
        assertTrue(pushed.contains("OnNewAnnouncementCreated") && pushed.contains("Собрание " + RUN), pushed);

        Screen petrova = Screen.open(Mail.login(1, 2, "alpha-2"), 2);
        // Read through the API for position 2 and found by title. It is unread at first and read
        // after readAnnouncement.
        var list = GoodManagementApi.getInstance().getGoodManagementApi().getOrganizationAnnouncements(2, 1, 1, 50).execute().body();
        var received = list.stream().filter(x -> x.getTitle().equals("Собрание " + RUN)).findFirst().orElseThrow();
        assertFalse(received.isRead());
        assertTrue(GoodManagementApi.getInstance().getGoodManagementApi().readAnnouncement(2, received.getId()).execute().isSuccessful());
        assertTrue(GoodManagementApi.getInstance().getGoodManagementApi().getOrganizationAnnouncements(2, 1, 1, 50).execute().body()
                .stream().filter(x -> x.getId() == received.getId()).findFirst().orElseThrow().isRead());

        AnnouncementViewModel own = new AnnouncementViewModel();
        own.setTopic("От отдела " + RUN);
        own.setMessage("текст");
        // Position 2 tries the same thing; the model's error then names the position as not
        // allowed to create announcements.
        own.setRecipients(FXCollections.observableArrayList(petrova.recipient(1)));
        StandIn.fx(() -> {
            petrova.controller().sendDocument(new DocumentCreatorMessageSentEvent(new DocumentCreator(), DocumentCreatorType.Announcement, own));
            return null;
        });
        StandIn.await(() -> petrova.model().getExceptionMessage() != null);
        assertEquals("Пост «Коммерческий отдел» не может создавать объявления", petrova.model().getExceptionMessage());
    }

    @Test
    void anEmptySubjectOrRecipientIsRefusedAndOnlyPermittedPositionsAreOffered() throws Exception {
        Screen petrova = Screen.open(Mail.login(1, 2, "alpha-2"), 2);
        TerminalViewModel director = petrova.recipient(1);
        StandIn.await(() -> !petrova.model().getTerminals().isEmpty());
        // Position 2 may write only to position 1, so the offered list is exactly [1].
        assertEquals(List.of(1), petrova.model().getTerminals().stream().map(TerminalViewModel::getId).collect(Collectors.toList()));

        StandIn.fx(() -> {
            petrova.controller().sendDocument(new DocumentCreatorMessageSentEvent(new DocumentCreator(), DocumentCreatorType.Dialog,
                    dialog(director, "", "без темы")));
            return null;
        });
        StandIn.await(() -> petrova.model().getExceptionMessage() != null);
        // An empty topic is refused before a recipient is looked at.
        assertEquals("Не указана тема документа", petrova.model().getExceptionMessage());

        StandIn.fx(() -> {
            petrova.model().setExceptionMessage(null);
            petrova.controller().sendDocument(new DocumentCreatorMessageSentEvent(new DocumentCreator(), DocumentCreatorType.Dialog,
                    dialog(null, "Без получателя " + RUN, "текст")));
            return null;
        });
        StandIn.await(() -> petrova.model().getExceptionMessage() != null);
        // A null recipient is refused with its own message.
        assertEquals("Не указан получатель документа", petrova.model().getExceptionMessage());

        TerminalViewModel branch = new TerminalViewModel();
        // Position 4 is not among the offered positions. Sent anyway, it is refused by the
        // recipient check.
        branch.setId(4);
        StandIn.fx(() -> {
            petrova.model().setExceptionMessage(null);
            petrova.controller().sendDocument(new DocumentCreatorMessageSentEvent(new DocumentCreator(), DocumentCreatorType.Dialog,
                    dialog(branch, "Не своему " + RUN, "текст")));
            return null;
        });
        StandIn.await(() -> petrova.model().getExceptionMessage() != null);
        assertTrue(petrova.model().getExceptionMessage().contains("не может получать почту"), petrova.model().getExceptionMessage());
        // The refused document was never created: the outgoing list has no such topic.
        petrova.section(CommunicationSection.OUTGOING);
        StandIn.await(() -> petrova.model().getSection() == CommunicationSection.OUTGOING);
        assertNull(StandIn.fx(() -> petrova.find("Не своему " + RUN)));
    }

    @Test
    void anAttachmentIsUploadedDownloadedAndDeletedUntilSent() throws Exception {
        Screen ivanov = Screen.open(Mail.login(1, 1, "alpha-1"), 1);
        // Альфа keeps its files on a storage, so a new message's form offers «Загрузить файлы»
        assertTrue(StandIn.fx(() -> {
            DocumentCreator creator = new DocumentCreator();
            creator.setType(DocumentCreatorType.Dialog);
            return creator.lookupAll(".mfx-button").stream().map(MFXButton.class::cast)
                    .anyMatch(x -> x.getTooltip() != null && "Загрузить файлы".equals(x.getTooltip().getText()) && x.isVisible());
        }));
        File file = File.createTempFile("отчёт", ".txt");
        Files.writeString(file.toPath(), "строка отчёта", StandardCharsets.UTF_8);
        // upload() returns only once the row is acknowledged and carries a stored id.
        AttachmentListItem item = upload(ivanov, file);
        assertEquals(file.getName(), item.getItem().getName());

        File copy = File.createTempFile("копия", ".txt");
        StandIn.fx(() -> {
            // downloadAttachment writes the stored file into copy. The wait ends once copy has as
            // many bytes as the source.
            ivanov.controller().downloadAttachment(new AttachmentListFileDownloadedEvent(item, copy));
            return null;
        });
        StandIn.await(() -> copy.length() == file.length());
        assertEquals("строка отчёта", Files.readString(copy.toPath(), StandardCharsets.UTF_8));

        DocumentViewModel document = dialog(ivanov.recipient(2), "С вложением " + RUN, "файл");
        // The uploaded attachment goes into the dialog through its view model.
        document.setAttachments(FXCollections.observableArrayList(item.getItem()));
        StandIn.fx(() -> {
            ivanov.controller().sendDocument(new DocumentCreatorMessageSentEvent(new DocumentCreator(), DocumentCreatorType.Dialog, document));
            return null;
        });
        StandIn.await(() -> ivanov.model().getSection() == CommunicationSection.OUTGOING);
        // Once sent, the file's deletion is refused with 400.
        var refused = GoodManagementV3Api.getInstance().getApi().deleteFile(1, item.getItem().getId()).execute();
        assertEquals(400, refused.code());

        AttachmentListItem loose = upload(ivanov, file);
        // A file that was never sent can be deleted, after which its download link answers 404.
        assertTrue(GoodManagementV3Api.getInstance().getApi().deleteFile(1, loose.getItem().getId()).execute().isSuccessful());
        assertEquals(404, GoodManagementV3Api.getInstance().getApi().getDownloadLink(1, loose.getItem().getId()).execute().code());
    }

    /** Uploads the file as a new message's attachment row does; answers the row once its upload is acknowledged. */
    private static AttachmentListItem upload(Screen screen, File file) throws Exception {
        // Records every status the row passes through, so IN_PROGRESS is seen even after the row
        // has left it.
        List<AttachmentItemStatus> statuses = new java.util.concurrent.CopyOnWriteArrayList<>();
        AttachmentListItem item = StandIn.fx(() -> {
            AttachmentViewModel attachment = new AttachmentViewModel();
            attachment.setName(file.getName());
            // The row belongs to a throwaway AttachmentList.
            AttachmentListItem result = new AttachmentListItem(new AttachmentList(), attachment);
            result.statusProperty().addListener((obs, ov, nv) -> statuses.add(nv));
            // Acknowledgements are routed to the controller; the final IDLE the wait below looks
            // for comes after the acknowledgement.
            result.addEventHandler(AttachmentListFileAcknowledgedEvent.ATTACHMENT_LIST_FILE_ACKNOWLEDGED_EVENT_TYPE, screen.controller()::acknowledgeAttachment);
            // Called directly with the row and the file.
            screen.controller().uploadAttachment(new AttachmentListFileAddedEvent(result, file));
            return result;
        });
        // the row is IDLE before the upload starts as well: it is done once back to IDLE (acknowledged) after it
        StandIn.await(() -> statuses.contains(AttachmentItemStatus.IN_PROGRESS) && item.getStatus() == AttachmentItemStatus.IDLE && item.getItem().getId() > 0);
        return item;
    }

    @Test
    void aChannelIsSavedArchivedAndUnarchivedAndAGroupListsItsMembers() throws Exception {
        Screen ivanov = Screen.open(Mail.login(1, 1, "alpha-1"), 1);
        SaveChannelRequest request = new SaveChannelRequest();
        request.setName("Канал " + RUN);
        int before = StandIn.fx(() -> ivanov.model().getChannels().size());
        JFXDialog dialog = StandIn.fx(() -> {
            JFXDialog result = new JFXDialog();
            // The dialog gets a container of its own and is handed to saveChannel together with
            // the request.
            result.setDialogContainer(new StackPane());
            return result;
        });
        StandIn.fx(() -> {
            ivanov.controller().saveChannel(request, dialog);
            return null;
        });
        // The channel list gains one channel with the requested name, and the list is larger than
        // before.
        StandIn.await(() -> ivanov.model().getChannels().stream().anyMatch(x -> request.getName().equals(x.getName())));
        ChannelViewModel channel = StandIn.fx(() -> ivanov.model().getChannels().stream()
                .filter(x -> request.getName().equals(x.getName())).findFirst().orElseThrow());
        assertTrue(ivanov.model().getChannels().size() > before);

        DocumentCreator creator = StandIn.fx(DocumentCreator::new);
        StandIn.fx(() -> {
            // The same event is sent twice. The first archives the channel and the second
            // unarchives it, so the call toggles the current state.
            ivanov.controller().changeChannelStatus(new DocumentCreatorChannelArchivedEvent(creator, channel));
            return null;
        });
        StandIn.await(channel::isArchived);
        StandIn.fx(() -> {
            ivanov.controller().changeChannelStatus(new DocumentCreatorChannelArchivedEvent(creator, channel));
            return null;
        });
        StandIn.await(() -> !channel.isArchived());

        var group = new com.selnenia.goodmanagement.api.requests.groups.CreateGroupRequest();
        group.setName("Группа " + RUN);
        // Participants [2] are created by position 1. Members come back as [1, 2], the creating
        // position first.
        group.setParticipants(List.of(2));
        var created = GoodManagementApi.getInstance().getGoodManagementApi().createGroup(1, group).execute().body();
        var members = GoodManagementApi.getInstance().getGoodManagementApi().getGroupMembers(1, created.getId()).execute().body();
        assertEquals(List.of(1, 2), members.stream().map(x -> x.getId()).collect(Collectors.toList()));
    }
}
