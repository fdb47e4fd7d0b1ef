/*
 * Shows one image full-screen in a zoomable view and offers share, forward, save, delete and
 * send-to-chat actions for it, all depending on the arguments bundle built by newInstance.
 * onCreateView creates the view, and onActivityCreated then reads the arguments, looks up the
 * providers and starts the Fresco load. The image comes either from a remote avatar URL or from a
 * local file. The id and the data type pick the backing record: an attachment, or a document from
 * the document store. Sending to a chat is a round trip: open a conversation picker, get its
 * channel URL back in onActivityResult, confirm in a dialog, then forward the document on the main
 * thread.
 */
package me.belrora.yoc.document.ui

import android.Manifest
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
import com.jakewharton.rxbinding.view.RxView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.imagepipeline.image.ImageInfo
import com.seldatra.mmn.message.model.ChatMessageService
import com.seldatra.mmn.message.model.ChatService
import com.seldatra.mmn.message.ui.ConversationSelectActivity
import kotlin.properties.Delegates.notNull
import me.relex.photodraweeview.OnViewTapListener
import me.relex.photodraweeview.PhotoDraweeView
import me.belrora.yoc.R
import me.belrora.yoc.app.model.Events
import me.belrora.yoc.app.model.ModuleManagers
import me.belrora.yoc.app.ui.Activity
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.UiUtils.setLoadingVisible
import me.belrora.yoc.app.ui.UiUtils.toast
import me.belrora.yoc.document.store.DocumentIntents
import me.belrora.yoc.document.store.DocumentProvider
import me.belrora.yoc.message.attachment.AttachmentService as AttachmentProvider
import me.belrora.yoc.support.util.AppLog
import me.belrora.yoc.support.util.FileUtils
import me.belrora.yoc.support.util.rx.EmptySubscriber
import me.belrora.yoc.support.view.dialog.bottom.ContactSelectDialog
import rx.android.schedulers.AndroidSchedulers
import java.io.File

class ImagePreviewFragment:Fragment(){
    /**
     * Filled in onCreateView; onActivityCreated reads it, so the view must exist before that runs.
     */
    var imageView: PhotoDraweeView by notNull()
    var imagePath by notNull<String>()
    var isAvatarUrl by notNull<Boolean>()
    var imageId by notNull<Long>()
    var dataType by notNull<String>()

    /**
     * Set only from the conversation picker result and read by chatMessageService; stays null
     * until a conversation is chosen.
     */
    var conversation: String? = null

    var documentProvider: DocumentProvider by notNull()
    var attachmentProvider: AttachmentProvider by notNull()

    /**
     * Request code for the conversation picker, matched in onActivityResult.
     */
    val REQUEST_CODE_SELECT_CONVERSATION = 7002


