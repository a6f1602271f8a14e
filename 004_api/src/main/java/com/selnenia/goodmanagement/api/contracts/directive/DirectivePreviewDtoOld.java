/*
 * Carries the list-view form of a directive, without the body: identity, status, type, validity
 * dates, code and series ids, collections, organization, creator, version and read flag. Gson maps
 * it through the annotated fields, writing PascalCase keys and also accepting camelCase ones.
 * FullDirectiveDtoOld extends it, so these fields also appear in full-directive JSON and their
 * serialized names are taken there.
 */
package com.selnenia.goodmanagement.api.contracts.directive;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.OrgpolicyCollectionDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;

import java.time.LocalDate;
import java.util.List;

@Deprecated
public class DirectivePreviewDtoOld {

    /**
     * Primitive, so a missing Id parses as 0.
     */
    @SerializedName(value = "Id", alternate = {"id"})
    private int id;

    @SerializedName(value = "Number", alternate = {"number"})
    private Integer number;

    @SerializedName(value = "Title", alternate = {"title"})
    private String title;

    @SerializedName(value = "Status", alternate = {"status"})
    private DirectiveStatus status;

    @SerializedName(value = "Type", alternate = {"type"})
    private OrgpolicyType type;

    /**
     * From and To are LocalDate, so the parsing Gson needs a registered java.time adapter. A
     * missing key leaves either one null, which callers reading a date range must allow for.
     */
    @SerializedName(value = "From", alternate = {"from"})
    private LocalDate from;

    @SerializedName(value = "To", alternate = {"to"})
    private LocalDate to;

    /**
     * Only ids are carried for the code and the series, next to the nested Series object. Gson
     * fills each from its own key and never derives one from the other.
     */
    @SerializedName(value = "CodeId", alternate = {"codeId"})
    private Integer codeId;

    @SerializedName(value = "SeriesId", alternate = {"seriesId"})
    private Integer seriesId;

    @SerializedName(value = "Series", alternate = {"series"})
    private OrgpolicyCollectionDtoOld series;

    /**
     * This is null, not an empty list, when the Collections key is absent.
     */
    @SerializedName(value = "Collections", alternate = {"collections"})
    private List<OrgpolicyCollectionDtoOld> collections;

    @SerializedName(value = "Ordinal", alternate = {"ordinal"})
    private Integer ordinal;

    @SerializedName(value = "Organization", alternate = {"organization"})
    private TerminalDtoOld organization;

    @SerializedName(value = "Creator", alternate = {"creator"})
    private TerminalDtoOld creator;

    /**
     * Primitive int, so a missing Version key gives 0. The value is always written on output,
     * unlike the boxed fields, which Gson omits when null by default.
     */
    @SerializedName(value = "Version", alternate = {"version"})
    private int version;

    /**
     * Serialized as "IsDirectiveRead". Gson binds the field itself, so renaming the
     * isDirectiveRead/setDirectiveRead accessors does not change the JSON.
     */
    @SerializedName(value = "IsDirectiveRead", alternate = {"isDirectiveRead"})
    private boolean isDirectiveRead;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DirectiveStatus getStatus() {
        return status;
    }

    public void setStatus(DirectiveStatus status) {
        this.status = status;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public LocalDate getFrom() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public boolean isDirectiveRead() {
        return isDirectiveRead;
    }

    public void setDirectiveRead(boolean directiveRead) {
        isDirectiveRead = directiveRead;
    }

    public OrgpolicyType getType() {
        return type;
    }

    public void setType(OrgpolicyType type) {
        this.type = type;
    }

    public LocalDate getTo() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to = to;
    }

    public Integer getCodeId() {
        return codeId;
    }

    public void setCodeId(Integer codeId) {
        this.codeId = codeId;
    }

    public Integer getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Integer seriesId) {
        this.seriesId = seriesId;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    public TerminalDtoOld getCreator() {
        return creator;
    }

    public void setCreator(TerminalDtoOld creator) {
        this.creator = creator;
    }

    public TerminalDtoOld getOrganization() {
        return organization;
    }

    public void setOrganization(TerminalDtoOld organization) {
        this.organization = organization;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public OrgpolicyCollectionDtoOld getSeries() {
        return series;
    }

    public void setSeries(OrgpolicyCollectionDtoOld series) {
        this.series = series;
    }

    public List<OrgpolicyCollectionDtoOld> getCollections() {
        return collections;
    }

    public void setCollections(List<OrgpolicyCollectionDtoOld> collections) {
        this.collections = collections;
    }
}
