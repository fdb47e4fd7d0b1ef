/*
 * Writes data to files. One helper appends a timestamped stack trace to a log file. The other
 * copies an input stream into a file and reports percent progress to optional listeners. Progress
 * is reported only when listeners exist and an expected size is given. On an I/O failure the
 * partial file is deleted, listeners are told of the interruption, and the exception is rethrown.
 */
package me.belrora.yoc.support.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.PrintStream
import java.util.Date

object StreamUtils {

    /**
     * Reports success as a boolean: an IOException is printed and turned into false instead of
     * propagating.
     */
    fun appendExceptionToFile(ex: Throwable, file: File):Boolean {
        return try {
            val fos = FileOutputStream(file, true)
            fos.write((Date().toString() + "\n").toByteArray())
            val ps = PrintStream(fos, true)
            ex.printStackTrace(ps)
            fos.close()
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    @JvmOverloads
    @Throws(IOException::class)
    fun writeToFile(input: InputStream, file: File, maxBytes: Long = 0, listeners: List<ProgressListener?>? = null): Boolean {
        // The input stream is closed on every path, including the early false return and a
        // rethrown exception.
        input.use {
            // A maxBytes of zero turns progress off, which also keeps the percentage division from
            // dividing by zero.
            val progressNeeded = listeners != null && listeners.isNotEmpty() && maxBytes != 0L
            try {
                // An existing file is reused; opening it without append mode truncates it, so old
                // content is replaced.
                if (!file.exists() && !file.createNewFile()) {
                    return false
                }
                FileOutputStream(file).use {
                    val buffer = ByteArray(0xFFFF)
                    var write: Long = 0
                    var len = input.read(buffer)
                    while (len >= 0) {
                        it.write(buffer, 0, len)
                        write += len
                        len = input.read(buffer)
                        if (progressNeeded) {
                            // Example: 50000 of 200000 expected bytes gives 25. If more bytes
                            // arrive than maxBytes, the value is clamped to 100.
                            val percent = write * 100 / maxBytes
                            sendProgress(listeners, if (percent > 100) 100 else percent.toInt())
                        }
                    }
                }
                if (progressNeeded) {
                    sendComplete(listeners!!)
                }
            } catch (ex: IOException) {
                file.delete()
                if (progressNeeded) {
                    sendInterrupted(listeners!!)
                }
                throw ex
            }
        }
        return true
    }


    private fun sendProgress(listeners: List<ProgressListener?>?, progress: Int) {
        listeners?.forEach { it?.onProgress(progress) }
    }

    private fun sendComplete(listeners: List<ProgressListener?>?) {
        listeners?.forEach { it?.onComplete() }
    }


    private fun sendInterrupted(listeners: List<ProgressListener?>?) {
        listeners?.forEach { it?.onInterrupted() }
    }

}
