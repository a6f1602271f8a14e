/*
 * Bundles document counts for Gson transfer under camelCase keys, together with a role id. The
 * counts cover inbox, outgoing, info, draft, postponed, the important subsets of inbox and
 * outgoing, and policy. The accessors only copy values, so any totals or consistency between the
 * counts are up to the code that fills them.
 */
package com.selnenia.goodmanagement.api.dto.communication;

import com.google.gson.annotations.SerializedName;

public class DocumentsAmountDto {
    /**
     * Every counter is a primitive int, so a key missing from the JSON yields 0. An absent count
     * therefore cannot be told apart from a real zero.
     */
    @SerializedName("inbox")
    private int inbox;
    @SerializedName("outgoing")
    private int outgoing;
    @SerializedName("info")
    private int info;
    @SerializedName("draft")
    private int draft;
    @SerializedName("postponed")
    private int postponed;
    @SerializedName("inboxImportant")
    private int inboxImportant;
    @SerializedName("outgoingImportant")
    private int outgoingImportant;
    @SerializedName("policy")
    private int policy;
    /**
     * Unlike the other fields this is an identifier rather than a count. A missing key leaves it
     * at 0 as well.
     */
    @SerializedName("roleId")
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

    public int getDraft() {
        return draft;
    }

    public void setDraft(int draft) {
        this.draft = draft;
    }

    public int getPostponed() {
        return postponed;
    }

    public void setPostponed(int postponed) {
        this.postponed = postponed;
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

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
