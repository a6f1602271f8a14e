/*
 * Gson-mapped organization node in a holding tree. Besides its own fields, it carries the
 * terminals that belong to it and a list of child organizations of the same type, so one parse
 * builds the nested structure. Each node also keeps its parent's id and an order value. The
 * accessors only store and return fields, sharing list instances with the caller.
 */
package com.selnenia.goodmanagement.api.dto.organization;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalHoldingDto;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;

import java.util.List;

public class OrganizationHoldingDto {
    @SerializedName("id")
    private int id;

    /**
     * Null for a node with no parent. Nothing here keeps it equal to the id of the node whose
     * children list holds this one.
     */
    @SerializedName("parentId")
    private Integer parentId;

    @SerializedName("terminals")
    private List<TerminalHoldingDto> terminals;

    @SerializedName("color")
    private String color;

    @SerializedName("subjectsPosition")
    private SubjectsPosition subjectsPosition;

    @SerializedName("name")
    private String name;

    /**
     * Recursive list; the tree must contain no cycles, since Gson serializes children by recursing
     * into each node.
     */
    @SerializedName("children")
    private List<OrganizationHoldingDto> children;

    /**
     * Plain int with no sorting applied here, so lists stay in the order they arrive.
     */
    @SerializedName("order")
    private int order;

    @SerializedName("archived")
    private boolean archived;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public List<TerminalHoldingDto> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<TerminalHoldingDto> terminals) {
        this.terminals = terminals;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public SubjectsPosition getSubjectsPosition() {
        return subjectsPosition;
    }

    public void setSubjectsPosition(SubjectsPosition subjectsPosition) {
        this.subjectsPosition = subjectsPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<OrganizationHoldingDto> getChildren() {
        return children;
    }

    public void setChildren(List<OrganizationHoldingDto> children) {
        this.children = children;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
