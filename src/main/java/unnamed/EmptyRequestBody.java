/*
 * A request body with no content: both accessors return one shared zero-length array, and the
 * content type is generic binary.
 */
package unnamed;

public final class EmptyRequestBody implements RequestBody {
    @Override
    public byte[] getBody() {
        return EMPTY_BYTES;
    }

    @Override
    public byte[] getRawBody() {
        return EMPTY_BYTES;
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    private static final byte[] EMPTY_BYTES = new byte[0];

}
