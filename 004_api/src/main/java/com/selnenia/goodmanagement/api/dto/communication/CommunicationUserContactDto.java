/*
 * Holds one entry of a communication contact list as mapped by Gson. It records who the contact
 * is, whether it is a user or a group, its unread count, the time of its last message and related
 * terminals. Each field has a plain getter and setter with no checks, so null lists or dates pass
 * through unchanged.
 */
package com.selnenia.goodmanagement.api.dto.communication;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.enums.UserContactType;

import java.time.ZonedDateTime;
import java.util.List;

public class CommunicationUserContactDto {
  @SerializedName("id") private int id;
  /**
   * The Java name type differs from the JSON key contactType, so the key must stay in the
   * annotation; the value maps onto UserContactType constants by name.
   */
  @SerializedName("contactType") private UserContactType type;
  @SerializedName("name") private String name;
  @SerializedName("avatar") private String avatar;
  @SerializedName("unreadAmount") private int unreadAmount;
  /**
   * The JSON key lastMessageDate lands in a field named lastMessage, so its getter and setter use
   * the shorter name.
   */
  @SerializedName("lastMessageDate") private ZonedDateTime lastMessage;
  @SerializedName("terminals") private List<TerminalShortDto> terminals;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public UserContactType getType() {
    return type;
  }

  public void setType(UserContactType type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public int getUnreadAmount() {
    return unreadAmount;
  }

  public void setUnreadAmount(int unreadAmount) {
    this.unreadAmount = unreadAmount;
  }

  public ZonedDateTime getLastMessage() {
    return lastMessage;
  }

  public void setLastMessage(ZonedDateTime lastMessage) {
    this.lastMessage = lastMessage;
  }

  public List<TerminalShortDto> getTerminals() {
    return terminals;
  }

  public void setTerminals(List<TerminalShortDto> terminals) {
    this.terminals = terminals;
  }
}
