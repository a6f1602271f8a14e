package com.selnenia.goodmanagement.api.dto.organizationschema;

import com.selnenia.goodmanagement.api.contracts.organizationschema.WeekendChangesDtoOld;

/**
 * Carries the fields of WeekendChangesDtoOld, which it extends.
 */
public class WeekendChangesDto extends WeekendChangesDtoOld {
}
