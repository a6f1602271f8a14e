package com.selnenia.goodmanagement.api.dto.organizationschema;

import com.selnenia.goodmanagement.api.contracts.organizationschema.HoldingLevelDtoOld;

/**
 * Carries the fields of HoldingLevelDtoOld, which it extends.
 */
public class HoldingLevelDto extends HoldingLevelDtoOld {
}
