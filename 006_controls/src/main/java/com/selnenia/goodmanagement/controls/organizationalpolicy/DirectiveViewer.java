/*
 * A JavaFX pane that shows one directive model either as rendered HTML in a WebView (view mode) or
 * as a form with type, dates, distribution code, series, title and rich-text body (edit mode).
 * Setting the directive resets the mode to VIEW, moves the body and read-state listeners to the
 * new model and refills both panes. Changing the mode fades the current pane out and the other in,
 * reloading the incoming pane from the directive just before it appears. Button visibility is
 * derived by bindings from directive status, mode and readOnly, and most buttons only fire custom
 * events carrying the current model. commit() is the only method here that writes form values back
 * into the model.
 */
package com.selnenia.goodmanagement.controls.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.AdvancedTextEditor;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.animations.basic.VisibilityAnimation;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.enums.ConfirmationDialogMode;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerCancelDocumentEvent;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerDirectiveFinishedEvent;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerOpenDirectiveEvent;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerPublishDocumentEvent;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerRedistributeDocumentEvent;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerSaveDocumentEvent;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerShowInformationEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.HTMLFormatter;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.beans.NumberRange;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.controls.MFXSlider;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;
import io.github.palexdev.materialfx.validation.Constraint;
import io.github.palexdev.materialfx.validation.Severity;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.PrinterJob;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Screen;
import javafx.util.StringConverter;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;

import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;

/**
 * Компонент просмотра приказа
 */
public class DirectiveViewer extends StackPane {
    /**
     * Шаблон директивы
     */
    private final StringProperty pattern = new SimpleStringProperty(null);
    /**
     * Пустой лист
     */
    private final StringProperty emptyPage = new SimpleStringProperty(null);
    /**
     * Текущий режим
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    /**
     * Listened to in initializeEvents; every change runs updateMode, which animates between the
     * view and edit panes and reloads the one being shown.
     */
    public Property<EditingMode> modeProperty() {
        return this.mode;
    }

    public EditingMode getMode() {
        return this.modeProperty().getValue();
    }

    public void setMode(EditingMode value) {
        this.modeProperty().setValue(value);
    }
    /**
     * Просматриваемый или редактируемый приказ
     */
    private final Property<DirectiveViewModel> directive = new SimpleObjectProperty<>(null);
    /**
     * Every new value goes through updateDirective, which forces VIEW mode, swaps the body and
     * read listeners and refills both panes.
     */
    public Property<DirectiveViewModel> directiveProperty() {
        return this.directive;
    }

    public DirectiveViewModel getDirective() {
        return this.directiveProperty().getValue();
    }

    public void setDirective(DirectiveViewModel value) {
        this.directiveProperty().setValue(value);
    }
    /**
     * Уровень масштабирования
     */
    private final DoubleProperty zoom = new SimpleDoubleProperty(70);
    /**
     * Zoom in percent; the WebView zoom is bound to zoom / 100, so 75 renders at 0.75. The initial
     * 70 is replaced by the slider's 75 once the bidirectional binding is made in
     * initializeEvents. The slider, Ctrl+wheel and updateScale all write to this property.
     */
    public DoubleProperty zoomProperty() {
        return this.zoom;
    }

    public double getZoom() {
        return this.zoomProperty().get();
    }

    public void setZoom(double value) {
        this.zoomProperty().set(value);
    }
    /**
     * Режим только чтение
     */
    private final BooleanProperty readOnly = new SimpleBooleanProperty(false);
    /**
     * When true, the launch, cancel-policy, info and edit buttons are hidden; distribute, print,
     * finish, cancel and commit do not depend on it.
     */
    public BooleanProperty readOnlyProperty() {
        return this.readOnly;
    }
    public boolean isReadOnly() {
        return this.readOnlyProperty().getValue();
    }
    public void setReadOnly(boolean value) {
        this.readOnlyProperty().set(value);
    }
    /**
     * Предопределить возможность отмечать как прочитанное
     */
    private final BooleanProperty finishAllowed = new SimpleBooleanProperty(false);
    /**
     * Bound directly to the finish button's visibility, so the host decides whether that button is
     * offered at all.
     */
    public BooleanProperty finishAllowedProperty() {
        return this.finishAllowed;
    }
    public boolean isFinishAllowed() {
        return this.finishAllowedProperty().getValue();
    }
    public void setFinishAllowed(boolean value) {
        this.finishAllowedProperty().set(value);
    }
    /**
     * Коды распространения
     */
    private final Property<ObservableList<DistributionCodeViewModel>> codes
            = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * The code combo's items are bound to this property, so assigning a new list replaces the
     * combo's choices.
     */
    public Property<ObservableList<DistributionCodeViewModel>> codesProperty() {
        return this.codes;
    }

    public ObservableList<DistributionCodeViewModel> getCodes() {
        return this.codesProperty().getValue();
    }

    public void setCodes(ObservableList<DistributionCodeViewModel> value) {
        this.codesProperty().setValue(value);
    }
    /**
     * Серии
     */
    private final Property<ObservableList<OrgpolicyCollectionViewModel>> series
            = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * The series combo's items are derived from this list with an extra placeholder entry
     * prepended, see buildEditContainer.
     */
    public Property<ObservableList<OrgpolicyCollectionViewModel>> seriesProperty() {
        return this.series;
    }

    public ObservableList<OrgpolicyCollectionViewModel> getSeries() {
        return this.seriesProperty().getValue();
    }

