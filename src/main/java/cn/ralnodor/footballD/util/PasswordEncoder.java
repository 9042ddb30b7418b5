/*
 * Computes MD5 over the UTF-8 bytes of the password and writes the 16-byte digest as 32 lowercase
 * hex digits; encode simply calls encrypt.
 */
package cn.ralnodor.footballD.util;

import java.security.MessageDigest;

/**
 * The account password goes to the server as the lowercase hex MD5 of its UTF-8 bytes. Register
 * and bind-phone set the same password, so both names give the same result.
 */
public class PasswordEncoder {

    public static String encrypt(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps each byte in 0–255 so it prints as exactly two digits; for
                // example, byte -1 becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null password fails in getBytes and is also caught here, so the caller sees
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String password) {
        return encrypt(password);
    }
}
