package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an encrypted answer: Base64 of a 16-byte IV followed by AES/CBC/PKCS5 cipher text, keyed
 * by the first 16 bytes of the key's SHA-256.
 */
final class ResponseDecryptor {
    private ResponseDecryptor() {
    }

    /** Throws IllegalArgumentException when the text is not such a cipher text for the key. */
    static String decrypt(String key, String text) {
        try {
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            if (data.length <= 16) {
                throw new IllegalArgumentException("too short");
            }
            byte[] secret = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
