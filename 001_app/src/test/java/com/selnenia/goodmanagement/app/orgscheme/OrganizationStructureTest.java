/*
 * Drives the organisation structure screen end to end. openScreen logs in, fetches the role's
 * organisations with a blocking call, builds the model, controller and view through StandIn.fx,
 * and finds the OrganizationSchema and HoldingSchema controls in the view's node tree. Each test
 * fires events on those controls or calls the controller, waits with StandIn.await until the
 * change lands, and reads the server's copy back through scheme and holdingChildren. All tests
 * share one screen and one server state. They therefore add positions under fresh names, look them
 * up by id or name, and count relative to what was already there.
 */
package com.selnenia.goodmanagement.app.orgscheme;

import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationEditedDto;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationHoldingDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalSchemeDto;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.api.requests.organization.AddOrganizationRequest;
import com.selnenia.goodmanagement.api.requests.terminal.ToggleArchiveRequest;
import com.selnenia.goodmanagement.api.longpolling.consumers.CommunicationHubMessageConsumer;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.OrganizationStructureController;
import com.selnenia.goodmanagement.app.models.OrganizationStructureModel;
import com.selnenia.goodmanagement.app.views.OrganizationStructureView;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;
import com.selnenia.goodmanagement.classes.mappers.OrganizationMapper;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.MapperFactory;
import com.selnenia.goodmanagement.controls.Wizard;
import com.selnenia.goodmanagement.controls.dialogs.AddTerminalDialog;
import com.selnenia.goodmanagement.controls.dialogs.ArchivedOrganizationsDialog;
import com.selnenia.goodmanagement.controls.enums.ArchivedOrganizationDialogGlobalUnarchiveEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaOrderChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaMoveTerminalToArchiveEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaOrderChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateAttachedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateCreatedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateSelectedEvent;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchema;
import com.selnenia.goodmanagement.controls.organizationstructure.organizationschema.OrganizationSchema;
import io.github.palexdev.materialfx.controls.MFXTextField;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The organisation structure screen against the stand-in server: the window opened as the dashboard
 * opens it (WindowManager.createOrganizationStructure) after a login, its controls firing the events the
 * user's actions fire, and the chart read back from the server.
 */
class OrganizationStructureTest {
    private static OrganizationStructureModel model;
    private static OrganizationStructureController controller;
    private static OrganizationStructureView view;
    /**
     * The first OrganizationSchema met in a depth-first walk of the view; the chart's events are
     * fired on it.
     */
    private static OrganizationSchema schema;
    /**
     * The first HoldingSchema met in the same walk; the holding's order events are fired on it.
     */
    private static HoldingSchema holding;

    @BeforeAll
    static void openScreen() throws Exception {
        // The login has to pass before anything else, because the user, its selected role and its
        // organisation terminal are read from ApplicationProperties afterwards. A non-null
        // exception message fails the whole class here.
        assertNull(StandIn.login(1, 1, "alpha-1").getExceptionMessage());
        ApplicationUser user = ApplicationProperties.getApplicationUser();
        OrganizationMapper mapper = (OrganizationMapper) MapperFactory.getInstance().getMapper(OrganizationMapper.class);
        // Fetched with a blocking execute() on the test thread, before the JavaFX block, so the
        // lambda below only works on a list that is already complete.
        List<OrganizationViewModel> organizations = mapper.fromOrganizationDtoToModel(GoodManagementApi.getInstance()
                .getGoodManagementApi().getSchemaOrganizations(user.getSelectedRole().getId()).execute().body());
        StandIn.fx(() -> {
            // The user's own organisation is picked from that list by matching the organisation
            // terminal's id. It is null if the list does not contain it.
            OrganizationViewModel own = organizations.stream()
                    .filter(x -> x.getId() == user.getOrganizationTerminal().getId()).findFirst().orElse(null);
            model = new OrganizationStructureModel(FXCollections.observableArrayList(user.getRoleTerminals()), user.getSelectedRole(), own);
            controller = new OrganizationStructureController(model);
            controller.updateOrganizations(organizations);
            view = new OrganizationStructureView(controller, model);
            view.show(user.getSelectedRole());
            // find returns null when no such control is in the tree, and the event calls later
            // made on that field would then throw NullPointerException.
            schema = find(view.asParent(), OrganizationSchema.class);
            holding = find(view.asParent(), HoldingSchema.class);
            // StandIn.fx takes a task that returns a value, so blocks that run only for their
            // effect return null.
            return null;
        });
        // The chart, its levels and the holding are filled after show returns, so setup waits for
        // all three. The wait also requires exactly two levels, and new positions are later placed
        // on level order 2.
        StandIn.await(() -> model.getSchema() != null && model.getLevels().size() == 2 && model.getHolding() != null);
    }

