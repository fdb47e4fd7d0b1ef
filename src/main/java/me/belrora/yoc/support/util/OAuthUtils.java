/*
 * Decides whether an e-mail address can use OAuth and which authenticator serves it. The class
 * loads a singleton holding a fixed map from mail domain to authenticator. The domain checks run
 * only on the local map. supportOAuth instead asks the server and turns its reply into a boolean.
 * The singleton must be loaded before the map is read, and the static initializer ensures this.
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

public final class OAuthUtils {
	public static OAuthUtils INSTANCE = null;
	private static Map<String, OAuthenticator> supportedOAuth = null;

	static {
		// Calling the constructor here sets both INSTANCE and supportedOAuth when the class loads,
		// so neither is null afterwards.
		new OAuthUtils();
	}

	private OAuthUtils() {
		INSTANCE = this;
		// Each Outlook-family domain gets its own OutlookOAuthenticator instance; Google has only
		// gmail.com.
		supportedOAuth = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("gmail.com", new GoogleOAuthenticator()), new kotlin.Pair("outlook.com", new OutlookOAuthenticator()), new kotlin.Pair("live.com", new OutlookOAuthenticator()), new kotlin.Pair("live.cn", new OutlookOAuthenticator()), new kotlin.Pair("hotmail.com", new OutlookOAuthenticator()), new kotlin.Pair("msn.com", new OutlookOAuthenticator()), new kotlin.Pair("msn.cn", new OutlookOAuthenticator()));
	}

	public final boolean isSupportOAuth(@org.jetbrains.annotations.Nullable String email) {
		// Requires a non-null, valid address whose ending matches one of the map's domain keys.
		return email != null && EmailUtils.isValidEmail(email) && StringExtensions.endsWithAny(email, (Collection) supportedOAuth.keySet(), true);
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

	@org.jetbrains.annotations.NotNull
	public final Observable<Boolean> supportOAuth(@org.jetbrains.annotations.NotNull String email) {
		// Emits true only when the server returns a non-null, non-blank URL; errors from
		// getOAuthUrl pass through as onError.
		Observable observable = Supports.getRxServerSdk().getOAuthUrl(email).map(OAuthUrlExtractor.INSTANCE).map(NonBlankFilter.INSTANCE);
		return observable;
	}
}
