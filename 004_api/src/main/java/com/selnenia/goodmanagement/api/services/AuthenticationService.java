/*
 * Refreshes the stored authentication token once it has expired, sending the current token and
 * refresh token, then writes the new token, refresh token and expiry back to TokenStorage. Any
 * failure, including an unsuccessful response, goes to the caller's callback, which decides
 * whether to continue.
 */
package com.selnenia.goodmanagement.api.services;

import com.selnenia.goodmanagement.api.AuthenticationFailedCallback;
import com.selnenia.goodmanagement.api.GoodManagementApi;
import com.selnenia.goodmanagement.api.TokenStorage;
import com.selnenia.goodmanagement.api.dto.authentication.AuthenticationTokenDto;
import com.selnenia.goodmanagement.api.requests.authentication.RefreshTokenRequest;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import retrofit2.Response;

public class AuthenticationService {
    /**
     * Synchronized on the class, so concurrent callers never refresh at the same time; a caller
     * waiting on the lock then sees the new expiry and returns early.
     */
    public static synchronized void refreshToken(AuthenticationFailedCallback onAuthenticationFailed) {
        if (onAuthenticationFailed == null) {
            throw new RuntimeException("Не задана функция обратного вызова при неудачной попытке обновления токена");
        }

        // Converting to UTC keeps the same instant, so isAfter compares moments; a token expiring
        // exactly now counts as expired.
        boolean tokenNotExpired = TokenStorage.getExpirationDate().isAfter(ZonedDateTime.now().withZoneSameInstant(ZoneId.of("UTC")));
        if (tokenNotExpired) {
            return;
        }

        RefreshTokenRequest request = new RefreshTokenRequest();
        request.setAuthenticationToken(TokenStorage.getToken());
        request.setRefreshToken(TokenStorage.getRefreshToken());

        GoodManagementApi api = GoodManagementApi.getInstance();
        try {
            // execute() runs the request synchronously on the calling thread.
            Response<AuthenticationTokenDto> call = api.getGoodManagementApi().refreshAccessToken(request).execute();
            if (!call.isSuccessful()) {
                throw new RuntimeException(String.format("Не удалось обновить токен авторизации: %s", call.errorBody() != null ? call.errorBody().string() : "Неизвестная ошибка"));
            }

            AuthenticationTokenDto authenticationResult = call.body();
            TokenStorage.setToken(authenticationResult.getAuthToken());
            TokenStorage.setRefreshToken(authenticationResult.getRefreshToken());
            TokenStorage.setExpirationDate(authenticationResult.getExpires());
        } catch (Exception e) {
            System.err.println(e.getMessage());
            boolean result = onAuthenticationFailed.call();
            if (!result) {
                throw new RuntimeException("Не удалось обновить токен авторизации. Перезайдите в приложение");
            }
        }
    }
}
