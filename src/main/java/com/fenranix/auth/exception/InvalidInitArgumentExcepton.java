package com.fenranix.auth.exception;

/**
 * Thrown when the SDK was initialized without a game id or a client key.
 */
public class InvalidInitArgumentExcepton extends RuntimeException {
    public InvalidInitArgumentExcepton(String message) {
        super(message);
    }
}
