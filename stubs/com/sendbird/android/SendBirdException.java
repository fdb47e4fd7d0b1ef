// Stand-in for the SendBird Android SDK v3 (not served by any registry): the error passed to every
// SDK callback. The codes are this stand-in's own, listed below.
package com.sendbird.android;

public class SendBirdException extends Exception {

    /** SendBird.init was not called before connecting. */
    public static final int ERR_INVALID_INITIALIZATION = 800100;
    /** The call needs an open connection (SendBird.connect first). */
    public static final int ERR_CONNECTION_REQUIRED = 800101;
    /** A connect was cancelled by disconnect or a newer connect before it finished. */
    public static final int ERR_CONNECTION_CANCELED = 800102;
    /** A required argument was null or empty. */
    public static final int ERR_INVALID_PARAMETER = 800110;
    /** No channel has the given url. */
    public static final int ERR_CHANNEL_NOT_FOUND = 400201;
    /** The current user is not a member of the channel. */
    public static final int ERR_NOT_A_MEMBER = 400108;
    /** The access token does not match the one registered for the user. */
    public static final int ERR_INVALID_ACCESS_TOKEN = 400302;

    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
