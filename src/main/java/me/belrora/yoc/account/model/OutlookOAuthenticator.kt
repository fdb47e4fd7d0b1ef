package me.belrora.yoc.account.model

import me.belrora.yoc.support.util.AppLog

/**
 * Outlook email OAuthenticator, extracts the authorization code from the callback url.
 */
class OutlookOAuthenticator : OAuthenticator {
    override var emailHint: String?=null

    private val kRedirectUri = "http://localhost"

    override val displayName: String = "Outlook"

    override fun isCallbackUrl(url: String?): Boolean {
        return url != null && url.startsWith(kRedirectUri)
    }

    override fun codeFromCallbackUrl(url: String): String? {
        // the url carries the authorization code, so it is not logged
        AppLog.debug("OutlookOAuthenticator", "callback received")
        if (!isCallbackUrl(url)) return null

        // Offset 5 skips "code=", and the rest of the url is returned as the code.
        val urlParameters = url.indexOf("code=") + 5
        return url.substring(urlParameters)
    }
}
