/*
 * Tests the reader's side of published directives. PolicyDesk publishes as user 1 to a chosen
 * position, then the test logs in as user 2 and works through PersonalFolderController,
 * CommunicationController and the DirectiveViewer that the window manager shows. It checks
 * listing, body loading and confirmation together with the hub's read push, the order to read in
 * the mail and its effect on counters and on the publisher's progress, and the refusal when a
 * position confirms a directive sent elsewhere. The helpers build a loaded folder, find the order
 * among the mail documents and walk a scene graph.
 */
package com.selnenia.goodmanagement.app.orgpolicy;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.TerminalRuleType;
import com.selnenia.goodmanagement.api.longpolling.consumers.CommunicationHubMessageConsumer;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.CommunicationController;
import com.selnenia.goodmanagement.app.controllers.PersonalFolderController;
import com.selnenia.goodmanagement.app.models.CommunicationModel;
import com.selnenia.goodmanagement.app.models.PersonalFolderModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.app.views.CommunicationView.CommunicationSection;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerDirectiveFinishedEvent;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveViewer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.Parent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The personal folder against the stand-in server: the directives sent to the user's position,
 * opened and confirmed as read.
 */
class PersonalFolderTest {

    @BeforeAll
    static void startStandIn() throws Exception {
        StandIn.start();
    }

    /** The folder as WindowManager.createPersonalFolder makes it for the logged-in user, loaded. */
    private static PersonalFolderModel folder(PersonalFolderController[] controller) {
        // The controller is passed back through the one-element array so the test can keep calling
        // it while the helper returns the model.
        PersonalFolderModel model = new PersonalFolderModel(ApplicationProperties.getApplicationUser().getSelectedRole());
        controller[0] = new PersonalFolderController(model);
        // Loading ends asynchronously, so callers wait for the contents they need.
        controller[0].initialize();
        return model;
    }

    /** A directive sent to the commercial department is listed, opened, confirmed and pushed as read. */
    @Test
    void theReaderOpensAndConfirmsADirectiveSentToTheirPosition() throws Exception {
        PolicyDesk.login(1, 1, "alpha-1");
        PolicyDesk desk = PolicyDesk.open();
        DistributionCodeViewModel code = desk.code(TerminalRuleType.Selected, false, List.of(), List.of(2));
        DirectiveViewModel published = desk.publish(PolicyDesk.title("Должностная инструкция"), code);

        PolicyDesk.login(1, 2, "alpha-2");
        // A CopyOnWriteArrayList lets the hub callback add while the test's waits read, with no
        // locking.
        List<Integer> pushed = new CopyOnWriteArrayList<>();
        // Registered after the reader's login and before the confirmation, so the read push for
        // this document is collected.
        CommunicationHubMessageConsumer.getInstance().setOnOrgpolicyRead(dto -> pushed.add(dto.getDocumentId()));
        PersonalFolderController[] controller = new PersonalFolderController[1];
        PersonalFolderModel model = folder(controller);
        StandIn.await(() -> model.getDirectives().stream().anyMatch(x -> x.getId() == published.getId()));
        DirectiveViewModel item = model.getDirectives().stream().filter(x -> x.getId() == published.getId()).findFirst().orElseThrow();
        assertFalse(item.isRead());

        // The body is cleared first so the wait detects the body that updateSelectedDirective
        // loads.
        StandIn.fx(() -> {
            item.setBody(null);
            return null;
        });
        controller[0].updateSelectedDirective(item);
        StandIn.await(() -> item.getBody() != null && item.getBody().contains("Должностная инструкция"));
        controller[0].finishDirective(item);
        // Both sides must hold: the local item is marked read, and the hub pushed the document id.
        StandIn.await(() -> item.isRead() && pushed.contains(published.getId()));

        // Initialising again reloads the list, and the wait requires a new instance that is read,
        // showing the server kept the confirmation.
        controller[0].initialize();
        StandIn.await(() -> model.getDirectives().stream().anyMatch(x -> x != item && x.getId() == published.getId() && x.isRead()));
    }

    /** The order to read the directive among the mail's loaded documents (read on the JavaFX thread). */
    private static DocumentViewModel order(CommunicationModel mail, DirectiveViewModel directive) {
        // The documents are null before the first load answers; null is returned when there is no
        // order, which is what the waits test for.
        return mail.getDocuments() == null ? null : mail.getDocuments().stream()
                .filter(x -> x.getType() == DocumentType.DirectiveOrder && x.getDirective() != null
                        && x.getDirective().getId() == directive.getId())
                .findFirst().orElse(null);
    }

    /**
     * Streams the node and all its descendants depth first; only Parent nodes have children to
     * follow.
     */
    private static Stream<Node> nodes(Node node) {
        return Stream.concat(Stream.of(node), node instanceof Parent parent
                ? parent.getChildrenUnmodifiable().stream().flatMap(PersonalFolderTest::nodes) : Stream.empty());
    }

