/*
 * MessagingException whose message carries the UID that was not found.
 */
package me.belrora.yoc.support.mailer.exceptions

import javax.mail.MessagingException

class UIDNotFoundException(uid: String) : MessagingException("UID not found: $uid")
