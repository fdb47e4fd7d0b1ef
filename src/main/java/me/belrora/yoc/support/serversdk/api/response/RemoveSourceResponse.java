/*
 * Response that adds a login-source flag, a company domain and an account updated Date.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.Date;

public interface RemoveSourceResponse extends ServerSdkResponse {

    boolean isLoginSource();

    String getCompanyDomain();

    Date getAccountUpdated();
}
