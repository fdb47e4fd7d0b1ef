/*
 * Collects a stream's bytes in memory and returns them as UTF-8 text. The try-with-resources
 * closes the caller's stream even when a read fails.
 */
package me.belrora.yoc.support.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readToString(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
            // Decoding once at the end keeps a multi-byte character intact when it straddles two 8
            // KB reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
