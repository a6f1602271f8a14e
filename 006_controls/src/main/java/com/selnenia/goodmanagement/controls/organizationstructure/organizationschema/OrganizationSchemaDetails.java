/*
 * Shows a details side panel for one terminal of an organization schema: a header with a close
 * button, the assigned user's avatar and name, and a combo box that switches between statistics
 * charts, a work plan of objectives, a directive list, and two text sections. Setting the item
 * property drives everything, because the listener registered in initializeEvents calls
 * updateItem, which binds labels, the avatar and the directive list to the new view model and
 * rebuilds the chart and objective boxes. Statistic and objective changes on the current item
 * reach this panel through weak listeners, which updateItem moves from the old item to the new
 * one. Clicks on a directive or on the close button are reported upward as events fired from this
 * control rather than handled here.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.organizationschema;

import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.cells.DirectiveCellFactory;
import com.selnenia.goodmanagement.controls.enums.DirectiveCellFactoryType;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.enums.OrganizationSchemeDetailsSection;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaDetailedItemChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaShowDirectiveEvent;
import com.selnenia.goodmanagement.controls.planning.DepartmentBattlePlanObjectiveItem;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.statistics.Chart;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.util.StringConverter;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * The section nodes are built once in the constructor and reused, so switching sections or items
 * only swaps children or rebinds values and never recreates the controls.
 */
public class OrganizationSchemaDetails extends StackPane {
    private final Property<OrganizationSchema> parentSchema = new SimpleObjectProperty<>(null);
    public Property<OrganizationSchema> parentSchema() {
        return parentSchema;
    }
    public OrganizationSchema getParentSchema() {
        return parentSchema.getValue();
    }

    private final Property<TerminalViewModel> item = new SimpleObjectProperty<>(null);
    public Property<TerminalViewModel> itemProperty() {
        return item;
    }
    public TerminalViewModel getItem() {
        return item.getValue();
    }
    public void setItem(TerminalViewModel value) {
        item.setValue(value);
    }

    private VBox vbxContent;
    private VBox vbxSections, vbxUserDetails, vbxUserContainer, vbxSectionObjectives, vbxStatistics;
    private HBox hbxHeader, hbxUser;
    private Label lblTerminalName, lblUserFirstName, lblEndProduct, lblPerfectPicture;
    private MFXListView<DirectiveViewModel> lstDirectives;
    private MFXScrollPane statisticsScroll, objectivesScroll;
    private AvatarViewer avtAvatar;

    /**
     * The strong listener fields keep each lambda alive as long as this panel, while only the weak
     * wrappers are registered on view models, so a view model holding a listener does not by
     * itself keep this panel reachable.
     */
    private final ChangeListener<ObservableList<StatisticViewModel>> statisticsListener = generateStatisticsListener();
    private final WeakChangeListener<ObservableList<StatisticViewModel>> weakStatisticsListener =
        new WeakChangeListener<>(statisticsListener);
    /**
     * Any add, remove or replace in the current statistics list rebuilds every chart from scratch
     * through updateStatistics, reading the list again from the current item.
     */
    private final ListChangeListener<StatisticViewModel> statisticsListChangeListener = c -> {
        updateStatistics(getItem().getStatistics());
    };
    private final WeakListChangeListener<StatisticViewModel> weakStatisticsListChangeListener =
        new WeakListChangeListener<>(statisticsListChangeListener);
    /**
     * The cast repeats the field's wildcard type so the WeakChangeListener constructor accepts the
     * generated listener.
     */
    private final ChangeListener<? super List<ObjectiveViewModel>> objectivesListener = generateObjectivesListener();
    private final WeakChangeListener<? super List<ObjectiveViewModel>> weakObjectiveListener =
        new WeakChangeListener<>((ChangeListener<? super List<ObjectiveViewModel>>) objectivesListener);
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * The parent schema is stored before the UI is built, and the UI is built before the item
     * listener is added, so the first setItem call finds every label, list and box ready to bind.
     */
    public OrganizationSchemaDetails(OrganizationSchema parentSchema) {
        this.parentSchema.setValue(parentSchema);

        createUserInterface();
        initializeEvents();
    }

