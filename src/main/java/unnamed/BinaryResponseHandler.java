package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The async Apache client's response handler, taking any content type.
 */
public abstract class BinaryResponseHandler extends AsyncHttpResponseHandler {
}
