/*
 * Shows one colour option in an MFXCombo drop-down as a filled circle followed by a text label,
 * and tracks whether that option is the combo's selected one. The virtualized container feeds the
 * cell through updateItem and updateIndex, which set the data and index properties. The circle,
 * the label and the selected flag are bindings over those properties and the combo's selection
 * model. A mouse press selects the cell's index in the combo, which in turn flips selected and the
 * "selected" pseudo-class used by CSS. The constructor must run buildControls before initialize,
 * because render adds the circle and label that buildControls creates.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import io.github.palexdev.materialfx.controls.base.MFXCombo;
import io.github.palexdev.virtualizedfx.cell.Cell;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.StringConverter;

public class ColorCell extends HBox implements Cell<Color> {
    private Circle color;
    private Label label;

    /* *************************************************************************
     *                                                                         *
     * Properties                                                              *
     *                                                                         *
     **************************************************************************/

    private final String STYLE_CLASS = "mfx-combo-box-cell";

    /**
     * These are the backing wrappers for the public read-only views. This class writes them
     * through setData, setIndex and the selected binding.
     */
    protected final ReadOnlyObjectWrapper<Color> data = new ReadOnlyObjectWrapper<>();
    protected final ReadOnlyIntegerWrapper index = new ReadOnlyIntegerWrapper();
    protected final ReadOnlyBooleanWrapper selected = new ReadOnlyBooleanWrapper();

    /* *************************************************************************
     *                                                                         *
     * Usage variables                                                         *
     *                                                                         *
     **************************************************************************/

    protected final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

    /**
     * The combo whose converter formats the label and whose selection model decides the selected
     * state.
     */
    protected final MFXCombo<Color> comboBox;
    protected final WeakListenerManager listenerManager = new WeakListenerManager();

    /* *************************************************************************
     *                                                                         *
     * Constructors                                                            *
     *                                                                         *
     **************************************************************************/
    public ColorCell(MFXCombo<Color> combo) {
        this.comboBox = combo;

        // Rows are 32 pixels high, with the max height fixed to the preferred height.
        setPrefHeight(32);
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        setSpacing(5);

        buildControls(combo);
        initialize();
    }

    protected void buildControls(MFXCombo<Color> combo)
    {
        // A centre of (8, 8) and a radius of 8 give a 16-pixel dot.
        color = new Circle(8, 8, 8);
        color.fillProperty().bind(Bindings.createObjectBinding(() -> {
                Color data = getData();
                // A cell without data paints a transparent circle instead of using a null fill.
                if(data == null)
                    return Color.TRANSPARENT;
                return data;
            }, dataProperty()));

        HBox.setMargin(color, new Insets(0, 0, 0, 5));

        label = new Label();
        label.getStyleClass().add("data-label");

        // The text is recomputed when either the data or the combo's converter changes, so
        // swapping the converter relabels the visible cells.
        label.textProperty().bind(Bindings.createStringBinding(() -> {
                StringConverter<Color> converter = combo.getConverter();
                // With a converter, the text comes from converter.toString; without one, it is the
                // colour's own toString.
                return converter != null ? converter.toString(getData()) : getData().toString();
            }, dataProperty(), combo.converterProperty()));
    }

    /* *************************************************************************
     *                                                                         *
     * Methods                                                                 *
     *                                                                         *
     **************************************************************************/
    /**
     * Used to initialize the cell.
     */
    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);

        setBehavior();
        render();
    }

    /**
     * Specifies the behaviour for the cell.
     */
    protected void setBehavior() {
        // The listener calls selected.get(), which revalidates the property. Without that read, an
        // invalidation listener would fire only for the first change and stay silent until the
        // value is requested again.
        listenerManager.addInvalidationListener(selected, invalidated ->
            pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, selected.get()));

        // Selected is true exactly when the combo's selected index equals this cell's index. For
        // example, with selected index 3, the cell at index 3 is selected and the others are not.
        // The binding re-evaluates when either index changes, so a recycled cell that gets a new
        // index updates itself.
        selected.bind(Bindings.createBooleanBinding(
            () -> comboBox.getSelectionModel().getSelectedIndex() == index.get(),
            comboBox.getSelectionModel().selectedIndexProperty(),
            index
        ));

        // This is a filter rather than a handler, so the press is seen in the capture phase before
        // the circle or label can consume it.
        addEventFilter(MouseEvent.MOUSE_PRESSED, event -> updateSelection(event));
    }

    /**
     * Defines the node(s) layout.
     */
    protected void render() {
        // setAll replaces any previous children, so calling render again does not duplicate the
        // circle and label.
        getChildren().setAll(color, label);
    }

    /* *************************************************************************
     *                                                                         *
     * Event Handling                                                          *
     *                                                                         *
     **************************************************************************/

    /**
     * Selects this cell's index in the {@code ComboBox} on a primary button press.
     */
    protected void updateSelection(MouseEvent event) {
        // Secondary and middle presses leave the combo's selection unchanged.
        if (event.getButton() != MouseButton.PRIMARY) return;

        int index = getIndex();
        comboBox.getSelectionModel().selectIndex(index);
    }

    /* *************************************************************************
     *                                                                         *
     * Cell Implementation                                                     *
     *                                                                         *
     **************************************************************************/

    @Override
    public Node getNode() {
        // The cell itself is the node placed in the virtualized container.
        return this;
    }

    public void updateIndex(int index) {
        // updateIndex and updateItem are how the container assigns a position and a colour to a
        // recycled cell. Both go through the protected setters, so the bindings react.
        setIndex(index);
    }

    @Override
    public void updateItem(Color item) {
        setData(item);
    }

    public String getUserAgentStylesheet() {
        return "";
    }

    public Color getData() {
        return data.get();
    }

    public ReadOnlyObjectProperty<Color> dataProperty() {
        return data.getReadOnlyProperty();
    }

    protected void setData(Color data) {
        this.data.set(data);
    }

    /**
     * @return the index of the cell
     */
    public int getIndex() {
        return index.get();
    }

    /**
     * Specifies the index of the cell relative to all other {@link ColorCell}s.
     */
    public ReadOnlyIntegerProperty indexProperty() {
        return index.getReadOnlyProperty();
    }

    protected void setIndex(int index) {
        this.index.set(index);
    }

    /**
     * @return whether the cell is selected or not
     */
    public boolean isSelected() {
        return selected.get();
    }

    /**
     * Specifies whether the cell is selected or not.
     */
    public ReadOnlyBooleanProperty selectedProperty() {
        return selected.getReadOnlyProperty();
    }

    protected void setSelected(boolean selected) {
        this.selected.set(selected);
    }
}
