/*
 * Exercises the settings screen for two positions. open() builds the model, controller and view
 * through StandIn.fx and waits for the settings to arrive. Each test then changes controls read
 * from SettingsView's private fields, or calls the controller directly, and reopens the screen to
 * read back what the server stored. Messages the view clears from the model right after showing
 * them are caught with a listener rather than by polling the model.
 */
package com.selnenia.goodmanagement.app.settings;

import com.selnenia.goodmanagement.api.enums.DateDisplayFormat;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.app.controllers.SettingsController;
import com.selnenia.goodmanagement.app.models.SettingsModel;
import com.selnenia.goodmanagement.app.views.SettingsView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXTextField;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The settings screen (SettingsView, SettingsController, SettingsModel) against the stand-in, as the dashboard opens it. */
class SettingsTest {

    /**
     * Instance fields, replaced by every call to open(), so a second open in the same test reads
     * the settings fresh from the server.
     */
    private SettingsModel model;
    private SettingsController controller;
    private SettingsView view;

    @BeforeAll
    static void startStandIn() throws Exception {
        // Started once for the class. Each test logs in itself because the tests use different
        // positions.
        StandIn.start();
    }

    /** Opens the settings window as DashboardController.openSettings does, once the settings are read. */
    private void open() throws Exception {
        StandIn.fx(() -> {
            ApplicationTerminal role = ApplicationProperties.getApplicationUser().getSelectedRole();
            // Only the id of the user's organisation is set, and this one-item list is what the
            // screen gets as its organisations.
            OrganizationViewModel organization = new OrganizationViewModel();
            organization.setId(ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId());
            model = new SettingsModel(FXCollections.observableArrayList(ApplicationProperties.getApplicationUser().getRoleTerminals()),
                    role, organization);
            controller = new SettingsController(model);
            controller.updateOrganizations(List.of(organization));
            view = new SettingsView(controller, model);
            view.show();
            return null;
        });
        // The end-of-week day is null until the settings have been read, so its arrival marks the
        // screen as ready.
        StandIn.await(() -> model.getSettings().getEndOfWeekDay() != null);
    }

    @SuppressWarnings("unchecked")
    private <T> T control(String name) throws Exception {
        // Controls are private fields of SettingsView, read by reflection. A renamed field throws
        // NoSuchFieldException, and the unchecked cast fails only where the result is used as the
        // wrong type.
        Field field = SettingsView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(view);
    }

    private static Stream<Node> nodes(Node node) {
        // Yields the node and then each descendant in pre-order, through getChildrenUnmodifiable.
        return node instanceof Parent parent
                ? Stream.concat(Stream.of(node), parent.getChildrenUnmodifiable().stream().flatMap(SettingsTest::nodes))
                : Stream.of(node);
    }

    private boolean shows(String text) {
        // isVisible checks only the node's own flag, so a label inside a hidden container still
        // counts as shown.
        return nodes(view.asParent()).anyMatch(x -> x instanceof Labeled l && x.isVisible() && text.equals(l.getText()));
    }

