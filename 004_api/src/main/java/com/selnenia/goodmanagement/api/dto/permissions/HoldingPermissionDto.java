package com.selnenia.goodmanagement.api.dto.permissions;

import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;

/**
 * Carries the fields of HoldingPermissionDtoOld, which it extends.
 */
public class HoldingPermissionDto extends HoldingPermissionDtoOld {
}
