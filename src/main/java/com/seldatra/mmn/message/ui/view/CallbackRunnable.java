/*
 * Adapts a Kotlin Function0 into a Runnable so it can be posted to a Handler.
 */
package com.seldatra.mmn.message.ui.view;

import kotlin.jvm.functions.Function0;

final class CallbackRunnable implements Runnable {
    private final Function0 callback;

    CallbackRunnable(Function0 function0) {
        this.callback = function0;
    }

    @Override
    public final void run() {
        this.callback.invoke();
    }
}
