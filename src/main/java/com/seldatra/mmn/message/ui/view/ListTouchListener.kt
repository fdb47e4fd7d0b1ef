package com.seldatra.mmn.message.ui.view

import android.content.Context

/** Tells onTouched when the user starts scrolling the list it is set on; taps pass through. */
abstract class ListTouchListener(context: Context) : KeyboardHidingListener(context) {
    abstract fun onTouched()

    override fun hideKeyboard() = onTouched()
}