    /**
     * Builds root, then sales under root, then shop under sales. It renames shop and gives it a
     * holder, then checks that the server stored the name, holder, active state and level.
     */
    @Test
    void positionsOnTwoLevelsAreCreatedEditedAndShown() throws Exception {
        TerminalViewModel root = model.getSchema();
        assertEquals("Генеральный директор", root.getName());
        // Counted first, because earlier tests may already have added children to the shared root.
        int before = root.getChildren().size();

        TerminalViewModel sales = create("Отдел продаж", root, 2);
        // shop goes under sales, so root gains only the one child asserted next.
        TerminalViewModel shop = create("Магазин", sales, 2);
        assertEquals(before + 1, root.getChildren().size());
        assertEquals(List.of("Магазин"), names(sales.getChildren()));

        // the edit dialog's save: its parent as loaded for the dialog, a new name and a holder, then
        // the position's item is redrawn
        StandIn.fx(() -> {
            shop.setParent(sales);
            shop.setName("Магазин №1");
            // The holder is the model's user with id 2. orElseThrow fails the test at once if the
            // model's user list lacks that user.
            shop.setUser(model.getUsers().stream().filter(u -> u.getId() == 2).findFirst().orElseThrow());
            return null;
        });
        // The chart item for shop is looked up on the JavaFX thread. editTerminal itself is called
        // from the test thread with that item and the changed model.
        controller.editTerminal(StandIn.fx(() -> schema.findItem(shop)), shop);
        // Waits until the server's chart lists the new name as the first child of sales. get(0)
        // works because shop is the only position created under sales.
        StandIn.await(() -> "Магазин №1".equals(scheme(1).getChildren().stream().filter(t -> t.getId() == sales.getId())
                .findFirst().orElseThrow().getChildren().get(0).getName()));
        // The chart is read once more to check the fields that the name check did not cover.
        TerminalSchemeDto stored = child(scheme(1), sales.getId()).getChildren().get(0);
        assertEquals(2, stored.getUser().getId());
        assertEquals(TerminalState.Active, stored.getState());
        assertEquals(2, stored.getLevel().getOrder());
    }

    @Test
    void anEmptyNameStopsTheDialogAndTheServer() throws Exception {
        // the add dialog's name step does not let an empty name through
        boolean[] valid = StandIn.fx(() -> {
            // The dialog is offered the root as its only parent, together with the model's levels,
            // and it is built on the JavaFX thread.
            AddTerminalDialog dialog = new AddTerminalDialog(view.asParent(), FXCollections.observableArrayList(model.getSchema()), model.getLevels());
            // Step 1 of the wizard is taken as the name step. Its first MFXTextField in
            // depth-first order is taken as the name field.
            Wizard wizard = find(dialog.getContent(), Wizard.class);
            MFXTextField name = find(wizard.getSteps().get(1), MFXTextField.class);
            // Validation runs once before typing, which gives the empty-name result, and once
            // after the text is set. Both results come back in one array because the block can
            // return only one value.
            boolean empty = wizard.getSteps().get(1).validate();
            name.setText("Склад");
            return new boolean[]{empty, wizard.getSteps().get(1).validate()};
        });
        assertFalse(valid[0]);
        assertTrue(valid[1]);

        // a blank name that reaches the server is refused with its message
        TerminalViewModel draft = draft("  ", model.getSchema(), 2);
        controller.createTerminal(schema, draft);
        // The refusal surfaces as the model's exception message, so the wait is on that exact
        // text.
        StandIn.await(() -> "Название подразделения не может быть пустым".equals(model.getExceptionMessage()));
    }

