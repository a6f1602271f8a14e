/*
 * Exposes only a user's id, organization id and login, with no name, avatar or gender, bound to
 * JSON keys by Gson.
 */
package com.selnenia.goodmanagement.api.dto.user;

import com.google.gson.annotations.SerializedName;

public class UserPublicDto {
    /**
     * Null rather than 0 when no organization id is given.
     */
    @SerializedName("organizationId")
    private Integer organizationId;

    @SerializedName("id")
    private int id;

    @SerializedName("login")
    private String login;

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
