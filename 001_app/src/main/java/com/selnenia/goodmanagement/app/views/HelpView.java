/*
 * Builds the Help window: a left column with the article list and a search panel layered over it,
 * and a right column with an article viewer, shown in its own Stage. The constructor runs
 * initializeView, buildControls and initializeEvents in that order, and each later step uses
 * fields the earlier ones created. The searchEnabled property decides which of the two lists is
 * visible. A selection in either list ends up as the model's selected article, which drives the
 * viewer and is passed to the controller, and the controller is initialized once the window has
 * been shown.
 */
package com.selnenia.goodmanagement.app.views;

import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.HelpController;
import com.selnenia.goodmanagement.app.models.HelpModel;
import com.selnenia.goodmanagement.classes.models.help.HelpArticleViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.HelpViewer;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.cells.HelpArticleCell;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * Кодовое представление для окна "Помощь".
 */
public class HelpView {

    private final HelpController controller;
    private final HelpModel model;
    /**
     * Starts as false, so the window opens with the full article list visible and the search panel
     * hidden.
     */
    private final BooleanProperty searchEnabled = new SimpleBooleanProperty(false);
    private final Stage stage;
    /**
     * Holds the change listeners registered in initializeEvents.
     */
    private final WeakListenerManager listenerManager;
    /**
     * The layout fields below are assigned by the build methods and stay null until the
     * constructor has finished.
     */
    private StackPane view;
    private HBox hbxContent;
    private VBox vbxSearchPane;
    private VBox vbxSearch;
    private MFXListView<HelpArticleViewModel> lstArticles;
    private MFXListView<HelpArticleViewModel> lstSearch;
    private MFXTextField txtSearch;
    private HelpViewer viewer;

    /**
     * Определяет, включен ли режим поиска.
     *
     * @return Режим поиска.
     */
    public BooleanProperty searchEnabledProperty() {
        return searchEnabled;
    }

    // region Свойства

    /**
     * Определяет, включен ли режим поиска.
     *
     * @return Режим поиска.
     */
    public boolean isSearchEnabled() {
        return searchEnabled.get();
    }

    /**
     * Устанавливает значение, определяющее, включен ли режим поиска.
     *
     * @param value Режим поиска.
     */
    public void setSearchEnabled(boolean value) {
        searchEnabledProperty().set(value);
    }

    // endregion

    /**
     * Инициализирует новый экземпляр.
     *
     * @param controller Контроллер окна.
     * @param model      Модель окна.
     */
    public HelpView(HelpController controller, HelpModel model) {
        // Each view owns its own Stage; show() later attaches the scene to it.
        stage = new Stage();
        listenerManager = new WeakListenerManager();

        this.controller = controller;
        this.model = model;

        // The order matters: hbxContent must exist before createLibrarySection adds to it, and
        // initializeEvents binds to lists and panels that buildControls creates.
        initializeView();
        buildControls();
        initializeEvents();
    }

    /**
     * Инициализирует элементы окна.
     */
    private void initializeView() {
        view = new StackPane();
        // requireNonNull throws a NullPointerException if the stylesheet resource is missing, so
        // construction fails instead of silently running unstyled.
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/HelpView.css")).toExternalForm());

        hbxContent = new HBox();
        view.getChildren().add(hbxContent);
    }

    /**
     * Создаёт элементы для пользовательского интерфейса.
     */
    private void buildControls() {
        createLibrarySection();
    }

    /**
     * Создаёт список для режима поиска.
     *
     * @return Список для режима поиска.
     */
    private VBox createSearchList() {
        VBox result = new VBox();
        // setVgrow is a static VBox method called through the instance; it sets the grow
        // constraint on result itself, which applies once result sits inside a VBox.
        result.setVgrow(result, Priority.ALWAYS);

        StackPane stcContent = new StackPane();
        VBox.setVgrow(stcContent, Priority.ALWAYS);

        vbxSearchPane = createSearchPane();
        stcContent.getChildren().addAll(vbxSearchPane);

        result.getChildren().addAll(stcContent);

        return result;
    }

