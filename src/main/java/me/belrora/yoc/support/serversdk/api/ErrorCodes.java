/*
 * Shared integer result codes: zero is success, and every other code is a distinct value between
 * 20001 and 29999.
 */
package me.belrora.yoc.support.serversdk.api;

public interface ErrorCodes {

    int CODE_OK = 0;
    int CODE_UNKNOWN_ERROR = 29999;

    int CODE_INVALID_PARAM = 20001;
    int CODE_TOKEN_EXPIRED = 20002;
    int CODE_ACCOUNT_NOT_FOUND = 20006;
    int CODE_SOURCE_NOT_FOUND = 20007;
    int CODE_CONTACT_LIMIT = 21001;
    int CODE_FILE_TOO_LARGE = 21002;
    int CODE_NOT_LOGGED_IN = 21010;

}
