package com.selnenia.goodmanagement.controls.skins;

import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.base.AbstractTagsFieldTag;

import io.github.palexdev.materialfx.beans.Alignment;
import io.github.palexdev.materialfx.controls.BoundTextField;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;
import io.github.palexdev.materialfx.skins.MFXTextFieldSkin;
import io.github.palexdev.virtualizedfx.cell.Cell;
import io.github.palexdev.virtualizedfx.flow.simple.SimpleVirtualFlow;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.Event;
import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * Skin of {@link TagsField}: the tags of the selected items stand in front of the text (as the
 * field's leading node), and the suggestions matching the typed text are listed in a popup below
 * the field.
 */
public class TagsFieldSkin<T> extends MFXTextFieldSkin {
    /** Height of one suggestion row, and the most rows the popup shows at once */
    private static final double ROW_HEIGHT = 32;
    /**
     * Example: 3 suggestions make the popup 3 × 32 = 96px high, while 20 are held to 8 × 32 =
     * 256px and scroll inside the flow.
     */
    private static final int MAX_ROWS = 8;

    private final FlowPane tags = new FlowPane(4, 4) {
        @Override
        protected double computePrefWidth(double height) {
            // The tags in one row, at most the wrap length: a FlowPane's own preferred width is its
            // wrap length, which follows the field's width and so would keep the field from shrinking.
            double row = getManagedChildren().stream().mapToDouble(node -> node.prefWidth(-1) + getHgap()).sum();
            // Example: a 400px field gives a wrap length of 340. Two 50px tags give a row of 2 ×
            // (50 + 4) = 108 plus insets, so the pane asks for about 108px, not 340. The row sum
            // counts one gap per tag, the last one included.
            return Math.min(super.computePrefWidth(height), snappedLeftInset() + row + snappedRightInset());
        }
    };
    private final MFXPopup popup = new MFXPopup();
    /**
     * Starts empty and is only ever replaced as a whole. The height binding depends on this
     * property, not on the list's contents.
     */
    private final ObjectProperty<ObservableList<T>> suggestions = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final SimpleVirtualFlow<T, Cell<T>> virtualFlow;

    public TagsFieldSkin(TagsField<T> field, BoundTextField boundField) {
        super(field, boundField);

        tags.getStyleClass().add("tags");
        tags.setAlignment(Pos.CENTER_LEFT);
        // Leaves room for at least a little typing after the tags.
        tags.prefWrapLengthProperty().bind(field.widthProperty().subtract(60));
        // With nothing selected the tag pane is hidden, and because managed follows visible it
        // takes no room in front of the text.
        tags.visibleProperty().bind(Bindings.isNotEmpty(tags.getChildren()));
        tags.managedProperty().bind(tags.visibleProperty());
        field.setLeadingIcon(tags);

        // The field's factory at this moment is passed in and then bound, so a later factory
        // change on the field reaches the cells.
        virtualFlow = new SimpleVirtualFlow<>(suggestions, field.getCellFactory(), Orientation.VERTICAL);
        virtualFlow.cellFactoryProperty().bind(field.cellFactoryProperty());
        virtualFlow.prefWidthProperty().bind(field.widthProperty());
        // A null list gives a height of 0.
        virtualFlow.prefHeightProperty().bind(Bindings.createDoubleBinding(() -> {
            ObservableList<T> list = suggestions.get();
            return list != null ? Math.min(list.size(), MAX_ROWS) * ROW_HEIGHT : 0.0;
        }, suggestions));
        virtualFlow.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));

        popup.getStyleClass().add("tags-field-popup");
        popup.setPopupStyleableParent(field);
        // A click outside closes the popup. The popup's showing listener then hides the field as
        // well, so both states agree.
        popup.setAutoHide(true);
        popup.setContent(virtualFlow);

        // Built once before any listener is attached, so items and a selection that exist when the
        // skin is created show at once.
        updateTags();
        updateSuggestions();
        setBehavior(field, boundField);
    }

    @SuppressWarnings("unchecked")
    private TagsField<T> getField() {
        return (TagsField<T>) getSkinnable();
    }

    private void setBehavior(TagsField<T> field, BoundTextField boundField) {
        // Every change of the selection rebuilds the tags and the suggestions, so a picked item
        // leaves the list and a removed tag comes back to it.
        field.getSelectionModel().selectionProperty().addListener((MapChangeListener<Integer, T>) change -> {
            updateTags();
            updateSuggestions();
        });
        field.tagFactoryProperty().addListener((obs, ov, nv) -> updateTags());
        field.itemsProperty().addListener((obs, ov, nv) -> {
            updateTags();
            updateSuggestions();
        });
        field.suggestionPredicateProperty().addListener((obs, ov, nv) -> updateSuggestions());
        field.textProperty().addListener((obs, ov, nv) -> {
            // Suggestions are recomputed before the show check, so the popup opens already listing
            // matches for the new text. Text set from code while the inner field lacks focus does
            // not open it, and clearing the text never does.
            updateSuggestions();
            // Typing opens the suggestions.
            if (nv != null && !nv.isEmpty() && field.delegateIsFocused()) field.show();
        });

        field.showingProperty().addListener((obs, ov, nv) -> {
            if (nv) showPopup();
            else popup.hide();
        });
        popup.showingProperty().addListener((obs, ov, nv) -> {
            if (!nv) field.hide();
        });
        // Popup lifecycle events are fired again on the field with MFXComboBox event types and the
        // popup as source, so handlers on the field get what a combo box would send.
        popup.setOnShowing(e -> Event.fireEvent(field, new Event(popup, field, MFXComboBox.ON_SHOWING)));
        popup.setOnShown(e -> Event.fireEvent(field, new Event(popup, field, MFXComboBox.ON_SHOWN)));
        popup.setOnHiding(e -> Event.fireEvent(field, new Event(popup, field, MFXComboBox.ON_HIDING)));
        popup.setOnHidden(e -> Event.fireEvent(field, new Event(popup, field, MFXComboBox.ON_HIDDEN)));

        // A click on the field opens the suggestions; a click on a tag is left to the tag.
        field.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            if (e.getButton() == MouseButton.PRIMARY && !isOnTag(e) && !field.isShowing()) field.show();
        });

        // A filter on the inner field runs before the field handles the key itself, so Backspace
        // sees the text before a character is deleted. With "a" typed, the first Backspace removes
        // the letter and only the second removes a tag.
        boundField.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
            switch (e.getCode()) {
                case DOWN -> field.show();
                case ESCAPE -> {
                    field.cancel(field.getText());
                    field.hide();
                }
                case ENTER -> {
                    field.commit(field.getText());
                    // Enter picks the only suggestion left, or the first one.
                    ObservableList<T> list = suggestions.get();
                    if (field.isShowing() && list != null && !list.isEmpty()) {
                        field.getSelectionModel().selectItem(list.get(0));
                        field.setText("");
                        // Single selection ends with one pick and closes the popup. Multiple
                        // selection leaves it open for the next pick.
                        if (!field.getSelectionModel().allowsMultipleSelection()) field.hide();
                    }
                }
                case BACK_SPACE -> {
                    // Backspace in an empty field removes the last tag.
                    if (field.getText() == null || field.getText().isEmpty()) {
                        List<T> selected = field.getSelectionModel().getSelectedValues();
                        if (!selected.isEmpty()) field.getSelectionModel().deselectItem(selected.get(selected.size() - 1));
                    }
                }
                default -> {
                }
            }
        });
    }

    /**
     * True only when the clicked node lies inside the tag pane and is not the pane itself, so a
     * click in the gap between tags counts as a click on the field. The walk stops at the field.
     */
    private boolean isOnTag(MouseEvent event) {
        javafx.scene.Node node = event.getPickResult().getIntersectedNode();
        while (node != null && node != getSkinnable()) {
            if (node == tags) return node != event.getPickResult().getIntersectedNode();
            node = node.getParent();
        }
        return false;
    }

    private void showPopup() {
        TagsField<T> field = getField();
        // Without a scene there is nothing to anchor to, and an open popup is left as it is.
        if (field.getScene() == null || popup.isShowing()) return;
        updateSuggestions();
        // Anchored under the field's left edge, 2px below it.
        popup.show(field, Alignment.of(HPos.LEFT, VPos.BOTTOM), 0, 2);
    }

    /**
     * One tag per selected item, in selection order.
     */
    private void updateTags() {
        TagsField<T> field = getField();
        Function<T, AbstractTagsFieldTag<T>> factory = field.getTagFactory();
        tags.getChildren().clear();
        if (factory == null) return;
        for (T item : field.getSelectionModel().getSelectedValues()) {
            tags.getChildren().add(factory.apply(item).getNode());
        }
    }

    /**
     * The items not yet selected that pass the suggestion predicate for the typed text; with no
     * text every unselected item is suggested.
     */
    private void updateSuggestions() {
        TagsField<T> field = getField();
        ObservableList<T> items = field.getItems();
        if (items == null) {
            suggestions.set(FXCollections.observableArrayList());
            return;
        }
        // Surrounding spaces are ignored, so text of only spaces suggests every unselected item.
        String text = field.getText() == null ? "" : field.getText().trim();
        Function<String, Predicate<T>> function = field.getSuggestionPredicate();
        Predicate<T> byText = text.isEmpty() || function == null ? t -> true : function.apply(text);
        List<T> selected = field.getSelectionModel().getSelectedValues();
        // contains uses equals, so every item equal to a selected one is left out, duplicates
        // included.
        FilteredList<T> filtered = new FilteredList<>(items, t -> !selected.contains(t) && byText.test(t));
        suggestions.set(FXCollections.observableArrayList(filtered));
    }

    @Override
    public void dispose() {
        // The popup is a separate window. Hiding it first keeps it from staying open after the
        // skin is replaced.
        popup.hide();
        super.dispose();
    }
}
