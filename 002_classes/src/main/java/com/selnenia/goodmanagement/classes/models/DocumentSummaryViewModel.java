/*
 * Carries the summary data for one document: id, topic, extended status, creation and last-message
 * times, message count, creator and recipient. Each value sits in a JavaFX property so table cells
 * or labels can bind to it. Every getter and setter goes through its property accessor rather than
 * the field.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.api.enums.ExtendedDocumentStatus;

import java.time.LocalDateTime;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DocumentSummaryViewModel {
    private final IntegerProperty id = new SimpleIntegerProperty();
    /**
     * Unboxes the property's Integer. The property starts at 0, so an unset id reads 0 rather than
     * failing.
     */
    public int getId() {
        return idProperty().getValue();
    }
    public IntegerProperty idProperty() {
        return id;
    }
    public void setId(int value) {
        idProperty().setValue(value);
    }

    private final StringProperty topic = new SimpleStringProperty();
    public String getTopic() {return topicProperty().getValue();}
    public StringProperty topicProperty() {return topic;}
    public void setTopic(String value) {topicProperty().setValue(value);}

    /**
     * Uses ExtendedDocumentStatus rather than the Status enum held by DocumentViewModel, and
     * starts null.
     */
    private final Property<ExtendedDocumentStatus> status = new SimpleObjectProperty<ExtendedDocumentStatus>();
    public ExtendedDocumentStatus getStatus() {return statusProperty().getValue();}
    public Property<ExtendedDocumentStatus> statusProperty() {return status;}
    public void setStatus(ExtendedDocumentStatus value) {statusProperty().setValue(value);}

    /**
     * Both timestamps start null and are kept as LocalDateTime with no zone, so sorting or display
     * code has to handle null.
     */
    private final Property<LocalDateTime> createdDate = new SimpleObjectProperty<LocalDateTime>();
    public LocalDateTime getCreatedDate() {return createdDateProperty().getValue();}
    public Property<LocalDateTime> createdDateProperty() {return createdDate;}
    public void setCreatedDate(LocalDateTime value) {createdDateProperty().setValue(value);}

    private final Property<LocalDateTime> lastMessageDate = new SimpleObjectProperty<LocalDateTime>();
    public LocalDateTime getLastMessageDate() {return lastMessageDateProperty().getValue();}
    public Property<LocalDateTime> lastMessageDateProperty() {return lastMessageDate;}
    public void setLastMessageDate(LocalDateTime value) {lastMessageDateProperty().setValue(value);}

    /**
     * The count starts at 0. setMessagesAmount(null) stores 0 because JavaFX integer properties
     * map null to the default, so getMessagesAmount never returns null.
     */
    private final IntegerProperty messagesAmount = new SimpleIntegerProperty();
    public Integer getMessagesAmount() {return messagesAmountProperty().getValue();}
    public IntegerProperty messagesAmountProperty() {return messagesAmount;}
    public void setMessagesAmount(Integer value) {messagesAmountProperty().setValue(value);}

    /**
     * Creator and recipient hold whole terminal models, not ids, and start null until set.
     */
    private final Property<TerminalViewModel> creator = new SimpleObjectProperty<TerminalViewModel>();
    public TerminalViewModel getCreator() {return creatorProperty().getValue();}
    public Property<TerminalViewModel> creatorProperty() {return creator;}
    public void setCreator(TerminalViewModel value) {creatorProperty().setValue(value);}

    private final Property<TerminalViewModel> recipient = new SimpleObjectProperty<TerminalViewModel>();
    public TerminalViewModel getRecipient() {return recipientProperty().getValue();}
    public Property<TerminalViewModel> recipientProperty() {return recipient;}
    public void setRecipient(TerminalViewModel value) {recipientProperty().setValue(value);}
}
