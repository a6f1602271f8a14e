/*
 * Models one node of a folder tree: an id, a parentId, a name, child FolderViewModel objects,
 * directive previews and a visibility. The tree is described twice, by nesting in the folders list
 * and by number through parentId. Nothing here keeps the two in step, so code that moves a folder
 * must update both.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.FolderVisibility;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class FolderViewModel {
    private final IntegerProperty id = new SimpleIntegerProperty();

    public int getId() {
        return this.idProperty().get();
    }

    public IntegerProperty idProperty() {
        return this.id;
    }

    public void setId(int value) {
        this.idProperty().set(value);
    }

    /**
     * Starts at 0, the same as id's default.
     */
    private final IntegerProperty parentId = new SimpleIntegerProperty();

    /**
     * Returns the int property boxed, so a folder with no parent set gives 0, never null.
     */
    public Integer getParentId() {
        return this.parentIdProperty().get();
    }

    public IntegerProperty parentIdProperty() {
        return this.parentId;
    }

    /**
     * Uses set(int), so passing null unboxes and throws NullPointerException.
     * DirectiveViewModel.setNumber goes through setValue and stores 0 instead.
     */
    public void setParentId(Integer value) {
        this.parentIdProperty().set(value);
    }

    private final StringProperty name = new SimpleStringProperty();

    public String getName() {
        return this.nameProperty().get();
    }

    public StringProperty nameProperty() {
        return this.name;
    }

    public void setName(String value) {
        this.nameProperty().set(value);
    }

    /**
     * Each folder starts with its own empty child list, and children hold their own lists, so
     * walking the tree means recursing into getFolders. Replacing the list through the setter
     * detaches listeners attached to the old list.
     */
    private final Property<ObservableList<FolderViewModel>> folders = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObservableList<FolderViewModel> getFolders() {
        return this.foldersProperty().getValue();
    }

    public Property<ObservableList<FolderViewModel>> foldersProperty() {
        return this.folders;
    }

    public void setFolders(ObservableList<FolderViewModel> value) {
        this.foldersProperty().setValue(value);
    }

    /**
     * Holds previews, not full DirectiveViewModel objects, so only the fields of
     * DirectivePreviewViewModel are available here.
     */
    private final Property<ObservableList<DirectivePreviewViewModel>> directives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public ObservableList<DirectivePreviewViewModel> getDirectives() {
        return this.directivesProperty().getValue();
    }

    public Property<ObservableList<DirectivePreviewViewModel>> directivesProperty() {
        return this.directives;
    }

    public void setDirectives(ObservableList<DirectivePreviewViewModel> value) {
        this.directivesProperty().setValue(value);
    }

    /**
     * Starts null explicitly; code reading it must handle a folder whose visibility was never set.
     */
    private final Property<FolderVisibility> visibility = new SimpleObjectProperty<>(null);

    public FolderVisibility getVisibility() {
        return this.visibilityProperty().getValue();
    }

    public Property<FolderVisibility> visibilityProperty() {
        return this.visibility;
    }

    public void setVisibility(FolderVisibility value) {
        this.visibilityProperty().setValue(value);
    }
}
