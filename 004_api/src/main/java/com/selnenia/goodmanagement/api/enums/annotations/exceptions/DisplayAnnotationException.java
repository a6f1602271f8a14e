/*
 * Unchecked error DisplayExtensions throws when a constant's field or its Display annotation
 * cannot be found.
 */
package com.selnenia.goodmanagement.api.enums.annotations.exceptions;

public class DisplayAnnotationException extends RuntimeException {

    public DisplayAnnotationException(String message){
        super(message);
    }

    public DisplayAnnotationException(){}
}
