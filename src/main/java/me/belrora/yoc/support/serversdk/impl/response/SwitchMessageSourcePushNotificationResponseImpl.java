/*
 * Returns the update time reported after switching a source's push notifications, or null when the
 * result is absent.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.response.SwitchMessageSourcePushNotificationResponse;

@SuppressWarnings("unused")
public class SwitchMessageSourcePushNotificationResponseImpl extends ServerSdkResponseImpl implements SwitchMessageSourcePushNotificationResponse {

    public Result result;

    @Override
    public Date getUpdated() {
        return result == null ? null : result.updated;
    }

    public static class Result {
        public Date updated;
    }
}
