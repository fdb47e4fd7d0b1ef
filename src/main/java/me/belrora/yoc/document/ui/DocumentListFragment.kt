package me.belrora.yoc.document.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import com.seldatra.mmn.cloudstorage.service.CloudStorageType
import com.seldatra.mmn.cloudstorage.ui.CloudStorageActivity
import com.seldatra.mmn.cloudstorage.ui.CloudStorageAuthDialog
import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.model.Source
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.ui.BottomSectionView
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.document.data.FileTypes
import me.belrora.yoc.document.store.DocumentProvider
import me.belrora.yoc.document.ui.viewmodel.DocumentFolderViewModel
import me.belrora.yoc.document.ui.viewmodel.DocumentListViewModel
import me.belrora.yoc.support.contact.CloudDocuments
import me.belrora.yoc.support.db.DatabaseManager
import me.belrora.yoc.support.db.models.Document
import me.belrora.yoc.support.util.Binder
import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

/**
 * The documents list: the documents tab (all documents, with search, paging and a multi-select
 * that deletes or forwards), the files page of a contact profile (documentsOf is the contact's
 * address), and the document picker (selectMode, with preselected ids and the documents of a
 * message).
 */
open class DocumentListFragment : Fragment() {

    /**
     * Builds a list fragment from the seven values every caller passes: whether this is the
     * documents tab, select mode, multi-select, paging, a contact's address, preselected document
     * ids and a message id whose documents start selected.
     */
    open class Factory {
        open fun create(mainTab: Boolean, selectMode: Boolean, multiSelect: Boolean, paging: Boolean,
                        documentsOf: String?, selectedIds: ArrayList<Long>?, messageId: String?): DocumentListFragment =
                withArguments(DocumentListFragment(), mainTab, selectMode, multiSelect, paging, documentsOf, selectedIds, messageId)

        protected fun <F : DocumentListFragment> withArguments(fragment: F, mainTab: Boolean, selectMode: Boolean,
                multiSelect: Boolean, paging: Boolean, documentsOf: String?, selectedIds: ArrayList<Long>?,
                messageId: String?): F {
            val args = Bundle()
            args.putBoolean(ARG_MAIN_TAB, mainTab)
            args.putBoolean(ARG_SELECT_MODE, selectMode)
            args.putBoolean(ARG_MULTI_SELECT, multiSelect)
            args.putBoolean(ARG_PAGING, paging)
            args.putString(ARG_DOCUMENTS_OF, documentsOf)
            args.putSerializable(ARG_SELECTED_IDS, selectedIds)
            args.putString(ARG_MESSAGE_ID, messageId)
            fragment.arguments = args
            return fragment
        }
    }

    companion object {
        const val REQUEST_CODE_SELECT_CONVERSATION = DocumentRequestCodes.SELECT_CONVERSATION
        /** The image preview is started for this result; OK means an image was deleted there. */
        const val REQUEST_CODE_PREVIEW = 7001

        private const val ARG_MAIN_TAB = "mainTab"
        private const val ARG_SELECT_MODE = "selectMode"
        private const val ARG_MULTI_SELECT = "multiSelect"
        private const val ARG_PAGING = "paging"
        private const val ARG_DOCUMENTS_OF = "documentsOf"
        private const val ARG_SELECTED_IDS = "selectedIds"
        private const val ARG_MESSAGE_ID = "messageId"

        @JvmField
        val factory = Factory()

        val requestCode: Int
            get() = REQUEST_CODE_PREVIEW

        fun newInstance(mainTab: Boolean, selectMode: Boolean, multiSelect: Boolean, paging: Boolean,
                        documentsOf: String?, selectedIds: ArrayList<Long>?, messageId: String?): DocumentListFragment =
                factory.create(mainTab, selectMode, multiSelect, paging, documentsOf, selectedIds, messageId)
    }

    /**
     * Every document not removed, from the provider's cache; syncing reloads the cache. On the
     * documents tab the cloud storages come first: the linked ones, then those that can be linked.
     */
    private class AllDocumentsViewModel(context: Context, provider: DocumentProvider, selectMode: Boolean,
                                        multi: Boolean, paging: Boolean, ids: List<Long>?, messageId: String?,
                                        private val clouds: Boolean) :
            DocumentListViewModel(context, R.layout.item_document, provider, selectMode, multi, paging, ids, messageId,
                    DatabaseManager.INSTANCE.daoSession) {
        val cloudClicks: PublishSubject<Document> = PublishSubject.create()

        override fun loadItems(): Observable<List<Document>> = if (!clouds) repository.observeDocuments() else
            // The account's sources change when a storage is linked, so the cloud rows follow them as well.
            Observable.combineLatest(repository.observeDocuments(),
                    AccountService.getInstance().account.`getSourceList$`().startWith(emptyList<Source>())) { documents, _ ->
                CloudDocuments.INSTANCE.getAuthClouds(context) + CloudDocuments.INSTANCE.getAvailableClouds(context) + documents
            }

        override fun syncItems(): Observable<Int> = repository.countDocuments()

        override fun bindHolder(item: Document, view: DocumentItemView, binder: Binder) {
            view.cloudItem.visibility = if (item.isCloudItem) View.VISIBLE else View.GONE
            view.documentItem.visibility = if (item.isCloudItem) View.GONE else View.VISIBLE
            if (!item.isCloudItem) return super.bindHolder(item, view, binder)
            view.deleteBtn.visibility = View.GONE
            view.cloudName.text = item.cloudName
            view.cloudDesc.text = item.cloudDesc
            view.cloudLogo.setImageResource(item.cloudLogoRes)
        }

        override fun onItemSelected(item: Document, view: DocumentItemView, position: Int) =
                if (item.isCloudItem) cloudClicks.onNext(item) else super.onItemSelected(item, view, position)

        override fun handleLongClick(item: Document, view: DocumentItemView, position: Int): Boolean =
                item.isCloudItem || super.handleLongClick(item, view, position)

        fun nextPage() = loadNextPage()
    }

