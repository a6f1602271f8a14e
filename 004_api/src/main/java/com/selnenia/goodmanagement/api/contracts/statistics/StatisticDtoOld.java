/*
 * Describes one statistic for Gson transfer: its identity and text, its type and status, who owns
 * it and may edit its quota, chart axis bounds, ordering flags, and the weekly and daily series as
 * StatisticsDataDtoOld objects. Each field is mapped to a capitalized JSON key and also accepts
 * the camel-case form when read, so either casing is understood. Nothing is computed here. The
 * getters and setters only store and return fields, and Gson reads the fields directly rather than
 * calling them.
 */
package com.selnenia.goodmanagement.api.contracts.statistics;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.StatisticType;

import java.time.LocalDate;

@Deprecated
public class StatisticDtoOld {
    /**
     * id is a primitive, so an absent key reads as 0 and cannot be told apart from an explicit
     * zero.
     */
    @SerializedName(value = "Id", alternate = {"id"})
    private int id;

    @SerializedName(value = "Name", alternate = {"name"})
    private String name;

    @SerializedName(value = "Description", alternate = {"description"})
    private String description;

    @SerializedName(value = "Type", alternate = {"type"})
    private StatisticType type;

    /**
     * Gson maps the field itself, so the JSON key stays IsReversed even though the accessors are
     * named getReversed and setReversed; renaming the accessors does not change the wire key.
     */
    @SerializedName(value = "IsReversed", alternate = {"isReversed"})
    private boolean isReversed;

    @SerializedName(value = "ResponsibleCanEditQuota", alternate = {"responsibleCanEditQuota"})
    private boolean responsibleCanEditQuota;

    /**
     * The responsible role is a full nested TerminalDtoOld, so reading a statistic also reads that
     * terminal, with its own nested children and statistics when they are present.
     */
    @SerializedName(value = "ResponsibleRole", alternate = {"responsibleRole"})
    private TerminalDtoOld responsibleRole;

    /**
     * Boxed, unlike id, so a missing creator or organization reads as null.
     */
    @SerializedName(value = "CreatorId", alternate = {"creatorId"})
    private Integer creatorId;

    @SerializedName(value = "OrganizationId", alternate = {"organizationId"})
    private Integer organizationId;

    @SerializedName(value = "Created", alternate = {"created"})
    private LocalDate created;

    /**
     * Both bounds are boxed, so either may be null when its key is absent.
     */
    @SerializedName(value = "MaxOy", alternate = {"maxOy"})
    private Double maxOy;

    @SerializedName(value = "MinOy", alternate = {"minOy"})
    private Double minOy;

    /**
     * isIco is primitive and defaults to false, while its ordinal companion is boxed and reads as
     * null when absent.
     */
    @SerializedName(value = "IsIco", alternate = {"isIco"})
    private boolean isIco;

    @SerializedName(value = "IcoOrdinal", alternate = {"icoOrdinal"})
    private Integer icoOrdinal;

    /**
     * The weekly and daily series share one shape; StatisticsDataDtoOld.createEmptyWeek builds a
     * seven-slot, zero-filled instance of it.
     */
    @SerializedName(value = "Weekly", alternate = {"weekly"})
    private StatisticsDataDtoOld weekly;

    @SerializedName(value = "Daily", alternate = {"daily"})
    private StatisticsDataDtoOld daily;

    /**
     * First and last weekend are separate LocalDate fields, and this class does not compare them
     * with each other.
     */
    @SerializedName(value = "FirstWeekend", alternate = {"firstWeekend"})
    private LocalDate firstWeekend;

    @SerializedName(value = "LastWeekend", alternate = {"lastWeekend"})
    private LocalDate lastWeekend;

    @SerializedName(value = "Status", alternate = {"status"})
    private StatisticStatus status;

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public boolean getReversed() {
        return this.isReversed;
    }

    public void setReversed(final boolean reversed) {
        this.isReversed = reversed;
    }

    public TerminalDtoOld getResponsibleRole() {
        return responsibleRole;
    }

    public void setResponsibleRole(final TerminalDtoOld responsibleRole) {
        this.responsibleRole = responsibleRole;
    }

    public StatisticsDataDtoOld getWeekly() {
        return weekly;
    }

    public void setWeekly(final StatisticsDataDtoOld weekly) {
        this.weekly = weekly;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public LocalDate getCreated() {
        return created;
    }

    public void setCreated(final LocalDate created) {
        this.created = created;
    }

    public Double getMaxOy() {
        return maxOy;
    }

    public void setMaxOy(final Double maxOy) {
        this.maxOy = maxOy;
    }

    public Double getMinOy() {
        return minOy;
    }

    public void setMinOy(final Double minOy) {
        this.minOy = minOy;
    }

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(final Integer organizationId) {
        this.organizationId = organizationId;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(final Integer creatorId) {
        this.creatorId = creatorId;
    }

    public boolean isIco() {
        return this.isIco;
    }

    public void setIco(final boolean ico) {
        this.isIco = ico;
    }

    public StatisticsDataDtoOld getDaily() {
        return daily;
    }

    public void setDaily(final StatisticsDataDtoOld daily) {
        this.daily = daily;
    }

    public boolean isResponsibleCanEditQuota() {
        return responsibleCanEditQuota;
    }

    public void setResponsibleCanEditQuota(final boolean responsibleCanEditQuota) {
        this.responsibleCanEditQuota = responsibleCanEditQuota;
    }

    public StatisticType getType() {
        return type;
    }

    public void setType(final StatisticType type) {
        this.type = type;
    }

    public Integer getIcoOrdinal() {
        return icoOrdinal;
    }

    /**
     * The setters from here on omit the final modifier used above, which makes no difference to
     * callers.
     */
    public void setIcoOrdinal(Integer icoOrdinal) {
        this.icoOrdinal = icoOrdinal;
    }

    public LocalDate getFirstWeekend() {
        return firstWeekend;
    }

    public void setFirstWeekend(LocalDate firstWeekend) {
        this.firstWeekend = firstWeekend;
    }

    public LocalDate getLastWeekend() {
        return lastWeekend;
    }

    public void setLastWeekend(LocalDate lastWeekend) {
        this.lastWeekend = lastWeekend;
    }

    public StatisticStatus getStatus() {
        return status;
    }

    public void setStatus(StatisticStatus status) {
        this.status = status;
    }
}
