/*
 * Carries the id of a changed strategy. Gson fills it from a StrategyId or a strategyId key, and
 * it stays 0 when neither key is present.
 */
package com.selnenia.goodmanagement.api.contracts.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * Notification with data about changed strategy.
 */
public class StrategyChangedNotification {
  @SerializedName(value = "StrategyId", alternate = "strategyId")
  private int strategyId;

  public int getStrategyId() {
    return strategyId;
  }

  public void setStrategyId(int strategyId) {
    this.strategyId = strategyId;
  }
}
