/*
 * Holds a row view and finds its checked text view on first use.
 */
package me.belrora.yoc.account.ui

import android.view.View
import android.widget.TextView
import me.belrora.yoc.R

class ViewHolder(val view: View) {

    val checkedTextView by lazy { view.findViewById<TextView>(R.id.checkedTextView)!! }

}
