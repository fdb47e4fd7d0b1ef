/*
 * Binds a divider row in the search results by showing the item's title in its latestChat text
 * view.
 */
package com.seldatra.mmn.message.ui

import android.view.View
import android.widget.TextView
import com.seldatra.mmn.R

class DividerViewHolder(itemView: View) : MultiViewHolder<SearchItem>(itemView) {
    override fun bindData2View(item: SearchItem) {
        val titleView = itemView.findViewById<View>(R.id.latestChat) as TextView
        titleView.text = item.title
    }

}