    public void setSeries(ObservableList<OrgpolicyCollectionViewModel> value) {
        this.seriesProperty().setValue(value);
    }
    private GMContainer mainContainer;
    private StackPane stcView;
    private StackPane stcEdit;
    private MFXDatePicker dtpFrom;
    private MFXDatePicker dtpTo;
    private MaterialIcon icnLaunch;
    private Tooltip tlpLaunch;
    private Label titleValidationLabel;
    private Label codeValidationLabel;
    private Label fromValidationLabel;
    private Label toValidationLabel;
    private MFXButton btnCancelDirective;
    private MFXButton btnLaunch;
    private MFXButton btnDistribute;
    private MFXButton btnInfo;
    private MFXButton btnEdit;
    private MFXButton btnFinish;
    private MFXButton btnPrint;
    private MFXButton btnCancel;
    private MFXButton btnCommit;
    private MFXComboBox<OrgpolicyType> cmbType;
    private MFXComboBox<DistributionCodeViewModel> cmbCode;
    private MFXComboBox<OrgpolicyCollectionViewModel> cmbSeries;
    private MFXTextField txtTitle;
    private MFXSlider sldScale;
    private WebView wbvContent;
    private AdvancedTextEditor advBody;
    private MaterialIcon finishIcon;

    /**
     * The strong reference kept here keeps the listener alive; the model only holds the weak
     * wrapper, so without this field the listener could be collected and body edits would stop
     * refreshing the view.
     */
    private final ChangeListener<String> contentListener;
    private final WeakChangeListener<String> weakContentListener;

    private final WeakListenerManager listenerManager;

    /**
     * The order matters: the content listener must exist before any directive is set, resources
     * are loaded before controls are built, and initializeEvents binds to buttons and the WebView
     * that createControls creates.
     */
    public DirectiveViewer() {
        listenerManager = new WeakListenerManager();
        contentListener = createDirectiveContentListener();
        weakContentListener = new WeakChangeListener<>(contentListener);
        initialize();
        createControls();
        initializeEvents();
    }

    //#region Инициализация

    /**
     * Первоначальные установки для компонента
     */
    private void initialize() {
        // requireNonNull makes construction fail immediately if the stylesheet resource is not
        // found.
        getStylesheets().add(Objects.requireNonNull(
                getClass().getResource("DirectiveViewer.css")).toExternalForm());
        getStyleClass().add("content-pane");
        // The HTML pattern and empty page are read once per instance and reused for every
        // directive shown.
        pattern.setValue(loadPattern());
        emptyPage.setValue(loadEmptyPage());
    }

    private void createControls() {
        mainContainer = buildContainer();
        this.getChildren().add(mainContainer);
    }

    /**
     * Builds the titled container with the action bar and a stack holding the view and edit panes;
     * the visibility of each button is bound later in initializeEvents.
     */
    private GMContainer buildContainer() {
        GMContainer result = new GMContainer("Просмотр");
        btnDistribute = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.PUBLISH_WITH_CHANGES)
                .withTooltip("Повторно разослать приказы о прочтении")
                .build();
        btnDistribute.setOnAction(e -> this.fireEvent(
                new DirectiveViewerRedistributeDocumentEvent(directive.getValue())));