    /**
     * Создаёт область для режима поиска.
     *
     * @return Область с текстовым полем.
     */
    private VBox createSearchPane() {
        VBox result = new VBox();
        result.setVgrow(result, Priority.ALWAYS);

        IconNode iconSearch = new IconNode(GoogleMaterialDesignIcons.SEARCH);
        iconSearch.setIconSize(18);
        iconSearch.setFill(Theme.TEXT_MEDIUM());
        txtSearch = new MFXTextField();
        txtSearch.setFloatMode(FloatMode.DISABLED);
        txtSearch.setPromptText("Поиск");
        txtSearch.setLeadingIcon(iconSearch);
        HBox.setHgrow(txtSearch, Priority.ALWAYS);

        MaterialIcon closeIcon = new MaterialIcon(IconCode.CLOSE);
        closeIcon.setIconSize(18);
        closeIcon.setFill(Theme.TEXT_MEDIUM());
        MFXButton closeSearch = new MFXButton();
        closeSearch.setGraphic(closeIcon);
        closeSearch.setTooltip(new Tooltip("Закрыть поиск"));
        closeSearch.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Closing only switches search mode off; clearing the query and selection happens in the
        // searchEnabled listener in initializeEvents.
        closeSearch.setOnAction(e -> setSearchEnabled(false));

        HBox searchBar = new HBox(txtSearch, closeSearch);
        searchBar.getStyleClass().add("search-bar");
        searchBar.setAlignment(Pos.CENTER_LEFT);

        lstSearch = MFXListViewBuilder.buildDefaultListView();
        lstSearch.setCellFactory(t -> new HelpArticleCell(lstSearch, t));
        // Recomputed whenever the article list property or the query text changes. A blank or
        // whitespace-only query gives an empty list, so no results appear until real text is
        // typed. Otherwise the match is a case-insensitive substring test on the article name
        // only: the query "Impo" becomes "impo" and matches an article named "Import goods". The
        // FilteredList is a live view over the current article list.
        lstSearch.itemsProperty().bind(Bindings.createObjectBinding(() -> {
            if (txtSearch.getText().isBlank()) {
                return FXCollections.observableArrayList();
            } else {
                String query = txtSearch.getText().toLowerCase();

                return (ObservableList<HelpArticleViewModel>) model.getArticles()
                        .filtered(x -> x.getName().toLowerCase().contains(query));
            }
        }, model.articlesProperty(), txtSearch.textProperty()));
        VBox.setVgrow(lstSearch, Priority.ALWAYS);

        result.getChildren().addAll(searchBar, lstSearch);

        return result;
    }

    /**
     * Создаёт часть окна "Помощь".
     */
    private void createLibrarySection() {
        // The 5-pixel padding surrounds the whole grid of list and viewer.
        StackPane result = new StackPane();
        result.setPadding(new Insets(5));
        HBox.setHgrow(result, Priority.ALWAYS);
        GridPane grdContent = new GridPane();
        HBox.setHgrow(grdContent, Priority.ALWAYS);
        // Список
        grdContent.getColumnConstraints().add(new ColumnConstraints());
        // Текстовое поле для статьи
        grdContent.getColumnConstraints().add(new ColumnConstraints());
        // Column 0 (the lists) is fixed at a minimum and preferred 325 pixels and never grows;
        // column 1 (the viewer) takes all remaining width, and the single row fills the height.
        grdContent.getColumnConstraints().get(0).setMinWidth(325);
        grdContent.getColumnConstraints().get(0).setPrefWidth(325);
        grdContent.getColumnConstraints().get(0).setHgrow(Priority.NEVER);
        grdContent.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        grdContent.getColumnConstraints().get(1).setFillWidth(true);
        grdContent.getRowConstraints().add(new RowConstraints());
        grdContent.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);

        // Each child places itself in the grid through GridPane.setConstraints inside its create
        // method (column 0 and column 1), so the order of addAll does not decide the position.
        GMContainer vbxList = createLibraryLists();
        VBox vbxViewer = createLibraryViewer();

        grdContent.getChildren().addAll(vbxList, vbxViewer);

