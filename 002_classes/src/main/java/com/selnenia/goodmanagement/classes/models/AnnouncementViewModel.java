/*
 * Extends the general document model with announcement fields: a read flag, title, body, and
 * observable lists of recipient terminals and channels. Every field is a JavaFX property, so views
 * can bind to it or listen for changes.
 */
package com.selnenia.goodmanagement.classes.models;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class AnnouncementViewModel extends DocumentViewModel{
    /**
     * Starts false. No code here ties it to the inherited unread flag, so callers set each one on
     * its own.
     */
    private final BooleanProperty isRead = new SimpleBooleanProperty(false);
    public final boolean isRead() {return isRead.get();}
    public BooleanProperty isReadProperty() {return isRead;}
    public final void setRead(boolean value) {isRead.setValue(value);}

    private final StringProperty title = new SimpleStringProperty();
    public final String getTitle() {return title.get();}
    public StringProperty titleProperty() {return title;}
    public final void setTitle(String value) {title.set(value);}

    private final StringProperty body = new SimpleStringProperty();
    public final String getBody() {return body.get();}
    public StringProperty bodyProperty() {return body;}
    public final void setBody(String value) {body.set(value);}

    /**
     * Starts with an empty list, so getRecipients returns a usable list until null is set.
     * setRecipients swaps the whole list object: listeners on the property are notified, but
     * listeners attached to the old list see no further changes.
     */
    private final Property<ObservableList<TerminalViewModel>> recipients =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public ObservableList<TerminalViewModel> getRecipients() {return recipients.getValue();}
    public Property<ObservableList<TerminalViewModel>> recipientsProperty() {return recipients;}
    public void setRecipients(ObservableList<TerminalViewModel> recipients) {
        this.recipientsProperty().setValue(recipients);
    }

    /**
     * Same empty-list start and whole-list replacement rules as recipients.
     */
    private final Property<ObservableList<ChannelViewModel>> channels =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public ObservableList<ChannelViewModel> getChannels() {return channels.getValue();}
    public Property<ObservableList<ChannelViewModel>> channelsProperty() {return channels;}
    public void setChannels(ObservableList<ChannelViewModel> newChannelsList) {
        this.channelsProperty().setValue(newChannelsList);
    }

}
