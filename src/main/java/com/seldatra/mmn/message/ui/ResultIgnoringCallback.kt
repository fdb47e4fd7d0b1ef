/*
 * An RxJava Func1 whose call discards its Void result and returns Unit.
 */
package com.seldatra.mmn.message.ui

import rx.functions.Func1

object ResultIgnoringCallback : Func1<Void?, Unit> {
    override fun call(result: Void?) {
        // NOP
    }
}
