package me.belrora.yoc.account.model

/**
 * Gmail OAuthenticator, extracts the authorization code from the callback url.
 */
class GoogleOAuthenticator : OAuthenticator {
    override fun codeFromCallbackUrl(url: String): String? {
        if (!isCallbackUrl(url)) return null

        // The code runs from "code=" to the next parameter; a callback without one (an error
        // such as access_denied) gives null.
        val start = url.indexOf("code=")
        if (start < 0) return null
        return url.substring(start + 5).substringBefore('&')
    }

    override fun isCallbackUrl(url: String?): Boolean {
        return url != null && url.startsWith(kRedirectUrl)
    }

    val kRedirectUrl = "http://localhost"

    override fun getDisplayName(): String = "Gmail"

    private var emailHint: String? = null

    override fun getEmailHint(): String? = emailHint

    override fun setEmailHint(paramString: String?) {
        emailHint = paramString
    }
}
