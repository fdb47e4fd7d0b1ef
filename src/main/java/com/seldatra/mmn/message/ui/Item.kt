/*
 * A RelativeLayout for a settings row that inflates its own layout into itself and exposes a
 * label, a switch and an arrow icon. The title and toggleState setters write straight into those
 * child views, so they only work after init has inflated the layout and looked up the children.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.seldatra.mmn.R
import com.seldatra.mmn.message.ui.ViewExtensionsKt.setViewVisible
import kotlin.properties.Delegates

/**
 * 设置界面条目，支持复选框
 */
class Item(context: Context, attrs: AttributeSet?)
:RelativeLayout(context, attrs){
    /**
     * The notNull delegate throws IllegalStateException if the label is read before init assigns
     * it.
     */
    private var label by Delegates.notNull<TextView>()

    var title: String = ""
        set(text) {
            field = text
            label.text = text
        }

    /**
     * Null hides the switch, while true or false shows it with that checked state; setting false
     * shows an unchecked switch.
     */
    var toggleState: Boolean? = null
            set(state) {
                field = state
                setViewVisible(toggle, state != null)
                toggle.isChecked = state?: false
            }

    private var redDot: ImageView? = null
    var toggle: SwitchCompat by Delegates.notNull()
    var arrowIcon: ImageView? = null

    init {
        // Inflating with this as the root attaches the children to this Item, so the findViewById
        // calls that follow can find them.
        View.inflate(context, R.layout.item_settings_multiple, this)
        label = findViewById<View>(R.id.label) as TextView
        redDot = findViewById<View>(R.id.redDot) as ImageView
        toggle = findViewById<View>(R.id.toggle) as SwitchCompat
        arrowIcon = findViewById<View>(R.id.icon) as ImageView
    }


}
