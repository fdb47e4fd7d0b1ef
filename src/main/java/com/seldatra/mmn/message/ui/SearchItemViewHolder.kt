/*
 * Binds a SearchItem into a row with an avatar, a title and a subtitle, passing the avatar's
 * title, email and URL to ContactAvatarView.
 */
package com.seldatra.mmn.message.ui

import android.view.View
import android.widget.TextView
import com.seldatra.mmn.R
import me.belrora.yoc.support.view.custom.ContactAvatarView

class SearchItemViewHolder(itemView:View) : MultiViewHolder<SearchItem>(itemView) {

    override fun bindData2View(item: SearchItem) {
        val avatarView = itemView.findViewById<View>(R.id.avatar) as ContactAvatarView
        val title = itemView.findViewById<View>(R.id.title) as TextView
        val sub = itemView.findViewById<View>(R.id.subtitle) as TextView

        title.text = item.title
        sub.text = item.subTitle

        // A SearchItem without an avatar throws NullPointerException here.
        avatarView.setTitle(item.avatar!!.title)
        avatarView.setEmail(item.avatar!!.email)
        avatarView.setAvatarUrl(item.avatar!!.avatarUrl)

    }
}
