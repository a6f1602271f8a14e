/*
 * Holds one message as JavaFX properties so UI controls can bind to and observe its id, text,
 * creation time, sender and recipient terminals, and attachment list. Each field has a getter, a
 * setter and a property accessor that all act on the same property, so a change made through a
 * setter notifies anything bound to the accessor.
 */
package com.selnenia.goodmanagement.classes.models;

import java.time.LocalDateTime;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class MessageViewModel
{
    private final IntegerProperty id = new SimpleIntegerProperty();
    private final StringProperty text = new SimpleStringProperty();
    /**
     * Stored as a local date-time with no zone or offset; getCreated returns null until a value is
     * set.
     */
    private final Property<LocalDateTime> created = new SimpleObjectProperty<>();
    /**
     * Sender and recipient start null and store whatever TerminalViewModel reference is passed in,
     * so edits to that terminal object are visible through this message as well.
     */
    private final Property<TerminalViewModel> sender = new SimpleObjectProperty<>();
    private final Property<TerminalViewModel> recipient = new SimpleObjectProperty<>();
    /**
     * Each instance starts with its own new empty observable list, so getAttachments is non-null
     * until setAttachments passes null; adding to that list fires list change events, not a change
     * on this property.
     */
    private final Property<ObservableList<AttachmentViewModel>> attachments = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    
    public int getId()
    {
        return id.get();
    }
    public IntegerProperty idProperty()
    {
        return id;
    }
    public void setId(int value)
    {
        id.set(value);
    }
    
    public String getText()
    {
        return text.get();
    }
    public StringProperty textProperty()
    {
        return text;
    }
    public void setText(String value)
    {
        text.set(value);
    }
    
    public LocalDateTime getCreated()
    {
        return created.getValue();
    }
    public Property<LocalDateTime> createdProperty()
    {
        return created;
    }
    public void setCreated(LocalDateTime value)
    {
        created.setValue(value);
    }
    
    public TerminalViewModel getSender()
    {
        return sender.getValue();
    }
    public Property<TerminalViewModel> senderProperty()
    {
        return sender;
    }
    public void setSender(TerminalViewModel value)
    {
        sender.setValue(value);
    }
    
    public TerminalViewModel getRecipient()
    {
        return recipient.getValue();
    }
    public Property<TerminalViewModel> recipientProperty()
    {
        return recipient;
    }
    public void setRecipient(TerminalViewModel value)
    {
        recipient.setValue(value);
    }
    
    public ObservableList<AttachmentViewModel> getAttachments()
    {
        return attachments.getValue();
    }
    public Property<ObservableList<AttachmentViewModel>> attachmentsProperty()
    {
        return attachments;
    }
    /**
     * Replacing the list fires a change on attachmentsProperty, but listeners registered on the
     * previous list stay on it and see no later edits.
     */
    public void setAttachments(ObservableList<AttachmentViewModel> value)
    {
        attachments.setValue(value);
    }
}
