/*
 * Carries only an objective id, and ObjectiveInspectionDto uses it for its parent field.
 */
package com.selnenia.goodmanagement.api.dto.objective;

import com.google.gson.annotations.SerializedName;

public class ObjectiveEmptyDto {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
