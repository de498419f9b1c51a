/*
 * Apache SSLSocketFactory whose two socket methods bypass the superclass and take their sockets
 * from sslContext. The keystore given to the constructor reaches only the superclass. sslContext
 * must be initialised with SSLContext.init before either createSocket is called, because an
 * uninitialised context throws on getSocketFactory.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache socket factory whose TLS sockets come from sslContext, which a subclass initialises.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {
    protected SSLContext sslContext = SSLContext.getInstance("TLS");

    public KeyStoreSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
    }

    /**
     * Layers TLS over an already connected socket, for example one opened through a proxy.
     * autoClose decides whether closing the TLS socket also closes the underlying one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
