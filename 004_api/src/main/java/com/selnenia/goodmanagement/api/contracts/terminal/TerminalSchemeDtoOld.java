/*
 * Carries one node of a terminal scheme tree between JSON and Java through Gson. Each node holds
 * its identity, full and short names, color, subject display settings, a user, an order, a level,
 * a state and a nested list of child nodes of the same type. Each @SerializedName gives a
 * capitalised primary key plus a lower-case alternate. Reading accepts either spelling, while
 * writing emits only the capitalised one. The accessors only read and write fields and hold no
 * logic, so any walk over the tree or any check on its contents is left to the callers.
 */
package com.selnenia.goodmanagement.api.contracts.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.user.UserDtoOld;
import com.selnenia.goodmanagement.api.enums.DisplayRelationships;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;

import java.util.List;

/**
 * Marked deprecated, so the compiler warns wherever this type is used outside deprecated code. The
 * getters and setters come first and the mapped fields are declared at the end of the class.
 */
@Deprecated
public class TerminalSchemeDtoOld {

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String value) {
        this.subUnitName = value;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through the list alter this
     * node's children. It is null when the JSON had no children key at all.
     */
    public List<TerminalSchemeDtoOld> getChildren() {
        return children;
    }

    public void setChildren(List<TerminalSchemeDtoOld> value) {
        this.children = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Boxed Boolean, so null means the key was absent, which is distinct from an explicit false.
     */
    public Boolean getShowSubject() {
        return showSubject;
    }

    public void setShowSubject(Boolean showSubject) {
        this.showSubject = showSubject;
    }

    public SubjectsPosition getSubjectPosition() {
        return subjectPosition;
    }

    public void setSubjectPosition(SubjectsPosition subjectPosition) {
        this.subjectPosition = subjectPosition;
    }

    public UserDtoOld getUser() {
        return user;
    }

    public void setUser(UserDtoOld user) {
        this.user = user;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getValuableEndProduct() {
        return valuableEndProduct;
    }

    public void setValuableEndProduct(String valuableEndProduct) {
        this.valuableEndProduct = valuableEndProduct;
    }

    public TerminalLevelDtoOld getLevel() {
        return level;
    }

    public void setLevel(TerminalLevelDtoOld level) {
        this.level = level;
    }

    public TerminalState getState() {
        return state;
    }

    public void setState(TerminalState state) {
        this.state = state;
    }

    /**
     * Backed by a primitive boolean, so a node whose JSON lacks HasClones reports false rather
     * than null.
     */
    public boolean isHasClones() {
        return hasClones;
    }

    public void setHasClones(boolean hasClones) {
        this.hasClones = hasClones;
    }

    public DisplayRelationships getDisplayRelationships() {
        return displayRelationships;
    }

    public void setDisplayRelationships(DisplayRelationships displayRelationships) {
        this.displayRelationships = displayRelationships;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getShortSubUnitName() {
        return shortSubUnitName;
    }

    public void setShortSubUnitName(String shortSubUnitName) {
        this.shortSubUnitName = shortSubUnitName;
    }

    /**
     * Primitive int, so a node whose JSON lacks an Id key gets 0 rather than null.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;
    @SerializedName(value = "Name", alternate = "name")
    private String name;
    @SerializedName(value = "ShortName", alternate = "shortName")
    private String shortName;
    @SerializedName(value = "SubUnitName", alternate = "subUnitName")
    private String subUnitName;
    @SerializedName(value = "ShortSubUnitName", alternate = "shortSubUnitName")
    private String shortSubUnitName;
    /**
     * Each child is a full node of this same type, so the scheme nests to whatever depth the JSON
     * has.
     */
    @SerializedName(value = "Children", alternate = "children")
    private List<TerminalSchemeDtoOld> children;
    @SerializedName(value = "Color", alternate = "color")
    private String color;
    @SerializedName(value = "ValuableEndProduct", alternate = "valuableEndProduct")
    private String valuableEndProduct;

    /**
     * The JSON key is plural, ShowSubjects or showSubjects, while the field and its accessors use
     * the singular name. Renaming the field leaves the mapping intact, but changing the key string
     * does not.
     */
    @SerializedName(value = "ShowSubjects", alternate = "showSubjects")
    private Boolean showSubject;

    @SerializedName(value = "SubjectPosition", alternate = "subjectPosition")
    private SubjectsPosition subjectPosition;

    @SerializedName(value = "User", alternate = "user")
    private UserDtoOld user;

    /**
     * Boxed Integer, so a node without an order stays null instead of reading 0.
     */
    @SerializedName(value = "Order", alternate = "order")
    private Integer order;

    @SerializedName(value = "Level", alternate = "level")
    private TerminalLevelDtoOld level;

    @SerializedName(value = "State", alternate = "state")
    private TerminalState state;

    @SerializedName(value = "HasClones", alternate = "hasClones")
    private boolean hasClones;

    @SerializedName(value = "DisplayRelationships", alternate = "displayRelationships")
    private DisplayRelationships displayRelationships;
}
