package com.selnenia.goodmanagement.api.dto.subscription;

import com.selnenia.goodmanagement.api.contracts.SubscriptionDtoOld;

/**
 * Carries the fields of SubscriptionDtoOld, which it extends.
 */
public class SubscriptionDto extends SubscriptionDtoOld {
}
