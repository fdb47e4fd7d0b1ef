/*
 * A horizontal strip of selected contacts. addContact appends an avatar view and scrolls to it.
 * Tapping an avatar removes its view and emits that contact on deleteContactO, so the owner can
 * update its own selection. The child layout is inflated in onFinishInflate, so the lazy view
 * fields resolve only after that point.
 */
package com.seldatra.mmn.message.ui.view

import android.animation.LayoutTransition
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.seldatra.mmn.R
import me.belrora.yoc.message.write.ui.view.MessageWriteAvatarItemView
import me.belrora.yoc.support.db.models.Contact
import rx.Observable
import rx.subjects.PublishSubject

class ChatContactSelectView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    val contactScrollView: ChatContactBoundedScrollView by lazy { findViewById<View>(R.id.contactScrollView) as ChatContactBoundedScrollView }
    val selectText: TextView by lazy { findViewById<View>(R.id.done) as TextView }
    val contactContentLayout: LinearLayout by lazy { findViewById<View>(R.id.contactScrollContentLayout) as LinearLayout }
    private var lastDeletingView: MessageWriteAvatarItemView? = null
    /**
     * This is private so that only avatar taps can push contacts. Callers subscribe through the
     * read-only deleteContactO.
     */
    private val deleteContactSubject: PublishSubject<Contact> = PublishSubject.create()
    val deleteContactO: Observable<Contact> = deleteContactSubject.asObservable()

    fun addContact(contact: Contact) {
        // Before a new contact is added, any avatar held as deleting is reset and the reference is
        // cleared.
        if (lastDeletingView != null) {
            lastDeletingView!!.isDeleting = false
            lastDeletingView = null
        }
        val avatarView  = MessageWriteAvatarItemView(context)
        avatarView.setData(contact)
        avatarView.setOnSmallAvatarClickListener(object : MessageWriteAvatarItemView.OnSmallAvatarClickListener {
            override fun onAvatarClicked(selected: Boolean, view: View) {
                // The view is removed before the contact is emitted. Subscribers therefore see the
                // strip without that avatar.
                deleteContactView(avatarView)
                deleteContactSubject.onNext(contact)
            }

            override fun onSizeMeasured(width: Int, height: Int) {

            }
        })
        contactContentLayout.addView(avatarView)
        scrollToChild(avatarView)
    }

    fun deleteContact(contact: Contact) {
        // Finds the child whose tag equals the contact. If no child matches, the non-null View
        // declaration throws.
        val contactView: View = contactContentLayout.findViewWithTag(contact)
        deleteContactView(contactView)
    }

    fun scrollToChild(childView: View) {
        // Waits 150 ms, the same duration as the layout transition set in init, before scrolling
        // to the child's right edge.
        Handler().postDelayed({ contactScrollView.smoothScrollTo(childView.right, 0) }, 150)
    }

    fun deleteContactView(childView: View) {
        contactContentLayout.removeView(childView)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout is attached to this view, so the lazy lookups find their children. init must
        // run after this because it reads contactContentLayout.
        LayoutInflater.from(context).inflate(R.layout.view_chat_contact_select, this, true)
        init()
    }

    private fun init() {
        val transition = LayoutTransition()
        // Added avatars do not animate their siblings into place. The other transition types still
        // run for 150 ms.
        transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING)
        transition.setDuration(150)
        contactContentLayout.layoutTransition = transition
    }
}
