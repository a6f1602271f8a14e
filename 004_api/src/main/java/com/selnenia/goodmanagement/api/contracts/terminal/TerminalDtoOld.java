/*
 * Models a terminal as a node in a tree for Gson transfer. It names the unit, links a user and an
 * organization, points to its parent both as an object and as a parentId number, and lists its
 * children, statistics, objectives, working-folder directives, level and permission maps. Children
 * are themselves TerminalDtoOld, so reading one terminal may read a whole subtree, and
 * StatisticDtoOld can point back to a terminal as its responsible role. Every key is written
 * capitalized and read in either casing. The class only stores values and keeps parent, parentId
 * and children independent of one another.
 */
package com.selnenia.goodmanagement.api.contracts.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.directive.DirectiveDtoOld;
import com.selnenia.goodmanagement.api.contracts.organization.OrganizationDtoOld;
import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.contracts.planning.ObjectiveDtoOld;
import com.selnenia.goodmanagement.api.contracts.statistics.StatisticDtoOld;
import com.selnenia.goodmanagement.api.contracts.user.UserDtoOld;
import com.selnenia.goodmanagement.api.enums.DisplayRelationships;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class TerminalDtoOld {
    /**
     * id is primitive and reads as 0 when its key is absent.
     */
    @SerializedName(value = "Id", alternate = {"id"})
    private int id;

    @SerializedName(value = "Name", alternate = {"name"})
    private String name;

    @SerializedName(value = "ShortName", alternate = {"shortName"})
    private String shortName;

    /**
     * The terminal has its own subUnitName and short form alongside organizationInfo, which also
     * carries a subUnitName; these are separate fields and this class does not sync them.
     */
    @SerializedName(value = "SubUnitName", alternate = {"subUnitName"})
    private String subUnitName;

    @SerializedName(value = "ShortSubUnitName", alternate = {"shortSubUnitName"})
    private String shortSubUnitName;

    @SerializedName(value = "PerfectPicture", alternate = {"perfectPicture"})
    private String perfectPicture;

    @SerializedName(value = "User", alternate = {"user"})
    private UserDtoOld user;

    /**
     * The parent is a full object, so nesting can repeat upward; parentId below holds a numeric
     * parent reference separately, and nothing here checks that it matches parent.getId().
     */
    @SerializedName(value = "Parent", alternate = {"parent"})
    private TerminalDtoOld parent;

    @SerializedName(value = "ValuableEndProduct", alternate = {"valuableEndProduct"})
    private String valuableEndProduct;

    @SerializedName(value = "State", alternate = {"state"})
    private TerminalState state;

    @SerializedName(value = "Color", alternate = {"color"})
    private String color;

    /**
     * The field is named showSubject but the wire key is ShowSubjects. Gson follows the
     * annotation, so renaming the field leaves the JSON unchanged. Being boxed, the value reads as
     * null rather than false when absent.
     */
    @SerializedName(value = "ShowSubjects", alternate = {"showSubjects"})
    private Boolean showSubject;

    @SerializedName(value = "SubjectPosition", alternate = {"subjectPosition"})
    private SubjectsPosition subjectPosition;

    @SerializedName(value = "DisplayRelationships", alternate = {"displayRelationships"})
    private DisplayRelationships displayRelationships;

    /**
     * organizationInfo is the light form with only an id and a sub-unit name, while organization
     * holds the full OrganizationDtoOld; both may be set at once.
     */
    @SerializedName(value = "OrganizationInfo", alternate = {"organizationInfo"})
    private OrganizationInfoDto organizationInfo;

    @SerializedName(value = "Organization", alternate = {"organization"})
    private OrganizationDtoOld organization;

    /**
     * The level supplies display settings and its own permission maps; in TerminalLevelDtoOld
     * those permission values are plain strings rather than TerminalPermissionDtoOld.
     */
    @SerializedName(value = "Level", alternate = {"level"})
    private TerminalLevelDtoOld level;

    /**
     * Children, statistics, objectives and working folder have no initializer, so each is null,
     * not empty, when its key is missing; code iterating them must check for null.
     */
    @SerializedName(value = "Children", alternate = {"children"})
    private List<TerminalDtoOld> children;

    @SerializedName(value = "Statistics", alternate = {"statistics"})
    private List<StatisticDtoOld> statistics;

    @SerializedName(value = "Objectives", alternate = {"objectives"})
    private List<ObjectiveDtoOld> objectives;

    @SerializedName(value = "WorkingFolder", alternate = {"workingFolder"})
    private List<DirectiveDtoOld> workingFolder;

    /**
     * order and parentId are boxed, so a terminal without these keys reads null rather than 0; no
     * sorting by order happens in this class.
     */
    @SerializedName(value = "Order", alternate = {"order"})
    private Integer order;

    @SerializedName(value = "ParentId", alternate = {"parentId"})
    private Integer parentId;

    /**
     * Starts as an empty HashMap, so a terminal built by its default constructor, as Gson does for
     * a class that has one, has no permissions rather than null when the key is absent. Keys are
     * Permission constants, and each value holds a value string and an override flag.
     */
    @SerializedName(value = "Permissions", alternate = {"permissions"})
    private Map<Permission, TerminalPermissionDtoOld> permissions = new HashMap<>();

    /**
     * Same default as permissions, keyed by HoldingPermission; calling the setter with null
     * replaces the empty map with null.
     */
    @SerializedName(value = "HoldingPermissions", alternate = {"holdingPermissions"})
    private Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions = new HashMap<>();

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

    public UserDtoOld getUser() {
        return user;
    }

    public void setUser(final UserDtoOld user) {
        this.user = user;
    }

    public OrganizationInfoDto getOrganizationInfo() {
        return this.organizationInfo;
    }

    public void setOrganizationInfo(final OrganizationInfoDto organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    public String getSubUnitName() {
        return this.subUnitName;
    }

    public void setSubUnitName(final String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public TerminalLevelDtoOld getLevel() {
        return level;
    }

    public void setLevel(final TerminalLevelDtoOld level) {
        this.level = level;
    }

    public List<TerminalDtoOld> getChildren() {
        return children;
    }

    public void setChildren(final List<TerminalDtoOld> children) {
        this.children = children;
    }

    public List<StatisticDtoOld> getStatistics() {
        return statistics;
    }

    public void setStatistics(final List<StatisticDtoOld> statistics) {
        this.statistics = statistics;
    }

    public String getPerfectPicture() {
        return perfectPicture;
    }

    public void setPerfectPicture(final String perfectPicture) {
        this.perfectPicture = perfectPicture;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(final String shortName) {
        this.shortName = shortName;
    }

    public List<ObjectiveDtoOld> getObjectives() {
        return objectives;
    }

    public void setObjectives(final List<ObjectiveDtoOld> objectives) {
        this.objectives = objectives;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(final Integer order) {
        this.order = order;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(final Integer parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns the live map, so changes made by the caller alter this terminal's permissions
     * directly.
     */
    public Map<Permission, TerminalPermissionDtoOld> getPermissions() {
        return permissions;
    }

    /**
     * Stores the passed map reference as is, so later changes to that map show through here.
     */
    public void setPermissions(
            final Map<Permission, TerminalPermissionDtoOld> permissions) {
        this.permissions = permissions;
    }

    public Map<HoldingPermission, HoldingPermissionDtoOld> getHoldingPermissions() {
        return holdingPermissions;
    }

    public void setHoldingPermissions(
            final Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions) {
        this.holdingPermissions = holdingPermissions;
    }

    public DisplayRelationships getDisplayRelationships() {
        return displayRelationships;
    }

    public void setDisplayRelationships(
            final DisplayRelationships displayRelationships) {
        this.displayRelationships = displayRelationships;
    }

    public TerminalState getState() {
        return state;
    }

    public void setState(final TerminalState state) {
        this.state = state;
    }

    public String getValuableEndProduct() {
        return valuableEndProduct;
    }

    public void setValuableEndProduct(final String valuableEndProduct) {
        this.valuableEndProduct = valuableEndProduct;
    }

    public SubjectsPosition getSubjectPosition() {
        return subjectPosition;
    }

    public void setSubjectPosition(final SubjectsPosition subjectPosition) {
        this.subjectPosition = subjectPosition;
    }

    public Boolean getShowSubject() {
        return showSubject;
    }

    public void setShowSubject(final Boolean showSubject) {
        this.showSubject = showSubject;
    }

    public String getColor() {
        return color;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public TerminalDtoOld getParent() {
        return parent;
    }

    public void setParent(final TerminalDtoOld parent) {
        this.parent = parent;
    }

    public OrganizationDtoOld getOrganization() {
        return organization;
    }

    public void setOrganization(final OrganizationDtoOld organization) {
        this.organization = organization;
    }

    public String getShortSubUnitName() {
        return shortSubUnitName;
    }

    public void setShortSubUnitName(final String shortSubUnitName) {
        this.shortSubUnitName = shortSubUnitName;
    }

    public List<DirectiveDtoOld> getWorkingFolder() {
        return workingFolder;
    }

    public void setWorkingFolder(List<DirectiveDtoOld> workingFolder) {
        this.workingFolder = workingFolder;
    }
}
