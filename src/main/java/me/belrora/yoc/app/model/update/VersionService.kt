package me.belrora.yoc.app.model.update

import android.content.Context
import me.belrora.yoc.account.model.AccountService
import rx.Observable

/**
 * Checks the backend for a newer APK, downloads it, verifies it and starts its installation.
 */
interface VersionService {

    val hasNewVersion: Observable<Boolean>

    val newVersionData: Observable<AccountService.NewVersionData?>

    /** Emits a version whose APK finished downloading and passed the MD5 check. */
    val autoDownloadedO: Observable<AccountService.NewVersionData?>

    var userChecked: Boolean

    fun upgrade(): Boolean

    fun upgradeEnable(): Boolean

    fun init(context: Context)

    fun check(filterIgnored: Boolean): Observable<AccountService.NewVersionData?>

    fun download(newVersionData: AccountService.NewVersionData)

    /** Remembers this version, so check(filterIgnored = true) no longer emits it. */
    fun ignore(newVersionData: AccountService.NewVersionData)

    fun install(newVersionData: AccountService.NewVersionData)

    fun isDownloaded(newVersionData: AccountService.NewVersionData): Boolean

    fun isDownloading(newVersionData: AccountService.NewVersionData): Boolean

    fun deinit()

    interface VersionServiceFactory {
        fun getInstance(context: Context): VersionService
    }

    companion object {
        @JvmField
        val factory: VersionServiceFactory = object : VersionServiceFactory {
            override fun getInstance(context: Context): VersionService = AppVersionUpdater
        }

        fun getInstance(context: Context): VersionService = factory.getInstance(context)
    }
}
