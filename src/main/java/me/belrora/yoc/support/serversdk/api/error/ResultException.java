/*
 * An ApiException that carries only a message and has no cause constructor.
 */
package me.belrora.yoc.support.serversdk.api.error;

public class ResultException extends ApiException {

    public ResultException(String message) {
        super(message);
    }
}
