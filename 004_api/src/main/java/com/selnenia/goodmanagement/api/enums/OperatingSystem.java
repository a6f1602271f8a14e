/*
 * Operating system families recognised: Win, Mac and Linux.
 */
package com.selnenia.goodmanagement.api.enums;

public enum OperatingSystem {
    Win,
    Mac,
    Linux
}
