/*
 * Unpacks the outcome of logging in with a source from an optional Result: the account, the
 * source's endpoint and two flags. Object getters return null and flag getters return false when
 * result is absent.
 */
package me.belrora.yoc.support.serversdk.impl.response;

import me.belrora.yoc.support.serversdk.api.entity.Account;
import me.belrora.yoc.support.serversdk.api.entity.Source;
import me.belrora.yoc.support.serversdk.api.response.LoginWithSourceResponse;
import me.belrora.yoc.support.serversdk.impl.entity.AccountImpl;
import me.belrora.yoc.support.serversdk.impl.entity.SourceImpl;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class LoginWithSourceResponseImpl extends ServerSdkResponseImpl implements LoginWithSourceResponse {

    public Result result;

    @Nullable
    @Override
    public Account getAccount() {
        return result == null ? null : result.account;
    }

    @Override
    public Source.Endpoint getSourceEndpoint() {
        return result == null ? null : result.sourceEndpoint;
    }

    @Override
    public boolean isPublicEmail() {
        // Result's primitive booleans read as false when never set, so false here cannot tell a
        // missing result from an explicit false.
        return result != null && result.isPublicEmail;
    }

    @Override
    public boolean isSourceServerDown() {
        return result != null && result.sourceServerDown;
    }

    public static class Result {
        public AccountImpl account;
        public SourceImpl.EndpointImpl sourceEndpoint = null;

        public boolean isPublicEmail;
        public boolean sourceServerDown;
    }
}
