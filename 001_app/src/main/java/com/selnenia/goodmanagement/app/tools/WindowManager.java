/*
 * Keeps one view for each main application module in static fields, built on request by the create
 * methods and cleared by the remove methods. A getter returns null before its create call and
 * after its remove call, and a new create replaces the stored view. Each create except the
 * personal folder one looks up the signed-in user's organization in the given list, copies the
 * terminals into a new observable list, and then builds a model, a controller over that model, and
 * a view over both. Two static helpers restore and save a stage's position and size in
 * ApplicationSettings under a window name.
 */
package com.selnenia.goodmanagement.app.tools;

import com.selnenia.goodmanagement.app.controllers.CommunicationController;
import com.selnenia.goodmanagement.app.controllers.CommunicationManagementController;
import com.selnenia.goodmanagement.app.controllers.OrganizationStructureController;
import com.selnenia.goodmanagement.app.controllers.OrganizationalPolicyController;
import com.selnenia.goodmanagement.app.controllers.PersonalFolderController;
import com.selnenia.goodmanagement.app.controllers.PlanningController;
import com.selnenia.goodmanagement.app.controllers.StaffController;
import com.selnenia.goodmanagement.app.controllers.StatisticsController;
import com.selnenia.goodmanagement.app.models.CommunicationManagementModel;
import com.selnenia.goodmanagement.app.models.CommunicationModel;
import com.selnenia.goodmanagement.app.models.OrganizationStructureModel;
import com.selnenia.goodmanagement.app.models.OrganizationalPolicyModel;
import com.selnenia.goodmanagement.app.models.PersonalFolderModel;
import com.selnenia.goodmanagement.app.models.PlanningModel;
import com.selnenia.goodmanagement.app.models.StaffModel;
import com.selnenia.goodmanagement.app.models.StatisticsModel;
import com.selnenia.goodmanagement.app.settings.ApplicationSettings;
import com.selnenia.goodmanagement.app.views.CommunicationManagementView;
import com.selnenia.goodmanagement.app.views.CommunicationView;
import com.selnenia.goodmanagement.app.views.OrganizationStructureView;
import com.selnenia.goodmanagement.app.views.OrganizationalPolicyView;
import com.selnenia.goodmanagement.app.views.PersonalFolderView;
import com.selnenia.goodmanagement.app.views.PlanningView;
import com.selnenia.goodmanagement.app.views.StaffView;
import com.selnenia.goodmanagement.app.views.StatisticsView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.controls.records.WindowLocation;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.Stage;

public class WindowManager {
    /**
     * Created on first call to getInstance; the views are static fields, so they are shared by
     * every instance anyway.
     */
    private static WindowManager instance;

    /**
     * Null until createCommunication runs; each module field below follows the same create,
     * replace and remove pattern.
     */
    private static CommunicationView communication;

    private static CommunicationManagementView communicationManagement;

    private static StatisticsView statistics;

    private static OrganizationStructureView structure;

    private static StaffView staff;

    private static OrganizationalPolicyView policy;

    private static PlanningView planning;

    private static PersonalFolderView personalFolder;

    public static WindowManager getInstance(){
        if(instance == null){
            instance = new WindowManager();
        }

        return instance;
    }

    /**
     * Callers must handle null, which is returned before createCommunication and after
     * removeCommunication.
     */
    public CommunicationView getCommunication() {
        return communication;
    }

    public void createCommunication(
            ObservableList<ApplicationTerminal> userTerminals,
            ApplicationTerminal selectedTerminal,
            List<OrganizationViewModel> organizations){

        // Matches the organization whose id equals the id of the application user's organization
        // terminal, compared with ==, and gives null when none matches; the application user must
        // already be set.
        var organization = organizations.stream().filter(x -> x.getId() == ApplicationProperties
                        .getApplicationUser().getOrganizationTerminal().getId())
                .findFirst().orElse(null);

        // observableArrayList copies the elements into a new list, so adding or removing terminals
        // in the model leaves the caller's list unchanged.
        CommunicationModel model = new CommunicationModel(
                FXCollections.observableArrayList(userTerminals),
                selectedTerminal,
                organization);

        CommunicationController controller =  new CommunicationController(model);
        // The controller gets the full organization list, while the model holds only the matched
        // entry.
        controller.updateOrganizations(organizations);

        // Any earlier view is replaced and is no longer reachable through this manager.
        communication = new CommunicationView(controller, model);
    }

