/*
 * Runs the parent KeyStoreSocketFactory constructor and then initializes the inherited sslContext.
 * That initialization uses no key managers and a KeyStoreTrustManager built from the same key
 * store, so server certificates are judged by that manager.
 */
package unnamed;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.TrustManager;

public class TrustingSocketFactory extends KeyStoreSocketFactory {
    private static final String logTag = "TrustingSocketFactory";

    public TrustingSocketFactory(final KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);

        KeyStoreTrustManager trustManager = new KeyStoreTrustManager(keyStore);
        sslContext.init(null, new TrustManager[] { trustManager }, null);
    }
}
