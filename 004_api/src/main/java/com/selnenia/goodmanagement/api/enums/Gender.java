/*
 * Gender choices, with NotSelected declared first, each carrying a Display annotation label.
 */
package com.selnenia.goodmanagement.api.enums;

import com.selnenia.goodmanagement.api.enums.annotations.Display;

public enum Gender {
    @Display(name = "Не указан")
    NotSelected,
    @Display(name = "Мужской")
    Male,
    @Display(name = "Женский")
    Female
}
