package me.belrora.yoc.support.util;

/**
 * The network could not be reached; the backend client's NetworkException without a cause.
 */
public class NetworkException extends me.belrora.yoc.support.serversdk.api.error.NetworkException {
    public NetworkException() {
        super(null);
    }
}