    public void removeCommunication(){
        // After this, getCommunication returns null until createCommunication is called again.
        communication = null;
    }


    public CommunicationManagementView getCommunicationManagement() {
        return communicationManagement;
    }

    public void createCommunicationManagement(
            ObservableList<ApplicationTerminal> userTerminals,
            ApplicationTerminal selectedTerminal,
            List<OrganizationViewModel> organizations){

        var organization = organizations.stream().filter(x -> x.getId() == ApplicationProperties
                        .getApplicationUser().getOrganizationTerminal().getId())
                .findFirst().orElse(null);

        CommunicationManagementModel model = new CommunicationManagementModel(
                FXCollections.observableArrayList(userTerminals),
                selectedTerminal,
                organization);

        // Unlike the other modules, this controller is not passed the organization list; it sees
        // only the model's matched organization.
        CommunicationManagementController controller =  new CommunicationManagementController(model);
        communicationManagement = new CommunicationManagementView(controller, model);
    }

    public void removeCommunicationManagement(){
        communicationManagement = null;
    }

    public StatisticsView getStatistics() {
        return statistics;
    }

    public void createStatistics(
            ObservableList<ApplicationTerminal> userTerminals,
            ApplicationTerminal selectedTerminal,
            List<OrganizationViewModel> organizations){

        var organization = organizations.stream().filter(x -> x.getId() == ApplicationProperties
                        .getApplicationUser().getOrganizationTerminal().getId())
                .findFirst().orElse(null);

        StatisticsModel model =  new StatisticsModel(
                FXCollections.observableArrayList(userTerminals),
                selectedTerminal,
                organization);

        StatisticsController controller =  new StatisticsController(model);
        // Same order as the other modules: the controller receives the organizations before the
        // view is built from it.
        controller.updateOrganizations(organizations);

        statistics = new StatisticsView(controller, model);
    }

    public void removeStatistics(){
        statistics = null;
    }

    public OrganizationStructureView getOrganizationStructure() {
        return structure;
    }

    public void createOrganizationStructure(
            ObservableList<ApplicationTerminal> userTerminals,
            ApplicationTerminal selectedTerminal,
            List<OrganizationViewModel> organizations){

        var organization = organizations.stream().filter(x -> x.getId() == ApplicationProperties
                        .getApplicationUser().getOrganizationTerminal().getId())
                .findFirst().orElse(null);

        OrganizationStructureModel model =  new OrganizationStructureModel(
                FXCollections.observableArrayList(userTerminals),
                selectedTerminal,
                organization);

        OrganizationStructureController controller = new OrganizationStructureController(model);
        // The controller is given the full list here as well, before the view is built.
        controller.updateOrganizations(organizations);

        structure = new OrganizationStructureView(controller, model);
    }

    public void removeOrganizationStructure(){
        structure = null;
    }

    public StaffView getStaff() {
        return staff;
    }

    public void createStaff(
            ObservableList<ApplicationTerminal> userTerminals,
            ApplicationTerminal selectedTerminal,
            List<OrganizationViewModel> organizations){

        var organization = organizations.stream().filter(x -> x.getId() == ApplicationProperties
                        .getApplicationUser().getOrganizationTerminal().getId())
                .findFirst().orElse(null);

        StaffModel model =  new StaffModel(
                FXCollections.observableArrayList(userTerminals),
                selectedTerminal,
                organization);

        StaffController controller = new StaffController(model);
        controller.updateOrganizations(organizations);

        // Replaces any earlier staff view.
        staff = new StaffView(controller, model);
    }

    public void removeStaff(){
        staff = null;
    }

    public OrganizationalPolicyView getPolicy() {
        return policy;
    }