        result.getChildren().add(grdContent);
        hbxContent.getChildren().add(result);
    }

    // region Список

    /**
     * Создаёт область выбора статей.
     *
     * @return Список статей.
     */
    private GMContainer createLibraryLists() {
        GMContainer result = new GMContainer("Помощь");
        GridPane.setConstraints(result, 0, 0);

        MFXButton search = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.SEARCH)
                .withTooltip("Поиск по помощи")
                .build();
        // The header button only switches search mode on; the field gets focus through the
        // searchEnabled listener.
        search.setOnAction(e -> setSearchEnabled(true));

        IconNode addIcon = new IconNode(GoogleMaterialDesignIcons.ADD);
        addIcon.setIconSize(18);
        addIcon.setFill(Color.WHITE);

        HBox actions = new HBox(search);
        actions.setAlignment(Pos.CENTER_RIGHT);

        lstArticles = MFXListViewBuilder.buildDefaultListView();
        // Cells receive the owning list as well as the list itself, so the same cell class serves
        // both this list and lstSearch.
        lstArticles.setCellFactory(t -> new HelpArticleCell(lstArticles, t));
        VBox.setVgrow(lstArticles, Priority.ALWAYS);

        VBox list = new VBox(lstArticles);

        vbxSearch = createSearchList();

        // Both panels occupy the same area; the visibility and managed bindings in
        // initializeEvents make sure only one of them is shown and takes up layout space at a
        // time.
        StackPane container = new StackPane(list, vbxSearch);
        VBox.setVgrow(container, Priority.ALWAYS);

        VBox content = new VBox(container);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    // endregion

    // region Просмотрщик статьи

    /**
     * Создаёт область с текстовым полем для статьи.
     *
     * @return Просмотрщик статьи.
     */
    private VBox createLibraryViewer() {
        VBox result = new VBox();
        result.setFillWidth(true);
        // Places the viewer in column 1, the growing column of the grid.
        GridPane.setConstraints(result, 1, 0);

        viewer = new HelpViewer();
        VBox.setVgrow(viewer, Priority.ALWAYS);
        result.getChildren().add(viewer);

        return result;
    }

    // endregion

    /**
     * Инициализирует привязку событий.
     */
    private void initializeEvents() {
        // The selected article is derived from lstArticles' selection map through
        // MapGetter.getFirstEntry. Because the property is bound, it cannot be set directly
        // elsewhere; a selection change has to go through lstArticles' selection model.
        model.selectedArticleProperty().bind(
                Bindings.createObjectBinding(() -> MapGetter.getFirstEntry(lstArticles.getSelectionModel().getSelection()),
                        lstArticles.getSelectionModel().selectionProperty()));
        // Forwards every change to the controller, including whatever value the binding yields
        // when the selection becomes empty.
        listenerManager.addChangeListener(model.selectedArticleProperty(),
                (obs, ov, nv) -> controller.updateSelectedArticle(nv));

        lstArticles.itemsProperty().bind(model.articlesProperty());
        // The viewer shows exactly what the model holds as the selected article, so any selection
        // path in either list reaches it.
        viewer.articleProperty().bind(model.selectedArticleProperty());

        // Hidden and unmanaged in search mode, so the search panel gets the full height of the
        // shared StackPane.
        lstArticles.visibleProperty().bind(searchEnabled.not());
        lstArticles.managedProperty().bind(searchEnabled.not());

        // A pick in the search results is copied into lstArticles' selection, so the model, viewer
        // and controller update through the single binding path set up above. An empty selection
        // is ignored, so clearing the search selection keeps the article that was chosen.
        listenerManager.addChangeListener(lstSearch.getSelectionModel().selectionProperty(),
                (obs, ov, nv) -> {
                    if (MapGetter.getFirstEntry(nv) != null) {
                        lstArticles.getSelectionModel().selectItem(MapGetter.getFirstEntry(nv));
                    }
                });

        vbxSearch.visibleProperty().bind(searchEnabled);
        // managed follows visible, so the hidden search panel takes up no layout space.
        vbxSearch.managedProperty().bind(vbxSearch.visibleProperty());
        // When search turns off, clearing the text makes the items binding yield an empty list and
        // the search selection is cleared, while lstArticles keeps the article picked during the
        // search. When search turns on, the query field gets focus so the user can type at once.
        listenerManager.addChangeListener(searchEnabled, (obs, ov, nv) -> {
            if (!nv) {
                txtSearch.clear();
                lstSearch.getSelectionModel().clearSelection();
            }

            if (nv) {
                txtSearch.requestFocus();
            }
        });
    }

    /**
     * Возвращает элемент окна "Помощь", для использования в {@link javafx.scene.Parent}.
     *
     * @return Элемент окна.
     */
    public StackPane asParent() {
        return view;
    }

    /**
     * Отображает окно "Помощь".
     */
    public void show() {
        // The 1100 by 600 scene adds the application-wide stylesheet on top of the view's own
        // HelpView.css.
        Scene scene = new Scene(asParent(), 1100, 600);
        scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
        stage.setScene(scene);
        stage.setTitle("Помощь");
        // requireNonNull throws if the logo resource is missing, so the window is not shown at all
        // in that case.
        stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));

        // The controller is initialized on WINDOW_SHOWN, after the view and all its bindings exist
        // and the window is on screen.
        stage.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> controller.initialize());

        stage.show();
    }

}
