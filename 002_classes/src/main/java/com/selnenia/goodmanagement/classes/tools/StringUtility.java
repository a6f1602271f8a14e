/*
 * Turns a count into its Russian neuter ordinal word for 1 to 99, and into plain decimal digits
 * otherwise. numberToCount splits the value into digits, sends 1 to 19 to a table of whole words,
 * and sends 20 to 99 to a builder that joins a tens word with a units word.
 */
package com.selnenia.goodmanagement.classes.tools;

import java.util.ArrayList;
import java.util.List;

public class StringUtility {

    public static String numberToCount(int number){
        // Zero, negatives and 100 or more skip the word forms and come back as digits, for example
        // 150 gives "150".
        if(number < 100 && number > 0){
            List<Integer> digits = splitNumberToDigits(number);
            // Numbers below 20 have irregular single-word names, so the digit split is not used
            // for them.
            if(number < 20){
                return getOriginalNames(number);
            }else{
                // For 20 to 99 the list always has two entries, units at index 0 and tens at index
                // 1. Example: 42 splits to [2, 4], so the call is getCombinedName(4, 2), which
                // gives "Сорок второе".
                return getCombinedName(digits.get(1), digits.get(0));
            }
        }
        return String.valueOf(number);
    }

    // digits in order from least significant to most significant
    private static ArrayList<Integer> splitNumberToDigits(int number) {
        // Repeated modulo and division by ten collect one digit per pass, so 57 yields [7, 5].
        // Zero yields an empty list, but numberToCount only calls this for 1 to 99.
        ArrayList<Integer> result = new ArrayList<>();
        int base = 10;
        while (number != 0) {
            result.add(number % base);
            number /= base;
        }
        return result;
    }

    /**
     * Capitalised ordinals for 1 to 19. Any other value falls back to its decimal string.
     */
    private static String getOriginalNames(int number) {
        switch (number){
            case 1:
                return "Первое";
            case 2:
                return "Второе";
            case 3:
                return "Третье";
            case 4:
                return "Четвёртое";
            case 5:
                return "Пятое";
            case 6:
                return "Шестое";
            case 7:
                return "Седьмое";
            case 8:
                return "Восьмое";
            case 9:
                return "Девятое";
            case 10:
                return "Десятое";
            case 11:
                return "Одиннадцатое";
            case 12:
                return "Двенадцатое";
            case 13:
                return "Тринадцатое";
            case 14:
                return "Четырнадцатое";
            case 15:
                return "Пятнадцатое";
            case 16:
                return "Шестнадцатое";
            case 17:
                return "Семнадцатое";
            case 18:
                return "Восемнадцатое";
            case 19:
                return "Девятнадцатое";
            default:
                return String.valueOf(number);
        }
    }

    /**
     * Builds the ordinal from the tens digit (firstDigit) and the units digit (secondDigit). A
     * round tens value gets its own ordinal word, for example 30 gives "Тридцатое". Otherwise the
     * cardinal tens word and a trailing space come first, and the lowercase units ordinal follows.
     */
    private static String getCombinedName(int firstDigit, int secondDigit){
        StringBuilder result = new StringBuilder();
        // Tens digits outside 2 to 9 match no case and append nothing. numberToCount never passes
        // them here.
        switch (firstDigit){
            case 2:
                if(secondDigit == 0){
                    result.append("Двадцатое");
                }else{
                    result.append("Двадцать ");
                }
                break;
            case 3:
                if(secondDigit == 0){
                    result.append("Тридцатое");
                }else{
                    result.append("Тридцать ");
                }
                break;
            case 4:
                if(secondDigit == 0){
                    result.append("Сороковое");
                }else{
                    result.append("Сорок ");
                }
                break;
            case 5:
                if(secondDigit == 0){
                    result.append("Пятьдесятое");
                }else{
                    result.append("Пятьдесят ");
                }
                break;
            case 6:
                if(secondDigit == 0){
                    result.append("Шестьдесятое");
                }else{
                    result.append("Шестьдесят ");
                }
                break;
            case 7:
                if(secondDigit == 0){
                    result.append("Семидесятое");
                }else{
                    result.append("Семьдесят ");
                }
                break;
            case 8:
                if(secondDigit == 0){
                    result.append("Восьмидесятое");
                }else{
                    result.append("Восемьдесят ");
                }
                break;
            case 9:
                if(secondDigit == 0){
                    result.append("Девяностое");
                }else{
                    result.append("Девяносто ");
                }
                break;
        }

        // A units digit of zero was already handled by the round tens word above, so nothing more
        // is appended.
        if(secondDigit != 0) {
            switch (secondDigit) {
                case 1:
                    result.append("первое");
                    break;
                case 2:
                    result.append("второе");
                    break;
                case 3:
                    result.append("третье");
                    break;
                case 4:
                    result.append("четвёртое");
                    break;
                case 5:
                    result.append("пятое");
                    break;
                case 6:
                    result.append("шестое");
                    break;
                case 7:
                    result.append("седьмое");
                    break;
                case 8:
                    result.append("восьмое");
                    break;
                case 9:
                    result.append("девятое");
                    break;
            }
        }
        return result.toString();
    }
}
