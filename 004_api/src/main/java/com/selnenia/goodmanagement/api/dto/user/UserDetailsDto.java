/*
 * Full profile of one user: identity and login, name parts, birthday, gender, owning organization
 * and employment flags. It also holds a list of contacts and a list of the terminals the user is
 * linked to, as TerminalShortDto entries. Gson binds each field to its annotated key, and nested
 * DTOs and lists stay null when their keys are missing.
 */
package com.selnenia.goodmanagement.api.dto.user;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.staff.ContactDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.enums.Gender;

import java.time.LocalDate;
import java.util.List;

public class UserDetailsDto {
    @SerializedName("contacts")
    private List<ContactDto> contacts;

    /**
     * Each entry carries only a terminal's id and name.
     */
    @SerializedName("terminals")
    private List<TerminalShortDto> terminals;

    @SerializedName("id")
    private int id;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("login")
    private String login;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("middleName")
    private String middleName;

    /**
     * Nothing in this class fixes a date format; the JSON form comes from whatever the Gson
     * instance does with java.time types.
     */
    @SerializedName("birthday")
    private LocalDate birthday;

    @SerializedName("gender")
    private Gender gender;

    @SerializedName("organization")
    private OrganizationShortDto organization;

    /**
     * Primitive, so a payload without "fired" reads as false, the same as an explicit false.
     */
    @SerializedName("fired")
    private boolean fired;

    /**
     * A Boolean, unlike fired, so it has three states, with null meaning unknown or absent.
     * getTrainee can return null, and using that result in an if unboxes it and throws
     * NullPointerException.
     */
    @SerializedName("trainee")
    private Boolean trainee;

    /**
     * May return null rather than an empty list when no contacts were sent.
     */
    public List<ContactDto> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactDto> contacts) {
        this.contacts = contacts;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<TerminalShortDto> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<TerminalShortDto> terminals) {
        this.terminals = terminals;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public LocalDate getBirthday() {
        return birthday;
    }

    public void setBirthday(LocalDate birthday) {
        this.birthday = birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public OrganizationShortDto getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationShortDto organization) {
        this.organization = organization;
    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }

    public Boolean getTrainee() {
        return trainee;
    }

    public void setTrainee(Boolean trainee) {
        this.trainee = trainee;
    }
}
