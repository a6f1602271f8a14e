package com.selnenia.goodmanagement.app.orgpolicy;

import com.selnenia.goodmanagement.api.enums.TerminalRuleType;
import com.selnenia.goodmanagement.api.longpolling.consumers.CommunicationHubMessageConsumer;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.PersonalFolderController;
import com.selnenia.goodmanagement.app.models.PersonalFolderModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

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
        PersonalFolderModel model = new PersonalFolderModel(ApplicationProperties.getApplicationUser().getSelectedRole());
        controller[0] = new PersonalFolderController(model);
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
        List<Integer> pushed = new CopyOnWriteArrayList<>();
        CommunicationHubMessageConsumer.getInstance().setOnOrgpolicyRead(dto -> pushed.add(dto.getDocumentId()));
        PersonalFolderController[] controller = new PersonalFolderController[1];
        PersonalFolderModel model = folder(controller);
        StandIn.await(() -> model.getDirectives().stream().anyMatch(x -> x.getId() == published.getId()));
        DirectiveViewModel item = model.getDirectives().stream().filter(x -> x.getId() == published.getId()).findFirst().orElseThrow();
        assertFalse(item.isRead());

        StandIn.fx(() -> {
            item.setBody(null);
            return null;
        });
        controller[0].updateSelectedDirective(item);
        StandIn.await(() -> item.getBody() != null && item.getBody().contains("Должностная инструкция"));
        controller[0].finishDirective(item);
        StandIn.await(() -> item.isRead() && pushed.contains(published.getId()));

        controller[0].initialize();
        StandIn.await(() -> model.getDirectives().stream().anyMatch(x -> x != item && x.getId() == published.getId() && x.isRead()));
    }

    /** A directive sent to another position cannot be confirmed by this one. */
    @Test
    void aDirectiveSentElsewhereCannotBeConfirmed() throws Exception {
        PolicyDesk.login(1, 1, "alpha-1");
        PolicyDesk desk = PolicyDesk.open();
        DistributionCodeViewModel code = desk.code(TerminalRuleType.Selected, false, List.of(), List.of(3));
        DirectiveViewModel elsewhere = desk.publish(PolicyDesk.title("Для бухгалтерии"), code);

        PolicyDesk.login(1, 2, "alpha-2");
        PersonalFolderController[] controller = new PersonalFolderController[1];
        PersonalFolderModel model = folder(controller);
        controller[0].finishDirective(elsewhere);

        StandIn.await(() -> "Политика не направлялась на этот пост".equals(model.getExceptionMessage()));
        assertFalse(elsewhere.isRead());
    }
}
