/*
 * A checked exception, so callers of methods that throw it must catch or declare it.
 */
package com.ixroto.kandy.api.utils;

/**
 * Thrown when an argument given to the Kandy API is not valid.
 */
public class KandyIllegalArgumentException extends Exception {

    public KandyIllegalArgumentException(String message) {
        super(message);
    }
}
