/*
 * Tells whether a device token must be sent, as reported in an optional Result. A missing result
 * reads as false, the same as an explicit no.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.UpdateMessageSourcesPushNotificationInfoResponse;

@SuppressWarnings("unused")
public class UpdateMessageSourcesPushNotificationInfoResponseImpl extends ServerSdkResponseImpl implements UpdateMessageSourcesPushNotificationInfoResponse {

    public Result result;

    @Override
    public boolean needsDeviceToken() {
        return result != null && result.needsDeviceToken;
    }

    public static class Result {
        public boolean needsDeviceToken;
    }
}