    @Test
    void settingsAreShownSavedAndReadBack() throws Exception {
        // Position 1 of organisation 1, which this test expects to be allowed to save.
        assertNull(StandIn.login(1, 1, "alpha-1").getExceptionMessage());
        open();
        OrganizationSettingsViewModel shown = model.getSettings();
        // Seeded values, checked before anything is changed.
        assertEquals(WeekDay.Thursday, shown.getEndOfWeekDay());
        assertEquals("14:00", shown.getEndOfWeekTime());
        // the seed says the disk is attached (it stands in for the sign-in service), so there is nothing to connect
        assertTrue(StandIn.fx(() -> shows("Состояние: подключен") && !shows("Подключить")));

        StandIn.fx(() -> {
            this.<MFXComboBox<WeekDay>>control("endOfWeek").selectItem(WeekDay.Friday);
            this.<MFXComboBox<String>>control("endOfDay").selectItem("18:00");
            this.<MFXComboBox<DateDisplayFormat>>control("displayFormat").selectItem(DateDisplayFormat.DateAndTime);
            // Urgent is set to 0 days 5 hours 30 minutes and regular to 2 days, each part as text
            // in its own field.
            this.<MFXTextField>control("daysUrgent").setText("0");
            this.<MFXTextField>control("hoursUrgent").setText("5");
            this.<MFXTextField>control("minutesUrgent").setText("30");
            this.<MFXTextField>control("daysRegular").setText("2");
            this.<MFXTextField>control("hoursRegular").setText("0");
            this.<MFXTextField>control("minutesRegular").setText("0");
            return null;
        });
        // Save is pressed only once the model flags unsaved changes.
        StandIn.await(model::isSaveRequired);
        StandIn.fx(() -> {
            this.<MFXButton>control("save").fire();
            return null;
        });
        // a new end-of-week day asks for a confirmation first
        StandIn.await(() -> view.asParent().getChildren().stream().anyMatch(ConfirmationDialog.class::isInstance));
        StandIn.fx(() -> {
            ConfirmationDialog dialog = (ConfirmationDialog) view.asParent().getChildren().stream()
                    .filter(ConfirmationDialog.class::isInstance).findFirst().orElseThrow();
            // btnConfirm is private to ConfirmationDialog, so it is reached by reflection and
            // fired as a click would fire it.
            Field confirm = ConfirmationDialog.class.getDeclaredField("btnConfirm");
            confirm.setAccessible(true);
            ((MFXButton) confirm.get(dialog)).fire();
            return null;
        });
        // The save is finished when isSaveRequired turns false again.
        StandIn.await(() -> !model.isSaveRequired());
        assertNull(model.getExceptionMessage());

        // Opening again builds a new model, so the values below come from the server and not from
        // the edited controls.
        open();
        OrganizationSettingsViewModel read = model.getSettings();
        assertEquals(WeekDay.Friday, read.getEndOfWeekDay());
        assertEquals("18:00", read.getEndOfWeekTime());
        assertEquals(DateDisplayFormat.DateAndTime, read.getDateDisplayFormat());
        // The durations are read from the reopened text fields, which is the form the screen shows
        // them in.
        assertEquals("5", StandIn.fx(() -> this.<MFXTextField>control("hoursUrgent").getText()));
        assertEquals("30", StandIn.fx(() -> this.<MFXTextField>control("minutesUrgent").getText()));
        assertEquals("2", StandIn.fx(() -> this.<MFXTextField>control("daysRegular").getText()));
    }

    @Test
    void aPositionWithoutTheSettingsPermissionReadsButCannotSave() throws Exception {
        // Position 2 of organisation 1, which this test expects to lack the settings permission.
        assertNull(StandIn.login(1, 2, "alpha-2").getExceptionMessage());
        open();
        // the view shows the message in its alert and then clears it from the model
        List<String> shown = new ArrayList<>();
        StandIn.fx(() -> {
            // The listener records every non-null message, so a message the view clears at once is
            // still caught, which polling the model could miss.
            model.exceptionMessageProperty().addListener((obs, ov, nv) -> {
                if (nv != null) {
                    shown.add(nv);
                }
            });
            return null;
        });
        // Called directly, bypassing the save button, so the server alone decides.
        controller.saveSettings(WeekDay.Monday, "09:00", DateDisplayFormat.Date, "1", "0", "0", "0", "1", "0");
        StandIn.await(() -> !shown.isEmpty());
        // Exactly one message is recorded: the server's refusal.
        assertEquals(List.of("Недостаточно прав для изменения настроек организации"), shown);
    }

    @Test
    void aDurationThatIsNotANumberIsRefusedBeforeAnythingIsSent() throws Exception {
        assertNull(StandIn.login(1, 1, "alpha-1").getExceptionMessage());
        open();
        // The days value cannot be parsed, so saveSettings throws NumberFormatException on the
        // calling thread.
        assertThrows(NumberFormatException.class, () -> controller.saveSettings(WeekDay.Monday, "09:00",
                DateDisplayFormat.Date, "один", "0", "0", "0", "1", "0"));
        // Reopening reads the server's settings; Monday could appear there only if something had
        // been sent.
        open();
        assertNotEquals(WeekDay.Monday, model.getSettings().getEndOfWeekDay());
    }
}
