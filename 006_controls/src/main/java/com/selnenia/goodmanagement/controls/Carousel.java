/*
 * Shows the selected item of an observable list in a center button, with the previous and next
 * items on side buttons, and wraps around at both ends. Clicking a side button slides four buttons
 * (left, center, right and an off-screen temp) by one cell width using translate, fade and scale
 * transitions. When the slide ends, the code rotates the button references, reassigns their
 * handlers and moves the selection. Clicking the center button opens a popup with a vertical
 * virtual flow of all items. The nested selection model keeps the selected index in step with list
 * replacements and content changes, and its changes reach the value property and the button texts
 * through listeners.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.CarouselCell;

import io.github.palexdev.materialfx.beans.Alignment;
import io.github.palexdev.materialfx.beans.properties.functional.FunctionProperty;
import io.github.palexdev.materialfx.beans.properties.styleable.StyleableBooleanProperty;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;
import io.github.palexdev.materialfx.utils.AnimationUtils;
import io.github.palexdev.materialfx.utils.StyleablePropertiesUtils;
import io.github.palexdev.virtualizedfx.cell.Cell;
import io.github.palexdev.virtualizedfx.flow.simple.SimpleVirtualFlow;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.function.Function;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleablePropertyFactory;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.HorizontalDirection;
import javafx.geometry.Orientation;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.WindowEvent;
import javafx.util.Duration;
import javafx.util.StringConverter;

public class Carousel<T> extends StackPane {

    //================================================================================
    // Constants
    //================================================================================
    private final String STYLE_CLASS = "carousel";
    private final String STYLESHEET = ResourceManager.load("css/Carousel.css");
    /**
     * Every translate, fade and scale transition uses this duration, so the parts of one slide
     * start and finish together.
     */
    private final Duration ANIMATION_DURATION = Duration.millis(400);

    //================================================================================
    // Internal Properties
    //================================================================================
    private final ReadOnlyBooleanWrapper showing = new ReadOnlyBooleanWrapper(false);
    private final ObjectProperty<Alignment> popupAlignment = new SimpleObjectProperty<>(Alignment.of(HPos.CENTER, VPos.BOTTOM));
    /**
     * This is the translateX that puts a cell-wide button in the middle of the control. For a
     * width of 900 and a cellWidth of 300 it is 300, so the left button sits at 0 and the right
     * button at 600.
     */
    private final DoubleProperty centerCoordinate = new SimpleDoubleProperty();
    /**
     * The width is also the distance each slide moves. The height's initial 30 is replaced by the
     * control's height as soon as initializeBindings binds it.
     */
    private final DoubleProperty cellWidth = new SimpleDoubleProperty(300);
    private final DoubleProperty cellHeight = new SimpleDoubleProperty(30);

    /**
     * Follows the selected item through selectedItemListener, except while the value is bound.
     */
    private final ObjectProperty<T> value = new SimpleObjectProperty<>();
    private final ObjectProperty<StringConverter<T>> converter = new SimpleObjectProperty<>();
    /**
     * Starts with an empty list, but every constructor replaces it through setItems.
     */
    private final ObjectProperty<ObservableList<T>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * On each replacement, invalidated moves the weak selected-item listener from the previous
     * model to the new one, so only the installed model writes the value.
     */
    private final ObjectProperty<SingleSelectionModel<T>> selectionModel = new SimpleObjectProperty<> (this, "selectionModel") {
        private SingleSelectionModel<T> oldSM = null;

        @Override
        protected void invalidated() {
            if (oldSM != null) {
                oldSM.selectedItemProperty().removeListener(weakSelectedItemsListener);

            }
            final SingleSelectionModel<T> sm = get();
            // The model is remembered before the null check so a later replacement can detach from
            // it; a null model leaves nothing attached.
            oldSM = sm;
            if (sm != null) {
                sm.selectedItemProperty().addListener(weakSelectedItemsListener);
            }
        }
    };
    /**
     * The default factory builds one CarouselCell per item for the popup's virtual flow and passes
     * it this carousel.
     */
    private final FunctionProperty<T, Cell<T>> cellFactory = new FunctionProperty<>(t -> new CarouselCell<>(this, t));

    //================================================================================
    // Internal Nodes
    //================================================================================
    //Container holding the buttons
    private Pane container;

    //Buttons holding the items
    private MFXButton left, center, right, temp;

    //Popup
    // when the center button is pressed a popup is shown with a virtual flow
    // to navigate through all items
    private MFXPopup popup;
    /**
     * Created lazily by createPopupContent and reused on any later call.
     */
    protected SimpleVirtualFlow<T, Cell<T>> virtualFlow;

    //================================================================================
    // Other Properties
    //================================================================================
    private boolean wasSetAllCalled = false;
    /**
     * Holds -1 until the selection model's constructor records the list size. Each content change
     * compares this count with the removed size to set wasSetAllCalled, which marks a change that
     * removed every previous item, as setAll does.
     */
    private int previousItemCount = -1;
    /**
     * Holds the listeners that initializeBindings and popupBehavior register on this control's
     * properties.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    /**
     * Defaults to false and is read each time the popup opens.
     */
    private final StyleableBooleanProperty scrollOnOpen = new StyleableBooleanProperty(
            StyleableProperties.SCROLL_ON_OPEN,
            this,
            "scrollOnOpen",
            false
    );

    //Used for moving from one button to another
    private enum TransitionType {
        /**
         * FADE_IN and FADE_OUT are for a button entering or leaving view: opacity moves between 0
         * and 0.5 and the horizontal scale moves between 0 and 1. NONE is for a button that stays
         * visible.
         */
        FADE_IN, FADE_OUT, NONE
    }

    /**
     * The slot a button occupies. TEMP holds the item two steps away, which slides in from off
     * screen.
     */
    private enum ButtonType {
        LEFT, CENTER, RIGHT, TEMP
    }

    //================================================================================
    // Listeners
    //================================================================================
    /* Used to update the value when a new item is selected */
    private final ChangeListener<T> selectedItemListener = (ov, t, t1) -> {
        //If the value is the same as the old one but the selected item added is not null
        // this means that we are trying to reselect the same value so we need to consume the change
        if (!wasSetAllCalled || t1 != null) {
            // After a list change that removed every previous item, the selection model sets the
            // item to null before reselecting. That null is skipped, so the value is not cleared,
            // while a non-null item still passes through.
            updateValue(t1);
        }
        // The flag is cleared on every change, so it only covers the first selection change after
        // such a list change.
        wasSetAllCalled = false;
    };
    /**
     * The model gets only this weak wrapper; the field above keeps the lambda reachable for as
     * long as the carousel lives.
     */
    private final WeakChangeListener<T> weakSelectedItemsListener = new WeakChangeListener<>(selectedItemListener);

    public Carousel() {
        this(FXCollections.observableArrayList());
    }

    public Carousel(ObservableList<T> items) {
        setItems(items);
        // The model is installed after the items so its constructor observes the current list. On
        // an empty list, selectFirst selects nothing and all button texts become empty.
        setSelectionModel(new CarouselSelectionModel<>(this));
        getSelectionModel().selectFirst();
        // This must run after a model is installed, because initializeBindings and popupBehavior
        // attach listeners to the selectedItemProperty of the model present at this point.
        initialize();
        setMinHeight(40);
    }

    //================================================================================
    // Methods
    //================================================================================
    private void initialize() {
        getStylesheets().add(STYLESHEET);
        getStyleClass().add(STYLE_CLASS);

        initializeBindings();
        initializePopup();

        // The buttons must exist before the container is added and before updateButtonsText writes
        // their text.
        initializeButtons();
        getChildren().addAll(container);
        // Fills the texts once now, because the listeners only react to later changes.
        updateButtonsText();
    }

    private void initializeBindings() {
        cellHeight.bind(heightProperty());
        // Recomputed whenever the control width or cellWidth changes. For example, a width of 500
        // and a cellWidth of 300 give 100.
        centerCoordinate.bind(Bindings.createDoubleBinding(
                ()  -> (getWidth() / 2) - (cellWidth.get() / 2),
                widthProperty(), cellWidthProperty()
        ));
        // Each recomputation repositions the three visible buttons; temp is positioned only by the
        // animations.
        listenerManager.addChangeListener(centerCoordinate, (obs, ov, nv) -> updateButtonLocations(nv.doubleValue()));
        // A new selected item or a replaced list refreshes the texts; content changes are
        // refreshed by the model's itemsContentObserver instead.
        listenerManager.addChangeListener(getSelectionModel().selectedItemProperty(), (obs, ov, nv) -> updateButtonsText());
        listenerManager.addChangeListener(itemsProperty(), (obs, ov, nv) -> updateButtonsText());
    }

    private void initializePopup() {
        popup = new MFXPopup();
        popup.getStyleClass().add("combo-popup");
        popup.setPopupStyleableParent(this);
        popup.setAutoHide(true);
        // Auto-hide closes the popup on an outside click, and consuming that click keeps it from
        // also reaching the nodes underneath.
        popup.setConsumeAutoHidingEvents(true);
        popup.setContent(createPopupContent());
        
        popupBehavior();
    }

    /* Used to generate a virtual flow for the popup */
    protected Node createPopupContent() {
        if (virtualFlow == null) {
            // Built over the carousel's items property, with its cell factory bound to this
            // control's cellFactory property so setCellFactory also reaches the popup.
            virtualFlow = new SimpleVirtualFlow<>(itemsProperty(), getCellFactory(), Orientation.VERTICAL);
            virtualFlow.cellFactoryProperty().bind(cellFactoryProperty());
            // The width is fixed at 300 and does not follow cellWidth.
            virtualFlow.prefWidthProperty().set(300);
            virtualFlow.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));
            ListProperty<T> flowItems = new SimpleListProperty<>();
            // A ListProperty invalidates both when the list instance is replaced and when its
            // contents change, which gives the height binding below a single dependency covering
            // both cases.
            flowItems.bind(virtualFlow.itemsProperty());
            virtualFlow.prefHeightProperty().bind(
                    Bindings.createDoubleBinding(
                            () -> {
                                ObservableList<T> items = virtualFlow.getItems();
                                // The popup is at most 20 rows of 32 px. For example, 5 items give
                                // 160 and 50 items give 640. It is recomputed when the list is
                                // replaced or its contents change.
                                return items != null ? Math.min(items.size(), 20) * 32.0 : 0.0;
                            },
                            flowItems
                    )
            );
        }
        return virtualFlow;
    }

    private void popupBehavior() {
        //Change listener to hide the popup whenever a new item is selected
        listenerManager.addChangeListener(getSelectionModel().selectedItemProperty(), (obs, ov, nv) -> {
            // Selection also changes through the side buttons while the popup is closed, hence the
            // isShowing guard.
            if (popup.isShowing()) popup.hide();
        });

        popup.addEventFilter(WindowEvent.WINDOW_SHOWING, event -> {
            // The scroll is delayed by 20 ms, so it runs after the WINDOW_SHOWING event has been
            // handled rather than inside it.
            AnimationUtils.PauseBuilder.build()
                    .setDuration(20)
                    .setOnFinished(end -> {
                        if (isScrollOnOpen()) {
                            int selectedIndex = getSelectionModel().getSelectedIndex();
                            // An index of -1 means nothing is selected, so the flow is left where
                            // it is.
                            if (selectedIndex >= 0) {
                                virtualFlow.scrollTo(selectedIndex);
                            }
                        }
                    })
                    .getAnimation()
                    .play();
        });
    }

    private void initializeButtons() {
        left = createButton(ButtonType.LEFT);
        center = createButton(ButtonType.CENTER);
        right = createButton(ButtonType.RIGHT);
        temp = createButton(ButtonType.TEMP);

        // A Pane does not position its children, so each button's translateX alone decides where
        // it appears.
        container = new Pane(left, center, right, temp);
    }

    /******************************************************************************
     *
     *  START MOVE PREVIOUS BUTTONS ANIMATIONS METHODS
     *
     *****************************************************************************/
    private void movePrevious() {
        // Temp takes the item two places before the selection because it slides into the left
        // slot. For items A, B, C, D, E with C selected, temp shows A.
        temp.setText(getTempButtonText(HorizontalDirection.LEFT));

        // Moving to the previous item shifts everything one step right: left goes to center,
        // center to right, right fades out into the temp position, and temp fades in at left.
        ParallelTransition leftAnim = createAnimation(left, ButtonType.CENTER, HorizontalDirection.RIGHT, TransitionType.NONE);
        ParallelTransition centerAnim = createAnimation(center, ButtonType.RIGHT, HorizontalDirection.RIGHT, TransitionType.NONE);
        ParallelTransition rightAnim = createAnimation(right, ButtonType.TEMP, HorizontalDirection.RIGHT, TransitionType.FADE_OUT);
        ParallelTransition tempAnim = createAnimation(temp, ButtonType.LEFT, HorizontalDirection.RIGHT, TransitionType.FADE_IN);

        ParallelTransition pt = new ParallelTransition(leftAnim, centerAnim, rightAnim, tempAnim);
        pt.setOnFinished(event -> {
            // The references are rotated so each name matches the slot its button now occupies;
            // the old right button becomes the new hidden temp.
            MFXButton hold = right;
            right = center;
            center = left;
            left = temp;
            temp = hold;

            // Handlers are reassigned by slot. This restores the side-button actions cleared
            // before play and clears the action on the new temp.
            convertButton(left, ButtonType.LEFT);
            convertButton(center, ButtonType.CENTER);
            convertButton(right, ButtonType.RIGHT);
            convertButton(temp, ButtonType.TEMP);

            // Selecting the previous item from index 0 wraps to the last item. The selection
            // change then refreshes the button texts through the listeners registered in
            // initializeBindings.
            if (getSelectionModel().getSelectedIndex() == 0) getSelectionModel().selectLast();
            else getSelectionModel().selectPrevious();
        });
        // The side buttons ignore clicks until the animation ends and their handlers are restored.
        left.setOnAction(null);
        right.setOnAction(null);
        pt.play();
    }
    /******************************************************************************
     *
     *  END MOVE PREVIOUS BUTTONS ANIMATIONS METHODS
     *
     *****************************************************************************/

    /******************************************************************************
     *
     *  START MOVE NEXT BUTTONS ANIMATIONS METHODS
     *
     *****************************************************************************/
    private void moveNext() {
        // Temp takes the item two places after the selection. For items A, B, C, D, E with D
        // selected, getNext is applied twice: D to E, then E wraps to A.
        temp.setText(getTempButtonText(HorizontalDirection.RIGHT));

        // The mirror of movePrevious: center goes to left, right to center, left fades out to the
        // temp position, and temp fades in at right.
        ParallelTransition leftAnim = createAnimation(left, ButtonType.TEMP, HorizontalDirection.LEFT, TransitionType.FADE_OUT);
        ParallelTransition centerAnim = createAnimation(center, ButtonType.LEFT, HorizontalDirection.LEFT, TransitionType.NONE);
        ParallelTransition rightAnim = createAnimation(right, ButtonType.CENTER, HorizontalDirection.LEFT, TransitionType.NONE);
        ParallelTransition tempAnim = createAnimation(temp, ButtonType.RIGHT, HorizontalDirection.LEFT, TransitionType.FADE_IN);

        ParallelTransition pt = new ParallelTransition(leftAnim, centerAnim, rightAnim, tempAnim);
        pt.setOnFinished(event -> {
            MFXButton hold = left;
            left = center;
            center = right;
            right = temp;
            temp = hold;

            convertButton(left, ButtonType.LEFT);
            convertButton(center, ButtonType.CENTER);
            convertButton(right, ButtonType.RIGHT);
            convertButton(temp, ButtonType.TEMP);

            // Selecting the next item from the last index wraps to the first.
            if (getSelectionModel().getSelectedIndex() == getItems().size() - 1) getSelectionModel().selectFirst();
            else getSelectionModel().selectNext();
        });
        // The side buttons ignore clicks until the animation ends and their handlers are restored.
        left.setOnAction(null);
        right.setOnAction(null);
        pt.play();
    }
    /******************************************************************************
     *
     *  END MOVE NEXT BUTTONS ANIMATIONS METHODS
     *
     *****************************************************************************/

    /******************************************************************************
     *
     *  START UTILITY BUTTONS ANIMATIONS METHODS
     *
     *****************************************************************************/
    private ParallelTransition createAnimation(
            MFXButton button,
            ButtonType targetType,
            HorizontalDirection direction,
            TransitionType fadeType) {
        ParallelTransition pt = new ParallelTransition();
        // Positions are read once, when the animation is built, so a resize during a slide does
        // not retarget it.
        double center = centerCoordinate.get();
        double step = cellWidth.get();

        TranslateTransition translate = new TranslateTransition(ANIMATION_DURATION, button);
        // For example, with center 300 and step 300, moving next sends temp to RIGHT from 900 to
        // 600, and moving previous sends temp to LEFT from -300 to 0.
        switch (targetType) {
            case LEFT -> {
                // If direction is LEFT the center button moves here
                // from the center position
                // If direction is RIGHT the temp button moves here
                // from two steps before
                translate.setFromX(direction == HorizontalDirection.LEFT ? center : center - (2 * step));
                translate.setToX(center - step);
            }
            case CENTER -> {
                // If direction is LEFT the right button moves here
                // from one step after
                // If direction is RIGHT the left button moves here
                // from one step before
                translate.setFromX(direction == HorizontalDirection.LEFT ? center + step : center - step);
                translate.setToX(center);
            }
            case RIGHT -> {
                // If direction is RIGHT the center button moves here
                // from the center position
                // If direction is LEFT the temp button moves here
                // from two steps after
                translate.setFromX(direction == HorizontalDirection.LEFT ? center + (2 * step) : center);
                translate.setToX(center + step);
            }
            case TEMP -> {
                // If direction is LEFT the left button moves
                // from one step before to two steps before
                // If direction is RIGHT the right button moves
                // from one step after to two steps after
                translate.setFromX(direction == HorizontalDirection.LEFT ? center - step : center + step);
                translate.setToX(direction == HorizontalDirection.LEFT ? center - (2 * step) : center + (2 * step));
            }
        }

        FadeTransition fade = new FadeTransition(ANIMATION_DURATION, button);
        // Entering and leaving buttons fade between 0 and 0.5, the resting opacity of a side
        // button.
        if (fadeType == TransitionType.FADE_IN || fadeType == TransitionType.FADE_OUT) {
            switch (fadeType) {
                case FADE_IN -> {
                    fade.setFromValue(0);
                    fade.setToValue(0.5);
                }
                case FADE_OUT -> {
                    fade.setFromValue(0.5);
                    fade.setToValue(0);
                }
            }
        }
        else {
            // A button staying visible brightens from 0.5 to 1 when it arrives at center, and dims
            // from 1 to 0.5 otherwise. For example, under moveNext the old center goes to LEFT and
            // dims from 1 to 0.5.
            fade.setFromValue(targetType == ButtonType.CENTER ? 0.5 : 1);
            fade.setToValue(targetType == ButtonType.CENTER ? 1 : 0.5);
        }

        pt.getChildren().addAll(translate, fade);
        //Add scale transition if type is FADE_IN or FADE_OUT
        if (fadeType == TransitionType.FADE_IN || fadeType == TransitionType.FADE_OUT) {
            // Only the X scale changes. A button that fades out ends at scaleX 0 and opacity 0,
            // the same state createButton gives temp, so it is ready for the next slide.
            ScaleTransition scale = new ScaleTransition(ANIMATION_DURATION, button);
            scale.setFromX(fadeType == TransitionType.FADE_IN ? 0.0 : 1.0);
            scale.setToX(fadeType == TransitionType.FADE_IN ? 1.0 : 0.0);
            pt.getChildren().add(scale);
        }
        return pt;
    }
    /******************************************************************************
     *
     *  END UTILITY BUTTONS ANIMATIONS METHODS
     *
     *****************************************************************************/

    private MFXButton createButton(ButtonType type) {
        MFXButton result = new MFXButton();
        result.getStyleClass().add("action-button");

        // Every button follows cellWidth and the control height, which cellHeight is bound to.
        result.prefWidthProperty().bind(cellWidth);
        result.prefHeightProperty().bind(cellHeight);

        switch (type) {
            case LEFT, RIGHT -> result.setOpacity(0.5);
            case CENTER -> result.setOpacity(1);
            case TEMP -> result.setOpacity(0);
            default -> {}
        }
        // Temp starts collapsed as well as transparent, matching the state a FADE_OUT leaves
        // behind.
        if (type == ButtonType.TEMP) result.setScaleX(0);

        // Sets the click handler that belongs to the button's starting slot.
        convertButton(result, type);
        return result;
    }

    private void convertButton(MFXButton button, ButtonType type) {
        switch (type) {
            case LEFT -> button.setOnAction(event -> movePrevious());
            case RIGHT -> button.setOnAction(event -> moveNext());
            case CENTER -> button.setOnAction(event -> showPopup());
            case TEMP -> button.setOnAction(null);
        }
    }

    /**
     * The argument is the new centerCoordinate; the side buttons are placed one cellWidth away on
     * each side.
     */
    private void updateButtonLocations(double nv) {
        double step = cellWidth.get();

        left.setTranslateX(nv - step);
        center.setTranslateX(nv);
        right.setTranslateX(nv + step);
    }

    private void showPopup() {
        Bounds c = center.localToScreen(center.getBoundsInLocal());
        // The popup opens at the screen position of the center button's lower-left corner, 5 px
        // below it.
        popup.show(getScene().getWindow(), c.getMinX(), c.getMaxY() + 5);
    }

    /**
     * Wraps at the end, and an item not in the list also yields the first element. For [A, B, C],
     * getNext(C) is A and getNext(X) is A. Callers check that the list is not empty, because
     * list.get(0) would throw on an empty list.
     */
    public T getNext(ObservableList<T> list, T item) {
        int index = list.indexOf(item);
        if (index < 0 || index + 1 == list.size()) return list.get(0);
        return list.get(index + 1);
    }

    /**
     * Wraps at the start, and an item not in the list yields the last element. For [A, B, C],
     * getPrevious(A) is C and getPrevious(X) is C.
     */
    public T getPrevious(ObservableList<T> list, T item) {
        int index = list.indexOf(item);
        if (index <= 0) return list.get(list.size() - 1);
        return list.get(index - 1);
    }

    /**
     * Only the three visible buttons are updated here; temp's text is set only when a slide
     * starts.
     */
    private void updateButtonsText() {
        left.setText(getLeftButtonText());
        center.setText(getCenterButtonText());
        right.setText(getRightButtonText());
    }

    private String getLeftButtonText() {
        ObservableList<T> items = getItems();
        T item = getSelectionModel().getSelectedItem();
        // Returns an empty label when there is no list, the list is empty, or nothing is selected.
        if (items == null || items.size() == 0 || item == null) return "";
        T previous = getPrevious(items, item);
        // Uses the converter when one is set, and toString otherwise.
        return converter.get() != null ? converter.get().toString(previous) : previous.toString();
    }

    private String getCenterButtonText() {
        ObservableList<T> items = getItems();
        T item = getSelectionModel().getSelectedItem();
        if (items == null || items.size() == 0 || item == null) return "";
        return converter.get() != null ? converter.get().toString(item) : item.toString();
    }

    private String getRightButtonText() {
        ObservableList<T> items = getItems();
        T item = getSelectionModel().getSelectedItem();
        if (items == null || items.size() == 0 || item == null) return "";
        T next = getNext(items, item);
        return converter.get() != null ? converter.get().toString(next) : next.toString();
    }

    private String getTempButtonText(HorizontalDirection direction) {
        ObservableList<T> items = getItems();
        T item = getSelectionModel().getSelectedItem();
        if (items == null || items.size() == 0 || item == null) return "";
        T finalItem = null;
        switch (direction) {
            // For a single-item list, both directions return the selected item itself.
            case RIGHT -> finalItem = getNext(items, getNext(items, item));
            case LEFT -> finalItem = getPrevious(items, getPrevious(items, item));
        }
        return converter.get() != null ? converter.get().toString(finalItem) : finalItem.toString();
    }

    private void updateValue(T newValue) {
        // A bound value stays under its binding; selection changes only write an unbound value.
        if (!valueProperty().isBound()) setValue(newValue);
    }

    public boolean isShowing() {
        return showing.get();
    }

    public ReadOnlyBooleanProperty showingProperty() {
        return showing.getReadOnlyProperty();
    }

    private void setShowing(boolean showing) {
        this.showing.set(showing);
    }

    public Alignment getPopupAlignment() {
        return popupAlignment.get();
    }

    public ObjectProperty<Alignment> popupAlignmentProperty() {
        return popupAlignment;
    }

    public void setPopupAlignment(Alignment popupAlignment) {
        this.popupAlignment.set(popupAlignment);
    }

    public T getValue() {
        return value.get();
    }

    public ObjectProperty<T> valueProperty() {
        return value;
    }

    public void setValue(T value) {
        this.value.set(value);
    }

    public ObservableList<T> getItems() {
        return items.getValue();
    }

    public ObjectProperty<ObservableList<T>> itemsProperty() {
        return items;
    }

    public void setItems(ObservableList<T> items) {
        this.items.set(items);
    }

    public StringConverter<T> getConverter() {
        return converter.get();
    }

    public ObjectProperty<StringConverter<T>> converterProperty() {
        return converter;
    }

    public void setConverter(StringConverter<T> converter) {
        this.converter.set(converter);
    }

    public Function<T, Cell<T>> getCellFactory() {
        return cellFactory.get();
    }

    public ObjectProperty<Function<T, Cell<T>>> cellFactoryProperty() {
        return cellFactory;
    }

    public void setCellFactory(Function<T, Cell<T>> cellFactory) {
        this.cellFactory.set(cellFactory);
    }

    public boolean isScrollOnOpen() {
        return scrollOnOpen.get();
    }

    /**
     * Indicates whether the popup should scroll to the selected item when
     * shown
     */
    public StyleableBooleanProperty scrollOnOpenProperty() {
        return scrollOnOpen;
    }

    public void setScrollOnOpen(boolean scrollOnOpen) {
        this.scrollOnOpen.set(scrollOnOpen);
    }

    /**
     * Returns the shared list built once in the StyleableProperties static initializer.
     */
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.cssMetaDataList;
    }

    public DoubleProperty cellWidthProperty() {
        return cellWidth;
    }

    //================================================================================
    // Selection Model Methods
    //================================================================================
    /**
     * Sets the {@link SingleSelectionModel} to be used in the Carousel.
     * This can be set to null, but a Carousel requires a selection model in
     * order to function properly, therefore it is recommended to not set this
     * to null.
     *
     * @param value the selection model
     */
    public final void setSelectionModel(SingleSelectionModel<T> value) {
        selectionModel.set(value);
    }

    /**
     * Returns the currently installed selection model.
     * @return the currently installed selection model
     */
    public final SingleSelectionModel<T> getSelectionModel() {
        return selectionModel.get();
    }

    /**
     * The SelectionModel provides the API through which it is possible
     * to select a single item within a Carousel, as
     * well as inspect which item has been selected by the user.
     *
     * @return the property
     */
    public final ObjectProperty<SingleSelectionModel<T>> selectionModelProperty() {
        return selectionModel;
    }

    //================================================================================
    // Internal classes
    //================================================================================

    private static class StyleableProperties {
        private static final StyleablePropertyFactory<MFXComboBox<?>> FACTORY = new StyleablePropertyFactory<>(MFXTextField.getClassCssMetaData());
        /**
         * Built in the static block below from MFXTextField's metadata plus SCROLL_ON_OPEN.
         */
        private static final List<CssMetaData<? extends Styleable, ?>> cssMetaDataList;

        private static final CssMetaData<MFXComboBox<?>, Boolean> SCROLL_ON_OPEN = FACTORY.createBooleanCssMetaData(
                "-mfx-scroll-on-open",
                MFXComboBox::scrollOnOpenProperty,
                false
        );

        static {
            cssMetaDataList = StyleablePropertiesUtils.cssMetaDataList(MFXTextField.getClassCssMetaData(),
                    SCROLL_ON_OPEN);
        }
    }

    /**
     * Used to ensure the carousel acts as intended with a native
     * selection model.
     */
    static class CarouselSelectionModel<T> extends SingleSelectionModel<T> {
        //================================================================================
        // Properties
        //================================================================================
        private final Carousel<T> carousel;
        /**
         * While true, the selected-index listener does not copy the matching item into the
         * selected item.
         */
        private boolean atomic = false; //Used to do changes without consuming events
        private final WeakListenerManager listenerManager = new WeakListenerManager();

        /*
         * Used to do changes without consuming events
         */
        private void doAtomic(Runnable r) {
            atomic = true;
            r.run();
            atomic = false;
        }

        public CarouselSelectionModel(Carousel<T> carousel) {
            if (carousel == null) {
                throw new NullPointerException("Carousel can not be null");
            }
            this.carousel = carousel;
            // Seeds the carousel's count with the current list size, or 0 when there is no list,
            // for the first setAll check.
            this.carousel.previousItemCount = this.getItemCount();
            // Each index change sets the selected item to the element at that index, or to null
            // when the index is out of range. This keeps select and setSelectedIndex in step with
            // the item.
            this.listenerManager.addInvalidationListener(selectedIndexProperty(), observable -> {
                if (atomic) return;
                setSelectedItem(getModelItem(getSelectedIndex()));
            });
            this.itemsObserver = new InvalidationListener() {
                // The previous list is held weakly, only so its content listener can be removed
                // when the list is replaced.
                private WeakReference<ObservableList<T>> weakItemsRef = new WeakReference<>(carousel.getItems());
                @Override public void invalidated(Observable observable) {
                    ObservableList<T> oldItems = weakItemsRef.get();
                    weakItemsRef = new WeakReference<>(carousel.getItems());
                    // Moves the content listener to the new list and reselects the current value
                    // in it.
                    updateItemsObserver(oldItems, carousel.getItems());
                    // Resets the count to the new list's size, so the next content change is
                    // compared against this list.
                    carousel.previousItemCount = getItemCount();
                }
            };
            // Registered weakly; the itemsObserver field holds the strong reference.
            this.carousel.itemsProperty().addListener(new WeakInvalidationListener(itemsObserver));
            if (carousel.getItems() != null) {
                // Field initializers run before the constructor body, so weakItemsContentObserver
                // is already set at this point. The current list gets the content listener
                // directly because itemsObserver only reacts to later replacements.
                this.carousel.getItems().addListener(weakItemsContentObserver);
            }
        }

        /* Context: We have requested that the default selection model is used
         * for this carousel (as per usual), and as part of that we need to make
         * sure it respects the model and items lists - these may change, and
         * when they do, we need to ensure that indices are shifted to keep the
         * correct number of items selected (while respecting single selection
         * mode).
         */
        private final ListChangeListener<T> itemsContentObserver = new ListChangeListener<>() {
            @Override public void onChanged(Change<? extends T> c) {
                // A null or emptied list clears the selection. When the index was lost but the
                // item was kept, the item is looked up again in the new contents.
                if (carousel.getItems() == null ||
                        carousel.getItems().isEmpty()) {
                    setSelectedIndex(-1);
                } else if (getSelectedIndex() == -1 && getSelectedItem() != null) {
                    int newIndex = carousel.getItems().indexOf(getSelectedItem());
                    if (newIndex != -1) {
                        setSelectedIndex(newIndex);
                    }
                }

                int shift = 0;

                while (c.next()) {
                    // This is true when one change removed as many items as the list held before.
                    // For example, setAll of 4 new items on a 3-item list removes 3, which matches
                    // the count. It is overwritten for each sub-change, so the last sub-change
                    // decides.
                    carousel.wasSetAllCalled = carousel.previousItemCount == c.getRemovedSize();
                    // A replacement keeps the positions after it unchanged, so the selection is
                    // not shifted.
                    if (c.wasReplaced()) {
                        // no-op
                    } else if (c.wasAdded() || c.wasRemoved()) {
                        // An add or removal at or before the selection shifts it. For example,
                        // with index 4 selected, inserting 2 items at index 1 gives a shift of 2,
                        // so index 6 is selected; removing 1 item at index 0 gives index 3.
                        if (c.getFrom() <= getSelectedIndex() && getSelectedIndex() != -1) {
                            shift += c.wasAdded() ? c.getAddedSize() : -c.getRemovedSize();
                        }
                    }
                }

                if (shift != 0) {
                    // clearAndSelect moves both the index and the item to the shifted position.
                    clearAndSelect(getSelectedIndex() + shift);
                } else if (carousel.wasSetAllCalled && getSelectedIndex() >= 0 && getSelectedItem() != null) {
                    T selectedItem = getSelectedItem();
                    for (int i = 0; i < carousel.getItems().size(); ++i) {
                        if (selectedItem.equals(carousel.getItems().get(i))) {
                            carousel.setValue(null);
                            setSelectedItem(null);
                            setSelectedIndex(i);
                            setSelectedItem(getModelItem(i));
                            break;
                        }
                    }
                }

                // Records the size for the next change. Content changes do not reach the
                // carousel's own listeners, so the texts are refreshed here.
                carousel.previousItemCount = getItemCount();
                carousel.updateButtonsText();
            }
        };
        private final InvalidationListener itemsObserver;
        private final WeakListChangeListener<T> weakItemsContentObserver = new WeakListChangeListener<>(itemsContentObserver);

        /**
         * Moves the content listener from the old list to the new one, then selects the current
         * value's position in the new list. A null value, a null list or a value that is absent
         * gives -1, which clears the selection.
         */
        private void updateItemsObserver(ObservableList<T> oldList, ObservableList<T> newList) {
            if (oldList != null) {
                oldList.removeListener(weakItemsContentObserver);
            }
            if (newList != null) {
                newList.addListener(weakItemsContentObserver);
            }

            // when the items list changes, reselect the current value if the new
            // list contains it, otherwise clear the selection
            int newValueIndex = -1;
            if (newList != null) {
                T value = carousel.getValue();
                if (value != null) {
                    newValueIndex = newList.indexOf(value);
                }
            }

            setSelectedIndex(newValueIndex);
        }

        /**
         * Returns null for a missing list or an out-of-range index, so index -1 yields no item.
         */
        protected T getModelItem(int index) {
            ObservableList<T> items = carousel.getItems();
            if (items == null) return null;
            if (index < 0 || index >= items.size()) return null;
            return items.get(index);
        }

        protected int getItemCount() {
            ObservableList<T> items = carousel.getItems();
            // A missing list counts as having 0 items.
            return items == null ? 0 : items.size();
        }
    }

}
