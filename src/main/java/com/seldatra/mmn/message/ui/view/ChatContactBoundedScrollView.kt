package com.seldatra.mmn.message.ui.view

import android.content.Context
import android.util.AttributeSet
import me.belrora.yoc.message.write.ui.view.BoundedScrollView

/** The chips bar of the chat contact picker: a horizontal scroller with a bounded width. */
class ChatContactBoundedScrollView(context: Context, attrs: AttributeSet?) : BoundedScrollView(context, attrs)