    lateinit var viewModel: DocumentListViewModel
        private set
    /** The view model once onCreate made it; hosts may ask for the selection before that. */
    private val created = BehaviorSubject.create<DocumentListViewModel>()
    private lateinit var listView: ListView
    private lateinit var selectedSection: BottomSectionView
    private var mainTab = false
    private var hasMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        mainTab = args.getBoolean(ARG_MAIN_TAB)
        @Suppress("UNCHECKED_CAST")
        val ids = args.getSerializable(ARG_SELECTED_IDS) as ArrayList<Long>?
        val documentsOf = args.getString(ARG_DOCUMENTS_OF)
        val provider = ModuleRegistry.getDocumentModule().getDocumentService()
        viewModel = if (documentsOf != null) {
            DocumentFolderViewModel(context, R.layout.item_document, provider, documentsOf,
                    DatabaseManager.INSTANCE.daoSession)
        } else {
            AllDocumentsViewModel(context!!, provider, args.getBoolean(ARG_SELECT_MODE), args.getBoolean(ARG_MULTI_SELECT),
                    args.getBoolean(ARG_PAGING), ids, args.getString(ARG_MESSAGE_ID), mainTab)
        }
        created.onNext(viewModel)
        setHasOptionsMenu(mainTab)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_document_list, container, false)
        listView = view.findViewById<ListView>(R.id.document_list)!!
        listView.emptyView = view.findViewById<TextView>(R.id.document_empty_view)
        selectedSection = view.findViewById<BottomSectionView>(R.id.document_selected_section)!!
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.attachList(listView)
        viewModel.showLoading()
        selectedSection.setLeftText(R.string.delete, R.color.red)
        selectedSection.setRightText(R.string.document_forward, R.color.secondary_text_dark)
        bindSubscribe(viewModel.observeSelectMode()) { on ->
            selectedSection.visibility = if (on && viewModel.isMultiSelectEnabled) View.VISIBLE else View.GONE
        }
        bindSubscribe(selectedSection.`getLeftViewClick$`()) {
            viewModel.deleteSelected()
            viewModel.setSelectMode(false)
        }
        bindSubscribe(selectedSection.`getRightViewClick$`()) {
            viewModel.forwardSelected()
            viewModel.setSelectMode(false)
        }
        bindSubscribe(viewModel.observeItemClicks()) { document -> preview(document) }
        bindSubscribe(viewModel.observeContactsSynced()) { viewModel.notifyDataSetChanged() }
        bindSubscribe(viewModel.observeOpenProgress()) { loading -> activity?.let { UiUtils.setLoadingVisible(it, loading) } }
        bindSubscribe(viewModel.observeHasMore()) { more -> hasMore = more }
        val model = viewModel
        if (model is AllDocumentsViewModel) {
            // A linked cloud opens its files; another asks to link it first.
            bindSubscribe(model.cloudClicks) { cloud ->
                // Kotlin reads CloudStorageActivity.Companion as the nested class, not the Java
                // field holding it; the class has no state, so a new one does the same.
                if (cloud.isAuth) CloudStorageActivity.Companion(null).start(context!!, cloud.extra)
                else CloudStorageType.fromValue(cloud.cloudType)?.let {
                    CloudStorageAuthDialog.Companion.newInstance(it, null).show(childFragmentManager, "auth dialog")
                }
            }
            listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

                override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                    if (hasMore && total > 0 && first + visible >= total) {
                        hasMore = false
                        model.nextPage()
                    }
                }
            })
        }
    }

    /** The downloaded images of the list, opened at the tapped one. */
    private fun preview(document: Document) {
        val images = viewModel.items
                .filter { it.isDownloaded && FileTypes.isImage(it.mimeType) }
                .map { DocumentItem(it.id, it.filePath) }
        val index = images.indexOf(DocumentItem(document.id, document.filePath))
        val intent = Intent(context, ImagePreviewActivity::class.java)
                .putExtra(ImagePreviewActivity.KEY_EXTRA_IMAGE_LIST, ArrayList<Image>(images))
                .putExtra(ImagePreviewActivity.KEY_EXTRA_IS_AVATAR_URL, false)
                .putExtra(ImagePreviewActivity.KEY_EXTRA_INDEX, Math.max(index, 0))
                .putExtra(ImagePreviewActivity.KEY_EXTRA_DATA_TYPE, "document")
        startActivityForResult(intent, REQUEST_CODE_PREVIEW)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == android.app.Activity.RESULT_OK) {
            refresh()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_documents, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.search) {
            startActivity(Intent(context, DocumentSearchActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getTitle(): String? = if (mainTab) getString(R.string.document_title) else null

    override fun onDestroyView() {
        viewModel.detachList(listView)
        super.onDestroyView()
    }

    /** The documents picked so far (select mode). */
    fun observeSelectedDocuments(): Observable<List<Document>> = created.switchMap { it.observeSelectedItems() }

    fun observeItems(): Observable<List<Document>> = observeSelectedDocuments()

    /** Reloads the documents from the database. */
    fun refresh() {
        viewModel.showLoading()
    }
}
