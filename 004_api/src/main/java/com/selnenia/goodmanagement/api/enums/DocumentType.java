/*
 * Lists document kinds and supplies a JavaFX StringConverter that renders each kind as a Russian
 * label for display.
 */
package com.selnenia.goodmanagement.api.enums;

import javafx.util.StringConverter;

public enum DocumentType {
    Dialog,
    Report,
    Template,
    Order,
    DirectiveOrder;

    /**
     * Builds a new converter on every call, and its fromString returns null for any input.
     */
    public static StringConverter<DocumentType> getConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(DocumentType object) {
                // A null value gets its own placeholder label instead of reaching the switch.
                if (object == null) {
                    return "Тип не указан";
                }
                // The switch has no default, so adding a constant without a matching case stops
                // compilation.
                return switch (object) {
                    case Template -> "Шаблон";
                    case Report -> "Отчёт";
                    case Dialog -> "Диалог";
                    case Order -> "Приказ";
                    case DirectiveOrder -> "Приказ о директиве";
                };
            }

            @Override
            public DocumentType fromString(String string) {
                return null;
            }
        };
    }
}
