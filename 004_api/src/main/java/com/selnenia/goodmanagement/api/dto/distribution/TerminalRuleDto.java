package com.selnenia.goodmanagement.api.dto.distribution;

import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.TerminalRuleDtoOld;

/**
 * Carries the fields of TerminalRuleDtoOld, which it extends.
 */
public class TerminalRuleDto extends TerminalRuleDtoOld {
}
