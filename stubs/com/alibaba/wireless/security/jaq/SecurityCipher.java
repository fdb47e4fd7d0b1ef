// Stand-in for the Alibaba JAQ security SDK (vendor download with native code, not served by any
// registry): symmetric encryption under a caller-given key string. Real AES-256 (see AesCodec for
// the format); strings are UTF-8 in and standard Base64 out.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SecurityCipher {

    public SecurityCipher(Context context) {
        // The cipher needs no state from the context; it is kept for the SDK's constructor shape.
    }

    public String encryptString(String value, String key) throws JAQException {
        if (value == null) {
            throw new JAQException("value is null", JAQException.ERROR_INVALID_PARAM);
        }
        return Base64.getEncoder().encodeToString(
                AesCodec.encrypt(value.getBytes(StandardCharsets.UTF_8), key));
    }

    public String decryptString(String value, String key) throws JAQException {
        if (value == null || value.isEmpty()) {
            throw new JAQException("value is empty", JAQException.ERROR_INVALID_PARAM);
        }
        byte[] data;
        try {
            data = Base64.getDecoder().decode(value.trim());
        } catch (IllegalArgumentException e) {
            throw new JAQException("value is not Base64", JAQException.ERROR_DECRYPT, e);
        }
        return new String(AesCodec.decrypt(data, key), StandardCharsets.UTF_8);
    }

    public byte[] encryptBinary(byte[] value, String key) throws JAQException {
        return AesCodec.encrypt(value, key);
    }

    public byte[] decryptBinary(byte[] value, String key) throws JAQException {
        return AesCodec.decrypt(value, key);
    }
}
