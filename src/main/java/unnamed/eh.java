package unnamed;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.protocol.HttpContext;

/**
 * The Apache path's async client, under the short names that ApacheHttpClient calls: a is the
 * Apache client, b its context, c the headers sent with every request.
 */
public class eh extends AsyncHttpClient {
    public final org.apache.http.client.HttpClient a;
    public final HttpContext b;
    public final HashMap<String, String> c = new HashMap<String, String>() {
        @Override
        public String put(String name, String value) {
            addHeader(name, value);
            return super.put(name, value);
        }
    };

    public eh(SchemeRegistry registry) {
        super(registry);
        a = getHttpClient();
        b = getHttpContext();
    }

    public void a(Context context, String url, Header[] headers, RequestParams params, BinaryResponseHandler handler) {
        get(context, url, headers, params, handler);
    }

    public void a(Context context, String url, Header[] headers, HttpEntity entity, String contentType, BinaryResponseHandler handler) {
        post(context, url, headers, entity, contentType, handler);
    }

    public void b(Context context, String url, Header[] headers, HttpEntity entity, String contentType, BinaryResponseHandler handler) {
        put(context, url, headers, entity, contentType, handler);
    }

    public void a(Context context, String url, Header[] headers, BinaryResponseHandler handler) {
        delete(context, url, headers, handler);
    }
}
