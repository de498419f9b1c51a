/*
 * Holds the four key strings in final fields, set once by the constructor and not checked for
 * null.
 */
package unnamed;

/**
 * The OAuth 1 keys of the Ralnevan API client.
 */
public final class Credentials {
    public final String consumerKey;
    public final String consumerSecret;
    public final String accessToken;
    public final String accessTokenSecret;

    public Credentials(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
    }
}
