/*
 * External sources available for integration; YandexDisk is the only one.
 */
package com.selnenia.goodmanagement.api.enums;

public enum IntegrationSource {
    YandexDisk
}
