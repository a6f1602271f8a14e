/*
 * Carries one directive with its full body text, its organization and responsible role,
 * distribution code, series and per-user progress. Gson maps it to JSON through the annotated
 * fields rather than the accessors. Each key is written in PascalCase and also read from its
 * camelCase alternate, so either spelling parses into the same field. Nested directive, terminal
 * and policy types are parsed recursively by the same Gson instance.
 */
package com.selnenia.goodmanagement.api.contracts.directive;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.DistributionCodeDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.OrgpolicyCollectionDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;

import java.time.LocalDate;
import java.util.List;

@Deprecated
public class DirectiveDtoOld {
    /**
     * Primitive int, so an absent Id key leaves 0, which callers can't tell apart from a real id
     * of 0.
     */
    @SerializedName(value = "Id", alternate = {"id"})
    private int id;

    /**
     * Boxed, so a missing number stays null. Under Gson's default settings, null fields are left
     * out of the output JSON rather than written as null.
     */
    @SerializedName(value = "Number", alternate = {"number"})
    private Integer number;

    @SerializedName(value = "Title", alternate = {"title"})
    private String title;

    @SerializedName(value = "Signature", alternate = {"signature"})
    private String signature;

    /**
     * Gson reads the enum by its constant name, and a string that matches no constant yields null
     * rather than an error.
     */
    @SerializedName(value = "Status", alternate = {"status"})
    private DirectiveStatus status;

    @SerializedName(value = "Type", alternate = {"type"})
    private OrgpolicyType type;

    /**
     * Gson has no built-in java.time adapter, so the Gson that parses this class must register one
     * for LocalDate to read these date fields.
     */
    @SerializedName(value = "Published", alternate = {"published"})
    private LocalDate published;

    @SerializedName(value = "Reworked", alternate = {"reworked"})
    private LocalDate reworked;

    @SerializedName(value = "Body", alternate = {"body"})
    private String body;

    /**
     * The id and the nested Organization object are separate keys. Setting one does not update the
     * other, so the caller must keep both consistent.
     */
    @SerializedName(value = "OrganizationId", alternate = {"organizationId"})
    private Integer organizationId;

    @SerializedName(value = "Organization", alternate = {"organization"})
    private TerminalDtoOld organization;

    @SerializedName(value = "ResponsibleRoleId", alternate = {"responsibleRoleId"})
    private Integer responsibleRoleId;

    @SerializedName(value = "Ordinal", alternate = {"ordinal"})
    private Integer ordinal;

    @SerializedName(value = "ResponsibleRole", alternate = {"responsibleRole"})
    private TerminalDtoOld responsibleRole;

    @SerializedName(value = "DistributionCode", alternate = {"distributionCode"})
    private DistributionCodeDtoOld distributionCode;

    @SerializedName(value = "Series", alternate = {"series"})
    private OrgpolicyCollectionDtoOld series;

    /**
     * This is null rather than empty when the Progress key is missing, so check it before
     * iterating.
     */
    @SerializedName(value = "Progress", alternate = {"progress"})
    private List<DirectiveUserProgressDtoOld> progress;

    /**
     * Read from "IsRead" or "isRead", and a missing key leaves false. Gson binds the field itself,
     * so the isRead/setRead accessor names have no effect on the JSON.
     */
    @SerializedName(value = "IsRead", alternate = {"isRead"})
    private boolean isRead;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public OrgpolicyType getType() {
        return type;
    }

    public void setType(OrgpolicyType type) {
        this.type = type;
    }

    public LocalDate getPublished() {
        return published;
    }

    public void setPublished(LocalDate published) {
        this.published = published;
    }

    public LocalDate getReworked() {
        return reworked;
    }

    public void setReworked(LocalDate reworked) {
        this.reworked = reworked;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public TerminalDtoOld getOrganization() {
        return organization;
    }

    public void setOrganization(TerminalDtoOld organization) {
        this.organization = organization;
    }

    public TerminalDtoOld getResponsibleRole() {
        return responsibleRole;
    }

    public void setResponsibleRole(TerminalDtoOld responsibleRole) {
        this.responsibleRole = responsibleRole;
    }

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public Integer getResponsibleRoleId() {
        return responsibleRoleId;
    }

    public void setResponsibleRoleId(Integer responsibleRoleId) {
        this.responsibleRoleId = responsibleRoleId;
    }

    public DistributionCodeDtoOld getDistributionCode() {
        return distributionCode;
    }

    public void setDistributionCode(DistributionCodeDtoOld distributionCode) {
        this.distributionCode = distributionCode;
    }

    public OrgpolicyCollectionDtoOld getSeries() {
        return series;
    }

    public void setSeries(OrgpolicyCollectionDtoOld series) {
        this.series = series;
    }

    public List<DirectiveUserProgressDtoOld> getProgress() {
        return progress;
    }

    public void setProgress(List<DirectiveUserProgressDtoOld> progress) {
        this.progress = progress;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public DirectiveStatus getStatus() {
        return status;
    }

    public void setStatus(DirectiveStatus status) {
        this.status = status;
    }

    /**
     * Boxed, so a missing Ordinal key reads as null, and code that sorts by it must handle null.
     */
    public Integer getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }


}
