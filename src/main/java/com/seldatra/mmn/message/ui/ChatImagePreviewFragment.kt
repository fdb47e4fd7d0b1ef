/*
 * Shows one chat image full-screen with pinch zoom, loading it through Fresco from a remote
 * address or from a local file path, and lets the user share it or forward it to another
 * conversation. The address comes from the arguments set by newInstance, and the matching Document
 * record is looked up lazily from it. onCreateView builds the views, then onActivityCreated starts
 * the image load, wires tap-to-toggle immersive mode, and starts a download when the document is
 * not downloaded yet. The options menu group is enabled or disabled by download state. Forwarding
 * returns through onActivityResult, where a contact-select dialog confirms and sends the document
 * as a message.
 */
package com.seldatra.mmn.message.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.jakewharton.rxbinding.view.RxView
import com.seldatra.mmn.R
import com.seldatra.mmn.message.model.ChatService
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import me.relex.photodraweeview.OnViewTapListener
import me.relex.photodraweeview.PhotoDraweeView
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.ui.Activity
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.setLoadingVisible
import me.belrora.yoc.app.ui.toast
import me.belrora.yoc.document.store.DocumentIntents
import me.belrora.yoc.document.ui.DocumentRequestCodes
import me.belrora.yoc.support.db.models.Document
import me.belrora.yoc.support.util.FileUtils
import me.belrora.yoc.support.view.dialog.bottom.ContactSelectDialog
import java.io.File
import kotlin.properties.Delegates
import rx.android.schedulers.AndroidSchedulers

class ChatImagePreviewFragment : Fragment() {
    /**
     * Fails on first access when the fragment was created without the image argument, because of
     * the non-null assertion.
     */
    private val url by lazy { arguments.getString(EXTRA_IMAGE_URL)!! }

    private var imageView: PhotoDraweeView by Delegates.notNull()
    private var loadingView: ProgressBar by Delegates.notNull()
    private var menu: Menu? = null
    /**
     * Kept for onActivityCreated, where setOldController lets Fresco reuse the image view's
     * previous controller.
     */
    private val builder by lazy { Fresco.newDraweeControllerBuilder() }

