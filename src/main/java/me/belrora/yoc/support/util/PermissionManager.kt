/*
 * Runs runtime permission requests for one attached activity and reports the overall result to a
 * callback. requestPermissionsThen asks only for permissions not yet granted and stores the
 * callback under the request code. The activity's permission-result hook must forward to
 * onRequestPermissionResult, which looks up that callback and invokes it. attach must come before
 * any request, and detach drops both the activity and every stored callback.
 */
package me.belrora.yoc.support.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import me.belrora.yoc.R
import me.belrora.yoc.app.ui.Activity
import me.belrora.yoc.support.view.dialog.ConfirmDialogs

class PermissionManager {
    private var activity: Activity? = null
    /**
     * Maps each request code to the callback waiting for that request's outcome.
     */
    private val blockMap = mutableMapOf<Int, (Boolean) -> Unit>()

    fun attach(activity: Activity) {
        this.activity = activity
    }

    fun detach() {
        activity = null
        blockMap.clear()
    }

    /**
     * Must only be called while an activity is attached, since every check dereferences it.
     */
    fun onRequestPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Permissions denied with "don't ask again": offer to open the app's settings page
        val deniedPermissions = permissions.filter {
            ContextCompat.checkSelfPermission(activity!!, it) == PackageManager.PERMISSION_DENIED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity!!, it)
        }
        if (deniedPermissions.isNotEmpty()) {
            // The message is built from the string resource with the list of permanently denied
            // permission names as its argument.
            ConfirmDialogs.showConfirm(activity!!, "", activity!!.getString(R.string.permission_denied, deniedPermissions))
                    .subscribe {
                        if (it) {
                            try {
                                // Opens this app's system details page, where the user can grant
                                // the permissions by hand; if no activity handles the intent,
                                // nothing happens.
                                val ins = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                ins.setData(Uri.fromParts("package", activity!!.packageName, null))
                                activity!!.startActivity(ins)
                            } catch (ignore: ActivityNotFoundException) {
                            }
                        }
                    }
        }
        // Success only when results were returned and every one is granted. Callbacks stay registered per
        // request code; a later request with the same code replaces them.
        blockMap[requestCode]?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    fun requestPermissionsThen(requestCode: Int, permissions: Array<String>, block: (success: Boolean) -> Unit) {
        val requestPermissions = permissions.filter { ContextCompat.checkSelfPermission(activity!!, it) == PackageManager.PERMISSION_DENIED }
        if (requestPermissions.isNotEmpty()) {
            blockMap[requestCode] = block
            ActivityCompat.requestPermissions(activity!!, requestPermissions.toTypedArray(), requestCode)
        } else {
            // When everything is already granted, the callback runs at once and is never stored,
            // so no result dispatch follows.
            block.invoke(true)
        }
    }

}
