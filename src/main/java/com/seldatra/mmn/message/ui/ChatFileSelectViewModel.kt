package com.seldatra.mmn.message.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.seldatra.mmn.R
import com.seldatra.mmn.cloudstorage.service.CloudStorageType
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.model.Source
import me.belrora.yoc.document.store.DocumentProvider
import me.belrora.yoc.support.contact.CloudDocuments
import me.belrora.yoc.support.db.models.Document
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * The chat file picker's list: the phone's file chooser first, then the connected cloud storages,
 * the ones not connected yet, and the local documents. A tap on a document or a connected cloud
 * selects it, on a cloud not connected yet asks to connect it.
 */
class ChatFileSelectViewModel(val context: Context, val documentProvider: DocumentProvider) {

    private var items: List<FileItem> = emptyList()

    private val loading = BehaviorSubject.create(false)

    private val fileChooser = PublishSubject.create<Unit>()

    private val selected = PublishSubject.create<Document>()

    private val cloudSelected = PublishSubject.create<Document>()

    private var authHandler: ((CloudStorageType) -> Unit)? = null

    private val subscriptions = CompositeSubscription()

    private val adapter = Adapter()

    fun attachList(listView: RecyclerView) {
        listView.adapter = adapter
        loading.onNext(true)
        // The account's sources change when a storage is linked, so the cloud rows follow them as well.
        subscriptions.add(Observable.combineLatest(documentProvider.loadDocuments(emptyList(), null),
                AccountService.getInstance().account.`getSourceList$`().startWith(emptyList<Source>())) { documents, _ ->
                    listOf(FileItem(folder = FileItem.Folder(context.getString(R.string.chat_bottom_files), ""))) +
                            CloudDocuments.INSTANCE.getAuthClouds(context).map { FileItem(it) } +
                            CloudDocuments.INSTANCE.getAvailableClouds(context).map { FileItem(it) } +
                            documents.map { FileItem(it) }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEach { loading.onNext(false) }
                .subscribe({
                    items = it
                    adapter.notifyDataSetChanged()
                }, {}))
    }

    fun observeLoading(): Observable<Boolean> = loading.asObservable()

    fun observeFileChooser(): Observable<Unit> = fileChooser.asObservable()

    fun observeSelected(): Observable<Document> = selected.asObservable()

    fun observeCloudSelected(): Observable<Document> = cloudSelected.asObservable()

    fun setAuthHandler(handler: (CloudStorageType) -> Unit) {
        authHandler = handler
    }

    fun clear() = subscriptions.clear()

    private fun onClick(item: FileItem) {
        val document = item.document
        when {
            document == null -> fileChooser.onNext(Unit)
            document.isCloudItem && !document.isAuth -> cloudSelected.onNext(document)
            else -> selected.onNext(document)
        }
    }

    private inner class Adapter : RecyclerView.Adapter<MultiViewHolder<FileItem>>() {
        override fun getItemCount(): Int = items.size

        override fun getItemViewType(position: Int): Int {
            val document = items[position].document
            return if (document == null) TYPE_FOLDER else if (document.isCloudItem) TYPE_CLOUD else TYPE_DOCUMENT
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiViewHolder<FileItem> {
            val view = LayoutInflater.from(context).inflate(R.layout.item_chat_file_select, parent, false)
            return when (viewType) {
                TYPE_FOLDER -> FolderViewHolder(view)
                TYPE_CLOUD -> CloudViewHolder(view)
                else -> DocumentViewHolder(view, context, documentProvider)
            }
        }

        override fun onBindViewHolder(holder: MultiViewHolder<FileItem>, position: Int) {
            val item = items[position]
            holder.bindData2View(item)
            holder.itemView.setOnClickListener { onClick(item) }
        }
    }

    companion object {
        private const val TYPE_FOLDER = 0
        private const val TYPE_CLOUD = 1
        private const val TYPE_DOCUMENT = 2
    }
}