    @Test
    void orderChangesAreKeptBySiblingPosition() throws Exception {
        TerminalViewModel root = model.getSchema();
        TerminalViewModel a = create("Цех А", root, 2);
        TerminalViewModel b = create("Цех Б", root, 2);
        // Sibling ids in the order the local model holds them, copied into a new list on the
        // JavaFX thread.
        List<Integer> order = StandIn.fx(() -> root.getChildren().stream().map(TerminalViewModel::getId).collect(Collectors.toList()));
        // The Integer cast selects List.remove(Object), which removes b's id by value; remove(int)
        // would treat the id as an index. Example: [7, 8, 9] with b = 9 becomes [7, 8], and the
        // next line makes it [9, 7, 8].
        order.remove((Integer) b.getId());
        order.add(0, b.getId());
        StandIn.fx(() -> {
            // The event carries the full sibling order, not only the id that moved.
            schema.fireEvent(new OrganizationSchemaOrderChangedEvent(order));
            return null;
        });
        // Done once the server puts b first; the next line then compares the whole order.
        StandIn.await(() -> scheme(1).getChildren().get(0).getId() == b.getId());
        assertEquals(order, scheme(1).getChildren().stream().map(TerminalSchemeDto::getId).collect(Collectors.toList()));
        assertTrue(scheme(1).getChildren().stream().anyMatch(t -> t.getId() == a.getId()));

        // organisations: the same rule under their parent
        StandIn.fx(() -> {
            // Only organisation 2's id is sent, which makes it the first of its siblings.
            holding.fireEvent(new HoldingSchemaOrderChangedEvent(List.of(2)));
            return null;
        });
        // Waits until the first child of the first top-level holding entry reports order 1, the
        // first slot in the list that was sent.
        StandIn.await(() -> {
            try {
                return GoodManagementApi.getInstance().getGoodManagementApi().getHoldingStructure(1).execute().body()
                        .get(0).getChildren().get(0).getOrder() == 1;
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    /**
     * Archives office, which has desk as a child. It then tries to archive the root, which the
     * server refuses.
     */
    @Test
    void archivingKeepsThePositionAndMovesItsChildrenUp() throws Exception {
        TerminalViewModel root = model.getSchema();
        TerminalViewModel office = create("Офис", root, 2);
        TerminalViewModel desk = create("Приёмная", office, 2);

        StandIn.fx(() -> {
            schema.fireEvent(new OrganizationSchemaMoveTerminalToArchiveEvent(office, false));
            return null;
        });
        // After archiving, office stays listed as a direct child of root, only with state
        // Archived.
        StandIn.await(() -> child(scheme(1), office.getId()).getState() == TerminalState.Archived);
        assertNotNull(child(scheme(1), desk.getId()), "the child moves up to the archived position's parent");
        // The local view model's state changes too, not just the server's copy.
        assertEquals(TerminalState.Archived, office.getState());
        // The chart also lists office among its archived positions, checked on the JavaFX thread.
        assertTrue(StandIn.fx(() -> schema.getArchivedTerminals().contains(office)));

        // the head position cannot be archived: the server's message is shown
        StandIn.fx(() -> {
            schema.fireEvent(new OrganizationSchemaMoveTerminalToArchiveEvent(root, false));
            return null;
        });
        StandIn.await(() -> "Головное подразделение нельзя перенести в архив".equals(model.getExceptionMessage()));
        // The root returned by scheme(1) is not Archived, so the refused request left it
        // unchanged.
        assertNotEquals(TerminalState.Archived, scheme(1).getState());
    }

    /**
     * Creates and archives an organisation through the API, restores it under organisation 2
     * through the controller, and checks where the server placed it.
     */
    @Test
    void anOrganisationRestoredUnderAnotherParentStaysThere() throws Exception {
        AddOrganizationRequest add = new AddOrganizationRequest();
        add.setName("ООО «Гамма»");
        add.setHeadTerminalName("Директор");
        add.setParentId(1);
        // Created under parent 1 directly through the API; only the returned id is kept.
        int gammaId = GoodManagementApi.getInstance().getGoodManagementApi().createOrganization(1, add).execute().body().getId();
        ToggleArchiveRequest archive = new ToggleArchiveRequest();
        archive.setArchived(true);
        // isSuccessful means a 2xx status, so the archive call was accepted before the restore is
        // tried.
        assertTrue(GoodManagementApi.getInstance().getGoodManagementApi().toggleArchiveOrganization(1, gammaId, archive).execute().isSuccessful());

        // restored from the archive dialog under ООО «Бета»
        OrganizationViewModel beta = StandIn.fx(() -> model.getHolding().getChildren().stream().filter(o -> o.getId() == 2).findFirst().orElseThrow());
        StandIn.fx(() -> {
            OrganizationViewModel gamma = new OrganizationViewModel();
            gamma.setId(gammaId);
            // The dialog gets a new StackPane as its host, gamma as its only archived entry and
            // beta as its only parent choice. It is passed inside the event handed to
            // unarchiveOrganization.
            ArchivedOrganizationsDialog dialog = new ArchivedOrganizationsDialog(new StackPane(), holding,
                    FXCollections.observableArrayList(gamma), FXCollections.observableArrayList(beta));
            controller.unarchiveOrganization(holding, new ArchivedOrganizationDialogGlobalUnarchiveEvent(dialog, gamma, beta));
            return null;
        });
        // holdingChildren searches the server's holding level by level for organisation 2 and
        // returns the ids of its children.
        StandIn.await(() -> holdingChildren(2).contains(gammaId));
    }

    @Test
    void anAttachedTemplateCreatesItsPositionsAndAChangeIsPushed() throws Exception {
        // A CopyOnWriteArrayList, because the hub's callback may add to it from another thread
        // while await's condition iterates the list.
        List<OrganizationEditedDto> pushed = new CopyOnWriteArrayList<>();
        // Registered before any change, so a push that arrives early is still recorded.
        CommunicationHubMessageConsumer.getInstance().setOnOrganizationUpdated(pushed::add);

        StandIn.fx(() -> {
            schema.fireEvent(new OrganizationSchemaTemplateCreatedEvent("Филиал-шаблон"));
            return null;
        });
        // The new template is known only by its name, so both the wait and the lookup match on it.
        StandIn.await(() -> model.getTemplates().stream().anyMatch(t -> "Филиал-шаблон".equals(t.getName())));
        OrgschemeTemplateViewModel template = StandIn.fx(() -> model.getTemplates().stream()
                .filter(t -> "Филиал-шаблон".equals(t.getName())).findFirst().orElseThrow());
        // opened, the template shows its root on the level it was made for
        StandIn.fx(() -> {
            // Selecting the template loads its chart into template.getSchema(); the wait below is
            // on that field.
            schema.fireEvent(new OrganizationSchemaTemplateSelectedEvent(template));
            return null;
        });
        StandIn.await(() -> template.getSchema() != null);
        assertEquals(2, template.getSchema().getLevel().getOrder());

        TerminalViewModel root = model.getSchema();
        StandIn.fx(() -> {
            // Attaches the template under the root of the organisation's own chart.
            schema.fireEvent(new OrganizationSchemaTemplateAttachedEvent(template, root));
            return null;
        });
        // The template's root position, named «Руководитель», is waited for under root in the
        // local model; the server copy is then read for its details.
        StandIn.await(() -> root.getChildren().stream().anyMatch(t -> "Руководитель".equals(t.getName())));
        TerminalSchemeDto created = scheme(1).getChildren().stream().filter(t -> "Руководитель".equals(t.getName())).findFirst().orElseThrow();
        // The created position records the template's name as its subUnitName.
        assertEquals("Филиал-шаблон", created.getSubUnitName());
        assertEquals(2, created.getLevel().getOrder(), "the template's root sits on the last level");

        // an organisation edit reaches the users through the hub
        OrganizationViewModel beta = StandIn.fx(() -> model.getHolding().getChildren().get(0));
        StandIn.fx(() -> {
            beta.setName("ООО «Бета-Плюс»");
            return null;
        });
        // editOrganization gets the holding chart's item for beta, looked up on the JavaFX thread,
        // and the renamed model.
        controller.editOrganization(StandIn.fx(() -> holding.findItem(beta)), beta);
        // The push is matched by both id and new name, because other pushes may also land in the
        // same list.
        StandIn.await(() -> pushed.stream().anyMatch(x -> x.getId() == 2 && "ООО «Бета-Плюс»".equals(x.getName())));
    }

    // region helpers

    private static TerminalViewModel draft(String name, TerminalViewModel parent, int level) throws Exception {
        // Builds an unsaved position with no id on the JavaFX thread. The level is matched by its
        // order, and orElseThrow fails the caller if the model has no level with that order.
        return StandIn.fx(() -> {
            TerminalViewModel terminal = new TerminalViewModel();
            terminal.setName(name);
            terminal.setParent(parent);
            terminal.setLevel(model.getLevels().stream().filter(l -> l.getOrder() == level).findFirst().orElseThrow());
            return terminal;
        });
    }

    /** Creates a position as the add dialog's finish does and waits until the chart shows it. */
    private static TerminalViewModel create(String name, TerminalViewModel parent, int level) throws Exception {
        // Sent through the controller, and the result arrives later, hence the wait on the
        // parent's children.
        controller.createTerminal(schema, draft(name, parent, level));
        // Matching by name assumes the name is unique among the parent's children; otherwise
        // findFirst below could return an older position.
        StandIn.await(() -> parent.getChildren().stream().anyMatch(t -> name.equals(t.getName())));
        return StandIn.fx(() -> parent.getChildren().stream().filter(t -> name.equals(t.getName())).findFirst().orElseThrow());
    }

    /** The ids of the organisation's children in the holding as the server holds it now. */
    private static List<Integer> holdingChildren(int organizationId) {
        try {
            List<OrganizationHoldingDto> level = GoodManagementApi.getInstance().getGoodManagementApi().getHoldingStructure(1).execute().body();
            // Breadth-first by whole levels: the list is replaced by all children of its members
            // until one member has the id or the list runs out. Example: top level [1] lacks 2, so
            // the list becomes 1's children, say [2, 3], and the loop stops.
            while (!level.isEmpty() && level.stream().noneMatch(o -> o.getId() == organizationId)) {
                level = level.stream().flatMap(o -> o.getChildren().stream()).collect(Collectors.toList());
            }
            // If the list ran out, orElseThrow throws NoSuchElementException.
            return level.stream().filter(o -> o.getId() == organizationId).findFirst().orElseThrow()
                    .getChildren().stream().map(OrganizationHoldingDto::getId).collect(Collectors.toList());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The organisation's chart as the server holds it now. */
    private static TerminalSchemeDto scheme(int organizationId) {
        try {
            // The first argument is fixed at 1, as in this class's other direct API calls.
            return GoodManagementApi.getInstance().getGoodManagementApi().getTerminalScheme(1, organizationId).execute().body();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static TerminalSchemeDto child(TerminalSchemeDto parent, int id) {
        // Looks at direct children only, and returns null instead of throwing when the id is
        // absent, so callers can assert presence.
        return parent.getChildren().stream().filter(t -> t.getId() == id).findFirst().orElse(null);
    }

    private static List<String> names(List<TerminalViewModel> terminals) {
        return terminals.stream().map(TerminalViewModel::getName).collect(Collectors.toList());
    }

    /**
     * Pre-order depth-first search that returns the first node of the type, the start node
     * included, or null. It walks only getChildrenUnmodifiable, so nodes held anywhere other than
     * a Parent's children list are not found.
     */
    private static <T> T find(Node node, Class<T> type) {
        if (type.isInstance(node)) {
            return type.cast(node);
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // endregion
}
