package com.selnenia.goodmanagement.api.dto.permissions;

import com.selnenia.goodmanagement.api.contracts.terminal.TerminalPermissionDtoOld;

/**
 * Carries the fields of TerminalPermissionDtoOld, which it extends.
 */
public class TerminalPermissionDto extends TerminalPermissionDtoOld {
}
