/*
 * Binds a list row by writing the item's title and value into two text views, then colouring a
 * divider beside them.
 */
package me.belrora.yoc.account.ui.email

import android.view.View
import android.widget.TextView

import com.seldatra.mmn.message.ui.MultiViewHolder

import me.belrora.yoc.R

class TitleSubtitleViewHolder(itemView: View) : MultiViewHolder<BuildConfigPOJO>(itemView) {
    override fun bindData2View(pojo: BuildConfigPOJO) {
        val title = itemView.findViewById<TextView>(R.id.title)!!
        val subtitle = itemView.findViewById<TextView>(R.id.subtitle)!!
        val divider = itemView.findViewById<View>(R.id.verticalDividier)!!
        title.text = pojo.title
        // With no colour set, only a value of "true" (any case) gives green; "yes", "1" or empty
        // give red.
        subtitle.text = pojo.value
        // Without an explicit colour the divider shows green or red depending on the boolean value
        divider.setBackgroundResource(
                if (pojo.color == 0) (if (pojo.value.toBoolean()) R.color.green else R.color.red) else pojo.color)
    }
}
