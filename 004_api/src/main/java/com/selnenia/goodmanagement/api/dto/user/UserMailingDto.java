/*
 * Describes a mailing recipient's user record: ids, avatar, name parts, gender and two status
 * flags, all bound to JSON keys by Gson.
 */
package com.selnenia.goodmanagement.api.dto.user;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.Gender;

public class UserMailingDto {
    /**
     * Null when absent or unset; compare values with equals, not ==, since boxed Integers outside
     * the small cached range are distinct objects.
     */
    @SerializedName("organizationId")
    private Integer organizationId;

    @SerializedName("id")
    private int id;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("middleName")
    private String middleName;

    @SerializedName("gender")
    private Gender gender;

    /**
     * A primitive flag that reads false both when sent as false and when the key is missing, so a
     * payload cannot say "unknown" here.
     */
    @SerializedName("fired")
    private boolean fired;

    /**
     * Three-state: null means no value was given, so guard getTrainee before using it as a
     * condition or unboxing throws NullPointerException.
     */
    @SerializedName("trainee")
    private Boolean trainee;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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
