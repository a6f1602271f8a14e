/*
 * Shows the organization's templates as a fixed-width list beside a TemplateSchema editor, and
 * reports template creation and selection outward as events fired from this node. The list is
 * bound to the parent schema's templates, and the editor's mode to the parent's mode. The editor's
 * template is bound to this control's template property, which the list selection handler sets.
 * The parent is stored before the interface is built, since createEditor passes it to
 * TemplateSchema, and events are wired last because they use the button, list and editor fields.
 * Leaving a template with unsaved edits reverts the selection and shows a save prompt.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.organizationschema;

import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.dialogs.AddTerminalTemplateDialog;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateCreatedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateSelectedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.organizationstructure.templateschema.TemplateSchema;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Класс реализации контрола набора шаблонов в структуре организации
 * 
 *
 */
public class OrganizationSchemaTemplates extends StackPane {

    /**
     * Родительская схема с шаблонами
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
     * Выбранный шаблон
     * 
     */
    private final Property<OrgschemeTemplateViewModel> template;

    public Property<OrgschemeTemplateViewModel> templateProperty() {
	return template;
    }

    public OrgschemeTemplateViewModel getTemplate() {
	return template.getValue();
    }

    public void setTemplate(OrgschemeTemplateViewModel value) {
	templateProperty().setValue(value);
    }

    /**
     * Создаёт экземпляр {@link OrganizationSchemaTemplates}
     * 
     * @param parentSchema родительская схема
     */
    public OrganizationSchemaTemplates(OrganizationSchema parentSchema) {
	template = new SimpleObjectProperty<>(null);
	// Required before createUserInterface, because createEditor passes the parent to
	// TemplateSchema and binds to its mode.
	this.parentSchema.setValue(parentSchema);
	createUserInterface();
	// Runs last, because the bindings use btnCreate, lstTemplates and templateSchema, which stay
	// null until the interface exists.
	initializeEvents();
    }

    /**
     * Создаёт пользовательский интерфейс
     *
     */
    private void createUserInterface() {
	getChildren().addAll(createTemplatesContent());
    }

    /**
     * Создаёт содержимое набора шаблонов
     *
     */
    private HBox createTemplatesContent() {

	HBox result = new HBox();

	VBox listBox = createList();
	VBox editorBox = createEditor();

	result.getChildren().addAll(listBox, editorBox);

	return result;
    }

    /**
     * Создаёт список шаблонов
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
	btnBack.setOnAction(event -> getParentSchema().showSchema(OrganizationSchemaTemplates.this));

	Label lblHeader = new Label("Шаблоны");
	lblHeader.setMaxWidth(Double.MAX_VALUE);
	lblHeader.getStyleClass().add("header-label");
	HBox.setHgrow(lblHeader, Priority.ALWAYS);

	final MaterialIcon createIcon = new MaterialIcon(IconCode.ADD);
	createIcon.setIconSize(18d);
	createIcon.setFill(Theme.TEXT_HIGH());

	btnCreate = new MFXButton();
	btnCreate.setPadding(new Insets(0d));
	btnCreate.setGraphic(createIcon);
	btnCreate.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
	btnCreate.setTooltip(new Tooltip("Создать шаблон"));
	btnCreate.setOnAction(event -> {
	    // A new dialog is built on each click, with this control as its constructor argument.
	    AddTerminalTemplateDialog dialog = new AddTerminalTemplateDialog(OrganizationSchemaTemplates.this);
	    // The creation event carries the name entered in the dialog and is fired from this node,
	    // so handlers on this control or its ancestors receive it; the list itself changes only
	    // through the parent's templates property.
	    dialog.setAction(ev -> fireEvent(new OrganizationSchemaTemplateCreatedEvent(dialog.getName())));

	    dialog.show();
	});

	header.getChildren().addAll(btnBack, lblHeader, btnCreate);

	lstTemplates = MFXListViewBuilder.buildDefaultListView();
	// Fixed at 350 wide, with an unbounded max height so the list fills its column vertically.
	lstTemplates.setMinWidth(350);
	lstTemplates.setMaxWidth(350);
	lstTemplates.setMaxHeight(Double.MAX_VALUE);
	VBox.setVgrow(lstTemplates, Priority.ALWAYS);

	result.getChildren().addAll(header, lstTemplates);

	return result;
    }

    /**
     * Создаёт редактор шаблона
     *
     */
    private VBox createEditor() {

	VBox result = new VBox();
	HBox.setHgrow(result, Priority.ALWAYS);

	templateSchema = new TemplateSchema(getParentSchema());
	// The editor follows the parent's mode directly, with no further permission check.
	templateSchema.modeProperty().bind(getParentSchema().modeProperty());
	VBox.setVgrow(templateSchema, Priority.ALWAYS);

	result.getChildren().add(templateSchema);

	return result;
    }