    /**
     * Publishing puts an order to read the directive into the reader's mail (the Policy section,
     * counted); the order opens it in the personal folder, and confirming it there takes the order
     * out of the mail and moves the publisher's progress.
     */
    @Test
    void theOrderInTheMailOpensTheDirectiveAndItsReadingMovesTheProgress() throws Exception {
        PolicyDesk.login(1, 1, "alpha-1");
        PolicyDesk desk = PolicyDesk.open();
        DistributionCodeViewModel code = desk.code(TerminalRuleType.Selected, false, List.of(), List.of(2));
        DirectiveViewModel published = desk.publish(PolicyDesk.title("Порядок отпусков"), code);

        PolicyDesk.login(1, 2, "alpha-2");
        // The mail model gets the user's role terminals and selected role; the third argument is
        // null.
        CommunicationModel mail = new CommunicationModel(FXCollections.observableArrayList(ApplicationProperties.getApplicationUser().getRoleTerminals()),
                ApplicationProperties.getApplicationUser().getSelectedRole(), null);
        CommunicationController communication = new CommunicationController(mail);
        mail.setSection(CommunicationSection.INBOX_DIRECTIVES);
        // Waiting for the section makes sure it is in place before getDocuments is called.
        StandIn.await(() -> mail.getSection() == CommunicationSection.INBOX_DIRECTIVES);
        communication.getDocuments();
        StandIn.await(() -> order(mail, published) != null);
        // The loaded directives inbox must match the server's Policy counter for position 2.
        assertEquals((int) StandIn.fx(() -> mail.getDocuments().size()),
                GoodManagementApi.getInstance().getGoodManagementApi().getCounters(2).execute().body().get(0).getPolicy());

        // openDirective runs on the FX thread and shows the personal folder; the viewer it filled
        // is found by walking that window's scene graph.
        DirectiveViewer viewer = StandIn.fx(() -> {
            communication.openDirective(order(mail, published).getDirective());
            return (DirectiveViewer) nodes(WindowManager.getInstance().getPersonalFolder().asParent())
                    .filter(DirectiveViewer.class::isInstance).findFirst().orElseThrow();
        });
        StandIn.await(() -> viewer.getDirective() != null && viewer.getDirective().getId() == published.getId()
                && viewer.getDirective().getBody() != null && viewer.getDirective().getBody().contains("Порядок отпусков"));
        StandIn.fx(() -> {
            // Firing the finished event does what the viewer's confirm action does.
            viewer.fireEvent(new DirectiveViewerDirectiveFinishedEvent(viewer.getDirective()));
            return null;
        });
        StandIn.await(() -> viewer.getDirective().isRead());

        // The loaded list is kept so that its replacement can be detected by identity after the
        // reload.
        var loaded = StandIn.fx(mail::getDocuments);
        communication.getDocuments();
        StandIn.await(() -> mail.getDocuments() != loaded);
        // Once confirmed, the order is gone from the mail and the counter still equals the number
        // of documents.
        assertNull(StandIn.fx(() -> order(mail, published)));
        assertEquals((int) StandIn.fx(() -> mail.getDocuments().size()),
                GoodManagementApi.getInstance().getGoodManagementApi().getCounters(2).execute().body().get(0).getPolicy());

        PolicyDesk.login(1, 1, "alpha-1");
        PolicyDesk again = PolicyDesk.open();
        StandIn.await(() -> again.model.getLocalDirectives().stream().anyMatch(x -> x.getId() == published.getId()));
        // The directive is taken from the reopened desk's own list, so its progress is loaded
        // through that desk's controller.
        DirectiveViewModel reopened = StandIn.fx(() -> again.model.getLocalDirectives().stream()
                .filter(x -> x.getId() == published.getId()).findFirst().orElseThrow());
        StandIn.fx(() -> {
            reopened.setProgress(null);
            return null;
        });
        again.controller.updateSelectedDirectiveProgress(reopened);
        StandIn.await(() -> reopened.getProgress() != null);
        // There is one reader, so the list needs no sorting.
        assertEquals(List.of("Петрова Анна Сергеевна: прочитано"), StandIn.fx(() -> reopened.getProgress().stream()
                .map(x -> x.getFullName() + (x.isRead() ? ": прочитано" : ": не прочитано")).toList()));
    }

    /** A directive sent to another position cannot be confirmed by this one. */
    @Test
    void aDirectiveSentElsewhereCannotBeConfirmed() throws Exception {
        PolicyDesk.login(1, 1, "alpha-1");
        PolicyDesk desk = PolicyDesk.open();
        // The code targets position 3, which the reader logged in below does not hold.
        DistributionCodeViewModel code = desk.code(TerminalRuleType.Selected, false, List.of(), List.of(3));
        DirectiveViewModel elsewhere = desk.publish(PolicyDesk.title("Для бухгалтерии"), code);

        PolicyDesk.login(1, 2, "alpha-2");
        PersonalFolderController[] controller = new PersonalFolderController[1];
        PersonalFolderModel model = folder(controller);
        // The publisher's instance is passed directly; it never appears in this folder, and the
        // server decides.
        controller[0].finishDirective(elsewhere);

        // The server's refusal reaches the model as its exception message, and the directive stays
        // unread.
        StandIn.await(() -> "Политика не направлялась на этот пост".equals(model.getExceptionMessage()));
        assertFalse(elsewhere.isRead());
    }
}
