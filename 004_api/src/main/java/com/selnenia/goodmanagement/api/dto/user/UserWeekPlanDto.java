/*
 * Describes the user shown on a terminal week plan: id, three name parts, gender and trainee flag,
 * with no avatar, organization or fired flag. Both TerminalWeekPlanDto and
 * TerminalWeekPlanShortDto nest it under "user".
 */
package com.selnenia.goodmanagement.api.dto.user;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.Gender;

public class UserWeekPlanDto {
    /**
     * Defaults to 0 if the key is missing.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("middleName")
    private String middleName;

    /**
     * An unknown enum name in input gives null.
     */
    @SerializedName("gender")
    private Gender gender;

    /**
     * Unlike fired elsewhere, this is a Boolean that stays null when not sent, so unboxing it
     * without a check throws NullPointerException.
     */
    @SerializedName("trainee")
    private Boolean trainee;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public Boolean getTrainee() {
        return trainee;
    }

    public void setTrainee(Boolean trainee) {
        this.trainee = trainee;
    }
}
