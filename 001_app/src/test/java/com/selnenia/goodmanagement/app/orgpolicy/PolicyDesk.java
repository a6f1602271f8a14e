/*
 * Each desk owns one model, its controller, and a DirectiveViewer and DirectiveList built on the
 * FX thread, because the controller's create and publish calls take them. login hides every window
 * and then logs in, and open loads the selected role's schema organisations, builds a desk and
 * waits until its initialize has loaded the code terminals. code, draft and publish each make one
 * controller call, wait until the result appears in the model and return the model's instance.
 * Names carry random UUID parts, so tests sharing one server find their own objects.
 */
package com.selnenia.goodmanagement.app.orgpolicy;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrganizationRuleType;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;
import com.selnenia.goodmanagement.api.enums.TerminalRuleType;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.OrganizationalPolicyController;
import com.selnenia.goodmanagement.app.models.LoginModel;
import com.selnenia.goodmanagement.app.models.OrganizationalPolicyModel;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.mapping.DistributionCodeMapperOld;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionRulesViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrganizationRuleViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.TerminalRuleViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveList;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveViewer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.collections.FXCollections;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Test helper: the organisational policy screen's model and controller joined as
 * WindowManager.createPolicy joins them, for the logged-in user, with the controls the view hands
 * to the controller.
 */
final class PolicyDesk {
    final OrganizationalPolicyModel model;
    final OrganizationalPolicyController controller;
    final DirectiveViewer viewer;
    final DirectiveList list;

    private PolicyDesk(OrganizationalPolicyModel model) throws Exception {
        this.model = model;
        this.controller = new OrganizationalPolicyController(model);
        // Both controls are JavaFX nodes, so they are created through StandIn.fx.
        this.viewer = StandIn.fx(DirectiveViewer::new);
        this.list = StandIn.fx(DirectiveList::new);
    }

    static void login(int organizationId, int userId, String password) throws Exception {
        // the previous user's windows are put away, as after a logout
        StandIn.fx(() -> {
            // Window.getWindows changes as windows are hidden, so a copy is iterated.
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            return null;
        });
        LoginModel login = StandIn.login(organizationId, userId, password);
        // Fails at once if the login was refused, rather than in a later wait.
        assertNull(login.getExceptionMessage());
    }

    /** The screen as the dashboard opens it for the logged-in user, loaded (initialize). */
    static PolicyDesk open() throws Exception {
        ApplicationTerminal terminal = ApplicationProperties.getApplicationUser().getSelectedRole();
        OrganizationMapper mapper = (OrganizationMapper) MapperFactory.getInstance().getMapper(OrganizationMapper.class);
        // The organisations come from the server for the selected role's terminal id and are
        // mapped into a mutable list.
        List<OrganizationViewModel> organizations = new ArrayList<>(mapper.fromOrganizationDtoToModel(
                GoodManagementApi.getInstance().getGoodManagementApi().getSchemaOrganizations(terminal.getId()).execute().body()));
        // The user's own organisation is the one whose id matches the organisation terminal;
        // orElseThrow fails if the schema lacks it.
        OrganizationViewModel own = organizations.stream()
                .filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId())
                .findFirst().orElseThrow();
        PolicyDesk desk = new PolicyDesk(new OrganizationalPolicyModel(
                FXCollections.observableArrayList(ApplicationProperties.getApplicationUser().getRoleTerminals()), terminal, own));
        // The organisations are handed over before initialize.
        desk.controller.updateOrganizations(organizations);
        desk.controller.initialize();
        // Non-empty code terminals signal that initialize has finished loading.
        StandIn.await(() -> !desk.model.getDistributionCodeTerminals().isEmpty());
        return desk;
    }

    static JFXDialog dialog() throws Exception {
        // A throwaway dialog, needed only because the controller's save and create calls take one.
        return StandIn.fx(() -> new JFXDialog(new StackPane(), new Region(), JFXDialog.DialogTransition.CENTER));
    }

    /** Saves a code of the selected organisation whose terminal rule is the given one. */
    DistributionCodeViewModel code(TerminalRuleType type, boolean ancestor, List<String> includes, List<Integer> targets) throws Exception {
        // The organisation rule is All with no targets, so only the terminal rule decides which
        // positions the code reaches.
        DistributionCodeViewModel code = new DistributionCodeViewModel();
        code.setName("Код " + UUID.randomUUID());
        code.setRules(new DistributionRulesViewModel());
        code.getRules().setOrganizations(new OrganizationRuleViewModel());
        code.getRules().getOrganizations().setType(OrganizationRuleType.All);
        code.getRules().getOrganizations().setTargets(new ArrayList<>());
        code.getRules().setTerminals(new TerminalRuleViewModel());
        code.getRules().getTerminals().setType(type);
        code.getRules().getTerminals().setIncludeAncestor(ancestor);
        code.getRules().getTerminals().setIncludes(includes);
        code.getRules().getTerminals().setExcludes(new ArrayList<>());
        code.getRules().getTerminals().setTargets(targets);
        // Saving is asynchronous, so the code is then found in the model by its unique name.
        controller.saveDistributionCode(DistributionCodeMapperOld.mapToSaveRequest(code), dialog());
        StandIn.await(() -> model.getDistributionCodes().stream().anyMatch(x -> code.getName().equals(x.getName())));
        // The model's instance is returned rather than the one built here, since it is the one the
        // screen holds after saving.
        return model.getDistributionCodes().stream().filter(x -> code.getName().equals(x.getName())).findFirst().orElseThrow();
    }

    /** Creates a draft through the creation dialog's call and returns it from the drafts list. */
    DirectiveViewModel draft(String title) throws Exception {
        controller.createOrganizationalPolicy(dialog(), title, viewer, list);
        // Drafts are matched by title, which is why callers pass unique titles.
        StandIn.await(() -> model.getDraftDirectives().stream().anyMatch(x -> title.equals(x.getTitle())));
        return model.getDraftDirectives().stream().filter(x -> title.equals(x.getTitle())).findFirst().orElseThrow();
    }

    /** Fills a draft as the viewer's edit pane does and publishes it; waits for the local list. */
    DirectiveViewModel publish(String title, DistributionCodeViewModel code) throws Exception {
        DirectiveViewModel directive = draft(title);
        // Set on the FX thread, the way the edit pane would set them.
        StandIn.fx(() -> {
            directive.setType(OrgpolicyType.Directive);
            directive.setFrom(LocalDate.now());
            directive.setDistributionCode(code);
            // The body holds the title, which later lets tests check that a loaded body belongs to
            // this directive.
            directive.setBody("<p>" + title + "</p>");
            return null;
        });
        controller.publishOrganizationalPolicy(viewer, list, directive);
        // The wait requires both the Published status and the same instance in the local list.
        StandIn.await(() -> directive.getStatus() == DirectiveStatus.Published && model.getLocalDirectives().contains(directive));
        return directive;
    }

    static String title(String prefix) {
        // title("X") gives "X " followed by the first eight hex digits of a random UUID, which
        // contain no hyphen.
        return prefix + " " + UUID.randomUUID().toString().substring(0, 8);
    }
}
