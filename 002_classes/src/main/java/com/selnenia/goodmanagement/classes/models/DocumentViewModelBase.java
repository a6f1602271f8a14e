/*
 * Supplies the shared fields of document models that extend it, such as DialogViewModel: id,
 * topic, last-message text, creator, sender, recipient, observers and document type. Fields are
 * protected and not final. A subclass can set a property's value directly, as DialogViewModel does
 * with documentType, or replace a property object, which would leave existing bindings attached to
 * the old one.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.api.enums.DocumentType;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class DocumentViewModelBase {
    /**
     * Defaults to 0; get and set use the primitive int.
     */
    protected IntegerProperty id = new SimpleIntegerProperty();
    public int getId() {
        return id.get();
    }
    public IntegerProperty idProperty() {
        return id;
    }
    public void setId(int value) {
        id.set(value);
    }

    protected StringProperty topic = new SimpleStringProperty();
    public String getTopic() {
        return topic.get();
    }
    public StringProperty topicProperty() {
        return topic;
    }
    public void setTopic(String value) {
        topic.set(value);
    }

    /**
     * Holds text, not a time as in DocumentViewModel's LocalDateTime property of the same name;
     * starts null.
     */
    protected StringProperty lastMessage = new SimpleStringProperty();
    public String getLastMessage() {
        return lastMessage.get();
    }
    public StringProperty lastMessageProperty() {
        return lastMessage;
    }
    public void setLastMessage(String value) {
        lastMessage.set(value);
    }

    /**
     * Creator, sender and recipient start null and are independent of one another.
     */
    protected Property<TerminalViewModel> creator =
            new SimpleObjectProperty<TerminalViewModel>();
    public TerminalViewModel getCreator() {return creator.getValue();}
    public Property<TerminalViewModel> creatorProperty() {return creator;}
    public void setCreator(TerminalViewModel value) {creator.setValue(value);}

    protected Property<TerminalViewModel> sender =
            new SimpleObjectProperty<TerminalViewModel>();
    public TerminalViewModel getSender() {return sender.getValue();}
    public Property<TerminalViewModel> senderProperty() {return sender;}
    public void setSender(TerminalViewModel value) {sender.setValue(value);}

    protected Property<TerminalViewModel> recipient =
            new SimpleObjectProperty<TerminalViewModel>();
    public TerminalViewModel getRecipient() {return recipient.getValue();}
    public Property<TerminalViewModel> recipientProperty() {return recipient;}
    public void setRecipient(TerminalViewModel value) {recipient.setValue(value);}

    /**
     * Starts as an empty list per instance. setObservers swaps the list object, so listeners on
     * the old list stop receiving changes.
     */
    protected Property<ObservableList<TerminalViewModel>> observers =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public ObservableList<TerminalViewModel> getObservers() {return observers.getValue();}
    public Property<ObservableList<TerminalViewModel>> observersProperty() {return observers;}
    public void setObservers(ObservableList<TerminalViewModel> value) {observers.setValue(value);}

    /**
     * Null until a subclass or caller sets it; DialogViewModel sets it in its constructor.
     */
    protected Property<DocumentType> documentType =
            new SimpleObjectProperty<DocumentType>();
    public DocumentType getDocumentType() {return documentType.getValue();}
    public Property<DocumentType> documentTypeProperty() {return documentType;}
    public void setDocumentType(DocumentType value) {documentType.setValue(value);}
}
