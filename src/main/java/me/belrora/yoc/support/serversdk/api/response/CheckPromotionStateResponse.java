/*
 * Response that adds an enabled flag, a variant id and a settings JSON string.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface CheckPromotionStateResponse extends ServerSdkResponse {

    boolean isEnabled();

    String getVariantId();

    String getSettingsJsonString();
}
