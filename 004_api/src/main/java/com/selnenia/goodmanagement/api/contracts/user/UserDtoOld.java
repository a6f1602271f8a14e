/*
 * Gson data carrier for a user: id, login, password, three name parts, gender, birthday, fired and
 * trainee flags, a list of terminals and a list of contacts. Keys are read capitalized or
 * lowercase and written capitalized. Primitive fields fall back to 0 or false when absent, while
 * boxed and object fields, lists included, stay null. By default Gson leaves null fields out when
 * writing.
 */
package com.selnenia.goodmanagement.api.contracts.user;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.enums.Gender;

import java.time.LocalDate;
import java.util.List;

@Deprecated
public class UserDtoOld {
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Login", alternate = "login")
    private String login;

    @SerializedName(value = "Password", alternate = "password")
    private String password;

    @SerializedName(value = "FirstName", alternate = "firstName")
    private String firstName;

    @SerializedName(value = "LastName", alternate = "lastName")
    private String lastName;

    @SerializedName(value = "MiddleName", alternate = "middleName")
    private String middleName;

    /**
     * An enum matched by constant name; an unrecognized name reads as null.
     */
    @SerializedName(value = "Gender", alternate = "gender")
    private Gender gender;

    /**
     * When LocalDateTypeAdapter is registered with Gson, this is read as an ISO date. A value that
     * carries a time part is cut at the 'T', so only its date part is kept, and a blank string
     * reads as null.
     */
    @SerializedName(value = "Birthday", alternate = "birthday")
    private LocalDate birthday;

    /**
     * A boolean that reads as false when absent. trainee, by contrast, is a Boolean that stays
     * null, so only trainee can tell "not sent" apart from false.
     */
    @SerializedName(value = "Fired", alternate = "fired")
    private boolean fired;

    @SerializedName(value = "Trainee", alternate = "trainee")
    private Boolean trainee;

    /**
     * Null when its key is absent. The getter returns the stored list itself, so changes made
     * through it reach this object.
     */
    @SerializedName(value = "Terminals", alternate = "terminals")
    private List<TerminalDtoOld> terminals;

    @SerializedName(value = "Contacts", alternate = "contacts")
    private List<ContactDtoOld> contacts;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public LocalDate getBirthday() {
        return birthday;
    }

    public void setBirthday(LocalDate birthday) {
        this.birthday = birthday;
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

    public List<TerminalDtoOld> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<TerminalDtoOld> terminals) {
        this.terminals = terminals;
    }

    public List<ContactDtoOld> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactDtoOld> contacts) {
        this.contacts = contacts;
    }
}
