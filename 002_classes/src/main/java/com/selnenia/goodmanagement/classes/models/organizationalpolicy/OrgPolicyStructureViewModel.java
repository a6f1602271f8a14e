/*
 * Acts as the root of one organization's folder tree, identified by an int id. The folders list
 * holds the top-level FolderViewModel nodes, and directives holds previews placed at this level,
 * each list starting empty per instance. The two lists mirror those of FolderViewModel, so
 * tree-walking code can treat this root and each folder alike.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class OrgPolicyStructureViewModel {
    /**
     * Starts at 0 until setOrganizationId is called.
     */
    private final IntegerProperty organizationId = new SimpleIntegerProperty();

    public int getOrganizationId() {
        return this.organizationIdProperty().get();
    }

    public IntegerProperty organizationIdProperty() {
        return this.organizationId;
    }

    public void setOrganizationId(int value) {
        this.organizationIdProperty().set(value);
    }

    /**
     * Only top-level folders sit here; deeper ones are reached through each folder's own folders
     * list.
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
     * Separate from every folder's directives list, so a preview listed here is not found by
     * walking the folders.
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
}
