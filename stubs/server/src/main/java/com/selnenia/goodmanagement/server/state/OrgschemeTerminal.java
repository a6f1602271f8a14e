package com.selnenia.goodmanagement.server.state;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * The chart fields of a terminal (position) that the core Terminal does not hold; its id is the
 * terminal's id.
 */
public class OrgschemeTerminal extends Entity {
    public String shortName;
    public String subUnitName;
    public String shortSubUnitName;
    public String color;
    public boolean showSubjects;
    /** A SubjectsPosition name. */
    public String subjectPosition;
    public String perfectPicture;
    public String valuableEndProduct;
    /** A DisplayRelationships name. */
    public String displayRelationships;

    /** The row of the terminal, made empty on first use (seed terminals have none). */
    public static OrgschemeTerminal of(Terminal terminal) {
        Table<OrgschemeTerminal> table = Store.table(OrgschemeTerminal.class);
        OrgschemeTerminal row = table.get(terminal.id);
        if (row == null) {
            row = new OrgschemeTerminal();
            row.id = terminal.id;
            table.insert(row);
        }
        return row;
    }
}
