/*
 * Holds a JSON string as the bytes produced by BodyCodec.encode, labelled application/json;
 * getBody and getRawBody both return that same array.
 */
package unnamed;

public class JsonRequestBody implements RequestBody {
    private static final String logTag = "JsonRequestBody";

    public JsonRequestBody(String json) {
        this.body = BodyCodec.encode(json);
    }

    @Override
    public byte[] getBody() {
        return this.body;
    }

    @Override
    public byte[] getRawBody() {
        return this.body;
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    private byte[] body;
}
