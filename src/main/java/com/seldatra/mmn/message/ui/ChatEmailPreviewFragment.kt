/*
 * Shows a preview of an email that arrived as a chat message. The header fields come from the
 * serialized ChatEmailData argument, and the HTML body lives in the message's attachment document.
 * newInstance stores the message id and data as arguments, and the lazy properties read them back
 * on first access. onActivityCreated inflates the web view stub and fills the header views. It
 * then either loads the body file at once or starts a download and loads the body when progress
 * reaches 100.
 */
package com.seldatra.mmn.message.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import com.seldatra.mmn.R
import java.io.File
import java.util.Date
import kotlin.properties.Delegates
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames
import me.belrora.yoc.message.ui.view.MessageBodyWebView
import me.belrora.yoc.support.db.DatabaseManager
import me.belrora.yoc.support.db.models.ChatMessage
import me.belrora.yoc.support.db.models.ChatMessageDao
import me.belrora.yoc.support.db.models.DaoSession
import me.belrora.yoc.support.util.AppUtils
import me.belrora.yoc.support.util.FileUtils
import me.belrora.yoc.support.util.StringUtils
import me.belrora.yoc.support.view.ViewBinder
import me.belrora.yoc.support.view.custom.ContactAvatarView
import rx.android.schedulers.AndroidSchedulers
import rx.Observable

class ChatEmailPreviewFragment : Fragment() {
    private val subjectView: TextView by ViewBinder.bindView(this, R.id.subjectView)

    private val contactAvatar: ContactAvatarView by ViewBinder.bindView(this, R.id.contactAvatar)

    private val contactView: TextView by ViewBinder.bindView(this, R.id.contact)

    private val dateTimeView: TextView by ViewBinder.bindView(this, R.id.dateTime)

    private val sendToView: TextView by ViewBinder.bindView(this, R.id.sendTo)

    private val bodyWebViewStub: ViewStub by ViewBinder.bindView(this, R.id.bodyWebViewStub)

    private val loadingView: TextView by ViewBinder.bindView(this, R.id.loadingView)

    private val daoSession: DaoSession by lazy {
        DatabaseManager.INSTANCE.daoSession!!
    }

    /**
     * The message is queried once, on first access, by matching messageId against the argument
     * with at most one row, and is then cached.
     */
    private val chatMessage by lazy {
        val msgId = arguments.getString("chat_message_id")
        ChatMessage.queryAll(daoSession).where(ChatMessageDao.Properties.messageId.eq(msgId)).limit(1).unique()
    }

    private val data: ChatEmailData by lazy {
        arguments.getSerializable("chat_email_data") as ChatEmailData
    }

    private val contactProvider by lazy {
        ModuleRegistry.getContactModule().contactProvider
    }

    private val documentProvider by lazy {
        ModuleRegistry.getDocumentModule().documentService
    }

    /**
     * Reading this or webViewInflatedView before onActivityCreated assigns them throws
     * IllegalStateException.
     */
    private var bodyWebView: MessageBodyWebView by Delegates.notNull()

    private var webViewInflatedView: View by Delegates.notNull()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_chat_email_preview, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The web view only exists after the stub is inflated, and a ViewStub can be inflated only
        // once.
        webViewInflatedView = bodyWebViewStub.inflate()
        bodyWebView = webViewInflatedView.findViewById<View>(R.id.bodyWebView) as MessageBodyWebView

        subjectView.text = data.subject

        val contact = contactProvider.findContact(data.fromAddress)
        // If fromName is null or blank, for example "  ", the fallback name is derived from
        // fromAddress instead.
        val contactDisplayName = ContactDisplayNames.getDisplayNameOr(contact,
                if (data.fromName.isNullOrBlank()) StringUtils.getDisplayName(data.fromAddress) else data.fromName)
        contactView.text = contactDisplayName
        contactAvatar.setTitle(contactDisplayName)
        contactAvatar.setEmail(data.fromAddress)
        contactAvatar.setAvatarUrl(contactProvider.getAvatarUrl(contact))
        // data.time is taken as epoch milliseconds by the Date constructor.
        dateTimeView.text = AppUtils.formatDate(context, Date(data.time))
        sendToView.text = data.sendTo
        // Comparing with false sends a null attachment to the else branch, where the safe calls
        // leave the body empty but still hide the loading text.
        if (chatMessage.attachments?.isDownloaded == false) {
            // Body not downloaded yet: show it once the download completes
            val document = chatMessage.attachments!!
            // takeFirst passes only the first progress value of 100 or more and then completes, so
            // the body loads once. observeOn moves that callback to the main thread for the view
            // updates.
            val observable: Observable<Int> = document.observeDownloadProgress()
                    .takeFirst({ it >= 100 })
                    .observeOn(AndroidSchedulers.mainThread())
            bindSubscribe(observable) {
                loadingView.visibility = View.GONE
                bodyWebView.loadHtml(FileUtils.readFromFile(File(document.filePath)))
            }
            // The subscription is made before the download is requested, so the listener is in
            // place when progress starts.
            documentProvider.download(chatMessage.attachments)
        } else {
            loadingView.visibility = View.GONE
            // An already downloaded body is loaded from its path, while the download branch reads
            // the file's text and passes it to loadHtml.
            chatMessage.attachments?.filePath?.let { bodyWebView.loadFile(it) }
        }
    }

    companion object {

        /**
         * These argument keys must match the ones read by the chatMessage and data lazy
         * properties.
         */
        fun newInstance(messageId: String, data: ChatEmailData): ChatEmailPreviewFragment {
            val fragment = ChatEmailPreviewFragment()
            val bundle = Bundle()
            bundle.putString("chat_message_id", messageId)
            bundle.putSerializable("chat_email_data", data)
            fragment.arguments = bundle
            return fragment
        }
    }
}
