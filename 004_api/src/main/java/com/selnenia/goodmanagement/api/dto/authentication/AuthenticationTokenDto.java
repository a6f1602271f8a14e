package com.selnenia.goodmanagement.api.dto.authentication;

import com.selnenia.goodmanagement.api.contracts.authentication.AuthenticationTokenDtoOld;

/**
 * Carries the fields of AuthenticationTokenDtoOld, which it extends.
 */
public class AuthenticationTokenDto extends AuthenticationTokenDtoOld {
}
