/*
 * Gson data carrier for one contact: a type enum and its string value. Keys are read capitalized
 * or lowercase and written capitalized. An unrecognized type name reads as null.
 */
package com.selnenia.goodmanagement.api.contracts.user;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.ContactType;

@Deprecated
public class ContactDtoOld {
    @SerializedName(value = "Type", alternate = "type")
    private ContactType type;

    @SerializedName(value = "Value", alternate = "value")
    private String value;

    public ContactType getType() {
        return type;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
