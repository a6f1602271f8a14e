/*
 * Holds a directive in full: its identifiers, creator, organization, series, status, type,
 * validity dates, body, creation date and ordering, plus the list of its versions. Each field maps
 * to the JSON key in its @SerializedName, and the class has only getters and setters.
 * DirectiveVersionDto, the element type of versions, has the same fields as this class except
 * originalId, codeId, creator, organization, series, body and versions.
 */
package com.selnenia.goodmanagement.api.dto.directive;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.OrgpolicyCollectionDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDirectiveDto;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;

import java.time.LocalDate;
import java.util.List;

public class DirectiveFullDto {
    /**
     * originalId and codeId are boxed, so each is null when the JSON omits it or sends null.
     */
    @SerializedName("originalId")
    private Integer originalId;

    @SerializedName("codeId")
    private Integer codeId;

    @SerializedName("creator")
    private TerminalDirectiveDto creator;

    @SerializedName("organization")
    private OrganizationShortDto organization;

    @SerializedName("series")
    private OrgpolicyCollectionDto series;

    @SerializedName("id")
    private int id;

    @SerializedName("number")
    private Integer number;

    @SerializedName("title")
    private String title;

    /**
     * status is read by constant name into DirectiveStatus, and a name with no matching constant
     * becomes null.
     */
    @SerializedName("status")
    private DirectiveStatus status;

    @SerializedName("type")
    private OrgpolicyType type;

    /**
     * from and to are read through whatever LocalDate adapter the Gson instance registers, since
     * Gson has none built in. Either may be null.
     */
    @SerializedName("from")
    private LocalDate from;

    @SerializedName("to")
    private LocalDate to;

    @SerializedName("body")
    private String body;

    /**
     * created is a LocalDate here, a date with no time or zone, unlike AnnouncementDto and
     * MessageDto, where created is a ZonedDateTime.
     */
    @SerializedName("created")
    private LocalDate created;

    @SerializedName("ordinal")
    private Integer ordinal;

    /**
     * version is a primitive int, so an absent key gives 0. ordinal and number are Integer and
     * stay null instead.
     */
    @SerializedName("version")
    private int version;

    /**
     * Each element has the DirectiveVersionDto shape. The getter returns this list without
     * copying, and the list is null when the key is absent.
     */
    @SerializedName("versions")
    private List<DirectiveVersionDto> versions;

    public Integer getOriginalId() {
        return originalId;
    }

    public void setOriginalId(Integer originalId) {
        this.originalId = originalId;
    }

    public Integer getCodeId() {
        return codeId;
    }

    public void setCodeId(Integer codeId) {
        this.codeId = codeId;
    }

    public TerminalDirectiveDto getCreator() {
        return creator;
    }

    public void setCreator(TerminalDirectiveDto creator) {
        this.creator = creator;
    }

    public OrganizationShortDto getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationShortDto organization) {
        this.organization = organization;
    }

    public OrgpolicyCollectionDto getSeries() {
        return series;
    }

    public void setSeries(OrgpolicyCollectionDto series) {
        this.series = series;
    }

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

    public DirectiveStatus getStatus() {
        return status;
    }

    public void setStatus(DirectiveStatus status) {
        this.status = status;
    }

    public OrgpolicyType getType() {
        return type;
    }

    public void setType(OrgpolicyType type) {
        this.type = type;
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public LocalDate getCreated() {
        return created;
    }

    public void setCreated(LocalDate created) {
        this.created = created;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<DirectiveVersionDto> getVersions() {
        return versions;
    }

    public void setVersions(List<DirectiveVersionDto> versions) {
        this.versions = versions;
    }
}
