/*
 * Raw Func1 singleton that casts each emitted object to GetOAuthUrlResponse and returns its OAuth
 * URL, turning server responses into URL strings.
 */
package me.belrora.yoc.account.model;

import me.belrora.yoc.support.serversdk.api.response.GetOAuthUrlResponse;

import rx.functions.Func1;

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
