/*
 * Models a dialog document. It inherits the shared document fields from DocumentViewModelBase and
 * adds a priority, a single message string and a list of messages, all as JavaFX properties.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentType;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class DialogViewModel extends DocumentViewModelBase{
    /**
     * Marks every new instance as a dialog by setting the inherited documentType; setDocumentType
     * can still change it later.
     */
    public DialogViewModel(){super();
        this.documentType.setValue(DocumentType.Dialog);}
    private final Property<DocumentPriority> priority = new SimpleObjectProperty<DocumentPriority>();
    public DocumentPriority getPriority() {return priority.getValue();}
    public Property<DocumentPriority> priorityProperty() {return priority;}
    public void setPriority(DocumentPriority value) {priority.setValue(value);}

    private final StringProperty message = new SimpleStringProperty();
    public String getMessage() {return message.get();}
    public StringProperty messageProperty() {return message;}
    public void setMessage(String value) {message.set(value);}

    /**
     * Starts as an empty observable list. setMessages replaces the list object, so code still
     * holding the old list from getMessages stops seeing updates.
     */
    private final Property<ObservableList<MessageViewModel>> messages =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public ObservableList<MessageViewModel> getMessages() {return messages.getValue();}
    public Property<ObservableList<MessageViewModel>> messagesProperty() {return messages;}
    public void setMessages(ObservableList<MessageViewModel> value) {messages.setValue(value);}
}
