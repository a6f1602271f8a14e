/*
 * Describes one node of a terminal tree. Each node carries its names, user, display settings,
 * level, state and order, plus a children list of more TerminalSchemeDto nodes, so a single root
 * object holds a whole nested scheme. The link upward is a TerminalShortDto parent, not another
 * TerminalSchemeDto, so parent links are not part of the children recursion. Gson binds every
 * field through its SerializedName key, and the accessors only read or replace fields, without
 * checks or copies.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelDetailedDto;
import com.selnenia.goodmanagement.api.dto.user.UserSchemaDto;
import com.selnenia.goodmanagement.api.enums.DisplayRelationships;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;

import java.util.List;

public class TerminalSchemeDto {
    /**
     * Recursive: Gson reads each child as another TerminalSchemeDto, so the tree's depth follows
     * the JSON nesting; a leaf's children is null when the key is absent, or empty when sent as
     * [].
     */
    @SerializedName("children")
    private List<TerminalSchemeDto> children;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("subUnitName")
    private String subUnitName;

    @SerializedName("shortSubUnitName")
    private String shortSubUnitName;

    /**
     * A nested UserSchemaDto; null when the JSON has no user.
     */
    @SerializedName("user")
    private UserSchemaDto user;

    /**
     * Typed as TerminalShortDto, a different class from this node, so reading a child's parent
     * gives that class's fields, not a full node.
     */
    @SerializedName("parent")
    private TerminalShortDto parent;

    @SerializedName("color")
    private String color;

    /**
     * A primitive boolean, so an absent showSubjects reads as false.
     */
    @SerializedName("showSubjects")
    private boolean showSubjects;

    /**
     * Gson matches the enum fields here by name when reading; an unknown string leaves them null.
     */
    @SerializedName("subjectPosition")
    private SubjectsPosition subjectPosition;

    @SerializedName("perfectPicture")
    private String perfectPicture;

    @SerializedName("valuableEndProduct")
    private String valuableEndProduct;

    /**
     * A nested TerminalLevelDetailedDto, whereas TerminalOrgschemeTemplateDto keeps level as a
     * plain Integer.
     */
    @SerializedName("level")
    private TerminalLevelDetailedDto level;

    @SerializedName("state")
    private TerminalState state;

    /**
     * An Integer, so a node with no order is null rather than 0, and sorting siblings by it must
     * handle null.
     */
    @SerializedName("order")
    private Integer order;

    @SerializedName("displayRelationships")
    private DisplayRelationships displayRelationships;

    /**
     * Returns the stored list itself, so a caller's edits change this node's subtree.
     */
    public List<TerminalSchemeDto> getChildren() {
        return children;
    }

    public void setChildren(List<TerminalSchemeDto> children) {
        this.children = children;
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

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public String getShortSubUnitName() {
        return shortSubUnitName;
    }

    public void setShortSubUnitName(String shortSubUnitName) {
        this.shortSubUnitName = shortSubUnitName;
    }

    public UserSchemaDto getUser() {
        return user;
    }

    public void setUser(UserSchemaDto user) {
        this.user = user;
    }

    public TerminalShortDto getParent() {
        return parent;
    }

    public void setParent(TerminalShortDto parent) {
        this.parent = parent;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isShowSubjects() {
        return showSubjects;
    }

    public void setShowSubjects(boolean showSubjects) {
        this.showSubjects = showSubjects;
    }

    public SubjectsPosition getSubjectPosition() {
        return subjectPosition;
    }

    public void setSubjectPosition(SubjectsPosition subjectPosition) {
        this.subjectPosition = subjectPosition;
    }

    public String getPerfectPicture() {
        return perfectPicture;
    }

    public void setPerfectPicture(String perfectPicture) {
        this.perfectPicture = perfectPicture;
    }

    public String getValuableEndProduct() {
        return valuableEndProduct;
    }

    public void setValuableEndProduct(String valuableEndProduct) {
        this.valuableEndProduct = valuableEndProduct;
    }

    public TerminalLevelDetailedDto getLevel() {
        return level;
    }

    public void setLevel(TerminalLevelDetailedDto level) {
        this.level = level;
    }

    public TerminalState getState() {
        return state;
    }

    public void setState(TerminalState state) {
        this.state = state;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public DisplayRelationships getDisplayRelationships() {
        return displayRelationships;
    }

    public void setDisplayRelationships(DisplayRelationships displayRelationships) {
        this.displayRelationships = displayRelationships;
    }
}
