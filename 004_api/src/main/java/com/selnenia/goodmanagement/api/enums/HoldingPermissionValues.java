/*
 * Lists the scopes a holding permission can reach, each with a Russian label, and converts sets of
 * them to and from comma-separated identifier strings.
 */
package com.selnenia.goodmanagement.api.enums;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum HoldingPermissionValues {
    None("Отсутствуют"),
    Descendants("Дочерние"),
    Equivalent("Равнозначные"),
    EquivalentWithCommonParent("Равнозначные с общим родителем"),
    Holding("Холдинг"),
    IndividualOrganizations("Отдельные организации");

    private final String name;

    HoldingPermissionValues(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * EnumSet iterates in declaration order, so {Holding, Descendants} becomes
     * "Descendants,Holding".
     */
    public static String setToString(EnumSet<HoldingPermissionValues> values) {
        StringBuilder result = new StringBuilder();
        for (HoldingPermissionValues value: values) {
            // Writes the identifier rather than the label, so stringToSet can parse the output
            // back.
            result.append(value.toString()).append(",");
        }
        // The set must be non-empty, because otherwise substring(0, -1) throws.
        return result.substring(0, result.length() - 1);
    }

    public static EnumSet<HoldingPermissionValues> stringToSet(String value) {
        // Stripping whitespace lets "Holding, Descendants" parse, and duplicates collapse in the
        // EnumSet.
        String[] values = value.replaceAll("\\s+", "").split(",");
        List<HoldingPermissionValues> enumValues = new ArrayList<>();
        for (String enumValue: values) {
            // An unknown or empty token makes valueOf throw IllegalArgumentException.
            enumValues.add(HoldingPermissionValues.valueOf(enumValue));
        }
        return EnumSet.copyOf(enumValues);
    }
}