    /**
     * Кнопка создания шаблона
     *
     */
    private MFXButton btnCreate;

    /**
     * Список шаблонов
     *
     */
    private MFXListView<OrgschemeTemplateViewModel> lstTemplates;

    /**
     * Редактор шаблона
     *
     */
    private TemplateSchema templateSchema;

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

	// The list shows the parent's templates directly, and while this binding holds the items
	// cannot be set anywhere else.
	lstTemplates.itemsProperty().bind(getParentSchema().templatesProperty());
	listenerManager.addChangeListener(lstTemplates.getSelectionModel().selectionProperty(),
		(observable, oldValue, newValue) -> {

		    // Set while this handler re-selects the old template below, so the nested change
		    // returns here instead of prompting again.
		    if (blockChange) {
			return;
		    }
		    // A prompt is needed only when a template was selected before and the editor reports
		    // unsaved changes; in every other case control falls through to setTemplate.
		    if (MapGetter.<OrgschemeTemplateViewModel, Boolean> getFirstEntry(oldValue) != null
			    && templateSchema.isSaveRequired()) {

			blockChange = true;
			// Restores the previous template as the selection, so the list keeps matching the
			// template still open in the editor.
			lstTemplates.getSelectionModel()
				.selectItem(MapGetter.<OrgschemeTemplateViewModel, Boolean> getFirstEntry(oldValue));

			ConfirmationDialog confirmationDialog = new ConfirmationDialog(getParentSchema().getParentView());
			confirmationDialog.setHeader("Сохранить изменения");
			confirmationDialog
				.setDescription("Вы не сохранили изменения в шаблоне. Сохранить изменения?");
			confirmationDialog.setConfirmationText("СОХРАНИТЬ");
			confirmationDialog.setCancellationText("ОТМЕНА");
			// Confirming saves the template still shown in the editor; this handler does not apply
			// the newly clicked template.
			confirmationDialog.setAction(event -> templateSchema.save());

			confirmationDialog.show();

			blockChange = false;
			return;
		    }
		    // The template is set before the event fires, so the editor is already bound to the
		    // new template when handlers of the selected event run.
		    setTemplate(MapGetter.<OrgschemeTemplateViewModel, Boolean> getFirstEntry(newValue));
		    // The event carries the same item that was just stored in template.
		    fireEvent(new OrganizationSchemaTemplateSelectedEvent(
			    MapGetter.<OrgschemeTemplateViewModel, Boolean> getFirstEntry(newValue)));
		});
	// The create button shows only in EDIT mode and is hidden in every other mode.
	btnCreate.visibleProperty().bind(Bindings.createBooleanBinding(
		() -> getParentSchema().getMode() == EditingMode.EDIT, getParentSchema().modeProperty()));
	templateSchema.templateProperty().bind(template);
	// Hides the editor while no template is selected.
	templateSchema.visibleProperty()
		.bind(Bindings.createBooleanBinding(() -> template.getValue() != null, template));
    }
}
