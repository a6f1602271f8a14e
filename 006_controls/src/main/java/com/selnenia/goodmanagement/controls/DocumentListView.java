/*
 * Shows a title above a MaterialFX list view and keeps a weak list listener on whichever document
 * list the items property currently holds. Replacing the list moves the listener from the old list
 * to the new one and then calls updateItems, and element changes in the current list reach
 * updateItems through itemsChanged. The title and list pane starts hidden.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DocumentListView extends StackPane {

    private final ObjectProperty<ObservableList<DocumentViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public ObservableList<DocumentViewModel> getItems() { return items.get(); }
    public ObjectProperty<ObservableList<DocumentViewModel>> itemsProperty() { return this.items; }
    public void setItems(ObservableList<DocumentViewModel> items) { this.items.set(items); }

    /**
     * Held in a field so that the weak wrapper stays reachable for as long as this control exists.
     */
    private final ListChangeListener<DocumentViewModel> itemsChanged = this::itemsChanged;
    private final WeakListChangeListener<DocumentViewModel> weakItemsChanged = new WeakListChangeListener<>(itemsChanged);

    private MFXListView<DocumentViewModel> lstGeneral;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public DocumentListView() {
        initialize();
    }

    private void initialize() {
        getStyleClass().add("document-list-view");
        listenerManager.addChangeListener(items, (obs, ov, nv) -> {
            if (ov != null) {
                ((ObservableList<DocumentViewModel>) ov).removeListener(weakItemsChanged);
            }
            if (nv != null) {
                ((ObservableList<DocumentViewModel>) nv).addListener(weakItemsChanged);
            }
            updateItems();
        });
        // The property listener fires only when the list is replaced, so the starting list is
        // subscribed here directly.
        getItems().addListener(weakItemsChanged);
        buildControl();
    }

    /**
     * Every kind of change, whether add, remove, permutation or update, is handled the same way by
     * calling updateItems.
     */
    protected void itemsChanged(ListChangeListener.Change<? extends DocumentViewModel> change) {
        updateItems();
    }

    private void buildControl() {
        getChildren().add(buildGeneralPane());
    }

    private VBox buildGeneralPane() {
        Label title = new Label("ВХОДЯЩИЕ");
        lstGeneral = MFXListViewBuilder.buildDefaultListView();
        lstGeneral.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(lstGeneral, Priority.ALWAYS);


        VBox result = new VBox(10, title, lstGeneral);
        // The pane starts hidden, and since managed follows visible it also takes no layout space
        // until something makes it visible.
        result.setVisible(false);
        result.managedProperty().bind(result.visibleProperty());
        VBox.setVgrow(result, Priority.ALWAYS);
        return result;
    }

    private void updateItems() {
        ObservableList<DocumentViewModel> items = getItems();

    }
}
