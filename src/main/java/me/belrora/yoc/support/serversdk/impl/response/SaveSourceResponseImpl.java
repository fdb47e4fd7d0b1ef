/*
 * Unpacks the outcome of saving a source from an optional Result: the saved source, a separate
 * file source, an endpoint, the company domain, the account update time and two flags. Object
 * getters return null and flag getters return false when result is absent.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import java.util.Date;

import me.belrora.yoc.support.serversdk.api.entity.Source;
import me.belrora.yoc.support.serversdk.api.response.SaveSourceResponse;
import me.belrora.yoc.support.serversdk.impl.entity.SourceImpl;

@SuppressWarnings("unused")
public class SaveSourceResponseImpl extends ServerSdkResponseImpl implements SaveSourceResponse {

    public Result result;

    @Override
    public Date getAccountUpdated() {
        return result == null ? null : result.accountUpdated;
    }

    @Override
    public String getCompanyDomain() {
        return result == null ? null : result.comDomain;
    }

    /**
     * source and fileSource are separate fields, and either can be null on its own.
     */
    @Override
    public Source getSource() {
        return result == null ? null : result.source;
    }

    @Override
    public Source getFileSource() {
        return result == null ? null : result.fileSource;
    }

    @Override
    public boolean isPublicEmail() {
        return result != null && result.isPublicEmail;
    }

    @Override
    public boolean isSourceServerDown() {
        return result != null && result.sourceServerDown;
    }

    @Override
    public Source.Endpoint getSourceEndpoint() {
        return result == null ? null : result.sourceEndpoint;
    }

    public static class Result {
        public SourceImpl source;
        public Date accountUpdated;
        public String comDomain;
        public SourceImpl fileSource;
        public boolean isPublicEmail;
        /**
         * Stored apart from source, and getSourceEndpoint reads this field rather than the
         * endpoint held inside source.
         */
        public SourceImpl.EndpointImpl sourceEndpoint;
        public boolean sourceServerDown;
    }
}
