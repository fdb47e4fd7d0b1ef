/*
 * Response that adds the login source id and an account updated Date.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.Date;

public interface SwitchLoginSourceResponse extends ServerSdkResponse {

    String getLoginSourceId();

    Date getAccountUpdated();
}