    private void createUserInterface() {
        vbxContent = createContent();
        getChildren().add(vbxContent);
    }

    private VBox createContent() {
        VBox result = new VBox();
        result.getStyleClass().add("details-pane");
        result.setAlignment(Pos.TOP_CENTER);

        hbxHeader = createHeader();
        hbxUser = createUserInfo();
        vbxSections = createSections();
        // Must run after createSections, because it fills vbxUserDetails, which createSections
        // creates.
        createSectionsContent();

        result.getChildren().addAll(hbxHeader, hbxUser, vbxSections);

        return result;
    }

    private HBox createHeader() {
        HBox result = new HBox();
        result.setPadding(new Insets(5, 0, 5, 5));
        result.setAlignment(Pos.CENTER_LEFT);

        Label header = new Label("ПОДРОБНОСТИ");
        header.getStyleClass().add("header-label");

        IconNode closeIcon = new IconNode(GoogleMaterialDesignIcons.CLOSE);
        closeIcon.setFill(Theme.TEXT_HIGH());
        closeIcon.setIconSize(18);
        MFXButton btnClose = new MFXButton();
        btnClose.setGraphic(closeIcon);
        btnClose.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnClose.setTooltip(new Tooltip("Закрыть подробности"));
        // The close button does not clear the item itself; it fires a detailed-item-changed event
        // with null from this control and leaves the reaction to whatever handles that event.
        btnClose.setOnAction(event -> {
            fireEvent(new OrganizationSchemaDetailedItemChangedEvent(null));
        });

        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        result.getChildren().addAll(header, freeSpace, btnClose);

        return result;
    }

    private HBox createUserInfo() {
        HBox result = new HBox();
        result.setPadding(new Insets(10, 0, 0, 10));
        result.setSpacing(7);
        result.setAlignment(Pos.TOP_CENTER);

        avtAvatar = new AvatarViewer();
        avtAvatar.setMode(EditingMode.VIEW);
        // Both the minimum and the maximum size are 100, which pins the avatar to a 100 by 100 box
        // whatever target size the viewer receives.
        avtAvatar.setTargetSize(200);
        avtAvatar.setMinSize(100, 100);
        avtAvatar.setMaxSize(100, 100);

        VBox information = new VBox();
        information.setAlignment(Pos.CENTER_LEFT);
        information.setSpacing(3);

        lblTerminalName = new Label();
        lblTerminalName.setWrapText(true);
        lblTerminalName.getStyleClass().addAll("terminal-name-label");
        lblUserFirstName = new Label();
        lblUserFirstName.getStyleClass().add("user-name-label");

        information.getChildren().addAll(lblTerminalName, lblUserFirstName);
        HBox.setHgrow(information, Priority.ALWAYS);

        result.getChildren().addAll(avtAvatar, information);

        return result;
    }

    private VBox createSections() {
        VBox result = new VBox();
        result.setFillWidth(true);
        result.setAlignment(Pos.TOP_RIGHT);
        result.setPadding(new Insets(3));
        result.setSpacing(10);
        // Growing vertically lets the section area take the height left under the header and the
        // user row.
        VBox.setVgrow(result, Priority.ALWAYS);
        VBox.setMargin(result, new Insets(5));

        vbxUserDetails = new VBox(5);
        vbxUserDetails.setFillWidth(true);
        VBox.setVgrow(vbxUserDetails, Priority.ALWAYS);

        result.getChildren().add(vbxUserDetails);

        return result;
    }

