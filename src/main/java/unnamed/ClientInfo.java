package unnamed;

/**
 * How the Ralnevan API client names itself in its User-Agent.
 */
final class ClientInfo {
    static final String userAgentPrefix = "RalnevanClient";

    private ClientInfo() {
    }
}
