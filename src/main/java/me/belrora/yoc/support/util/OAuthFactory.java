/*
 * Picks the OAuth sign-in for an e-mail address or a sign-in URL from one shared map of domain
 * suffixes to authenticators. The static initialiser builds that map through the private
 * constructor, which also stores itself in INSTANCE. isSupportOAuth and authenticatorOfEmail test
 * the end of the address against those suffixes. supportOAuth and loginWithEmail ask the backend,
 * through Supports.getRxServerSdk, for the provider's sign-in URL and reduce it with
 * OAuthUrlExtractor and NonBlankFilter.
 */
package me.belrora.yoc.support.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import me.belrora.yoc.account.model.GoogleOAuthenticator;
import me.belrora.yoc.account.model.OAuthenticator;
import me.belrora.yoc.account.model.OutlookOAuthenticator;
import me.belrora.yoc.app.model.Supports;

import rx.Observable;

public final class OAuthFactory {
	public static OAuthFactory INSTANCE = null;
	private static Map<String, OAuthenticator> supportedOAuth = null;

	static {
		// Runs once when the class loads, so INSTANCE and the map are set before any static method
		// such as loginWithEmail reads them.
		new OAuthFactory();
	}

	private OAuthFactory() {
		INSTANCE = this;
		// The five Microsoft domains each get their own Outlook instance. mapOf keeps this order,
		// which decides the first match in authenticatorOfEmail.
		supportedOAuth = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("gmail.com", new GoogleOAuthenticator()), new kotlin.Pair("outlook.com", new OutlookOAuthenticator()), new kotlin.Pair("live.com", new OutlookOAuthenticator()), new kotlin.Pair("live.cn", new OutlookOAuthenticator()), new kotlin.Pair("hotmail.com", new OutlookOAuthenticator()), new kotlin.Pair("msn.com", new OutlookOAuthenticator()), new kotlin.Pair("msn.cn", new OutlookOAuthenticator()));
	}

	public final boolean isSupportOAuth(@org.jetbrains.annotations.Nullable String email) {
		// Null, and any address that StringUtils rejects, is refused before the suffix test.
		return email != null && StringUtils.isValidEmail(email) && StringExtensionsKt.endsWithAny(email, (Collection) supportedOAuth.keySet(), true);
	}

	@org.jetbrains.annotations.Nullable
	public final OAuthenticator authenticatorOfEmail(@org.jetbrains.annotations.NotNull String email) {
		Map<String, OAuthenticator> authenticators = supportedOAuth;
		Collection<Object> destination = new ArrayList<>(authenticators.size());
		for (Map.Entry<String, OAuthenticator> entry : authenticators.entrySet()) {
			// Matches the e-mail's domain suffix, ignoring case.
			if (kotlin.text.StringsKt.endsWith(email, entry.getKey(), true)) {
				return entry.getValue();
			}
			destination.add(kotlin.Unit.INSTANCE);
		}
		List<Object> results = (List<Object>) destination;
		return null;
	}

	/**
	 * The authenticator for a provider's sign-in URL (e-mail or cloud storage): Microsoft's pages
	 * get the Outlook one, any other the Google one. Both catch the http://localhost redirect.
	 */
	@org.jetbrains.annotations.NotNull
	public final OAuthenticator authenticatorFor(@org.jetbrains.annotations.NotNull String oauthUrl) {
		String url = oauthUrl.toLowerCase();
		// Example: a URL containing "login.live.com" matches "live." and gets the Outlook entry.
		boolean microsoft = url.contains("microsoft") || url.contains("live.") || url.contains("outlook");
		// Both keys are in the map, so the result is never null.
		return supportedOAuth.get(microsoft ? "outlook.com" : "gmail.com");
	}

	@org.jetbrains.annotations.NotNull
	public final Observable<Boolean> supportOAuth(@org.jetbrains.annotations.NotNull String email) {
		// Calls the backend for any address, without the local suffix check that loginWithEmail
		// does first.
		Observable observable = Supports.getRxServerSdk().getOAuthUrl(email).map(OAuthUrlExtractor.INSTANCE).map(NonBlankFilter.INSTANCE);
		return observable;
	}

	/**
	 * first: the address signs in through OAuth; second: the provider's sign-in URL from the
	 * backend. Other addresses give (false, "") without asking the backend.
	 */
	@org.jetbrains.annotations.NotNull
	public static Observable<kotlin.Pair<Boolean, String>> loginWithEmail(@org.jetbrains.annotations.NotNull String email) {
		// Unsupported addresses return at once without a network call.
		if (!INSTANCE.isSupportOAuth(email)) {
			return Observable.just(new kotlin.Pair<>(false, ""));
		}
		return Supports.getRxServerSdk().getOAuthUrl(email).map(OAuthUrlExtractor.INSTANCE).map(new rx.functions.Func1<String, kotlin.Pair<Boolean, String>>() {
			@Override
			public kotlin.Pair<Boolean, String> call(String url) {
				// The pair keeps the URL even when NonBlankFilter rejects it, so callers should
				// check first before using second.
				return new kotlin.Pair<>(NonBlankFilter.INSTANCE.isNonBlank(url), url);
			}
		});
	}
}
