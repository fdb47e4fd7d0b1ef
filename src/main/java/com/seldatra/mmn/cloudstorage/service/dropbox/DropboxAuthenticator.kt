package com.seldatra.mmn.cloudstorage.service.dropbox

import android.content.Context
import com.seldatra.mmn.cloudstorage.service.CloudHosts
import com.seldatra.mmn.cloudstorage.service.CloudStorageAuthenticator
import com.seldatra.mmn.cloudstorage.service.CloudStorageType
import com.seldatra.mmn.cloudstorage.service.googledrive.GoogleDriveAuthenticator
import com.seldatra.mmn.cloudstorage.ui.StartActivityType
import me.belrora.yoc.account.ui.OAuthLoginActivity
import java.net.URLEncoder

/**
 * Dropbox sign-in: Dropbox's authorize page in the app's OAuth page, which returns the
 * authorization code as "login_info" to the starter's onActivityResult; the backend exchanges it.
 */
class DropboxAuthenticator : CloudStorageAuthenticator() {
    override fun getType(): CloudStorageType = CloudStorageType.Dropbox

    override fun startAuthorize(context: Context, starter: StartActivityType) {
        val url = CloudHosts.dropboxSignIn + "oauth2/authorize?response_type=code&token_access_type=offline" +
                "&redirect_uri=" + URLEncoder.encode(GoogleDriveAuthenticator.REDIRECT_URL, "UTF-8")
        starter.startActivityForResult(OAuthLoginActivity.launcher.newIntent(context, url, ""), GoogleDriveAuthenticator.REQUEST_AUTHORIZE)
    }

    /** No token arrives by itself: the code comes back through onActivityResult. */
    override fun getToken(): String? = null
}
