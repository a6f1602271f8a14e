/*
 * Builds placeholder sentences by picking words at random from a fixed Latin word list. All calls
 * share one unseeded Random, so the text differs from run to run.
 */
package com.selnenia.goodmanagement.controls.utils;

import java.util.Random;

/**
 * Placeholder text for fake data.
 */
public class LoremIpsum {

    /**
     * The list is split on single spaces and keeps its repeats: "ut" and "in" appear three times
     * and "dolor" twice, so these are picked more often.
     */
    private static final String[] WORDS = ("lorem ipsum dolor sit amet consectetur adipiscing elit sed do eiusmod "
            + "tempor incididunt ut labore et dolore magna aliqua ut enim ad minim veniam quis nostrud exercitation "
            + "ullamco laboris nisi ut aliquip ex ea commodo consequat duis aute irure dolor in reprehenderit in "
            + "voluptate velit esse cillum dolore eu fugiat nulla pariatur excepteur sint occaecat cupidatat non "
            + "proident sunt in culpa qui officia deserunt mollit anim id est laborum").split(" ");

    private static final Random random = new Random();

    private LoremIpsum() {
    }

    /**
     * A sentence of the given number of random words, capitalized and ending with a full stop.
     */
    public static String generateRandomSentence(int words) {
        StringBuilder result = new StringBuilder();
        // If words is zero or negative the loop does not run, and the empty builder skips the
        // capital and the full stop, so the result is "".
        for (int i = 0; i < words; i++) {
            if (i > 0) {
                result.append(' ');
            }
            result.append(WORDS[random.nextInt(WORDS.length)]);
        }
        if (result.length() > 0) {
            result.setCharAt(0, Character.toUpperCase(result.charAt(0)));
            result.append('.');
        }
        return result.toString();
    }
}
