package me.belrora.yoc.account.model;

import d.Metadata;

import me.belrora.yoc.support.serversdk.api.response.GetOAuthUrlResponse;

import rx.functions.Func1;

@Metadata(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u0010\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u00012\u000e\u0010\u0003\u001a\n \u0002*\u0004\u0018\u00010\u00040\u0004H\n\u00a2\u0006\u0002\b\u0005", e = {"<anonymous>", "", "kotlin.jvm.PlatformType", "it", "Lme/belrora/yoc/support/serversdk/api/response/GetOAuthUrlResponse;", "call"})
final class OAuthUrlMapper<T, R> implements Func1 {
    public static final OAuthUrlMapper INSTANCE = new OAuthUrlMapper();

    @Override
    public Object call(Object o) {
        return toAuthUrl((GetOAuthUrlResponse) o);
    }

    public final String toAuthUrl(GetOAuthUrlResponse it) {
        return it.getOAuthUrl();
    }
}
