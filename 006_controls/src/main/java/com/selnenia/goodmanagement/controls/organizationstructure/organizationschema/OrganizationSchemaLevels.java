/*
 * Shows the organization's post levels as a fixed-width list on the left and a TerminalLevelViewer
 * on the right, and switches the viewer to whichever level is picked in the list. The list items,
 * the viewer's mode and the viewer's organizations are all bound to properties of the parent
 * OrganizationSchema, so the only state held here is the selected level. The constructor stores
 * the parent, builds the interface and only then wires events, because initializeEvents uses the
 * list and viewer fields that createUserInterface fills. If the viewer has unsaved edits, a
 * selection change is reverted and a save prompt is shown instead.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.organizationschema;

import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.organizationstructure.TerminalLevelViewer;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Класс реализации контрола набора уровней постов в структуре организации
 * 
 *
 */
public class OrganizationSchemaLevels extends StackPane {

    /**
     * Родительская схема
     * 
     */
    private final Property<OrganizationSchema> parentSchema = new SimpleObjectProperty<>(null);

    public Property<OrganizationSchema> parentSchema() {
	return parentSchema;
    }

    public OrganizationSchema getParentSchema() {
	return parentSchema.getValue();
    }

    /**
     * Выбранный уровень
     * 
     */
    private final Property<TerminalLevelViewModel> level;

    public Property<TerminalLevelViewModel> levelProperty() {
	return level;
    }

    public TerminalLevelViewModel getLevel() {
	return level.getValue();
    }

    public void setLevel(TerminalLevelViewModel value) {
	levelProperty().setValue(value);
    }

    /**
     * Создаёт экземпляр {@link OrganizationSchemaLevels}
     * 
     * @param parentSchema родительская схема
     */
    public OrganizationSchemaLevels(OrganizationSchema parentSchema) {
	level = new SimpleObjectProperty<>(null);
	// The parent has to be set before initializeEvents, which binds to its levels, mode, holding
	// and parent view.
	this.parentSchema.setValue(parentSchema);
	createUserInterface();
	// Must follow createUserInterface, because the bindings dereference lstLevels and levelViewer,
	// which stay null until the list and editor are built.
	initializeEvents();
    }

    /**
     * Создаёт пользовательский интерфейс
     *
     */
    private void createUserInterface() {
	getChildren().addAll(createLevelsContent());
    }

    /**
     * Создаёт содержимое набора уровней
     *
     */
    private HBox createLevelsContent() {

	HBox result = new HBox();

	VBox listBox = createList();
	VBox editorBox = createEditor();

	result.getChildren().addAll(listBox, editorBox);

	return result;
    }

    /**
     * Создаёт список уровней
     *
     */
    private VBox createList() {

	VBox result = new VBox();
	result.getStyleClass().add("templates-pane");

	HBox header = new HBox();

	header.setSpacing(3d);
	header.setPadding(new Insets(5d));
	header.setAlignment(Pos.CENTER_LEFT);

	final MaterialIcon backIcon = new MaterialIcon(IconCode.CHEVRON_LEFT);
	backIcon.setIconSize(18d);
	backIcon.setFill(Theme.TEXT_HIGH());

	final MFXButton btnBack = new MFXButton();
	btnBack.setPadding(new Insets(0d));
	btnBack.setGraphic(backIcon);
	btnBack.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
	btnBack.setTooltip(new Tooltip("Вернуться"));
	// Returns to the parent schema by passing this control to its showSchema method.
	btnBack.setOnAction(event -> getParentSchema().showSchema(OrganizationSchemaLevels.this));

	Label lblHeader = new Label("Уровни постов");
	lblHeader.setMaxWidth(Double.MAX_VALUE);
	lblHeader.getStyleClass().add("header-label");
	HBox.setHgrow(lblHeader, Priority.ALWAYS);

	header.getChildren().addAll(btnBack, lblHeader);

	lstLevels = MFXListViewBuilder.buildDefaultListView();
	// Equal min and max widths fix the list at 350, so the editor column gets all spare horizontal
	// space.
	lstLevels.setMinWidth(350);
	lstLevels.setMaxWidth(350);
	VBox.setVgrow(lstLevels, Priority.ALWAYS);

	result.getChildren().addAll(header, lstLevels);

	return result;
    }

