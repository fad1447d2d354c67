/*
 * Hashes text with a named MessageDigest algorithm and writes the digest as hex, two characters
 * per byte, so a 32-byte digest gives 64 characters. An unknown algorithm becomes
 * IllegalArgumentException.
 */
package com.bribetra.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    private HashUtils() {
    }

    /**
     * The digest of the text's UTF-8 bytes, as lower-case hex.
     */
    public static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : digest) {
                // For a Byte, %02x formats the unsigned value, so -1 becomes "ff" and 10 becomes
                // "0a".
                result.append(String.format("%02x", b));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
