/*
 * An RxJava Func1 that accepts a Void result and does nothing with it.
 */
package com.seldatra.mmn.message.ui

import rx.functions.Func1

object NoOpVoidCallback : Func1<Void?, Unit> {
    override fun call(result: Void?) {
        // no-op
    }
}
