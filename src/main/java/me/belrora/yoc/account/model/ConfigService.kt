/*
 * Saves a share's title, content and update time to app preferences and rebuilds a ShareImpl from
 * them, so readLocalShare depends on the keys writeShareToLocal uses.
 */
package me.belrora.yoc.account.model

import me.belrora.yoc.app.model.Supports
import me.belrora.yoc.support.preferences.AppPreferences
import me.belrora.yoc.support.serversdk.impl.entity.ShareImpl
import java.util.Date

object ConfigService {
    fun writeShareToLocal(share: ShareImpl) {
        sp.putString2("CONFIG_KEY_TITLE", share.title)
        sp.putString2("CONFIG_KEY_CONTENT", share.content)
        sp.putLong2("CONFIG_KEY_SHARE", share.updated.time)
    }

    fun readLocalShare(defaultShareInfo: ShareImpl? = null): ShareImpl {
        val title = sp.getString4("CONFIG_KEY_TITLE", defaultShareInfo?.title ?: "")
        val content = sp.getString4("CONFIG_KEY_CONTENT", defaultShareInfo?.content ?: "")
        // If nothing has been saved, this gives 0, so the result carries Date(0), the epoch, and
        // not the default share's time.
        val updated = sp.getLong3("CONFIG_KEY_SHARE", 0L)
        return ShareImpl(title, content, Date(updated))
    }

    /**
     * This is a getter, so the preferences are fetched from Supports on each access.
     */
    private val sp: AppPreferences
        get() = Supports.getPreferencesManager().appPreferences
}
