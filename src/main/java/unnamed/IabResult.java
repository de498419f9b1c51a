package unnamed;

/**
 * The outcome of a billing step: 0 is success, other codes are the billing service's or the
 * helper's own (negative) errors.
 */
public final class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult " + response + ": " + message;
    }
}
