/*
 * Holds references to the child views of one message row, so an adapter can fill them without
 * repeated lookups. The lazy properties find their view on first access and keep it for the
 * holder's lifetime. Those with a non-null cast expect the id in every layout given to this
 * holder. The ViewBinder properties and redDot are typed nullable, so callers must handle a
 * missing view.
 */
package com.seldatra.mmn.message.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.daasuu.bl.BubbleLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.seldatra.mmn.R
import me.belrora.yoc.support.view.ViewBinder
import me.belrora.yoc.support.view.custom.ContactAvatarView

/**
 * Both the class and view are open, so subclasses can add fields or override the root view.
 */
open class MessageViewHolder(open val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * If the inflated layout has no view with this id, the cast fails on first access, not at
     * construction.
     */
    val messageText by lazy { view.findViewById<View>(R.id.messageText) as TextView }
    /**
     * The nullable type lets a row layout omit the avatar, so callers must check for null before
     * use.
     */
    val avatarView by ViewBinder.bind<ContactAvatarView?>(this, R.id.avatar)
    val imageView by lazy { view.findViewById<View>(R.id.image) as SimpleDraweeView }
    val fileNameText by lazy { view.findViewById<View>(R.id.fileName) as TextView }
    val fileSizeText by lazy { view.findViewById<View>(R.id.fileSize) as TextView }
    val fileIconView by lazy { view.findViewById<View>(R.id.icon) as ImageView }
    val contactNameView by ViewBinder.bind<TextView?>(this, R.id.contactName)
    val timeText by lazy { view.findViewById<View>(R.id.time) as TextView }
    val voiceIcon by lazy { view.findViewById<View>(R.id.voiceIcon) as ImageView }
    val durationText by lazy { view.findViewById<View>(R.id.duration) as TextView }
    val loadingView by lazy { view.findViewById<View>(R.id.loadingView) }
    val errorIcon by lazy { view.findViewById<View>(R.id.errorIcon) }
    /**
     * Typed View? and not cast, so a layout without redDot gives null here instead of throwing.
     */
    val redDot by lazy { view.findViewById<View?>(R.id.redDot) }
    val progressView by ViewBinder.bind<TextView?>(this, R.id.progressView)

    val bubbleView by ViewBinder.bind<BubbleLayout?>(this, R.id.bubbleView)

    /**
     * Like the other ViewBinder properties, these email views are nullable and need a null check
     * before each use.
     */
    val emailContactAvatarView by ViewBinder.bind<ContactAvatarView?>(this, R.id.emailAvatar)
    val emailContactView by ViewBinder.bind<TextView?>(this, R.id.emailContact)
    val emailSubjectView by ViewBinder.bind<TextView?>(this, R.id.emailSubject)
    val emailSnippetView by ViewBinder.bind<TextView?>(this, R.id.emailSnippet)

}
