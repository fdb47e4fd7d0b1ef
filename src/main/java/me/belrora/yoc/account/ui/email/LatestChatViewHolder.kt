/*
 * Fills a list row with the item's title shown in the latestChat text view.
 */
package me.belrora.yoc.account.ui.email

import android.view.View
import android.widget.TextView

import com.seldatra.mmn.message.ui.MultiViewHolder

import me.belrora.yoc.R

class LatestChatViewHolder(itemView: View) : MultiViewHolder<BuildConfigPOJO>(itemView) {
    override fun bindData2View(item: BuildConfigPOJO) {
        // The view is looked up on every bind, and the assertion throws if it is missing.
        itemView.findViewById<TextView>(R.id.latestChat)!!.text = item.title
    }
}
