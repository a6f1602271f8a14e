/*
 * Request body for editing a user's personal data, mapped by Gson: names, gender, trainee flag,
 * date of birth, a list of terminal integers and a list of contacts. Each field is written under
 * its capitalized key and read from either that key or its camel-case form.
 */
package com.selnenia.goodmanagement.api.requests.user;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.user.ContactDtoOld;
import com.selnenia.goodmanagement.api.enums.Gender;

import java.time.LocalDate;
import java.util.List;

public class EditUserRequest {
    @SerializedName(value = "FirstName", alternate = "firstName")
    private String firstName;

    @SerializedName(value = "LastName", alternate = "lastName")
    private String lastName;

    @SerializedName(value = "MiddleName", alternate = "middleName")
    private String middleName;

    @SerializedName(value = "Gender", alternate = "gender")
    private Gender gender;

    /**
     * Primitive, so a body without this key sets trainee to false rather than leaving it unknown.
     */
    @SerializedName(value = "Trainee", alternate = "trainee")
    private boolean trainee;

    /**
     * Date only, with no time of day or zone.
     */
    @SerializedName(value = "DateOfBirth", alternate = "dateOfBirth")
    private LocalDate dateOfBirth;

    /**
     * Plain Integer values; a missing key leaves the list null rather than empty, so readers must
     * check for null.
     */
    @SerializedName(value = "Terminals", alternate = "terminals")
    private List<Integer> terminals;

    /**
     * Elements are ContactDtoOld objects; like terminals, the list is null when the key is
     * missing.
     */
    @SerializedName(value = "Contacts", alternate = "contacts")
    private List<ContactDtoOld> contacts;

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

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public boolean isTrainee() {
        return trainee;
    }

    public void setTrainee(boolean trainee) {
        this.trainee = trainee;
    }

    public LocalDate getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(LocalDate dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public List<Integer> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<Integer> terminals) {
        this.terminals = terminals;
    }

    public List<ContactDtoOld> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactDtoOld> contacts) {
        this.contacts = contacts;
    }
}
