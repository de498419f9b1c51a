package unnamed;

/**
 * A request body: the bytes sent, the bytes before any encoding, and their content type.
 */
public interface RequestBody {
    byte[] getBody();

    byte[] getRawBody();

    String getContentType();
}
