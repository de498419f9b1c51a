package unnamed;

/**
 * Thrown for credentials without a consumer key and secret.
 */
public final class InvalidCredentialsException extends Exception {
}
