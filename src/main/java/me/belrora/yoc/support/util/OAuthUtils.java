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

@d.q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\u0000(\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010$\n\u0002\u0010\u000e" +
		"\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0000\n\u0002\u0018\u0002\n\u0000\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006" +
		"\u0002\u0010\u0002J\u0010\u0010\u0007\u001a\u0004\u0018\u00010\u00062\u0006\u0010\b\u001a\u00020\u0005J\u0010\u0010\t\u001a\u00020\n2\b\u0010\b\u001a\u0004\u0018" +
		"\u00010\u0005J\u0014\u0010\u000b\u001a\b\u0012\u0004\u0012\u00020\n0\f2\u0006\u0010\b\u001a\u00020\u0005R\u001a\u0010\u0003" +
		"\u001a\u000e\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u00060\u0004X\u0082\u0004\u00a2\u0006\u0002\n\u0000\u00a8\u0006\r", e = {"Lme/belrora/yoc/support/util/OAuthUtils;", "", "()V", "supportedOAuth", "", "", "Lme/belrora/yoc/account/model/OAuthenticator;", "authenticatorOfEmail", "email", "isSupportOAuth", "", "supportOAuth", "Lrx/Observable;", "app-compileProdEncryptedReleaseKotlin"})
public final class OAuthUtils {
	public static OAuthUtils INSTANCE = null;
	private static Map<String, OAuthenticator> supportedOAuth = null;

	static {
		new OAuthUtils();
	}

	private OAuthUtils() {
		INSTANCE = this;
		supportedOAuth = d.b.ag.b(new d.t("gmail.com", new GoogleOAuthenticator()), new d.t("outlook.com", new OutlookOAuthenticator()), new d.t("live.com", new OutlookOAuthenticator()), new d.t("live.cn", new OutlookOAuthenticator()), new d.t("hotmail.com", new OutlookOAuthenticator()), new d.t("msn.com", new OutlookOAuthenticator()), new d.t("msn.cn", new OutlookOAuthenticator()));
	}

	public final boolean isSupportOAuth(@org.a.a.c_2 String email) {
		return email != null && EmailUtils.isValidEmail(email) && StringExtensions.endsWithAny(email, (Collection) supportedOAuth.keySet(), true);
	}

	@org.a.a.c_2
	public final OAuthenticator authenticatorOfEmail(@org.a.a.b_2 String email) {
		Map<String, OAuthenticator> authenticators = supportedOAuth;
		Collection<Object> destination = new ArrayList<>(authenticators.size());
		for (Map.Entry<String, OAuthenticator> entry : authenticators.entrySet()) {
			// Matches the e-mail's domain suffix, case-sensitive.
			if (d.m.q.c(email, entry.getKey(), false, 2, null)) {
				return entry.getValue();
			}
			destination.add(d.aj.a);
		}
		List<Object> results = (List<Object>) destination;
		return null;
	}

	@org.a.a.b_2
	public final Observable<Boolean> supportOAuth(@org.a.a.b_2 String email) {
		Observable observable = Supports.getRxServerSdk().getOAuthUrl(email).map(OAuthUrlExtractor.INSTANCE).map(NonBlankFilter.INSTANCE);
		return observable;
	}
}
