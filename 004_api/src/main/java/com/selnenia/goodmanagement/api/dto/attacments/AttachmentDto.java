package com.selnenia.goodmanagement.api.dto.attacments;

import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentDtoOld;

/**
 * Carries the fields of AttachmentDtoOld, which it extends.
 */
public class AttachmentDto extends AttachmentDtoOld {
}
