package me.belrora.yoc.support.util;

import me.belrora.yoc.support.serversdk.api.response.GetOAuthUrlResponse;

import rx.functions.Func1;

@d.q(a = 3, b = {1, 1, 1}, c = {1, 0, 0}, d = "\u0000\u0010\n\u0000\n\u0002\u0010\u000e\n\u0002" +
		"\b\u0002\n\u0002\u0018\u0002\n\u0000\u0010\u0000\u001a\n \u0002*\u0004\u0018\u00010\u00010\u00012\u000e\u0010\u0003\u001a\n \u0002*\u0004\u0018\u00010\u0004" +
		"0\u0004H\n\u00a2\u0006\u0002\b\u0005", e = {"<anonymous>", "", "kotlin.jvm.PlatformType", "it",
		"Lme/belrora/yoc/support/serversdk/api/response/GetOAuthUrlResponse;", "call"})
final class OAuthUrlExtractor<T, R> implements Func1 {
	public static final OAuthUrlExtractor INSTANCE = new OAuthUrlExtractor<>();

	@Override
	public Object call(Object response) {
		return this.extractUrl((GetOAuthUrlResponse) response);
	}

	public final String extractUrl(GetOAuthUrlResponse response) {
		return response.getOAuthUrl();
	}
}
