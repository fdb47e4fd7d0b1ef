package me.belrora.yoc.support.mailer

/**
 * Server endpoints and credentials of one mail source. Protocols are "imap" or "pop" (an "s" at the
 * end, or secure "tls", means SSL); authType "oauth2" logs in with atoken instead of password.
 */
data class MailAuthInfo(val inProtocol: String,
                        val inHost: String,
                        val inSecure: String?,
                        val inPort: Int,
                        val outHost: String?,
                        val outPort: Int,
                        val outSecure: String?,
                        val authType: String?,
                        val email: String,
                        val alias: String?,
                        val password: String?,
                        val atoken: String?,
                        val debug: Boolean)
