package com.fenranix.auth.exception;

/**
 * Thrown when the SDK was initialized without a game id or a client key, or from a context that is
 * not an activity.
 */
public class InvalidInitArgumentExcepton extends RuntimeException {
    public InvalidInitArgumentExcepton(String message) {
        super(message);
    }
}
