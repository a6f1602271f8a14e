/*
 * Drives the organisational policy controller, and the personal folder controller for readers,
 * against the server started once for the class, using PolicyDesk to log in, save codes and
 * publish directives. The tests cover numbering and reading progress after a reader confirms, the
 * validation messages for an empty title and a missing code, the positions that a filtered or a
 * selected code reaches, and how redistribution and cancelling act on progress and status. Server
 * state persists across tests and classes, so every directive and code gets a UUID-based name and
 * is looked up by it.
 */
package com.selnenia.goodmanagement.app.orgpolicy;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.DocumentSection;
import com.selnenia.goodmanagement.api.enums.TerminalRuleType;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.PersonalFolderController;
import com.selnenia.goodmanagement.app.models.PersonalFolderModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.PolicyProgressViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.server.state.Store;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The organisational policy screen against the stand-in server: directives written, published to
 * the positions their code names, and their reading progress.
 */
class OrganizationalPolicyTest {

    @BeforeAll
    static void startStandIn() throws Exception {
        StandIn.start();
    }

    /**
     * Returns the directive's progress rows as sorted "name: state" strings, so comparisons do not
     * depend on the server's order.
     */
    private static List<String> readers(PolicyDesk desk, DirectiveViewModel directive) throws Exception {
        // Progress is cleared on the FX thread first so the wait below detects the fresh answer
        // rather than a list loaded earlier.
        StandIn.fx(() -> {
            directive.setProgress(null);
            return null;
        });
        desk.controller.updateSelectedDirectiveProgress(directive);
        StandIn.await(() -> directive.getProgress() != null);
        return directive.getProgress().stream()
                .map(x -> x.getFullName() + (x.isRead() ? ": прочитано" : ": не прочитано"))
                .sorted().collect(Collectors.toList());
    }

    /** The orders to read the directive in the mail (Policy section) of the position. */
    private static long ordersToRead(int terminalId, DirectiveViewModel directive) throws Exception {
        // Integer.valueOf(...).equals is false for a null getDirectiveId, so documents without a
        // directive are skipped instead of failing on unboxing.
        return GoodManagementApi.getInstance().getGoodManagementApi().getSectionDocument(terminalId, DocumentSection.Policy, 1, 50)
                .execute().body().stream().filter(x -> Integer.valueOf(directive.getId()).equals(x.getDirectiveId())).count();
    }

    /** Two directives published to the commercial department; its holder reads one; progress moves. */
    @Test
    void directivesArePublishedAndTheirReadingProgressMoves() throws Exception {
        // User 1 publishes, and the code below selects position 2, held by the reader who logs in
        // later.
        PolicyDesk.login(1, 1, "alpha-1");
        PolicyDesk desk = PolicyDesk.open();
        DistributionCodeViewModel code = desk.code(TerminalRuleType.Selected, false, List.of(), List.of(2));
        DirectiveViewModel first = desk.publish(PolicyDesk.title("Регламент продаж"), code);
        DirectiveViewModel second = desk.publish(PolicyDesk.title("Порядок скидок"), code);

        // Once published, a directive leaves the drafts, gets a positive number, and the two
        // directives get different numbers.
        assertFalse(desk.model.getDraftDirectives().contains(first));
        assertTrue(first.getNumber() > 0);
        assertNotEquals(first.getNumber(), second.getNumber());
        assertEquals(List.of("Петрова Анна Сергеевна: не прочитано"), readers(desk, first));

        PolicyDesk.login(1, 2, "alpha-2");
        // The folder is built for the reader's selected role, as that user would see it.
        PersonalFolderModel folder = new PersonalFolderModel(ApplicationProperties.getApplicationUser().getSelectedRole());
        PersonalFolderController reader = new PersonalFolderController(folder);
        reader.initialize();
        // The folder loads its own instances, so the test waits for the id and then takes the
        // folder's item instead of reusing first.
        StandIn.await(() -> folder.getDirectives().stream().anyMatch(x -> x.getId() == first.getId()));
        DirectiveViewModel item = folder.getDirectives().stream().filter(x -> x.getId() == first.getId()).findFirst().orElseThrow();
        reader.finishDirective(item);
        StandIn.await(item::isRead);

        // Logging back in as the publisher and opening a new desk forces the progress to be
        // reloaded from the server.
        PolicyDesk.login(1, 1, "alpha-1");
        PolicyDesk again = PolicyDesk.open();
        assertEquals(List.of("Петрова Анна Сергеевна: прочитано"), readers(again, first));
        // The second directive stays unread, which shows confirmations are kept per directive.
        assertEquals(List.of("Петрова Анна Сергеевна: не прочитано"), readers(again, second));
        // The bounds are at least 1 and 2 rather than exact because earlier tests may have added
        // directives to the same reader's totals.
        StandIn.await(() -> again.model.getUserProgress().stream()
                .anyMatch(x -> x.getFullName().equals("Петрова Анна Сергеевна") && x.getRead() >= 1 && x.getTotal() >= 2));
    }

