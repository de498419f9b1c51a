/*
 * Builds an HS256 JSON Web Token. The header {"alg":"HS256"} and the payload are each
 * base64url-encoded without padding or line breaks and joined by a dot. That text is signed with
 * HMAC-SHA256, keyed by the secret's bytes, and the encoded signature is appended after a second
 * dot.
 */
package com.ralnevan.unity.core.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JWTのエンコードを表すクラスです.
 */
public final class JwtEncoder {
    private static byte[] hmacSha256(String secret, String data) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(),
                    "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);

            return mac.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any exception, once its stack trace is printed; the empty array leaves the
        // token ending in a bare dot.
        return new byte[] {};
    }

    public static String encode(JSONObject payload, String secret,
            String algorithm) {
        if (secret == null) {
            throw new IllegalArgumentException("secrect must be specified");
        }

        // Only "HS256" passes; a null payload is not checked here and fails at payload.toString()
        // below.
        if (!"HS256".equals(algorithm)) {
            throw new IllegalArgumentException("Unknown algorithm");
        }

        JSONObject header = new JSONObject();
        try {
            header.put("alg", algorithm);
        } catch (JSONException e) {
            // ignore
            e.printStackTrace();
        }

        String headerJson = header.toString();
        String payloadJson = payload.toString();

        // The HMAC is computed over this encoded text, not over the raw JSON.
        String segments = Base64.encodeToString(headerJson.getBytes(),
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE)
                + "."
                + Base64.encodeToString(payloadJson.getBytes(),
                        Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

        byte[] signature = hmacSha256(secret, segments);

        segments += "."
                + Base64.encodeToString(signature,
                        Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

        return segments;
    }
}
