/*
 * Response that adds separate account and profile updated Dates to the success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.Date;

public interface UpdateAccountProfileResponse extends ServerSdkResponse {

    Date getAccountUpdated();

    Date getProfileUpdated();
}
