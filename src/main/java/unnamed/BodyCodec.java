/*
 * Converts between body bytes and text in UTF-8, and joins int values for query strings.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Request and response bodies are UTF-8 text.
 */
public final class BodyCodec {
    private BodyCodec() {
    }

    /**
     * One shared zero-length array serves every empty body.
     */
    public static final byte[] EMPTY_BODY = new byte[0];

    /** A null body gives "". */
    public static String decode(byte[] body) {
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }

    public static byte[] encode(String text) {
        // A null text throws NullPointerException, unlike decode, which accepts null.
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** For example {1, 2} and "," give "1,2". */
    public static String join(int[] values, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives "", since the loop never runs.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
