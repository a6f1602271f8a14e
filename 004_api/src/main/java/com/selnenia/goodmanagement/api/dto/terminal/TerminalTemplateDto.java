/*
 * Describes one terminal node of a tree: its own display settings, level, order and relationship
 * mode, plus a list of child nodes of the same type. Gson reads and writes every field by the key
 * in its annotation and recurses through "children" to any depth. The wrapper types
 * organizationId, parentId and order let a missing key stay null, distinct from zero, while id and
 * showSubjects fall back to 0 and false.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organizationschema.TerminalLevelDetailedDto;
import com.selnenia.goodmanagement.api.enums.DisplayRelationships;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;

import java.util.List;

public class TerminalTemplateDto {
    @SerializedName("organizationId")
    private Integer organizationId;

    /**
     * Null for a root node or when the key is absent; nothing here checks that it matches the id
     * of the node whose children list holds this one.
     */
    @SerializedName("parentId")
    private Integer parentId;

    /**
     * Each child is serialized recursively, so a node must not appear inside its own subtree or
     * Gson recurses until the stack overflows. Null and empty differ in output: default Gson drops
     * a null list's key but writes an empty list as [].
     */
    @SerializedName("children")
    private List<TerminalTemplateDto> children;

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

    @SerializedName("color")
    private String color;

    @SerializedName("showSubjects")
    private boolean showSubjects;

    /**
     * Gson matches the enum by constant name, or by an annotation on the constant; an unrecognised
     * value in incoming JSON leaves this field null.
     */
    @SerializedName("subjectPosition")
    private SubjectsPosition subjectPosition;

    @SerializedName("perfectPicture")
    private String perfectPicture;

    @SerializedName("valuableEndProduct")
    private String valuableEndProduct;

    @SerializedName("level")
    private TerminalLevelDetailedDto level;

    /**
     * Unboxing this to int without a null check throws NullPointerException when no order was
     * given.
     */
    @SerializedName("order")
    private Integer order;

    /**
     * Like subjectPosition, an unknown name in incoming JSON deserializes to null.
     */
    @SerializedName("displayRelationships")
    private DisplayRelationships displayRelationships;

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this node's
     * subtree.
     */
    public List<TerminalTemplateDto> getChildren() {
        return children;
    }

    /**
     * Stores the caller's list reference; later changes to that list show up in this node.
     */
    public void setChildren(List<TerminalTemplateDto> children) {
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
