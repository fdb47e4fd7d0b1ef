package me.belrora.yoc.support.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import me.belrora.yoc.R
import me.belrora.yoc.app.ui.ContextKit
import me.belrora.yoc.support.serversdk.api.error.NetworkException

/**
 * Where errors that nobody else handles end: each is logged, and a network failure is told to the
 * user.
 */
object ExceptionUtils {

    fun onException(throwable: Throwable, message: String? = null) {
        AppLog.error("ExceptionUtils", message ?: throwable.toString(), throwable)
        if (throwable is NetworkException) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(ContextKit.INSTANCE.application, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
