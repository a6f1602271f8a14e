/*
 * Wraps only a user id under the key "id", which reads as 0 when the JSON omits it.
 */
package com.selnenia.goodmanagement.api.dto.user;

import com.google.gson.annotations.SerializedName;

public class UserEmptyDto {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
