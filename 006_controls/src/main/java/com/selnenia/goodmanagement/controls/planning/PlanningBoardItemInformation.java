/*
 * Shows a popup card with the details of one planning objective: a coloured header with close
 * button, title and status, then deadline, performer, read-only goal text and a report button. The
 * constructor builds the whole node tree once from the item's current values and then wires the
 * event handlers. The close button, a focus loss in the owner window, or autoHide dismiss the
 * card. The report button asks the parent board to show the report by firing an event on it.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.events.PlanningBoardShowReportEvent;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.time.LocalDate;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import javafx.stage.Window;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class PlanningBoardItemInformation extends Popup {

    //region Fields

    private VBox presenter;
    /**
     * Assigned in buildHeader; it must exist before initializeEvents sets its handler.
     */
    private MFXButton closeButton;
    /**
     * Assigned in buildContent and wired in initializeEvents, so the same build-then-wire order
     * applies.
     */
    private MFXButton reportButton;

    private final ObjectiveViewModel item;
    private final PlanningBoard parentBoard;

    /**
     * Holds the owner-window listener registered in initializeEvents.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Hides the popup as soon as the watched window's focus turns false, so clicking into another
     * application closes the card.
     */
    private final ChangeListener<Boolean> focusedChangeListener = (obs, ov, nv) -> {
        if (!nv) hide();
    };
    /**
     * The window's focused property holds only this weak wrapper, while the strong lambda lives in
     * the field above. The wrapper keeps working exactly as long as this popup is reachable.
     */
    private final WeakChangeListener<Boolean> weakFocusedChangeListener = new WeakChangeListener<>(focusedChangeListener);

    public PlanningBoard getParentBoard() {
        return parentBoard;
    }

    //endregion

    //region Constructor

    public PlanningBoardItemInformation(PlanningBoard parentBoard, ObjectiveViewModel item) {
        this.parentBoard = parentBoard;
        this.item = item;

        // Lets JavaFX close the popup on clicks outside it. Loss of focus in the owner window is
        // handled separately in initializeEvents.
        setAutoHide(true);

        // Must run before initializeEvents, which dereferences closeButton and reportButton
        // created here.
        buildUserInterface();

        initializeEvents();
    }

    //endregion

    //region Methods

    //region Interface

    @SuppressWarnings("Duplicates")
    private void buildUserInterface() {
        // Presenter
        presenter = new VBox();
        // The stylesheet is attached to the presenter, so its classes apply only inside this
        // popup. A missing resource fails fast here instead of leaving the card unstyled.
        presenter.getStylesheets().add(Objects.requireNonNull(getClass().getResource("PlanningBoard.css")).toExternalForm());

        // Header pane
        VBox header = new VBox();
        buildHeader(header);

        // Content pane
        VBox content = new VBox();
        buildContent(content);

        presenter.getChildren().addAll(header, content);

        // Gives the card a raised shadow before it is placed into the popup's content list.
        JFXDepthManager.pop(presenter);
        getContent().add(presenter);
    }

    private void buildHeader(VBox parent) {
        parent.setMinHeight(60);
        parent.setMaxHeight(60);
        parent.setPrefWidth(400);

        // A missing deadline counts as today, and today is not before today. A Published item
        // without a deadline is therefore never shown as overdue; with a deadline one day in the
        // past it gets the overdue style.
        LocalDate deadline = item.getDeadline() == null ? LocalDate.now() : item.getDeadline();
        // No default branch: a status not listed keeps the pane's existing style classes, and a
        // null status makes the switch throw NullPointerException.
        switch (item.getStatus()) {
            case NeedsWork:
                parent.getStyleClass().setAll("info-needs-work-pane");
                break;
            case AwaitingConfirmation:
                parent.getStyleClass().setAll("info-awaiting-confirmation-pane");
                break;
            case Published:
                // setAll replaces any earlier classes, so exactly one status class decides the
                // header colour.
                if (deadline.isBefore(LocalDate.now())) parent.getStyleClass().setAll("info-overdue-pane");
                else parent.getStyleClass().setAll("info-published-pane");
                break;
            case Done:
                parent.getStyleClass().setAll("info-done-pane");
                break;
            case Cancelled:
                parent.getStyleClass().setAll("info-cancelled-pane");
                break;
        }

        // Close button
        closeButton = new MFXButton();
        closeButton.getStyleClass().add("close-button");
        IconNode closeIcon = new IconNode(GoogleMaterialDesignIcons.CLOSE);
        closeIcon.setFill(Color.WHITE);
        closeIcon.setIconSize(22);
        closeButton.setGraphic(closeIcon);
        closeButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        // Title
        String title;
        // The title embeds the item number via %d, so an objective numbered 12 ends with №12.
        // Types not listed fall back to the generic task title.
        switch (item.getType()) {
            case FirstPriority:
                title = String.format("ПЕРВООЧЕРЕДНАЯ ЗАДАЧА №%d", item.getNumber());
                break;
            case Vital:
                title = String.format("ЖИЗНЕННОВАЖНАЯ ЗАДАЧА №%d", item.getNumber());
                break;
            case WorkingTask:
                title = String.format("РАБОЧАЯ ЗАДАЧА №%d", item.getNumber());
                break;
            case Production:
                title = String.format("ПРОИЗВОДСТВЕННАЯ ЗАДАЧА №%d", item.getNumber());
                break;
            default:
                title = String.format("ЗАДАЧА №%d", item.getNumber());
                break;
        }
        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().setAll("info-title-label");

        Pane freeSpace = new Pane();
        // The growing empty pane pushes the status label to the right edge, with the close button
        // on the left.
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        // Objective status
        Label statusLabel = new Label();
        statusLabel.getStyleClass().setAll("info-status-label");
        // Mirrors the header style switch, including the overdue check for Published. The label
        // text always agrees with the header colour, and an unlisted status leaves the label
        // empty.
        switch (item.getStatus()) {
            case NeedsWork:
                statusLabel.setText("ДОРАБОТКА");
                break;
            case AwaitingConfirmation:
                statusLabel.setText("ОЖИДАНИЕ");
                break;
            case Published:
                if (deadline.isBefore(LocalDate.now())) statusLabel.setText("ПРОСРОЧЕНО");
                else statusLabel.setText("В РАБОТЕ");
                break;
            case Done:
                statusLabel.setText("ВЫПОЛНЕНО");
                break;
            case Cancelled:
                statusLabel.setText("ОТМЕНЕНО");
                break;
        }

        HBox headerBox = new HBox(closeButton, freeSpace, statusLabel);
        parent.getChildren().addAll(headerBox, titleLabel);
    }

    private void buildContent(VBox parent) {
        parent.setSpacing(5);
        parent.setPadding(new Insets(5, 0, 0, 0));
        // Together with the fixed 60-pixel header, this keeps the card at a constant 210-pixel
        // height whatever the goal length.
        parent.setMinHeight(150);
        parent.setMaxHeight(150);
        parent.setPrefWidth(400);
        parent.getStyleClass().setAll("info-content-pane");

        // Deadline
        HBox deadlineBox = new HBox();
        deadlineBox.setAlignment(Pos.CENTER_LEFT);
        deadlineBox.setPadding(new Insets(0, 0, 0, 8));
        deadlineBox.setSpacing(10);

        IconNode deadLineIcon = new IconNode(GoogleMaterialDesignIcons.ACCESS_TIME);
        deadLineIcon.setFill(Theme.BORDER());
        deadLineIcon.setIconSize(22);

        Label deadLineLabel = new Label();
        deadLineLabel.getStyleClass().setAll("info-content-label");
        // Dates use a two-digit year, so a deadline of 5 March 2024 appears as 05.03.24.
        deadLineLabel.setText(item.getDeadline() != null ? DateTimeConverter.toString(item.getDeadline(), "dd.MM.yy") : "Отсутствует");

        deadlineBox.getChildren().addAll(deadLineIcon, deadLineLabel);

        // Responsible
        HBox responsibleBox = new HBox();
        responsibleBox.setAlignment(Pos.CENTER_LEFT);
        responsibleBox.setPadding(new Insets(0, 0, 0, 8));
        responsibleBox.setSpacing(10);

        IconNode responsibleIcon = new IconNode(GoogleMaterialDesignIcons.PERSON);
        responsibleIcon.setFill(Theme.BORDER());
        responsibleIcon.setIconSize(22);

        Label responsibleLabel = new Label();
        responsibleLabel.getStyleClass().setAll("info-content-label");
        // A null performer shows a fallback text instead of throwing.
        responsibleLabel.setText(item.getPerformer() != null ? item.getPerformer().getName() : "Отсутствует");

        responsibleBox.getChildren().addAll(responsibleIcon, responsibleLabel);

        // Goal
        TextArea goal = new TextArea(item.getGoal());
        // The goal is displayed read-only. The text area still grows vertically to fill the space
        // left in the fixed-height content pane.
        goal.setEditable(false);
        goal.setWrapText(true);
        VBox.setVgrow(goal, Priority.ALWAYS);

        // Report
        HBox reportBox = new HBox();
        reportBox.setAlignment(Pos.CENTER_RIGHT);
        reportButton = new MFXButton("ОТЧЁТ ОБ ИСПОЛНЕНИИ");
        // The binding is built with no dependencies, so it takes the documents present when the
        // popup is built. The button is visible only if at least one document has the Report type.
        reportButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> item.getDocuments().stream().anyMatch(x -> x.getType() == DocumentType.Report)));
        // Binding managed as well as visible removes the hidden button from layout, so it reserves
        // no space.
        reportButton.managedProperty().bind(Bindings.createBooleanBinding(() -> item.getDocuments().stream().anyMatch(x -> x.getType() == DocumentType.Report)));
        reportButton.getStyleClass().add("order-view-report-button");
        reportBox.getChildren().add(reportButton);

        parent.getChildren().addAll(deadlineBox, responsibleBox, goal, reportBox);
    }

    //endregion

    //region Events

    private void initializeEvents() {
        closeButton.setOnAction(event -> hide());

        // The event is fired on the parent board rather than on the popup, so handlers registered
        // on the board receive it with this item.
        reportButton.setOnAction(event -> getParentBoard().fireEvent(new PlanningBoardShowReportEvent(item)));

        // The owner window is only known once the popup is shown. The focus listener therefore
        // moves with each owner change: it is detached from the previous window and attached to
        // the new one.
        listenerManager.addChangeListener(ownerWindowProperty(), (obs, ov, nv) -> {
            if (ov != null) ov.focusedProperty().removeListener(weakFocusedChangeListener);
            if (nv != null) nv.focusedProperty().addListener(weakFocusedChangeListener);
        });
    }

    @Override
    public void show(Window window, double v, double v1) {
        // The base show must run first, so the popup's scene and window exist before focus is
        // requested.
        super.show(window, v, v1);

        // Putting focus inside the popup lets keyboard input reach it right after it opens.
        presenter.requestFocus();
    }

    //endregion

    //endregion
}
