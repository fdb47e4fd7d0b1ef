/*
 * Shows how much storage the app uses next to the free space on the data partition, and lets the
 * user reset starred documents. Once the activity exists, it fills the storage and tips lines and
 * turns each clear-button click into a clearDocumentCache run. That run sums and resets the
 * starred documents on the IO scheduler, then updates the tips, the storage line and an event on
 * the main thread. Storage figures come from getPackageSizeInfo, called by reflection, whose
 * observer posts the text to the UI thread.
 */
package me.belrora.yoc.account.ui

import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import me.belrora.yoc.R
import me.belrora.yoc.app.model.Events
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.support.view.ViewBinder

class CacheClearFragment : Fragment() {
    companion object {
        fun newInstance(): CacheClearFragment {
            return CacheClearFragment()
        }
    }

    private val cacheView: TextView by ViewBinder.bind<TextView>(this, R.id.cacheView)

    private val clearButton: TextView by ViewBinder.bind<TextView>(this, R.id.clearButton)

    private val tipsView: TextView by ViewBinder.bind<TextView>(this, R.id.tipsView)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater?.inflate(R.layout.fragment_cache_clear, container, false)
        return rootView
    }

    /**
     * Runs after onCreateView, so the bound views exist here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setCacheView()

        setTipsView(getString(R.string.cache_tips))

        // Each click calls clearDocumentCache, so repeated clicks start repeated runs.
        val observable = RxView.clicks(clearButton).map { Unit }

        bindSubscribe(observable) {
            clearDocumentCache()
        }
    }

    private fun clearDocumentCache() {
//        当前收藏的项目占用空间
        val observable = rx.lang.kotlin.observable<Long> { subscriber ->
            val documentProvider = ModuleRegistry.getDocumentModule().getDocumentService()

            val documents = documentProvider.findStarred()

            // Sizes are summed before the reset, e.g. starred documents of 1,000 and 2,500 bytes
            // give 3,500.
            var size = 0L

            // If findStarred returns null, nothing is reset and 0 is still emitted.
            documents?.let {
                documents.forEach {
                    size += it.size
                }
            }

            documents?.let {
//                重置数据
                documentProvider.resetDocuments(*documents.toTypedArray())
            }

            // Emits exactly one value, then completes, so doOnTerminate hides the loading
            // indicator.
            subscriber.onNext(size)

            subscriber.onCompleted()
        }
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe { ->
                    UiUtils.setLoadingVisible(activity, true)
                }.doOnTerminate { ->
            UiUtils.setLoadingVisible(activity, false)
        }

        // Runs on the main thread because of observeOn, which it needs to touch views.
        bindSubscribe(observable) { size ->
            setTipsView(getString(R.string.cache_tips_done, Formatter.formatFileSize(context, size)))
            setCacheView()
            Events.fireEvent(Events.ContactsSyncedEvent())
        }
    }

    private fun setTipsView(s: String) {
        tipsView.text = s
    }

    /**
     * 获取app实际占用的内存
     */
    private fun setCacheView() {
        // getMethod throws NoSuchMethodException if the platform has no such signature.
        val method = PackageManager::class.java.getMethod("getPackageSizeInfo", String::class.java, IPackageStatsObserver::class.java)
        val packageManager = context.packageManager

        val observer = object : IPackageStatsObserver.Stub() {
            override fun onGetStatsCompleted(packageStats: PackageStats?, succeeded: Boolean) {
                // The callback may arrive off the UI thread, and the update is dropped when
                // activity is null.
                activity?.runOnUiThread {
                    val statFs = StatFs(Environment.getDataDirectory().path)

                    val blockSize = statFs.blockSizeLong

                    // Free bytes are available blocks times block size, e.g. 1,000 blocks of 4,096
                    // bytes give 4,096,000.
                    val available = statFs.availableBlocksLong * blockSize

                    val availableText = Formatter.formatFileSize(context, available)

                    // Total is code plus cache plus data size, and this fails if packageStats is
                    // null.
                    val totalText = Formatter.formatFileSize(context, packageStats!!.codeSize + packageStats.cacheSize + packageStats.dataSize)

                    cacheView.setText(getString(R.string.cache_hint, totalText, availableText))
                }
            }

        }

        // Only starts the query, and the text is set later in onGetStatsCompleted.
        method.invoke(packageManager, context.packageName, observer)
    }

    override fun getTitle(): String? {
        return getString(R.string.clear_cache)
    }
}