    /**
     * Создаёт редактор уровня поста
     *
     */
    private VBox createEditor() {

	VBox result = new VBox();
	HBox.setHgrow(result, Priority.ALWAYS);

	levelViewer = new TerminalLevelViewer();
	VBox.setVgrow(levelViewer, Priority.ALWAYS);

	result.getChildren().add(levelViewer);

	return result;
    }

    /**
     * Список уровней постов
     *
     */
    private MFXListView<TerminalLevelViewModel> lstLevels;

    /**
     * Редактор уровня поста
     *
     */
    private TerminalLevelViewer levelViewer;

    /**
     * Блокировать изменения. В случае, если =true, то блокировку изменений (отмена
     * и т.д) выполнять не требуется
     *
     */
    private boolean blockChange;

    /**
     * Менеджер слушателей событий
     * 
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Инициализирует события
     *
     */
    @SuppressWarnings("unchecked")
    private void initializeEvents() {

	// The list shows the parent's levels directly, and while this binding holds the items cannot
	// be set anywhere else.
	lstLevels.itemsProperty().bind(getParentSchema().levelsProperty());
	listenerManager.addChangeListener(lstLevels.getSelectionModel().selectionProperty(), (observable, oldValue,
		newValue) -> {

	    // Set while this handler re-selects the old item below, so the nested selection change
	    // returns here instead of prompting a second time.
	    if (blockChange) {
		return;
	    }
	    // A prompt is needed only when a level was selected before and the viewer reports unsaved
	    // changes; switching from an empty selection or from an unedited level falls through to
	    // setLevel.
	    if (MapGetter.<TerminalLevelViewModel, Boolean> getFirstEntry(oldValue) != null
		    && levelViewer.isSaveRequired()) {

		blockChange = true;
		// Puts the previous level back as the selection, so the list keeps matching the level that
		// is still open in the viewer.
		lstLevels.getSelectionModel()
			.selectItem(MapGetter.<TerminalLevelViewModel, Boolean> getFirstEntry(oldValue));

		ConfirmationDialog confirmationDialog = new ConfirmationDialog(getParentSchema().getParentView());
		confirmationDialog.setHeader("Сохранить изменения");
		confirmationDialog.setDescription("Вы не сохранили изменения в уровне поста. Сохранить изменения?");
		confirmationDialog.setConfirmationText("СОХРАНИТЬ");
		confirmationDialog.setCancellationText("ОТМЕНА");
		// Confirming saves the level still shown in the viewer; this handler does not apply the
		// newly clicked level.
		confirmationDialog.setAction(event -> levelViewer.save());

		confirmationDialog.show();

		blockChange = false;
		return;
	    }
	    // Stores the item taken from the new selection; the viewer picks it up through its binding
	    // on level.
	    setLevel(MapGetter.<TerminalLevelViewModel, Boolean> getFirstEntry(newValue));

	});
	levelViewer.levelProperty().bind(level);
	// The viewer is in VIEW whenever the parent is in VIEW, and otherwise in EDIT only if level
	// editing is allowed; for example, parent EDIT with levelEditAllowed false still gives VIEW.
	// The binding recomputes when either parent property changes.
	levelViewer.modeProperty().bind(Bindings.createObjectBinding(() -> getParentSchema().getMode() == EditingMode.VIEW
	    ? EditingMode.VIEW : getParentSchema().isLevelEditAllowed() ? EditingMode.EDIT : EditingMode.VIEW,
		getParentSchema().modeProperty(), getParentSchema().levelEditAllowedProperty()));
	// Gives the viewer an empty list when the parent has no holding, and otherwise a new
	// observable list built from holding.convertToList(), rebuilt each time the holding property
	// changes.
	levelViewer.organizationsProperty()
		.bind(Bindings.createObjectBinding(() -> getParentSchema().getHolding() == null
		    ? FXCollections.observableArrayList()
		    : FXCollections.observableArrayList(getParentSchema().getHolding().convertToList()),
			getParentSchema().holdingProperty()));
	// Hides the editor while no level is selected.
	levelViewer.visibleProperty()
		.bind(Bindings.createBooleanBinding(() -> levelViewer.getLevel() != null, levelViewer.levelProperty()));
    }
}
