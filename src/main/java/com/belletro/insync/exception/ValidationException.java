package com.belletro.insync.exception;

/**
 * Thrown when a configuration read from XML is inconsistent. Unchecked, since callers do not
 * declare it.
 */
@SuppressWarnings("serial")
public class ValidationException extends RuntimeException {

    public ValidationException(String message) {
        super(message);
    }
}
