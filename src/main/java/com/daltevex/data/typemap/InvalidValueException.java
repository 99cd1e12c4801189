package com.daltevex.data.typemap;

/**
 * Thrown when a text cannot be turned into a value of the type asked.
 */
public class InvalidValueException extends Exception {

    public InvalidValueException(final String message) {
        super(message);
    }

    public InvalidValueException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
