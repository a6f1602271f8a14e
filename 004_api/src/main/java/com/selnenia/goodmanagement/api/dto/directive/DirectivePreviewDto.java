/*
 * Carries a short view of a directive for Gson. It holds the id, number, status, title, from and
 * to dates, type, ordinal, creation date, organization, code id, version, creator and series. The
 * accessors only copy fields and hold no logic.
 */
package com.selnenia.goodmanagement.api.dto.directive;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDirectiveDto;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;

import java.time.LocalDate;

public class DirectivePreviewDto {

    /**
     * id is a primitive int, so it reads 0 when the key is absent, whereas the boxed fields below
     * stay null.
     */
    @SerializedName("id")
    private int id;

    /**
     * number, ordinal and codeId are boxed Integers that stay null when missing. Callers must
     * null-check them before unboxing, or an assignment to int throws NullPointerException.
     */
    @SerializedName("number")
    private Integer number;

    @SerializedName("status")
    private DirectiveStatus status;

    @SerializedName("title")
    private String title;

    /**
     * from, to and created are LocalDate values, with no time of day or zone. Gson ships no
     * java.time adapter, so how these are written and parsed depends on how the Gson instance is
     * configured.
     */
    @SerializedName("from")
    private LocalDate from;

    @SerializedName("to")
    private LocalDate to;

    @SerializedName("type")
    private OrgpolicyType type;

    @SerializedName("ordinal")
    private Integer ordinal;

    @SerializedName("created")
    private LocalDate created;

    @SerializedName("organization")
    private OrganizationShortDto organization;

    @SerializedName("codeId")
    private Integer codeId;

    /**
     * Primitive int, so a preview parsed without a version reads 0.
     */
    @SerializedName("version")
    private int version;

    /**
     * The creator is held as a TerminalDirectiveDto, and it is null when the key is absent.
     */
    @SerializedName("creator")
    private TerminalDirectiveDto creator;

    @SerializedName("series")
    private OrgpolicyCollectionDto series;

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

    public DirectiveStatus getStatus() {
        return status;
    }

    public void setStatus(DirectiveStatus status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public LocalDate getFrom() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public LocalDate getTo() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to = to;
    }

    public OrgpolicyType getType() {
        return type;
    }

    public void setType(OrgpolicyType type) {
        this.type = type;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    public LocalDate getCreated() {
        return created;
    }

    public void setCreated(LocalDate created) {
        this.created = created;
    }

    public OrganizationShortDto getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationShortDto organization) {
        this.organization = organization;
    }

    public Integer getCodeId() {
        return codeId;
    }

    public void setCodeId(Integer codeId) {
        this.codeId = codeId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public TerminalDirectiveDto getCreator() {
        return creator;
    }

    public void setCreator(TerminalDirectiveDto creator) {
        this.creator = creator;
    }

    public OrgpolicyCollectionDto getSeries() {
        return series;
    }

    public void setSeries(OrgpolicyCollectionDto series) {
        this.series = series;
    }
}
