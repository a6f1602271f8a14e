/*
 * Opens a separate window that lists directives on the left and shows the selected one in a
 * read-only viewer on the right. The constructor builds the layout first and wires events
 * afterwards. When the user picks an item in the list, it becomes the model's selected directive;
 * this calls controller.updateSelectedDirective and fills the viewer. The model's directives
 * property supplies the list items. show() builds the Scene only on its first call;
 * controller.initialize runs each time the window is shown. showDirective selects a directive by
 * id and waits for items to arrive if the list is still empty.
 */
package com.selnenia.goodmanagement.app.views;

import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.PersonalFolderController;
import com.selnenia.goodmanagement.app.models.PersonalFolderModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.cells.DirectiveCellFactory;
import com.selnenia.goodmanagement.controls.enums.DirectiveCellFactoryType;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveViewer;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXListView;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class PersonalFolderView {
    private final PersonalFolderController controller;
    private final PersonalFolderModel model;
    /**
     * One Stage per view instance; show() reuses it, so the scene and window handlers are attached
     * only once.
     */
    private final Stage stage = new Stage();
    /**
     * Holds the change listener that initializeEvents registers on the model's selected-directive
     * property.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    private StackPane view;
    private HBox hbxContent;
    private MFXListView<DirectiveViewModel> lstDirectives;
    private DirectiveViewer drcViewer;

    public PersonalFolderView(PersonalFolderController controller, PersonalFolderModel model) {
        this.controller = controller;
        this.model = model;

        // The order is required: createLibrarySection adds into hbxContent, which initializeView
        // creates, and initializeEvents binds lstDirectives and drcViewer, which are null until
        // createControls runs.
        initializeView();
        createControls();
        initializeEvents();
    }

    private void initializeView() {
        view = new StackPane();

        // requireNonNull makes a missing stylesheet resource fail at construction with a
        // NullPointerException instead of passing null to getResource().toExternalForm.
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/OrganizationalPolicyView.css")).toExternalForm());

        hbxContent = new HBox();
        view.getChildren().add(hbxContent);
    }

    private void createControls() {
        createLibrarySection();
    }

    private void createLibrarySection() {
        StackPane result = new StackPane();
        result.setPadding(new Insets(5));
        HBox.setHgrow(result, Priority.ALWAYS);

        GridPane grdContent = new GridPane();
        HBox.setHgrow(grdContent, Priority.ALWAYS);

        // Two columns: column 0 holds the list at a fixed 325 px and never grows; column 1 holds
        // the viewer and takes all remaining width.
        grdContent.getColumnConstraints().add(new ColumnConstraints());
        grdContent.getColumnConstraints().add(new ColumnConstraints());
        grdContent.getColumnConstraints().get(0).setMinWidth(325);
        grdContent.getColumnConstraints().get(0).setPrefWidth(325);
        grdContent.getColumnConstraints().get(0).setHgrow(Priority.NEVER);
        grdContent.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        grdContent.getColumnConstraints().get(1).setFillWidth(true);

        // A single row that grows vertically, so both the list and the viewer fill the window
        // height.
        grdContent.getRowConstraints().add(new RowConstraints());
        grdContent.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);

        GMContainer vbxList = createLibraryLists();
        VBox vbxViewer = createLibraryViewer();

        grdContent.getChildren().addAll(vbxList, vbxViewer);

        result.getChildren().add(grdContent);

        hbxContent.getChildren().add(result);
    }

    private GMContainer createLibraryLists() {
        GMContainer result = new GMContainer("Политика");
        GridPane.setConstraints(result, 0, 0);

        lstDirectives = MFXListViewBuilder.buildDefaultListView();
        // Each cell is created in NUMBER_ONLY mode and is given the list itself as well as the
        // cell argument.
        lstDirectives.setCellFactory(t -> new DirectiveCellFactory(lstDirectives, t, DirectiveCellFactoryType.NUMBER_ONLY));
        VBox.setVgrow(lstDirectives, Priority.ALWAYS);

        VBox content = new VBox(lstDirectives);
        result.setContent(content);

        return result;
    }

    private VBox createLibraryViewer() {
        VBox result = new VBox();
        result.setFillWidth(true);
        GridPane.setConstraints(result, 1, 0);

        drcViewer = new DirectiveViewer();
        // The viewer cannot edit, but it may still finish a directive; that action reaches the
        // controller through setOnDirectiveFinished in initializeEvents.
        drcViewer.setReadOnly(true);
        drcViewer.setFinishAllowed(true);
        VBox.setVgrow(drcViewer, Priority.ALWAYS);

        result.getChildren().add(drcViewer);

        return result;
    }

    private void initializeEvents() {
        // The selection model exposes a map of selected items. This binding recomputes on every
        // selection change and takes the first entry through MapGetter. Because the model property
        // is bound, calling set on it elsewhere throws while the binding is active.
        model.selectedDirectiveProperty().bind(Bindings.createObjectBinding(() ->
                        (DirectiveViewModel) MapGetter.getFirstEntry(lstDirectives.getSelectionModel().getSelection()),
                lstDirectives.getSelectionModel().selectionProperty()));

        // Every change of the selected directive is forwarded to the controller, including changes
        // that come from clearing or replacing the list.
        listenerManager.addChangeListener(model.selectedDirectiveProperty(), (obs, ov, nv) -> controller.updateSelectedDirective(nv));

        // The list items follow the model's property one way; setting items on lstDirectives
        // directly would fail while the binding is active.
        lstDirectives.itemsProperty().bind(model.directivesProperty());
        drcViewer.directiveProperty().bind(model.selectedDirectiveProperty());
        drcViewer.setOnDirectiveFinished(event -> controller.finishDirective(event.getDirective()));
    }

    public StackPane asParent() {
        return view;
    }

    public void show() {
        // The scene is null only on the first call, which keeps the icon, stylesheet and event
        // handlers from being added twice.
        if (stage.getScene() == null) {
            Scene scene = new Scene(asParent(), 1100, 600);

            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
            stage.setScene(scene);
            stage.setTitle("Должностная папка");
            stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
            // Добавление обработчика открытия, закрытия формы
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, window -> controller.initialize());
            // The close request only tells WindowManager to drop its personal-folder entry; the
            // event is not consumed, so the window still closes.
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }
        // A window that is already open is brought to the front rather than shown again.
        if (!stage.isShowing()) {
            stage.show();
        } else {
            stage.toFront();
        }
    }

    /**
     * show() runs first, so on a first opening controller.initialize can start loading items
     * before selection is attempted. Items are matched by getId rather than by the passed object
     * itself.
     */
    public void showDirective(DirectiveViewModel directive) {
        show();

        // If items are null or empty, selection is deferred. For example, on a first opening items
        // are null; when the model later supplies a list, the binding replaces items and the
        // listener selects the match. Only replacing the whole list triggers it; additions to an
        // existing list do not.
        if (lstDirectives.getItems() == null || lstDirectives.getItems().size() == 0) {
            lstDirectives.itemsProperty().addListener(new ChangeListener<>() {
                @Override
                public void changed(ObservableValue<? extends ObservableList<DirectiveViewModel>> obs, ObservableList<DirectiveViewModel> ov, ObservableList<DirectiveViewModel> nv) {
                    if (nv != null) {
                        // The listener removes itself first, which makes it fire once; later list
                        // replacements do not reselect.
                        lstDirectives.itemsProperty().removeListener(this);

                        lstDirectives.getItems()
                                .stream()
                                .filter(x -> x.getId() == directive.getId())
                                .findFirst()
                                .ifPresent(selectedDirective -> lstDirectives.getSelectionModel().selectItem(selectedDirective));
                    }
                }
            });
        } else {
            // Items are already loaded, so selection happens immediately; if no id matches, the
            // current selection is left unchanged.
            lstDirectives.getItems()
                    .stream()
                    .filter(x -> x.getId() == directive.getId())
                    .findFirst()
                    .ifPresent(selectedDirective -> lstDirectives.getSelectionModel().selectItem(selectedDirective));
        }
    }

    private void closeSceneHandler(WindowEvent event) {
        WindowManager.getInstance().removePersonalFolder();
    }
}
