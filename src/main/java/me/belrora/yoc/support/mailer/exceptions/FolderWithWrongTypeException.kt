/*
 * MessagingException with a fixed message about a folder of the wrong type.
 */
package me.belrora.yoc.support.mailer.exceptions

import javax.mail.MessagingException

class FolderWithWrongTypeException : MessagingException("folder of the wrong type for this protocol")
