/*
 * Turns text into AES cipher bytes encoded as one-line Base64 and back, always with the same fixed
 * key, so decrypt(encrypt(s)) gives s again. encrypt wraps any cipher failure in
 * IllegalStateException, while decrypt passes GeneralSecurityException on to its caller.
 */
package com.bribetra.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The format of the SDK's stored files: AES with the SDK's own key, as Base64 text.
 */
public final class CryptoUtils {

    /**
     * The key is the UTF-8 bytes of a fixed string. AES accepts only 16, 24 or 32 key bytes, and
     * any other length would make init fail.
     */
    private static final SecretKeySpec KEY = new SecretKeySpec(
            "bribetra-sdk-aic".getBytes(StandardCharsets.UTF_8), "AES");

    private CryptoUtils() {
    }

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, CryptoUtils.KEY);
            // NO_WRAP keeps the output on one line, and decrypt must decode with the same flag.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws GeneralSecurityException when the text was not made by encrypt.
     */
    public static String decrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, CryptoUtils.KEY);
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
