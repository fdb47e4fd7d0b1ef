package me.belrora.yoc.account.model

import me.belrora.yoc.app.model.Supports
import me.belrora.yoc.support.sharedpreferences.SharedPreferences
import me.belrora.yoc.support.serversdk.impl.entity.ShareImpl
import java.util.Date

object ConfigService {
    fun writeShareToLocal(share: ShareImpl) {
        sp.putString("CONFIG_KEY_TITLE", share.title)
        sp.putString("CONFIG_KEY_CONTENT", share.content)
        sp.putLong("CONFIG_KEY_SHARE", share.updated.time)
    }

    fun readLocalShare(defaultShareInfo: ShareImpl? = null): ShareImpl {
        val title = sp.getString("CONFIG_KEY_TITLE", defaultShareInfo?.title ?: "")
        val content = sp.getString("CONFIG_KEY_CONTENT", defaultShareInfo?.content ?: "")
        // Unlike title and content, no default is taken from defaultShareInfo, so with nothing
        // stored the date is Date(0).
        val updated = sp.getLong("CONFIG_KEY_SHARE", 0L)
        return ShareImpl(title, content, Date(updated))
    }

    /**
     * Resolved through Supports on every access and never cached here.
     */
    private val sp: SharedPreferences
        get() = Supports.getPreferencesManager().sharedPreferences
}
