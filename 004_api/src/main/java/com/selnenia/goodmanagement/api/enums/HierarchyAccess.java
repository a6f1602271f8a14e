/*
 * Ranks hierarchy access scopes in declaration order, from None to Organization, with each later
 * constant counting as higher.
 */
package com.selnenia.goodmanagement.api.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum HierarchyAccess {
    None,
    OnlyMe,
    Descendants,
    Organization;

    /**
     * Keeps the constants with a greater ordinal, so Descendants yields only Organization and
     * Organization yields an empty list.
     */
    public static List<HierarchyAccess> getHigherThan(HierarchyAccess value) {
        return Arrays.stream(HierarchyAccess.values())
                .filter(x -> x.compareTo(value) > 0)
                .collect(Collectors.toList());
    }

    public static boolean isHigherThan(HierarchyAccess first, HierarchyAccess second) {
        return first.compareTo(second) > 0;
    }
}
