/*
 * Shows SearchItems in a RecyclerView with two row layouts, chosen per position from each item's
 * ViewType. A tapped row's extra string is published through onItemSelectedOb. setItems swaps the
 * whole list and redraws every row.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.seldatra.mmn.R
import rx.Observable
import rx.subjects.PublishSubject

/** The list of SearchItems; a tap on a conversation or contact row emits the row's extra JSON. */
class SearchItemAdapter(private val context: Context) : RecyclerView.Adapter<MultiViewHolder<SearchItem>>() {

    enum class ViewType { SearchItem, Divider }

    private var items: List<SearchItem> = emptyList()

    private val itemSelectedSubject = PublishSubject.create<String>()

    val onItemSelectedOb: Observable<String> = itemSelectedSubject.asObservable()

    fun setItems(items: List<SearchItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The enum ordinal is the view type id: SearchItem is 0 and Divider is 1. onCreateViewHolder
     * compares against the same ordinal, so reordering the enum changes both ends together.
     */
    override fun getItemViewType(position: Int): Int = items[position].viewType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiViewHolder<SearchItem> {
        val inflater = LayoutInflater.from(context)
        return if (viewType == ViewType.Divider.ordinal) {
            DividerViewHolder(inflater.inflate(R.layout.item_chat_search_divider, parent, false))
        } else {
            SearchItemViewHolder(inflater.inflate(R.layout.item_chat_conversation_select, parent, false))
        }
    }

    override fun onBindViewHolder(holder: MultiViewHolder<SearchItem>, position: Int) {
        val item = items[position]
        holder.bindData2View(item)
        holder.itemView.setOnClickListener {
            // Rows whose extra is null emit nothing when tapped.
            item.extra?.let { itemSelectedSubject.onNext(it) }
        }
    }
}
