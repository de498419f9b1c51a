/*
 * Builds the HttpURLConnection-based client. It loads the given bytes as a BKS key store with the
 * shared password and wraps it in a TlsSocketFactory. Each allowed scheme is mapped to a
 * ProtocolConfig with its port: https is always present, and http on port 80 with no socket
 * factory is added only in debug builds. The map goes to HttpUrlConnectionClient, and the client
 * is kept and returned.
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
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

public class HttpUrlClientFactory extends HttpClientFactory {
    private static final String logTag = "HttpUrlClientFactory";
    private HttpClient client;

    @Override
    public HttpClient createClient(Context context, byte[] keyStoreJavaBytes) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException {
        ByteArrayInputStream keyStoreInputStream = new ByteArrayInputStream(keyStoreJavaBytes);
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(keyStoreInputStream, this.keyStorePassword);

        Map<String, ProtocolConfig> sslConfigs = new HashMap<>();
        TlsSocketFactory socketFactory = new TlsSocketFactory(keyStore);
        sslConfigs.put("https", new ProtocolConfig(socketFactory, 443));
        if (SakashoSystem.isDebugBuild()) {
            // openConnection reads only the https entry, so this entry's null factory is never
            // used when opening a connection.
            sslConfigs.put("http", new ProtocolConfig(null, 80));
        }

        client = new HttpUrlConnectionClient(sslConfigs);
        return client;
    }
}
