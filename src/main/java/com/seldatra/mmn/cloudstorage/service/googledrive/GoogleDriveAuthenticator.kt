package com.seldatra.mmn.cloudstorage.service.googledrive

import android.content.Context
import com.seldatra.mmn.cloudstorage.service.CloudHosts
import com.seldatra.mmn.cloudstorage.service.CloudStorageAuthenticator
import com.seldatra.mmn.cloudstorage.service.CloudStorageType
import com.seldatra.mmn.cloudstorage.ui.StartActivityType
import me.belrora.yoc.account.ui.OAuthLoginActivity
import java.net.URLEncoder

/**
 * Google Drive sign-in: Google's consent page in the app's OAuth page, which returns the
 * authorization code as "login_info" to the starter's onActivityResult; the backend exchanges it.
 */
class GoogleDriveAuthenticator : CloudStorageAuthenticator() {
    override fun getType(): CloudStorageType = CloudStorageType.GoogleDrive

    override fun startAuthorize(context: Context, starter: StartActivityType) {
        val url = CloudHosts.googleSignIn + "o/oauth2/v2/auth?response_type=code&access_type=offline" +
                "&scope=" + URLEncoder.encode("https://www.googleapis.com/auth/drive", "UTF-8") +
                "&redirect_uri=" + URLEncoder.encode(REDIRECT_URL, "UTF-8")
        starter.startActivityForResult(OAuthLoginActivity.launcher.newIntent(context, url, ""), REQUEST_AUTHORIZE)
    }

    /** No token arrives by itself: the code comes back through onActivityResult. */
    override fun getToken(): String? = null

    companion object {
        const val REDIRECT_URL = "http://localhost"
        const val REQUEST_AUTHORIZE = 1
    }
}