    public void createPolicy(
            ObservableList<ApplicationTerminal> userTerminals,
            ApplicationTerminal selectedTerminal,
            List<OrganizationViewModel> organizations){

        var organization = organizations.stream().filter(x -> x.getId() == ApplicationProperties
                        .getApplicationUser().getOrganizationTerminal().getId())
                .findFirst().orElse(null);

        OrganizationalPolicyModel model =  new OrganizationalPolicyModel(
                FXCollections.observableArrayList(userTerminals),
                selectedTerminal,
                organization);

        OrganizationalPolicyController controller = new OrganizationalPolicyController(model);
        // The full organization list goes to the controller before the view wraps it.
        controller.updateOrganizations(organizations);

        policy = new OrganizationalPolicyView(controller, model);
    }

    public void removePolicy(){
        policy = null;
    }

    public PlanningView getPlanning() {
        return planning;
    }

    public void createPlanning(
            ObservableList<ApplicationTerminal> userTerminals,
            ApplicationTerminal selectedTerminal,
            List<OrganizationViewModel> organizations){

        var organization = organizations.stream().filter(x -> x.getId() == ApplicationProperties
                        .getApplicationUser().getOrganizationTerminal().getId())
                .findFirst().orElse(null);

        PlanningModel model =  new PlanningModel(
                FXCollections.observableArrayList(userTerminals),
                selectedTerminal,
                organization);

        PlanningController controller = new PlanningController(model);
        controller.updateOrganizations(organizations);

        // Replaces any earlier planning view.
        planning = new PlanningView(controller, model);
    }

    public void removePlanning(){
        planning = null;
    }

    public PersonalFolderView getPersonalFolder() {
        return personalFolder;
    }

    public void createPersonalFolder(
            ApplicationTerminal selectedTerminal){

        // Needs only the selected terminal, so there is no organization lookup and no terminal
        // list here.
        PersonalFolderModel model =  new PersonalFolderModel(selectedTerminal);

        PersonalFolderController controller = new PersonalFolderController(model);
        personalFolder = new PersonalFolderView(controller, model);
    }

    public void removePersonalFolder(){
        personalFolder = null;
    }

    /**
     * With a saved entry, the position, maximized flag and size are restored; without one, only
     * the size is set to 1100 by 600, and JavaFX chooses the position.
     */
    public static void loadStageLocation(String name, Stage stage) {
        if (ApplicationSettings.getInstance().getWindowLocation(name) != null) {
            WindowLocation location = ApplicationSettings.getInstance().getWindowLocation(name);
            stage.setX(location.startX());
            stage.setY(location.startY());
            stage.setMaximized(location.fullscreen());
            stage.setWidth(location.width());
            stage.setHeight(location.height());
        }
        else {
            stage.setWidth(1100.0);
            stage.setHeight(600.0);
        }
    }

    /**
     * When the stage is maximized and an entry already exists, the earlier position and size are
     * kept and only the maximized flag is refreshed, so un-maximizing can return to them. For
     * example, a saved 100, 50, 1100 by 600 stays as it is and gains fullscreen true. In every
     * other case, including a maximized stage with no earlier entry, the current bounds are
     * stored.
     */
    public static void saveStageLocation(String name, Stage stage){
        final WindowLocation currentLocation = ApplicationSettings.getInstance().getWindowLocation(name);
        if(stage.isMaximized() && currentLocation != null){
            WindowLocation location = new WindowLocation(
                    currentLocation.startX(),
                    currentLocation.startY(),
                    currentLocation.width(),
                    currentLocation.height(),
                    stage.isMaximized());

            ApplicationSettings.getInstance().setWindowLocations(name, location);
        }
        else {
            WindowLocation location = new WindowLocation(
                    stage.getX(),
                    stage.getY(),
                    stage.getWidth(),
                    stage.getHeight(),
                    stage.isMaximized());

            // Saves the current bounds, which are the maximized bounds when a maximized stage has
            // no earlier entry.
            ApplicationSettings.getInstance().setWindowLocations(name, location);
        }
    }
}
