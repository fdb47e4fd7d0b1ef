/*
 * Returns the domain names found by a search.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.List;

import me.belrora.yoc.support.serversdk.api.response.SearchEmailDomainsResponse;

@SuppressWarnings("unused")
public class SearchEmailDomainsResponseImpl extends ServerSdkResponseImpl implements SearchEmailDomainsResponse {

    public Result result;

    @Override
    public List<String> getDomains() {
        // Null when the result or its list is missing, otherwise the stored list itself, not a
        // copy.
        return result != null && result.domains != null ? result.domains : null;
    }

    public static class Result {
        public List<String> domains;
    }
}
