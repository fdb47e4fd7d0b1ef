/*
 * Shows a list of emoji strings in one text view each, and passes the tapped string to the
 * callback given at construction.
 */
package com.seldatra.mmn.message.ui

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.seldatra.mmn.R

/** The emoji panel's grid; a tap hands the emoji to onClick. */
class EmojiAdapter(private val onClick: (String) -> Unit) : RecyclerView.Adapter<EmojiAdapter.Holder>() {

    private var items: List<String> = emptyList()

    /**
     * Replaces the whole list and redraws every row; the list passed in is kept, not copied.
     */
    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_emoji, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val emoji = items[position]
        holder.text.text = emoji
        // The listener captures this row's emoji at bind time, and rebinding replaces it.
        holder.itemView.setOnClickListener { onClick(emoji) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Throws ClassCastException when the layout's emoji view is not a TextView.
         */
        val text = view.findViewById<View>(R.id.emoji) as TextView
    }
}
