package com.selnenia.goodmanagement.api.dto.distribution;

import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.OrganizationRuleDtoOld;

/**
 * Carries the fields of OrganizationRuleDtoOld, which it extends.
 */
public class OrganizationRuleDto extends OrganizationRuleDtoOld {
}
