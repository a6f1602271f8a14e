/*
 * Holds one organization as a Gson-mapped node in a tree: identity, settings, head terminal id,
 * its terminals, nested child organizations, and display fields such as color, order, state and
 * archive flag. Nesting comes from children holding the same type, so one object can carry a whole
 * subtree to any depth. The accessors only read and write fields. Nothing here orders children or
 * checks the head terminal against the terminal list.
 */
package com.selnenia.goodmanagement.api.contracts.organization;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.organizationsettings.OrganizationSettingsDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.enums.OrganizationState;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;

import java.util.List;

/**
 * Represents organization entity information
 */
@Deprecated
public class OrganizationDtoOld {
    
	/**
	 * Unlike the fields from Color down, id, name, settings, headTerminalId, terminals and
	 * children each have a single JSON key with no alternate, so only these exact lowercase
	 * spellings are read.
	 */
	@SerializedName("id")
	private Integer id;
	
	@SerializedName("name")
	private String name;

	@SerializedName("settings")
	private OrganizationSettingsDtoOld settings;
	
    /**
     * The JSON key headTerminalId differs from the field name, so changing this annotation changes
     * the wire format. Because the field is a primitive, it reads as 0 when the key is absent.
     */
    @SerializedName("headTerminalId")
    private int terminalId;

    @SerializedName("terminals")
    private List<TerminalDtoOld> terminals;

    @SerializedName("children")
    private List<OrganizationDtoOld> children;

    @SerializedName(value = "Color", alternate = "color")
    private String color;

    @SerializedName(value = "SubjectsPosition", alternate = "subjectsPosition")
    private SubjectsPosition subjectsPosition;

    @SerializedName(value = "Order", alternate = "order")
    private Integer order;

    @SerializedName(value = "State", alternate = "state")
    private OrganizationState state;

    /**
     * This field is boxed, so it may be null as well as true or false. Its JSON key comes from the
     * annotation, not from the getArchived and setArchived accessor names.
     */
    @SerializedName(value = "IsArchived", alternate = "isArchived")
    private Boolean isArchived;

    public OrganizationDtoOld() {}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public OrganizationSettingsDtoOld getSettings() {
		return settings;
	}

	public void setSettings(OrganizationSettingsDtoOld settings) {
		this.settings = settings;
	}

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public List<TerminalDtoOld> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<TerminalDtoOld> terminals) {
        this.terminals = terminals;
    }

    public List<OrganizationDtoOld> getChildren() {
        return children;
    }

    public void setChildren(List<OrganizationDtoOld> children) {
        this.children = children;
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

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public OrganizationState getState() {
        return state;
    }

    public void setState(OrganizationState state) {
        this.state = state;
    }

    public Boolean getArchived() {
        return isArchived;
    }

    public void setArchived(Boolean archived) {
        isArchived = archived;
    }
}
