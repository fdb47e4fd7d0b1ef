package com.seldatra.mmn.message.ui

import android.support.v7.widget.RecyclerView
import android.view.View

/** A list row that shows one item of type T; adapters with several row kinds share it. */
abstract class MultiViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindData2View(item: T)
}
