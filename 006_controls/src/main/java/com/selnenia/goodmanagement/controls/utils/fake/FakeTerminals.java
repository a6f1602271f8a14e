/*
 * Produces TerminalViewModel samples whose only filled field is a name drawn from a fixed pool.
 * They come one at a time or as a list in generation order, and a seed makes the names repeatable.
 */
package com.selnenia.goodmanagement.controls.utils.fake;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FakeTerminals {
    private final Random random;

    public FakeTerminals() {
        this.random = new Random();
    }
    public FakeTerminals(long seed) {
        this.random = new Random(seed);
    }

    /**
     * With five names, any batch of more than five terminals is certain to contain repeats.
     */
    private final String[] names = new String[] {
            "Администратор по спискам",
            "Ведущий руководитель",
            "Продавец",
            "Менеджер по продажам",
            "Стажёр"
    };

    public TerminalViewModel generateTerminal() {
        var user = new TerminalViewModel();

        user.setName(names[random.nextInt(names.length)]);

        return user;
    }

    public List<TerminalViewModel> generateTerminals(int amount) {
        var result = new ArrayList<TerminalViewModel>(amount);

        // Zero yields an empty list; a negative amount throws in the ArrayList constructor.
        for(int i = 0; i < amount; i++) {
            result.add(generateTerminal());
        }

        return result;
    }
}
