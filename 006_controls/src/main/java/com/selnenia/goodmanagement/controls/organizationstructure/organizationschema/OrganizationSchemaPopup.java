/*
 * Floating label popup for an organization schema item: a rounded panel in the item's color shows
 * the department name, above a small triangle of the same color that points at the mouse. The
 * constructor builds the nodes first and binds them to the item afterwards, since fillControls
 * writes to the labels and connector that createControls creates. show(MouseEvent) opens the popup
 * centered over the cursor, keeps it inside the left and top screen edges, and moves the triangle
 * so its tip stays under the cursor.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.organizationschema;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;
import javafx.stage.Popup;

public class OrganizationSchemaPopup extends Popup {

    /**
     * Связанный элемент организационной структуры
     * 
     */
    private OrganizationSchemaItem parent;

    /**
     * Панель содержимого всплывающего окна
     * 
     */
    private StackPane contentPane;

    /**
     * Панель, содержащая тач для соединения с всплывающим окном
     * 
     */
    private StackPane connectorPane;

    /**
     * Главный контейнер
     * 
     */
    private VBox main;

    /**
     * Наименование подразделения
     * 
     */
    private Label departmentName;

    /**
     * Set from the item's name in fillControls.
     */
    private Label terminalName;

    /**
     * Элемент, связывающий связанный элемент и всплывающее окно
     * 
     */
    private SVGPath connector;

    public OrganizationSchemaPopup(OrganizationSchemaItem parent) {
	this.parent = parent;
	createControls();
	fillControls();
    }

    /**
     * Создаёт элементы пользовательского интерфейса
     *
     */
    private void createControls() {

	contentPane = buildContentPane();
	connectorPane = buildConnectorPane();

	main = new VBox();
	main.getChildren().addAll(contentPane, connectorPane);

	getContent().add(main);
    }

    /**
     * Отображает информацию в элементах
     *
     */
    private void fillControls() {

	// Rebuilds the rounded background whenever the item's color changes; the label texts below are
	// copied once and do not follow later changes.
	contentPane.backgroundProperty()
		.bind(Bindings.createObjectBinding(() -> new Background(new BackgroundFill(parent.getItem().getColor(),
			new CornerRadii(5d), Insets.EMPTY)), parent.getItem().colorProperty()));
	connector.fillProperty().bind(parent.getItem().colorProperty());
	departmentName.setText(parent.getItem().getSubUnitName());
	terminalName.setText(parent.getItem().getName());
    }

    /**
     * Строит панель содержимого всплывающего окна
     *
     */
    private StackPane buildContentPane() {

	StackPane result = new StackPane();
	// Copies the schema's stylesheets so the popup-label style class resolves inside the popup,
	// whose content lives in its own window.
	result.getStylesheets().setAll(parent.getParentSchema().getStylesheets());
	result.setPadding(new Insets(2d));

	VBox pane = new VBox();
	pane.setPadding(new Insets(3d));
	pane.setBackground(new Background(new BackgroundFill(Color.TRANSPARENT, new CornerRadii(3d), Insets.EMPTY)));

	departmentName = new Label();
	departmentName.getStyleClass().add("popup-label");

	terminalName = new Label();
	terminalName.getStyleClass().add("popup-label");

	pane.getChildren().addAll(departmentName);

	result.getChildren().add(pane);

	return result;
    }

    /**
     * Строит панель, содержащая тач для соединения с всплывающим окном
     *
     */
    private StackPane buildConnectorPane() {

	StackPane result = new StackPane();
	result.setAlignment(Pos.CENTER_LEFT);

	connector = new SVGPath();

	/**
	 * svg-путь, связывающий элемент и всплывающее окно
	 * 
	 */
	String path = "M 0 0 L 10 0 L 5 10 z";
	// A triangle 10 units wide and 10 tall with its point downward, so the tip sits 5 units from
	// its left edge.
	connector.setContent(path);

	result.getChildren().add(connector);

	return result;
    }

    /**
     * Отображает всплывающее окно
     * 
     * @param e событие
     */
    public void show(MouseEvent e) {

	VBox.setMargin(connectorPane, Insets.EMPTY);
	// Shown first so that getWidth and getHeight below return the popup's laid-out size.
	super.show(parent.getScene().getWindow());
	// Centers the popup on the cursor horizontally and places it half its height plus 25 above the
	// cursor; for example, a cursor at (400, 300) and a 200×60 popup give x 300 and y 245.
	double screenX = e.getScreenX() - this.getWidth() / 2d;
	double screenY = e.getScreenY() - this.getHeight() / 2d - 25d;
	// If the centered position fits, the triangle's left margin is width/2 − 5, which puts its tip
	// at the popup's center. Otherwise the popup is clamped to x 0 and the margin is the cursor x
	// minus 5; a cursor at x 50 gives margin 45 and the tip at 50.
	if (screenX > 0d) {
	    StackPane.setMargin(connector, new Insets(0d, 0d, 0d, this.getWidth() / 2d - 5d));
	} else {
	    StackPane.setMargin(connector, new Insets(0d, 0d, 0d, e.getScreenX() - 5d));
	}
	// Clamping applies only at the left and top edges; nothing limits the right or bottom edges.
	this.setX(screenX < 0d ? 0d : screenX);
	this.setY(screenY < 0d ? 0d : screenY);
    }

    /**
     * Скрывает всплывающее окно
     * 
     * @param e событие
     */
    public void hide(MouseEvent e) {
	super.hide();
    }
}
