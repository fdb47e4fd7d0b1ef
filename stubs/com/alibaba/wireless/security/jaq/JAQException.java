// Stand-in for the Alibaba JAQ security SDK (vendor download with native code, not served by any
// registry): the exception every JAQ call throws, carrying a numeric error code.
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {

    /** A parameter was null or empty. */
    public static final int ERROR_INVALID_PARAM = 101;
    /** Input could not be decoded or decrypted (bad Base64, wrong key, altered data). */
    public static final int ERROR_DECRYPT = 102;
    /** The platform has no usable AES/SHA-256 implementation. */
    public static final int ERROR_CRYPTO_UNAVAILABLE = 103;
    /** No value is stored under the requested key. */
    public static final int ERROR_NO_SUCH_KEY = 104;

    private final int errorCode;

    public JAQException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    JAQException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
