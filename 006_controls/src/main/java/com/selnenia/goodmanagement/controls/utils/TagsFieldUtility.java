package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Утилита фильтрации в TagsField с параметром типа UserViewModel или TerminalViewModel
 */
public class TagsFieldUtility {
    /**
     * Возвращает предикат для выборки терминалов, удовлетворяющих условиям выделения
     * @return Предикат выборки
     */
    public static Function<String, Predicate<TerminalViewModel>> getDefaultTerminalPredicate() {
        // The outer function takes the typed filter and returns a predicate. Matching is a
        // case-insensitive substring test, so an empty filter matches every terminal.
        return x -> t -> {
            String filter = x.toLowerCase();
            boolean namePass = t.getName().toLowerCase().contains(filter);
            // A terminal without a user can match only by its own name.
            boolean firstNamePass = t.getUser() != null && t.getUser().getFirstName().toLowerCase().contains(filter);
            boolean lastNamePass = t.getUser() != null && t.getUser().getLastName().toLowerCase().contains(filter);

            return namePass || firstNamePass || lastNamePass;
        };
    }

    /**
     * Возвращает предикат для выборки пользователей, удовлетворяющих условиям выделения
     * @return Предикат выборки
     */
    public static Function<String, Predicate<UserViewModel>> getDefaultUserPredicate() {
        // Matches on first or last name as a case-insensitive substring. An empty filter matches
        // everyone.
        return x -> t -> {
            String filter = x.toLowerCase();
            boolean firstNamePass = t.getFirstName().toLowerCase().contains(filter);
            boolean lastNamePass = t.getLastName().toLowerCase().contains(filter);

            return firstNamePass || lastNamePass;
        };
    }
}
