/*
 * Pulls the OAuth URL out of a GetOAuthUrlResponse for use in an Rx map step; it is the first
 * mapping step in OAuthUtils.supportOAuth.
 */
package me.belrora.yoc.support.util;

import me.belrora.yoc.support.serversdk.api.response.GetOAuthUrlResponse;

import rx.functions.Func1;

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
