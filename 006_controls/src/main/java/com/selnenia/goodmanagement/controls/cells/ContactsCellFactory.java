/*
 * Shows one user in an MFXListView as a 30-pixel avatar next to the user's first and last name.
 * The avatar binding depends on the data property and on the current user's avatar property, so it
 * has to be rebuilt whenever the cell receives another user; a change listener on the data
 * property does this rebinding. The name label and the avatar header are bound to the data
 * property only. render then places the built row in the cell.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class ContactsCellFactory extends MFXListCell<UserViewModel> {
    private HBox content;
    private AvatarViewer avatarViewer;

    private final WeakListenerManager listenerManager = new WeakListenerManager();
    
    public ContactsCellFactory(MFXListView<UserViewModel> listView, UserViewModel data)
    {
        super(listView, data);
        setPrefHeight(40);
        setPadding(new Insets(0));
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        // The inline style removes the cell's background and border and shows a hand cursor over
        // the row.
        setStyle("-fx-background-color: transparent; -fx-border-width: 0;-fx-cursor: hand;");

        buildControls();

        render(data);
    }

    private void buildControls()
    {
        content = new HBox(10);
        content.setAlignment(Pos.CENTER_LEFT);

        avatarViewer = new AvatarViewer();
        avatarViewer.setMaxSize(30, 30);
        avatarViewer.setMinSize(30, 30);

        // This first binding is built against the initial user's avatarProperty, so the
        // constructor needs a non-null data argument.
        avatarViewer.avatarProperty().bind(Bindings.createObjectBinding(() -> {
                    UserViewModel data = getData();
                
                    if(data != null) return data.getAvatar();

                    return null;                
                }, dataProperty(), getData().avatarProperty()));

        avatarViewer.headerProperty().bind(Bindings.createStringBinding(() -> {
                    UserViewModel data = getData();
                    
                    if(data != null) 
                        return String.format("%s %s", data.getFirstName(), data.getLastName()); 

                    return null;
                }, dataProperty()));

        // Rebind the avatar to the new item's avatar property whenever the cell data changes
        listenerManager.addChangeListener(dataProperty(), (obs, ov, nv) -> {
                UserViewModel newValue = nv;
                
                // When the cell is emptied, both bindings are dropped, so the avatar and header
                // keep their last values instead of tracking a removed user.
                if(newValue == null) {
                        avatarViewer.avatarProperty().unbind();
                        avatarViewer.headerProperty().unbind();
                        
                        return;
                }
                
                // bind replaces the earlier binding, so the avatar now follows the new user's
                // avatarProperty, and an avatar change on that user updates the viewer without any
                // data change.
                avatarViewer.avatarProperty().bind(Bindings.createObjectBinding(() -> {
                                UserViewModel data = getData();
                                
                                if(data != null) return data.getAvatar();
                                
                                return null;
                        }, dataProperty(), newValue.avatarProperty()));
                
                avatarViewer.headerProperty().bind(Bindings.createStringBinding(() -> {
                                UserViewModel data = getData();
                                
                                if(data != null) 
                                        return String.format("%s %s", data.getFirstName(), data.getLastName()); 
                                
                                return null;
                        }, dataProperty()));                
        });
                
        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);        

        name.textProperty().bind(Bindings.createStringBinding(() -> {
                UserViewModel data = getData();
                
                if(data != null) 
                    return String.format("%s %s", data.getFirstName(), data.getLastName());

                // The label shows empty text, not null, while the cell has no user.
                return "";
        }, dataProperty()));

        content.getChildren().addAll(avatarViewer, name);
    }

    @Override
    protected void render(UserViewModel data)
    {
        super.render(data);
        // Only the child at index 1 is replaced, so the children list must already hold at least
        // two nodes. content is null until buildControls has run.
        if(content != null)
            getChildren().set(1, content);
    }
    
}
