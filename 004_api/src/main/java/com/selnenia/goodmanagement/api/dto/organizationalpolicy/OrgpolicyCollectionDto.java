package com.selnenia.goodmanagement.api.dto.organizationalpolicy;

import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.OrgpolicyCollectionDtoOld;

/**
 * Carries the fields of OrgpolicyCollectionDtoOld, which it extends.
 */
public class OrgpolicyCollectionDto extends OrgpolicyCollectionDtoOld {
}
