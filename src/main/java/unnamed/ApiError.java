package unnamed;

/**
 * An error of the Ralnevan API client: a numeric code and a message, or one of the SDK's codes.
 */
public final class ApiError {
    public final int code;
    public final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ApiError(ErrorCode errorCode) {
        this(0, errorCode.getCode());
    }

    @Override
    public String toString() {
        return "ApiError " + code + ": " + message;
    }
}
