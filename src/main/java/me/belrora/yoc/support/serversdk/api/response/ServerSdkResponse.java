/*
 * Base of every response interface here: a success flag and an int fail reason.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface ServerSdkResponse {

    boolean isSuccessful();

    int getFailReason();
}
