package me.belrora.yoc.account.model

import me.belrora.yoc.app.model.Services
import rx.Observable

/**
 * An OAuth sign-in page: what the WebView's redirect looks like and where its code is.
 */
interface OAuthenticator {
    val displayName: String

    var emailHint: String?

    fun isCallbackUrl(url: String?): Boolean

    fun codeFromCallbackUrl(url: String): String?

    fun getAuthUrl(email: String): Observable<String> =
        Services.getRxServerSdk().getOAuthUrl(email).map { OAuthUrlMapper.INSTANCE.toAuthUrl(it) }
}
