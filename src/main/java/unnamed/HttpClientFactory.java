/*
 * Picks and caches the single factory that builds HttpClient instances. On API levels above
 * Lollipop it is the HttpURLConnection-based factory, otherwise the Apache-based one. Subclasses
 * load their key store bytes with the password kept here.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public abstract class HttpClientFactory {
    private static final String logTag = "HttpClientFactory";
    private static HttpClientFactory instance;
    protected static final char[] keyStorePassword =  "KEYSTORE_PASSWORD".toCharArray();

    public static HttpClientFactory getInstance() {
        if (instance == null) {
            // The comparison is strict, so Lollipop itself (API 21) still gets
            // ApacheClientFactory, while API 22 gets HttpUrlClientFactory; the choice is made once
            // and reused.
            if (Build.VERSION_CODES.LOLLIPOP < Build.VERSION.SDK_INT) {
                instance = new HttpUrlClientFactory();
            } else {
                instance = new ApacheClientFactory();
            }
        }
        return instance;
    }

    public abstract HttpClient createClient(Context context, byte[] keyStoreJavaBytes) throws KeyManagementException, UnrecoverableKeyException,
            NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException;
}
