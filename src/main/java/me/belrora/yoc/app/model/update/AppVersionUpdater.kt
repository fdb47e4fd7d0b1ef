/*
 * Checks for, downloads, verifies and installs newer APK builds of the app through Android's
 * DownloadManager, and publishes the results as RxJava observables. init must run first: it stores
 * the context, registers the download-complete receiver and restores the last download task id
 * from shared preferences. check takes version data from AccountService, caches it in
 * _newVersionData and pushes it into the behavior subject. upgrade then either enqueues a download
 * or, if the APK is already on disk, checks its MD5 and emits on autoDownloadedO. The receiver
 * does the same check when the matching download finishes, and a hash mismatch deletes the file
 * and starts the download again.
 */
package me.belrora.yoc.app.model.update

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.app.model.Application
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.support.util.AppLog
import me.belrora.yoc.support.util.AppUtils
import me.belrora.yoc.support.util.FileUtils
import me.belrora.yoc.support.util.HashUtils
import me.belrora.yoc.support.util.StringUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.BehaviorSubject
import rx.lang.kotlin.PublishSubject
import java.io.File
import kotlin.properties.Delegates

/**
 * @see[DownloadManager]
 */
object AppVersionUpdater : VersionService {

    // RxJava
    private val newVersionDataSubject = BehaviorSubject<AccountService.NewVersionData?>()

    /**
     * Emits true only for non-null data with a non-blank md5, and follows newVersionData, so it
     * emits nothing when upgradeEnable returns false.
     */
    override val hasNewVersion: Observable<Boolean> by lazy { newVersionData.map { it != null && StringUtils.isNotBlank(it.md5) } }

    /**
     * upgradeEnable is read once, on first access, because of lazy; the BehaviorSubject replays
     * the latest check result to late subscribers.
     */
    override val newVersionData: Observable<AccountService.NewVersionData?> by lazy { if (upgradeEnable()) newVersionDataSubject.asObservable() else Observable.empty() }

    /**
     * A PublishSubject delivers an event only to subscribers present when it is emitted; nothing
     * is replayed.
     */
    private val autoDownloadedSubject = PublishSubject<AccountService.NewVersionData?>()

    override val autoDownloadedO: Observable<AccountService.NewVersionData?> = autoDownloadedSubject.asObservable()

    override var userChecked: Boolean = false

    private val fileNamePrefix = "acme-"

    /**
     * Returns true when a download was just started, and false when the APK already exists or
     * check has cached no data yet. For example, a cached version with no local file shows the
     * toast, enqueues the download and returns true.
     */
    override fun upgrade() = _newVersionData?.let {
        if (!isDownloaded(it)) {
            UiUtils.toast(Application.getInstance(), R.string.download_tip)
            download(it)
            true
        } else {
            // On an MD5 mismatch, verifyApkMd5 deletes the file and enqueues a new download, while
            // this branch still returns false.
            if (verifyApkMd5(_newVersionData!!)) {
                autoDownloadedSubject.onNext(_newVersionData)
            }
            false
        }
    } ?: false

    override fun upgradeEnable() = true

    private var downloadManager: DownloadManager? = null
    private var notificationTitle: String? = null

    private var _newVersionData: AccountService.NewVersionData? = null
    private var downloadTaskId: Long? = null

    private var ignoredVersion: String? = null

    /**
     * Delegates.notNull throws IllegalStateException if this is read before init assigns it.
     */
    private var context: Context by Delegates.notNull<Context>()

    override fun init(context: Context) {
        context.apply {
            this@AppVersionUpdater.context = this
            registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            // -1L marks "no stored task". Persisting the id lets isDownloaded and isDownloading
            // query a download started in an earlier process.
            val taskId = getSharedPreferences(VersionConstants.versionPreferences, Context.MODE_PRIVATE).getLong(DownloadConstants.getPreferenceDownloadTaskId(), -1L)
            if (taskId != -1L) {
                downloadTaskId = taskId
            }
            downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        }
    }

