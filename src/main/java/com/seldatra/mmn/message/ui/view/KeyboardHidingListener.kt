package com.seldatra.mmn.message.ui.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/** Hides the keyboard when the user starts scrolling the list it is set on; taps pass through. */
abstract class KeyboardHidingListener(context: Context) : View.OnTouchListener {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f

    abstract fun hideKeyboard()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downY = event.y
            MotionEvent.ACTION_MOVE -> if (Math.abs(event.y - downY) > touchSlop) hideKeyboard()
        }
        return false
    }
}
