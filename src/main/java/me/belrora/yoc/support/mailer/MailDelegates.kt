/*
 * Helpers that MessageParser takes as constructor arguments; MailSession builds one implementation
 * of each over AppLog, StreamUtils, HashUtils and UUID and passes them in when sending.
 */
package me.belrora.yoc.support.mailer

import java.io.File
import java.io.InputStream
import me.belrora.yoc.support.util.ProgressListener

interface LoggerDelegate {
    fun i(tag: String, message: String)
    fun d(tag: String, message: String)
}

interface StreamUtilsDelegate {
    fun writeToFile(inputStream: InputStream, destination: File, total: Long, listeners: List<ProgressListener?>?): Boolean
}

interface DocUtilsDelegate {
    fun getExtensionName(fileName: String): String
}

interface DigestUtilsDelegate {
    fun md5(text: String): String
}

interface MessageUtilsDelegate {
    fun generateMessageId(): String
}

interface MailCheckLoggerDelegate {
    fun d(message: String)
}
