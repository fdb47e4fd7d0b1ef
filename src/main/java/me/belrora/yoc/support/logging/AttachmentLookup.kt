package me.belrora.yoc.support.logging

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.util.zip.GZIPOutputStream
import me.belrora.yoc.app.model.Services
import me.belrora.yoc.support.util.FileUtils
import me.belrora.yoc.support.util.HashUtils
import rx.Observable

/**
 * The mail log: a print stream into a file of the log folder. [INSTANCE] is the app's own log,
 * [get] gives each mail source its protocol log (the mail session writes to it). [sendFeedback]
 * uploads all logs, [diagnose] uploads one raw message, both gzipped, to the backend.
 */
class AttachmentLookup private constructor(fileName: String) : PrintStream(LogFileStream(fileName), true) {

    /**
     * Opens the log: from now on what is printed reaches the file.
     */
    fun start() {
        LogFileStream.started = true
        println("mail log started")
    }

    fun diagnose(raw: String): Observable<Boolean> = Observable.defer {
        val file = File.createTempFile("diagnose", ".gz")
        GZIPOutputStream(FileOutputStream(file)).use { it.write(raw.toByteArray()) }
        Services.getServerSdk().uploadMailDiagnosis(file).map { it.isSuccessful }.doOnTerminate { file.delete() }
    }

    /** Appends to the named log file, opened at the first write after [start]. */
    private class LogFileStream(private val fileName: String) : OutputStream() {
        private var out: OutputStream? = null

        override fun write(b: Int) {
            stream()?.write(b)
        }

        override fun write(b: ByteArray, off: Int, len: Int) {
            stream()?.write(b, off, len)
        }

        override fun flush() {
            out?.flush()
        }

        @Synchronized
        private fun stream(): OutputStream? {
            if (out == null && started) {
                out = FileUtils.getLogFile(fileName)?.let { FileOutputStream(it, true) }
            }
            return out
        }

        companion object {
            @Volatile
            var started = false
        }
    }

    companion object {
        @JvmField
        val INSTANCE = AttachmentLookup("mail.log")

        private val sources = HashMap<String, AttachmentLookup>()

        @JvmStatic
        fun get(sourceName: String): AttachmentLookup = synchronized(sources) {
            sources.getOrPut(sourceName) { AttachmentLookup("mail-" + HashUtils.hash(sourceName) + ".log") }
        }

        /**
         * Uploads the log files, each after a line with its name, as one gzip file.
         */
        @JvmStatic
        fun sendFeedback(): Observable<Boolean> = Observable.defer {
            val file = File.createTempFile("feedback", ".gz")
            GZIPOutputStream(FileOutputStream(file)).use { gz ->
                FileUtils.logFileFolder?.let { File(it).listFiles() }?.filter { it.name.endsWith(".log") }?.forEach {
                    gz.write("==> ${it.name}\n".toByteArray())
                    gz.write(it.readBytes())
                }
            }
            Services.getServerSdk().uploadLogs(file).map { it.isSuccessful }.doOnTerminate { file.delete() }
        }
    }
}
