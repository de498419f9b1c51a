package unnamed;

/**
 * The socket factory and default port of one URL scheme.
 */
public final class ProtocolConfig {
    public final TlsSocketFactory socketFactory;
    public final int port;

    public ProtocolConfig(TlsSocketFactory socketFactory, int port) {
        this.socketFactory = socketFactory;
        this.port = port;
    }
}
