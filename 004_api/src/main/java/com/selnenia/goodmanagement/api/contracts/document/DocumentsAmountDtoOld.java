/*
 * Holds per-role document counters (inbox, outgoing, info, draft, postponed, important inbox and
 * outgoing, and policy) plus the role id they belong to. Gson reads each from its PascalCase or
 * camelCase key and writes PascalCase.
 */
package com.selnenia.goodmanagement.api.contracts.document;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class DocumentsAmountDtoOld {
    /**
     * Every field is a primitive int, so a key missing from the JSON leaves 0, and a zero count
     * can't be told from an absent one. All fields are always written on output.
     */
    @SerializedName(value = "Inbox", alternate = {"inbox"})
    private int inbox;

    @SerializedName(value = "Outgoing", alternate = {"outgoing"})
    private int outgoing;

    @SerializedName(value = "Info", alternate = {"info"})
    private int info;

    @SerializedName(value = "Draft", alternate = {"draft"})
    private int draft;

    @SerializedName(value = "Postponed", alternate = {"postponed"})
    private int postponed;

    /**
     * The important counts come from their own keys and are not derived from Inbox or Outgoing
     * here.
     */
    @SerializedName(value = "InboxImportant", alternate = {"inboxImportant"})
    private int inboxImportant;

    @SerializedName(value = "OutgoingImportant", alternate = {"outgoingImportant"})
    private int outgoingImportant;

    @SerializedName(value = "Policy", alternate = {"policy"})
    private int policy;

    /**
     * RoleId is an int too, so an absent key reads as role 0.
     */
    @SerializedName(value = "RoleId", alternate = {"roleId"})
    private int roleId;

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public int getOutgoing() {
        return outgoing;
    }

    public void setOutgoing(int outgoing) {
        this.outgoing = outgoing;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public int getPostponed() {
        return postponed;
    }

    public void setPostponed(int postponed) {
        this.postponed = postponed;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getInboxImportant() {
        return inboxImportant;
    }

    public void setInboxImportant(int inboxImportant) {
        this.inboxImportant = inboxImportant;
    }

    public int getOutgoingImportant() {
        return outgoingImportant;
    }

    public void setOutgoingImportant(int outgoingImportant) {
        this.outgoingImportant = outgoingImportant;
    }

    public int getDraft() {
        return draft;
    }

    public void setDraft(int draft) {
        this.draft = draft;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }
}
