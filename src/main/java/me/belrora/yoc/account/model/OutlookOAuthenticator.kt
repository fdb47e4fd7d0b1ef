package me.belrora.yoc.account.model

import me.belrora.yoc.support.util.AppLog

/**
 * Outlook email OAuthenticator, extracts the authorization code from the callback url.
 */
class OutlookOAuthenticator : OAuthenticator {
    private var emailHint: String? = null

    override fun getEmailHint(): String? = emailHint

    override fun setEmailHint(paramString: String?) {
        emailHint = paramString
    }

    private val kRedirectUri = "http://localhost"

    override fun getDisplayName(): String = "Outlook"

    override fun isCallbackUrl(url: String?): Boolean {
        return url != null && url.startsWith(kRedirectUri)
    }

    override fun codeFromCallbackUrl(url: String): String? {
        // the url carries the authorization code, so it is not logged
        AppLog.debug("OutlookOAuthenticator", "callback received")
        if (!isCallbackUrl(url)) return null

        // The code runs from "code=" to the next parameter; a callback without one (an error
        // such as access_denied) gives null.
        val start = url.indexOf("code=")
        if (start < 0) return null
        return url.substring(start + 5).substringBefore('&')
    }
}
