package com.selnenia.goodmanagement.api.dto.statistic;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.StatisticType;

import java.time.LocalDate;

public class StatisticInspectionDto {
    @SerializedName("organizationId")
    private Integer organizationId;

    @SerializedName("creatorId")
    private Integer creatorId;

    @SerializedName("responsibleId")
    private Integer responsibleId;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private StatisticType type;

    @SerializedName("description")
    private String description;

    @SerializedName("reversed")
    private boolean reversed;

    @SerializedName("responsibleCanEditQuota")
    private boolean responsibleCanEditQuota;

    @SerializedName("created")
    private LocalDate created;

    @SerializedName("maxOy")
    private Double maxOy;

    @SerializedName("minOy")
    private Double minOy;

    @SerializedName("ico")
    private boolean ico;

    @SerializedName("icoOrdinal")
    private Integer icoOrdinal;

    @SerializedName("status")
    private StatisticStatus status;

    @SerializedName("weekly")
    private StatisticDataDto weekly;

    @SerializedName("daily")
    private StatisticDataDto daily;

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public Integer getResponsibleId() {
        return responsibleId;
    }

    public void setResponsibleId(Integer responsibleId) {
        this.responsibleId = responsibleId;
    }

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

    public StatisticType getType() {
        return type;
    }

    public void setType(StatisticType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Double getMaxOy() {
        return maxOy;
    }

    public void setMaxOy(Double maxOy) {
        this.maxOy = maxOy;
    }

    public Double getMinOy() {
        return minOy;
    }

    public void setMinOy(Double minOy) {
        this.minOy = minOy;
    }

    public boolean isIco() {
        return ico;
    }

    public void setIco(boolean ico) {
        this.ico = ico;
    }

    public Integer getIcoOrdinal() {
        return icoOrdinal;
    }

    public void setIcoOrdinal(Integer icoOrdinal) {
        this.icoOrdinal = icoOrdinal;
    }

    public StatisticStatus getStatus() {
        return status;
    }

    public void setStatus(StatisticStatus status) {
        this.status = status;
    }

    public StatisticDataDto getWeekly() {
        return weekly;
    }

    public void setWeekly(StatisticDataDto weekly) {
        this.weekly = weekly;
    }

    public StatisticDataDto getDaily() {
        return daily;
    }

    public void setDaily(StatisticDataDto daily) {
        this.daily = daily;
    }
}
