/*
 * Creates UserViewModel samples with a gender and matching first and last names. generateUser
 * picks the gender, then the two private helpers draw names from that gender's own arrays, and
 * generateUsers repeats this into a list. Each user takes its random draws in a fixed order:
 * gender, then first name, then last name. With the seeded constructor, reordering these calls
 * changes every later result.
 */
package com.selnenia.goodmanagement.controls.utils.fake;

import com.selnenia.goodmanagement.api.enums.Gender;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FakeUsers {
    private final Random random;

    public FakeUsers() {
        this.random = new Random();
    }
    public FakeUsers(long seed) {
        this.random = new Random(seed);
    }

    private final String[] first_names_male = new String[] {
            "Борис",
            "Владимир",
            "Дмитрий",
            "Александр",
            "Захар",
            "Леонид",
            "Михаил",
            "Николай"
    };

    private final String[] first_names_female = new String[] {
            "Альфия",
            "Галина",
            "Елена",
            "Жанна",
            "Ирина",
            "Кристина",
            "Ольга"
    };

    private final String[] last_names_male = new String[] {
            "Заборкин",
            "Гоношин",
            "Сойкин",
            "Бузин",
            "Рощин",
            "Петров",
            "Сатов",
            "Идиатулин",
            "Луковин",
            "Жилов",
            "Радовский",
            "Соковинский"
    };

    /**
     * Entries line up by index with last_names_male, but the index is drawn afresh on each call
     * rather than shared.
     */
    private final String[] last_names_female = new String[] {
            "Заборкина",
            "Гоношина",
            "Сойкина",
            "Бузина",
            "Рощина",
            "Петрова",
            "Сатова",
            "Идиатулина",
            "Луковина",
            "Жилова",
            "Радовская",
            "Соковинская"
    };

    /**
     * Returns null for NotSelected, which has no name pool; each other case consumes one random
     * draw.
     */
    private String getFirstName(Gender gender) {
        return switch (gender) {
            case Male -> first_names_male[this.random.nextInt(first_names_male.length)];
            case Female -> first_names_female[this.random.nextInt(first_names_female.length)];
            case NotSelected -> null;
        };
    }
    private String getLastName(Gender gender) {
        return switch (gender) {
            case Male -> last_names_male[this.random.nextInt(last_names_male.length)];
            case Female -> last_names_female[this.random.nextInt(last_names_female.length)];
            case NotSelected -> null;
        };
    }

    public UserViewModel generateUser() {
        // nextInt(1, 3) gives 1 or 2, so only the constants at ordinals 1 and 2 are ever chosen,
        // and the one at ordinal 0 never appears.
        var gender = com.selnenia.goodmanagement.api.enums.Gender.values()[this.random.nextInt(1, 3)];

        var user = new UserViewModel();

        user.setFirstName(getFirstName(gender));
        user.setLastName(getLastName(gender));
        user.setGender(gender);

        return user;
    }

    public List<UserViewModel> generateUsers(int amount) {
        var result = new ArrayList<UserViewModel>(amount);

        // Each user is generated independently, so the same full name can appear more than once;
        // zero gives an empty list.
        for(int i = 0; i < amount; i++) {
            result.add(this.generateUser());
        }

        return result;
    }
}
