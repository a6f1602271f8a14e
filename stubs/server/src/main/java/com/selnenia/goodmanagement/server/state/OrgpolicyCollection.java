package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A series or a compilation of an organisation's policy documents, in their order. A document
 * belongs to one series at most.
 */
public class OrgpolicyCollection extends Entity {
    public int organizationId;
    public String name;
    public OrgpolicyCollectionType type;
    public List<Integer> directiveIds = new ArrayList<>();
}
