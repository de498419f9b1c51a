/*
 * Builds the Apache-based client. It loads the given bytes as a BKS key store, using the password
 * shared through HttpClientFactory. It registers an https scheme on port 443 backed by a
 * TrustingSocketFactory over that store, and in debug builds also plain http on port 80. The
 * registry goes into an async Apache client, which ApacheHttpClient wraps, and the wrapper is kept
 * in a field and returned.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import com.loopj.android.http.AsyncHttpClient;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;

public class ApacheClientFactory extends HttpClientFactory {
    private static final String logTag = "ApacheClientFactory";
    private HttpClient client;

    @Override
    public HttpClient createClient(Context context, byte[] keyStoreJavaBytes) throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        ByteArrayInputStream keyStoreInputStream = new ByteArrayInputStream(keyStoreJavaBytes);
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(keyStoreInputStream, HttpClientFactory.keyStorePassword);

        SchemeRegistry registry = new SchemeRegistry();
        // Only schemes registered here are available to the async client, so outside debug builds
        // https is the only one set up.
        registry.register(new Scheme("https", new TrustingSocketFactory(keyStore), 443));
        if (SakashoSystem.isDebugBuild()) {
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        }

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient(registry);
        this.client = new ApacheHttpClient(asyncHttpClient);

        return this.client;
    }
}
