/*
 * Holds one communication contact as JavaFX observable properties, so UI controls can bind to each
 * value and react when it changes. Each value has a getter, a property accessor and a setter. Each
 * setter writes through its property accessor, so listeners on the property are notified. asGroup
 * turns the contact into a new GroupViewModel that carries only its id and name.
 */
package com.selnenia.goodmanagement.classes.models.communication;

import com.selnenia.goodmanagement.api.enums.UserContactType;
import com.selnenia.goodmanagement.classes.models.GroupViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.time.LocalDateTime;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

public class CommunicationUserContactViewModel {

    /**
     * Starts at 0 until setId is called; asGroup copies whatever value it holds at call time.
     */
    private final IntegerProperty id = new SimpleIntegerProperty();
    /**
     * Object-valued properties here start as null, so getType, getLastMessage and getTerminals
     * return null until set.
     */
    private final ObjectProperty<UserContactType> type = new SimpleObjectProperty<>();
    private final StringProperty name = new SimpleStringProperty();
    private final StringProperty avatar = new SimpleStringProperty();
    /**
     * No range check is made, so any int, including a negative one, is stored as given.
     */
    private final IntegerProperty unreadAmount = new SimpleIntegerProperty();
    private final ObjectProperty<LocalDateTime> lastMessage = new SimpleObjectProperty<>();
    /**
     * The property holds the list reference itself: setTerminals with a different list notifies
     * property listeners, but adding or removing items inside the list is only visible to
     * listeners on the list.
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>();

    public int getId() {
        return id.get();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public void setId(int id) {
        this.idProperty().set(id);
    }

    public UserContactType getType() {
        return type.get();
    }

    public ObjectProperty<UserContactType> typeProperty() {
        return type;
    }

    public void setType(UserContactType type) {
        this.typeProperty().set(type);
    }

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.nameProperty().set(name);
    }

    public String getAvatar() {
        return avatar.get();
    }

    public StringProperty avatarProperty() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatarProperty().set(avatar);
    }

    public int getUnreadAmount() {
        return unreadAmount.get();
    }

    public IntegerProperty unreadAmountProperty() {
        return unreadAmount;
    }

    public void setUnreadAmount(int unreadAmount) {
        this.unreadAmountProperty().set(unreadAmount);
    }

    public LocalDateTime getLastMessage() {
        return lastMessage.get();
    }

    public ObjectProperty<LocalDateTime> lastMessageProperty() {
        return lastMessage;
    }

    public void setLastMessage(LocalDateTime lastMessage) {
        this.lastMessageProperty().set(lastMessage);
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.get();
    }

    public ObjectProperty<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public void setTerminals(ObservableList<TerminalViewModel> terminals) {
        this.terminalsProperty().set(terminals);
    }

    /**
     * Builds a fresh group on each call from the current id and name values, so later edits to
     * this contact do not reach it; the type, avatar, unread count, last message time and
     * terminals are left out.
     */
    public GroupViewModel asGroup() {
        var group = new GroupViewModel();

        group.setId(this.getId());
        group.setName(this.getName());

        return group;
    }
}
