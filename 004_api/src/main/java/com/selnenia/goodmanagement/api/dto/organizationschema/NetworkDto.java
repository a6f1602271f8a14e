package com.selnenia.goodmanagement.api.dto.organizationschema;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.organizationschema.NetworkDtoOld;

/**
 * Carries the fields of NetworkDtoOld, which it extends, plus the ones below.
 */
public class NetworkDto extends NetworkDtoOld {
    /**
     * Added on top of the inherited fields. An absent key reads as false.
     */
    @SerializedName("archived")
    private boolean archived;

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
