package me.belrora.yoc.support.mailer

/**
 * Plain and HTML text of a mail; null where the mail has no such part.
 */
class MailBody {
    var plainText: String? = null
    var html: String? = null

    fun hasPlainText(): Boolean = plainText != null

    fun hasHtml(): Boolean = html != null

    fun isAlternative(): Boolean = hasPlainText() && hasHtml()

    fun isHtmlOnly(): Boolean = hasHtml() && !hasPlainText()

    fun isPlainTextOnly(): Boolean = hasPlainText() && !hasHtml()
}
