/*
 * Response that adds only an updated Date to the inherited success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.Date;

public interface SwitchMessageSourcePushNotificationResponse extends ServerSdkResponse {

    Date getUpdated();
}
