/*
 * Displays a chat-style message announcing a directive: an avatar and sender name taken from the
 * parent viewer's current document, a fixed line of text, and a clickable link labelled with the
 * directive's title. The parent viewer passed to the constructor is the data source, and every
 * binding observes its value property. init_events keeps the directive property bound to the
 * directiveProperty of whichever document the viewer holds. Clicking the link fires an open event
 * carrying that document.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.events.CommunicationDocumentViewerDirectiveOpenEvent;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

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
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class CommunicationDocumentViewerDirective extends StackPane {
    /**
     * Set by the constructor. The bindings read the viewer's valueProperty at construction, so
     * replacing this property later does not redirect them.
     */
    private final Property<CommunicationDocumentViewer> parentViewer = new SimpleObjectProperty<>(null);

    public final Property<CommunicationDocumentViewer> parentViewerProperty(){
        return parentViewer;
    }

    public CommunicationDocumentViewer getParentViewer(){
        return parentViewer.getValue();
    }

    public void setParentViewer(CommunicationDocumentViewer parentViewer){
        parentViewerProperty().setValue(parentViewer);
    }
    
    /**
     * Follows the directive of the parent viewer's current document through init_events; the link
     * shows its title.
     */
    private final Property<DirectiveViewModel> directive = new SimpleObjectProperty<>(null);
    
    public Property<DirectiveViewModel> directiveProperty(){
        return directive;
    }
    
    public DirectiveViewModel getDirective(){
        return directive.getValue();
    }
    
    public void setDirective(DirectiveViewModel directive){
        directiveProperty().setValue(directive);
    }
    
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    
    /**
     * parent must not be null, because buildUserInterface and init_events call its valueProperty
     * and getValue right away.
     */
    public CommunicationDocumentViewerDirective(CommunicationDocumentViewer parent){
        this.parentViewer.setValue(parent);
        
        initialize();
        buildUserInterface();
        init_events();
    }
    
    private void initialize(){
        // setAll replaces any style classes the pane already had instead of appending to them.
        getStyleClass().setAll("communication-document-viewer-message");
    }
    
    private void buildUserInterface(){
        HBox content = new HBox(5);
        content.setAlignment(Pos.TOP_CENTER);
        
        AvatarViewer avatarViewer = buildAvatarViewer();
        VBox messageBlock = buildMessageBlock();
        
        content.getChildren().addAll(avatarViewer, messageBlock);
        
        getChildren().add(content);
    }

    private AvatarViewer buildAvatarViewer(){
        AvatarViewer result = new AvatarViewer();
        result.setMinSize(50, 50);
        result.setMaxSize(50, 50);

        // Recomputed only when the viewer's document changes, not when the sender or its user
        // changes within the same document. It is null when there is no document, sender or user.
        result.avatarProperty().bind(Bindings.createObjectBinding(() -> {
            DocumentViewModel doc = getParentViewer().getValue();
            if(doc == null) {
                return null;
            }

			if(doc.getSender() != null && doc.getSender().getUser() != null) {
				return doc.getSender().getUser().getAvatar();
			}

			return null;
		}, getParentViewer().valueProperty()));

        // The avatar header is the sender's name, or null when there is no document or sender.
        result.headerProperty().bind(Bindings.createStringBinding(() -> {
            DocumentViewModel doc = getParentViewer().getValue();
            if(doc == null) {
                return null;
            }

            if(doc.getSender() != null){
                return doc.getSender().getName();
            }

            return null;
        }, getParentViewer().valueProperty()));

        return result;
    }

    private VBox buildMessageBlock(){
        VBox result = new VBox();
        // The 100-pixel right padding keeps the text clear of the far edge while the block still
        // takes the remaining width.
        result.setPadding(new Insets(0, 100, 0, 0));
        HBox.setHgrow(result, Priority.ALWAYS);
        
        VBox headerBlock = buildHeaderBlock();
        VBox textBlock = buildTextBlock();
        
        result.getChildren().addAll(headerBlock, textBlock);
        
        return result;
    }

    private VBox buildHeaderBlock(){
        VBox result = new VBox();
        result.setFillWidth(true);
        result.setAlignment(Pos.TOP_LEFT);

        HBox senderBox = new HBox();
        Label sender = new Label();
        sender.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(sender, Priority.ALWAYS);
        sender.getStyleClass().add("message-he-label");
        // Falls back to an empty string rather than null when there is no document or sender.
        sender.textProperty().bind(Bindings.createStringBinding(() ->
                getParentViewer().getValue() != null && getParentViewer().getValue().getSender() != null ?
                        getParentViewer().getValue().getSender().getName() : "", getParentViewer().valueProperty()));
        sender.setAlignment(Pos.CENTER_LEFT);

        senderBox.getChildren().add(sender);

        result.getChildren().add(senderBox);
        
        return result;
    }

    private VBox buildTextBlock(){
        VBox result = new VBox(10);
        result.getStyleClass().add("left-text-block");
        
        Label text = new Label();
        text.setText("Для вашего поста доступна новая политика:");
        text.getStyleClass().add("left-message-field");
        
        Label link = new Label();
        link.getStyleClass().add("directive-link-label");
        link.setWrapText(true);
        link.setTextAlignment(TextAlignment.CENTER);
        link.setAlignment(Pos.CENTER);
        
        // A 16-pixel white book icon drawn to the left of the title text.
        IconNode postponeNode = new IconNode(GoogleMaterialDesignIcons.BOOK);
        postponeNode.setIconSize(16);
        postponeNode.setFill(Color.WHITE);
        link.setContentDisplay(ContentDisplay.LEFT);
        link.setGraphic(postponeNode);
        // The event carries the viewer's current document rather than the directive itself; that
        // document can be null if the viewer holds none.
        link.setOnMouseClicked(e -> {
            fireEvent(new CommunicationDocumentViewerDirectiveOpenEvent(getParentViewer().getValue()));
        });
        
        // An empty string when there is no directive or it has no title.
        link.textProperty().bind(Bindings.createStringBinding(() -> {
            DirectiveViewModel directive = getDirective();
            if(directive != null && directive.getTitle() != null){
                return directive.getTitle(); 
            }
            
            return ""; 
        }, directiveProperty()));
        
        result.getChildren().addAll(text, link);
        
        return result;
    }
    
    private void init_events(){
        // A document already in the viewer at construction time is bound right away; later changes
        // are handled by the listener.
        DocumentViewModel current = getParentViewer().getValue();
        if(current != null){
            this.directive.bind(current.directiveProperty());
        }
        // Each new document rebinds directive to that document's directiveProperty, which replaces
        // the previous binding. When there is no document, the property is unbound and stops
        // following any document.
        listenerManager.addChangeListener(getParentViewer().valueProperty(), (obs, ov, nv) -> {
            DocumentViewModel doc = (DocumentViewModel)nv;
            
            if(doc != null){
                this.directive.bind(doc.directiveProperty());
            } else{
                this.directive.unbind();
            }
        });
    }
}