    /** An empty title is refused on creation, and a draft is not published without a code. */
    @Test
    void aDraftNeedsATitleAndPublishingNeedsACode() throws Exception {
        PolicyDesk.login(1, 1, "alpha-1");
        PolicyDesk desk = PolicyDesk.open();
        // The draft count is read on the FX thread so it can be compared after the refused
        // creation, proving nothing was added.
        int drafts = StandIn.fx(() -> desk.model.getDraftDirectives().size());

        desk.controller.createOrganizationalPolicy(PolicyDesk.dialog(), "", desk.viewer, desk.list);
        StandIn.await(() -> "Укажите название политики".equals(desk.model.getExceptionMessage()));
        assertEquals(drafts, (int) StandIn.fx(() -> desk.model.getDraftDirectives().size()));

        DirectiveViewModel draft = desk.draft(PolicyDesk.title("Без кода"));
        desk.controller.publishOrganizationalPolicy(desk.viewer, desk.list, draft);
        StandIn.await(() -> "Укажите код распространения".equals(desk.model.getExceptionMessage()));
        // Without a code the controller only sets the message: the status stays Draft and the
        // draft stays in the list.
        assertEquals(DirectiveStatus.Draft, draft.getStatus());
        assertTrue(desk.model.getDraftDirectives().contains(draft));
    }

    /**
     * A code reaches only the positions its rule names (a filter on the position name, with the
     * head added), and progress counts the users holding them: a vacant position counts nobody.
     */
    @Test
    void aDirectiveGoesToThePositionsItsCodeNames() throws Exception {
        PolicyDesk.login(1, 1, "alpha-1");
        // the seed's position 3 is vacant, whatever another test class placed on it before
        Store.terminals().get(3).userId = null;
        PolicyDesk desk = PolicyDesk.open();
        // With includeAncestor true the head's position is added to the positions whose names
        // match the filter, which is why the head appears among the readers below.
        DistributionCodeViewModel departments = desk.code(TerminalRuleType.Filtered, true, List.of("отдел"), List.of());
        DistributionCodeViewModel vacancy = desk.code(TerminalRuleType.Selected, false, List.of(), List.of(3));

        DirectiveViewModel toDepartments = desk.publish(PolicyDesk.title("Отделам"), departments);
        DirectiveViewModel toVacancy = desk.publish(PolicyDesk.title("Бухгалтерии"), vacancy);

        assertEquals(List.of("Иванов Иван Петрович: не прочитано", "Петрова Анна Сергеевна: не прочитано"), readers(desk, toDepartments));
        // getProgress still holds the list that readers just loaded, so no second request is
        // needed.
        PolicyProgressViewModel head = toDepartments.getProgress().stream()
                .filter(x -> x.getFullName().startsWith("Иванов")).findFirst().orElseThrow();
        // The head's row names the position through which it was reached.
        assertEquals("Генеральный директор", head.getTerminals().get(0).getName());
        // Position 3 has no holder, so the progress list is empty instead of holding a row without
        // a user.
        assertEquals(List.of(), readers(desk, toVacancy));
    }

    /** Sending a directive again drops the confirmations it had; cancelling it ends it. */
    @Test
    void redistributionResetsTheProgressAndCancellingEndsIt() throws Exception {
        PolicyDesk.login(1, 1, "alpha-1");
        PolicyDesk desk = PolicyDesk.open();
        // Position 1 is the publisher's own, so the same login can confirm the directive without
        // switching users.
        DistributionCodeViewModel code = desk.code(TerminalRuleType.Selected, false, List.of(), List.of(1));
        DirectiveViewModel directive = desk.publish(PolicyDesk.title("Самому себе"), code);
        PersonalFolderController own = new PersonalFolderController(new PersonalFolderModel(desk.model.getSelectedTerminal()));
        own.finishDirective(directive);
        StandIn.await(directive::isRead);
        assertEquals(List.of("Иванов Иван Петрович: прочитано"), readers(desk, directive));
        // After confirmation the directive has no order left in position 1's Policy mail.
        assertEquals(0, ordersToRead(1, directive));

        desk.controller.redistributeOrganizationalPolicy(desk.viewer, directive);

        // Redistribution shows up only on reload, so progress is fetched again every 100 ms for up
        // to 20 s; the assert after the loop reports a timeout.
        long end = System.currentTimeMillis() + 20_000;
        while (!readers(desk, directive).equals(List.of("Иванов Иван Петрович: не прочитано")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(List.of("Иванов Иван Петрович: не прочитано"), readers(desk, directive));
        // Redistribution puts one order back into the mail.
        assertEquals(1, ordersToRead(1, directive));

        desk.controller.cancelOrganizationalPolicy(desk.viewer, desk.list, directive);
        StandIn.await(() -> directive.getStatus() == DirectiveStatus.Cancelled);
        // Reloading replaces the instances, and the wait requires a different object with
        // Cancelled status, which proves the server stored the cancellation and not just the local
        // object.
        desk.controller.getLocalDirectives();
        StandIn.await(() -> desk.model.getLocalDirectives().stream()
                .anyMatch(x -> x != directive && x.getId() == directive.getId() && x.getStatus() == DirectiveStatus.Cancelled));
    }
}
