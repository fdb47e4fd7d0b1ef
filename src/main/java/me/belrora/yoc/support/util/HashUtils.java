/*
 * Turns strings, as UTF-8 bytes, and file contents into lower-case hex digests with the JDK
 * MessageDigest; hash is simply the MD5 form. Each call gets a fresh MessageDigest from digest, so
 * no digest state is shared between calls or threads.
 */
package me.belrora.yoc.support.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests (lower case) of strings and files.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * A stable name for a string, used for file and database names.
     */
    public static String hash(String value) {
        // Changing the algorithm here would change every name already derived from a string.
        return md5(value);
    }

    public static String md5(String value) {
        return hex(digest("MD5").digest(value.getBytes(StandardCharsets.UTF_8)));
    }

    public static String sha1Hex(String value) {
        return hex(digest("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The MD5 of the file's content, or null when it cannot be read.
     */
    public static String md5(File file) {
        MessageDigest md = digest("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of stream. The file is hashed in 8 KB pieces, so it is
            // never held in memory whole.
            while ((len = in.read(buffer)) >= 0) {
                md.update(buffer, 0, len);
            }
        } catch (IOException e) {
            // A missing or unreadable file gives null rather than a digest of the bytes read so
            // far.
            return null;
        }
        return hex(md.digest());
    }

    private static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-1, so this is reached only for some
            // other algorithm name.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Example: byte 0xA7 (-89) gives (b >> 4) & 0xF = 0xA, which is 'a', and b & 0xF = 7,
            // giving "a7". The mask drops the sign bits that the shift copies in for a negative
            // byte.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
