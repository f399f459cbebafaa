/*
 * Encrypts a string with AES/CBC/PKCS5Padding and keeps the result as text. encrypt draws a fresh
 * random 16-byte IV from SecureRandom, puts it in front of the ciphertext and Base64-encodes the
 * whole, and getData returns that string. Because the constructor is private, encrypt is the only
 * way to get an instance.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding under the key string's UTF-8 bytes. The data is a random 16-byte IV followed
 * by the ciphertext, as URL-safe Base64 without line breaks.
 */
public final class AesCipher {
    private final String data;

    private AesCipher(String data) {
        this.data = data;
    }

    public static AesCipher encrypt(String key, String data) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key string's UTF-8 bytes are used as the AES key unchanged, so the key must be
            // 16, 24 or 32 bytes long. Any other length fails init.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // For a 17-byte input, padding gives 32 ciphertext bytes, so out holds 48 bytes and
            // encodes to 64 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return new AesCipher(Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // Any crypto failure, such as a bad key length, reaches callers as an unchecked
            // IllegalArgumentException that carries the cause.
            throw new IllegalArgumentException(e);
        }
    }

    public String getData() {
        return data;
    }
}
