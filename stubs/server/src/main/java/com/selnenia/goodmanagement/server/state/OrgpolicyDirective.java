package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * One version of an organisational policy document (directive, instruction or order). A new
 * version of a published document is a new row with the same originalId; the earlier one becomes
 * Archived. Publishing fixes the terminals (positions) the document is distributed to.
 */
public class OrgpolicyDirective extends Entity {
    public int organizationId;
    public int creatorTerminalId;
    /** Id of the first version; equal to id for the first version itself. */
    public int originalId;
    /** Number in the organisation for its type; 0 until first published. */
    public int number;
    public String title;
    public DirectiveStatus status = DirectiveStatus.Draft;
    public OrgpolicyType type = OrgpolicyType.Directive;
    public LocalDate from;
    public LocalDate to;
    public String body;
    public LocalDate created;
    public int version = 1;
    /** Distribution code id; 0 when none. */
    public int codeId;
    /** Terminals the document went to when it was (re)distributed. */
    public List<Integer> distributedTerminalIds = new ArrayList<>();
}
