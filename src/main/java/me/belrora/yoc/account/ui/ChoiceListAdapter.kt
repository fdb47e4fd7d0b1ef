/*
 * Shows a list of strings as item_choice rows, one per name. getItem returns the name and
 * getItemId returns the position.
 */
package me.belrora.yoc.account.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import me.belrora.yoc.R

/**
 * Rows of a single-choice list: the ListView's choice mode checks the chosen one.
 */
class ChoiceListAdapter(val names: List<String>, val context: Context) : BaseAdapter() {

    override fun getCount() = names.size

    override fun getItem(position: Int): Any = names[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row already carries a ViewHolder in its tag from an earlier inflation, so
        // only new rows are inflated and tagged, and the cast below relies on that.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_choice, parent, false).also {
            it.tag = ViewHolder(it)
        }
        (view.tag as ViewHolder).checkedTextView.text = names[position]
        return view
    }
}
