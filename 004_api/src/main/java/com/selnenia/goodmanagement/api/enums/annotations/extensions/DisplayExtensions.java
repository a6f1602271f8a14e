/*
 * Reads the Display annotation off an enum constant by reflection: the constant's name locates the
 * same-named field on its class, and that field's annotation supplies the name or genitive string.
 * A null constant yields an empty string, while a missing field or missing annotation throws
 * DisplayAnnotationException, so every constant passed in needs Display.
 */
package com.selnenia.goodmanagement.api.enums.annotations.extensions;

import com.selnenia.goodmanagement.api.enums.annotations.Display;
import com.selnenia.goodmanagement.api.enums.annotations.exceptions.DisplayAnnotationException;

import java.lang.reflect.Field;
import java.util.Objects;

public class DisplayExtensions {

    public static String getDisplayName(Enum e){
        if(Objects.isNull(e)){
            return "";
        }

        Field field = null;
        try {
            // Enum constants are fields named after the constant, so a constant ACTIVE is found as
            // the field ACTIVE.
            field = e.getClass().getDeclaredField(e.name());
        } catch (NoSuchFieldException ex) {
            throw new DisplayAnnotationException("The field is not declared");
        }
        if(field.isAnnotationPresent(Display.class)){
            Display d = field.getDeclaredAnnotation(Display.class);
            return d.name();
        }
        throw new DisplayAnnotationException("Display annotation is not defined for the object value.");
    }

    /**
     * Same lookup as getDisplayName, returning the genitive element instead.
     */
    public static String getGenitive(Enum e){
        if(Objects.isNull(e)){
            return "";
        }

        Field field = null;
        try {
            field = e.getClass().getDeclaredField(e.name());
        } catch (NoSuchFieldException ex) {
            throw new DisplayAnnotationException("The field is not declared");
        }
        if(field.isAnnotationPresent(Display.class)){
            Display d = field.getDeclaredAnnotation(Display.class);
            return d.genitive();
        }
        throw new DisplayAnnotationException("Display annotation is not defined for the object value.");
    }
}
