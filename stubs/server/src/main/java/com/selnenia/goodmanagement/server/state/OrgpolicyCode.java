package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.DistributionRulesDtoOld;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A distribution code of an organisation: its rules name the organisations and the terminals
 * (positions) a document with this code goes to.
 */
public class OrgpolicyCode extends Entity {
    public int organizationId;
    public String name;
    public DistributionRulesDtoOld rules;
}
