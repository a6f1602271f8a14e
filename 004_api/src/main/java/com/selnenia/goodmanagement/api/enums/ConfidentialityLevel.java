/*
 * Ranks confidentiality levels by declaration order, with the earliest constant being the most
 * confidential, and compares them through ordinals.
 */
package com.selnenia.goodmanagement.api.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum ConfidentialityLevel {
    StrictlyConfidential,
    Confidential,
    ForAdministrativeUse,
    ForEverybody;

    /**
     * Returns the levels declared before the argument, so Confidential yields only
     * StrictlyConfidential and StrictlyConfidential yields an empty list.
     */
    public static List<ConfidentialityLevel> getHigherThan(ConfidentialityLevel value) {
        return Arrays.stream(ConfidentialityLevel.values())
                .filter(x -> x.compareTo(value) < 0)
                .collect(Collectors.toList());
    }

    public static boolean isHigherThan(ConfidentialityLevel first, ConfidentialityLevel second) {
        return first.compareTo(second) < 0;
    }
}