        btnCancelDirective = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.GPP_BAD)
                .withTooltip("Отмена политики")
                .build();
        btnCancelDirective.setOnAction(e -> this.fireEvent(
                new DirectiveViewerCancelDocumentEvent(directive.getValue())));

        icnLaunch = new MaterialIcon(IconCode.GPP_GOOD);
        icnLaunch.setIconSize(18);
        icnLaunch.setFill(Color.WHITE);
        tlpLaunch = new Tooltip("Запуск политики");
        btnLaunch = new MFXButton();
        btnLaunch.setTooltip(tlpLaunch);
        btnLaunch.setGraphic(icnLaunch);
        btnLaunch.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Validation runs against the edit-form fields, which loadEditPane fills even in view
        // mode. In view mode a failure shows a dialog pointing to edit mode; in edit mode it just
        // returns. On success the publish event carries the model as it stands, since this handler
        // does not call commit().
        btnLaunch.setOnAction(e -> {
            if (!validate()) {
                if (getMode() == EditingMode.VIEW) {
                    ConfirmationDialog dialog = new ConfirmationDialog(this);
                    dialog.setHeader("Невозможно запустить политику");
                    dialog.setDescription("Не были указаны все необходимые поля для запуска " +
                            "политики. Перейдите в режим редактирования, чтобы увидеть детали.");
                    dialog.setMode(ConfirmationDialogMode.CONFIRM_ONLY);
                    dialog.show();
                }
                return;
            }
            this.fireEvent(new DirectiveViewerPublishDocumentEvent(directive.getValue()));
        });

        btnInfo = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.INFO)
                .withTooltip("Информация")
                .build();
        btnInfo.setOnAction(e -> this.fireEvent(
                new DirectiveViewerShowInformationEvent(directive.getValue())));

        finishIcon = new MaterialIcon(IconCode.DONE);
        finishIcon.setIconSize(18);
        finishIcon.setFill(Color.WHITE);
        btnFinish = new MFXButton();
        btnFinish.setTooltip(new Tooltip("Отметить прочитанной"));
        btnFinish.setGraphic(finishIcon);
        btnFinish.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnFinish.setOnAction(e -> this.fireEvent(
                new DirectiveViewerDirectiveFinishedEvent(directive.getValue())));
        // Binding managed to visible makes a hidden button take no space in the action bar; every
        // button here follows the same pattern.
        btnFinish.visibleProperty().bind(finishAllowedProperty());
        btnFinish.managedProperty().bind(btnFinish.visibleProperty());

        btnPrint = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.PRINT)
                .withTooltip("Печатать").build();
        btnPrint.setOnAction(e -> print());

        btnEdit = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EDIT)
                .withTooltip("Редактировать")
                .build();
        // Only switches the mode; updateMode then refills the form from the model before showing
        // it.
        btnEdit.setOnAction(e -> setMode(EditingMode.EDIT));

        btnCancel = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CLOSE)
                .withTooltip("Отменить изменения")
                .build();
        // Returning to VIEW without commit() discards form edits, because the form is refilled
        // from the model the next time edit mode is entered.
        btnCancel.setOnAction(e -> setMode(EditingMode.VIEW));

        btnCommit = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHECK)
                .withTooltip("Подтвердить изменения")
                .build();
        // The save event carries the model unchanged; copying the form into it is left to
        // commit().
        btnCommit.setOnAction(e -> this.fireEvent(
                new DirectiveViewerSaveDocumentEvent(directive.getValue())));

        // This order fixes the left-to-right order of the buttons; the bindings hide those that do
        // not apply.
        HBox actions = new HBox(btnCancelDirective, btnLaunch, btnDistribute, btnInfo,
                btnFinish, btnPrint, btnCancel, btnCommit, btnEdit);
        actions.setAlignment(Pos.CENTER_RIGHT);

        stcView = buildViewPane();
        stcEdit = buildEditContainer();

        // Both panes share one stack; stcEdit starts hidden and unmanaged, and updateMode switches
        // between them with VisibilityAnimation.
        StackPane stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);
        stcContent.getChildren().addAll(stcView, stcEdit);

        VBox content = new VBox(stcContent);

        result.setActions(actions);
        result.setContent(content);
        return result;
    }

    private StackPane buildViewPane() {
        StackPane result = new StackPane();

        VBox vbxContent = new VBox();
        vbxContent.setFillWidth(true);

        wbvContent = new WebView();
        // An event filter sees the scroll before the WebView does, so zoomOnScroll can consume
        // Ctrl+wheel before the page scrolls.
        wbvContent.addEventFilter(ScrollEvent.SCROLL, this::zoomOnScroll);
        VBox.setVgrow(wbvContent, Priority.ALWAYS);

        HBox hbxToolbar = new HBox();
        hbxToolbar.getStyleClass().setAll("toolbar-pane");
        sldScale = new MFXSlider();
        sldScale.setId("scaleSlider");
        // The slider spans 50 to 150 percent and starts at 75, which becomes the zoom when the
        // bidirectional binding is made.
        sldScale.setMin(50);
        sldScale.setMax(150);
        sldScale.setValue(75);
        sldScale.getRanges1().add(NumberRange.of(sldScale.getMin(), sldScale.getMax()));
        hbxToolbar.getChildren().add(sldScale);

        vbxContent.getChildren().addAll(wbvContent, hbxToolbar);
        result.getChildren().addAll(vbxContent);
        return result;
    }

    /**
     * Builds the edit form: a collapsible info section with type, dates, code, series and title
     * above the rich-text body editor. Each required field gets its own validation label, which
     * validate() feeds.
     */
    private StackPane buildEditContainer() {
        StackPane result = new StackPane();
        result.setVisible(false);
        result.setManaged(false);

        cmbType = new MFXComboBox<>(FXCollections.observableArrayList(OrgpolicyType.values()));
        ControlsUtility.makeClickable(cmbType);
        // The switch expression has no default, so the compiler requires every OrgpolicyType
        // constant to be handled; adding a constant needs a new label here.
        cmbType.setConverter(new StringConverter<>() {
            @Override
            public String toString(OrgpolicyType object) {
                if (object == null) return "Тип отсутствует";
                return switch (object) {
                    case Directive -> "Директива";
                    case Order -> "Распоряжение";
                    case Instruction -> "Инструкция";
                };
            }

            @Override
            public OrgpolicyType fromString(String string) {
                return null;
            }
        });
        cmbType.setMaxWidth(Double.MAX_VALUE);
        // Directive is the default type, the same value loadEditPane resets to before reading a
        // model.
        cmbType.selectItem(OrgpolicyType.Directive);
        cmbType.setFloatingText("Тип");
        cmbType.setFloatMode(FloatMode.BORDER);
        cmbType.setMinWidth(160);
        cmbType.setMaxWidth(160);

        dtpFrom = new MFXDatePicker();
        dtpFrom.setFloatingText("Дата запуска");
        dtpFrom.setFloatMode(FloatMode.BORDER);
        // The start date is always required.
        dtpFrom.getValidator().constraint(ValidatorUtility.getNotNullValidator(
                dtpFrom.valueProperty(), "Укажите дату запуска"));

        fromValidationLabel = ValidatorUtility.getValidationLabel();

        dtpTo = new MFXDatePicker();
        dtpTo.setFloatingText("Дата окончания");
        dtpTo.setFloatMode(FloatMode.BORDER);
        // The end date is required only for the Order type: with type Directive and no end date
        // the condition is true, while Order with no end date is false. It listens to both the
        // type and the date, so changing either re-evaluates it.
        Constraint endConstraint = Constraint.Builder.build()
                .setSeverity(Severity.ERROR)
                .setMessage("Укажите дату окончания")
                .setCondition(Bindings.createBooleanBinding(
                        () -> cmbType.getValue() != OrgpolicyType.Order ||
                                dtpTo.getValue() != null,
                        cmbType.valueProperty(), dtpTo.valueProperty()))
                .get();
        dtpTo.getValidator().constraint(endConstraint);

        toValidationLabel = ValidatorUtility.getValidationLabel();

        cmbCode = new MFXComboBox<>();
        ControlsUtility.makeClickable(cmbCode);
        cmbCode.setConverter(new StringConverter<>() {
            @Override
            public String toString(DistributionCodeViewModel object) {
                if (object == null) return "Код отсутствует";
                return object.getName();
            }

            @Override
            public DistributionCodeViewModel fromString(String string) {
                return null;
            }
        });
        cmbCode.setMaxWidth(Double.MAX_VALUE);
        cmbCode.itemsProperty().bind(codes);
        cmbCode.setFloatingText("Код распространения");
        cmbCode.setFloatMode(FloatMode.BORDER);
        cmbCode.setMinWidth(365);
        cmbCode.setMaxWidth(365);
        // Validated against the selected item, so a code must be picked from the list.
        cmbCode.getValidator().constraint(ValidatorUtility.getNotNullValidator(
                cmbCode.selectedItemProperty(), "Укажите код распространения"));

        codeValidationLabel = ValidatorUtility.getValidationLabel();

        cmbSeries = new MFXComboBox<>();
        ControlsUtility.makeClickable(cmbSeries);
        cmbSeries.setConverter(new StringConverter<>() {
            @Override
            public String toString(OrgpolicyCollectionViewModel object) {
                if (object == null) return "Серия отсутствует";
                // An entry with id 0 stands for no series; commit() turns that selection into a
                // null series.
                return object.getId() == 0 ? "Без серии" : object.getName();
            }

            @Override
            public OrgpolicyCollectionViewModel fromString(String string) {
                return null;
            }
        });
        cmbSeries.setMaxWidth(Double.MAX_VALUE);
        // The list is copied and a new OrgpolicyCollectionViewModel is inserted at index 0 as the
        // no-series choice. The binding depends only on the series property, so it is rebuilt when
        // a new list is assigned, not when items inside the current list change.
        cmbSeries.itemsProperty().bind(
                Bindings.createObjectBinding(() -> {
                    ArrayList<OrgpolicyCollectionViewModel> list = new ArrayList<>(series.getValue());
                    list.add(0, new OrgpolicyCollectionViewModel());
                    return FXCollections.observableArrayList(list);
                }, series)
        );
        cmbSeries.setFloatingText("Серия");
        cmbSeries.setFloatMode(FloatMode.BORDER);
        cmbSeries.setMinWidth(365);
        cmbSeries.setMaxWidth(365);

        txtTitle = new MFXTextField();
        txtTitle.setFloatingText("Название");
        txtTitle.setFloatMode(FloatMode.BORDER);
        // The title must not be empty.
        txtTitle.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(
                txtTitle.textProperty(), "Укажите название"));

        titleValidationLabel = ValidatorUtility.getValidationLabel();

        advBody = new AdvancedTextEditor();
        advBody.setDialogPane(result);
        VBox.setVgrow(advBody, Priority.ALWAYS);

        HBox firstRow = new HBox(5, cmbType, new VBox(dtpFrom, fromValidationLabel),
                new VBox(dtpTo, toValidationLabel));
        // The end date is shown only for the Order type, matching the end-date constraint and
        // commit(), which keeps an end date only for orders.
        dtpTo.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        cmbType.getSelectionModel().getSelectedItem() == OrgpolicyType.Order,
                cmbType.getSelectionModel().selectedItemProperty()));
        dtpTo.managedProperty().bind(dtpTo.visibleProperty());

        HBox hbxCode = new HBox(new VBox(cmbCode, codeValidationLabel));
        hbxCode.setAlignment(Pos.CENTER_LEFT);

        HBox hbxSeries = new HBox(cmbSeries);
        hbxSeries.setAlignment(Pos.CENTER_LEFT);
        VBox.setMargin(hbxSeries, new Insets(0, 0, 17 ,0));
        // The series row is shown only for the Directive type; commit() still reads the series
        // selection whatever the type.
        hbxSeries.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        cmbType.getSelectionModel().getSelectedItem() == OrgpolicyType.Directive,
                cmbType.getSelectionModel().selectedItemProperty()));
        hbxSeries.managedProperty().bind(hbxSeries.visibleProperty());

        VBox hbxTitle = new VBox(new VBox(txtTitle, titleValidationLabel));

        VBox info = new VBox(15);
        info.setPadding(new Insets(15, 10, 10, 10));
        info.setFillWidth(true);
        info.getChildren().addAll(firstRow, hbxCode, hbxSeries, hbxTitle);

        TitledPane accordionContent = new TitledPane("Информация", info);
        accordionContent.setExpanded(true);

        VBox content = new VBox(15);
        content.setPadding(new Insets(10));
        content.setFillWidth(true);
        content.getChildren().addAll(accordionContent, advBody);

        result.getChildren().add(content);
        return result;
    }

    /**
     * Инициализация событий
     */
    private void initializeEvents() {
        // Each mode change drives updateMode with the new value.
        listenerManager.addChangeListener(
                mode, (obs, ov, nv) ->
                        updateMode(nv));

        // Both old and new values are passed so updateDirective can detach listeners from the
        // previous model.
        listenerManager.addChangeListener(
                directive, (obs, ov, nv) ->
                        updateDirective(ov, nv));

        // Converts percent to a WebView factor, e.g. a zoom of 75 gives 0.75.
        wbvContent.zoomProperty().bind(Bindings.createDoubleBinding(
                () -> zoom.get() / 100, zoom));
        // Every finished page load goes through redirectLink, so links are rewired after each
        // loadContent call.
        listenerManager.addChangeListener(
                wbvContent.getEngine().getLoadWorker().stateProperty(), (obs, ov, nv) ->
                        redirectLink(nv));

        // bindBidirectional first copies the slider's value into zoom, so zoom starts at 75, not
        // 70.
        zoom.bindBidirectional(sldScale.valueProperty());

        // A width change refits the page through updateScale.
        listenerManager.addChangeListener(
                widthProperty(), (obs, ov, nv) ->
                        updateScale(nv.doubleValue()));

        // Published directives show the alternate launch icon. The binding depends only on the
        // directive property, so it is recomputed when a different model is set, not when the
        // status of the same model changes.
        icnLaunch.symbolProperty().bind(Bindings.createObjectBinding(() -> {
                    if (directive.getValue() == null)
                        return IconCode.GPP_GOOD.getSymbol();
                    return directive.getValue().getStatus() == DirectiveStatus.Published
                            ? IconCode.GPP_MAYBE.getSymbol()
                            : IconCode.GPP_GOOD.getSymbol();
                },
                directive));
        // A directive with no status gets an empty tooltip; the switch expression must cover every
        // DirectiveStatus constant.
        tlpLaunch.textProperty().bind(Bindings.createObjectBinding(() -> {
                    if (directive.getValue() == null) return "Запуск политики";
                    if (directive.getValue().getStatus() == null) return "";
                    return switch (directive.getValue().getStatus()) {
                        case Published -> "Запуск новой версии политики";
                        case Cancelled, Archived -> "Восстановление политики";
                        case Draft -> "Запуск политики";
                    };
                },
                directive));
        // Launch is offered for Draft, Cancelled and Archived directives in any mode. A Published
        // directive shows it only in edit mode, where the tooltip reads as launching a new
        // version.
        btnLaunch.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        directive.getValue() != null && !readOnly.get() &&
                                (directive.getValue().getStatus() == DirectiveStatus.Draft
                                        || directive.getValue().getStatus() == DirectiveStatus.Cancelled
                                        || directive.getValue().getStatus() == DirectiveStatus.Archived
                                        || mode.getValue() == EditingMode.EDIT),
                readOnly, directive, mode));
        btnLaunch.managedProperty().bind(btnLaunch.visibleProperty());
        // Cancelling a policy is offered only for a Published directive in edit mode.
        btnCancelDirective.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        directive.getValue() != null && !readOnly.get() &&
                                directive.getValue().getStatus() == DirectiveStatus.Published &&
                                mode.getValue() == EditingMode.EDIT,
                readOnly, directive, mode));
        btnCancelDirective.managedProperty().bind(btnCancelDirective.visibleProperty());

        // Redistribution is offered for any status except Draft, only in edit mode, and does not
        // depend on readOnly.
        btnDistribute.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        directive.getValue() != null &&
                                directive.getValue().getStatus() != DirectiveStatus.Draft &&
                                mode.getValue() == EditingMode.EDIT,
                directive, mode));
        btnDistribute.managedProperty().bind(btnDistribute.visibleProperty());

        // Info is offered only in view mode for a status other than Draft, Cancelled and Archived,
        // that is Published or a missing status.
        btnInfo.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        !readOnly.get() && directive.getValue() != null && directive.getValue().getStatus() !=
                                DirectiveStatus.Draft &&
                                directive.getValue().getStatus() != DirectiveStatus.Cancelled &&
                                directive.getValue().getStatus() != DirectiveStatus.Archived &&
                                mode.getValue() == EditingMode.VIEW,
                readOnly, directive, mode));
        btnInfo.managedProperty().bind(btnInfo.visibleProperty());

        // Printing is offered only in view mode and is hidden for Draft, Cancelled and Archived
        // directives.
        btnPrint.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        directive.getValue() != null && mode.getValue() == EditingMode.VIEW
                                && directive.getValue().getStatus() != DirectiveStatus.Cancelled
                                && directive.getValue().getStatus() != DirectiveStatus.Draft
                                && directive.getValue().getStatus() != DirectiveStatus.Archived,
                directive, mode));
        btnPrint.managedProperty().bind(btnPrint.visibleProperty());

        // Editing is offered in view mode for Draft and Published directives and for a missing
        // status, never for Cancelled or Archived.
        btnEdit.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        mode.getValue() == EditingMode.VIEW && !readOnly.get() &&
                                directive.getValue() != null &&
                                directive.getValue().getStatus() != DirectiveStatus.Cancelled &&
                                directive.getValue().getStatus() != DirectiveStatus.Archived,
                        mode, readOnly, directive));
        btnEdit.managedProperty().bind(btnEdit.visibleProperty());

        // Cancel and commit appear only while editing.
        btnCancel.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        mode.getValue() == EditingMode.EDIT,
                mode));
        btnCancel.managedProperty().bind(btnCancel.visibleProperty());

        btnCommit.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        mode.getValue() == EditingMode.EDIT,
                mode));
        btnCommit.managedProperty().bind(btnCommit.visibleProperty());
    }

    /**
     * The outgoing pane is hidden first, and the incoming pane is reloaded from the current
     * directive only when that animation finishes, so it always shows the latest model.
     */
    private void updateMode(EditingMode value) {
        switch (value) {
            case VIEW -> {
                VisibilityAnimation hide = new VisibilityAnimation(this, stcEdit, true);
                hide.setOnFinished(e -> {
                    mainContainer.setTitle("Просмотр");
                    loadViewPane(directive.getValue());
                    VisibilityAnimation show = new VisibilityAnimation(this, stcView, false);
                    show.play();
                });
                hide.play();
            }
            case EDIT -> {
                VisibilityAnimation hide = new VisibilityAnimation(this, stcView, true);
                hide.setOnFinished(e -> {
                    mainContainer.setTitle("Редактирование");
                    loadEditPane(directive.getValue());
                    VisibilityAnimation show = new VisibilityAnimation(this, stcEdit, false);
                    show.play();
                });
                hide.play();
            }
        }
    }

    /**
     * Обновить текущий приказ
     *
     * @param oldValue Старое значение
     * @param newValue Новое значение
     */
    private void updateDirective(DirectiveViewModel oldValue, DirectiveViewModel newValue) {
        // Forcing VIEW first means a change made while editing starts the switch back to the view
        // pane. If the mode was already VIEW nothing animates and the direct loads below do the
        // work.
        mode.setValue(EditingMode.VIEW);
        if (oldValue != null) {
            // Detaching from the old model stops its body edits from re-rendering the viewer, and
            // unbinding frees the finish icon and button from the old read property.
            oldValue.bodyProperty().removeListener(weakContentListener);
            finishIcon.iconCodeProperty().unbind();
            btnFinish.disableProperty().unbind();
        }
        if (newValue != null) {
            newValue.bodyProperty().addListener(weakContentListener);
            // The icon shows DONE until the directive is read and DONE_ALL afterwards,
            // re-evaluated whenever the new model's read property changes.
            finishIcon.iconCodeProperty().bind(Bindings.createObjectBinding(() -> {
                        if (getDirective() == null || !getDirective().isRead())
                            return GoogleMaterialDesignIcons.DONE;
                        return GoogleMaterialDesignIcons.DONE_ALL;
                    }, newValue.readProperty()));
            // Once the directive is read the finish button is disabled, so it cannot be marked
            // twice from here.
            btnFinish.disableProperty().bind(Bindings.createBooleanBinding(
                    () -> getDirective() != null && getDirective().isRead(),
                    newValue.readProperty()));
        }
        // Both panes are refilled, so the edit form is ready before edit mode is entered.
        loadEditPane(newValue);
        loadViewPane(newValue);
    }

    /**
     * Every field is cleared first so nothing from a previous directive survives when the new one
     * is null or lacks a value. Code and series are matched by id against the combos' current
     * items, since the model may hold different instances.
     */
    private void loadEditPane(DirectiveViewModel newValue) {
        cmbType.selectItem(OrgpolicyType.Directive);
        cmbCode.getSelectionModel().clearSelection();
        cmbSeries.getSelectionModel().clearSelection();
        dtpFrom.setValue(null);
        dtpTo.setValue(null);
        txtTitle.setText("");
        if (newValue == null) return;

        if (newValue.getType() != null) {
            cmbType.selectItem(newValue.getType());
        }
        if (newValue.getDistributionCode() != null) {
            // If no code in the current list has the same id, the selection stays cleared and
            // validation will fail.
            cmbCode.getItems()
                    .stream()
                    .filter(x -> x.getId() == newValue.getDistributionCode().getId())
                    .findFirst()
                    .ifPresent(x -> cmbCode.selectItem(x));
        }
        if (newValue.getSeries() != null) {
            // The null check and the id match also let the id-0 placeholder be picked when the
            // model's series has id 0.
            cmbSeries.getItems()
                    .stream()
                    .filter(x -> x != null && x.getId() == newValue.getSeries().getId())
                    .findFirst()
                    .ifPresent(x -> cmbSeries.selectItem(x));
        }
        // The type can be changed only while the directive is a Draft.
        cmbType.setDisable(newValue.getStatus() != DirectiveStatus.Draft);
        dtpFrom.setValue(newValue.getFrom());
        dtpTo.setValue(newValue.getTo());
        txtTitle.setText(newValue.getTitle() != null ? newValue.getTitle() : "");
        // The stored body is marked non-editable; switching contenteditable="false" to "true" lets
        // the editor edit it, and commit() switches it back. A null body becomes an empty editor.
        String html = newValue.getBody() != null
                ? newValue.getBody().replace(
                "contenteditable=\"false\"",
                "contenteditable=\"true\"")
                : "";
        advBody.setHtmlText(html);
    }

    /**
     * Загрузить содержимое документа
     *
     * @param newValue Новое значение
     */
    private void loadViewPane(DirectiveViewModel newValue) {
        wbvContent.getEngine().loadContent("");
        if (newValue == null) return;
        loadContentToWebView(newValue);
    }

    /**
     * A null or blank body shows the empty page; otherwise HTMLFormatter merges the directive into
     * the Base.html pattern. Loading and the refit are deferred with runLater, and any exception
     * is logged, not rethrown.
     */
    private void loadContentToWebView(DirectiveViewModel value) {
        try {
            WebEngine webEngine = wbvContent.getEngine();
            String html;

            if (value.getBody() == null || value.getBody().isBlank()) {
                html = emptyPage.get();
            } else {
                html = HTMLFormatter.formatDirective(pattern.getValue(), value);
            }

            Platform.runLater(() -> {
                webEngine.loadContent(html);
                updateScale(getWidth());
            });
        } catch (Exception e) {
            LogManager.error(e);
        }
    }

    /**
     * Reads Base.html line by line and joins the lines without separators, so "a" and "b" on two
     * lines become "ab". An IOException is logged and yields null.
     */
    private String loadPattern() {
        try {
            String result = "";
            InputStream pattern = getClass().getResourceAsStream(
                    "/com/selnenia/goodmanagement/controls/organizationalpolicy/Base.html");
            BufferedReader reader = new BufferedReader(new InputStreamReader(pattern));
            String newLine;
            while ((newLine = reader.readLine()) != null) {
                result = result.concat(newLine);
            }
            return result;
        } catch (IOException e) {
            LogManager.error(e);
            return null;
        }
    }

    /**
     * Same reading as loadPattern but for Empty.html, used when a directive has no body.
     */
    private String loadEmptyPage() {
        try {
            String result = "";
            InputStream pattern = getClass().getResourceAsStream(
                    "/com/selnenia/goodmanagement/controls/organizationalpolicy/Empty.html");
            BufferedReader reader = new BufferedReader(new InputStreamReader(pattern));
            String newLine;
            while ((newLine = reader.readLine()) != null) {
                result = result.concat(newLine);
            }
            return result;
        } catch (IOException e) {
            LogManager.error(e);
            return null;
        }
    }

    /**
     * Re-renders the view pane from the current directive whenever its body changes; the edit form
     * is not refreshed by this listener.
     */
    private ChangeListener<String> createDirectiveContentListener() {
        return (obs, ov, nv) -> loadContentToWebView(directive.getValue());
    }

    /**
     * Sets an A4 portrait layout with zero margins, prints the WebView's current document and ends
     * the job, so a job passed in cannot be reused afterwards.
     */
    public void print(PrinterJob job) {
        PageLayout layout = job.getPrinter().createPageLayout(Paper.A4, PageOrientation.PORTRAIT,
                0, 0, 0, 0);
        job.getJobSettings().setPageLayout(layout);
        wbvContent.getEngine().print(job);
        job.endJob();
    }

    /**
     * Returns quietly when no printer job can be created or the dialog is cancelled. The dialog is
     * owned by this node's window, so the node must be in a scene.
     */
    public void print() {
        PrinterJob job = PrinterJob.createPrinterJob();
        if (job == null) return;
        boolean proceed = job.showPrintDialog(this.getScene().getWindow());
        if (proceed) {
            this.print(job);
        }
    }

    /**
     * A4 is 210 mm wide and an inch is 25.4 mm, so at 96 dpi this gives 96 * 210 / 25.4 = 793.7,
     * rounded to 794 pixels.
     */
    private double getPagePixelWidth() {
        double dpi = Screen.getPrimary().getDpi();
        return Math.round(dpi * 210 / 25.4);
    }

    /**
     * The page width at the current zoom plus 100 pixels of slack is compared with the available
     * width. At 96 dpi and zoom 75 the page is 794 * 0.75 + 100 = 695.5. A width of 600 shrinks
     * the zoom to 600 * 0.75 / 695.5, about 0.647, so zoom becomes 64.7. A width of 1000 gives
     * 1.078, clamped to 1, so zoom becomes 100. It never raises the zoom above 100, and a zoom
     * already at or above 100 is left alone when the page fits.
     */
    private void updateScale(double width) {
        if (getDirective() == null) return;
        double currentZoom = zoom.get() / 100;
        double pageWidth = (this.getPagePixelWidth() * currentZoom) + 100;
        if (pageWidth > width || (pageWidth < width && currentZoom < 1)) {
            double newZoom = width * currentZoom / pageWidth;
            newZoom = Math.max(Math.min(newZoom, 1), 0);
            zoom.set(newZoom * 100);
        }
    }

    /**
     * Добавляет ссылкам кастомный обработчик события
     *
     * @param value Состояние загрузки страницы внутри webView
     */
    private void redirectLink(Worker.State value) {
        // Runs only on SUCCEEDED, when the DOM is available. Each anchor gets a click listener
        // that opens its href in the system browser through Desktop. preventDefault always stops
        // the WebView from navigating, even when Desktop is unsupported; a malformed href or
        // failing browser launch is logged.
        if (value != Worker.State.SUCCEEDED) return;
        NodeList nodeList = wbvContent.getEngine().getDocument().getElementsByTagName("a");
        for (int i = 0; i < nodeList.getLength(); i++) {
            org.w3c.dom.Node node = nodeList.item(i);
            EventTarget eventTarget = (EventTarget) node;
            eventTarget.addEventListener("click",
                    evt -> {
                        EventTarget target = evt.getCurrentTarget();
                        HTMLAnchorElement anchorElement = (HTMLAnchorElement) target;
                        String href = anchorElement.getHref();

                        //handle opening URL outside JavaFX WebView
                        if (Desktop.isDesktopSupported()) {
                            try {
                                Desktop.getDesktop().browse(new URI(href));
                            } catch (IOException | URISyntaxException e) {
                                LogManager.error(e);
                            }
                        }
                        evt.preventDefault();
                    }, false);
        }
    }

    /**
     * Изменение зума по прокрутке
     *
     * @param event Событие прокрутки колёсика мыши
     */
    private void zoomOnScroll(ScrollEvent event) {
        // Only Ctrl plus wheel changes zoom: up multiplies by 1.05, e.g. 75 to 78.75, down divides
        // by 1.05. Only those events are consumed; plain scrolling and a zero delta pass through
        // to the WebView.
        double deltaY = event.getDeltaY();
        if (event.isControlDown() && deltaY > 0) {
            zoom.set(zoom.get() * 1.05);
            event.consume();
        } else if (event.isControlDown() && deltaY < 0) {
            zoom.set(zoom.get() / 1.05);
            event.consume();
        }
    }

    /**
     * All four fields are checked before the results are combined, so a failure in one does not
     * skip the others. The end date is checked even when hidden, and its constraint passes for any
     * type other than Order.
     */
    private boolean validate() {
        boolean titleValidated = ValidatorUtility.validateField(txtTitle, titleValidationLabel);
        boolean codeValidated = ValidatorUtility.validateField(cmbCode, codeValidationLabel);
        boolean fromValidated = ValidatorUtility.validateField(dtpFrom, fromValidationLabel);
        boolean toValidated = ValidatorUtility.validateField(dtpTo, toValidationLabel);
        return titleValidated && codeValidated && fromValidated && toValidated;
    }

    //#endregion

    //#region Обработчики событий

    public final void setOnOpenDocument(
            EventHandler<? super DirectiveViewerOpenDirectiveEvent> value) {
        // addEventHandler adds rather than replaces, so calling any of these setters twice leaves
        // both handlers registered. The events are fired on this node by the buttons above.
        addEventHandler(
                DirectiveViewerOpenDirectiveEvent.DIRECTIVE_VIEWER_OPEN_DIRECTIVE_EVENT_TYPE,
                value);
    }

    public final void setOnShowInformation(
            EventHandler<? super DirectiveViewerShowInformationEvent> value) {
        addEventHandler(
                DirectiveViewerShowInformationEvent.DIRECTIVE_VIEWER_SHOW_INFORMATION_EVENT_TYPE,
                value);
    }

    public final void setOnSaveDocument(
            EventHandler<? super DirectiveViewerSaveDocumentEvent> value) {
        addEventHandler(
                DirectiveViewerSaveDocumentEvent.DIRECTIVE_VIEWER_SAVE_DOCUMENT_EVENT_TYPE,
                value);
    }

    public final void setOnPublishDocument(
            EventHandler<? super DirectiveViewerPublishDocumentEvent> value) {
        addEventHandler(
                DirectiveViewerPublishDocumentEvent.DIRECTIVE_VIEWER_PUBLISH_DOCUMENT_EVENT_TYPE,
                value);
    }

    public final void setOnCancelDocument(
            EventHandler<? super DirectiveViewerCancelDocumentEvent> value) {
        addEventHandler(
                DirectiveViewerCancelDocumentEvent.DIRECTIVE_VIEWER_CANCEL_DOCUMENT_EVENT_TYPE,
                value);
    }

    public final void setOnRedistributeDocument(
            EventHandler<? super DirectiveViewerRedistributeDocumentEvent> value) {
        addEventHandler(
                DirectiveViewerRedistributeDocumentEvent
                        .DIRECTIVE_VIEWER_REDISTRIBUTE_DOCUMENT_EVENT_TYPE,
                value);
    }

    public final void setOnDirectiveFinished(
            EventHandler<? super DirectiveViewerDirectiveFinishedEvent> value) {
        addEventHandler(
                DirectiveViewerDirectiveFinishedEvent.DIRECTIVE_VIEWER_DIRECTIVE_FINISHED_EVENT_TYPE,
                value);
    }

    //#endregion

    /**
     * Сохранение внесённых изменений в модель
     */
    public void commit() {
        // Does nothing without a directive or outside edit mode, so it must be called before the
        // mode returns to VIEW.
        if (directive.getValue() == null || mode.getValue() == EditingMode.VIEW) return;
        directive.getValue().setType(cmbType.getSelectionModel().getSelectedItem());
        directive.getValue().setFrom(dtpFrom.getValue());
        directive.getValue().setDistributionCode(
                cmbCode.getSelectionModel().getSelectedItem());
        // No selection or the id-0 placeholder both clear the series.
        if (cmbSeries.getSelectionModel().getSelectedItem() == null ||
                cmbSeries.getSelectionModel().getSelectedItem().getId() == 0)
            directive.getValue().setSeries(null);
        else directive.getValue().setSeries(cmbSeries.getSelectionModel().getSelectedItem());
        directive.getValue().setTitle(txtTitle.getText());
        // Reverses the contenteditable switch made in loadEditPane, so the stored body is not
        // editable when shown in the viewer.
        String html = advBody.getHtmlText().replace(
                "contenteditable=\"true\"",
                "contenteditable=\"false\"");
        directive.getValue().setBody(html);
        // The end date is kept only for orders; every other type stores null even if a date was
        // picked earlier.
        if (directive.getValue().getType() == OrgpolicyType.Order)
            directive.getValue().setTo(dtpTo.getValue());
        else directive.getValue().setTo(null);
    }
}