    private val documentProvider by lazy { ModuleRegistry.getDocumentModule().documentService }
    /**
     * Tries the remote key first, then treats the address as a local path. When neither matches
     * the result is null: the menu then stays enabled, but onOptionsItemSelected ignores every
     * item.
     */
    private val document: Document? by lazy {
        return@lazy documentProvider.findByRemoteKey(url) ?: documentProvider.findByPath(url)
    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Built in code: the progress bar is centred over the full-size image view and stays
        // hidden until Fresco reports a submit.
        imageView = PhotoDraweeView(context)
        loadingView = ProgressBar(context)
        loadingView.visibility = View.GONE
        return RelativeLayout(context).apply {
            addView(imageView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
            addView(loadingView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called.
        setHasOptionsMenu(true)
    }

    companion object {
        fun newInstance(url: String): ChatImagePreviewFragment {
            return ChatImagePreviewFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_IMAGE_URL, url)
                }
            }
        }

        val EXTRA_IMAGE_URL = "imageUrl"

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_chat_image_preview, menu)
        // The menu is kept so that onActivityCreated and the download subscription can toggle the
        // group later. That matters when the menu is created after the download has started.
        this.menu = menu
        // Sharing and forwarding wait for the download, which may still be running.
        menu?.setGroupEnabled(R.id.chat_image_menu_group, document?.isDownloaded != false)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val doc = document
        // Share and forward both do nothing, and the item is left unhandled, unless a downloaded
        // document exists.
        if (doc?.isDownloaded != true) {
            return false
        }
        when (item.itemId) {
            R.id.share -> {
                // When no share file can be created, no chooser is started.
                FileUtils.createShareFile(doc.filePath, doc.name)?.apply {
                    startActivity(Intent.createChooser(DocumentIntents.shareDocument(this, "image/*"), ""))
                }
            }
            R.id.toChat -> {
                // The chosen conversation comes back in onActivityResult under this request code.
                startActivityForResult(Intent(activity, ConversationSelectActivity::class.java), DocumentRequestCodes.SELECT_CONVERSATION)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode != DocumentRequestCodes.SELECT_CONVERSATION) {
            return
        }
        if (data != null) {
            // A missing extra, document, conversation or share file each ends the flow without any
            // message to the user.
            val channelUrl = data.getStringExtra("channel_url") ?: return
            val doc = document ?: return
            val channel = ChatService.conversationService.findConversation(channelUrl, true) ?: return
            val messageService = ChatService.messageService(channel)
            val dialog = ContactSelectDialog()
            val s = FileUtils.createShareFile(doc.filePath, doc.name)
            if (s == null) {
                return
            }
            dialog.show(context, listOf(s))
            // Both outcomes hide the loading indicator. A false result or an error reopens the
            // dialog so the send can be retried.
            val success: (Boolean) -> Unit = {
                setLoadingVisible(activity, false)
                if (it) {
                    context.toast(R.string.send_success)
                } else {
                    dialog.show(activity)
                }
            }
            val fail: (Throwable) -> Unit = {
                it.printStackTrace()
                setLoadingVisible(activity, false)
                dialog.show(activity)
            }
            // Each confirm click starts a separate send. Results are observed on the main thread
            // because the callbacks touch views and show toasts.
            bindSubscribe(dialog.confirmClicks()) {
                val send = messageService.sendDocumentMessageOb(doc)
                setLoadingVisible(activity, true)
                bindSubscribe(send.observeOn(AndroidSchedulers.mainThread()), success, fail)
            }
            // Cancelling only dismisses the dialog and sends nothing.
            bindSubscribe(dialog.cancelClicks(), DialogInterface::dismiss)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Any address beginning with "http", including "https", gets a controller with a listener.
        // Anything else is read as a file path with no listener, so the progress bar stays hidden
        // and update is never called.
        if (url.startsWith("http")) {
            builder.setUri(Uri.parse(url))
                    .setOldController(imageView.getController())
                    .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                        override fun onSubmit(id: String?, callerContext: Any?) {
                            loadingView.visibility = View.VISIBLE
                        }

                        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                            loadingView.visibility = View.GONE
                            if (imageInfo != null) {
                                // Passes the decoded size to the zoomable view so that its scaling
                                // matches the image.
                                imageView.update(imageInfo.getWidth(), imageInfo.getHeight())
                            }
                        }

                        override fun onFailure(id: String?, throwable: Throwable?) {
                            throwable?.printStackTrace()
                            loadingView.visibility = View.GONE
                        }

                    })
            imageView.setController(builder.build())
        } else {
            imageView.setImageURI(Uri.fromFile(File(url)), null)
        }

        imageView.setOnViewTapListener(object : OnViewTapListener {
            override fun onViewTap(view: View?, x: Float, y: Float) {
                toggleImmersiveMode()
            }
        })
        // The toolbar is shown only when the flags equal exactly SYSTEM_UI_FLAG_VISIBLE (0), and
        // is hidden for any other combination.
        bindSubscribe(RxView.systemUiVisibilityChanges(activity.window.decorView), {
            showToolBar(it == View.SYSTEM_UI_FLAG_VISIBLE)
        })
        val doc = document
        if (doc != null && !doc.isDownloaded) {
            // Keep the menu disabled until this document has finished downloading
            menu?.setGroupEnabled(R.id.chat_image_menu_group, false)
            documentProvider.download(doc)
            // takeFirst completes after the first update whose id matches this document.
            // bindToLifecycle ends the subscription earlier if the fragment goes away.
            documentProvider.documentUpdates().bindToLifecycle(this).takeFirst { t -> t.id == document?.id }.subscribe {
                menu?.setGroupEnabled(R.id.chat_image_menu_group, true)
            }
        }

    }

    /**
     * Expects the host to be the app's Activity with a support action bar; the cast or the
     * assertion throws otherwise.
     */
    private fun showToolBar(show: Boolean) {
        if (show) {
            (activity as Activity).supportActionBar!!.show()
        } else {
            (activity as Activity).supportActionBar!!.hide()
        }
    }

    private fun toggleImmersiveMode() {
        // Taps while the fragment is detached are ignored.
        val host = activity ?: return
        // The OR test is true only when the IMMERSIVE bit is already set. For example, with flags
        // IMMERSIVE|LAYOUT_FULLSCREEN|HIDE_NAVIGATION, it resets the flags to 0, and the
        // visibility listener then shows the toolbar. From 0, the three flags are set and the
        // toolbar hides.
        val visibility = host.window.decorView.systemUiVisibility
        // Leave immersive mode if it is on, otherwise hide the navigation bar immersively
        if (visibility or View.SYSTEM_UI_FLAG_IMMERSIVE == visibility) {
            host.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        } else {
            host.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }
}
