package com.fenranix.auth.exception;

import com.fenranix.auth.utils.WecanSDKCatchError;

/**
 * Thrown when login starts before the game has set the screen orientation.
 */
public class InvalidOrientationException extends RuntimeException {
    public InvalidOrientationException() {
        super(WecanSDKCatchError.INVALID_ORIENTATION);
    }
}
