/*
 * Wraps a TLS SSLContext set up from one key store. That store supplies both the client key
 * managers and the KeyStoreTrustManager that judges server certificates. getSocketFactory hands
 * the context's own factory to HttpsURLConnection. Every SSLSocketFactory override delegates to
 * that same factory, so sockets made either way get the same keys and trust decisions.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Created when the instance is built, before the constructor body runs; getInstance can throw
     * NoSuchAlgorithmException, which the constructor declares.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(final KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
       KeyStoreTrustManager trustManager = new KeyStoreTrustManager(keyStore);
       String factoryAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
       KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(factoryAlgorithm);
       keyManagerFactory.init(keyStore, null);
       // A null SecureRandom lets the platform choose its default source. init completes inside
       // the constructor, so the context is ready before any socket factory is requested from it.
       this.sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[]{trustManager}, null);
   }

   public SSLSocketFactory getSocketFactory() {
       return this.sslContext.getSocketFactory();
   }

   @Override
   public String[] getDefaultCipherSuites() {
       return this.sslContext.getSocketFactory().getDefaultCipherSuites();
   }

   @Override
   public String[] getSupportedCipherSuites() {
       return this.sslContext.getSocketFactory().getSupportedCipherSuites();
   }

   /**
    * Layers TLS over an already connected socket; autoClose decides whether closing the TLS socket
    * also closes the one underneath.
    */
   @Override
   public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
       return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
   }

   @Override
   public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
       return this.sslContext.getSocketFactory().createSocket(host, port);
   }

   @Override
   public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
       return this.sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
   }

   @Override
   public Socket createSocket(InetAddress host, int port) throws IOException {
       return this.sslContext.getSocketFactory().createSocket(host, port);
   }

   @Override
   public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
       return this.sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
   }
}
