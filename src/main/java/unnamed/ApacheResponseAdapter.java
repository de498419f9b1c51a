package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * The async Apache client's response handler, taking any content type. Converts Apache headers to
 * ResponseHeader and forwards each callback unchanged to the HttpResponseHandler.
 */
public final class ApacheResponseAdapter extends AsyncHttpResponseHandler {
    private HttpResponseHandler handler;

    public ApacheResponseAdapter(HttpResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final byte[] binary) {
        this.handler.onSuccess(statusCode, toHeaders(headers), binary);
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final byte[] binary, final Throwable error) {
        this.handler.onFailure(statusCode, toHeaders(headers), binary, error);
    }

    private static ResponseHeader[] toHeaders(Header[] headers) {
        // Null stays null; otherwise entries map one to one, keeping order and duplicates.
        if (headers == null) return null;

        ResponseHeader[] res = new ResponseHeader[headers.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = new ResponseHeader(headers[i].getName(), headers[i].getValue());
        }
        return res;
    }
}
