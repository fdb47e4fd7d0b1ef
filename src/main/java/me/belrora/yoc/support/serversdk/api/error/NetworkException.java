/*
 * An ApiException built only from a cause; ConnectionTimeoutException narrows it further.
 */
package me.belrora.yoc.support.serversdk.api.error;

public class NetworkException extends ApiException {

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
