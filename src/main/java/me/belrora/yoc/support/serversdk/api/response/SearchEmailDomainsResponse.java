/*
 * Response that adds a list of email domain strings to the success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

import java.util.List;

public interface SearchEmailDomainsResponse extends ServerSdkResponse {

    List<String> getDomains();
}
