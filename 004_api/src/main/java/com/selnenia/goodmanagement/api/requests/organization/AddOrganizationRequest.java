/*
 * Collects what is needed to add an organization in one JSON body: its name, head terminal name,
 * optional parent, display color and subject position, together with login, password and first and
 * last name for a user. Gson writes each field under its capitalized key and also reads the
 * camel-case key.
 */
package com.selnenia.goodmanagement.api.requests.organization;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;

public class AddOrganizationRequest {

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    @SerializedName(value = "HeadTerminalName", alternate = "headTerminalName")
    private String headTerminalName;

    /**
     * Boxed, so it can be left null, whereas a primitive would read as 0.
     */
    @SerializedName(value = "ParentId", alternate = "parentId")
    private Integer parentId;

    /**
     * The user fields travel in the same request as the organization fields and are held as plain
     * strings with no checks in this class.
     */
    @SerializedName(value = "UserLogin", alternate = "userLogin")
    private String userLogin;

    @SerializedName(value = "UserPassword", alternate = "userPassword")
    private String userPassword;

    @SerializedName(value = "UserFirstName", alternate = "userFirstName")
    private String userFirstName;

    @SerializedName(value = "UserLastName", alternate = "userLastName")
    private String userLastName;

    /**
     * Kept as a free-form string; no format is checked here.
     */
    @SerializedName(value = "Color", alternate = "color")
    private String color;

    /**
     * Enum written by Gson under its constant name unless the enum declares its own serialized
     * names.
     */
    @SerializedName(value = "SubjectPosition", alternate = "subjectPosition")
    private SubjectsPosition subjectPosition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadTerminalName() {
        return headTerminalName;
    }

    public void setHeadTerminalName(String headTerminalName) {
        this.headTerminalName = headTerminalName;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public SubjectsPosition getSubjectPosition() {
        return subjectPosition;
    }

    public void setSubjectPosition(SubjectsPosition subjectPosition) {
        this.subjectPosition = subjectPosition;
    }
}
