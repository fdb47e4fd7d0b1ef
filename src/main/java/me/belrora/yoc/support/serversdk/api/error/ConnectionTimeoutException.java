/*
 * A NetworkException for timeouts, built only from a wrapped cause.
 */
package me.belrora.yoc.support.serversdk.api.error;

public class ConnectionTimeoutException extends NetworkException {

    public ConnectionTimeoutException(Throwable cause) {
        super(cause);
    }
}
