/*
 * Turns presses on microButton into a hold callback. A touch down marks the button pressed, shows
 * the release label and reports true. Lifting or a cancelled gesture restores the hold label and
 * reports false.
 */
package com.seldatra.mmn.message.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.seldatra.mmn.R

/** The voice panel: holding its button records, releasing it ends the clip. */
class ChatMicroPanelView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var onMicroButtonIsHold: ((Boolean) -> Unit)? = null

    fun setOnMicroButtonIsHold(listener: (Boolean) -> Unit) {
        onMicroButtonIsHold = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val button = findViewById<View>(R.id.microButton) as TextView
        // Returning true consumes every event, so the button receives the whole gesture. The
        // listener is wired only after inflation, when microButton exists.
        button.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.isPressed = true
                    button.setText(R.string.chat_voice_release)
                    // With no listener set, the label still toggles.
                    onMicroButtonIsHold?.invoke(true)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.isPressed = false
                    button.setText(R.string.chat_voice_hold)
                    onMicroButtonIsHold?.invoke(false)
                }
            }
            true
        }
    }
}
