/*
 * Request body for saving a statistic, mapped to and from JSON by Gson through the field
 * annotations; the getters and setters only read and write the fields. Each field is written under
 * its capitalized key and read from either that key or its camel-case form, so "Id" and "id" both
 * fill id.
 */
package com.selnenia.goodmanagement.api.requests.statistics;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.StatisticType;

import java.time.LocalDate;

public class SaveStatisticRequest {
    /**
     * Primitive, so a body without this key leaves id at 0 rather than null.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    @SerializedName(value = "Description", alternate = "description")
    private String description;

    @SerializedName(value = "Type", alternate = "type")
    private StatisticType type;

    @SerializedName(value = "Status", alternate = "status")
    private StatisticStatus status;

    /**
     * Also a primitive int: a missing key reads as 0, and nothing here tells that apart from a
     * real 0.
     */
    @SerializedName(value = "ResponsibleId", alternate = "responsibleId")
    private int responsibleId;

    /**
     * Boxed Double, so a missing or null key leaves it null; MinOy and MaxOy are the only numeric
     * fields here that can be absent.
     */
    @SerializedName(value = "MinOy", alternate = "minOy")
    private Double minOy;

    @SerializedName(value = "MaxOy", alternate = "maxOy")
    private Double maxOy;

    /**
     * Both boolean flags read as false when their keys are missing.
     */
    @SerializedName(value = "Reversed", alternate = "reversed")
    private boolean reversed;

    @SerializedName(value = "ResponsibleCanEditQuota", alternate = "responsibleCanEditQuota")
    private boolean responsibleCanEditQuota;

    /**
     * Only the date part is held, with no time of day or zone.
     */
    @SerializedName(value = "Created", alternate = "created")
    private LocalDate created;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public StatisticType getType() {
        return type;
    }

    public void setType(StatisticType type) {
        this.type = type;
    }

    public StatisticStatus getStatus() {
        return status;
    }

    public void setStatus(StatisticStatus status) {
        this.status = status;
    }

    public int getResponsibleId() {
        return responsibleId;
    }

    public void setResponsibleId(int responsibleId) {
        this.responsibleId = responsibleId;
    }

    public Double getMinOy() {
        return minOy;
    }

    public void setMinOy(Double minOy) {
        this.minOy = minOy;
    }

    public Double getMaxOy() {
        return maxOy;
    }

    public void setMaxOy(Double maxOy) {
        this.maxOy = maxOy;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isResponsibleCanEditQuota() {
        return responsibleCanEditQuota;
    }

    public void setResponsibleCanEditQuota(boolean responsibleCanEditQuota) {
        this.responsibleCanEditQuota = responsibleCanEditQuota;
    }

    public LocalDate getCreated() {
        return created;
    }

    public void setCreated(LocalDate created) {
        this.created = created;
    }
}
