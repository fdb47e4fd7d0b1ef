package me.belrora.yoc.account.model

/**
 * Gmail OAuthenticator, extracts the authorization code from the callback url.
 */
class GoogleOAuthenticator : OAuthenticator {
    override fun codeFromCallbackUrl(url: String): String? {
        if (!isCallbackUrl(url)) return null

        val urlParameters = url.indexOf("code=") + 5
        return url.substring(urlParameters)
    }

    override fun isCallbackUrl(url: String?): Boolean {
        return url != null && url.startsWith(kRedirectUrl)
    }

    val kRedirectUrl = "http://localhost"

    override val displayName: String = "Gmail"

    override var emailHint: String? = null
}
