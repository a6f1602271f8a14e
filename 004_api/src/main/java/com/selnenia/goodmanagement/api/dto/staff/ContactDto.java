package com.selnenia.goodmanagement.api.dto.staff;

import com.selnenia.goodmanagement.api.contracts.user.ContactDtoOld;

/**
 * Carries the fields of ContactDtoOld, which it extends.
 */
public class ContactDto extends ContactDtoOld {
}
