/*
 * Invoking it removes messageId's item from the fragment's bottomList2; the DialogInterface
 * argument goes unused.
 */
package com.seldatra.mmn.message.ui

import android.content.DialogInterface

class DialogConfirmHandler(
    private val messageId: String,
    private val fragment: ConversationFragment
) : (DialogInterface) -> Unit {

    override fun invoke(di: DialogInterface) {
        fragment.bottomList2.removeItem(messageId)
    }
}
