/*
 * Checked base exception for every API failure. Its four constructors mirror Exception's, and the
 * network, server and result exceptions all extend it.
 */
package me.belrora.yoc.support.serversdk.api.error;

public class ApiException extends Exception {

    public ApiException() {
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    public ApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
