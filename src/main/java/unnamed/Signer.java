/*
 * Builds OAuth 1.0a signatures. oauthParams makes a fresh nonce and timestamp for each call.
 * signature escapes and sorts every parameter into the base string and signs it with HMAC-SHA1,
 * keyed by the consumer secret and the token secret. Both sign methods use this path: one returns
 * an Authorization header, the other appends the OAuth fields and the signature to the request's
 * own query parameters.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

/**
 * OAuth 1.0a HMAC-SHA1 signing with the client's credentials.
 */
final class Signer {
    private final Credentials credentials;

    Signer(Credentials credentials) {
        this.credentials = credentials;
    }

    /** The Authorization header value for a request with these query and form parameters. */
    String sign(String method, String url, List<StringPair<String, String>> params, HttpEntity entity) {
        // The signature covers the request parameters plus the OAuth ones, but the header lists
        // only the OAuth ones and the signature.
        List<StringPair<String, String>> oauth = oauthParams();
        List<StringPair<String, String>> all = new ArrayList<>(params);
        all.addAll(oauth);
        oauth.add(new StringPair<>("oauth_signature", signature(method, url, all)));
        StringBuilder header = new StringBuilder("OAuth ");
        for (int i = 0; i < oauth.size(); i++) {
            // For example: OAuth oauth_consumer_key="k", oauth_nonce="...", and so on, separated
            // by ", ".
            header.append(i > 0 ? ", " : "").append(escape(oauth.get(i).name)).append("=\"").append(escape(oauth.get(i).value)).append('"');
        }
        return header.toString();
    }

    /** Adds the OAuth parameters and the signature to the request's query parameters. */
    void sign(String url, RequestParams requestParams) {
        List<StringPair<String, String>> all = new ArrayList<>(requestParams.getParams());
        List<StringPair<String, String>> oauth = oauthParams();
        all.addAll(oauth);
        // The signature is computed before the OAuth fields are added, so it never covers itself.
        String signature = signature(requestParams.getMethod(), url, all);
        for (StringPair<String, String> param : oauth) {
            requestParams.addParam(param.name, param.value);
        }
        requestParams.addParam("oauth_signature", signature);
    }

    private List<StringPair<String, String>> oauthParams() {
        List<StringPair<String, String>> oauth = new ArrayList<>();
        oauth.add(new StringPair<>("oauth_consumer_key", credentials.consumerKey));
        oauth.add(new StringPair<>("oauth_nonce", UUID.randomUUID().toString()));
        oauth.add(new StringPair<>("oauth_signature_method", "HMAC-SHA1"));
        // The timestamp is in whole seconds since the epoch.
        oauth.add(new StringPair<>("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        // A null or empty access token leaves oauth_token out entirely.
        if (credentials.accessToken != null && !credentials.accessToken.isEmpty()) {
            oauth.add(new StringPair<>("oauth_token", credentials.accessToken));
        }
        oauth.add(new StringPair<>("oauth_version", "1.0"));
        return oauth;
    }

    private String signature(String method, String url, List<StringPair<String, String>> params) {
        List<String> pairs = new ArrayList<>();
        for (StringPair<String, String> param : params) {
            pairs.add(escape(param.name) + "=" + escape(param.value));
        }
        // Sorting the escaped "name=value" strings puts the parameters in a fixed order,
        // independent of the order they were added.
        Collections.sort(pairs);
        String base = method.toUpperCase() + "&" + escape(url) + "&" + escape(String.join("&", pairs));
        // A null token secret gives a key of the form "<escaped consumer secret>&".
        String key = escape(credentials.consumerSecret) + "&" + escape(credentials.accessTokenSecret == null ? "" : credentials.accessTokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String value) {
        try {
            // URLEncoder does form encoding (space to "+", "*" kept, "~" to "%7E"). The
            // replacements turn these into percent forms, e.g. "a b*~" becomes "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
