package unnamed;

/**
 * Receives one HTTP exchange from an HttpClient. Status 0 means that no server answered.
 */
public interface HttpResponseHandler {
    void onSuccess(int statusCode, ResponseHeader[] headers, byte[] body);

    void onFailure(int statusCode, ResponseHeader[] headers, byte[] body, Throwable error);
}
