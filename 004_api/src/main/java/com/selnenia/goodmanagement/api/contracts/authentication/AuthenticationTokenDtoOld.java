/*
 * Holds a login token response read by Gson: field names are written in PascalCase, and camelCase
 * keys are also accepted on input. Only the refresh token can be changed after parsing; the other
 * fields get their values solely through Gson's reflection.
 */
package com.selnenia.goodmanagement.api.contracts.authentication;

import com.google.gson.annotations.SerializedName;

import java.time.ZonedDateTime;

@Deprecated
public class AuthenticationTokenDtoOld {

  @SerializedName(value = "UserId", alternate = {"userId"})
  private int userId;

  @SerializedName(value = "Expires", alternate = {"expires"})
  private ZonedDateTime expires;

  @SerializedName(value = "AuthToken", alternate = {"authToken"})
  private String authToken;

  @SerializedName(value = "RefreshToken", alternate = {"refreshToken"})
  private String refreshToken;

  public int getUserId() {
    return userId;
  }

  public ZonedDateTime getExpires() {
    return expires;
  }

  public String getAuthToken() {
    return authToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }
}
