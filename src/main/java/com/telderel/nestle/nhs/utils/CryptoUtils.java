/*
 * Static helpers with no shared state: random salts from SecureRandom, Base64 without line breaks,
 * a PBKDF2 key from a password and salt, and lowercase hex of a byte array.
 */
package com.telderel.nestle.nhs.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salt, Base64, PBKDF2 and hex helpers for the database key.
 */
public class CryptoUtils {
    /**
     * Salt size is in bytes, while KEY_LENGTH is in bits, so the derived key is 32 bytes.
     */
    private static final int SALT_LENGTH = 16;
    private static final int PBKDF2_ITERATIONS = 10000;
    private static final int KEY_LENGTH = 256;

    public static byte[] generateSalt() {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    public static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * Derives a key from the password and salt with PBKDF2 (HMAC-SHA1).
     */
    public static SecretKey deriveKeyPbkdf2(byte[] salt, String password) {
        try {
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, KEY_LENGTH);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec);
        } catch (GeneralSecurityException e) {
            // Checked failures, such as a missing PBKDF2 algorithm, become an unchecked exception,
            // so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff makes a negative byte positive first, so -1 becomes 255 and prints
            // as ff; each byte always gives exactly two digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
