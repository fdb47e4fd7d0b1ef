/*
 * Shows the attach panel's entries in a RecyclerView, one row per ChatBottomItem with its icon and
 * title; tapping a row calls that item's onClick.
 */
package com.seldatra.mmn.message.ui

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.seldatra.mmn.R

/** The attach panel's grid: an icon with a title per entry; a tap runs the entry's action. */
class ChatBottomAdapter : RecyclerView.Adapter<ChatBottomAdapter.Holder>() {

    private var items: List<ChatBottomItem> = emptyList()

    /**
     * Replaces the whole list and redraws every row, with no per-item diff.
     */
    fun setItems(items: List<ChatBottomItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_bottom, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.iconRes)
        holder.title.text = item.title
        // Set on every bind, so a recycled row runs the action of the item it now shows.
        holder.itemView.setOnClickListener { item.onClick() }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, not on each bind.
         */
        val icon = view.findViewById<View>(R.id.icon) as ImageView
        val title = view.findViewById<View>(R.id.title) as TextView
    }
}