    /**
     * Resolved on each access for the conversation chosen last, so conversation must be non-null
     * by then.
     */
    val chatMessageService: ChatMessageService
        get() = ChatService.let {
            // Both the conversation id and the lookup result are forced non-null, so a missing
            // conversation throws instead of returning a null service.
            val chatConversation = it.conversationService2.findConversation(conversation!!, true)!!
            it.messageService(chatConversation)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing path or data type throws here. A missing boolean becomes false and a missing
        // id becomes 0.
        imagePath = arguments.getString(EXTRA_IMAGE_PATH)!!
        isAvatarUrl = arguments.getBoolean(KEY_EXTRA_IS_AVATAR_URL)
        imageId = arguments.getLong(KEY_EXTRA_IMAGE_ID)
        dataType = arguments.getString(KEY_EXTRA_DATA_TYPE)!!

        documentProvider = ModuleManagers.getDocumentManager().documentProvider
        attachmentProvider = ModuleManagers.getMessageManager().attachmentService

        val controller = Fresco.newDraweeControllerBuilder()
        if (isAvatarUrl) {
            // Avatars are remote addresses and are parsed as URIs as given. Every other path is a
            // local file and is wrapped with Uri.fromFile.
            controller.setUri(Uri.parse(imagePath))
        } else {
            controller.setUri(Uri.fromFile(File(imagePath)))
        }

        // Passing the current controller lets Fresco reuse it rather than build a fresh one.
        controller.setOldController(imageView.controller)
        controller.controllerListener = object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                // Once the final image arrives, its pixel size is handed to the view so zoom and
                // scale fit the real image; nothing is updated if no info is reported.
                if (imageInfo != null) {
                    imageView.update(imageInfo.width, imageInfo.height)
                }
            }
        }
        imageView.controller = controller.build()

        imageView.setOnViewTapListener(object : OnViewTapListener {
            override fun onViewTap(view: View?, x: Float, y: Float) {
                toggleImmersiveMode()
            }
        })

        // The toolbar follows the visibility of the system bars
        bindSubscribe(RxView.systemUiVisibilityChanges(activity.window.decorView)) { visibility -> showToolBar(visibility == 0) }
    }

    /**
     * Switches between normal and immersive system bars on each tap. The toolbar follows through
     * the visibility listener set up in onActivityCreated.
     */
    fun toggleImmersiveMode() {
        val activity = activity
        if (activity != null) {
            val newUiVisibility = activity.window.decorView.systemUiVisibility
            // Infix or binds tighter than ==, so this is (flags or IMMERSIVE) == flags, true only
            // when the immersive flag is already set. Example: flags
            // IMMERSIVE|LAYOUT_FULLSCREEN|HIDE_NAVIGATION pass the test and are reset to 0.
            if (newUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE == newUiVisibility) {
                activity.window.decorView.systemUiVisibility = 0
                AppLog.info(TAG, "Turning immersive mode mode off. ")
            } else {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                AppLog.info(TAG, "Turning immersive mode mode on.")
            }
        }
    }

    fun showToolBar(show: Boolean) {
        // Assumes the host is the app's Activity with a support action bar; any other host throws.
        val supportActionBar = (activity as Activity).supportActionBar!!
        if (show) {
            supportActionBar.show()
        } else {
            supportActionBar.hide()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        imageView = PhotoDraweeView(context)
        return imageView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result that carries data continues. A missing channel_url extra
        // ends it silently.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SELECT_CONVERSATION == requestCode && data != null) {
            (data.getStringExtra("channel_url"))?.let { url ->
                conversation = url

                // The conversation must be assigned first, because chatMessageService reads it
                // when the confirm click fires.
                val document = findPreviewDocument()!!

                val dialog = ContactSelectDialog()
                // The dialog is given a one-item list holding the document's file path.
                dialog.show(this.context, listOf(document).map { it.filePath })
                bindSubscribe(dialog.confirmClicks()) {
                    // Forwarding starts only after confirmation. The loading indicator covers the
                    // call until success, failure or error clears it.
                    chatMessageService.forwardDocument(document).let {
                        setLoadingVisible(activity, true)

                        bindSubscribe(it
                                .observeOn(AndroidSchedulers.mainThread()),
                                { success ->
                                    setLoadingVisible(activity, false)
                                    if (success) {
                                        toast(context, R.string.send_success)
                                    } else {
                                        // A false result and an error both end in the same
                                        // send-failed prompt.
                                        dialog.showSendFailed(activity)
                                    }
                                }, { e ->
                                    (e as Throwable).printStackTrace()
                                    setLoadingVisible(activity, false)
                                    dialog.showSendFailed(activity)

                                })
                    }
                }

                // Cancelling only dismisses the dialog; the chosen conversation stays set.
                bindSubscribe(
                        dialog
                                .cancelClicks()
                ) { dialog -> dialog.dismiss() }
            }
        }
    }

    /**
     * Avatars hide share, forward, save and delete. Attachments always hide delete, and also hide
     * forward when no document exists for them. Other documents keep every item.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_document_image_preview, menu)
        if (isAvatarUrl) {
            menu!!.findItem(R.id.share).isVisible = false
            menu!!.findItem(R.id.forward).isVisible = false
            menu!!.findItem(R.id.save).isVisible = false
            menu!!.findItem(R.id.delete)?.isVisible = false
        } else if(dataType=="attachment"){
            val attachment = attachmentProvider.findAttachmentById(imageId)
            val documnet = attachmentProvider.findDocumentForAttachment(attachment)
            if(documnet==null){
                menu!!.findItem(R.id.forward).isVisible = false
                menu!!.findItem(R.id.delete)?.isVisible = false
            }else{
                menu!!.findItem(R.id.delete)?.isVisible = false
            }
        }
        // Items are hidden after inflation, so the inflated menu must contain these ids; delete is
        // looked up with a safe call and may be absent.
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Without a backing document no action runs and false is returned.
        val document = findPreviewDocument()

        if (document != null) {
            val path: String
            val name: String

            // Attachments use the attachment's own path and uid for file actions; documents use
            // their file path and name.
            if(dataType=="attachment"){
                val attachment = attachmentProvider.findAttachmentById(imageId)
                path=attachment.path
                name=attachment.uid
            }else{
                path=document.filePath
                name=document.name
            }

            when (item.itemId) {
                R.id.delete ->{
                    // The removal result is ignored. The activity is finished right away rather
                    // than after deletion completes.
                    documentProvider.removeDocument(document).observeOn(AndroidSchedulers.mainThread()).subscribe(EmptySubscriber())
                    activity.setResult(Activity.RESULT_OK)
                    Events.fireEvent(Events.PreviewImageDeleteEvent())
                    activity.finish()
                }

                R.id.toChat -> startActivityForResult(Intent(activity, ConversationSelectActivity::class.java), DocumentListFragment.REQUEST_CODE_SELECT_CONVERSATION)
                R.id.share -> {
                    // Sharing goes through a share copy of the file; if none is created, no
                    // chooser opens.
                    val shareFile = FileUtils.createShareFile(path, name)
                    if (shareFile != null) {
                        startActivity(Intent.createChooser(DocumentIntents.createImageIntent(shareFile, "image/*"), ""))
                    }

                }
                // Forwarding passes the document's id as the only group id.
                R.id.forward -> ModuleManagers.getMessageManager().attachmentWriter.newBuilder(context).setGroupIds(arrayListOf<Long>(document.id)).send(0)
                R.id.save -> {
                    // The copy runs only if write access to external storage is granted.
                    requestPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE) { success ->
                        if (success) {
                            // The file is copied under the chosen name into the public pictures
                            // location, and the toast follows the copy.
                            FileUtils.copy(File(path), FileUtils.getPublicPictureFile(name))
                            toast(context, R.string.image_saved)
                        }
                    }
                }
            }
            return super.onOptionsItemSelected(item)
        }

        return false
    }


    /** The document shown: for an attachment, the document made from it. */
    private fun findPreviewDocument() = if (dataType == "attachment")
        attachmentProvider.findDocumentForAttachment(attachmentProvider.findAttachmentById(imageId))
    else documentProvider.findDocument(imageId)

    companion object {
        val TAG = "ImagePreviewFragment"
        // These keys tie newInstance to onActivityCreated and must stay in step.
        val EXTRA_IMAGE_PATH = "imagePath"
        val KEY_EXTRA_IS_AVATAR_URL = "is_avatar_url"
        val KEY_EXTRA_IMAGE_ID = "imageId"
        val KEY_EXTRA_DATA_TYPE = "dataType"



        // The only place the arguments are set. dataType "attachment" selects the attachment
        // lookup, and any other value selects the document lookup.
        fun newInstance(imagePath: String, isAvatarUrl: Boolean, imageId: Long,dataType:String): ImagePreviewFragment {
            val fragment = ImagePreviewFragment()
            val args = Bundle()
            args.putString(EXTRA_IMAGE_PATH, imagePath)
            args.putBoolean(KEY_EXTRA_IS_AVATAR_URL, isAvatarUrl)
            args.putLong(KEY_EXTRA_IMAGE_ID, imageId)
            args.putString(KEY_EXTRA_DATA_TYPE,dataType)
            fragment.arguments = args
            return fragment
        }
    }
}