    /**
     * doOnNext runs for every emission, including null and ignored versions, so the cache and the
     * subject always see unfiltered data. Only the returned stream is filtered, and with
     * filterIgnored it drops nulls as well.
     */
    override fun check(filterIgnored: Boolean) = AccountService.getInstance()
            .subscribeForNewVersion()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                _newVersionData = it
                newVersionDataSubject.onNext(it)
            }
            .let {
                if (filterIgnored) {
                    it.filter { it != null && (ignoredVersion == null || ignoredVersion != it.versionID) }
                } else {
                    it
                }
            }


    override fun download(newVersionData: AccountService.NewVersionData) {
        notificationTitle = context.getString(R.string.app_name) + "-${newVersionData.versionID}"
        // The file name is built from fileNamePrefix and versionID, the same way install,
        // isDownloaded and verifyApkMd5 build it; version "2.1" becomes "acme-2.1.apk".
        downloadTaskId = AppUtils.enqueueDownload(downloadManager, newVersionData.link, DownloadConstants.getDownloadPath(),
                notificationTitle, DownloadConstants.getDownloadFolder() + "/${fileNamePrefix}${newVersionData.versionID}.apk")
        downloadTaskId?.let {
            context.getSharedPreferences(VersionConstants.versionPreferences, Context.MODE_PRIVATE).edit().putLong(DownloadConstants.getPreferenceDownloadTaskId(), it).commit()
        }
    }

    override fun ignore(newVersionData: AccountService.NewVersionData) {
        // This is held only in memory, so the ignored version is forgotten when the process
        // restarts.
        ignoredVersion = newVersionData.versionID
    }

    override fun install(newVersionData: AccountService.NewVersionData) {
        try {
            val file = FileUtils.getPublicDownloadFile("${fileNamePrefix}${newVersionData.versionID}.apk")
            // FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an
            // Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive"))
        } catch (e: ActivityNotFoundException) {
        }
    }

    override fun isDownloaded(newVersionData: AccountService.NewVersionData): Boolean {
        var file: File? = null
        // A successful task uses the path that DownloadManager reports, and a running task returns
        // false at once. Any other status, or no stored task, falls back to the expected public
        // download file.
        downloadTaskId?.let {
            val query = DownloadManager.Query().setFilterById(it)
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val cursor = manager.query(query)
            cursor?.apply {
                if (moveToFirst()) {
                    when (getInt(getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            val uri = Uri.parse(getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))
                            file = File(uri.path)
                        }
                        DownloadManager.STATUS_RUNNING -> {
                            close()
                            return false
                        }
                    }
                }
            }
            cursor?.close()
        }
        return (file ?: FileUtils.getPublicDownloadFile("${fileNamePrefix}${newVersionData.versionID}.apk")).exists()
    }

    /**
     * Only the RUNNING status counts, so pending or paused downloads report false.
     */
    override fun isDownloading(newVersionData: AccountService.NewVersionData): Boolean {
        downloadTaskId?.let {
            val query = DownloadManager.Query().setFilterById(it)
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val cursor = manager.query(query)
            cursor?.apply {
                if (moveToFirst()) {
                    when (getInt(getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_RUNNING -> {
                            close()
                            return true
                        }
                    }
                }
                close()
                return false
            }
        }
        return false
    }

    override fun deinit() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if deinit is called twice.
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The extra defaults to 0 when it is absent. Broadcasts for other downloads fail the
            // comparison with downloadTaskId and are ignored.
            val receivedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
            AppLog.verbose("intent", receivedDownloadId.toString())
            _newVersionData?.apply {
                if (receivedDownloadId == downloadTaskId) {
                    if (verifyApkMd5(this)) {
                        autoDownloadedSubject.onNext(this)
                    }
                }
            }
        }
    }

    /**
     * Hashes the expected APK and compares the result with the server's md5. Each mismatch deletes
     * the file and triggers another download, so a corrupted file is fetched again automatically.
     */
    private fun verifyApkMd5(data: AccountService.NewVersionData): Boolean  {
        val file = FileUtils.getPublicDownloadFile("${fileNamePrefix}${data.versionID}.apk")
        val md5 = HashUtils.md5(file)
        if (md5 != data.md5) {
            file.delete()
            download(data)
            return false
        } else {
            return true
        }
    }
}
