/*
 * Shows one cloud folder, or a list of search results, and acts on taps. The arguments name the
 * source, title, folder path and picking mode; from the source it lazily builds a client for
 * listings and a fetch service for downloads. show feeds a listing into a CloudStorageViewModel
 * whose visibility streams drive the list, empty and loading views. Folder taps go to
 * CloudStorageActivity. File taps download through the fetch service behind a progress dialog and
 * then either run the chosen action or, when picking, add the file to the documents and finish
 * with its id.
 */
package com.seldatra.mmn.cloudstorage.ui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.seldatra.mmn.R
import com.seldatra.mmn.cloudstorage.service.CloudStorageFetchService
import com.seldatra.mmn.cloudstorage.service.CloudStorageService
import com.seldatra.mmn.cloudstorage.service.Metadata
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.app.model.FetchService
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.support.util.FileUtils
import me.belrora.yoc.support.util.StringExtensionsKt
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription
import java.io.File

/**
 * One folder of a connected cloud storage (or the files found by a name search): tapping a folder
 * opens it on the back stack; tapping a file downloads it and opens or sends it, or, when picking a
 * file, adds it to the documents and returns its id.
 */
class CloudStorageFragment : Fragment() {

    private val _sourceId by lazy { arguments.getString(ARG_SOURCE_ID)!! }
    private val _name by lazy { arguments.getString(ARG_NAME)!! }
    private val _path by lazy { arguments.getString(ARG_PATH)!! }
    private val _forFile by lazy { arguments.getBoolean(ARG_FOR_FILE, false) }
    private val _source by lazy { AccountService.getInstance().getSourceById(_sourceId) }
    private val _client by lazy { CloudStorageService.INSTANCE.newClient(_source) }
    /**
     * The Lazy is kept alongside the delegated property so onDestroy can check isInitialized and
     * stop downloads without creating a fetch service that never ran.
     */
    private val _fetchServiceLazy = lazy { CloudStorageFetchService(_source) }
    private val _fetchService by _fetchServiceLazy
    /**
     * Holds the subscriptions from the current view model to the views; they are cleared on each
     * new listing and when the view goes away.
     */
    private val _binders = CompositeSubscription()
    private lateinit var _list: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cloud_storage, container, false)
    }

    override fun getTitle(): String? = _name

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        _list = view!!.findViewById<RecyclerView>(R.id.cloud_list)!!
        _list.layoutManager = LinearLayoutManager(context)
        val search = view!!.findViewById<EditText>(R.id.cloud_search)!!
        // Returns true only for the search action, which consumes it; a blank keyword lists the
        // folder again instead of searching.
        search.setOnEditorActionListener { v, actionId, _ ->
            val keyword = v.text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                show(if (keyword.isEmpty()) _client.list_(_path) else _client.search_(keyword))
            }
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        show(_client.list_(_path))
    }

    private fun show(items: Observable<List<Metadata>>) {
        // Drops the bindings of the previous view model so its visibility streams stop changing
        // the views.
        _binders.clear()
        val loading = BehaviorSubject.create(true)
        // A failed load shows a toast and then an empty list, so the empty view appears instead of
        // an error; loading turns false when the stream ends either way.
        val data = items.observeOn(AndroidSchedulers.mainThread())
                .doOnError { UiUtils.toast(context, R.string.cloud_storage_load_failed) }
                .onErrorReturn { emptyList() }
                .doOnTerminate { loading.onNext(false) }
                .bindToLifecycle(this)
        val viewModel = CloudStorageViewModel(context, data, loading)
        // _forFile is passed on so picking mode holds in every subfolder.
        viewModel.navigateTo = { name, path -> (activity as CloudStorageActivity).navigate(_sourceId, name, path, _forFile) }
        viewModel.openItem = { if (_forFile) select(it) else open(it) }
        _list.adapter = viewModel.adapter
        _binders.add(viewModel.listVisibility.asObservable().subscribe { _list.visibility = it })
        _binders.add(viewModel.emptyVisibility.asObservable().subscribe { view!!.findViewById<View>(R.id.cloud_empty)!!.visibility = it })
        _binders.add(viewModel.loadingVisibility.asObservable().subscribe { view!!.findViewById<View>(R.id.cloud_loading)!!.visibility = it })
    }

    private fun open(metadata: Metadata) {
        // The sheet's callback returns whether the tap was handled. Share, mail and chat always
        // are, and the app row only when an app was chosen; otherwise nothing is downloaded and
        // false comes back.
        CloudStorageFileOpenSheet(metadata).show(context) { item, app ->
            val action = when (item.itemId) {
                R.id.cloud_sheet_share -> CloudStorageFileActions.OpenAction.Share
                R.id.cloud_sheet_email -> CloudStorageFileActions.OpenAction.Email
                R.id.cloud_sheet_chat -> CloudStorageFileActions.OpenAction.Chat
                else -> if (app != null) CloudStorageFileActions.OpenAction.App else null
            }
            if (action != null) {
                download(metadata, app) { path -> CloudStorageFileActions.perform(context, action, path, metadata.name, app) }
            }
            action != null
        }
    }

    /** Picking a file: the downloaded file becomes a document, whose id goes back to the caller. */
    private fun select(metadata: Metadata) {
        download(metadata, null) { path ->
            val id = ModuleRegistry.getDocumentModule().documentService.addFromUri(Uri.fromFile(File(path)))
            // The caller gets a one-element list under selectedFileIds, holding the new document
            // id as a string.
            activity.setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("selectedFileIds", arrayListOf(id.toString())))
            activity.finish()
        }
    }

    /** Downloads [metadata] with a progress dialog, then hands the local path to [done]. */
    private fun download(metadata: Metadata, app: android.content.pm.ResolveInfo?, done: (String) -> Unit) {
        val builder = NamingProgressDialog.Builder().name(metadata.name).dismissHint(getString(R.string.cloud_storage_cancel))
        // The chosen app's icon is used when it is a bitmap; otherwise the dialog shows the
        // generic file icon.
        val icon = app?.loadIcon(context.packageManager) as? BitmapDrawable
        if (icon != null) builder.icon(icon.bitmap) else builder.icon(R.drawable.ic_cloud_file)
        val dialog = builder.build()
        // Set when the dialog is dismissed; a completed download then skips done.
        var cancelled = false
        dialog.show(fragmentManager, "cloud download") { cancelled = true }
        // the same cache file CloudStorageFetchService downloads to
        val path = FileUtils.getCacheFolderPath() + "/" + StringExtensionsKt.md5(metadata.path)
        // Callback work is posted to the main looper, so the dialog and fragment are touched only
        // on the UI thread.
        val main = Handler(Looper.getMainLooper())
        _fetchService.addTaskWithCallback(metadata, object : FetchService.FetchCallback<Metadata> {
            override fun onStart(task: Metadata) {}

            override fun onProgress(task: Metadata, progress: Int) {
                main.post { dialog.setProgress(progress) }
            }

            override fun onCompleted(task: Metadata) {
                main.post {
                    // isAdded keeps done from running once the fragment has left its activity
                    // during the download.
                    if (!cancelled && isAdded) {
                        dialog.dismiss()
                        done(named(path, metadata.name))
                    }
                }
            }

            override fun onFailed(task: Metadata) {
                main.post {
                    // The failure toast appears even after the user dismissed the dialog, as long
                    // as the fragment is still added.
                    if (isAdded) {
                        dialog.dismiss()
                        UiUtils.toast(context, R.string.cloud_storage_download_failed)
                    }
                }
            }
        })
    }

    /** The download under the file's own name (in a folder of its own), as it is opened, sent or picked. */
    private fun named(path: String, name: String): String {
        // For a cache path of .../X and the name report.pdf this gives .../X.named/report.pdf, so
        // the receiving app sees the real name and extension.
        val named = File(path + ".named", name)
        named.parentFile.mkdirs()
        File(path).renameTo(named)
        return named.path
    }

    override fun onDestroyView() {
        _binders.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Stops downloads only when the fetch service was created.
        if (_fetchServiceLazy.isInitialized()) _fetchService.stopAll()
        super.onDestroy()
    }

    companion object {
        private const val ARG_SOURCE_ID = "arg_source_id"
        private const val ARG_NAME = "arg_name"
        private const val ARG_PATH = "arg_path"
        private const val ARG_FOR_FILE = "arg_for_file"

        fun newInstance(sourceId: String, name: String, path: String, forFile: Boolean? = null): CloudStorageFragment {
            val bundle = Bundle()
            bundle.putString(ARG_SOURCE_ID, sourceId)
            bundle.putString(ARG_NAME, name)
            bundle.putString(ARG_PATH, path)
            // A null forFile is stored as false, the browsing mode.
            bundle.putBoolean(ARG_FOR_FILE, forFile ?: false)
            val fragment = CloudStorageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
