/*
 * Response that adds a company name and a domain to the inherited success state.
 */
package me.belrora.yoc.support.serversdk.api.response;

public interface GetCompanyResponse extends ServerSdkResponse {

    String getName();

    String getDomain();
}
