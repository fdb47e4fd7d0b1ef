/*
 * Response that adds one flag saying whether a device token is needed.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface UpdateMessageSourcesPushNotificationInfoResponse extends ServerSdkResponse {

    boolean needsDeviceToken();
}
