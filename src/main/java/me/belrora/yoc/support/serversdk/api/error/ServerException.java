/*
 * An ApiException built from either a message or a cause, but not both together.
 */
package me.belrora.yoc.support.serversdk.api.error;

public class ServerException extends ApiException {

    public ServerException(String detailMessage) {
        super(detailMessage);
    }

    public ServerException(Throwable cause) {
        super(cause);
    }
}
