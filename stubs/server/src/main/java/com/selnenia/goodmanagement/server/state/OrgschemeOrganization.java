package com.selnenia.goodmanagement.server.state;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * The holding-chart fields of an organisation that the core Organization does not hold; its id is
 * the organisation's id.
 */
public class OrgschemeOrganization extends Entity {
    public String color;
    /** A SubjectsPosition name. */
    public String subjectsPosition;

    /** The row of the organisation, made empty on first use when the seed has none. */
    public static OrgschemeOrganization of(Organization organization) {
        Table<OrgschemeOrganization> table = Store.table(OrgschemeOrganization.class);
        OrgschemeOrganization row = table.get(organization.id);
        if (row == null) {
            row = new OrgschemeOrganization();
            row.id = organization.id;
            table.insert(row);
        }
        return row;
    }
}
