package com.selnenia.goodmanagement.app.dashboard;

import com.selnenia.goodmanagement.api.contracts.planning.ObjectiveDtoOld;
import com.selnenia.goodmanagement.api.longpolling.consumers.CommunicationHubMessageConsumer;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.DashboardController;
import com.selnenia.goodmanagement.app.models.DashboardModel;
import com.selnenia.goodmanagement.app.views.DashboardView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.controls.GMWorkspace;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import javafx.collections.FXCollections;
import javafx.stage.Stage;
import javafx.stage.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The dashboard as LoginController.showDashboard builds it, for the user StandIn logged in last:
 * model, controller and view, shown on the user's selected role (or the given one).
 */
final class Desk {
    final DashboardModel model;
    final DashboardController controller;
    final DashboardView view;
    final GMWorkspace workspace;
    final List<String> messages = new ArrayList<>();
    /** The ObjectiveEdited hub messages, each once its controller (registered before) has taken it. */
    final List<ObjectiveDtoOld> pushed = new CopyOnWriteArrayList<>();

    private Desk(DashboardModel model, DashboardController controller, DashboardView view) {
        this.model = model;
        this.controller = controller;
        this.view = view;
        // Null when built by read, so addDashboard and stage work only on a desk from open.
        this.workspace = view == null ? null : (GMWorkspace) view.asParent().lookup(".gm-workspace");
        // Only non-null messages are kept; a change listener fires only on a change, so the same
        // message set twice in a row is recorded once.
        model.exceptionMessageProperty().addListener((obs, ov, nv) -> {
            if (nv != null) messages.add(nv);
        });
    }

    /** Logs in, hides the dashboards already open and opens a new one, waiting for its first load. */
    static Desk open(int organizationId, int userId, String password) throws Exception {
        return open(organizationId, userId, password, true);
    }

    /**
     * The same without the view: the model and controller, loaded as the view's first show loads them. Nothing of
     * it answers the hub or follows MailNotification, so the dashboards of another user left live in this JVM (the
     * program keeps one user's state in statics and ends a dashboard only with the process) have nothing to race.
     */
    static Desk read(int organizationId, int userId, String password) throws Exception {
        return open(organizationId, userId, password, false);
    }

    private static Desk open(int organizationId, int userId, String password, boolean shown) throws Exception {
        // The hub before and after login is kept for stopReplaced, which runs only after the new
        // dashboard is built.
        Object before = StandIn.hub();
        StandIn.login(organizationId, userId, password);
        Object login = StandIn.hub();
        StandIn.fx(() -> {
            // Hiding a window removes it from Window.getWindows(), so the loop walks a copy;
            // iterating the live list while hiding would fail midway.
            for (Window window : new ArrayList<>(Window.getWindows())) window.hide();
            return null;
        });
        ApplicationUser user = ApplicationProperties.getApplicationUser();
        OrganizationViewModel organization = new OrganizationViewModel();
        organization.setId(user.getOrganizationTerminal().getId());
        DashboardModel model = new DashboardModel(FXCollections.observableArrayList(user.getRoleTerminals()), user.getSelectedRole(), organization);
        DashboardController controller = new DashboardController(model);
        controller.updateOrganizations(List.of(organization));
        Desk desk = StandIn.fx(() -> {
            if (!shown) {
                Desk result = new Desk(model, controller, null);
                // what show and its first WINDOW_SHOWN do
                model.userProperty().setValue(user);
                controller.initialize(false);
                return result;
            }
            DashboardView view = new DashboardView(controller, model);
            Desk result = new Desk(model, controller, view);
            // Set before show so an ObjectiveEdited push that arrives during the first load is
            // still caught.
            CommunicationHubMessageConsumer.getInstance().setOnObjectiveUpdated(result.pushed::add);
            view.show(user.getSelectedRole());
            return result;
        });
        StandIn.stopReplaced(before, login);
        // Both values are set by the first load, so their presence marks it finished; open returns
        // only after that.
        StandIn.await(() -> model.getOrganizationSettings() != null && model.getWorkingFolder() != null);
        return desk;
    }

    ApplicationTerminal terminal() {
        return model.getSelectedTerminal();
    }

    /** Adds a dashboard tab with the workspace's own add button and returns its dashboard. */
    GMDashboard addDashboard() throws Exception {
        return StandIn.fx(() -> {
            ((io.github.palexdev.materialfx.controls.MFXButton) workspace.lookup(".create-button")).fire();
            List<GMWorkspace.GMWorkspaceTab> tabs = workspace.tabsProperty().getValue();
            // The button appends the new tab, so the last tab is the one just added.
            return (GMDashboard) tabs.get(tabs.size() - 1).getContent();
        });
    }

    Stage stage() throws Exception {
        return StandIn.fx(() -> (Stage) view.asParent().getScene().getWindow());
    }

    /** Waits for the next message the model shows and returns it. */
    String nextMessage(int before) throws Exception {
        // before is a message count taken before the action; the result is the first message
        // recorded after it, not the latest one.
        StandIn.await(() -> messages.size() > before);
        return messages.get(before);
    }
}
