package com.seldatra.mmn.message.ui

import rx.functions.Func1

/**
 * Only completion matters here, because a Void argument is always null.
 */
object VoidCompletionCallback : Func1<Void?, Unit> {
    override fun call(result: Void?) {
        // no-op callback for void results
    }
}
