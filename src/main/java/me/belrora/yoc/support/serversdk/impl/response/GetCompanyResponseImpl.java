/*
 * Exposes a company's name and domain from an optional Result. It builds on SimpleResponseImpl, so
 * success still comes from the inherited status code, and both getters return null without a
 * result.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.response.GetCompanyResponse;

@SuppressWarnings("unused")
public class GetCompanyResponseImpl extends SimpleResponseImpl implements GetCompanyResponse {

    public Result result;

    @Override
    public String getName() {
        return result == null ? null : result.name;
    }

    @Override
    public String getDomain() {
        return result == null ? null : result.domain;
    }


    public static class Result {
        public String name;
        public String domain;
    }
}
