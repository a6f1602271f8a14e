/*
 * Describes a user together with the organization object they belong to, plus avatar, name parts,
 * gender and the fired flag. Unlike UserContactDto it nests a full OrganizationShortDto instead of
 * a bare organizationId, and it has no trainee field.
 */
package com.selnenia.goodmanagement.api.dto.user;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.enums.Gender;

public class UserOrganizationDto {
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

    /**
     * An unrecognised enum name in incoming JSON leaves this null.
     */
    @SerializedName("gender")
    private Gender gender;

    /**
     * Null when no organization is sent; callers reading its fields must check first.
     */
    @SerializedName("organization")
    private OrganizationShortDto organization;

    /**
     * Missing in JSON reads as false, indistinguishable from an explicit false.
     */
    @SerializedName("fired")
    private boolean fired;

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

    public OrganizationShortDto getOrganization() {
        return organization;
    }

    /**
     * Keeps the caller's object reference, so later changes to it show through this DTO.
     */
    public void setOrganization(OrganizationShortDto organization) {
        this.organization = organization;
    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }
}
