package com.selnenia.goodmanagement.api.dto.statistic;

import com.selnenia.goodmanagement.api.contracts.statistics.QuotaAndActualDtoOld;

/**
 * Carries the fields of QuotaAndActualDtoOld, which it extends.
 */
public class QuotaAndActualDto extends QuotaAndActualDtoOld {
}