    private void createSectionsContent() {
        lblPerfectPicture = new Label();
        lblPerfectPicture.setWrapText(true);
        lblPerfectPicture.setTextAlignment(TextAlignment.JUSTIFY);
        lblPerfectPicture.setAlignment(Pos.TOP_LEFT);
        VBox.setVgrow(lblPerfectPicture, Priority.ALWAYS);

        lblEndProduct = new Label();
        lblEndProduct.setWrapText(true);
        lblEndProduct.setTextAlignment(TextAlignment.JUSTIFY);
        lblEndProduct.setAlignment(Pos.TOP_LEFT);
        VBox.setVgrow(lblEndProduct, Priority.ALWAYS);

        vbxSectionObjectives = new VBox(10);
        vbxSectionObjectives.setFillWidth(true);
        objectivesScroll = new MFXScrollPane(vbxSectionObjectives);
        objectivesScroll.setFitToWidth(true);
        VBox.setVgrow(objectivesScroll, Priority.ALWAYS);

        vbxStatistics = new VBox(30);
        vbxStatistics.setAlignment(Pos.TOP_CENTER);
        vbxStatistics.setFillWidth(true);
        statisticsScroll = new MFXScrollPane(vbxStatistics);
        statisticsScroll.setFitToWidth(true);
        VBox.setVgrow(statisticsScroll, Priority.ALWAYS);

        lstDirectives = MFXListViewBuilder.buildDefaultListView();
        lstDirectives.setCellFactory(t -> new DirectiveCellFactory(lstDirectives, t, DirectiveCellFactoryType.NUMBER_ONLY));
        lstDirectives.setMaxHeight(Double.MAX_VALUE);
        // Only a single primary click fires, and only when a directive is selected; the event
        // carries the first selected directive and the parent schema's viewer terminal, so the
        // parent schema must be set at that point.
        lstDirectives.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1 &&
                MapGetter.getFirstEntry(lstDirectives.getSelectionModel().getSelection()) != null) {
                fireEvent(new OrganizationSchemaShowDirectiveEvent(MapGetter.getFirstEntry(lstDirectives.getSelectionModel().getSelection()), getParentSchema().getViewerTerminal()));
            }
        });
        VBox.setVgrow(lstDirectives, Priority.ALWAYS);

        // The combo lists the DetailSection values in enum order, and STATISTICS is preselected to
        // match the statistics pane that vbxUserContainer starts with.
        MFXComboBox<DetailSection> sections = new MFXComboBox<>(
            FXCollections.observableArrayList(DetailSection.values()));
        sections.getStyleClass().add("sections");
        sections.selectItem(DetailSection.STATISTICS);
        sections.setFloatMode(FloatMode.DISABLED);
        sections.setConverter(new StringConverter<>() {
            @Override
            public String toString(DetailSection object) {
                if (object == null) {
                    return "";
                }

                return switch (object) {
                    case STATISTICS -> "Статистики";
                    case BATTLE_PLAN -> "Рабочий план";
                    case PERSONAL_FOLDER -> "Рабочая папка";
                    case PERFECT_PICTURE -> "Образцовое положение дел";
                    case END_PRODUCT -> "Конечный продукт";
                };
            }

            @Override
            public DetailSection fromString(String string) {
                // Text cannot be turned back into a section, so the combo is only usable by
                // picking from its list.
                return null;
            }
        });
        ControlsUtility.makeClickable(sections);

        // The container holds exactly one section node at a time: it is cleared first and then
        // given the node for the chosen section. Because STATISTICS is selected before this
        // listener is added, that first selection does not trigger it, and vbxUserContainer, which
        // is created after this registration, is only touched on later changes.
        listenerManager.addChangeListener(sections.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) -> {
            vbxUserContainer.getChildren().clear();

            switch (newValue) {
                case STATISTICS -> vbxUserContainer.getChildren().add(statisticsScroll);
                case BATTLE_PLAN -> vbxUserContainer.getChildren().add(objectivesScroll);
                case PERSONAL_FOLDER -> vbxUserContainer.getChildren().add(lstDirectives);
                case PERFECT_PICTURE -> vbxUserContainer.getChildren().add(lblPerfectPicture);
                case END_PRODUCT -> vbxUserContainer.getChildren().add(lblEndProduct);
            }
        });

        vbxUserContainer = new VBox();
        // Starts with the statistics pane so the view matches the preselected combo entry without
        // waiting for a selection change.
        vbxUserContainer.getChildren().add(statisticsScroll);
        VBox.setVgrow(vbxUserContainer, Priority.ALWAYS);

        vbxUserDetails.getChildren().setAll(sections, vbxUserContainer);
    }

    private void initializeEvents() {
        // Both the old and the new value are passed on, so updateItem can detach listeners from
        // the previous terminal before attaching them to the next one.
        listenerManager.addChangeListener(item, (observable, oldValue, newValue) -> {
            updateItem(oldValue, newValue);
        });
    }

    /**
     * Replaces the whole content of vbxUserDetails, combo box included, with the one node for the
     * given section, or empties it for any section without a case.
     */
    private void updateSection(OrganizationSchemeDetailsSection section) {
        switch (section) {
            case VALUABLE_END_PRODUCT:
                vbxUserDetails.getChildren().setAll(lblEndProduct);
                break;
            case PERFECT_PICTURE:
                vbxUserDetails.getChildren().setAll(lblPerfectPicture);
                break;
            case STATISTICS:
                vbxUserDetails.getChildren().setAll(vbxStatistics);
                break;
            case BATTLE_PLAN:
                vbxUserDetails.getChildren().setAll(vbxSectionObjectives);
                break;
            case PERSONAL_FOLDER:
                vbxUserDetails.getChildren().setAll(lstDirectives);
                break;
            default:
                vbxUserDetails.getChildren().clear();
                break;
        }
    }

    private void updateItem(TerminalViewModel ov, TerminalViewModel nv) {
        // Listeners come off the old item first, so later changes to a terminal that is no longer
        // shown do not rebuild this panel's charts or objectives.
        if (ov != null) {
            ov.statisticsProperty().removeListener(weakStatisticsListener);
            if (ov.getStatistics() != null) {
                ov.getStatistics().removeListener(weakStatisticsListChangeListener);
            }
            ov.objectivesProperty().removeListener(weakObjectiveListener);
        }

        // With no item, the avatar, header and name labels are unbound and keep their last values,
        // and no listeners are attached.
        if (nv == null) {
            avtAvatar.avatarProperty().unbind();
            avtAvatar.headerProperty().unbind();
            lblTerminalName.textProperty().unbind();
            lblUserFirstName.textProperty().unbind();
            return;
        }

        lblTerminalName.textProperty().bind(nv.nameProperty());
        // The full name is recomputed whenever userProperty changes; with no user it shows the
        // placeholder text instead of first and last name joined by a space.
        lblUserFirstName.textProperty().bind(Bindings.createStringBinding(() -> {
            return nv.getUser() != null ? nv.getUser().getFirstName().concat(" ").concat(nv.getUser().getLastName()) :
                    "Сотрудник не назначен";
        }, nv.userProperty()));
        // The avatar follows userProperty through a select binding, so it yields null without a
        // user and switches when the assigned user changes.
        avtAvatar.avatarProperty().bind(Bindings.select(nv.userProperty(), "avatar"));
        avtAvatar.headerProperty().bind(nv.nameProperty());
        lblPerfectPicture.textProperty().bind(nv.perfectPictureProperty());
        lblEndProduct.textProperty().bind(nv.valuableEndProductProperty());
        lstDirectives.itemsProperty().bind(nv.directivesProperty());

        // The objective and statistics boxes are filled once from the current values, and the
        // listeners added afterward only handle later changes.
        updateObjectives(nv.getObjectives());
        updateStatistics(nv.getStatistics());
        nv.statisticsProperty().addListener(weakStatisticsListener);
        // Without a statistics list only the property listener is attached; when a list is later
        // set, the statistics listener attaches the list listener itself.
        if (nv.getStatistics() != null) {
            nv.getStatistics().addListener(weakStatisticsListChangeListener);
        }
        nv.objectivesProperty().addListener(weakObjectiveListener);
    }

    /**
     * The given list is sorted in place by deadline with undated objectives first, then a date
     * label is inserted before each run of equal deadlines. For deadlines [none, none, 5 March, 5
     * March, 7 March] the result is: no-deadline label, two items, 05.03 label, two items, 07.03
     * label, one item.
     */
    private void updateObjectives(List<ObjectiveViewModel> objectives) {
        vbxSectionObjectives.getChildren().clear();

        if (objectives == null) {
            return;
        }

        objectives.sort(Comparator.comparing(ObjectiveViewModel::getDeadline, Comparator.nullsFirst(Comparator.naturalOrder())));

        boolean initialized = false;
        LocalDate currentDate = null;
        for (ObjectiveViewModel objective : objectives) {
            // The first objective always gets a label, either its formatted date or the
            // no-deadline text when its deadline is null.
            if (!initialized) {
                initialized = true;
                currentDate = objective.getDeadline();
                Label separator = new Label(currentDate != null ? DateTimeConverter.toString(currentDate, "dd.MM.yyyy") :
                        "Без срока");
                separator.getStyleClass().add("objective-date");
                vbxSectionObjectives.getChildren().add(separator);
            }

            // Undated objectives never open a new group, and since nulls sort first they all fall
            // under the initial no-deadline label; a dated objective opens a group when it follows
            // that label or when its date differs from the current one, so the first dated
            // objective after undated ones also gets a label.
            if (objective.getDeadline() != null && (currentDate == null || !objective.getDeadline().isEqual(currentDate))) {
                currentDate = objective.getDeadline();
                Label separator = new Label(currentDate != null ? DateTimeConverter.toString(currentDate, "dd.MM.yyyy") :
                        "Без срока");
                separator.getStyleClass().add("objective-date");
                vbxSectionObjectives.getChildren().add(separator);
            }

            DepartmentBattlePlanObjectiveItem item = new DepartmentBattlePlanObjectiveItem(objective);
            vbxSectionObjectives.getChildren().add(item);
        }
    }

    /**
     * Clears the chart box and adds one titled chart per statistic, keeping list order; a null
     * list leaves the box empty.
     */
    private void updateStatistics(List<StatisticViewModel> statistics) {
        vbxStatistics.getChildren().clear();

        if (statistics == null) {
            return;
        }

        for (StatisticViewModel statistic : statistics) {
            // Archived statistics are skipped and get no chart.
            if (statistic.getStatus() == StatisticStatus.Archived) {
                continue;
            }

            VBox chartBox = new VBox(5);
            Label header = new Label(statistic.getName());
            header.setMaxWidth(Double.MAX_VALUE);
            header.setAlignment(Pos.TOP_CENTER);
            header.setTextAlignment(TextAlignment.CENTER);
            header.getStyleClass().add("header-label");
            // Each chart is 300 pixels tall with title and axes hidden, since the statistic name
            // is already shown in the label above it.
            Chart chart = new Chart();
            chart.setPrefHeight(300);
            chart.setTitleVisible(false);
            chart.setAxesVisible(false);
            chart.setValue(statistic);

            chartBox.getChildren().addAll(header, chart);

            vbxStatistics.getChildren().add(chartBox);
        }
    }

    /**
     * When the statistics list itself is replaced, the list listener moves from the old list to
     * the new one so that only the current list triggers rebuilds, and the charts are then redrawn
     * from the new list.
     */
    private ChangeListener<ObservableList<StatisticViewModel>> generateStatisticsListener() {
        return (observable, oldValue, newValue) -> {
            if (oldValue != null) {
                oldValue.removeListener(weakStatisticsListChangeListener);
            }
            if (newValue != null) {
                newValue.addListener(weakStatisticsListChangeListener);
            }
            updateStatistics(newValue);
        };
    }

    /**
     * Replacing the objectives list rebuilds the whole work plan box from the new list.
     */
    private ChangeListener<? super List<ObjectiveViewModel>> generateObjectivesListener() {
        return (observable, oldValue, newValue) -> {
            updateObjectives(newValue);
        };
    }

    /**
     * Names the sections offered by the combo box; the converter in createSectionsContent gives
     * each one its displayed label.
     */
    private enum DetailSection {
        STATISTICS, BATTLE_PLAN, PERSONAL_FOLDER, END_PRODUCT, PERFECT_PICTURE
    }
}
